/*
 * A full-screen board for one queue line. It shows the called number, the waiting grid, rotating
 * center videos and pictures, and fading header and footer pictures. AutoUpdateObserver delivers
 * new data to onResponse, which loads announcement sounds into SoundController, redraws through
 * updateLayoutData and starts startCallQueue. Sounds play one at a time: each Sound's end callback
 * onStop records whether it succeeded and calls startCallQueue again. The isSoundSuccess flag and
 * the pending sound queue are shared, so the screen only switches to signage or the multi-line
 * layout when no announcement is playing or queued.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.UtilKt;
import com.valtabex.adapters.QueuedAdapter;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.model.P_Banner;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.queq.controller.SoundController;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;
import com.valtabex.services.SoundExoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Random;

/**
 * The activity listens to banner broadcasts, Sound and SoundExoPlayer end events, and
 * AutoUpdateObserver responses, and it registers itself as a java.util.Observer.
 */
public class Queue1G extends Activity implements Observer, GetBannerBroadcastReceiver.GetBannerReceiverListener, Sound.OnSoundEndListener, AutoUpdateObserver.CallBackQueueListner, SoundExoPlayer.OnSoundExoPlayerEndListener {
    private ConfigCompanyID configCompanyID;
    ImageView imgQueueNow, ivBannerTop, AdsCenterView;
    GridView gvQueq;
    LinearLayout layoutTop, layoutImageBottom;
    private ImageView imgBanner;
    RelativeLayout layoutBox1;
    TextView txWaitQue1, txFullNameNow, txQueqNoNow, txQueqSeat, textViewVersion;
    ViewFlipper viewflipper;
    MediaPlayer mc;
    QueuedAdapter qAdpt;
    private String TAG = "Queue1G";
    SharedPref pref;
    AutoUpdateObserver mObserver;
    PreferencesManager preferencesManager;
    GetBannerBroadcastReceiver getBannerBroadcastReceiver;
    int q_id;
    StorageManager storageManager;
    FadeAnimation fadeAnimation;
    P_Banner pBanner;
    Animation anim;
    int currentLoopMusic;
    /**
     * The "people waiting" text that the timer alternates with type_name on txWaitQue1.
     */
    String wait_q_number;
    String type_name;
    ArrayList<String> fileNamesVdo, fileNameVdoMyBand;
    String path_vdo, path_vdo_myband;
    private SoundController soundController;
    private ScreenController screenController;
    VideoView vdoContent;
    /**
     * Index of the next entry in fileNamesVdo to show. Once a video starts or a picture is shown,
     * it points one past that entry.
     */
    int currentVdoindex;
    /**
     * The MediaPlayer handed over in onPrepared, kept so that announcements can mute or restore
     * the clip that is playing.
     */
    MediaPlayer mpVdo;
    /**
     * Volume applied when the next clip is prepared. Ordinary clips get 0; a clip from the band
     * folder gets 5 if the last announcement succeeded.
     */
    float maxVolume;
    String path_ads_header, path_ads_bottom;
    boolean isShowTypeName;
    ArrayList<String> fileNamesAdsHeader, fileNamesAdsBottom;
    Runnable mUpdateResults;
    Handler mHandler;
    ViewFlipper viewflipperTop;
    /**
     * The announcement being played; null means startCallQueue may poll a new one.
     */
    Sound music;
    /**
     * Gate for announcements: false from the moment a sound starts until onStop reports its
     * result.
     */
    boolean isSoundSuccess;
    /**
     * True while the playing clip was picked from the signage_myband folder; only those clips are
     * muted and unmuted around announcements.
     */
    private boolean isVdoMyBand;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Hides the title bar, status bar and navigation bar and keeps the screen on, so the board
        // can run unattended.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.queue_layout_1);
        Log.d("checkActivity : ", "1g");

        // Resets per-screen state, so a re-created activity starts with the first center item and
        // with the announcement gate open.
        q_id = 0;
        currentLoopMusic = 0;
        wait_q_number = "";
        type_name = "";
        currentVdoindex = 0;
        maxVolume = 0;
        path_ads_header = "";
        isShowTypeName = false;
        isSoundSuccess = true;
        isVdoMyBand = false;
        qAdpt = null;

        pref = new SharedPref(this);
        preferencesManager = new PreferencesManager(this);
        UtilKt.setLanguage(pref.getLanguageText(), this);
        soundController = new SoundController(this);
        screenController = new ScreenController(this);
        getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        pBanner = storageManager.getConfigBanner();

