/*
 * Runs a full-screen landscape signage loop that alternates between local video files played by
 * ExoPlayer and a timed slideshow of local images, both listed once from ad folders on device
 * storage. onCreate builds the views, the folder lists and the player, then initMedia adds a
 * listener so that each finished video hands control to startStreamImages. After the slideshow, or
 * after a fixed delay when there are no images, that method calls startPlayingVideos again. The
 * two methods share currentVideoIndex, mDisposable and the isActive flag, which onStart and onStop
 * toggle. A background ping stream colours the version label by connectivity, and an
 * AutoUpdateObserver can replace this screen with the queue board.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valtabex.helper.StorageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * Implements java.util.Observer so that notifications from AutoUpdateObserver arrive in update.
 */
public class SignageLandscape extends Activity implements Observer {

    public static final String TAG = SignageLandscape.class.getSimpleName();

    /**
     * Passed to setVolume for every video, as a fraction of the player's full volume (0.0 to 1.0).
     */
    private static final float MAX_SOUND_ADS_VOLUME = 0.2F;
    /**
     * Used by initMedia when no video exists, so that the no-image branch of startStreamImages
     * would wait this many milliseconds.
     */
    private static final int defaultTimeDelayInCaseNoImageToShow = 5000;
    /**
     * Static, so it is shared by every instance; initMedia sets it to 0 when any video exists and
     * to 5000 otherwise, and only the no-image branch of startStreamImages reads it.
     */
    private static int timeDelayInCaseNoImageToShow = 0;
    /**
     * Gap between slides in milliseconds; with 3 images the slides appear at 0, 5000 and 10000 ms,
     * and the extra tick at 15000 ms ends the show.
     */
    private static final int periodMediaChangingTime = 5000;

    /* Variable for video */
    private int currentVideoIndex = 0;

    /**
     * Shows the version text, and its background colour doubles as the connectivity indicator set
     * by initStreamCheckConnection.
     */
    private TextView tvVersion;

    SimpleExoPlayerView exoSignage;
    ImageView imvSignage;

    SimpleExoPlayer mExoPlayer;
    /**
     * Holds whichever image or delay subscription is current; startStreamImages replaces it on
     * each call, and startPlayingVideos and destroyInstance dispose it.
     */
    Disposable mDisposable;
    /**
     * Kept so that destroyInstance can stop the repeating ping when the activity goes away.
     */
    private Disposable mInternetCheckingStream;

    /* list file for signage ads*/
    private List<String> fileNameSignageImage;
    /**
     * Both name lists are read once in init and are not refreshed while the activity lives, so
     * files added later are not picked up.
     */
    private List<String> fileNameSignageVideo;

    /**
     * Created only when MainActivity.boardQueueList is non-null, so destroyInstance checks it for
     * null.
     */
    private AutoUpdateObserver mAutoUpdateObserver;

    StorageManager mStorageManager;
    private String pathSignageImage;
    private String pathSignageVideo;

    // Flag for checking activity is active
    private boolean isActive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set full screen disable auto sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        setContentView(R.layout.signage_layout_landscape);
        // The order matters: initMedia needs the views from initViews and the player and file
        // lists from init.
        initViews();
        init();
        initMedia();
        //start check internet connection
        initStreamCheckConnection();

