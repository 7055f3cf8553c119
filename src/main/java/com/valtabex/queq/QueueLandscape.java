/*
 * Runs a full-screen landscape queue board with up to four queue columns and three advertising
 * slots. Each column shows the current called number, the caller's name and picture, and the
 * waiting count; each ad slot alternates between local videos and an image slideshow. onCreate
 * binds the views, builds one ExoPlayer per slot, reads each slot's media folders, starts each
 * slot's loop and starts a periodic ping that tints the version label. When
 * MainActivity.boardQueueList already has queue lines, an AutoUpdateObserver is registered; its
 * update callback queues announcements, refreshes the columns and speech languages, and plays the
 * queued sounds one at a time while the ads are muted. onStart and onStop open and close the
 * isActive gate that video starts check, and onDestroy unregisters the observer, disposes every Rx
 * stream and releases the players.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valtabex.model.BoardModel;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.services.ConfigCompanyID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Implements java.util.Observer, not the RxJava type, so update receives a java.util.Observable
 * from the auto-update source. The RxJava Observable import is used only for the ad timers and the
 * ping stream.
 */
public class QueueLandscape extends Activity implements Observer {

    public static final String TAG = QueueLandscape.class.getSimpleName();

    // constant values
    private static final float MAX_SOUND_ADS_VOLUME = 0.2f;
    // period to change image on signage to next one
    private static final int periodTimeTopRight = 10000;
    /**
     * Slideshow period per slot in milliseconds; each image stays for one period. A bottom-right
     * list of 5 images emits ticks at 0, 12, 24, 36, 48 and 60 s, so the slot returns to video
     * about 60 s after the slideshow starts.
     */
    private static final int periodTimeBottomRight = 12000;
    private static final int periodTimeBottomLeft = 16000;
    /**
     * Each slot's delay is set once in initShowingMedia: 0 when the slot has videos, otherwise
     * this 10 s default. It is read only in the no-image branch of the startStreamImages methods,
     * so a slot with videos and no images moves straight from one finished video to the next.
     */
    private static final int defaultTimeDelayInCaseNoImageToShow = 10000; // 10 sec.
    /**
     * These delays are static, so every instance of this activity shares them and the last
     * initShowingMedia to run sets them.
     */
    private static int bottomRightTimeDelayInCaseNoImageToShow = 0;
    private static int topRightTimeDelayInCaseNoImageToShow = 0;
    private static int bottomLeftTimeDelayInCaseNoImageToShow = 0;

    /**
     * Number of queue lines last laid out. It starts at 0, so the first update with 1 to 4 lines
     * always runs configLayout, and later updates re-layout only when the count changes.
     */
    private int currentNumberCategory = 0;

    // Auto-update
    private AutoUpdateObserver mAutoUpdateObserver;
    /**
     * Language table that setSoundData searches to turn a language id into a speech value; init
     * replaces this empty instance with the loaded table.
     */
    private P_Lang mPLang = new P_Lang();

    /**
     * Created in init and used by initShowingMedia to find each slot's ad folder and list its
     * files.
     */
    private StorageManager mStorageManager;
    /**
     * Created in init; updateLayoutData and setSoundData read the company checks from it.
     */
    private ConfigCompanyID mConfigCompanyId;

    // UI
    private ImageView mImageViewTopRight;
    private ImageView mImageViewBottomRight;
    private ImageView mImageViewBottomLeft;
    private TextView tvVersion;
    // Display Layout
    private FrameLayout flBottomLeft;
    // Promotion Media
    private SimpleExoPlayerView mExoViewBottomRight, mExoViewTopRight, mExoViewBottomLeft;
    /**
     * Image and video folder per slot, filled once in initShowingMedia and joined with a file name
     * and "/" to build each media path.
     */
    private String pathFolderTopRight, pathFolderBottomLeft, pathFolderBottomRight;
    private String pathFolderVideoTopRight, pathFolderVideoBottomLeft, pathFolderVideoBottomRight;
    /**
     * File names per slot, listed once in initShowingMedia and never reloaded, so media added
     * while the screen is open only shows after it is recreated.
     */
    private List<String> imagesTopRight, imagesBottomLeft, imagesBottomRight;
    private List<String> videosTopRight, videosBottomLeft, videosBottomRight;
    /**
     * Next video to play per slot. Each start wraps the index to 0 once it reaches the list size
     * and advances it after preparing an .mp4, so with 3 videos the order is 0, 1, 2, 0 and so on.
     */
    private int currentVideoTopRightIndex = 0, currentVideoBottomLeftIndex, currentVideoBottomRightIndex;
    /**
     * One player per slot. init creates it, initShowingMedia attaches it to its view and listener,
     * and destroyInstance releases it.
     */
    private SimpleExoPlayer mSimpleTopRightExoPlayer, mSimpleBottomLeftExoPlayer, mSimpleBottomRightExoPlayer;
    /**
     * Handles to each slot's running slideshow or delay stream and to the ping stream. A new video
     * start disposes its slot's old stream, so one timer at most drives a slot.
     */
    private Disposable mDisposableTopRight, mDisposableBottomLeft, mDisposableBottomRight, mInternetCheckingStream;
    // For sound
    private Sound music;
    /**
     * Pending announcements. callOrder and reCall fill it, and playSound takes one item per
     * playback. destroyInstance sets it to null.
     */
    private Queue<QueueSound> soundQueue = new LinkedList<>();

    //For multiple queue
    private int[] mQueueNameTextSize;
    private int[] mQueueProfileNameTextSize;
    private int[] mQueueNumberTextSize;
    /**
     * Column views in display order; index i shows queue_line_list[i] in updateLayoutData.
     */
    private List<QueueLandscape.ViewTemplate> mQueueLayout = new ArrayList<>();
    private int[] mQueueProfilePictureSize;
    private int[] mQueueHeaderHeight;

    /**
     * True between onStart and onStop. Video playback starts only while it is true, so the first
     * start made from onCreate always falls through to the image stream.
     */
    private boolean isActive = false;

