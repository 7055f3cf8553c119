/*
 * Runs a full-screen queue board that shows one tile per queue line, plays banner videos and
 * bottom ad images, and announces called queues by sound. AutoUpdateObserver delivers each poll
 * result to onResponse, which fills SoundController's sound queue, then rebuilds or refreshes the
 * tiles in updateLayout, then starts playback in startCallQueue. Sounds play one at a time:
 * isSoundSuccess is false while a Sound plays, and onStop resets it and starts the next queued
 * sound. Banner videos cycle through the vdo_type1 folder and then play one random myband video,
 * which is muted during announcements. When the server asks for signage and sends no lines, the
 * activity saves each tile's last call in a static list and switches to
 * SignageScreenSecondActivity, but only once no sound is playing or waiting.
 */
package com.valtabex.queq.activity.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.valtabex.UtilKt;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.helper.util.ValidateUtils;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.AutoUpdateObserver;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.R;
import com.valtabex.queq.Sound;
import com.valtabex.queq.activity.signage.SignageScreenSecondActivity;
import com.valtabex.queq.controller.SoundController;
import com.valtabex.queq.customview.view.ItemQueueAllScreenSecond;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Random;

/**
 * Registers as an Observer, as the end-of-sound listener for each Sound, and as the callback for
 * AutoUpdateObserver poll results.
 */
public class BoardScreenSecondActivity extends Activity implements Observer, Sound.OnSoundEndListener, AutoUpdateObserver.CallBackQueueListner {

