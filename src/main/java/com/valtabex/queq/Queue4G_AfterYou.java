/*
 * Runs a full-screen board with four queue boxes, a centre loop of local videos and PNG images, a
 * header image and a right-hand slider, and announces called queues by sound. Server updates
 * arrive through onResponse, which fills the SoundController's call queue, redraws the boxes and
 * starts playback. Sounds then play one at a time: startCallQueue starts one and sets
 * isSoundSuccess false, and onStop sets it true and starts the next. While a sound plays, a clip
 * from the band folder is muted through the kept MediaPlayer. The board may switch to signage or
 * to another board only when no call is pending.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.SliderLayout;
import com.valtabex.adapters.BitmapManager;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.queq.controller.SoundController;
import com.valtabex.services.ConfigCompanyID;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Random;

/**
 * Gets server updates through onResponse and the end of each announcement through onStop, with
 * itself passed as the listener.
 */
public class Queue4G_AfterYou extends Activity implements Observer, AutoUpdateObserver.CallBackQueueListner, Sound.OnSoundEndListener{

    /**
     * Holds the call queue read by getSoundQueue, so a pending call can hold back a screen switch.
     */
    private SoundController soundController;
    private ScreenController screenController;
    ConfigCompanyID configCompanyID;
    StorageManager storageManager;
    FadeAnimation fadeAnimation;

    RelativeLayout layoutMain;
    private ViewFlipper ivBannerRight;
    private SliderLayout sliderRight;
    ImageView ivBannerTop;
    VideoView videoView;
    MediaPlayer mpVdo;
    TextView tvTitle;
    /**
     * Each file name is added directly after its folder path to build the file path or URI.
     */
    String path_vdo, path_ads_right, path_ads_header, path_vdo_myband;
    ArrayList<String> fileNamesVdo, fileNamesAdsRight, fileNamesAdsHeader, fileNameVdoMyBand;
    /**
     * Index of the next entry in fileNamesVdo to show; it moves forward when a clip or image
     * starts and goes back to 0 when the list wraps.
     */
    int currentVdoindex = 0;
    AutoUpdateObserver mAct;
    LayoutTemplate[] lynTemplate = null;
    int q_id = 0;
    int currentLoopMusic = 0;
    /**
     * The Sound now playing; null means none, which lets startCallQueue or playSound create a new
     * one.
     */
    Sound music;
    /**
     * Local queue that reCall and callOrder fill and playSound drains; it is separate from the
     * SoundController queue.
     */
    Queue<QueueSound> soundQueue = new LinkedList<>();
    /**
     * Volume given back to a band clip when playSound's listener sees a sound end; vdoCompleteion
     * sets it to 0 or 5.
     */
    float maxVolume = 0;

    P_Lang pLang = new P_Lang();
    /**
     * True when no call sound is playing; startCallQueue, startSignage and the band clip's volume
     * all check it.
     */
    boolean isSoundSuccess = true;
    // Sound variant counters
    private int count_sound_random = 1;
    /**
     * Passed with count_sound_random to each Sound that playSound creates.
     */
    private int sound_number = 0;
    /**
     * Cycle length for count_sound_random: the values passed run 1, 2, 3, 4, 5, then 1 again.
     */
    private int count_change_sound = 5;
    /**
     * True while a clip from the band folder plays; only then do call sounds change mpVdo's
     * volume.
     */
    private boolean isVdoMyBand = false;