    /**
     * The setup order matters: initViews binds the views and init creates the storage helper and
     * the players before initShowingMedia uses all of them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setContentView(R.layout.queue_layout_landscape);

        initViews();
        init();
        initShowingMedia();
        initStreamCheckConnection();
        // The auto-update observer is registered only when queue lines are already present. With
        // no lines, no observer is created here and update is never attached.
        if (MainActivity.boardQueueList != null && MainActivity.boardQueueList.queue_line_list != null && MainActivity.boardQueueList.queue_line_list.length > 0) {
            mAutoUpdateObserver = new AutoUpdateObserver(this);
            mAutoUpdateObserver.addObserver(this);
        }
    }

    /**
     * Checks connectivity 2 s after start and then every 10 s for the life of the activity;
     * destroyInstance disposes the stream.
     */
    public void initStreamCheckConnection() {
        mInternetCheckingStream = Observable
                .interval(2000, 10000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long aLong) throws Exception {
                        try {
                            String command = "ping -c 1 " + ConfigBoard.pingAddress;
                            // Runs one single-packet ping on the io thread. A zero exit code
                            // counts as connected; a non-zero exit code, an interruption or an
                            // IOException counts as not connected.
                            return Runtime.getRuntime().exec(command).waitFor() == 0;
                        } catch (InterruptedException | IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isConnected) throws Exception {
                        // The version label's background color shows the link state, updated on
                        // every tick.
                        tvVersion.setBackgroundResource(isConnected ? R.color.colorStatusConnected : R.color.colorStatusNotConnected);
                    }
                });
    }

    /**
     * Only names containing .mp4 are played, so any other file in a video folder is left out; one
     * in the list would stop that slot's loop there.
     */
    private static void keepVideos(List<String> names) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (!names.get(i).contains(".mp4")) names.remove(i);
        }
    }

    /**
     * Lists each slot's image and video folders, then starts the loop of every slot that has
     * media. It runs from onCreate before onStart, so each slot's first start finds isActive
     * false.
     */
    private void initShowingMedia() {
        // Each folder is created if missing before it is listed, so a first run still has a folder
        // to list and to copy media into.
        pathFolderBottomLeft = mStorageManager.getPathAds("/image_bottom_left");
        checkIfFolderCreated(pathFolderBottomLeft);
        imagesBottomLeft = mStorageManager.getAdsFileName(pathFolderBottomLeft);
        // Images bottom right
        pathFolderBottomRight = mStorageManager.getPathAds("/image_bottom_right");
        checkIfFolderCreated(pathFolderBottomRight);
        imagesBottomRight = mStorageManager.getAdsFileName(pathFolderBottomRight);
        // Images top right
        pathFolderTopRight = mStorageManager.getPathAds("/image_top_right");
        checkIfFolderCreated(pathFolderTopRight);
        imagesTopRight = mStorageManager.getAdsFileName(pathFolderTopRight);
        // videos top right
        pathFolderVideoTopRight = mStorageManager.getPathAds("/video_top_right");
        checkIfFolderCreated(pathFolderVideoTopRight);
        videosTopRight = mStorageManager.getAdsFileName(pathFolderVideoTopRight);
        keepVideos(videosTopRight);
        // videos bottom right
        pathFolderVideoBottomRight = mStorageManager.getPathAds("/video_bottom_right");
        checkIfFolderCreated(pathFolderVideoBottomRight);
        videosBottomRight = mStorageManager.getAdsFileName(pathFolderVideoBottomRight);
        keepVideos(videosBottomRight);
        // videos bottom left
        pathFolderVideoBottomLeft = mStorageManager.getPathAds("/video_bottom_left");
        checkIfFolderCreated(pathFolderVideoBottomLeft);
        videosBottomLeft = mStorageManager.getAdsFileName(pathFolderVideoBottomLeft);
        keepVideos(videosBottomLeft);

        // A slot with neither videos nor images is hidden, and its loop never starts.
        if (videosBottomRight.size() == 0 && imagesBottomRight.size() == 0) {
            mImageViewBottomRight.setVisibility(View.GONE);
            mExoViewBottomRight.setVisibility(View.GONE);
        } else {
            // Picks the delay used when the image list is empty: 0 goes straight on to the next
            // video; 10 s applies when the slot has only images.
            if (videosBottomRight.size() > 0) {
                bottomRightTimeDelayInCaseNoImageToShow = 0;
            } else {
                bottomRightTimeDelayInCaseNoImageToShow = defaultTimeDelayInCaseNoImageToShow;
            }
            mExoViewBottomRight.setPlayer(mSimpleBottomRightExoPlayer);
            // When a video finishes, the slot hands over to its image stream. That stream calls
            // startPlayingVideosBottomRight again when it ends, which forms the slot's endless
            // loop.
            mSimpleBottomRightExoPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        startStreamImagesBottomRight();
                    }
                }
            });
            // isActive is still false here, so this first call shows the image stream; the first
            // video plays after that stream ends, once onStart has set the gate.
            startPlayingVideosBottomRight();
        }
        // Same setup as the bottom-right slot, with the top-right player, delay and listener.
        if (videosTopRight.size() == 0 && imagesTopRight.size() == 0) {
            mImageViewTopRight.setVisibility(View.GONE);
            mExoViewTopRight.setVisibility(View.GONE);
        } else {
            if (videosTopRight.size() > 0) {
                topRightTimeDelayInCaseNoImageToShow = 0;
            } else {
                topRightTimeDelayInCaseNoImageToShow = defaultTimeDelayInCaseNoImageToShow;
            }
            mExoViewTopRight.setPlayer(mSimpleTopRightExoPlayer);
            mSimpleTopRightExoPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        startStreamImagesTopRight();
                    }
                }
            });
            startPlayingVideosTopRight();
        }
        // Same setup as the other slots, with the bottom-left player, delay and listener.
        if (videosBottomLeft.size() == 0 && imagesBottomLeft.size() == 0) {
            mImageViewBottomLeft.setVisibility(View.GONE);
            mExoViewBottomLeft.setVisibility(View.GONE);
        } else {
            if (videosBottomLeft.size() > 0) {
                bottomLeftTimeDelayInCaseNoImageToShow = 0;
            } else {
                bottomLeftTimeDelayInCaseNoImageToShow = defaultTimeDelayInCaseNoImageToShow;
            }
            mExoViewBottomLeft.setPlayer(mSimpleBottomLeftExoPlayer);
            mSimpleBottomLeftExoPlayer.addListener(new Player.DefaultEventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        startStreamImagesBottomLeft();
                    }
                }
            });
            startPlayingVideosBottomLeft();
        }
    }

    /**
     * Creates the whole folder path if it is absent and asks the media scanner to index it,
     * logging whether mkdirs succeeded. An existing folder is left as it is.
     */
    private void checkIfFolderCreated(String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            MediaScannerConnection.scanFile(QueueLandscape.this,
                    new String[]{file.getPath()}, null,
                    null);
            Log.d(TAG, "created " + path + " folder " + (isSuccess ? "success" : "failed"));
        } else {
            Log.d(TAG, "folder " + path + " is already exist");
        }
    }

    /**
     * Shows the player view and plays the next top-right video. It falls back to the image stream
     * when the slot has no videos or the screen is not active.
     */
    private void startPlayingVideosTopRight() {
        mImageViewTopRight.setVisibility(View.GONE);
        mExoViewTopRight.setVisibility(View.VISIBLE);
        if (videosTopRight.size() > 0 && isActive) {
            // Stops any slideshow or delay timer still running for this slot, so that timer cannot
            // start another video or slideshow while this video plays.
            if (mDisposableTopRight != null && !mDisposableTopRight.isDisposed())
                mDisposableTopRight.dispose();
            // Wraps the index. After the third of 3 videos the index is 3, so it resets to 0.
            if (currentVideoTopRightIndex >= videosTopRight.size()) currentVideoTopRightIndex = 0;
            String videoPath = pathFolderVideoTopRight + "/" + videosTopRight.get(currentVideoTopRightIndex);
            // Only names containing .mp4 are prepared; initShowingMedia left out the others.
            if (videoPath.contains(".mp4")) {
                // A fresh data source factory and extractor factory are built for every video
                // start.
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoPath),
                        provideDataSourceFactory(this),
                        provideExtractorsFactory(),
                        null, null);
                mSimpleTopRightExoPlayer.prepare(mediaSource);
                // Ads play at MAX_SOUND_ADS_VOLUME; playSound drops this to 0 during an
                // announcement and restores it afterwards.
                mSimpleTopRightExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                mSimpleTopRightExoPlayer.setPlayWhenReady(true);

                // Advances only after preparing, so the next cycle through STATE_ENDED and the
                // image stream picks the following file.
                currentVideoTopRightIndex++;
            }
        } else {
            startStreamImagesTopRight();
        }
    }

    /**
     * Bottom-right version of the video start; it follows the same gate, wrap and .mp4 rules as
     * the top-right one.
     */
    private void startPlayingVideosBottomRight() {
        mImageViewBottomRight.setVisibility(View.GONE);
        mExoViewBottomRight.setVisibility(View.VISIBLE);
        if (videosBottomRight.size() > 0 && isActive) {
            if (mDisposableBottomRight != null && !mDisposableBottomRight.isDisposed())
                mDisposableBottomRight.dispose();
            // Wraps the index back to 0 once every bottom-right video has played.
            if (currentVideoBottomRightIndex >= videosBottomRight.size())
                currentVideoBottomRightIndex = 0;
            String videoPath = pathFolderVideoBottomRight + "/" + videosBottomRight.get(currentVideoBottomRightIndex);
            if (videoPath.contains(".mp4")) {
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoPath),
                        provideDataSourceFactory(this),
                        provideExtractorsFactory(),
                        null, null);
                mSimpleBottomRightExoPlayer.prepare(mediaSource);
                mSimpleBottomRightExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                mSimpleBottomRightExoPlayer.setPlayWhenReady(true);

                currentVideoBottomRightIndex++;
            }
        } else {
            // start streaming images to slide shows
            startStreamImagesBottomRight();
        }
    }

    /**
     * Bottom-left version of the video start. configLayout can also pause or resume this player
     * when it hides or shows the bottom-left area.
     */
    private void startPlayingVideosBottomLeft() {
        mImageViewBottomLeft.setVisibility(View.GONE);
        mExoViewBottomLeft.setVisibility(View.VISIBLE);
        if (videosBottomLeft.size() > 0 && isActive) {
            if (mDisposableBottomLeft != null && !mDisposableBottomLeft.isDisposed())
                mDisposableBottomLeft.dispose();
            // Wraps the index back to 0 once every bottom-left video has played.
            if (currentVideoBottomLeftIndex >= videosBottomLeft.size())
                currentVideoBottomLeftIndex = 0;
            String videoPath = pathFolderVideoBottomLeft + "/" + videosBottomLeft.get(currentVideoBottomLeftIndex);
            if (videoPath.contains(".mp4")) {
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoPath),
                        provideDataSourceFactory(this),
                        provideExtractorsFactory(),
                        null, null);
                mSimpleBottomLeftExoPlayer.prepare(mediaSource);
                mSimpleBottomLeftExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                mSimpleBottomLeftExoPlayer.setPlayWhenReady(true);

                currentVideoBottomLeftIndex++;
            }
        } else {
            // start streaming images to slide shows
            startStreamImagesBottomLeft();
        }
    }

    /**
     * Shows the image view and runs the top-right slideshow, one image per periodTimeTopRight,
     * then returns to video. With no images it waits topRightTimeDelayInCaseNoImageToShow and
     * returns to video.
     */
    private void startStreamImagesTopRight() {
        mImageViewTopRight.setVisibility(View.VISIBLE);
        mExoViewTopRight.setVisibility(View.GONE);
        if (imagesTopRight.size() > 0) {
            // Emits the values 0 to size at 0 s, 10 s, 20 s and so on. With 3 images, values 0, 1
            // and 2 load images, and value 3 is past the list, so get throws and the error
            // consumer returns the slot to video 30 s after the start.
            mDisposableTopRight = Observable
                    .intervalRange(0, imagesTopRight.size() + 1, 0, periodTimeTopRight, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long val) throws Exception {
                            int index = val.intValue();
                            final String imagePath = pathFolderTopRight + "/" + imagesTopRight.get(index);
                            // Files that are not .png, .jpg or .jpeg are skipped, which leaves the
                            // previous image on screen for another period.
                            if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg")) {
                                Glide.with(QueueLandscape.this)
                                        .load(imagePath)
                                        .into(mImageViewTopRight);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // Any failure in the stream, including the index past the end on the final
                        // tick, goes back to video playback.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosTopRight();
                        }
                    }, new Action() {
                        // Normal completion also goes back to video playback.
                        @Override
                        public void run() throws Exception {
                            startPlayingVideosTopRight();
                        }
                    });
        } else {
            // No images: a single delayed tick, then back to video. The delay is 0 or 10 s, as set
            // in initShowingMedia.
            mDisposableTopRight = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .delay(topRightTimeDelayInCaseNoImageToShow, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            startPlayingVideosTopRight();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosTopRight();
                        }
                    });
        }
    }

    /**
     * Bottom-right slideshow, with a 12 s period; like the other slots, it hands back to
     * startPlayingVideosBottomRight on error, on completion or after the no-image delay.
     */
    private void startStreamImagesBottomRight() {
        mImageViewBottomRight.setVisibility(View.VISIBLE);
        mExoViewBottomRight.setVisibility(View.GONE);
        Log.d(TAG, "startStreamImagesBottomRight");
        if (imagesBottomRight.size() > 0) {
            // With 4 images the values 0 to 4 are emitted at 12 s steps; value 4 is past the list,
            // so the error consumer switches to video 48 s after the start.
            mDisposableBottomRight = Observable
                    .intervalRange(0, imagesBottomRight.size() + 1, 0, periodTimeBottomRight, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long val) throws Exception {
                            int index = val.intValue();
                            final String imagePath = pathFolderBottomRight + "/" + imagesBottomRight.get(index);
                            // Only .png, .jpg and .jpeg files are loaded; other names leave the
                            // previous image in place.
                            if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg")) {
                                Glide.with(QueueLandscape.this)
                                        .load(imagePath)
                                        .into(mImageViewBottomRight);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosBottomRight();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            startPlayingVideosBottomRight();
                        }
                    });
        } else {
            // No images: waits bottomRightTimeDelayInCaseNoImageToShow, then returns to video.
            mDisposableBottomRight = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .delay(bottomRightTimeDelayInCaseNoImageToShow, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            startPlayingVideosBottomRight();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosBottomRight();
                        }
                    });
        }
    }

    // Force Image on Bottom Left Layout to Play
    private void startStreamImagesBottomLeft() {
        // Uses a 16 s period. Pausing or hiding the bottom-left area in configLayout does not stop
        // this timer.
        mImageViewBottomLeft.setVisibility(View.VISIBLE);
        mExoViewBottomLeft.setVisibility(View.GONE);
        if (imagesBottomLeft.size() > 0) {
            // With 2 images the values 0 to 2 are emitted at 16 s steps; value 2 is past the list,
            // so the error consumer switches to video 32 s after the start.
            mDisposableBottomLeft = Observable
                    .intervalRange(0, imagesBottomLeft.size() + 1, 0, periodTimeBottomLeft, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long val) throws Exception {
                            int index = val.intValue();
                            final String imagePath = pathFolderBottomLeft + "/" + imagesBottomLeft.get(index);
                            if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg")) {
                                Glide.with(QueueLandscape.this)
                                        .load(imagePath)
                                        .into(mImageViewBottomLeft);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosBottomLeft();
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            startPlayingVideosBottomLeft();
                        }
                    });
        } else {
            // No images: waits bottomLeftTimeDelayInCaseNoImageToShow, then returns to video.
            mDisposableBottomLeft = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .delay(bottomLeftTimeDelayInCaseNoImageToShow, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            startPlayingVideosBottomLeft();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            startPlayingVideosBottomLeft();
                        }
                    });
        }
    }

    /**
     * Builds the helpers, the language table and three independent players, then reads the four
     * size sets. It must run before initShowingMedia, which needs mStorageManager and the players.
     */
    private void init() {
        mStorageManager = new StorageManager(this);
        mConfigCompanyId = new ConfigCompanyID(this);

        mPLang = getLangList.get(this);

        // For TopRight ExoPlayer
        TrackSelection.Factory videoTrackSelectionTopRightFactory = provideTrackSelectionFactory();
        // Each slot gets its own track selector and player, so the three ads can play, pause and
        // change volume independently.
        TrackSelector trackSelectTopRight = provideTrackSelector(videoTrackSelectionTopRightFactory);
        mSimpleTopRightExoPlayer = provideSimpleExoPlayer(this, trackSelectTopRight);
        // For BottomRight ExoPlayer
        TrackSelection.Factory videoTrackSelectionBottomRightFactory = provideTrackSelectionFactory();
        TrackSelector trackSelectBottomRight = provideTrackSelector(videoTrackSelectionBottomRightFactory);
        mSimpleBottomRightExoPlayer = provideSimpleExoPlayer(this, trackSelectBottomRight);

        // For BottomLeft ExoPlayer
        TrackSelection.Factory videoTrackSelectionBottomLeftFactory = provideTrackSelectionFactory();
        TrackSelector trackSelectBottomLeft = provideTrackSelector(videoTrackSelectionBottomLeftFactory);
        mSimpleBottomLeftExoPlayer = provideSimpleExoPlayer(this, trackSelectBottomLeft);

        // Entry n of each array holds the size for n+1 visible queue lines; for example, index 2
        // is used when there are 3 lines.
        mQueueNameTextSize = new int[4];
        mQueueNameTextSize[0] = getResources().getDimensionPixelSize(R.dimen.case1_text_size_queue_name_and_waiting_person);
        mQueueNameTextSize[1] = getResources().getDimensionPixelSize(R.dimen.case2_text_size_queue_name_and_waiting_person);
        mQueueNameTextSize[2] = getResources().getDimensionPixelSize(R.dimen.case3_text_size_queue_name_and_waiting_person);
        mQueueNameTextSize[3] = getResources().getDimensionPixelSize(R.dimen.case4_text_size_queue_name_and_waiting_person);

        mQueueProfileNameTextSize = new int[4];
        mQueueProfileNameTextSize[0] = getResources().getDimensionPixelSize(R.dimen.case1_text_size_queue_profile_name);
        mQueueProfileNameTextSize[1] = getResources().getDimensionPixelSize(R.dimen.case2_text_size_queue_profile_name);
        mQueueProfileNameTextSize[2] = getResources().getDimensionPixelSize(R.dimen.case3_text_size_queue_profile_name);
        mQueueProfileNameTextSize[3] = getResources().getDimensionPixelSize(R.dimen.case4_text_size_queue_profile_name);

        mQueueNumberTextSize = new int[4];
        mQueueNumberTextSize[0] = getResources().getDimensionPixelSize(R.dimen.case1_text_size_queue_number);
        mQueueNumberTextSize[1] = getResources().getDimensionPixelSize(R.dimen.case2_text_size_queue_number);
        mQueueNumberTextSize[2] = getResources().getDimensionPixelSize(R.dimen.case3_text_size_queue_number);
        mQueueNumberTextSize[3] = getResources().getDimensionPixelSize(R.dimen.case4_text_size_queue_number);

        mQueueProfilePictureSize = new int[4];
        mQueueProfilePictureSize[0] = getResources().getDimensionPixelSize(R.dimen.case1_image_view_queue_profile_size);
        mQueueProfilePictureSize[1] = getResources().getDimensionPixelSize(R.dimen.case2_image_view_queue_profile_size);
        mQueueProfilePictureSize[2] = getResources().getDimensionPixelSize(R.dimen.case3_image_view_queue_profile_size);
        mQueueProfilePictureSize[3] = getResources().getDimensionPixelSize(R.dimen.case4_image_view_queue_profile_size);

        mQueueHeaderHeight = new int[4];
        mQueueHeaderHeight[0] = getResources().getDimensionPixelSize(R.dimen.case1_queue_name_and_waiting_person_height);
        mQueueHeaderHeight[1] = getResources().getDimensionPixelSize(R.dimen.case2_queue_name_and_waiting_person_height);
        mQueueHeaderHeight[2] = getResources().getDimensionPixelSize(R.dimen.case3_queue_name_and_waiting_person_height);
        mQueueHeaderHeight[3] = getResources().getDimensionPixelSize(R.dimen.case4_queue_name_and_waiting_person_height);
    }

    /**
     * Adaptive track selection built with a null bandwidth meter. These package-level factory
     * methods are used by init and by the video start methods.
     */
    TrackSelection.Factory provideTrackSelectionFactory() {
        return new AdaptiveTrackSelection.Factory(null);
    }

    TrackSelector provideTrackSelector(final TrackSelection.Factory videoTrackSelectionFactory) {
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * Creates a player from the given selector; init calls it once per slot.
     */
    SimpleExoPlayer provideSimpleExoPlayer(final Context context, final TrackSelector trackSelectionFactory) {
        return ExoPlayerFactory.newSimpleInstance(context, trackSelectionFactory);
    }

    /**
     * Builds a data source factory with an app user-agent string; it is called once per video
     * start.
     */
    DataSource.Factory provideDataSourceFactory(final Context context) {
        return new DefaultDataSourceFactory(context, Util.getUserAgent(context, "QueQShop"));
    }

    ExtractorsFactory provideExtractorsFactory() {
        return new DefaultExtractorsFactory();
    }

    /**
     * Queues every recall announcement text from the board data, tagged with order flag false.
     * Nothing is queued when the board data, or its list, is null or empty; repeated texts are
     * queued once per occurrence.
     */
    private void reCall() {
        if (MainActivity.boardQueueList == null)
            return;
        final String[] arrSound;
        arrSound = MainActivity.boardQueueList.announce_list;
        if (arrSound != null && arrSound.length > 0) {
            for (final String anArrSound : arrSound) {
                soundQueue.offer(new QueueSound(-1, anArrSound, false));
            }
        }
    }

    /**
     * Same as reCall for order announcements, tagged with isOrder true and a different first
     * constructor argument. update calls it first, so order announcements sit ahead of recalls in
     * the queue.
     */
    private void callOrder() {
        if (MainActivity.boardQueueList == null)
            return;
        final String[] arrSound;
        arrSound = MainActivity.boardQueueList.announce_order_list;
        if (arrSound != null && arrSound.length > 0) {
            for (final String anArrSound : arrSound) {
                soundQueue.offer(new QueueSound(-2, anArrSound, true));
            }
        }
    }

    /**
     * Acts only while Queue4G.isUpdateDisplay is set, then clears it, so a notification without
     * the flag set again does nothing. Announcements are queued, the layout and speech languages
     * are refreshed, and then playSound starts playback unless a sound is already playing.
     */
    @Override
    public void update(java.util.Observable o, Object arg) {
        if (Queue4G.isUpdateDisplay) {
            callOrder();
            reCall();
            updateLayoutData();
            playSound();
            Queue4G.isUpdateDisplay = false;
        }
    }

    /**
     * Overload that takes a class: it starts that screen in a new task that clears the current
     * one, with no animation, so this board leaves the old task. A null class does nothing.
     */
    public void startActivity(Class<?> nextClass) {
        if (nextClass != null) {
            final Intent intent = new Intent(getBaseContext(), nextClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Maps 1 to 4 queue lines to size entries 0 to 3. With 3 or 4 lines the bottom-left ad area is
     * hidden. Any other count, such as 0 or 5, changes nothing.
     */
    private void configLayout(int numberOfCategory) {
        switch (numberOfCategory) {
            case 1:
                showBottomLeftLayout();
                setViewsDimension(0);
                break;
            case 2:
                showBottomLeftLayout();
                setViewsDimension(1);
                break;
            case 3:
                hideBottomLeftLayout();
                setViewsDimension(2);
                break;
            case 4:
                hideBottomLeftLayout();
                setViewsDimension(3);
                break;
        }
    }

    /**
     * Shows columns 0 to max with the sizes at index max and hides the rest. For example, max 1
     * shows the first two columns with the two-line sizes and hides columns 2 and 3.
     */
    private void setViewsDimension(int maxIndexOfLayoutToSetADimension) {
        for (int i = 0; i < mQueueLayout.size(); i++) {
            QueueLandscape.ViewTemplate viewTemplate = mQueueLayout.get(i);
            if (i <= maxIndexOfLayoutToSetADimension) {
                viewTemplate.llQueue.setVisibility(View.VISIBLE);
                viewTemplate.tvQueueName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQueueNameTextSize[maxIndexOfLayoutToSetADimension]);
                viewTemplate.tvQueueWaiting.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQueueNameTextSize[maxIndexOfLayoutToSetADimension]);
                viewTemplate.tvQueueProfileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQueueProfileNameTextSize[maxIndexOfLayoutToSetADimension]);
                viewTemplate.tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mQueueNumberTextSize[maxIndexOfLayoutToSetADimension]);
                viewTemplate.imvQueueProfilePicture.setMaxWidth(mQueueProfilePictureSize[maxIndexOfLayoutToSetADimension]);
                // The cast requires the header's parent to be a LinearLayout; the new height takes
                // effect by setting the params back on the view.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewTemplate.flQueueHeader.getLayoutParams();
                params.height = mQueueHeaderHeight[maxIndexOfLayoutToSetADimension];
                viewTemplate.flQueueHeader.setLayoutParams(params);
            } else {
                viewTemplate.llQueue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resumes the bottom-left video only if its player view is the one showing. While images show,
     * the slideshow timer keeps running on its own.
     */
    private void showBottomLeftLayout() {
        if (flBottomLeft != null) {
            flBottomLeft.setVisibility(View.VISIBLE);
        }
        if (mSimpleBottomLeftExoPlayer != null && mExoViewBottomLeft.getVisibility() == View.VISIBLE) {
            mSimpleBottomLeftExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses the bottom-left video while its area is hidden; any bottom-left image timer keeps
     * running.
     */
    private void hideBottomLeftLayout() {
        if (flBottomLeft != null) {
            flBottomLeft.setVisibility(View.GONE);
        }
        if (mSimpleBottomLeftExoPlayer != null && mExoViewBottomLeft.getVisibility() == View.VISIBLE) {
            mSimpleBottomLeftExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Refreshes the columns from MainActivity.boardQueueList. A signage flag switches screens;
     * otherwise the layout is reconfigured if needed, the speech languages are set, and each
     * column gets its line's first called entry or a no-queue display.
     */
    private void updateLayoutData() {
        if (MainActivity.boardQueueList != null) {
            if (MainActivity.boardQueueList.show_signage_flag == 1) {
                // A signage flag of 1 replaces this screen with the signage screen and skips the
                // column update.
                startActivity(SignageLandscape.class);
            } else if (MainActivity.boardQueueList.queue_line_list != null && MainActivity.boardQueueList.queue_line_list.length > 0) {
                int numberOfCategory = MainActivity.boardQueueList.queue_line_list.length;
                // The layout is reconfigured only when the company config reports a horizontal
                // shop, and only when the line count differs from the last one applied.
                if (mConfigCompanyId.isHorizontalShop()) {
                    if (numberOfCategory != currentNumberCategory) {
                        currentNumberCategory = numberOfCategory;
                        configLayout(numberOfCategory);
                    }
                }

                BoardModel.QueueLineList[] boardGroupData = MainActivity.boardQueueList.queue_line_list;
                if (boardGroupData.length == 0) {
                    return;
                }
                // Speech languages are set before update calls playSound, so announcements queued
                // in this update use them.
                this.setSoundData();
                QueueLandscape.ViewTemplate viewTemplate;
                BoardModel.QueueLineList boardData;
                // Walks the four columns. A column whose index is at or past the line count keeps
                // its old content.
                for (int i = 0; i < mQueueLayout.size(); i++) {
                    if (i < boardGroupData.length) {
                        viewTemplate = mQueueLayout.get(i);
                        boardData = boardGroupData[i];
                        // A null or empty line name shows the not-defined string.
                        viewTemplate.tvQueueName.setText(boardData.queue_line_name != null ? boardData.queue_line_name.length() == 0 ? getString(R.string.txt_queue_not_defined) : boardData.queue_line_name : getString(R.string.txt_queue_not_defined));
                        // Only the first called entry of each line is shown.
                        if (boardData.queue_call_list != null && boardData.queue_call_list.length > 0) {
                            String profileUrl = boardData.queue_call_list[0].picture_url;
                            // An empty or null picture URL shows the default avatar instead of
                            // loading an image.
                            if (!TextUtils.isEmpty(profileUrl)) {
                                Glide.with(this)
                                        .load(profileUrl)
                                        .into(viewTemplate.imvQueueProfilePicture);
                            } else {
                                viewTemplate.imvQueueProfilePicture.setImageResource(R.drawable.avater_queuq);
                            }
                            String name = boardData.queue_call_list[0].full_name;
                            // Long names are cut to 25 characters plus "..", so a 30-character
                            // name shows as 27 characters.
                            if (name.length() > 25)
                                name = name.substring(0, 25) + "..";
                            viewTemplate.tvQueueProfileName.setText(name);
                            viewTemplate.tvQueueNumber.setText(boardData.queue_call_list[0].queue_number);
                            // The waiting count followed by the localized label.
                            String numberInQueue = boardData.num_total_wait_queues + " " + getString(R.string.txt_label_number_in_Queue);
                            viewTemplate.tvQueueWaiting.setText(numberInQueue);
                        } else {
                            // With no called entry, a board whose company id matches this
                            // ConfigCompanyID constant shows the no-queue text, the default
                            // avatar, an empty name and a waiting count of 0; any other board
                            // does the same for a null or empty call list.
                            if (ConfigCompanyID.BONCHON.equals(String.valueOf(MainActivity.boardDetail.board_data.company_id))) {
                                viewTemplate.imvQueueProfilePicture.setImageResource(R.drawable.avater_queuq);
                                viewTemplate.tvQueueNumber.setText(getString(R.string.txNoQueq));
                                viewTemplate.tvQueueProfileName.setText("");
                                viewTemplate.tvQueueWaiting.setText("0");
                            } else if (boardData.queue_call_list == null || boardData.queue_call_list.length == 0) {
                                viewTemplate.imvQueueProfilePicture.setImageResource(R.drawable.avater_queuq);
                                viewTemplate.tvQueueNumber.setText(getString(R.string.txNoQueq));
                                viewTemplate.tvQueueProfileName.setText("");
                                viewTemplate.tvQueueWaiting.setText("0");
                            }
                        }
                    }
                }
                // Requests a garbage collection after each refresh.
                System.gc();
            }
        }
    }

    /**
     * Sets the static Sound language fields from the board data. With announce data and a non-zero
     * language id, the primary language comes from that entry and the second language is switched
     * off. Otherwise the board's language_id and language2_id are used, each looked up in mPLang
     * by id. It is only called from updateLayoutData, after boardQueueList is known to be
     * non-null.
     */
    private void setSoundData() {
        if (MainActivity.boardQueueList.announce_data_list != null && MainActivity.boardQueueList.announce_data_list.length > 0) {
            if (MainActivity.boardQueueList.announce_data_list[0].language_id != 0) {
                // mPLang ids are compared as strings, so the numeric id is converted first.
                Sound.lang_id = String.valueOf(MainActivity.boardQueueList.announce_data_list[0].language_id);
                if (mPLang != null) {
                    if (mPLang.getLanguageList() != null && mPLang.getLanguageList().size() > 0) {
                        for (int i = 0; i < mPLang.getLanguageList().size(); i++) {
                            if (Sound.lang_id.equals(mPLang.getLanguageList().get(i).getLang_id())) {
                                // For the matched language, announce type 2 uses a fixed speech
                                // value instead of the table's value unless the company check in
                                // mConfigCompanyId matches; in every other case the table value is
                                // used.
                                if (!mConfigCompanyId.isOrderBBQ(MainActivity.boardDetail.board_data.company_id) &&
                                        MainActivity.boardQueueList.announce_data_list[0].type == 2) {
                                    Sound.lang = "TH_SPEED";
                                } else {
                                    Sound.lang = mPLang.getLanguageList().get(i).getLang_value();
                                }
                                break;
                            }
                        }
                    }
                    // This branch switches the second language off, so playSound keeps the
                    // remaining queue after each start because lang_id_2 is "0".
                    Sound.lang_id_2 = "0";
                    Sound.lang_2 = "None";
                }
            } else {
                // A language id of 0 in the announce entry falls back to the board-wide language
                // ids.
                Sound.lang_id = MainActivity.boardQueueList.language_id;
                if (mPLang != null) {
                    if (mPLang.getLanguageList() != null && mPLang.getLanguageList().size() > 0) {
                        for (int i = 0; i < mPLang.getLanguageList().size(); i++) {
                            if (Sound.lang_id.equals(mPLang.getLanguageList().get(i).getLang_id())) {
                                Sound.lang = mPLang.getLanguageList().get(i).getLang_value();
                                break;
                            }
                        }
                    }
                }

                if (MainActivity.boardQueueList.language2_id != null) {
                    // The second language is looked up only when its id has changed, so an
                    // unchanged id keeps the current value.
                    if (!Sound.lang_id_2.equals(MainActivity.boardQueueList.language2_id)) {
                        Sound.lang_id_2 = MainActivity.boardQueueList.language2_id;
                        if (mPLang != null) {
                            if (mPLang.getLanguageList() != null && mPLang.getLanguageList().size() > 0) {
                                for (int i = 0; i < mPLang.getLanguageList().size(); i++) {
                                    if (Sound.lang_id_2.equals(mPLang.getLanguageList().get(i).getLang_id())) {
                                        Sound.lang_2 = mPLang.getLanguageList().get(i).getLang_value();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No announce data: the primary and second languages are refreshed only when their ids
            // differ from the current Sound values.
            if (!Sound.lang_id.equals(MainActivity.boardQueueList.language_id)) {
                Sound.lang_id = MainActivity.boardQueueList.language_id;

                if (mPLang != null) {
                    if (mPLang.getLanguageList() != null && mPLang.getLanguageList().size() > 0) {
                        for (int i = 0; i < mPLang.getLanguageList().size(); i++) {
                            if (Sound.lang_id.equals(mPLang.getLanguageList().get(i).getLang_id())) {
                                Sound.lang = mPLang.getLanguageList().get(i).getLang_value();
                                break;
                            }
                        }
                    }
                }
            }

            if (MainActivity.boardQueueList.language2_id != null) {
                if (!Sound.lang_id_2.equals(MainActivity.boardQueueList.language2_id)) {
                    Sound.lang_id_2 = MainActivity.boardQueueList.language2_id;

                    if (mPLang != null) {
                        if (mPLang.getLanguageList() != null && mPLang.getLanguageList().size() > 0) {
                            for (int i = 0; i < mPLang.getLanguageList().size(); i++) {
                                if (Sound.lang_id_2.equals(mPLang.getLanguageList().get(i).getLang_id())) {
                                    Sound.lang_2 = mPLang.getLanguageList().get(i).getLang_value();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the version label, the ad views and the four queue columns in order 1 to 4, and loads
     * the store logo when the board detail has one. It must run before initShowingMedia and before
     * any update.
     */
    private void initViews() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        String version = "Version 1.0.2";
        tvVersion.setText(version);

        ImageView imvStoreLogo = (ImageView) findViewById(R.id.imvStoreLogo);

        flBottomLeft = (FrameLayout) findViewById(R.id.flBottomLeft);

        // add image display
        mImageViewBottomLeft = (ImageView) findViewById(R.id.imvBottomLeft);
        mImageViewBottomRight = (ImageView) findViewById(R.id.imvBottomRight);
        mImageViewTopRight = (ImageView) findViewById(R.id.imvTopRight);

        // add player view
        mExoViewTopRight = (SimpleExoPlayerView) findViewById(R.id.exoTopRight);
        // setUseController(false) hides the playback controls on all three player views.
        mExoViewTopRight.setUseController(false);
        mExoViewBottomRight = (SimpleExoPlayerView) findViewById(R.id.exoBottomRight);
        mExoViewBottomRight.setUseController(false);
        mExoViewBottomLeft = (SimpleExoPlayerView) findViewById(R.id.exoBottomLeft);
        mExoViewBottomLeft.setUseController(false);

        // The order in which columns are added here fixes their mapping to queue_line_list indices
        // in updateLayoutData and setViewsDimension.
        QueueLandscape.ViewTemplate viewTemplate1 = new QueueLandscape.ViewTemplate();
        viewTemplate1.llQueue = (LinearLayout) findViewById(R.id.llQueue1);
        viewTemplate1.flQueueHeader = (FrameLayout) findViewById(R.id.flQueueHeader1);
        viewTemplate1.imvQueueProfilePicture = (ImageView) findViewById(R.id.imvQueueProfilePicture1);
        viewTemplate1.tvQueueProfileName = (TextView) findViewById(R.id.tvQueueProfileName1);
        viewTemplate1.tvQueueName = (TextView) findViewById(R.id.tvQueueName1);
        viewTemplate1.tvQueueNumber = (TextView) findViewById(R.id.tvQueueNumber1);
        viewTemplate1.tvQueueWaiting = (TextView) findViewById(R.id.tvQueueWaiting1);
        mQueueLayout.add(viewTemplate1);

        QueueLandscape.ViewTemplate viewTemplate2 = new QueueLandscape.ViewTemplate();
        viewTemplate2.llQueue = (LinearLayout) findViewById(R.id.llQueue2);
        viewTemplate2.flQueueHeader = (FrameLayout) findViewById(R.id.flQueueHeader2);
        viewTemplate2.imvQueueProfilePicture = (ImageView) findViewById(R.id.imvQueueProfilePicture2);
        viewTemplate2.tvQueueProfileName = (TextView) findViewById(R.id.tvQueueProfileName2);
        viewTemplate2.tvQueueName = (TextView) findViewById(R.id.tvQueueName2);
        viewTemplate2.tvQueueNumber = (TextView) findViewById(R.id.tvQueueNumber2);
        viewTemplate2.tvQueueWaiting = (TextView) findViewById(R.id.tvQueueWaiting2);
        mQueueLayout.add(viewTemplate2);

        QueueLandscape.ViewTemplate viewTemplate3 = new QueueLandscape.ViewTemplate();
        viewTemplate3.llQueue = (LinearLayout) findViewById(R.id.llQueue3);
        viewTemplate3.flQueueHeader = (FrameLayout) findViewById(R.id.flQueueHeader3);
        viewTemplate3.imvQueueProfilePicture = (ImageView) findViewById(R.id.imvQueueProfilePicture3);
        viewTemplate3.tvQueueProfileName = (TextView) findViewById(R.id.tvQueueProfileName3);
        viewTemplate3.tvQueueName = (TextView) findViewById(R.id.tvQueueName3);
        viewTemplate3.tvQueueNumber = (TextView) findViewById(R.id.tvQueueNumber3);
        viewTemplate3.tvQueueWaiting = (TextView) findViewById(R.id.tvQueueWaiting3);
        mQueueLayout.add(viewTemplate3);

        QueueLandscape.ViewTemplate viewTemplate4 = new QueueLandscape.ViewTemplate();
        viewTemplate4.llQueue = (LinearLayout) findViewById(R.id.llQueue4);
        viewTemplate4.flQueueHeader = (FrameLayout) findViewById(R.id.flQueueHeader4);
        viewTemplate4.imvQueueProfilePicture = (ImageView) findViewById(R.id.imvQueueProfilePicture4);
        viewTemplate4.tvQueueProfileName = (TextView) findViewById(R.id.tvQueueProfileName4);
        viewTemplate4.tvQueueName = (TextView) findViewById(R.id.tvQueueName4);
        viewTemplate4.tvQueueNumber = (TextView) findViewById(R.id.tvQueueNumber4);
        viewTemplate4.tvQueueWaiting = (TextView) findViewById(R.id.tvQueueWaiting4);
        mQueueLayout.add(viewTemplate4);

        // The logo loads only when the board detail, its data and the picture URL are all present.
        if (MainActivity.boardDetail != null) {
            if (MainActivity.boardDetail.board_data != null) {
                if (MainActivity.boardDetail.board_data.board_picture_url != null) {
                    Glide.with(QueueLandscape.this)
                            .load(MainActivity.boardDetail.board_data.board_picture_url)
                            .into(imvStoreLogo);
                }
            }
        }
    }

    /**
     * Starts the head of soundQueue when nothing is playing. The stop listener clears music,
     * restores the ad volume and calls playSound again, so queued announcements play back to back.
     * A call while music is set does nothing and leaves the items for that chain.
     */
    protected void playSound() {
        if (soundQueue.size() > 0) {
            if (music == null) {
                // peek and poll return the same head item, so the text and the order flag both
                // come from it and it is removed from the queue.
                music = new Sound(QueueLandscape.this, soundQueue.peek().queue_sound, soundQueue.poll().isOrder);
                // When a second language is set, the remaining items are dropped after this one
                // starts, so only one announcement plays per batch. With lang_id_2 of "0", the
                // queue is kept and drained in order.
                if (!Sound.lang_id_2.equals("0"))
                    soundQueue.clear();
                // mute sound ads
                if (mSimpleTopRightExoPlayer != null) {
                    // All three ad players are muted during the announcement. The null check on
                    // the top-right player covers all three because init creates them together.
                    mSimpleTopRightExoPlayer.setVolume(0.0f);
                    mSimpleBottomRightExoPlayer.setVolume(0.0f);
                    mSimpleBottomLeftExoPlayer.setVolume(0.0f);
                }
                music.setStopListener(new Sound.OnSoundEndListener() {
                    @Override
                    public void onStop(boolean isSuccess) {
                        // Clearing music first lets the following playSound call start the next
                        // item.
                        music = null;
                        // unmute sound ads
                        if (mSimpleTopRightExoPlayer != null) {
                            mSimpleTopRightExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                        }
                        if (mSimpleBottomRightExoPlayer != null) {
                            mSimpleBottomRightExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                        }
                        if (mSimpleBottomLeftExoPlayer != null) {
                            mSimpleBottomLeftExoPlayer.setVolume(MAX_SOUND_ADS_VOLUME);
                        }
                        // Starts the next queued sound, if any, which continues the chain.
                        QueueLandscape.this.playSound();
                    }
                });
                music.playSong();
            }
        }
    }

    /**
     * Resumes all three players and opens the isActive gate. The gate only affects the next video
     * start, so a slot in its slideshow switches to video when its stream ends.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mSimpleTopRightExoPlayer != null) {
            mSimpleTopRightExoPlayer.setPlayWhenReady(true);
        }
        if (mSimpleBottomRightExoPlayer != null) {
            mSimpleBottomRightExoPlayer.setPlayWhenReady(true);
        }
        if (mSimpleBottomLeftExoPlayer != null) {
            mSimpleBottomLeftExoPlayer.setPlayWhenReady(true);
        }
        isActive = true;
    }

    /**
     * Pauses the players and closes the gate. Slideshow timers keep running; when one ends, the
     * video start sees isActive false and restarts the image stream instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mSimpleTopRightExoPlayer != null) {
            mSimpleTopRightExoPlayer.setPlayWhenReady(false);
        }
        if (mSimpleBottomRightExoPlayer != null) {
            mSimpleBottomRightExoPlayer.setPlayWhenReady(false);
        }
        if (mSimpleBottomLeftExoPlayer != null) {
            mSimpleBottomLeftExoPlayer.setPlayWhenReady(false);
        }
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy.
        destroyInstance();
        super.onDestroy();
    }

    /**
     * Tears down in order: first the observer links, so update is detached before mQueueLayout and
     * soundQueue are set to null; then the current sound, the Rx streams and finally the players.
     */
    private void destroyInstance() {
        Log.d(TAG, "destroyInstance");
        if (mAutoUpdateObserver != null) {
            mAutoUpdateObserver.deleteObservers();
            mAutoUpdateObserver.unregisterAutoUpdate();
        }
        // Sets MainActivity.isFirstAccess back to true when this screen is destroyed.
        MainActivity.isFirstAccess = true;
        if (music != null) {
            music.stop();
        }
        mQueueLayout = null;
        soundQueue = null;
        music = null;
        if (mInternetCheckingStream != null && !mInternetCheckingStream.isDisposed()) {
            mInternetCheckingStream.dispose();
        }
        // Slot timers are disposed before the players are released, so none of them can start a
        // video on a released player.
        if (mDisposableBottomLeft != null && !mDisposableBottomLeft.isDisposed()) {
            mDisposableBottomLeft.dispose();
        }
        if (mDisposableBottomRight != null && !mDisposableBottomRight.isDisposed()) {
            mDisposableBottomRight.dispose();
        }
        if (mDisposableTopRight != null && !mDisposableTopRight.isDisposed()) {
            mDisposableTopRight.dispose();
        }
        if (mSimpleTopRightExoPlayer != null)
            mSimpleTopRightExoPlayer.release();
        if (mSimpleBottomRightExoPlayer != null)
            mSimpleBottomRightExoPlayer.release();
        if (mSimpleBottomLeftExoPlayer != null)
            mSimpleBottomLeftExoPlayer.release();
    }

    /**
     * Holds the views of one queue column; initViews builds four of them, and they are looked up
     * by index.
     */
    class ViewTemplate {
        LinearLayout llQueue;
        FrameLayout flQueueHeader;
        ImageView imvQueueProfilePicture;
        TextView tvQueueProfileName;
        TextView tvQueueName;
        TextView tvQueueNumber;
        TextView tvQueueWaiting;
    }
}