        // Auto-update registration happens only when board data exists, so updateLayout can later
        // read the list.
        if (MainActivity.boardQueueList != null) {
            mAutoUpdateObserver = new AutoUpdateObserver(this);
            mAutoUpdateObserver.addObserver(this);
        }
    }


    /**
     * Pings first after 2 s and then every 10 s on the io scheduler, because exec and waitFor
     * block; the result is moved to the main thread before the view is touched.
     */
    public void initStreamCheckConnection() {
        mInternetCheckingStream =
                Observable.interval(2000, 10000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<Long, Boolean>() {
                            @Override
                            public Boolean apply(Long aLong) throws Exception {
                                Boolean reachable = false;
                                try {
                                    String command = "ping -c 1 " + ConfigBoard.pingAddress;
                                    // With -c 1 a single packet is sent, and an exit code of 0
                                    // counts as reachable; any exception leaves the result false.
                                    reachable = (Runtime.getRuntime().exec(command).waitFor() == 0);
                                } catch (InterruptedException | IOException e) {
                                    e.printStackTrace();
                                }
                                return reachable;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isConnected) throws Exception {
                                // A true result gives the connected colour and a false one the
                                // not-connected colour; the label's text stays the same.
                                tvVersion.setBackgroundResource((isConnected) ?
                                        R.color.colorStatusConnected
                                        : R.color.colorStatusNotConnected);
                            }
                        });
    }

    private void initMedia() {
        exoSignage.setUseController(false);
        // When both lists are empty, both views are hidden and the video-image loop never starts.
        if (fileNameSignageVideo.size() == 0 && fileNameSignageImage.size() == 0) {
            imvSignage.setVisibility(View.GONE);
            exoSignage.setVisibility(View.GONE);
        } else {
            if (fileNameSignageVideo.size() > 0) {
                timeDelayInCaseNoImageToShow = 0;
            } else {
                timeDelayInCaseNoImageToShow = defaultTimeDelayInCaseNoImageToShow;
            }
            exoSignage.setPlayer(mExoPlayer);
            // Registered once on the shared player; STATE_ENDED fires after every video, so each
            // finished video starts the image phase.
            mExoPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        startStreamImages();
                    }
                }
            });
            // The loop always starts with videos, and startPlayingVideos falls back to images when
            // no video can play.
            startPlayingVideos();
        }
    }

    private void startStreamImages() {
        imvSignage.setVisibility(View.VISIBLE);
        exoSignage.setVisibility(View.GONE);
        // With 3 images, intervalRange emits 0, 1, 2 and 3, and the last value is one past the end
        // of the list.
        if (fileNameSignageImage.size() > 0) {
            // one extra tick past the last image ends the slideshow through the error handler
            mDisposable = Observable.intervalRange(0, fileNameSignageImage.size() + 1, 0, periodMediaChangingTime, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long val) throws Exception {
                            int index = val.intValue();
                            // On the final tick the index equals the list size, so get throws and
                            // the error consumer below takes over.
                            String imagePath = pathSignageImage + "/" + fileNameSignageImage.get(index);
                            // Only names ending in .png, .jpg or .jpeg, case-sensitively, are
                            // loaded; any other file leaves the previous picture on screen for
                            // that slot.
                            if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg")) {
                                Glide.with(SignageLandscape.this).load(imagePath).into(imvSignage);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // throw error go to start playing video
                            startPlayingVideos();
                        }

                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            // on complete all list go to start playing video
                            startPlayingVideos();
                        }
                    });
        } else {
            // Without images, a single delayed emission returns control to the videos after
            // timeDelayInCaseNoImageToShow milliseconds.
            mDisposable = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .delay(timeDelayInCaseNoImageToShow, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            startPlayingVideos();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // throw error go to start playing video
                            startPlayingVideos();
                        }
                    });
        }
    }

    private void startPlayingVideos() {
        imvSignage.setVisibility(View.GONE);
        exoSignage.setVisibility(View.VISIBLE);
        // Plays one video per call and only while the activity is started; otherwise the image
        // phase runs instead. Example with 2 videos: index 0 plays the first and becomes 1, the
        // next call plays the second and becomes 2, and the call after that wraps to 0.
        if (fileNameSignageVideo.size() > 0 && isActive) {
            // Disposing the pending image stream stops its handlers from calling this method again
            // while a video is playing.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            if (currentVideoIndex >= fileNameSignageVideo.size()) {
                currentVideoIndex = 0;
            }
            String videoPath = pathSignageVideo + "/" + fileNameSignageVideo.get(currentVideoIndex);
            // Uses contains rather than a suffix check, as init does when it leaves out the other
            // files.
            if (videoPath.contains(".mp4")) {
                // This is the MediaSource representing the media to be played.
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoPath)
                        , provideDataSourceFactory(this)
                        , provideExtractorsFactory()
                        , null, null);
                // Prepare the player with the media source.
                mExoPlayer.prepare(mediaSource);
                mExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                mExoPlayer.setPlayWhenReady(true);
                currentVideoIndex++;
            }
        } else {
            startStreamImages();
        }
    }

    /**
     * ===============================init()=======================================
     */
    private void initViews() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The displayed version is a fixed string and is not read from the package.
        String version = "Version 1.0.2";
        tvVersion.setText(version);
        imvSignage = (ImageView) findViewById(R.id.imvSignage);
        exoSignage = (SimpleExoPlayerView) findViewById(R.id.exoSignage);
    }

    private void init() {
        mStorageManager = new StorageManager(this);
        // One player is built here and reused for every video; startPlayingVideos only prepares
        // new sources on it.
        mExoPlayer = provideSimpleExoPlayer(this, provideTrackSelector(provideTrackSelectionFactory()));

        /* for create folder image_signage */
        pathSignageImage = mStorageManager.getPathAds("/image_signage");
        // Creating a missing folder first means the name lookup that follows runs against a folder
        // that exists.
        checkIfFolderCreated(pathSignageImage);
        fileNameSignageImage = mStorageManager.getAdsFileName(pathSignageImage);

        /* for create folder video_signage */
        pathSignageVideo = mStorageManager.getPathAds("/video_signage");
        checkIfFolderCreated(pathSignageVideo);
        fileNameSignageVideo = mStorageManager.getAdsFileName(pathSignageVideo);
        // Only names containing .mp4 are played, so any other file is left out; one in the list
        // would stop the loop there.
        for (int i = fileNameSignageVideo.size() - 1; i >= 0; i--) {
            if (!fileNameSignageVideo.get(i).contains(".mp4")) fileNameSignageVideo.remove(i);
        }
    }

    /**
     * mkdirs also creates parent folders, and scanFile tells the media scanner about the new path;
     * a failed mkdirs is only logged.
     */
    private void checkIfFolderCreated(String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            Log.d(TAG, "created " + path + " folder " + ((isSuccess) ? "success" : "failed"));
        } else {
            Log.d(TAG, "folder " + path + " is already exist");
        }
    }

    /**
     * These factory methods assemble the ExoPlayer parts; init uses the first three once, and
     * startPlayingVideos calls the last two for every video.
     */
    TrackSelection.Factory provideTrackSelectionFactory() {
        return new AdaptiveTrackSelection.Factory(null);
    }

    TrackSelector provideTrackSelector(TrackSelection.Factory factory) {
        return new DefaultTrackSelector(factory);
    }

    SimpleExoPlayer provideSimpleExoPlayer(Context context, TrackSelector trackSelector) {
        return ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    }

    DataSource.Factory provideDataSourceFactory(Context context) {
        // The user agent is built by ExoPlayer's Util from the given application name.
        return new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "QueQShop"));
    }

    ExtractorsFactory provideExtractorsFactory() {
        return new DefaultExtractorsFactory();
    }

    /**
     * ===============================Auto Update=======================================
     */
    @Override
    public void update(java.util.Observable observable, Object o) {
        // Acts only when Queue4G.isUpdateDisplay is set, and clears it afterwards so that repeated
        // notifications do not relaunch the board.
        if (Queue4G.isUpdateDisplay) {
            updateLayout();
            Queue4G.isUpdateDisplay = false;
        }
    }

    private void updateLayout() {
        if (MainActivity.boardQueueList != null) {
            //case show_signage_flag is 0
            if (MainActivity.boardQueueList.show_signage_flag == 0) {
                Intent intent = new Intent(getBaseContext(), QueueLandscape.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resuming playback and setting isActive lets a pending startPlayingVideos call start a
        // new video again.
        if (mExoPlayer != null)
            mExoPlayer.setPlayWhenReady(true);
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing the player and clearing isActive keeps startPlayingVideos from starting new
        // videos while the activity is hidden.
        if (mExoPlayer != null)
            mExoPlayer.setPlayWhenReady(false);
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy so that no stream or player callback fires into a
        // destroyed activity.
        destroyInstance();
        super.onDestroy();
    }

    /**
     * Unregisters the observer, disposes both Rx subscriptions and releases the player; each step
     * is guarded so it also works when initMedia never started playback.
     */
    private void destroyInstance() {
        Log.d(TAG, "destroyInstance");
        if (mAutoUpdateObserver != null) {
            mAutoUpdateObserver.deleteObservers();
            mAutoUpdateObserver.unregisterAutoUpdate();
        }

        if (mInternetCheckingStream != null && !mInternetCheckingStream.isDisposed()) {
            mInternetCheckingStream.dispose();
        }

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (mExoPlayer != null) {
            mExoPlayer.release();
        }
    }
}
