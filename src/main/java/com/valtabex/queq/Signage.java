/*
 * Runs a full-screen signage screen: a center slot cycles through video and .png files read from a
 * storage folder, while top and bottom sliders show images from two other folders. onCreate loads
 * the file lists through StorageManager and starts the first center item. After that, the end of
 * each item picks the next one through the shared index currentVdoindex, wrapping to 0 at the end
 * of the list: a video completes or fails, or an image's animation ends. When board queue data
 * exists, update() notifications from mAct re-run updateLayoutData, which may replace this screen
 * with a queue activity. onResume registers the banner receiver for "BANNER", and onDestroy
 * releases the receiver, the observer and the handler loop.
 */
package com.valtabex.queq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.daimajia.slider.library.SliderLayout;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.StorageManager;
import com.valtabex.model.P_Banner;
import com.valtabex.services.ConfigCompanyID;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements GetBannerReceiverListener only so it can be set as the receiver's listener;
 * onBannerChanged below has an empty body.
 */
public class Signage extends Activity implements Observer,GetBannerBroadcastReceiver.GetBannerReceiverListener{

    String TAG = "DigitalSIS MainActivity";
    StorageManager storageManager;
    ConfigCompanyID configCompanyID;
    P_Banner pBanner;
    private GetBannerBroadcastReceiver getBannerBroadcastReceiver;

    FadeAnimation fadeAnimation;
    ViewFlipper viewflipperTop,viewflipperBottom;
    private SliderLayout sliderTop,sliderBottom;

    VideoView videoView;
    ImageView AdsTop, AdsBottom, AdsCenter;

    RelativeLayout layoutCenter;

    //Auto update parameter
    Handler mHandler;
    /**
     * Re-posts itself every 2000 ms until onDestroy removes its callbacks.
     */
    Runnable mUpdateResults;

    // observer.
    AutoUpdateObserver mAct;

    /* Sdcard Parameter*/
    String path_vdo,path_ads_bottom,path_ads_top;
    /**
     * fileNamesVdo holds both images and videos for the center slot; each entry's suffix decides
     * how it is shown.
     */
    ArrayList<String> fileNamesVdo,fileNamesAdsBottom,fileNamesAdsTop;
    /**
     * Index of the next entry to show in fileNamesVdo. Each start increments it, so while item k
     * is on screen it holds k+1. For [a.mp4, b.png, c.mp4]: a plays (index 1), its completion
     * shows b (index 2), b's animation end plays c (index 3), and c's completion finds 3 >= 3,
     * resets to 0 and plays a again.
     */
    int currentVdoindex = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, so the window flags are set before the
        // layout is inflated.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar; this call is why onCreate carries the NewApi lint suppression.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.signage);

        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        pBanner = storageManager.getConfigBanner();

        // Broadcast receiver
        getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
        // Assigns a static field on GetBannerBroadcastReceiver, so the most recently created
        // Signage becomes the receiver's listener.
        setGetBannerBroadcastReceiverListener(this);

        //UI layout declare
        videoView = (VideoView)findViewById(R.id.vdo);
        AdsTop = (ImageView)findViewById(R.id.AdsTop);
        AdsBottom = (ImageView)findViewById(R.id.AdsBottom);
        AdsCenter = (ImageView)findViewById(R.id.AdsCenter);
        layoutCenter = (RelativeLayout) findViewById(R.id.layoutCenter);

        viewflipperTop = (ViewFlipper)findViewById(R.id.viewflipperTop);
        viewflipperBottom = (ViewFlipper)findViewById(R.id.viewflipperBottom);

        //new slider
        sliderTop = (SliderLayout) findViewById(R.id.sliderTop);
        sliderBottom = (SliderLayout) findViewById(R.id.sliderBottom);

        // Observe automatic board updates.
        if(MainActivity.boardQueueList != null){
            mAct = new AutoUpdateObserver(this);
            mAct.addObserver(this); // observer object.
            updateLayoutData();
        }