    private ImageView             ivBanner;
    private LinearLayout          layoutQueue, layoutTop, layoutBottom;
    private Sound                 music;
    private FadeAnimation         fadeAnimation;
    private SoundController       soundController;
    private ConfigCompanyID       configCompanyID;
    /**
     * Full-width params, used for the single tile of a one-line board and for the top tile of a
     * three-line board.
     */
    private LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Weighted half-width params (width 0, weight 1); setLayoutQueue replaces it with a new
     * instance for each tile.
     */
    private LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    /**
     * Params for the bottom row of a three- or four-line board; setLayoutQueue gives them a 5 px
     * top margin.
     */
    private LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private VideoView            videoBanner;
    /**
     * True when no announcement is playing. startCallQueue, startSignage and the myband volume
     * choice all read this flag.
     */
    private boolean              isSoundSuccess    = true;
    private ArrayList<String>    fileNamesVdo, fileNamesAdsBottom, fileNameVdoMyBand;
    /**
     * Index of the next vdo_type1 file to play. It is 0 after a wrap or after a myband video, and
     * equals the list size once the folder has been played through.
     */
    private int                  currentVdoindex   = 0;
    private String               path_vdo, path_ads_bottom, path_vdo_myband;
    private AutoUpdateObserver   mAct;
    private StorageManager       storageManager;
    /**
     * Volume applied in vdoPrepared to the video that is being prepared: 0 for folder videos, and
     * 5 for myband videos when no sound is playing.
     */
    private float maxVolume = 0f;
    /**
     * Number of queue lines currently laid out. It starts at 0, so the first update always builds
     * the tiles.
     */
    private int lastBoardSize = 0;
    /**
     * Player of the current banner video, captured in onPrepared so that announcements can change
     * its volume later.
     */
    MediaPlayer mpVdo;
    /**
     * True while the banner is playing a myband video. Only those videos are muted and restored
     * around announcements.
     */
    private boolean isVdoMyBand = false;
    private TextView textVersion;
    private SharedPref sharedPref;
    private PreferencesManager preferencesManager;
    /**
     * One tile per queue line, in queue_line_list order, so updateLayout can refresh tile i with
     * line i.
     */
    private ArrayList<ItemQueueAllScreenSecond> itemQueueAllScreenSeconds = new ArrayList<>();
    // Last called queues, kept across the switch to the signage screen
    private static ArrayList<BoardModel.QueueLineList> saveQueueCallLats = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.queue_for_bonchon);
        Log.d("checkActivity : ", "BoardScreenSecondActivity");
        soundController = new SoundController(this);
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        sharedPref = new SharedPref(this);
        textVersion = findViewById(R.id.tvVersion);
        preferencesManager = new PreferencesManager(this);
        UtilKt.setLanguage(sharedPref.getLanguageText(),this);

        layoutQueue = (LinearLayout) findViewById(R.id.layoutQueue);
        videoBanner = (VideoView) findViewById(R.id.vdoView);
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        // Without board data from MainActivity, no AutoUpdateObserver is created, so this screen
        // never receives updates.
        if (MainActivity.boardQueueList != null) {
            mAct = new AutoUpdateObserver(this,this);
            mAct.addObserver(this);
            updateLayout(MainActivity.boardQueueList);
        }

        // Tapping the version text asks to log out. On OK it clears the board token and config and
        // returns to MainActivity.
        textVersion.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BoardScreenSecondActivity.this);
            builder.setMessage(getString(R.string.logout));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                sharedPref.setBoardToken("");
                preferencesManager.clearConfig();
                startActivity(new Intent(BoardScreenSecondActivity.this, MainActivity.class));
                finish();
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });
        try {
            path_vdo = storageManager.getPathAds("/vdo_type1/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);

            path_ads_bottom = storageManager.getPathAds("/ads_bottom_type1/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);

            path_vdo_myband = storageManager.getPathAds("/signage_myband/");
            fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);
            // Plays only the first folder file here. If that file is a .png, no video is started
            // at this point.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(uri);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    // The index now points past the file just started, so vdoCompleteion plays the
                    // following one.
                    currentVdoindex += 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the banner playlist each time a video ends. Example with [a.mp4, b.png, c.mp4]: a
     * ends at index 1; b is skipped and c plays, leaving the index at 3; at 3 a random myband
     * video plays and the index returns to 0; after that a plays again.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    // Folder videos always play muted.
                    maxVolume = 0f;
                    videoBanner.setVideoURI(uri);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    currentVdoindex += 1;
                    isVdoMyBand = false;
                } else {
                    // A picture is skipped: the next file of the list plays in its place.
                    currentVdoindex += 1;
                    onCompletion(mp);
                }
            } else if (currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0) {
                Uri uri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));

                // The myband video is audible only if no announcement is playing at the moment it
                // starts.
                if(isSoundSuccess){
                    maxVolume = 5f;
                }else{
                    maxVolume = 0f;
                }
                videoBanner.setVideoURI(uri);
                videoBanner.start();
                videoBanner.setOnCompletionListener(vdoCompleteion);
                videoBanner.setOnPreparedListener(vdoPrepared);
                videoBanner.setVisibility(View.VISIBLE);
                videoBanner.setOnErrorListener(vdoError);
                // Resetting to 0 makes the next completion restart the folder from its first file.
                currentVdoindex = 0;
                isVdoMyBand = true;

            } else {
                currentVdoindex = 0;
                Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                maxVolume = 0f;
                videoBanner.setVideoURI(uri);
                videoBanner.start();
                videoBanner.setOnCompletionListener(vdoCompleteion);
                videoBanner.setOnPreparedListener(vdoPrepared);
                videoBanner.setVisibility(View.VISIBLE);
                videoBanner.setOnErrorListener(vdoError);
                currentVdoindex += 1;
                isVdoMyBand = false;
            }
        }
    };

    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Keeps the player so startCallQueue and onStop can mute and restore the myband video
            // later.
            mpVdo = mp;
            mpVdo.setVolume(maxVolume, maxVolume);
        }
    };

    /**
     * Returning true marks the error as handled. VideoView then shows no error dialog and does not
     * call vdoCompleteion, so the playlist stops on the failed file.
     */
    MediaPlayer.OnErrorListener vdoError = (mp, what, extra) -> true;

    /**
     * Prepares the containers for the board size. Sizes 1 and 2 use a single horizontal row. Size
     * 3 uses a top row for one tile and a bottom row split in two. Size 4 uses a 2×2 grid. Any
     * other size changes nothing.
     */
    private void setOrientationLayoutQueue(int lastBoardSize) {
        switch (lastBoardSize) {
            case 1:
                layoutQueue.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case 2:
                layoutQueue.setOrientation(LinearLayout.HORIZONTAL);
                layoutQueue.setWeightSum(2);
                break;
            case 3:
                layoutTop = new LinearLayout(this);
                layoutTop.setOrientation(LinearLayout.HORIZONTAL);

                layoutBottom = new LinearLayout(this);
                layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
                layoutBottom.setWeightSum(2);

                layoutQueue.setOrientation(LinearLayout.VERTICAL);
                break;
            case 4:
                layoutTop = new LinearLayout(this);
                layoutTop.setOrientation(LinearLayout.HORIZONTAL);
                layoutTop.setWeightSum(2);

                layoutBottom = new LinearLayout(this);
                layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
                layoutBottom.setWeightSum(2);

                layoutQueue.setOrientation(LinearLayout.VERTICAL);
                break;
        }
    }

    /**
     * Builds one tile per line into the containers prepared by setOrientationLayoutQueue. The top
     * and bottom rows are attached to layoutQueue only after all tiles are added.
     */
    private void setLayoutQueue(BoardModel.QueueLineList[] queue_line, int lastBoardSize) {
        // Removes the previous tiles and rows before the new set is added.
        layoutQueue.removeAllViewsInLayout();
        for (int i = 0; i < lastBoardSize; i++) {
            ItemQueueAllScreenSecond item = new ItemQueueAllScreenSecond(this);
            item.setDefault(queue_line[i],i);
            // When calls were saved before a switch to signage, a line with no calls shows the
            // saved call for the same index.
            if(!ValidateUtils.isEmpty(saveQueueCallLats) && i < saveQueueCallLats.size()){
                item.setQueue(ValidateUtils.isEmpty(queue_line[i].queue_call_list)? saveQueueCallLats.get(i) :queue_line[i], lastBoardSize,i);
            }else{
                item.setQueue(queue_line[i], lastBoardSize,i);
            }
            // Side-by-side items get a 5 px gap, split as right margin on the left item and left
            // margin on the right one; each tile gets its own params so it keeps its margins.
            params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            switch (lastBoardSize) {
                case 1:
                    layoutQueue.addView(item, params1);
                    break;
                case 2:
                    if(i == 0){
                        params2.rightMargin = 5;
                        params2.leftMargin = 0;
                    }else{
                        params2.rightMargin = 0;
                        params2.leftMargin = 5;
                    }
                    layoutQueue.addView(item, params2);
                    break;
                case 3:
                    if (i == 0) {
                        layoutTop.addView(item, params1);
                    } else {
                        if(i == 1){
                            params2.rightMargin = 5;
                            params2.leftMargin = 0;
                        }else{
                            params2.rightMargin = 0;
                            params2.leftMargin = 5;
                        }
                        layoutBottom.addView(item, params2);
                    }
                    break;
                default:
                    if (i < 2) {
                        if(i == 0){
                            params2.rightMargin = 5;
                            params2.leftMargin = 0;
                        }else{
                            params2.rightMargin = 0;
                            params2.leftMargin = 5;
                        }
                        layoutTop.addView(item, params2);
                    } else {
                        if(i == 2){
                            params2.rightMargin = 5;
                            params2.leftMargin = 0;
                        }else{
                            params2.rightMargin = 0;
                            params2.leftMargin = 5;
                        }
                        layoutBottom.addView(item, params2);
                    }
                    break;
            }
            item.setQueue(queue_line[i], lastBoardSize,i);
            // Tiles are added in index order, so later updates can match
            // itemQueueAllScreenSeconds.get(i) to queue_line_list[i].
            itemQueueAllScreenSeconds.add(item);
        }
        // Only three- and four-line boards use the two row containers. They are stacked
        // vertically, and the bottom row is set 5 px below the top row.
        switch (lastBoardSize) {
            case 3:
                layoutQueue.addView(layoutTop);
                params3.topMargin = 5;
                layoutQueue.addView(layoutBottom, params3);
                break;
            case 4:
                layoutQueue.addView(layoutTop);
                params3.topMargin = 5;
                layoutQueue.addView(layoutBottom, params3);
                break;
        }
    }

    private void startSignage() {
        // The switch waits until no sound is playing and none is queued. Otherwise nothing
        // happens, and a later update tries again.
        if (isSoundSuccess && getSoundQueue().size() == 0) {
            if(videoBanner != null) {
                videoBanner.stopPlayback();
                videoBanner = null;
            }
            // Update callbacks are cut off before leaving, so they no longer reach this finishing
            // activity.
            mAct.deleteObservers();
            mAct.deleteObserver(BoardScreenSecondActivity.this);
            mAct.unregisterAutoUpdate();
            mAct = null;
            // Each tile's last call is copied into the static list, which a later
            // BoardScreenSecondActivity reads in setLayoutQueue.
            if(!ValidateUtils.isEmpty(itemQueueAllScreenSeconds)){
                saveQueueCallLats.clear();
                for(ItemQueueAllScreenSecond itemQueueAllScreenSecond:itemQueueAllScreenSeconds){
                    saveQueueCallLats.add(itemQueueAllScreenSecond.getSaveBoardData());
                    if(configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)){
                        itemQueueAllScreenSecond.setDefaultImage();
                    }
                }
            }
            Intent intent = new Intent(BoardScreenSecondActivity.this, SignageScreenSecondActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            // Called after finish with zero animations so the screen change shows no transition.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Chooses between signage, a full rebuild and an in-place refresh. Example: the first update
     * with 3 lines rebuilds, because lastBoardSize is 0. A later update with 3 lines refreshes the
     * 3 tiles. An update with 4 lines rebuilds again and also reloads the bottom banner for the
     * new size.
     */
    synchronized private void updateLayout(ApiModel.RequestQueueList queue_list) {
        BoardModel.QueueLineList[] queue_line_list = queue_list.queue_line_list;

        if (queue_list.show_signage_flag == 1 && queue_line_list == null) {
            startSignage();
            // Stored as false even when startSignage has deferred the switch.
            sharedPref.setShowImage(false+"");
        } else {
                int boardSize = queue_line_list.length;
                if (lastBoardSize != boardSize) {
                    lastBoardSize = boardSize;
                    itemQueueAllScreenSeconds.clear();
                    itemQueueAllScreenSeconds = new ArrayList<>();
                    getBanner();
                    setOrientationLayoutQueue(boardSize);
                    setLayoutQueue(queue_line_list, boardSize);
                } else {
                    for(int i = 0 ; i < itemQueueAllScreenSeconds.size(); i++ ){
                        itemQueueAllScreenSeconds.get(i).setQueue(queue_line_list[i], boardSize,i);
                    }
                    sharedPref.setShowImage(true+"");
                }
        }
    }

    /**
     * Starts the next queued announcement only when none is playing. onStop calls this method
     * again, so the whole queue plays through one sound at a time.
     */
    synchronized private void startCallQueue() {
        if (isSoundSuccess && getSoundQueue().size() > 0) {
            if (music == null) {
                QueueSound temp = getSoundQueue().poll();
                music = new Sound(BoardScreenSecondActivity.this, temp.queue_sound, temp.isOrder, temp.lang_id, temp.lang, temp.lang_id_2, temp.lang_2);
                try {
                    // Mutes the myband video while the announcement plays; onStop sets its volume
                    // back to 5.
                    if (mpVdo != null  && isVdoMyBand) {
                        mpVdo.setVolume(0f, 0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            music.setStopListener(this);
            music.playSong();
            // Blocks further announcements and the switch to signage until onStop runs.
            isSoundSuccess = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops poll updates so none arrive after the activity is gone.
        if (mAct != null) {
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();
        }

        if (soundController != null) {
            soundController.clear();
            soundController = null;
        }

        if (videoBanner != null) {
            videoBanner = null;
        }
        fileNamesVdo = null;
        path_vdo = null;
        if (music != null) {
            music.stop();
        }
        music = null;
        itemQueueAllScreenSeconds = null;
        mpVdo = null;
        // Requests garbage collection and clears Glide's memory cache, releasing banner images
        // after the activity ends.
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
        Glide.get(this).clearMemory();
    }

    /**
     * Picks the bottom-ad folder for the board size, for example /ads_bottom_type3/ for three
     * lines. Any other size leaves the banner as it is.
     */
    private void getBanner() {
        switch (lastBoardSize) {
            case 1:
                getBottomBanner("/ads_bottom_type1/");
                break;
            case 2:
                getBottomBanner("/ads_bottom_type2/");
                break;
            case 3:
                getBottomBanner("/ads_bottom_type3/");
                break;
            case 4:
                getBottomBanner("/ads_bottom_type4/");
                break;
        }
    }

    /**
     * Shows the folder's images in a fade animation starting at index 0. If the folder is empty,
     * it stops the animation and clears the banner image.
     */
    private void getBottomBanner(String type) {
        path_ads_bottom = storageManager.getPathAds(type);
        fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);
        if (fileNamesAdsBottom != null && fileNamesAdsBottom.size() > 0) {
            fadeAnimation.animate(ivBanner, path_ads_bottom, fileNamesAdsBottom, 0,true);
        } else {
            try {
                fadeAnimation.stopAnimation();
                ivBanner.clearAnimation();
                ivBanner.setImageResource(0);
                ivBanner.setImageURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getCallQueue(ApiModel.RequestQueueList queue_list) {
        soundController.getCallQueue(queue_list);
    }
    private void getCallOrder(ApiModel.RequestQueueList queue_list) {
        soundController.getCallOrder(queue_list);
    }
    /**
     * The queue that getCallQueue and getCallOrder fill through SoundController and that
     * startCallQueue drains.
     */
    public Queue<QueueSound> getSoundQueue() {
        return soundController.getSoundQueue();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onStop(boolean isSoundSuccess) {
        music = null;
        this.isSoundSuccess = true;

        try {
            if (mpVdo != null && isVdoMyBand) {
                mpVdo.setVolume(5f, 5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startCallQueue();
    }

    @Override
    public void onResponse(boolean success, ApiModel.RequestQueueList queueList) {
       if(success){
           getCallQueue(queueList);
           getCallOrder(queueList);
           updateLayout(queueList);
           startCallQueue();
       }
    }
}
