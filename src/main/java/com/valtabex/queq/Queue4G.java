/*
 * Runs a fullscreen four-box queue board: each box shows the queue currently called on one queue
 * line with its picture, name and seat count, plus up to two of its oldest waiting queues, while
 * the other waiting queues of every line are merged into one shared grid. Data comes first from
 * MainActivity's static board list and later through AutoUpdateObserver's onResponse, which has
 * SoundController build the announcement queue, redraws the boxes and starts playback; each
 * Sound's onStop then plays the next item. A Handler loop swaps every box footer between waiting
 * count and line name, and FadeAnimation cycles stored header and bottom ad images. Redirects to
 * another board layout or to signage go ahead only while no sound is playing or queued.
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
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

public class Queue4G extends Activity implements Observer, GetBannerBroadcastReceiver.GetBannerReceiverListener, Sound.OnSoundEndListener, AutoUpdateObserver.CallBackQueueListner {

	GridView gvInQue;
	TextView txLogs;
	Sound music;
	boolean isThai = true ;
	String txtLang = "TH";
	P_Banner pBanner ;
	/**
	 * One entry per on-screen box, filled in onCreate; index i shows queue_line_list[i].
	 */
	LayoutTemplate[] lynTemplate = null;
	ImageView imgBanner ;
	SharedPref pref;
	String banner_url ;
	int q_id=0;
	Handler mHandler ;
	Runnable mUpdateResults;
	int currentLoopMusic = 0 ;
	AutoUpdateObserver mObserver ;
	private ScreenController screenController;
	private SoundController soundController;
	PreferencesManager preferencesManager;
	StorageManager storageManager ;
	private ConfigCompanyID configCompanyID;
	/**
	 * Gates onResponse: it is cleared after each redraw, so another redraw needs it set back to
	 * true.
	 */
	public static boolean isUpdateDisplay = true;
	/**
	 * Debug text shown by updateLogs; onResponse refreshes the view only while it is non-empty.
	 */
	public static String strLogs = "" ;
	TextView textViewVersion;

	RelativeLayout layoutBox1,layoutBox2,layoutBox3,layoutBox4;

  ImageView ivBannerTop;
  TextView txtInQueue;
  LinearLayout layoutImageBottom;
  ViewFlipper viewflipper,viewflipperTop;

  FadeAnimation fadeAnimation ;
  String path_ads_bottom,path_ads_header = "";
  ArrayList<String> fileNamesAdsBottom,fileNamesAdsHeader;
  int currentAdsBottomindex = 0;
  int currentAdsHeaderindex = 0;

	/**
	 * Holds the views of one box and the texts its footer alternates between, so updateLayoutData
	 * and the slideshow loop can address boxes by index.
	 */
	protected class LayoutTemplate
	{
		public ImageView imgQueqNow;
		public TextView txQueqNow;
		public GridView lvQueqWait;
		public TextView txtQueqName;
		public TextView txtSeat;
		public LinearLayout lynQueqWait;
		public QueuedAdapter qAdpt;
		public TextView txWaitQue;
    public LinearLayout box4;
    /**
     * Filled by updateLayoutData; until then both are null and the footer stays empty.
     */
    String wait_q_number,typeName;
	}
	
	int currentimageindex = 0;
	InQueuedAdapter inQueueQdapter = null;

	/**
	 * Tells AnimateandSlideShow which text to show on its next tick: true means the line name.
	 */
	boolean isShowTypeName = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls come first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.queue_layout_4);
		preferencesManager = new PreferencesManager(this);
		soundController = new SoundController(this);
		screenController = new ScreenController(this);
    storageManager = new StorageManager(this);
		fadeAnimation = new FadeAnimation(this);
    configCompanyID = new ConfigCompanyID(this);
    pref = new SharedPref(this);

    // The saved banner config is read here; onBannerChanged leaves it untouched.
    pBanner =storageManager.getConfigBanner();
    getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
    // Registers this activity through a static field of GetBannerBroadcastReceiver, so the latest
    // activity to call it replaces any earlier listener.
    setGetBannerBroadcastReceiverListener(this);
		gvInQue = findViewById(R.id.gvInQue);
		txLogs = findViewById(R.id.txLog);
		UtilKt.setLanguage(pref.getLanguageText(),this);
		// Exactly four boxes; every loop over lynTemplate relies on all four being filled below.
		lynTemplate = new LayoutTemplate[4];

    lynTemplate[0] = new LayoutTemplate();
    lynTemplate[0].imgQueqNow = findViewById(R.id.box_g2_b1_current_img);
    lynTemplate[0].txQueqNow = findViewById(R.id.box_g2_b1_current_qno);
    lynTemplate[0].lvQueqWait = findViewById(R.id.gvBox2_1);
    lynTemplate[0].txtQueqName = findViewById(R.id.txtQueqName_g2_b1);
    lynTemplate[0].txtSeat = findViewById(R.id.txSeat1);
    lynTemplate[0].box4 = findViewById(R.id.box4_1);
    lynTemplate[0].txWaitQue = (TextView)findViewById(R.id.txWaitQue1);
    lynTemplate[0].qAdpt = null;

    lynTemplate[1] = new LayoutTemplate();
    lynTemplate[1].imgQueqNow = findViewById(R.id.box_g2_b2_current_img);
    lynTemplate[1].txQueqNow = findViewById(R.id.box_g2_b2_current_qno);
    lynTemplate[1].lvQueqWait = findViewById(R.id.gvBox2_2);
    lynTemplate[1].txtQueqName = findViewById(R.id.txtQueqName_g2_b2);
    lynTemplate[1].txtSeat = findViewById(R.id.txSeat2);
    lynTemplate[1].box4 = findViewById(R.id.box4_2);
    lynTemplate[1].txWaitQue = (TextView)findViewById(R.id.txWaitQue2);
    lynTemplate[1].qAdpt =null;

    lynTemplate[2] = new LayoutTemplate();
    lynTemplate[2].imgQueqNow = findViewById(R.id.box_g3_b3_current_img);
    lynTemplate[2].txQueqNow = findViewById(R.id.box_g3_b3_current_qno);
    lynTemplate[2].lvQueqWait = findViewById(R.id.gvBox3_2);
    lynTemplate[2].txtQueqName = findViewById(R.id.txtQueqName_g3_b3);
    lynTemplate[2].txtSeat = findViewById(R.id.txSeat3);
    lynTemplate[2].box4 = findViewById(R.id.box4_3);
    lynTemplate[2].txWaitQue = (TextView)findViewById(R.id.txWaitQue3);
    lynTemplate[2].qAdpt = null;

    lynTemplate[3] = new LayoutTemplate();
    lynTemplate[3].imgQueqNow = findViewById(R.id.box_g4_b4_current_img);
    lynTemplate[3].txQueqNow = findViewById(R.id.box_g4_b4_current_qno);
    lynTemplate[3].lvQueqWait = findViewById(R.id.gvBox4_4);
    lynTemplate[3].txtQueqName = findViewById(R.id.txtQueqName_g4_b4);
    lynTemplate[3].txtSeat = findViewById(R.id.txSeat4);
    lynTemplate[3].box4 = findViewById(R.id.box4_4);
    lynTemplate[3].txWaitQue = (TextView)findViewById(R.id.txWaitQue4);

    lynTemplate[3].qAdpt = null;

    layoutImageBottom = findViewById(R.id.layoutImageBottom);
    imgBanner = (ImageView) findViewById(R.id.ivBanner);

    viewflipper =findViewById(R.id.viewflipper);
    viewflipperTop =findViewById(R.id.viewflipperTop);
    ivBannerTop =(ImageView)findViewById(R.id.ivBannerTop);

    layoutBox1 = (RelativeLayout)findViewById(R.id.layoutBox1);
    layoutBox2 = (RelativeLayout)findViewById(R.id.layoutBox2);
    layoutBox3 = (RelativeLayout)findViewById(R.id.layoutBox3);
    layoutBox4 = (RelativeLayout)findViewById(R.id.layoutBox4);
    txtInQueue = (TextView)findViewById(R.id.txtInQueue);
		this.textViewVersion = (TextView)findViewById(R.id.tvVersion);

    // Must run after the views and all four lynTemplate entries are found, since setPXLayout
    // resizes views in every box.
    setAllLayoutHeight();

		// The observer is only created when the board list has lines; otherwise mObserver stays
		// null and no updates arrive.
		if (MainActivity.boardQueueList != null && MainActivity.boardQueueList.queue_line_list.length > 0) {
      mObserver = new AutoUpdateObserver(this, this);
      updateLayoutData(MainActivity.boardQueueList);
    }
		// Tapping the version text asks to log out; confirming clears the board token and saved
		// config, then reopens MainActivity and closes this screen.
		textViewVersion.setOnClickListener(v -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.logout));
			builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
				pref.setBoardToken("");
				preferencesManager.clearConfig();
				startActivity(new Intent(this,MainActivity.class));
				finish();
			});
			builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> { });
			builder.create().show();
		});

    // Header ads come from /ads_header/ and bottom ads from /ads_bottom_type4/; any failure here
    // is printed and the slideshow loop is not started.
    try{
			path_ads_header = storageManager.getPathAds("/ads_header/");
			fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);

			path_ads_bottom = storageManager.getPathAds("/ads_bottom_type4/");
			fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);

			mHandler = new Handler();
			mUpdateResults = new Runnable() {
          public void run() {
            AnimateandSlideShow();
          }
			};
			// Runs the first footer toggle at once; AnimateandSlideShow then reposts itself every
			// ConfigBoard.period milliseconds.
			mHandler.post(mUpdateResults);
		}catch (Exception e){
      e.printStackTrace();
    }

    fadeAnimation.animateFade(viewflipper,path_ads_bottom,fileNamesAdsBottom);
    fadeAnimation.animateFade(viewflipperTop,path_ads_header,fileNamesAdsHeader);

	}

	/**
	 * Alternates every box footer together, starting with the waiting count on the first tick and
	 * the line name on the next, then schedules itself again until onDestroy removes the callback.
	 */
	private void AnimateandSlideShow() {
	  if(isShowTypeName){
      isShowTypeName = false;
			for (int i = 0; i < lynTemplate.length ; i++) {
				lynTemplate[i].txWaitQue.setText(lynTemplate[i].typeName);
			}
    }else{
      isShowTypeName = true;
			for (int i = 0; i < lynTemplate.length; i++) {
				lynTemplate[i].txWaitQue.setText(lynTemplate[i].wait_q_number);
			}
    }
    mHandler.postDelayed(mUpdateResults, ConfigBoard.period);
	}

	/**
	 * Redraws all boxes from one board response and re-registers this activity with the observer;
	 * it may instead hand off to signage or to another board layout, in which case it returns
	 * without redrawing.
	 */
	protected void updateLayoutData(ApiModel.RequestQueueList boardQueue) {
		if (boardQueue == null) {
			// Even with no data the activity registers again so that later responses still reach
			// onResponse.
			mObserver.addObserver(this);
			return;
		}
		if(boardQueue.show_signage_flag == 1) {
			this.startSignage();
			return;
		}
		if(boardQueue.queue_line_list == null || boardQueue.queue_line_list.length <= 0) {
			mObserver.addObserver(this);
			return;
		}

		// A board with other than four lines opens its own layout, but only once no sound is
		// playing or queued; otherwise the lines are drawn here until the announcements finish.
		// With three lines and a queued call, boxes 0 to 2 update and box 3 keeps its old content.
		if(isSoundSuccess && getSoundQueue().size() == 0){
			if(boardQueue.queue_line_list.length != 4){
				this.screenController.openBoardQueue(boardQueue);
				return;
			}
		}
		BoardModel.QueueLineList[] queueLineList = boardQueue.queue_line_list;

		ArrayList<BoardModel.QueueList> sortQueueList = new ArrayList<BoardModel.QueueList>();
		ArrayList<Integer> sortQueueIdInt = new ArrayList<Integer>();

		for (int i = 0; i < lynTemplate.length; i++) {

			final LayoutTemplate templateData = lynTemplate[i];
			
			// Boxes past the number of lines keep whatever they showed before.
			if (i < queueLineList.length) {
				BoardModel.QueueLineList queueLine = queueLineList[i];
				// A null line stops the whole update, leaving later boxes and the shared grid
				// unchanged and skipping re-registration with the observer.
				if (queueLine == null) return;

				// The tx_people_in_que format receives the line's total waiting count.
				templateData.wait_q_number = String.format(getString(R.string.tx_people_in_que),queueLine.num_total_wait_queues);
				templateData.typeName = queueLine.queue_line_name;

				if (queueLine.queue_call_list != null && queueLine.queue_call_list.length != 0) {

					if(!TextUtils.isEmpty(queueLine.queue_call_list[0].picture_url)){
						// Only the first called queue is shown. Displays wider than 720 px load
						// the picture at 181.5 by 150 passed through convertPixelsToDp; the final
						// branch uses a fixed 121 by 100.
						if(ConvertUnit.getDisplayWidth(this) > 720)
						{
							Glide.with(this)
									.load(queueLine.queue_call_list[0].picture_url)
									.asBitmap()
									.override(
											ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)),Queue4G.this),
											ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150.0)),Queue4G.this))
									.placeholder(R.drawable.avater_queuq)
									.error(R.drawable.avater_queuq)
									.centerCrop()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.into(templateData.imgQueqNow);

						}
						else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this)== 320)
						{
							Glide.with(this) .load(queueLine.queue_call_list[0].picture_url) .asBitmap()
									.override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)), Queue4G.this), ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90.0)), Queue4G.this))
									.placeholder(R.drawable.avater_queuq)
									.error(R.drawable.avater_queuq) .centerCrop() .diskCacheStrategy(DiskCacheStrategy.ALL)
									.into(templateData.imgQueqNow);
						}
						else
						{
							Glide.with(this)
									.load(queueLine.queue_call_list[0].picture_url)
									.asBitmap()
									.override(121,100)
									.placeholder(R.drawable.avater_queuq)
									.error(R.drawable.avater_queuq)
									.centerCrop()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.into(templateData.imgQueqNow);
						}

					} else {
						templateData.imgQueqNow.setImageResource(R.drawable.avater_queuq);
					}

					// Names are matched ignoring case, so "GUEST" or "guest" both show the
					// localized guest text; a 25-character name shows its first 20 characters plus
					// "...".
					if(queueLine.queue_call_list[0].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())) {
						templateData.txtQueqName.setText(getText(R.string.text_mobile_guest));

					} else if(queueLine.queue_call_list[0].full_name.toUpperCase().equals("Guest".toUpperCase())) {
						templateData.txtQueqName.setText(getText(R.string.text_guest));

					} else if(queueLine.queue_call_list[0].full_name.length() > 20) {
						templateData.txtQueqName.setText(queueLine.queue_call_list[0].full_name.subSequence(0, 20) + "...");

					} else {
						templateData.txtQueqName.setText(queueLine.queue_call_list[0].full_name);
					}

					templateData.txQueqNow.setText(queueLine.queue_call_list[0].queue_number);
					Log.e("queue_number", "queue_number : " + queueLine.queue_call_list[0].queue_number);
          templateData.txtSeat.setText(String.format(getString(R.string.txSeat), String.valueOf(queueLine.queue_call_list[0].seat_count)));


					// Each new call flashes the queue number: it fades out, and when that ends the
					// number is hidden and box4 fades in over it.
					final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
					final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
					templateData.txQueqNow.startAnimation(fadeOut);

					fadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							templateData.box4.setVisibility(View.GONE);
							templateData.txQueqNow.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							templateData.box4.setVisibility(View.VISIBLE);
							templateData.box4.startAnimation(fadeIn);
							templateData.txQueqNow.setVisibility(View.GONE);
							
						}
					});

				} else {
					// A null or empty call list clears the box, whatever the company.
					if(MainActivity.boardDetail != null){
						if(this.configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
							templateData.imgQueqNow.setImageResource(R.drawable.avater_queuq);
							templateData.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
							templateData.txQueqNow.setText("");
							templateData.txtQueqName.setText("");
							templateData.txtSeat.setText("");

						}else if(queueLine.queue_call_list == null || queueLine.queue_call_list.length == 0){
							templateData.imgQueqNow.setImageResource(R.drawable.avater_queuq);
							templateData.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
							templateData.txQueqNow.setText( "");
							templateData.txtQueqName.setText("");
							templateData.txtSeat.setText("");

						}
					}else{
						if(queueLine.queue_call_list == null || queueLine.queue_call_list.length == 0){
							templateData.imgQueqNow.setImageResource(R.drawable.avater_queuq);
							templateData.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
							templateData.txQueqNow.setText( "");
							templateData.txtQueqName.setText("");
							templateData.txtSeat.setText("");
						}
					}

				}

				// Only queues from index 2 onward join the shared list; with five oldest queues,
				// indices 0 and 1 stay in the box and 2 to 4 are shared.
				BoardModel.QueueList[] oldestQ = null;
				 if (queueLine.queue_oldest_wait_list != null && queueLine.queue_oldest_wait_list.length != 0) {

						// at most two oldest waiting queues stay in the box, the rest go to the shared list
						if(queueLine.queue_oldest_wait_list.length > 2){

							oldestQ = new BoardModel.QueueList[2];
						}else{
							oldestQ = new BoardModel.QueueList[queueLine.queue_oldest_wait_list.length];
						}

						for( int j = 0 ; j < oldestQ.length; j++) {
							oldestQ[j] = new BoardModel.QueueList();
							oldestQ[j] = queueLine.queue_oldest_wait_list[j];
						}

						for( int k = oldestQ.length ; k <queueLine.queue_oldest_wait_list.length; k++) {
							sortQueueList.add(queueLine.queue_oldest_wait_list[k]);
							sortQueueIdInt.add(queueLine.queue_oldest_wait_list[k].queue_id);
						}

						// The latest waiting list is merged only when the oldest list is
						// non-empty, since this check sits inside that branch.
						if (queueLine.queue_latest_wait_list != null && queueLine.queue_latest_wait_list.length > 0) {

							for( int l = 0 ; l < queueLine.queue_latest_wait_list.length; l++) {
								sortQueueList.add(queueLine.queue_latest_wait_list[l]);
								sortQueueIdInt.add(queueLine.queue_latest_wait_list[l].queue_id);
							}

						}

					// The box adapter is created once and afterwards refreshed in place, with its
					// box index reset each time.
					if(templateData.qAdpt == null){
						templateData.qAdpt = new QueuedAdapter(this, oldestQ, 2);
						templateData.qAdpt.setBoxIndex(i);
						templateData.lvQueqWait.setAdapter(templateData.qAdpt);
					}else{
						templateData.qAdpt.setDataSet(oldestQ);
						templateData.qAdpt.setBoxIndex(i);
						templateData.qAdpt.notifyDataSetChanged();
					}


				} else {
						// With no oldest queues a new adapter is built on every update from that
						// null or empty list.
						templateData.qAdpt = new QueuedAdapter(this, queueLine.queue_oldest_wait_list, 2);
						templateData.lvQueqWait.setAdapter(templateData.qAdpt);

				}

			}

		}


				// order the shared waiting list by queue id, highest first
				Collections.sort(sortQueueIdInt);
				ArrayList<BoardModel.QueueList> sortData = new ArrayList<BoardModel.QueueList>();

				for(int i=sortQueueIdInt.size()-1; i>=0; i--){

					for(int j= 0 ; j < sortQueueList.size(); j++)
					{

						if(sortQueueIdInt.get(i) == sortQueueList.get(j).queue_id){
							sortData.add(sortQueueList.get(j));
							break;
						}
					}

				}

				// The shared grid adapter is also created once and refreshed in place afterwards.
				if (inQueueQdapter == null) {
					inQueueQdapter = new InQueuedAdapter(this, sortData);
					gvInQue.setAdapter(inQueueQdapter);
				} else {
					inQueueQdapter.setDataSet(sortData);
					inQueueQdapter.notifyDataSetChanged();
				}

		// onResponse removes this activity before redrawing, so it is added back only once the
		// redraw finishes.
		mObserver.addObserver(this);
		System.gc();
		 
	}

	/**
	 * Called by AutoUpdateObserver. The call and order queues are built before the redraw so that
	 * updateLayoutData sees pending sounds and holds off its redirects; playback starts only after
	 * the boxes show the new numbers.
	 */
	@Override
	public void onResponse(boolean result, ApiModel.RequestQueueList boardQueueList) {

		if(!strLogs.equals("")) {
			Log.i("Queue4G:obServer","updateLogs");
			this.updateLogs();
		}

		if (isUpdateDisplay && result) {
			mObserver.deleteObserver(this);
			this.getCallQueue(boardQueueList);
			this.getCallOrder(boardQueueList);
			this.updateLayoutData(boardQueueList);
			this.startCallQueue();
			isUpdateDisplay = false;
		}

	}
	
		/**
		 * Unregistering first keeps a repeated resume from registering the same receiver twice for
		 * the "BANNER" action.
		 */
		@Override
		protected void onResume(){
			super.onResume();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
			LocalBroadcastManager.getInstance(this).registerReceiver(getBannerBroadcastReceiver, new IntentFilter("BANNER"));
		}

	/**
	 * Detaches from the observer, stops any playing sound and cancels the footer loop so no posted
	 * callback runs on a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mObserver != null) {
			mObserver.deleteObservers();
			mObserver.deleteObserver(this);
			mObserver.unregisterAutoUpdate();
			mObserver = null;
		}
		MainActivity.isFirstAccess = true;
		if(music != null){
			music.stop();
		}
		if(mHandler != null){
			mHandler.removeCallbacks(mUpdateResults);
			mHandler = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Shows strLogs only when the debug preference is on; otherwise the log view is hidden and
	 * emptied.
	 */
	private void updateLogs() {
			if(pref.getDebug()) {
				txLogs.setVisibility(View.VISIBLE);
				txLogs.setText(strLogs);
			} else {
				txLogs.setVisibility(View.GONE);
				txLogs.setText("");
			}
	}

  /**
   * Picks a scale factor from screen width and density. The 1536 by 2048 at 320 dpi case is tested
   * before the generic 320 dpi case, so it gets 0.8 instead of 1.1. Other screens, including any
   * 720 px or narrower, get fixed 80 dp banners and 125 dp boxes with text sizes unchanged.
   */
  private void setAllLayoutHeight(){

    if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 160 ) {
      setPXLayout(1.5);
    }
    else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 240) {
      setPXLayout(1.0);
    }
    else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this)== 320 ) {
      setPXLayout(0.8);
    }
    else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this)== 320) {
			setPXLayout(1.1);
    } else{

      ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(80.0F,  this);

			layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(125.0F,this);
			layoutBox2.getLayoutParams().height = ConvertUnit.convertDpToPixel(125.0F,this);
			layoutBox3.getLayoutParams().height = ConvertUnit.convertDpToPixel(125.0F,this);
			layoutBox4.getLayoutParams().height = ConvertUnit.convertDpToPixel(125.0F,this);
			viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(
					Float.parseFloat(String.valueOf(80)), this);

    }

  }

  /**
   * Multiplies base sizes by res: boxes 125 dp, banner and header flipper 80 dp, picture 90 by 90
   * dp, called number 70 sp, name 35 sp, seat and footer 30 sp, shared title 25 sp. With res 1.5,
   * boxes become 187.5 dp and the number 105 sp.
   */
  private void setPXLayout(double res) {
    layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(
        Float.parseFloat(String.valueOf(125*res)), this);

    layoutBox2.getLayoutParams().height = ConvertUnit.convertDpToPixel(
        Float.parseFloat(String.valueOf(125*res)), this);

    layoutBox3.getLayoutParams().height = ConvertUnit.convertDpToPixel(
        Float.parseFloat(String.valueOf(125*res)), this);

    layoutBox4.getLayoutParams().height = ConvertUnit.convertDpToPixel(
        Float.parseFloat(String.valueOf(125*res)), this);

    txtInQueue.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(25*res)));

    ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(
        Float.parseFloat(String.valueOf(80 * res)), this);
		viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(
				Float.parseFloat(String.valueOf(80 * res)), this);

    for (int i = 0; i < lynTemplate.length; i++) {
      //big
      lynTemplate[i].imgQueqNow.getLayoutParams().height = ConvertUnit.convertDpToPixel(
          Float.parseFloat(String.valueOf(90 * res)), this);
      lynTemplate[i].imgQueqNow.getLayoutParams().width =ConvertUnit.convertDpToPixel(
          Float.parseFloat(String.valueOf(90 * res)), this);
      lynTemplate[i].txQueqNow.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(70*res)));
      lynTemplate[i].txtQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(35*res)));
      lynTemplate[i].txtSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(30*res)));
      //small
      lynTemplate[i].txWaitQue.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(30*res)));
    }

  }

  //Implement Boardcast update banner
	GetBannerBroadcastReceiver getBannerBroadcastReceiver;
	/**
	 * The listener lives in a static field, shared by every instance of the receiver.
	 */
	public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener listener){
		GetBannerBroadcastReceiver.getBannerReceiverListener = listener;
	}

	@Override
	public void onBannerChanged(boolean result, P_Banner pBanner) {
	}

	@Override
	public void update(Observable observable, Object data) {
	}
	
	/**
	 * True while no sound is playing; startCallQueue clears it and onStop sets it again.
	 */
	boolean isSoundSuccess = true;
	@Override
	public void onStop(boolean result) {
		// The sound has ended, failed or not, so the next call and the redirects may go on.
		this.isSoundSuccess = true;
		this.music = null;
		this.startCallQueue();
	}
	
	/**
	 * Only when no sound is playing or queued: the observer is fully torn down first so no further
	 * responses arrive after signage opens.
	 */
	private void startSignage() {
		if(this.isSoundSuccess && this.getSoundQueue().size() == 0){
			mObserver.deleteObservers();
			mObserver.deleteObserver(this);
			mObserver.unregisterAutoUpdate();
			mObserver = null;
			
			this.screenController.openSignage();
		}
	}
	
	/**
	 * The queue SoundController filled from the latest response, shared with the redirect checks
	 * above.
	 */
	public Queue<QueueSound> getSoundQueue() {
		return this.soundController.getSoundQueue();
	}

	private void getCallQueue(ApiModel.RequestQueueList boardQueueList) {
		this.soundController.getCallQueue(boardQueueList);
	}

	private void getCallOrder(ApiModel.RequestQueueList boardQueueList) {
		this.soundController.getCallOrder(boardQueueList);
	}

	/**
	 * Plays the head of the sound queue in both configured languages and marks playback busy, so
	 * calls from onResponse during playback do nothing; onStop clears the flag and calls here
	 * again, chaining through the queue until it is empty.
	 */
	private synchronized void startCallQueue(){
		if(isSoundSuccess && this.getSoundQueue().size() > 0){
			if(music == null){
				final QueueSound playQueue = this.getSoundQueue().poll();
				music = new Sound(this, playQueue.queue_sound, playQueue.isOrder, playQueue.lang_id, playQueue.lang, playQueue.lang_id_2, playQueue.lang_2);
			}
			music.setStopListener(this);
			music.playSong();
			isSoundSuccess = false;
		}
	}
}
