/*
 * Plays the video ads in a signage folder full-screen, one after another, until queue lines
 * arrive, and then hands over to QueueSizzler. onCreate sets up the window, the helpers and the
 * views, registers with AutoUpdateObserver and checks for queue data at once when board data
 * exists, and then starts the first file. The completion and error listeners both start the file
 * at currentVdoindex and wrap it to 0 at the end of the list, so the playlist cycles forever. The
 * prepared listener applies the volume, and each auto-update notification re-runs the queue check.
 */
package com.valtabex.queq;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.StorageManager;
import com.valtabex.model.BoardModel;
import com.valtabex.services.ConfigCompanyID;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SignageSizzler extends Activity implements Observer {

    private Uri pathVDO;
    private ImageView ivBanner;
    private VideoView videoBanner;
    ArrayList<String> fileNamesVdo;
    FadeAnimation fadeAnimation;
    StorageManager storageManager;
    ConfigCompanyID configCompanyID;
    String path_vdo;
    /**
     * Index of the next file to play; it is incremented after each file that starts and reset to 0
     * once it reaches the list size.
     */
    int currentVdoindex = 0;
    /**
     * Passed to MediaPlayer.setVolume for both channels once each video is prepared.
     */
    float maxVolume = 0;

    /**
     * Non-null only when board data existed at creation time; onDestroy unregisters through it.
     */
    private AutoUpdateObserver mAct;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.queue_for_sizzler);
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        videoBanner = (VideoView) findViewById(R.id.vdoView);

        // MAX_Volume
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        maxVolume = 0.5f;
        if (MainActivity.boardQueueList != null) {
            mAct = new AutoUpdateObserver(this);
            mAct.addObserver(this);
            // Called at once so that queue lines that already exist skip the signage and go
            // straight to QueueSizzler.
            updateLayoutData();
        }

        // ADS Video
        try {
            // The folder path ends with a slash, so the file names are appended to it directly.
            path_vdo = storageManager.getPathAds("/signage_sizzler/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);
            // Names ending in .png are not played, so they are left out; one in the list would
            // stop the loop there.
            for (int i = fileNamesVdo.size() - 1; i >= 0; i--) {
                if (fileNamesVdo.get(i).endsWith(".png")) fileNamesVdo.remove(i);
            }
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(vidFile);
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
        }

    }

    public void updateLayoutData() {
        BoardModel.QueueLineList[] boardGroupData = MainActivity.boardQueueList.queue_line_list;

        // Any queue line present ends the signage; a null or empty array leaves the video running.
        // onCreate calls this only after checking that boardQueueList is non-null.
        if (boardGroupData != null && boardGroupData.length > 0) {
            if (videoBanner != null) {
                // Stopping and dropping the VideoView before leaving halts playback before the
                // next screen opens.
                videoBanner.stopPlayback();
                videoBanner = null;
            }
            Intent intPage = new Intent(SignageSizzler.this, QueueSizzler.class);
            intPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intPage);
            // Together with NO_ANIMATION, the zero transitions make the switch to QueueSizzler
            // instant.
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        updateLayoutData();
    }


    /**
     * Advances the playlist after each video. Example with 3 files: after the third one the index
     * is 3, so the else branch resets it to 0, plays the first file and leaves the index at 1.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {

        public void onCompletion(MediaPlayer mp) {

            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {

                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(vidFile);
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
                    Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(vidFile);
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

    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
            // The volume is applied to each prepared MediaPlayer, because every new file gets a
            // new one.
            mp.setVolume(maxVolume, maxVolume);
        }
    };

    MediaPlayer.OnErrorListener vdoError = new MediaPlayer.OnErrorListener() {

        // Moves on to the next file in the same way as the completion listener, so a file that
        // fails to play is skipped.
        public boolean onError(MediaPlayer mp, int what, int extra) {

            try {
                if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                    if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                        Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                        videoBanner.setVideoURI(vidFile);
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
                        Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                        videoBanner.setVideoURI(vidFile);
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
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }

            // Returning true marks the error as handled, so VideoView neither shows its error
            // dialog nor calls the completion listener.
            return true;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further update calls from reaching this finished activity.
        if (mAct != null) {
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();

        }
        // Stops playback and clears the playlist fields so that the listeners hold no media state
        // after destruction.
        if (videoBanner != null) {
            videoBanner.stopPlayback();
            videoBanner = null;
        }
        videoBanner = null;
        fileNamesVdo = null;
        path_vdo = null;
    }

}
