/*
 * Full-screen board activity that shows three queue lines side by side, each with its currently
 * called queue, a short waiting list and a shared grid of all other waiting queues. onCreate binds
 * each box's views into a LayoutTemplate and scales them to the display. It draws
 * MainActivity.boardQueueList and starts a handler loop that keeps switching every box caption
 * between the line name and the waiting count. Fresh data arrives through onResponse, which builds
 * the call sounds in SoundController, redraws through updateLayoutData and plays the sounds one at
 * a time through startCallQueue and onStop. The activity leaves for another board or for signage
 * only when no sound is playing or queued.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtabex.UtilKt;
import com.valtabex.adapters.InQueuedAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

public class Queue3G extends Activity implements Observer, GetBannerBroadcastReceiver.GetBannerReceiverListener, Sound.OnSoundEndListener, AutoUpdateObserver.CallBackQueueListner {


    //General Pref
    boolean isThai = true;
    String txtLang = "TH";

    //View
    TextView textViewVersion;

    TextView txtInQueue;

    ImageView imgBanner;

    ImageView ivBannerTop;

    RelativeLayout layoutBox1;
    RelativeLayout layoutBox2;
    RelativeLayout layoutBox3;

    LinearLayout layoutImageBottom;

    //Model
    LayoutTemplate[] lynTemplate = null;

    int q_id = 0;
    int currentLoopMusic = 0;
    Queue<QueueSound> soundQueue = new LinkedList<>();
    private ScreenController screenController;
    private SoundController soundController;

    GridView gvInQue;

    StorageManager storageManager;
    int currentimageindex = 0;
    FadeAnimation fadeAnimation ;
    /**
     * Toggled on each tick of AnimateandSlideShow; true means the captions currently show the
     * waiting count, so the next tick switches them to the line name.
     */
    boolean isShowTypeName = false;
    ViewFlipper viewflipper,viewflipperTop;
    String path_ads_bottom ;
    int currentAdsBottomindex = 0;
    String path_ads_header = "" ;
    int currentAdsHeaderindex = 0;
    ArrayList<String> fileNamesAdsBottom,fileNamesAdsHeader;

    /**
     * mHandler runs mUpdateResults, which reposts itself after each caption switch; onDestroy
     * removes it to end the loop.
     */
    Handler mHandler;
    Runnable mUpdateResults;
    /**
     * Source of onResponse callbacks; this activity is dropped as an observer while it handles a
     * response and added again at the end of updateLayoutData.
     */
    AutoUpdateObserver mObserver;

    /**
     * Set false when a sound starts and set again only from Sound's result in onStop; starting the
     * next sound and leaving this screen both require it to be true.
     */
    boolean isSoundSuccess = true;

    private ConfigCompanyID configCompanyID;
    SharedPref pref;
    PreferencesManager preferencesManager;

    /**
     * Adapter for the shared in-queue grid, built on the first full draw and refilled through
     * setDataSet after that.
     */
    InQueuedAdapter inQueueQdapter = null;
    String  banner_url;

    P_Banner pBanner;
    /**
     * The sound now playing, or null between sounds; startCallQueue polls the next queued sound
     * only while this is null.
     */
    Sound music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // view is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.queue_layout_3);

        pref = new SharedPref(this);

        preferencesManager = new PreferencesManager(this);

        UtilKt.setLanguage(pref.getLanguageText(), this);
        soundController = new SoundController(this);
        screenController = new ScreenController(this);
        storageManager = new StorageManager(this);

        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);

        pBanner = storageManager.getConfigBanner();

        // Get Banner Data
        getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
        setGetBannerBroadcastReceiverListener(this);

        this.gvInQue = (GridView)findViewById(R.id.gvInQue);
        this.textViewVersion = (TextView) findViewById(R.id.tvVersion);
        Log.d("checkActivity : ", "3g");
        // Box 0 never gets a box3 view, so that field stays null for it and the fade sequence in
        // updateLayoutData is limited to boxes 1 and 2.
        this.lynTemplate = new LayoutTemplate[3];
        this.lynTemplate[0] = new LayoutTemplate();
        this.lynTemplate[0].imgQueqNow = (ImageView) findViewById(R.id.box_g2_b1_current_img);
        this.lynTemplate[0].txQueqNow = (TextView) findViewById(R.id.box_g2_b1_current_qno);
        this.lynTemplate[0].lvQueqWait = (GridView)findViewById(R.id.gvBox2_1);
        this.lynTemplate[0].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g2_b1);
        this.lynTemplate[0].txtSeat = (TextView) findViewById(R.id.txSeat1);
        this.lynTemplate[0].txWaitQue=(TextView) findViewById(R.id.txWaitQue1);
        this.lynTemplate[0].qAdpt = null;

        this.lynTemplate[1] = new LayoutTemplate();
        this.lynTemplate[1].imgQueqNow = (ImageView) findViewById(R.id.box_g2_b2_current_img);
        this.lynTemplate[1].txQueqNow = (TextView) findViewById(R.id.box_g2_b2_current_qno);
        this.lynTemplate[1].lvQueqWait = (GridView) findViewById(R.id.gvBox2_2);
        this.lynTemplate[1].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g2_b2);
        this.lynTemplate[1].txtSeat = (TextView) findViewById(R.id.txSeat2);
        this.lynTemplate[1].box3 = (LinearLayout) findViewById(R.id.box3_2);
        this.lynTemplate[1].txWaitQue=(TextView) findViewById(R.id.txWaitQue2);
        this.lynTemplate[1].qAdpt = null;

        this.lynTemplate[2] = new LayoutTemplate();
        this.lynTemplate[2].imgQueqNow = (ImageView) findViewById(R.id.box_g3_b3_current_img);
        this.lynTemplate[2].txQueqNow = (TextView) findViewById(R.id.box_g3_b3_current_qno);
        this.lynTemplate[2].lvQueqWait = (GridView) findViewById(R.id.gvBox3_2);
        this.lynTemplate[2].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g3_b3);
        this.lynTemplate[2].txtSeat = (TextView) findViewById(R.id.txSeat3);
        this.lynTemplate[2].box3 = (LinearLayout) findViewById(R.id.box3_3);
        this.lynTemplate[2].txWaitQue=(TextView) findViewById(R.id.txWaitQue3);
        this.lynTemplate[2].qAdpt = null;
        imgBanner = (ImageView) findViewById(R.id.ivBanner);

        this.ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);

        this.layoutBox1 = (RelativeLayout) findViewById(R.id.layoutBox1);
        this.layoutBox2 = (RelativeLayout) findViewById(R.id.layoutBox2);
        this.layoutBox3 = (RelativeLayout) findViewById(R.id.layoutBox3);

        this.txtInQueue = (TextView) findViewById(R.id.txtInQueue);

        this.layoutImageBottom = (LinearLayout) findViewById(R.id.layoutImageBottom);


        this.viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
        this.viewflipperTop = (ViewFlipper) findViewById(R.id.viewflipperTop);

        // Must run after every box and flipper view is bound, because the scaling code reads their
        // layout params.
        setAllLayoutHeight();

        // The observer is created before the first draw because updateLayoutData ends by calling
        // mObserver.addObserver.
        if (MainActivity.boardQueueList != null && MainActivity.boardQueueList.queue_line_list.length > 0) {
            mObserver = new AutoUpdateObserver(this, this);
            updateLayoutData(MainActivity.boardQueueList);
        }


        // ClickListener
        textViewVersion.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(Queue3G.this);
            builder.setMessage(getString(R.string.logout));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                // Unlink Latest used Board.
                pref.setBoardToken("");

                // Unlink Configurations.
                preferencesManager.clearConfig();

                startActivity(new Intent(Queue3G.this, MainActivity.class));
                finish();
            });

            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                //Empty
            });

            AlertDialog alert = builder.create();
            alert.show();
        });

        // If reading the ad folders throws, the handler is never created, so the caption loop does
        // not start, and the ad lists passed to animateFade below keep whatever value they had.
        try{
            path_ads_header = storageManager.getPathAds("/ads_header/");
            fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);
            path_ads_bottom = storageManager.getPathAds("/ads_bottom_type3/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);


            mHandler = new Handler();

            mUpdateResults = new Runnable() {
                public void run() {
                    AnimateandSlideShow();
                }
            };

            // The first post runs at once; each run then schedules the next one after
            // ConfigBoard.period.
            mHandler.post(mUpdateResults);

        } catch (Exception e) {
            e.printStackTrace();
        }

        fadeAnimation.animateFade(viewflipper, path_ads_bottom,fileNamesAdsBottom);
        fadeAnimation.animateFade(viewflipperTop, path_ads_header, fileNamesAdsHeader);
    }

    /**
     * Flips all three captions on each call and reschedules itself. The two caption strings are
     * filled by updateLayoutData, so the loop shows the latest data without being restarted.
     */
    private void AnimateandSlideShow() {

        if(isShowTypeName){
            //txWaitQue
            isShowTypeName = false;
            for (int i = 0; i < this.lynTemplate.length; i++) {
                this.lynTemplate[i].txWaitQue.setText(this.lynTemplate[i].typeName);
            }
        }else {
            isShowTypeName = true;
            for (int i = 0; i < this.lynTemplate.length; i++) {
                this.lynTemplate[i].txWaitQue.setText(this.lynTemplate[i].wait_q_number);
            }

        }

        mHandler.postDelayed(mUpdateResults, ConfigBoard.period);
    }

        /**
         * Draws one response into the boxes and the shared grid. A null response or an empty line
         * list only re-listens for updates. A signage flag goes to startSignage, and this branch
         * does not re-add the observer. A line count other than three opens the matching board
         * through screenController, but only when no sound is playing or queued; otherwise the
         * boxes are drawn with what fits.
         */
        protected  void updateLayoutData(ApiModel.RequestQueueList requestQueueList) {
            ArrayList<BoardModel.QueueList> waitQueues = new ArrayList<BoardModel.QueueList>();
            ArrayList<Integer> waitQueueIds = new ArrayList<Integer>();
            if(requestQueueList == null){
                mObserver.addObserver(this);
            }else if(requestQueueList != null && requestQueueList.show_signage_flag == 1){
                startSignage();
            }else if(requestQueueList.queue_line_list == null || requestQueueList.queue_line_list.length <= 0){
                mObserver.addObserver(this);
            }
            else{
                // Example: four lines arrive while a call sound is still queued, so the switch is
                // put off and only the first three lines are drawn, because the loop stops at
                // lynTemplate.length. With two lines, box index 2 is skipped and keeps its earlier
                // contents.
                if (isSoundSuccess && getSoundQueue().size() == 0 && requestQueueList.queue_line_list.length != 3) {
                    screenController.openBoardQueue(requestQueueList);
                    return;
                }

                BoardModel.QueueLineList[] queueLines = requestQueueList.queue_line_list;
                if (queueLines.length <= 0) return;

                LayoutTemplate template = null;

                for (int i = 0; i < this.lynTemplate.length; i++) {
                    template = this.lynTemplate[i];
                    if (i >= queueLines.length) continue;
                    // A null line returns at once, which also skips the shared grid update and the
                    // re-adding of the observer at the end.
                    if (queueLines[i] == null) return;

                    // Both strings are only stored here; AnimateandSlideShow writes them into
                    // txWaitQue on its next tick.
                    template.wait_q_number = String.format(getString(R.string.tx_people_in_que), queueLines[i].num_total_wait_queues);
                    template.typeName = queueLines[i].queue_line_name;

                    // With no called queue the box shows the placeholder avatar and blank number,
                    // name and seat texts.
                    if (queueLines[i].queue_call_list == null || queueLines[i].queue_call_list.length == 0) {
                        if(MainActivity.boardDetail != null && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
                            template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                            template.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
                            template.txQueqNow.setText("");
                            template.txtQueqName.setText("");
                            template.txtSeat.setText("");
                        }else if(queueLines[i].queue_call_list == null || queueLines[i].queue_call_list.length == 0){
                            template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                            template.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
                            template.txQueqNow.setText("");
                            template.txtQueqName.setText("");
                            template.txtSeat.setText("");
                        }
                    } else {
                        // Only the first entry of queue_call_list is shown. Its picture is loaded
                        // with Glide at a size chosen by display width, with the placeholder
                        // avatar used while loading and on error; an empty URL shows the
                        // placeholder directly.
                        if(!TextUtils.isEmpty(queueLines[i].queue_call_list[0].picture_url)) {
                            if (ConvertUnit.getDisplayWidth(this) > 720) {
                                Glide.with(this).load(queueLines[i].queue_call_list[0].picture_url)
                                        .asBitmap()
                                        .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)), this), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)), this))
                                        .placeholder(R.drawable.avater_queuq)
                                        .error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(template.imgQueqNow);
                            }else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this) == 320){
                               Glide.with(this)
                                        .load(queueLines[i].queue_call_list[0].picture_url)
                                        .asBitmap()
                                        .override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), this), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)), this))
                                        .placeholder(R.drawable.avater_queuq)
                                        .error(R.drawable.avater_queuq)
                                        .centerCrop()
                                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                                       .into(template.imgQueqNow);
                            }else {
                                Glide.with(this)
                                        .load(queueLines[i].queue_call_list[0].picture_url)
                                        .asBitmap()
                                        .override(121, 100)
                                        .placeholder(R.drawable.avater_queuq)
                                        .error(R.drawable.avater_queuq)
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(template.imgQueqNow);
                            }
                        }else{
                            template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                        }

                        // Guest names are matched case-insensitively and replaced by localized
                        // strings. Other names over 20 characters are cut, so a 25-character name
                        // shows its first 20 characters followed by "...".
                        if(queueLines[i].queue_call_list[0].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
                            template.txtQueqName.setText(getText(R.string.text_mobile_guest));
                        } else if(queueLines[i].queue_call_list[0].full_name.toUpperCase().equals("Guest".toUpperCase())) {
                            template.txtQueqName.setText(getText(R.string.text_guest));
                        } else if(queueLines[i].queue_call_list[0].full_name.length() > 20) {
                            template.txtQueqName.setText(queueLines[i].queue_call_list[0].full_name.subSequence(0, 20) +  "...");
                        } else {
                            template.txtQueqName.setText(queueLines[i].queue_call_list[0].full_name);
                        }

                        template.txQueqNow.setText(queueLines[i].queue_call_list[0].queue_number);
                        // The seat count is converted to text and inserted into the txSeat format
                        // string.
                        template.txtSeat.setText(String.format(getString(R.string.txSeat), String.valueOf(queueLines[i].queue_call_list[0].seat_count)));

                        // Only boxes 1 and 2 have a box3 overlay. The queue number fades out; when
                        // the fade ends box3 fades in, and after 1000 ms the number is shown again
                        // and box3 is hidden.
                        if (i != 0) {
                            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                            Animation fadeInAnimation=AnimationUtils.loadAnimation(this, R.anim.fadein);
                            template.txQueqNow.startAnimation(fadeOutAnimation);

                            LayoutTemplate finalTemplate = template;
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    finalTemplate.box3.setVisibility(View.GONE);
                                    finalTemplate.txQueqNow.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    finalTemplate.box3.setVisibility(View.VISIBLE);
                                    finalTemplate.box3.startAnimation(fadeInAnimation);
                                    finalTemplate.txQueqNow.setVisibility(View.GONE);
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalTemplate.box3.setVisibility(View.GONE);
                                            finalTemplate.txQueqNow.setVisibility(View.VISIBLE);

                                        }
                                    }, 1000);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                    }

                    // An empty or null waiting list still gets a fresh adapter, so that box's
                    // waiting grid is emptied instead of keeping the old entries.
                    if (queueLines[i].queue_oldest_wait_list == null || queueLines[i].queue_oldest_wait_list.length == 0) {
                        if (i == 0) {
                            template.qAdpt = new QueuedAdapter(this, queueLines[i].queue_oldest_wait_list, 4);
                            template.lvQueqWait.setAdapter(template.qAdpt);
                        } else {
                            template.qAdpt = new QueuedAdapter(this, queueLines[i].queue_oldest_wait_list, 2);
                            template.lvQueqWait.setAdapter(template.qAdpt);
                        }
                    } else {
                        // The first draw of a box creates its adapter; later draws reuse it
                        // through setDataSet and notifyDataSetChanged.
                        if (template.qAdpt == null) {
                            if (i == 0) {
                                BoardModel.QueueList[] boxQueues;
                                // Box 0 keeps at most the first four oldest waiting queues and the
                                // other boxes at most two. Any further queues go to waitQueues for
                                // the shared grid. Example: six oldest entries in box 0 leave four
                                // in the box and add entries 4 and 5 to waitQueues.
                                if (queueLines[i].queue_oldest_wait_list.length > 4) {
                                    boxQueues = new BoardModel.QueueList[4];
                                } else {
                                    boxQueues = new BoardModel.QueueList[queueLines[i].queue_oldest_wait_list.length];
                                }

                                // Each slot ends up holding the same object as the response array,
                                // because the new QueueList is replaced on the next line.
                                for (int j = 0; j < boxQueues.length; j++) {
                                    boxQueues[j] = new BoardModel.QueueList();
                                    boxQueues[j] = queueLines[i].queue_oldest_wait_list[j];
                                }

                                // Queues that don't fit in the box go to the in-queue list.
                                for (int j = boxQueues.length; j < queueLines[i].queue_oldest_wait_list.length; j++) {
                                    waitQueues.add(queueLines[i].queue_oldest_wait_list[j]);
                                    waitQueueIds.add(queueLines[i].queue_oldest_wait_list[j].queue_id);
                                }

                                if (queueLines[i].queue_latest_wait_list != null && queueLines[i].queue_latest_wait_list.length > 0) {
                                    for (int j = 0; j < queueLines[i].queue_latest_wait_list.length; j++) {
                                        waitQueues.add(queueLines[i].queue_latest_wait_list[j]);
                                        waitQueueIds.add(queueLines[i].queue_latest_wait_list[j].queue_id);
                                    }
                                }

                                template.qAdpt = new QueuedAdapter(this, boxQueues, 4);
                                template.qAdpt.setBoxIndex(i);
                                template.lvQueqWait.setAdapter(template.qAdpt);
                            } else {
                                BoardModel.QueueList[] boxQueues;
                                if (queueLines[i].queue_oldest_wait_list.length > 2) {
                                    boxQueues = new BoardModel.QueueList[2];
                                } else {
                                    boxQueues = new BoardModel.QueueList[queueLines[i].queue_oldest_wait_list.length];
                                }

                                for (int j = 0; j < boxQueues.length; j++) {
                                    boxQueues[j] = new BoardModel.QueueList();
                                    boxQueues[j] = queueLines[i].queue_oldest_wait_list[j];
                                }

                                for (int j = boxQueues.length; j < queueLines[i].queue_oldest_wait_list.length; j++) {
                                    waitQueues.add(queueLines[i].queue_oldest_wait_list[j]);
                                    waitQueueIds.add(queueLines[i].queue_oldest_wait_list[j].queue_id);
                                }

                                template.qAdpt = new QueuedAdapter(this, queueLines[i].queue_oldest_wait_list, 2);
                                template.qAdpt.setBoxIndex(i);
                                template.lvQueqWait.setAdapter(template.qAdpt);
                            }
                        } else {
                            if (i == 0) {
                                BoardModel.QueueList[] boxQueues;
                                if (queueLines[i].queue_oldest_wait_list.length > 4) {
                                    boxQueues = new BoardModel.QueueList[4];
                                } else {
                                    boxQueues = new BoardModel.QueueList[queueLines[i].queue_oldest_wait_list.length];
                                }

                                for (int j = 0; j < boxQueues.length; j++) {
                                    boxQueues[j] = new BoardModel.QueueList();
                                    boxQueues[j] = queueLines[i].queue_oldest_wait_list[j];
                                }

                                for (int j = boxQueues.length; j < queueLines[i].queue_oldest_wait_list.length; j++) {
                                    waitQueues.add(queueLines[i].queue_oldest_wait_list[j]);
                                    waitQueueIds.add(queueLines[i].queue_oldest_wait_list[j].queue_id);
                                }

                                template.qAdpt.setDataSet(boxQueues);
                                template.qAdpt.setBoxIndex(i);
                                template.qAdpt.notifyDataSetChanged();
                            } else {
                                BoardModel.QueueList[] boxQueues;
                                if (queueLines[i].queue_oldest_wait_list.length > 2) {
                                    boxQueues = new BoardModel.QueueList[2];
                                } else {
                                    boxQueues = new BoardModel.QueueList[queueLines[i].queue_oldest_wait_list.length];
                                }

                                for (int j = 0; j < boxQueues.length; j++) {
                                    boxQueues[j] = new BoardModel.QueueList();
                                    boxQueues[j] = queueLines[i].queue_oldest_wait_list[j];
                                }

                                for (int j = boxQueues.length; j < queueLines[i].queue_oldest_wait_list.length; j++) {
                                    waitQueues.add(queueLines[i].queue_oldest_wait_list[j]);
                                    waitQueueIds.add(queueLines[i].queue_oldest_wait_list[j].queue_id);
                                }

                                template.qAdpt.setDataSet(boxQueues);
                                template.qAdpt.setBoxIndex(i);
                                template.qAdpt.notifyDataSetChanged();
                            }
                        }
                    }

                    // Every line's latest waiting list goes to the shared grid, whatever happened
                    // to its oldest list above.
                    if (queueLines[i].queue_latest_wait_list != null && queueLines[i].queue_latest_wait_list.length != 0) {
                        for (int j = 0; j < queueLines[i].queue_latest_wait_list.length; j++) {
                            waitQueues.add(queueLines[i].queue_latest_wait_list[j]);
                            waitQueueIds.add(queueLines[i].queue_latest_wait_list[j].queue_id);
                        }
                    }
                }

                // Order the in-queue list by queue id, highest first.
                Collections.sort(waitQueueIds);
                // Walks the sorted ids from the end and takes the first waitQueues entry with each
                // id, giving the grid in descending id order. Example: ids 12, 7 and 30 become 7,
                // 12, 30 after sorting and are added as 30, 12, 7. The nested search costs time
                // proportional to n squared.
                ArrayList<BoardModel.QueueList> sortedWaitQueues = new ArrayList<BoardModel.QueueList>();
                for(int i = waitQueueIds.size()-1 ; i >= 0 ; i--){
                    for(int j = 0 ; j < waitQueues.size(); j++){
                        if(waitQueueIds.get(i) == waitQueues.get(j).queue_id){
                            sortedWaitQueues.add(waitQueues.get(j));
                            break;
                        }
                    }
                }

                if(inQueueQdapter == null) {
                    inQueueQdapter = new InQueuedAdapter(this, sortedWaitQueues);
                    this.gvInQue.setAdapter(inQueueQdapter);
                }else{
                    inQueueQdapter.setDataSet(sortedWaitQueues);
                    inQueueQdapter.notifyDataSetChanged();
                }

                // Re-registering only here means the next update can reach onResponse only after
                // this draw has finished.
                mObserver.addObserver(this);
                System.gc();
            }
    }

    /**
     * Acts only when Queue4G.isUpdateDisplay is set and the request succeeded, and clears that
     * flag afterwards, so each flagged update is handled once.
     */
    @Override
    public void onResponse(boolean status, ApiModel.RequestQueueList data) {
        if (Queue4G.strLogs.equals("")) {
            // Skip
        }
        if (Queue4G.isUpdateDisplay && status) {
            // The observer is dropped before the work starts, so no further response arrives until
            // updateLayoutData adds it back.
            mObserver.deleteObserver(this);
            // The sound queue is filled before the redraw because updateLayoutData and
            // startSignage check its size; calls from this same response then hold off any switch
            // of screen.
            getCallQueue(data);
            getCallOrder(data);

            // Update Layout
            updateLayoutData(data);

            // Start Sound
            startCallQueue();

            Queue4G.isUpdateDisplay = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first keeps the receiver registered only once when onResume runs several
        // times.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(getBannerBroadcastReceiver,new IntentFilter("BANNER"));
    }

    @Override
    protected void onDestroy() {
        // Drops every observer and stops automatic updates so no response arrives after the
        // activity is gone.
        if(mObserver != null) {
            mObserver.deleteObservers();
            mObserver.deleteObserver(this);
            mObserver.unregisterAutoUpdate();
            mObserver = null;
        }

        MainActivity.isFirstAccess = true;

        if (music != null) {
            // Stop all sound.
            music.stop();
        }

        // Removing the pending runnable ends the caption loop, which would otherwise keep
        // reposting itself.
        if(mHandler != null) {
            mHandler.removeCallbacks(mUpdateResults);
            mHandler = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * Views and state for one box: the called queue's image, number, name and seat texts, its
     * waiting grid and adapter, and the two caption strings used by the caption loop.
     */
    protected class LayoutTemplate {
        public ImageView imgQueqNow;
        public TextView txQueqNow;
        public GridView lvQueqWait;
        public LinearLayout box3;
        public LinearLayout lynQueqWait;
        public TextView txtQueqName, txtSeat;
        public TextView txWaitQue;
        public QueuedAdapter qAdpt;
        String wait_q_number;
        String typeName;
    }

    /**
     * Picks a scale factor from display width and density. The 1536x2048 at 320 dpi case is tested
     * before the general wider-than-720 at 320 dpi case, so it gets 0.8 rather than 1.1. Any other
     * display sets only the banner and box heights and keeps the text sizes from the layout.
     */
    private void setAllLayoutHeight(){
        if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 160){
            setPXLayout(1.5);
        }else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 240){
            setPXLayout(1);
        }else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this) == 320){
            setPXLayout(0.8);
        }else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 320){
            setPXLayout(1.1);
        }else{
            this.ivBannerTop.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), this));
            this.layoutBox1.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125)), this));
            this.layoutBox2.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125)), this));
            this.layoutBox3.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125)), this));
            viewflipperTop.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), this));
        }
    }

    /**
     * Multiplies the base sizes by num, with heights in dp and text in sp. Example: num 1.5 gives
     * 187.5 dp boxes, 120 dp top banners, 135 dp square images and 105 sp queue numbers.
     * String.valueOf and parseFloat turn each double product into the float that the converters
     * take.
     */
    private void setPXLayout(double num){
        this.layoutBox1.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125*num)), this));
        this.layoutBox2.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125*num)), this));
        this.layoutBox3.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125*num)), this));
        this.txtInQueue.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(25*num)));

        this.ivBannerTop.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80*num)), this));
        viewflipperTop.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80*num)), this));
        for (int i = 0; i < this.lynTemplate.length; i++) {
            this.lynTemplate[i].imgQueqNow.getLayoutParams().height = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90*num)), this));
            this.lynTemplate[i].imgQueqNow.getLayoutParams().width = (ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90*num)), this));
            this.lynTemplate[i].txQueqNow.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(70*num)));
            this.lynTemplate[i].txtQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(35*num)));
            this.lynTemplate[i].txtSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(String.valueOf(30*num)));
        }
    }

    /**
     * The field is static, so the listener set by the most recent caller replaces any earlier one.
     */
    public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener listener) {
        GetBannerBroadcastReceiver.getBannerReceiverListener = listener;
    }

    GetBannerBroadcastReceiver getBannerBroadcastReceiver;

    /**
     * Called by Sound when playback ends. Clearing music lets startCallQueue poll the next queued
     * sound, so sounds play back to back until the queue is empty. A false result keeps
     * isSoundSuccess false, which stops further playback.
     */
    @Override
    public void onStop(boolean isSuccess) {
        isSoundSuccess = isSuccess;
        music = null;

        // Start the Read-Queue.
        startCallQueue();
    }

    @Override
    public void onBannerChanged(boolean status, P_Banner banner) {
    }

    /**
     * Leaves for signage only when no sound is playing or queued. The observer is fully torn down
     * first so that no further responses reach this activity; otherwise nothing happens and a
     * later flagged response can try again.
     */
    private void startSignage() {
        if (isSoundSuccess && getSoundQueue().size() == 0) {
            mObserver.deleteObservers();
            mObserver.deleteObserver(this);
            mObserver.unregisterAutoUpdate();
            mObserver = null;
            screenController.openSignage();
        }
    }

    /**
     * All sound queueing is handled by SoundController; the activity only reads and polls its
     * queue.
     */
    public Queue<QueueSound> getSoundQueue() {
        return soundController.getSoundQueue();
    }

    private void getCallQueue(ApiModel.RequestQueueList data) {
        soundController.getCallQueue(data);
    }

    private void getCallOrder(ApiModel.RequestQueueList data) {
        soundController.getCallOrder(data);
    }


    /**
     * Required by Observer but empty here; updates reach this activity through onResponse.
     */
    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Plays the next queued sound when the previous one has finished successfully. A new Sound is
     * built only when none is held, then it is started and isSoundSuccess is set false until
     * onStop reports the result. It is synchronized so that overlapping calls from onResponse and
     * onStop cannot both poll the queue and start two sounds at once.
     */
    private synchronized void startCallQueue(){
        if (isSoundSuccess && getSoundQueue().size() > 0) {
            if (music == null) {
                QueueSound sound = getSoundQueue().poll();
                music = new Sound(this, sound.queue_sound, sound.isOrder, sound.lang_id, sound.lang,
                        sound.lang_id_2, sound.lang_2);
            }

            music.setStopListener(this);
            music.playSong();
            isSoundSuccess = false;
        }
    }
}
