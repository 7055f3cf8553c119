/*
 * Full-screen signage that loops the non-PNG files of the /signage_sizzler/ ads folder in a
 * VideoView. It switches to BoardScreenThirdActivity once the shared MainActivity.boardQueueList
 * holds at least one queue line. onCreate starts the first file; after that, the completion and
 * error listeners each play the file at currentVdoindex and advance it, wrapping to the first file
 * after the last, so the list cycles. The queue check runs once in onCreate and again on every
 * onResponse callback from the AutoUpdateObserver created there. onDestroy detaches that observer
 * and stops playback.
 */
package com.valtabex.queq.activity.signage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.AutoUpdateObserver;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.R;
import com.valtabex.queq.activity.board.BoardScreenThirdActivity;
import com.valtabex.services.ConfigCompanyID;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SignageScreenThirdActivity extends Activity implements Observer, AutoUpdateObserver.CallBackQueueListner {
    private ImageView ivBanner;
    ConfigCompanyID configCompanyID;
    StorageManager storageManager;
    FadeAnimation fadeAnimation;
    ArrayList<String> fileNamesVdo;
    /**
     * Index of the next file to play, not of the one now playing: every start increments it, so
     * after onCreate starts the first file it is 1.
     */
    int currentVdoindex = 0;
    /**
     * Left and right volume given to each player in onPrepared; onCreate leaves it at 1, the full
     * level of MediaPlayer.setVolume.
     */
    float maxVolume = 0;
    private AutoUpdateObserver mAct;
    private VideoView videoBanner;
    private Uri pathVDO;
    /**
     * Folder prefix for the videos; each URI is built by plain string concatenation of this prefix
     * and a file name.
     */
    String path_vdo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why all window setup
        // comes before the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar as well as the status bar, so only the layout is visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.queue_for_sizzler);
        Log.d("checkActivity : ", "3");

        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        videoBanner = (VideoView) findViewById(R.id.vdoView);

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        maxVolume = 1;

        // Initialize and start this list iterator and listener for get data queue.
        if (MainActivity.boardQueueList != null) {
            // This activity is passed as both observer and callback listener; only onResponse
            // reacts to new data, because update is empty.
            mAct = new AutoUpdateObserver(this,this);
            mAct.addObserver(this);
            // Checking right away means a queue that is already loaded skips the signage and opens
            // the board screen.
            updateLayoutData();
        }

        try {
            // The file list is read only here, so files added later are not played until the
            // activity is created again.
            path_vdo = storageManager.getPathAds("/signage_sizzler/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);
            // Names ending in .png are not played, so they are left out; one in the list would
            // stop the loop there.
            for (int i = fileNamesVdo.size() - 1; i >= 0; i--) {
                if (fileNamesVdo.get(i).endsWith(".png")) fileNamesVdo.remove(i);
            }
            // An empty list after filtering starts nothing and leaves the VideoView as it was.
            if (null != fileNamesVdo && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri path = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(path);
                    videoBanner.start();
                    // The listeners set here are set again on every switch, which chains playback:
                    // a completion starts the next file and an error skips to it.
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    currentVdoindex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs each time a file is ready and applies maxVolume to both channels of that player.
     */
    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setVolume(maxVolume, maxVolume);
        }
    };

    /**
     * On a playback error it starts the next file, or wraps to the first, instead of stopping.
     * Returning true marks the error as handled, so the completion listener does not also run for
     * it.
     */
    MediaPlayer.OnErrorListener vdoError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                if (null != fileNamesVdo && currentVdoindex < fileNamesVdo.size()) {
                    if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                        Uri path = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                        videoBanner.setVideoURI(path);
                        videoBanner.start();
                        videoBanner.setOnCompletionListener(vdoCompleteion);
                        videoBanner.setOnPreparedListener(vdoPrepared);
                        videoBanner.setVisibility(View.VISIBLE);
                        videoBanner.setOnErrorListener(vdoError);
                        currentVdoindex++;

                    }
                } else {
                    currentVdoindex = 0;
                    if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                        Uri path = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                        videoBanner.setVideoURI(path);
                        videoBanner.start();
                        videoBanner.setOnCompletionListener(vdoCompleteion);
                        videoBanner.setOnPreparedListener(vdoPrepared);
                        videoBanner.setVisibility(View.VISIBLE);
                        videoBanner.setOnErrorListener(vdoError);
                        currentVdoindex++;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError stackOverflowError) {
                stackOverflowError.printStackTrace();
            }
            return true;
        }
    };
    /**
     * Video on complete
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Example with files a, b, c: onCreate plays a and sets the index to 1; completions
            // play b (index 2), then c (index 3); at 3, equal to the size, the index resets to 0,
            // a plays again and the index becomes 1.
            if (null != fileNamesVdo && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri path = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(path);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    currentVdoindex++;
                }
            } else {
                // Wrap-around: the playlist restarts from its first file.
                currentVdoindex = 0;
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri path = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(path);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    currentVdoindex++;
                }
            }
        }
    };


    /**
     * Opens BoardScreenThirdActivity when the shared queue list has lines; a null or empty list
     * leaves the signage playing. MainActivity.boardQueueList must be non-null whenever this is
     * called.
     */
    public void updateLayoutData() {
        BoardModel.QueueLineList[] queue_line_list = MainActivity.boardQueueList.queue_line_list;
        if (queue_line_list != null && queue_line_list.length > 0) {
            // Playback is stopped and the view reference dropped before leaving, so the video does
            // not go on running while this activity finishes.
            if (videoBanner != null) {
                videoBanner.stopPlayback();
                videoBanner = null;
            }
            Intent _intent = new Intent(this, BoardScreenThirdActivity.class);
            // Clear-top, no animation and the zero transition below make the board screen replace
            // this one instantly.
            _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(_intent);
            overridePendingTransition(0, 0);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAct exists only when boardQueueList was non-null in onCreate, hence the check.
        if(mAct != null){
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();
        }

        if (videoBanner != null) {
            videoBanner.stopPlayback();
            videoBanner = null;
        }
        videoBanner = null;
        fileNamesVdo = null;
        path_vdo = null;

    }

    /**
     * Observable notifications are ignored; queue changes arrive through onResponse.
     */
    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onResponse(boolean is_update, ApiModel.RequestQueueList resultApi) {
        updateLayoutData();
    }
}