        // The listener is a static field on GetBannerBroadcastReceiver, so the last activity that
        // sets it receives the banner callbacks.
        setGetBannerBroadcastReceiverListener(this);
        gvQueq = (GridView) findViewById(R.id.gvBox1_1);

        anim = AnimationUtils.loadAnimation(this, R.anim.text_anim);
        imgQueueNow = (ImageView) findViewById(R.id.box_g1_b1_current_img);
        txFullNameNow = (TextView) findViewById(R.id.txtQueqName_g1_b1);
        txQueqNoNow = (TextView) findViewById(R.id.box_g1_b1_current_qno);
        txQueqSeat = (TextView) findViewById(R.id.txQueqSeat1);
        txWaitQue1 = (TextView) findViewById(R.id.txWaitQue1);

        vdoContent = (VideoView) findViewById(R.id.vdo);
        AdsCenterView = (ImageView) findViewById(R.id.AdsCenter);
        layoutTop = (LinearLayout) findViewById(R.id.layoutTop);
        layoutImageBottom = (LinearLayout) findViewById(R.id.layoutImageBottom);
        imgBanner = (ImageView) findViewById(R.id.ivBanner);
        viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
        viewflipperTop = (ViewFlipper) findViewById(R.id.viewflipperTop);
        ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);
        layoutBox1 = (RelativeLayout) findViewById(R.id.layoutBox1);
        textViewVersion = findViewById(R.id.tvVersion);

        // The heights and text sizes are set before any data is drawn, so the first frame already
        // uses the scale chosen for this screen.
        setAllLayoutHeight();
        // Without a board list from MainActivity, no observer is created and this screen never
        // receives updates. The observer must exist before updateLayoutData, which calls
        // mObserver.addObserver.
        if (MainActivity.boardQueueList != null) {
            mObserver = new AutoUpdateObserver(this, this);
            mObserver.addObserver(this);
            updateLayoutData(MainActivity.boardQueueList);
        }
        // Tapping the version text offers a logout: confirming clears the board token and the
        // stored config, then reopens MainActivity and closes this screen.
        textViewVersion.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.logout));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                pref.setBoardToken("");
                preferencesManager.clearConfig();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        });
        try {

            // Each folder under the ads storage is listed separately: center videos or pictures,
            // header pictures, footer pictures, and band clips used between rounds of the center
            // list.
            path_vdo = storageManager.getPathAds("/vdo_type1/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);
            path_ads_header = storageManager.getPathAds("/ads_header/");
            fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);
            path_ads_bottom = storageManager.getPathAds("/ads_bottom_type1/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);
            path_vdo_myband = storageManager.getPathAds("/signage_myband/");
            fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);


            // The first center entry decides the start. A ".png" is shown through AdsCenter;
            // anything else is played as a video. An empty or missing list hides both views.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    setVideo(uri);
                    AdsCenterView.setVisibility(View.GONE);
                    currentVdoindex++;
                }
            } else {
                vdoContent.setVisibility(View.INVISIBLE);
                AdsCenterView.setVisibility(View.GONE);
            }

            // The runnable re-posts itself every ConfigBoard.period to alternate the wait-count
            // text and the queue-line name. onDestroy removes it so the loop stops.
            mHandler = new Handler();
            mUpdateResults = () -> {
                AnimateandSlideShow();
                mHandler.postDelayed(mUpdateResults, ConfigBoard.period);
            };
            mHandler.postDelayed(mUpdateResults, ConfigBoard.period);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stream volume that is read is then replaced with 0, so the first clip starts muted.
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
        maxVolume = 0;

        // The header pictures start fading from index 0 in ivBannerTop, using the shared
        // fadeAnimation instance.
        fadeAnimation.animate(ivBannerTop, path_ads_header, fileNamesAdsHeader, 0, true);
        // Each chain of pictures needs its own FadeAnimation: animate() detaches the one before.
        new FadeAnimation(this).animate(imgBanner, path_ads_bottom, fileNamesAdsBottom, 0, true);
    }

    /**
     * Shows the current center entry as a picture, moves the index past it and plays the adscenter
     * animation. When that animation ends, the next entry is chosen: another ".png" recurses here,
     * a video goes to setVideo, and the end of the list wraps to 0. For example, with [a.png,
     * b.mp4], a is shown and the index becomes 1; then b plays and the index becomes 2, and video
     * completion takes over from there. Any exception is only printed, which leaves the current
     * view as it is.
     */
    private void AdsCenter() {
        try {
            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
            AdsCenterView.setImageURI(uri);
            AdsCenterView.setAdjustViewBounds(true);
            vdoContent.setVisibility(View.GONE);
            AdsCenterView.setVisibility(View.VISIBLE);
            currentVdoindex++;

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.adscenter);
            AdsCenterView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        } else {
                            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            setVideo(uri);
                            AdsCenterView.setVisibility(View.GONE);
                            currentVdoindex++;
                        }
                    } else {
                        // This wrap path returns straight to the first entry; band clips are only
                        // chosen in vdoCompleteion.
                        currentVdoindex = 0;
                        if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                            AdsCenter();
                        } else {
                            Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                            setVideo(uri);
                            AdsCenterView.setVisibility(View.GONE);
                            currentVdoindex++;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each timer tick swaps the text. The flag starts false, so the first tick after onCreate
     * shows the wait count and the next shows the line name.
     */
    private void AnimateandSlideShow() {

        if (isShowTypeName) {
            isShowTypeName = false;
            txWaitQue1.setText(type_name);
        } else {
            isShowTypeName = true;
            txWaitQue1.setText(wait_q_number);
        }
    }

    /**
     * Opens the given activity with no transition animation and finishes this one.
     * overridePendingTransition(0, 0) after finish also suppresses the exit animation. A null
     * class does nothing.
     */
    public void startActivity(Class<?> activity) {
        if (activity != null) {
            Intent intent = new Intent(getBaseContext(), activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    protected void updateLayoutData(ApiModel.RequestQueueList requestQueueList) {
        if (requestQueueList == null) {
            mObserver.addObserver(this);
            return;
        }
        //request server signage setting
        if (requestQueueList.show_signage_flag == 1) {
            startSignage();
            return;
        }

        if (requestQueueList.queue_line_list == null || requestQueueList.queue_line_list.length <= 0) {
            mObserver.addObserver(this);
            return;
        } else if (isSoundSuccess && getSoundQueue().size() == 0 && requestQueueList.queue_line_list.length != 1) {
            screenController.openBoardQueue(requestQueueList);
            return;
        }
        BoardModel.QueueLineList qllist = requestQueueList.queue_line_list[0];

        ArrayList<BoardModel.QueueList> latestQueues = new ArrayList<>();
        ArrayList<Integer> latestQueueIds = new ArrayList<>();

        if (qllist == null) {
            return;
        }
        // The string resource receives num_total_wait_queues as its format argument;
        // AnimateandSlideShow then shows the result in turn with the line name.
        wait_q_number = String.format(getString(R.string.tx_people_in_que), qllist.num_total_wait_queues);
        type_name = qllist.queue_line_name;
        if (qllist.queue_call_list != null && qllist.queue_call_list.length != 0) {
            if (!TextUtils.isEmpty(qllist.queue_call_list[0].picture_url)) {
                // The caller's picture is loaded at a size chosen by screen width. Wider than 720
                // px uses 181.5×150 converted through convertPixelsToDp; otherwise 121×100. The
                // avatar drawable is the placeholder and the error image, and all cache variants
                // are stored on disk.
                if (ConvertUnit.getDisplayWidth(this) > 720) {
                    Glide.with(this).load(qllist.queue_call_list[0].picture_url).asBitmap().override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), this), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150.0)), this)).placeholder(R.drawable.avater_queuq).
                            error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgQueueNow);
                } else if (ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this) == 320) {
                    Glide.with(this).load(qllist.queue_call_list[0].picture_url).asBitmap().override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), this), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90.0)), this)).placeholder(R.drawable.avater_queuq).
                            error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgQueueNow);
                } else {
                    Glide.with(this).load(qllist.queue_call_list[0].picture_url).asBitmap().override(121, 100).placeholder(R.drawable.avater_queuq).
                            error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgQueueNow);
                }
            } else {
                imgQueueNow.setImageResource(R.drawable.avater_queuq);
            }

            // The text shown is compared with the new called number before the number, name and
            // seat text are written.
            if (qllist.queue_call_list[0].queue_number.equals(txQueqNoNow.getText().toString())) {
                txQueqNoNow.setText(qllist.queue_call_list[0].queue_number);
                // "Mobile Guest" and "Guest", matched ignoring case, are replaced with localized
                // strings. Names longer than 20 characters keep their first 20 plus "...". A
                // 25-character name therefore shows 23 characters.
                if (qllist.queue_call_list[0].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
                    txFullNameNow.setText(getText(R.string.text_mobile_guest));
                } else if (qllist.queue_call_list[0].full_name.toUpperCase().equals("Guest".toUpperCase())) {
                    txFullNameNow.setText(getText(R.string.text_guest));
                } else if (qllist.queue_call_list[0].full_name.length() > 20) {
                    txFullNameNow.setText(qllist.queue_call_list[0].full_name.subSequence(0, 20) + "...");
                } else {
                    txFullNameNow.setText(qllist.queue_call_list[0].full_name);
                }
                txQueqSeat.setText(String.format(getString(R.string.txSeat), String.valueOf(qllist.queue_call_list[0].seat_count)));
            } else {
                txQueqNoNow.setText(qllist.queue_call_list[0].queue_number);
                if (qllist.queue_call_list[0].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
                    txFullNameNow.setText(getText(R.string.text_mobile_guest));
                } else if (qllist.queue_call_list[0].full_name.toUpperCase().equals("Guest".toUpperCase())) {
                    txFullNameNow.setText(getText(R.string.text_guest));
                } else if (qllist.queue_call_list[0].full_name != null && qllist.queue_call_list[0].full_name.length() > 20) {
                    txFullNameNow.setText(qllist.queue_call_list[0].full_name.subSequence(0, 20) + "...");
                } else {
                    txFullNameNow.setText(qllist.queue_call_list[0].full_name);
                }
                txQueqSeat.setText(String.format(getString(R.string.txSeat), String.valueOf(qllist.queue_call_list[0].seat_count)));
            }
        } else {
            // When the call list is null or empty, the box shows the "no queue" placeholder.
            if (MainActivity.boardDetail != null && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
                imgQueueNow.setImageResource(R.drawable.avater_queuq);
                txQueqNoNow.setText(getResources().getString(R.string.txNoQueq));
                txFullNameNow.setText("");
                txQueqSeat.setText("");
            } else if (qllist.queue_call_list == null || qllist.queue_call_list.length == 0) {
                imgQueueNow.setImageResource(R.drawable.avater_queuq);
                txQueqNoNow.setText(getResources().getString(R.string.txNoQueq));
                txFullNameNow.setText("");
                txQueqSeat.setText("");
            }
        }

        // With no oldest-wait entries, a new adapter with box index 0 is set on every call.
        // Otherwise one adapter is created once and then refilled through setDataSet and
        // notifyDataSetChanged, with box index 1.
        if (qllist.queue_oldest_wait_list == null || qllist.queue_oldest_wait_list.length == 0) {
            qAdpt = new QueuedAdapter(Queue1G.this, qllist.queue_oldest_wait_list, 4);
            qAdpt.setBoxIndex(0);
            gvQueq.setAdapter(qAdpt);
        } else {
            if (qAdpt == null) {
                qAdpt = new QueuedAdapter(Queue1G.this, qllist.queue_oldest_wait_list, 4);
                qAdpt.setBoxIndex(1);
                gvQueq.setAdapter(qAdpt);
            } else {
                qAdpt.setDataSet(qllist.queue_oldest_wait_list);
                qAdpt.setBoxIndex(1);
                qAdpt.notifyDataSetChanged();
            }

        }

        // Copies the latest-wait entries and their ids for ordering.
        if (qllist.queue_latest_wait_list != null && qllist.queue_latest_wait_list.length > 0) {
            for (int i = 0; i < qllist.queue_latest_wait_list.length; i++) {
                latestQueues.add(qllist.queue_latest_wait_list[i]);
                latestQueueIds.add(qllist.queue_latest_wait_list[i].queue_id);
            }
        }
        // newList receives the entries by queue_id from highest to lowest. Ids [12, 7, 9] sort to
        // [7, 9, 12], and walking that backwards gives the order 12, 9, 7. Each id occurrence adds
        // every entry that matches it, so two entries with id 5 end up as four.
        Collections.sort(latestQueueIds);
        ArrayList<BoardModel.QueueList> newList = new ArrayList<>();

        for (int i = latestQueueIds.size() - 1; i >= 0; i--) {
            for (int j = 0; j < latestQueues.size(); j++) {
                if (latestQueueIds.get(i) == latestQueues.get(j).queue_id) {
                    newList.add(latestQueues.get(j));
                }
            }
        }

        // Re-registers for observer notifications after each completed redraw.
        mObserver.addObserver(this);
        System.gc();
    }


    @Override
    public void onBackPressed() {
        // A back press asks for confirmation. "Yes" finishes with RESULT_CANCELED; "No" only
        // closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Warning");
        alert.setMessage("Do you want to exit ?");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Queue1G.this.setResult(RESULT_CANCELED);
                Queue1G.this.finish();
            }
        });

        alert.setNegativeButton(android.R.string.no, null);
        alert.show();
    }

    /**
     * Picks what follows a finished or failed clip. If entries remain, the next one plays. When
     * the index has reached the end of the list and band clips exist, one band clip is picked at
     * random, with volume 5 if the last announcement succeeded, and the index is reset to 0.
     * Otherwise the list wraps. With [x.mp4, y.mp4] and band [m1], the order is x, y, m1, x, and
     * so on.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    maxVolume = 0;
                    setVideo(uri);
                    AdsCenterView.setVisibility(View.GONE);
                    currentVdoindex++;
                    isVdoMyBand = false;
                }
            } else if (currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0) {
                Uri uri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));
                if (isSoundSuccess) {
                    maxVolume = 5;
                } else {
                    maxVolume = 0;
                }
                setVideo(uri);
                AdsCenterView.setVisibility(View.GONE);
                currentVdoindex = 0;
                isVdoMyBand = true;
            } else {
                currentVdoindex = 0;
                if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    AdsCenter();
                } else {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    maxVolume = 0;
                    setVideo(uri);
                    AdsCenterView.setVisibility(View.GONE);
                    currentVdoindex++;
                    isVdoMyBand = false;
                }
            }

        }
    };

    /**
     * The listeners are attached on every clip, and the prepared listener applies maxVolume.
     * Callers therefore set maxVolume before calling this method to choose the clip's volume.
     */
    private void setVideo(Uri uri) {
        vdoContent.setVideoURI(uri);
        vdoContent.start();
        vdoContent.setOnCompletionListener(vdoCompleteion);
        vdoContent.setVisibility(View.VISIBLE);
        vdoContent.setOnPreparedListener(vdoPrepared);
        vdoContent.setOnErrorListener(onErrorListerner);
    }

    MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The volume is applied as the clip is prepared, using the maxVolume set by the caller
            // just before setVideo.
            mpVdo = mp;
            mpVdo.setVolume(maxVolume, maxVolume);

        }

    };

    /**
     * A file that fails to play is skipped: the next one starts, and VideoView shows no error
     * dialog.
     */
    MediaPlayer.OnErrorListener onErrorListerner = (mp, what, extra) -> {
        vdoCompleteion.onCompletion(mp);
        return true;
    };

    /**
     * Chooses a size factor from screen width and density. Above 720 px: 160 dpi gives 1.5 and 240
     * dpi gives 1.0. A 1536×2048 screen at 320 dpi gives 0.8; this check must come before the
     * general 320 dpi case, which gives 1.1. Any other screen only sets the base heights, and text
     * sizes stay as laid out. For example, a 1080 px screen at 240 dpi uses 1.0.
     */
    private void setAllLayoutHeight() {

        if (ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 160) {
            setPXLayout(1.5);
        } else if (ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 240) {
            setPXLayout(1.0);
        } else if (ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this) == 320) {
            setPXLayout(0.8);
        } else if (ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 320) {
            setPXLayout(1.1);
        } else {
            ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(80, this);
            layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(125, this);
            viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), this);
        }
    }

    /**
     * Multiplies the base sizes by value: box 125 dp, header banner and top flipper 80 dp, caller
     * picture 90 dp square, text 70, 35 and 30 sp. With 1.5, for example, the box becomes 187.5 dp
     * and the number text 105 sp. The String round trip turns the double product into a float.
     */
    private void setPXLayout(double value) {
        layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125 * value)), this);
        ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80 * value)), this);
        viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80 * value)), this);
        imgQueueNow.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90 * value)), this);
        imgQueueNow.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90 * value)), this);

        txQueqNoNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(70 * value)));
        txFullNameNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(35 * value)));
        txQueqSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30 * value)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first keeps repeated resumes from registering the receiver twice for
        // "BANNER". The receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(getBannerBroadcastReceiver,
                new IntentFilter("BANNER"));
    }

    @Override
    protected void onDestroy() {
        // Detaches this screen from AutoUpdateObserver and stops its automatic updates, so no
        // response reaches a destroyed activity.
        if (mObserver != null) {
            mObserver.deleteObservers();
            mObserver.deleteObserver(this);
            mObserver.unregisterAutoUpdate();
            mObserver = null;
        }
        // Sets MainActivity.isFirstAccess back to true; MainActivity reads it.
        MainActivity.isFirstAccess = true;
        if (mHandler != null) {
            // Stops the text-alternating loop; without this, the runnable would keep re-posting
            // after the activity is gone.
            mHandler.removeCallbacks(mUpdateResults);
            mHandler = null;
        }
        if (vdoContent != null) {
            vdoContent.stopPlayback();
            vdoContent = null;
        }
        if (music != null) {
            music.stop();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Stores the listener in a static field, so it affects every GetBannerBroadcastReceiver
     * instance.
     */
    public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener getBannerBroadcastReceiverListener) {
        GetBannerBroadcastReceiver.getBannerReceiverListener = getBannerBroadcastReceiverListener;
    }

    /**
     * Banner broadcasts change nothing on this screen.
     */
    @Override
    public void onBannerChanged(boolean success, P_Banner pb) {
    }

    /**
     * This is the end callback from Sound, not an activity lifecycle method. It stores whether the
     * sound succeeded, restores a band clip to volume 5, clears music and tries the next queued
     * announcement.
     */
    @Override
    public void onStop(boolean isSoundSuccess) {
        this.isSoundSuccess = isSoundSuccess;
        try {
            if (mpVdo != null && isVdoMyBand) {
                mpVdo.setVolume(5, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        music = null;
        startCallQueue();
    }

    /**
     * Observer notifications are ignored; data arrives through onResponse.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Switches to signage only when no announcement is playing or queued. It stops the video and
     * detaches the observer before ScreenController opens the signage screen. When busy, it does
     * nothing.
     */
    private void startSignage() {
        if (isSoundSuccess && getSoundQueue().size() == 0) {
            if (vdoContent != null) {
                vdoContent.stopPlayback();
                vdoContent = null;
            }
            mObserver.deleteObservers();
            mObserver.deleteObserver(this);
            mObserver.unregisterAutoUpdate();
            mObserver = null;
            screenController.openSignage();
        }
    }

    @Override
    public void onPlaySuccess(boolean isSuccess) {

    }

    /**
     * The pending announcements, owned by SoundController and filled by getCallQueue and
     * getCallOrder.
     */
    public Queue<QueueSound> getSoundQueue() {
        return soundController.getSoundQueue();
    }

    private void getCallQueue(ApiModel.RequestQueueList list) {
        soundController.getCallQueue(list);
    }

    private void getCallOrder(ApiModel.RequestQueueList list) {
        soundController.getCallOrder(list);
    }

    /**
     * Plays the next announcement only when the gate is open and the queue has entries. A new
     * Sound is polled only when music is null; otherwise the existing one is played again. Setting
     * isSoundSuccess to false holds further calls until onStop reopens the gate. A playing band
     * clip is muted for the announcement.
     */
    private synchronized void startCallQueue() {
        if (isSoundSuccess && getSoundQueue().size() > 0) {
            if (music == null) {
                QueueSound q = Queue1G.this.getSoundQueue().poll();
                music = new Sound(Queue1G.this, q.queue_sound, q.isOrder, q.lang_id, q.lang, q.lang_id_2, q.lang_2);
                try {
                    if (mpVdo != null && isVdoMyBand) {
                        mpVdo.setVolume(0, 0);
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

    @Override
    public void onResponse(boolean isUpdate, ApiModel.RequestQueueList list) {
        Log.i("Queue1G:obServer", "update");
        // Acts only when the response is an update and the static Queue4G.isUpdateDisplay is set.
        // The flag is cleared afterwards, so each time it is set, one redraw follows. Sounds are
        // queued before updateLayoutData so that its pending-sound check keeps this screen open
        // while announcements wait.
        if (Queue4G.isUpdateDisplay) {
            if (isUpdate) {
                getCallQueue(list);
                getCallOrder(list);
                updateLayoutData(list);
                startCallQueue();
                Queue4G.isUpdateDisplay = false;
            }
        }
    }
}
