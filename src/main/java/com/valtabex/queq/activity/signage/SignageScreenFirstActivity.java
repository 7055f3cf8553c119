/*
 * Runs a full-screen signage screen. A center playlist read from ad storage alternates videos with
 * .png stills, and a fade rotation of images plays in the top and bottom slots. After each pass
 * through the playlist, one random brand video is inserted. The video completion listener,
 * onCreate and the AdsCenter animation callback all move through the same fileNamesVdo list using
 * the shared currentVdoindex, so the lists and paths must be loaded in onCreate before any
 * playback callback runs. When an auto-update response has show_signage_flag other than 1, the
 * screen detaches its observer and hands over to ScreenController.openBoardQueue.
 */
package com.valtabex.queq.activity.signage;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.P_Banner;
import com.valtabex.queq.AutoUpdateObserver;
import com.valtabex.queq.GetBannerBroadcastReceiver;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.Queue4G;
import com.valtabex.queq.R;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.services.SharedPref;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class SignageScreenFirstActivity extends Activity implements Observer, GetBannerBroadcastReceiver.GetBannerReceiverListener, AutoUpdateObserver.CallBackQueueListner {


    /**
     * Queue auto-update source, created only when MainActivity.boardQueueList exists and set back
     * to null after handover, so it can be null in any callback.
     */
    AutoUpdateObserver mAct;
    StorageManager storageManager;

    private GetBannerBroadcastReceiver getBannerBroadcastReceiver;

    VideoView videoView;
    ImageView AdsTop, AdsBottom, AdsCenter;
    RelativeLayout layoutCenter;
    private SliderLayout sliderTop, sliderBottom;
    private SharedPref pref;

    String path_vdo;
    String path_vdo_myband;
    /**
     * Center playlist; it can hold both videos and images, and any entry ending in .png is shown
     * as a still through AdsCenter() instead of the VideoView.
     */
    ArrayList<String> fileNamesVdo;
    ArrayList<String> fileNameVdoMyBand;

    P_Banner pBanner;

    FadeAnimation fadeAnimationTop, fadeAnimationBottom;

    ViewFlipper viewflipperTop, viewflipperBottom;

    String path_ads_bottom;
    ArrayList<String> fileNamesAdsBottom;
    String path_ads_top;
    ArrayList<String> fileNamesAdsTop;

    /**
     * Index of the next entry to show, not the current one: every start increments it. For [a.mp4,
     * b.png, c.mp4], onCreate plays a (index 1), completion shows b (index 2), the animation end
     * plays c (index 3), and the next completion sees 3 == size and goes to the brand branch.
     */
    int currentVdoindex = 0;
    private boolean isVdoMyBand = false;


    // Display Queue
    private ScreenController screenController;

    /**
     * Skips the failed file as if it had finished; returning true marks the error as handled, so
     * VideoView shows no error dialog.
     */
    MediaPlayer.OnErrorListener onErrorListerner = (mp, what, extra) -> {
        this.vdoCompleteion.onCompletion(mp);
        return true;
    };

    /**
     * Runs once for each file prepared, because it is reattached after every setVideoURI.
     */
    MediaPlayer.OnPreparedListener vdoPrepared = mp -> {
        mp.setVolume(5f, 5f);
    };
    /**
     * Picks the next center entry from currentVdoindex. Inside the list it plays entry index. At
     * exactly the end it inserts one brand video if that folder has files. Otherwise it wraps to
     * entry 0.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {

                // A still hands control to AdsCenter(), which advances the index itself and
                // continues from its animation end, not from a video completion.
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(uri);
                    videoView.start();
                    // Listeners are reattached after each new URI; they are the same field objects
                    // each time.
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setOnErrorListener(onErrorListerner);
                    videoView.setVisibility(View.VISIBLE);
                    // Hides the still so it cannot cover the video that just started.
                    AdsCenter.setVisibility(View.GONE);
                    currentVdoindex++;
                }

            } else if (currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0) {
                // after the regular playlist, play one random brand video before restarting
                Uri uri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));
                videoView.setVideoURI(uri);
                videoView.start();
                videoView.setOnCompletionListener(vdoCompleteion);
                videoView.setOnPreparedListener(vdoPrepared);
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnErrorListener(onErrorListerner);
                // The index is reset here, so the next completion does not reach the else branch:
                // 0 < size then matches the first branch. So the brand video is followed
                // by entry 0.
                currentVdoindex = 0;
                isVdoMyBand = true;

            } else {
                isVdoMyBand = false;
                currentVdoindex = 0;
                // Reached when fileNamesVdo is empty, or when the brand folder is empty after the
                // last entry. An empty list makes get(0) throw here. A .png entry 0 goes to
                // AdsCenter(), as in the first branch.
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                    return;
                }
                Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                videoView.setVideoURI(uri);
                videoView.start();
                videoView.setOnCompletionListener(vdoCompleteion);
                videoView.setOnPreparedListener(vdoPrepared);
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnErrorListener(onErrorListerner);
                currentVdoindex++;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar; together with fullscreen and keep-screen-on, this keeps the
        // display unattended and always lit.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.signage);

        Log.d("checkActivity : ", "1");
        screenController = new ScreenController(this);


        storageManager = new StorageManager(this);
        fadeAnimationTop = new FadeAnimation(this);
        fadeAnimationBottom = new FadeAnimation(this);
        //Banner
        pBanner = storageManager.getConfigBanner();

        getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
        // Sets this instance as the static listener; the receiver itself is only registered in
        // onResume.
        setGetBannerBroadcastReceiverListener(SignageScreenFirstActivity.this);

        pref = new SharedPref(this);


        videoView = findViewById(R.id.vdo);
        AdsTop = findViewById(R.id.AdsTop);
        AdsBottom = findViewById(R.id.AdsBottom);
        AdsCenter = findViewById(R.id.AdsCenter);
        layoutCenter = findViewById(R.id.layoutCenter);


        viewflipperTop = findViewById(R.id.viewflipperTop);
        viewflipperBottom = findViewById(R.id.viewflipperBottom);
        sliderTop = findViewById(R.id.sliderTop);
        sliderBottom = findViewById(R.id.sliderBottom);


        // set language
        setLanguage();

        // Without a board queue list there is no observer and no update path. The immediate
        // updateLayoutData call may already hand over to the board queue, and the rest of onCreate
        // still runs afterwards.
        if (MainActivity.boardQueueList != null) {
            mAct = new AutoUpdateObserver(SignageScreenFirstActivity.this, this);
            mAct.addObserver(this);
            updateLayoutData(MainActivity.boardQueueList);
        }
        Log.e("SignageScreenFirstActivity", "onCreate: in");

        // Any exception while loading stops the setup partway, leaving later paths and lists null;
        // the fade animations below still run with whatever was loaded.
        try {
            // Four folders: /vdo/ is the center playlist, /signage/top/ and /signage/bottom/ feed
            // the fade slots, and /signage_myband/ holds the brand videos picked at random.
            path_vdo = storageManager.getPathAds("/vdo/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);

            path_ads_bottom = storageManager.getPathAds("/signage/bottom/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);

            path_ads_top = storageManager.getPathAds("/signage/top/");
            fileNamesAdsTop = storageManager.getAdsFileName(path_ads_top);

            path_vdo_myband = storageManager.getPathAds("/signage_myband/");
            fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);

            // Starts entry 0 using the same rules as the completion listener's first branch.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(uri);
                    videoView.start();
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setOnErrorListener(onErrorListerner);
                    videoView.setVisibility(View.VISIBLE);
                    AdsCenter.setVisibility(View.GONE);
                    currentVdoindex++;
                }
            } else {
                // With no playlist, both center views are hidden and no listener is attached, so
                // the center slot stays empty.
                videoView.setVisibility(View.INVISIBLE);
                AdsCenter.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        fadeAnimationTop.animate(AdsTop, path_ads_top, fileNamesAdsTop, 0, true);
        fadeAnimationBottom.animate(AdsBottom, path_ads_bottom, fileNamesAdsBottom, 0, true);

        Log.e("SignageScreenFirstActivity", "onCreate: in");
    }

    /**
     * Shows the entry at currentVdoindex as an image, advances the index, and keeps the image up
     * for the length of R.anim.adscenter. When the animation ends, it chooses the next entry like
     * the completion listener, but at the end of the list it wraps directly to entry 0 without a
     * brand video. With [x.png] alone, x is shown, the index becomes 1, then wraps to 0 and shows
     * x again, looping indefinitely.
     */
    private void AdsCenter() {

        try {
            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
            AdsCenter.setImageURI(uri);
            AdsCenter.setAdjustViewBounds(true);
            videoView.setVisibility(View.GONE);
            AdsCenter.setVisibility(View.VISIBLE);
            currentVdoindex++;

            Animation animationFade = AnimationUtils.loadAnimation(this, R.anim.adscenter);
            AdsCenter.startAnimation(animationFade);
            // Attaching the listener after startAnimation still works because the animation runs
            // on later frames. The next step is chained through callbacks, so the stack does not
            // grow.
            animationFade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        } else {
                            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            videoView.setVideoURI(uri);
                            videoView.start();
                            videoView.setOnCompletionListener(vdoCompleteion);
                            videoView.setOnPreparedListener(vdoPrepared);
                            videoView.setOnErrorListener(onErrorListerner);
                            videoView.setVisibility(View.VISIBLE);
                            AdsCenter.setVisibility(View.GONE);
                            currentVdoindex++;
                        }

                    } else {
                        currentVdoindex = 0;
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        } else {
                            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            videoView.setVideoURI(uri);
                            videoView.start();
                            videoView.setOnCompletionListener(vdoCompleteion);
                            videoView.setOnPreparedListener(vdoPrepared);
                            videoView.setOnErrorListener(onErrorListerner);
                            videoView.setVisibility(View.VISIBLE);
                            AdsCenter.setVisibility(View.GONE);
                            currentVdoindex++;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves signage only when data and queue_line_list are present and show_signage_flag is not
     * 1. It detaches and unregisters the observer, then nulls it so onDestroy skips it. Any
     * exception is printed and the screen stays.
     */
    protected void updateLayoutData(ApiModel.RequestQueueList data) {
        if (data != null) {
            if (data.queue_line_list != null) {
                try {
                    if (data.show_signage_flag != 1) {
                        // out signage
                        mAct.deleteObservers();
                        mAct.deleteObserver(this);
                        mAct.unregisterAutoUpdate();
                        mAct = null;
                        screenController.openBoardQueue(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Stops playback, releases the observer, sets MainActivity.isFirstAccess to true,
        // unregisters the banner receiver, then requests garbage collection and clears Glide's
        // memory cache.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = null;
        if (mAct != null) {
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();
        }
        MainActivity.isFirstAccess = true;
        // Matches the registration in onResume; the receiver stays registered while the activity
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.getBannerBroadcastReceiver);

        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        Glide.get(this).clearMemory();
    }


    /**
     * Banner broadcasts reach this screen but change nothing in it.
     */
    @Override
    public void onBannerChanged(boolean status, P_Banner banner) {

    }


    @Override
    public void update(Observable o, Object arg) {

    }


    public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener getBannerReceiverListener) {
        // Static field, so the most recently created instance receives the callbacks of every
        // GetBannerBroadcastReceiver.
        GetBannerBroadcastReceiver.getBannerReceiverListener = getBannerReceiverListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first means repeated onResume calls never register the receiver twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.getBannerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.getBannerBroadcastReceiver, new IntentFilter("BANNER"));
    }

    @Override
    public void onResponse(boolean isSuccess, ApiModel.RequestQueueList result) {
        // Queue4G.isUpdateDisplay is a global gate; it is cleared after one applied update, so
        // later successful responses are ignored until it is set true again.
        if (isSuccess && Queue4G.isUpdateDisplay) {
            updateLayoutData(result);
            Queue4G.isUpdateDisplay = false;
        }
    }
    /**
     * Maps the stored language code to a Locale, and any unrecognized code falls back to Thai. For
     * example, "zh-Hant" becomes zh with the TW country, and "en" gets an empty country because
     * Locale.ENGLISH has none.
     */
    private void setLanguage() {
        String language = pref.getLanguageText();
        Locale locale = null;
        switch (language) {
            case "en":
                locale = new Locale("en", Locale.ENGLISH.getCountry());
                break;
            case "zh-Hant":
                locale = new Locale("zh", Locale.TAIWAN.getCountry());
                break;
            case "ja":
                locale = new Locale("ja", Locale.JAPAN.getCountry());
                break;
            case "lo":
                locale = new Locale("lo", "");
                break;
            default:
                locale = new Locale("th", "");
                break;
        }
        //set Language
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Changes the configuration of the activity's shared Resources, so later resource lookups
        // use this locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
