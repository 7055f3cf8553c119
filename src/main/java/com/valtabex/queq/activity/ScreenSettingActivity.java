/*
 * Full-screen picker for the board layout. A two-page ViewPager shows ScreenFragment previews,
 * scaled so the centred page is full size and its neighbour 0.9. Confirm maps the current page to
 * a board type, stores it, returns CONFIG_SCREEN_SUCCESS and closes. Back is swallowed, so confirm
 * is the only way out. The adapter also acts as the page-change listener and reaches each page's
 * view through the fragment tags FragmentPagerAdapter assigns.
 */
package com.valtabex.queq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valtabex.UtilKt;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.constance.ResultCode;
import com.valtabex.helper.constance.Type;
import com.valtabex.queq.R;
import com.valtabex.queq.customview.widget.LinearLayoutCustom;
import com.valtabex.queq.customview.widget.ViewPagerCustomDuration;
import com.valtabex.queq.fragment.ScreenFragment;
import com.valtabex.services.SharedPref;

public class ScreenSettingActivity extends BaseActivity {

    private ViewPagerCustomDuration viewPager;
    private Button buttonConfirm;
    SharedPref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting);

        viewPager = findViewById(R.id.viewPager);
        buttonConfirm = findViewById(R.id.buttonConfirm);

        pref = new SharedPref(this);
        UtilKt.setLanguage(pref.getLanguageText(),this);

        buttonConfirm.setOnClickListener(view -> {
            int type = getBoardType();
            // The chosen board type is stored before setResult() and finish(), so the caller
            // reads the new config.
            PreferencesManager.getInstance(this).setConfigScreen(type);
            setResult(ResultCode.CONFIG_SCREEN_SUCCESS);
            finish();
            // Called after finish() to drop the exit animation.
            overridePendingTransition(0,0);
        });

        setViewPager();
    }

    private void setViewPager() {
        ScreenPagerAdapter screenPagerAdapter = new ScreenPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(screenPagerAdapter);
        viewPager.setCurrentItem(0,true);
        viewPager.setOnPageChangeListener(screenPagerAdapter);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.__80sdp));
        // Keeps every page's fragment view alive, so getRootView finds both pages while scrolling.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Page 0 maps to BOARD_FIRST, page 1 to BOARD_SECOND, and any other index to BOARD_THIRD.
     */
    private int getBoardType() {
        if (viewPager.getCurrentItem() == 0) {
            return Type.BOARD_FIRST;
        } else if (viewPager.getCurrentItem() == 1) {
            return Type.BOARD_SECOND;
        } else  {
            return Type.BOARD_THIRD;
        }
    };

    public class ScreenPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private FragmentManager fm;
        private float scale;
        private LinearLayoutCustom cur = null;
        private LinearLayoutCustom next = null;
        private ScreenSettingActivity context;

        public ScreenPagerAdapter(ScreenSettingActivity context, FragmentManager fm) {
            super(fm);
            this.fm = fm;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            // The first page starts at full size and the others at 0.9, matching what
            // onPageScrolled sets at offset 0.
            if (position == 0) {
                scale = 1f;
            } else {
                scale = 0.9f;
            }

            return ScreenFragment.newInstance(context, scale, position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The scales interpolate linearly between 1 and 0.9. For example, position 0 at offset
            // 0.5 gives the current page 1 − 0.5·0.1 = 0.95 and the next page 0.9 + 0.05 = 0.95.
            // At offset 0 they are 1 and 0.9.
            if (positionOffset >= 0f && positionOffset <= 1f) {
                cur = getRootView(position);
                cur.setScaleBoth(1f - positionOffset * (1f - 0.9f));
                // On the last page there is no next page, so only the current one is scaled.
                if (position < getCount() - 1) {
                    next = getRootView(position + 1);
                    next.setScaleBoth(0.9f + positionOffset * (1f - 0.9f));
                } else {
                    if (position != getCount() - 1) {
                        cur = getRootView(position + 1);
                        cur.setScaleBoth(0.9f + positionOffset * (1f - 0.9f));
                    }
                }
            }

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Collection is requested each time a page's fragment view is torn down.
            gc();
        }

        @Override
        public int getCount() {
            // Two pages, so the current item is only ever 0 or 1.
            return 2;
        }

        private void setSmallScale(int position) {
            getRootView(position).setScaleBoth(0.9f);
        }

        /**
         * Finds the page's fragment by tag and returns its view with id root, which must be a
         * LinearLayoutCustom for setScaleBoth.
         */
        private LinearLayoutCustom getRootView(int position) {
            return fm.findFragmentByTag(getFragmentTag(position)).getView()
                    .findViewById(R.id.root);
        }

        private String getFragmentTag(int position) {
            // Builds the same tag FragmentPagerAdapter gives its fragments when the item id equals
            // the position, as it does here.
            return "android:switcher:" + context.viewPager.getId() + ":" + position;
        }
    }

    @Override
    public void onBackPressed() {

    }
}