        try {
            //get image and vdo path from SDcard
            path_vdo = storageManager.getPathAds("/vdo/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);
            path_ads_bottom = storageManager.getPathAds("/signage/bottom/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);
            path_ads_top = storageManager.getPathAds("/signage/top/");
            fileNamesAdsTop = storageManager.getAdsFileName(path_ads_top);

            // start the first center item (image or video)
            if (fileNamesVdo!=null&&currentVdoindex < fileNamesVdo.size()) {
                // Only a case-sensitive ".png" suffix counts as an image; any other name is passed
                // to the VideoView as a video.
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")){
                    AdsCenter();
                }else {
                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(vidFile);
                    videoView.start(); // Start play video when Layout open:
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setOnErrorListener(onErrorListerner); // swallow errors
                    videoView.setVisibility(VideoView.VISIBLE);
                    AdsCenter.setVisibility(View.GONE);
                    // Advances past the file just started, so the completion handler picks the
                    // following entry.
                    currentVdoindex++;
                }
            }else{
                videoView.setVisibility(View.INVISIBLE);
                AdsCenter.setVisibility(View.GONE);
            }

            // handler loop that re-posts itself every 2 seconds
            mHandler = new Handler();
            // The handler loop starts inside the try, so an exception while reading the file lists
            // also skips it.
            mUpdateResults = new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(mUpdateResults, 2000);
                }
            };
            mHandler.postDelayed(mUpdateResults, 2000);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        //Slider animation
        fadeAnimation.animationSlide(sliderTop,path_ads_top,fileNamesAdsTop);
        fadeAnimation.animationSlide(sliderBottom,path_ads_bottom,fileNamesAdsBottom);
    }

    // Vdo error occurred
    MediaPlayer.OnErrorListener onErrorListerner = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The failed file is skipped as if it had finished; returning true marks the error as
            // handled, so the player shows no error dialog.
            vdoCompleteion.onCompletion(mp);
            return true;
        }
    };

    // vdo prepared: set volume.
    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Plays video sound at 5% of full volume on both channels.
            mp.setVolume(0.05f,0.05f);
        }
    };


    // Vdo after completion
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // An index still inside the list means the current entry is shown next.
            if(fileNamesVdo!=null&&currentVdoindex<fileNamesVdo.size()){
                if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){
                    AdsCenter();
                }else {

                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(vidFile);
                    videoView.start();
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setOnErrorListener(onErrorListerner); // swallow errors
                    videoView.setVisibility(VideoView.VISIBLE);
                    AdsCenter.setVisibility(View.GONE);
                    currentVdoindex++;
                }
            }else{
                // Past the end of the list, the rotation wraps back to the first entry.
                currentVdoindex = 0;
                if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){
                    AdsCenter();
                }else {
                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoView.setVideoURI(vidFile);
                    videoView.start();
                    videoView.setOnCompletionListener(vdoCompleteion);
                    videoView.setOnPreparedListener(vdoPrepared);
                    videoView.setOnErrorListener(onErrorListerner); // swallow errors
                    videoView.setVisibility(VideoView.VISIBLE);
                    AdsCenter.setVisibility(View.GONE);
                    currentVdoindex++;
                }
            }
        }
    };

    // load ads center image + video
    private void AdsCenter(){
        try{
            Uri uriAds =  Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
            AdsCenter.setImageURI(uriAds); // set image.
            AdsCenter.setAdjustViewBounds(true);
            videoView.setVisibility(View.GONE);
            AdsCenter.setVisibility(View.VISIBLE);
            // The index is advanced before the animation starts, so onAnimationEnd already sees
            // the next entry.
            currentVdoindex++;


            Animation animAds = AnimationUtils.loadAnimation(this,R.anim.adscenter);
            AdsCenter.startAnimation(animAds);
            animAds.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Same next-item choice as vdoCompleteion: an image calls AdsCenter() again,
                    // and any other file starts video playback.
                    if(fileNamesVdo!=null&&currentVdoindex<fileNamesVdo.size()){
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        }else{
                            Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            videoView.setVideoURI(vidFile);
                            videoView.start();
                            videoView.setOnCompletionListener(vdoCompleteion);
                            videoView.setOnPreparedListener(vdoPrepared);
                            videoView.setOnErrorListener(onErrorListerner); // swallow errors
                            videoView.setVisibility(VideoView.VISIBLE);
                            AdsCenter.setVisibility(View.GONE);
                            currentVdoindex++;
                        }
                    }else{
                        // Wraps to the first entry once the list has been played through.
                        currentVdoindex = 0;
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        }else{
                            Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            videoView.setVideoURI(vidFile);
                            videoView.start();
                            videoView.setOnCompletionListener(vdoCompleteion);
                            videoView.setOnPreparedListener(vdoPrepared);
                            videoView.setOnErrorListener(onErrorListerner); // swallow errors
                            videoView.setVisibility(VideoView.VISIBLE);
                            AdsCenter.setVisibility(View.GONE);
                            currentVdoindex++;
                        }
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // set Layout
    protected void updateLayoutData()
    {

        if(MainActivity.boardQueueList != null && MainActivity.boardQueueList.queue_line_list != null){
            try
            {
                if(MainActivity.boardQueueList.show_signage_flag != 1)
                {
                    // The company checks are tested in order, so a company matching isNewBoard
                    // never reaches the Bonchon check.
                    if(configCompanyID.isNewBoard(MainActivity.boardDetail.board_data.company_id))
                    {
                        startActivityFinish(QueueSizzler.class);
                    }
                    else if(configCompanyID.isNewBoardBonchon(MainActivity.boardDetail.board_data.company_id))
                    {
                        Log.e(TAG,"BONCHON");
                        startActivityFinish(QueueForBonchon.class);
                    }
                    else
                    {
                        // For example, two queue lines in a horizontal shop start
                        // Queue2G_AfterYou. Lengths above 4 match no case, so the signage keeps
                        // running.
                        switch (MainActivity.boardQueueList.queue_line_list.length)
                        {
                            case 0:
                                startActivityFinish(Queue0G.class);
                                break;
                            case 1:
                                if(configCompanyID.isHorizontalShop()){
                                    startActivityFinish(Queue1G_AfterYou.class);
                                }else {
                                    startActivityFinish(Queue1G.class);
                                }
                                break;
                            case 2:
                                if(configCompanyID.isHorizontalShop()){
                                    startActivityFinish(Queue2G_AfterYou.class);
                                }else {
                                    startActivityFinish(Queue2G.class);
                                }

                                break;
                            case 3:
                                if(configCompanyID.isHorizontalShop()){
                                    startActivityFinish(Queue3G_AfterYou.class);
                                }else {
                                    startActivityFinish(Queue3G.class);
                                }
                                break;
                            case 4:
                                if(configCompanyID.isHorizontalShop()){
                                    startActivityFinish(Queue4G_AfterYou.class);
                                }else {
                                    startActivityFinish(Queue4G.class);
                                }
                                break;
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /******************************************************************************************************************/
    /******************************************************************************************************************/
    /** Start Queue Activity with finish current Activity**/
    /*****************************************************/
    public void startActivityFinish(Class<?> intClass)
    {
        if(intClass != null)
        {
            Intent intPage = new Intent(getBaseContext(),intClass);
            intPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intPage);
            overridePendingTransition(0, 0); //0 for no animation
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoView != null){
            videoView = null;
        }

        //Delete Observer
        if(mAct != null){
            // Observers are detached before the auto-update source is unregistered, so no later
            // update reaches this finished activity.
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();
        }
        // This static flag is set back to true every time the signage is destroyed.
        MainActivity.isFirstAccess = true;

        if(mHandler != null){
            // Stops the self-reposting runnable; without this it would keep posting to the handler
            // after the activity is gone.
            mHandler.removeCallbacks(mUpdateResults);
            mHandler = null;
        }

        // broadcast unregister
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.i("Signage","Update");
        if(Queue4G.isUpdateDisplay){
            updateLayoutData();
            Queue4G.isUpdateDisplay = false;
        }
    }

    @Override
    public void onBannerChanged(boolean isChanged, P_Banner pBanner) {

    }

    public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener listener) {
        // The field is static and shared, so this replaces any listener set earlier.
        GetBannerBroadcastReceiver.getBannerReceiverListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first means repeated onResume calls do not stack registrations of the same
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(getBannerBroadcastReceiver,new IntentFilter("BANNER"));
    }
}
