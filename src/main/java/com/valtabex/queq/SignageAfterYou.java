/*
 * Runs a fullscreen signage screen from files in local storage. A VideoView plays the /vdo/ folder
 * in order, while a .png entry hides the video for the length of an animation; side and center
 * sliders and a header image come from the signage folders. currentVdoindex is shared by onCreate,
 * the animation end in AdsCenter and the completion listener, and it always names the next entry
 * to play. After the last entry a random myband video may play before the list restarts at 0. When
 * a board queue list is cached, the activity subscribes to AutoUpdateObserver, and a response with
 * show_signage_flag other than 1 moves to the board queue screen.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.daimajia.slider.library.SliderLayout;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.services.ConfigCompanyID;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class SignageAfterYou extends Activity implements Observer,  AutoUpdateObserver.CallBackQueueListner{
    RelativeLayout layoutMain;
    private ViewFlipper ivBannerCenter;
    private ViewFlipper ivBannerLeft;
    private ViewFlipper ivBannerRight;

    ImageView ivBannerTop;

    VideoView videoView;
    StorageManager storageManager;
    String path_vdo;
    String path_ads_center;
    String path_ads_left;
    String path_ads_right;
    String path_ads_header;
    ArrayList<String> fileNamesVdo;
    ArrayList<String> fileNamesAdsCenter;
    ArrayList<String> fileNamesAdsLeft;
    ArrayList<String> fileNamesAdsRight;
    ArrayList<String> fileNamesAdsHeader;
    String path_vdo_myband;
    ArrayList<String> fileNameVdoMyBand;
    /**
     * Index of the next entry in fileNamesVdo, not of the one playing. Each start of an entry
     * increments it.
     */
    int currentVdoindex = 0;

    private SliderLayout sliderLeft, sliderRight, sliderCenter;

    private ScreenController screenController;

    /**
     * Set only when MainActivity.boardQueueList is non-null, and set to null once signage is
     * switched off. onDestroy checks for null before unregistering.
     */
    AutoUpdateObserver mAct;
    FadeAnimation fadeAnimation;
    ConfigCompanyID configCompanyID;

    Runnable mUpdateResults;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.signage_afteryou);

        screenController = new ScreenController(this);
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);

        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);
        ivBannerCenter = (ViewFlipper) findViewById(R.id.ivBannerCenter);
        ivBannerLeft = (ViewFlipper) findViewById(R.id.ivBannerLeft);
        ivBannerRight = (ViewFlipper) findViewById(R.id.ivBannerRight);

        videoView = (VideoView) findViewById(R.id.vdoView);
        sliderLeft = (SliderLayout)findViewById(R.id.sliderLeft);
        sliderRight = (SliderLayout)findViewById(R.id.sliderRight);
        sliderCenter = (SliderLayout)findViewById(R.id.sliderCenter);

        Log.d("checkActivity : ", "signage");

        // The cached list is applied at once, so a cached flag that turns signage off switches
        // screens before any media starts.
        if (MainActivity.boardQueueList != null) {
            mAct = new AutoUpdateObserver(this, this);
            mAct.addObserver(this);
            updateLayoutData(MainActivity.boardQueueList);
        }

        // All folder lookups share one try block. An exception in any step leaves the later paths
        // and lists null and is only printed, and the sliders below still run with whatever was
        // set.
        try {
            path_vdo = storageManager.getPathAds("/vdo/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);

            path_ads_center = storageManager.getPathAds("/signage/center/");
            fileNamesAdsCenter = storageManager.getAdsFileName(path_ads_center);

            path_ads_left = storageManager.getPathAds("/signage/left/");
            fileNamesAdsLeft = storageManager.getAdsFileName(path_ads_left);

            path_ads_right = storageManager.getPathAds("/signage/right/");
            fileNamesAdsRight = storageManager.getAdsFileName(path_ads_right);

            path_ads_header = storageManager.getPathAds("/signage/header/");
            fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);

            path_vdo_myband = storageManager.getPathAds("/signage_myband/");
            fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);

            // Starts the first entry. Example: for [a.mp4, b.png], a.mp4 plays and the index
            // becomes 1; the next completion then reaches b.png and calls AdsCenter.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(uri);
                    videoView.start();
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setVisibility(View.VISIBLE);
                    currentVdoindex++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each slider gets its own folder path and file list. Null values left by a failed lookup
        // are passed through as they are.
        fadeAnimation.animationSlide(sliderLeft, path_ads_left, fileNamesAdsLeft);
        fadeAnimation.animationSlide(sliderRight, path_ads_right, fileNamesAdsRight);
        fadeAnimation.animationSlide(sliderCenter, path_ads_center, fileNamesAdsCenter);

        AdsHeader();
    }

    /**
     * Only the first file in the header folder is shown, stretched with FIT_XY to the view's size.
     * An empty list throws inside the try block and leaves the banner as it was.
     */
    private void AdsHeader() {
        try {
            if (fileNamesAdsHeader != null){
                Drawable drw = Drawable.createFromPath(new File(path_ads_header + fileNamesAdsHeader.get(0)).getAbsolutePath());
                ivBannerTop.setImageDrawable(drw);
                ivBannerTop.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the video for an image entry and moves past it. The next entry is chosen in
     * onAnimationEnd, wrapping to index 0 at the end of the list. The animation runs on the hidden
     * video view.
     */
    private void AdsCenter() {
        try {
            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
            videoView.setVisibility(View.GONE);

            currentVdoindex++;

            // The image slot lasts as long as this animation, because the next entry is started
            // only in onAnimationEnd.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.adscenter);
            anim.setAnimationListener(new Animation.AnimationListener() {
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
                            videoView.setVisibility(View.VISIBLE);
                            currentVdoindex++;
                        }
                    } else {
                        // Wraps to the first entry after an image that was last in the list.
                        // Unlike the completion listener, this path never plays a myband video.
                        currentVdoindex = 0;
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        } else {
                            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            videoView.setVideoURI(uri);
                            videoView.start();
                            videoView.setOnCompletionListener(vdoCompleteion);
                            videoView.setOnPreparedListener(vdoPrepared);
                            videoView.setVisibility(View.VISIBLE);
                            currentVdoindex++;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            videoView.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both channels to 0.05 on MediaPlayer's 0 to 1 scale, so ads play at a low volume.
     */
    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setVolume(0.05f, 0.05f);
        }
    };

    /**
     * Advances the playlist when a video ends. Example with files [a.mp4, b.mp4] and myband
     * [x.mp4]: a ends with index 1 so b plays; b ends with index 2, equal to the size, so x plays
     * and the index resets to 0; x ends and a plays again.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(uri);
                    videoView.start();
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setVisibility(View.VISIBLE);
                    currentVdoindex++;
                }
            } else if (currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0) {
                // after the last video, play a random one from the myband folder
                Uri uri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));
                videoView.setVideoURI(uri);
                videoView.start();
                videoView.setOnCompletionListener(vdoCompleteion);
                videoView.setOnPreparedListener(vdoPrepared);
                videoView.setVisibility(View.VISIBLE);

                // Resetting here makes the next completion start the main list from its first
                // entry.
                currentVdoindex = 0;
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
                    videoView.setVisibility(View.VISIBLE);
                    currentVdoindex++;
                }
            }
        }
    };

    /**
     * Opens targetClass and finishes this screen. A null class does nothing.
     */
    public void startActivity(Class<?> targetClass) {
        if (targetClass != null) {
            Intent targetActivity = new Intent(getBaseContext(), targetClass);
            startActivity(targetActivity);
            finish();
        }
    }

    /**
     * Unregisters from auto updates, raises MainActivity.isFirstAccess, and drops views, lists and
     * paths.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView = null;
        }

        if (mAct != null) {
            mAct.deleteObservers();
            mAct.deleteObserver(this);
            mAct.unregisterAutoUpdate();
        }
        MainActivity.isFirstAccess = true;
        layoutMain.removeAllViews();

        ivBannerCenter.removeAllViews();
        ivBannerLeft.removeAllViews();
        ivBannerRight.removeAllViews();
        videoView = null;
        fileNamesVdo = null;
        fileNamesAdsCenter = null;
        fileNamesAdsLeft = null;
        fileNamesAdsRight = null;
        path_vdo = null;
        path_ads_center = null;
        path_ads_left = null;
        path_ads_right = null;
    }

    /**
     * Left empty: updates arrive through onResponse, not through Observable notifications.
     */
    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Acts only when the request succeeded and Queue4G.isUpdateDisplay is set. Clearing the flag
     * afterwards means each raise of it leads to at most one layout update.
     */
    @Override
    public void onResponse(boolean isSuccess, ApiModel.RequestQueueList response) {
        Log.i("SignageScreenFirstActivity", "Update");
        if (isSuccess) {
            if (Queue4G.isUpdateDisplay) {
                updateLayoutData(response);
                Queue4G.isUpdateDisplay = false;
            }
        }
    }

    protected void updateLayoutData(ApiModel.RequestQueueList requestQueueList) {

        // A null list or a null queue_line_list is ignored, and signage keeps running.
        if (requestQueueList != null && requestQueueList.queue_line_list != null) {
            try {
                // signage turned off: stop updates and open the board queue screen
                if (requestQueueList.show_signage_flag != 1) {
                    mAct.deleteObservers();
                    mAct.deleteObserver(this);
                    mAct.unregisterAutoUpdate();

                    // Clearing mAct stops later responses and lets onDestroy skip unregistering a
                    // second time.
                    mAct = null;
                    screenController.openBoardQueue(requestQueueList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