    /**
     * Views of one queue box: avatar, current queue number and caller name.
     */
    protected class LayoutTemplate{
        public ImageView imgQueqNow;
        public TextView txQueqNow;
        public TextView txtQueqName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.queue_layout_4_afteryou);
        soundController = new SoundController(this);
        screenController = new ScreenController(this);
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);

        pLang = getLangList.get(this);

        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        ivBannerRight = (ViewFlipper) findViewById(R.id.ivBannerRight);
        ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);
        videoView = (VideoView) findViewById(R.id.vdoView);
        tvTitle = (TextView) findViewById(R.id.tvText);
        sliderRight = (SliderLayout) findViewById(R.id.sliderRight);
        Log.d("checkActivity : ", "4g after");
        // Box i shows entry i of queue_line_list, so this screen holds at most four lines.
        lynTemplate = new LayoutTemplate[4];
        lynTemplate[0] = new LayoutTemplate();
        lynTemplate[0].imgQueqNow = (ImageView) findViewById(R.id.box_g4_b1_current_img);
        lynTemplate[0].txQueqNow = (TextView) findViewById(R.id.box_g4_b1_current_qno);
        lynTemplate[0].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g4_b1);

        lynTemplate[1] = new LayoutTemplate();
        lynTemplate[1].imgQueqNow = (ImageView) findViewById(R.id.box_g4_b2_current_img);
        lynTemplate[1].txQueqNow = (TextView) findViewById(R.id.box_g4_b2_current_qno);
        lynTemplate[1].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g4_b2);

        lynTemplate[2] = new LayoutTemplate();
        lynTemplate[2].imgQueqNow = (ImageView) findViewById(R.id.box_g4_b3_current_img);
        lynTemplate[2].txQueqNow = (TextView) findViewById(R.id.box_g4_b3_current_qno);
        lynTemplate[2].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g4_b3);

        lynTemplate[3] = new LayoutTemplate();
        lynTemplate[3].imgQueqNow = (ImageView) findViewById(R.id.box_g4_b4_current_img);
        lynTemplate[3].txQueqNow = (TextView) findViewById(R.id.box_g4_b4_current_qno);
        lynTemplate[3].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g4_b4);

        // Auto update starts only for a stored list with lines; a null list is skipped.
        if (MainActivity.boardQueueList!=null&&MainActivity.boardQueueList.queue_line_list.length>0) {
            // Registers for periodic updates; responses come back through onResponse.
            mAct = new AutoUpdateObserver(this,this);
            mAct.addObserver(Queue4G_AfterYou.this);
            //set first layout load from local
            updateLayoutData(MainActivity.boardQueueList);
        }

        AudioManager audioManager; // Declare the AudioManager.

        try {
            // Loads every folder's file list first; if a call throws, the catch below leaves the
            // lists after it null.
            path_vdo = storageManager.getPathAds("/vdo/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);

            path_ads_right = storageManager.getPathAds("/signage/right/");
            fileNamesAdsRight = storageManager.getAdsFileName(path_ads_right);

            // image Header
            path_ads_header = storageManager.getPathAds("/signage/header/");
            fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);

            // path vdo myband
            path_vdo_myband = storageManager.getPathAds("/signage_myband/");
            fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);

            // Starts the centre loop only when the list is non-empty: a PNG goes to AdsCenter,
            // which moves the index itself, and any other file is played as video.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                }else {

                    setVideo(Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex)));
                    currentVdoindex += 1;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

         audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Matches the 0.05 that vdoPrepared gives every clip.
        maxVolume = (float)0.05;


        // Runs after the lists load because it reads path_ads_header and fileNamesAdsHeader.
        AdsHeader();
        fadeAnimation.animationSlide(sliderRight,path_ads_right,fileNamesAdsRight);
    }

    /**
     * Shows only the first header file, stretched to the view. An empty list throws
     * IndexOutOfBoundsException, which the catch below absorbs.
     */
    private void AdsHeader() {
        try {
            if (fileNamesAdsHeader!=null) {
                Drawable drawable = Drawable.createFromPath(new File(path_ads_header + fileNamesAdsHeader.get(0)).getAbsolutePath());
                ivBannerTop.setImageDrawable(drawable);
                ivBannerTop.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=========================== callBackQueueListner ================================//

    @Override
    public void onResponse(boolean status, final ApiModel.RequestQueueList queueCalllist) {
        Log.i("Queue2G:obServer", "update");
        if (!Queue4G.strLogs.equals("")) {
        }
        if (Queue4G.isUpdateDisplay && status) {
            getCallQueue(queueCalllist);
            getCallOrder(queueCalllist);
            updateLayoutData(queueCalllist);
            startCallQueue();
            Queue4G.isUpdateDisplay = false;
        }
    }

    @Override
    public void onStop(boolean sound_status) {
        isSoundSuccess = true;
        try {
            if (mpVdo!=null&&isVdoMyBand) {
                // Brings a band clip back from the mute applied while the call played.
                mpVdo.setVolume(5,5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        music = null;
        startCallQueue();
    }

    //=========================== end callBackQueueListner ================================//


    //******************** play img ads*************************//
    private void AdsCenter() {
        try {
            Uri videoUri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));

            videoView.setVisibility(View.GONE);
            currentVdoindex += 1;
            final Animation	animation = AnimationUtils.loadAnimation(this,
                    R.anim.adscenter);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (fileNamesVdo!=null && currentVdoindex < fileNamesVdo.size()) {

                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        }else {
                            Uri videoUri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            setVideo(videoUri);
                            currentVdoindex += 1;
                        }
                    } else {
                        // Past the end, the list wraps to its first entry, which again can be a
                        // PNG or a video.
                        currentVdoindex = 0;
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        }else {
                            Uri videoUri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            setVideo(videoUri);
                            currentVdoindex += 1;
                        }
                    }
                }
            });
            videoView.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the given activity with CLEAR_TOP and no transition, then finishes this one; null does
     * nothing.
     */
    public void startActivity(Class<?> cls) {
        if (cls!=null) {
            Intent intent = new Intent(getBaseContext(), cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Queues each announcement text as a non-order sound with id -1 in the local soundQueue.
     */
    private void reCall() {
        if (MainActivity.boardQueueList!=null) {
            if (MainActivity.boardQueueList != null) {
                String[] announce_list = MainActivity.boardQueueList.announce_list;
                if (announce_list != null && announce_list.length > 0) {
                    for (int i = 0; i < announce_list.length; i++) {
                        soundQueue.offer(new QueueSound(-1, announce_list[i], false));
                    }
                }
            }
        }
    }

    /**
     * Queues each order announcement text with id -2 and isOrder true.
     */
    private void callOrder() {
        if (MainActivity.boardQueueList!=null) {
            String[] announce_order_list = MainActivity.boardQueueList.announce_order_list;
            if (announce_order_list != null && announce_order_list.length > 0) {
                for (int i = 0; i < announce_order_list.length; i++) {
                    soundQueue.offer(new QueueSound((-2), announce_order_list[i], true));
                }
            }
        }
    }

    /**
     * Drains the local soundQueue one sound per call. The listener clears music and calls
     * playSound again, so the next item starts when the current one ends.
     */
    protected void playSound() {
        if (soundQueue.size() <= 0) {
            return;
        }
        if (music==null) {
            // peek and poll both return the head, so the text and isOrder come from the same
            // entry.
            music = new Sound(this,soundQueue.peek().queue_sound, soundQueue.poll().isOrder, count_sound_random, sound_number);
            // restart the sound variant counter after count_change_sound plays
            if (count_sound_random == count_change_sound) {
                count_sound_random = 0;
            }
            count_sound_random++;
            // When Sound.lang_id_2 is not "0", the items left in the local queue are dropped after
            // this one starts.
            if (!Sound.lang_id_2.equals("0")) {
                soundQueue.clear();
            }
            if (mpVdo!=null&&isVdoMyBand) {
                mpVdo.setVolume(0,0);
            }
            music.setStopListener(new Sound.OnSoundEndListener() {
                @Override
                public void onStop(boolean sound_status) {
                    music = null;
                    isSoundSuccess = sound_status;
                    try {
                        if (mpVdo!=null&&isVdoMyBand) {
                            // A band clip goes back to maxVolume, which is 0 if the clip started
                            // while a call was playing.
                            mpVdo.setVolume(maxVolume,maxVolume);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playSound();
                }
            });
            music.playSong();
        }
    }

    /**
     * Observable callback; it only logs, and screen changes come through onResponse.
     */
    @Override
    public void update(Observable observable, Object data) {
        Log.i("Queue2G:obServer", "update");
        if (!Queue4G.strLogs.equals( "")) {
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView!=null) {
            videoView = null;
        }
        layoutMain.removeAllViews();
        if (mAct!=null) {
            mAct.deleteObservers();
            mAct.deleteObserver(Queue4G_AfterYou.this);
            mAct.unregisterAutoUpdate();
            mAct = null;
        }
        MainActivity.isFirstAccess = true;
        if (music!=null) {
            music.stop();
        }

        ivBannerRight.removeAllViews();
        ivBannerRight = null;
        videoView = null;
        fileNamesVdo = null;
        fileNamesAdsRight = null;
        path_vdo = null;
        path_ads_right = null;
        lynTemplate = null;
        soundQueue = null;
        music = null;
        super.onDestroy();
    }

    /**
     * Sets the listeners before start so completion, preparation and errors of this clip reach the
     * handlers below; the listed exceptions are printed and the clip is skipped.
     */
    private void setVideo(Uri fileName) {
        try {
            videoView.setVideoURI(fileName);
            videoView.setOnCompletionListener(vdoCompleteion);
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(vdoPrepared);
            videoView.setOnErrorListener(onError);
            videoView.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every clip starts at volume 0.05, even band clips; the player is kept so that a call can
     * mute the band clip.
     */
    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {
          public void onPrepared( MediaPlayer arg0) {
              arg0.setVolume((float) 0.05,(float) 0.05);
              // Replaced on every prepare, so it always refers to the latest clip's player.
              mpVdo = arg0;
          }
      };

    /**
     * Returning true marks the error as handled, so VideoView does not then call vdoCompleteion
     * for that clip.
     */
    MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };

    /**
     * Picks what follows a finished clip. With three videos, clips 0, 1 and 2 play, then index 3
     * equals the size and, if the band folder has files, one band clip plays with the index reset
     * to 0. When it ends, index 0 is in range and the pass repeats. Without band files the last
     * branch wraps straight to entry 0.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                }else {

                    Uri videoUri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    maxVolume = 0;
                    setVideo(videoUri);
                    currentVdoindex += 1;
                    isVdoMyBand = false;
                }
            }
            else if (currentVdoindex == fileNamesVdo.size()&&fileNameVdoMyBand.size()>0) {
                // A random band file is chosen on each pass, so repeats are possible.
                Uri videoUri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));
                if (isSoundSuccess) {
                    // The band clip is louder only when no call is playing; otherwise it
                    // stays silent.
                    maxVolume = 5;
                }else {
                    maxVolume = 0;
                }
                setVideo(videoUri);
                currentVdoindex = 0;
                isVdoMyBand = true;
            }
            else {
                currentVdoindex = 0;
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                }else {

                    Uri videoUri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    maxVolume = 0;
                    setVideo(videoUri);
                    currentVdoindex += 1;
                    isVdoMyBand = false;
                }
            }
        }
    };

    //------------- start Call Queue ----------
    public Queue<QueueSound> getSoundQueue(){
        return soundController.getSoundQueue();
    }

    private void getCallQueue(final ApiModel.RequestQueueList queueCallList){
        soundController.getCallQueue(queueCallList);
    }

    private void getCallOrder(final ApiModel.RequestQueueList queueCallList){
        soundController.getCallOrder(queueCallList);
    }

    /**
     * Runs its checks in this order: null input, signage flag, no lines, line count other than
     * four, then fills the boxes. Each path that re-adds the observer relies on
     * java.util.Observable ignoring an observer already added.
     */
    protected void updateLayoutData(final ApiModel.RequestQueueList queueList) {
        if (queueList == null) {
            mAct.addObserver(this);
            return;
        }
        if(queueList.show_signage_flag == 1){

            startSignage();
            return;
        }

        if (queueList==null || queueList.queue_line_list == null || queueList.queue_line_list.length <= 0) {
            mAct.addObserver(this);

            return;
        }
        // Condition go to open for automatic
        if (getSoundQueue().size()==0 && queueList.queue_line_list.length!=4) {
            screenController.openBoardQueue(queueList);
            return;
        }
        BoardModel.QueueLineList[]	dataList = MainActivity.boardQueueList.queue_line_list;
        if (dataList.length <= 0) {
            return;
        }
        // Boxes beyond the stored list's length keep their previous content.
        for (int i = 0; i < lynTemplate.length; i++) {
            LayoutTemplate lyn = lynTemplate[i];

            if (i < dataList.length) {
                BoardModel.QueueLineList dataList_api = queueList.queue_line_list[i];

                // A line with no calls shows the placeholder avatar, the no-queue text and a blank
                // name.
                if (dataList_api.queue_call_list==null || dataList_api.queue_call_list.length == 0) {
                    // bonchon
                    if (MainActivity.boardDetail!=null&&configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)){
                        lyn.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                        lyn.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
                        lyn.txtQueqName.setText("");
                    }else if (dataList_api.queue_call_list==null || dataList_api.queue_call_list.length == 0) {
                        lyn.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                        lyn.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
                        lyn.txtQueqName.setText("");
                    }

                } else {
                    if (!TextUtils.isEmpty(dataList_api.queue_call_list[0].picture_url)) {
                        // The caller's picture is loaded from its URL at 121 by 100; an empty URL
                        // gives the placeholder.
                        BitmapManager.INSTANCE.loadBitmap(this,dataList_api.queue_call_list[0].picture_url,lyn.imgQueqNow,121,100);
                    } else {
                        lyn.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                    }
                    // Names over 20 characters are cut: a 25-character name shows its first 20
                    // characters plus "...", and a 20-character name shows in full.
                    if (dataList_api.queue_call_list[0].full_name.length()> 20) {
                        lyn.txtQueqName.setText(dataList_api.queue_call_list[0].full_name.subSequence(0, 20)+ "...");
                    }else {
                        lyn.txtQueqName.setText(dataList_api.queue_call_list[0].full_name);
                    }
                    lyn.txQueqNow.setText(dataList_api.queue_call_list[0].queue_number);

                }
            }
        }
        mAct.addObserver(this);


        System.gc();
    }

    /**
     * Switches to signage only when no call is playing and the controller queue is empty;
     * otherwise the call returns without effect. The video stops and auto update is unregistered
     * before the switch.
     */
    private void startSignage() {
        if (isSoundSuccess && getSoundQueue().size()==0) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
            mAct.deleteObservers();
            mAct.deleteObserver(this);
            mAct.unregisterAutoUpdate();
            mAct = null;
            screenController.openSignage();
        }
    }

    /**
     * Synchronized so that overlapping calls cannot both take a queue item. Setting isSoundSuccess
     * false after playSong makes later calls wait until onStop resets it. A Sound is built only
     * when music is null, and a band clip is muted while it plays.
     */
    private synchronized void startCallQueue() {
        if (isSoundSuccess && getSoundQueue().size() > 0) {

            if (music==null) {
                QueueSound queueSound = getSoundQueue().poll();
                music = new Sound(this, queueSound.queue_sound, queueSound.isOrder, queueSound.lang_id, queueSound.lang, queueSound.lang_id_2, queueSound.lang_2);
                try {
                    if (mpVdo!=null&&isVdoMyBand) {
                        mpVdo.setVolume(0,0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            music.setStopListener(this);
            music.playSong();
            isSoundSuccess = false;
        }
    }

}
