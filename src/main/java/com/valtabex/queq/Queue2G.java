/*
 * Runs a full-screen board with two boxes, each showing one queue line: the queue now called, with
 * its picture, name and seat count, plus a short grid of waiting queues, while a shared grid lists
 * the rest of both lines' waiting queues. New data arrives in onResponse, which asks
 * SoundController to build call and order announcements, then redraws through updateLayoutData,
 * then plays the announcements one at a time. Each Sound's stop callback starts the next one. Only
 * when no sound is queued or playing can a signage flag, or a line count other than two, hand the
 * screen to ScreenController. A Handler loop switches each box's label between the line name and
 * its waiting count, and header and bottom ads from local storage feed two sliders.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderLayout;
import com.valtabex.UtilKt;
import com.valtabex.adapters.InQueuedAdapter;
import com.valtabex.adapters.QueuedAdapter;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.util.ConvertUnit;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.helper.util.ValidateUtils;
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

/**
 * Receives auto-update responses, banner broadcasts and both sound players' end events, so all of
 * these callbacks change the state of this one instance.
 */
public class Queue2G extends Activity implements Observer, GetBannerBroadcastReceiver.GetBannerReceiverListener,Sound.OnSoundEndListener, SoundExoPlayer.OnSoundExoPlayerEndListener,AutoUpdateObserver.CallBackQueueListner {

	/**
	 * Holds two entries, filled in onCreate; entry i always shows queue_line_list[i] from the
	 * latest update.
	 */
	LayoutTemplate lynTemplate[] = null;
	
    boolean isThai = true;
    String txtLang = "TH";

    int q_id = 0;

    P_Banner pBanner;
    String banner_url;
    int currentLoopMusic =0 ;
	
	ViewFlipper viewflipper;
	ViewFlipper viewflipperTop;

	ImageView imgBanner;
	ImageView ivBannerTop;

    int currentimageindex = 0;
    int currentAdsBottomindex = 0;
    ArrayList<String> fileNamesAdsBottom;
    String path_ads_bottom;

	String path_ads_header = "";
	int currentAdsHeaderindex = 0;
	ArrayList<String> fileNamesAdsHeader;

    Sound music;
	private SoundExoPlayer soundExoPlayer;

    StorageManager storageManager;
    FadeAnimation fadeAnimation;
    private SoundController soundController;
    private ScreenController screenController;

	/**
	 * Flipped on each label tick; true after a tick that showed the waiting count, so the next
	 * tick shows the line name.
	 */
	boolean isShowTypeName= false;
	Handler mHandler;
	Runnable mUpdateResults;

	TextView txtInQueue;
	 
	LinearLayout layoutImageBottom;

	/**
	 * Holds the views of one box and the two strings its label switches between; both strings stay
	 * null until the first updateLayoutData call fills them.
	 */
	protected class LayoutTemplate
	{
		public TextView txtSeat, txQueqNow, txtQueqName, txWaitQue;
		public ImageView imgQueqNow;
		public QueuedAdapter qAdpt;	
		public GridView lvQueqWait;
		public LinearLayout lynQueqWait;
		String typeName, wait_q_number;
	}
	
	SliderLayout mDemoSlider,sliderTop;

	GridView gvInQue;
	/**
	 * Created on the first update and reused after that, receiving each new list through
	 * setDataSet.
	 */
	InQueuedAdapter inQueueQdapter = null;
	
	RelativeLayout layoutBox1;
	RelativeLayout layoutBox2;
	

	/**
	 * True when no announcement is in progress; startCallQueue sets it false, and the sound
	 * player's callback sets it back from the success flag it reports.
	 */
	boolean isSoundSuccess = true;
	AutoUpdateObserver mObserver;

	private ConfigCompanyID configCompanyID;
	SharedPref pref;
	PreferencesManager preferencesManager;
	
	TextView textViewVersion;

	GetBannerBroadcastReceiver getBannerBroadcastReceiver;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Android throws if a window feature is requested after setContentView, so this must come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView( R.layout.queue_layout_2 );
		
		Log.d("checkActivity : ", "2g ");
		
		soundExoPlayer = new SoundExoPlayer();
		soundController = new SoundController(this);
		screenController = new ScreenController(this);
		storageManager = new StorageManager(this);
		fadeAnimation = new FadeAnimation(this);
		configCompanyID = new ConfigCompanyID(this);


        pBanner = storageManager.getConfigBanner();

		getBannerBroadcastReceiver = new GetBannerBroadcastReceiver();
		// Stores this activity in a static field of GetBannerBroadcastReceiver, so whichever
		// instance called this last receives banner events.
		setGetBannerBroadcastReceiverListener(this);

        gvInQue               = (GridView) findViewById( R.id.gvInQue );

		layoutImageBottom = (LinearLayout) findViewById( R.id.layoutImageBottom );

        sliderTop = (SliderLayout) findViewById(R.id.sliderTop);

        mDemoSlider = (SliderLayout) findViewById(R.id.slider);

		pref = new SharedPref(this);
		preferencesManager = new PreferencesManager(this);
			
		UtilKt.setLanguage(pref.getLanguageText(),this);
			
			

        // Each box's view ids are bound here; the adapters start null and updateLayoutData creates
        // them.
        lynTemplate = new LayoutTemplate[2];
        
        lynTemplate[0] = new LayoutTemplate();
        lynTemplate[0].imgQueqNow = (ImageView) findViewById( R.id.box_g2_b1_current_img );
        lynTemplate[0].txQueqNow  = (TextView) findViewById( R.id.box_g2_b1_current_qno );
        lynTemplate[0].lvQueqWait = (GridView) findViewById( R.id.gvBox2_1 );
        lynTemplate[0].txtQueqName = (TextView) findViewById( R.id.txtQueqName_g2_b1 );
        lynTemplate[0].txtSeat = (TextView) findViewById( R.id.txSeat1 );
        lynTemplate[0].txWaitQue = (TextView) findViewById( R.id.txWaitQue1 );
        lynTemplate[0].qAdpt = null;

        lynTemplate[1] = new LayoutTemplate();
        lynTemplate[1].imgQueqNow = (ImageView) findViewById( R.id.box_g2_b2_current_img );
        lynTemplate[1].txQueqNow  = (TextView) findViewById( R.id.box_g2_b2_current_qno );
        lynTemplate[1].lvQueqWait = (GridView) findViewById( R.id.gvBox2_2 );
        lynTemplate[1].txtQueqName = (TextView) findViewById( R.id.txtQueqName_g2_b2 );
        lynTemplate[1].txtSeat = (TextView) findViewById( R.id.txSeat2 );
        lynTemplate[1].txWaitQue = (TextView) findViewById( R.id.txWaitQue2 );
        lynTemplate[1].qAdpt = null;
        
        imgBanner = (ImageView) findViewById( R.id.ivBanner );
       	viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
       	viewflipperTop = (ViewFlipper) findViewById(R.id.viewflipperTop);

        ivBannerTop =  (ImageView) findViewById(R.id.ivBannerTop);

        layoutBox1 = (RelativeLayout) findViewById(R.id.layoutBox1);
        layoutBox2 = (RelativeLayout) findViewById(R.id.layoutBox2);

       	txtInQueue = (TextView) findViewById(R.id.txtInQueue);

        textViewVersion = (TextView) findViewById(R.id.tvVersion);

        // Runs after the templates are bound, because setPXLayout resizes their image and text
        // views.
        setAllLayoutHeight();


        // mObserver is created only on this path, and updateLayoutData, onResponse and
        // startSignage all call it without a null check.
        if(MainActivity.boardQueueList != null){

            mObserver = new AutoUpdateObserver(this,this);
            updateLayoutData(MainActivity.boardQueueList);

        }



		// Tapping the version label asks for confirmation and then logs the board out.
		textViewVersion.setOnClickListener(view -> {

			AlertDialog.Builder builder = new AlertDialog.Builder(Queue2G.this);
			builder.setMessage(getString(R.string.logout));

			String positiveText = getString(R.string.ok);
			builder.setPositiveButton(positiveText,
					(dialog, which) -> {

						// Clears the stored board token and saved config before opening
						// MainActivity and finishing this board.
						pref.setBoardToken("");
						preferencesManager.clearConfig();

						startActivity(new Intent(Queue2G.this,MainActivity.class));
						finish();
                    });

			String negativeText = getString(R.string.cancel);
			builder.setNegativeButton(negativeText,
					(dialog, which) -> {
                    });

			AlertDialog dialog = builder.create();
			// display dialog
			dialog.show();

		});

        // A storage failure here is only printed; the label loop is then never posted and the
        // sliders get whatever paths and lists were set before the failure.
        try{

            path_ads_header = storageManager.getPathAds("/ads_header/");
            fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);


            path_ads_bottom     = storageManager.getPathAds("/ads_bottom_type2/");
            fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);


            mHandler = new Handler();
            mUpdateResults = new Runnable()
            {
                @Override
                public void run()
                {
					AnimateandSlideShow();
                }
            };

            // The first post runs at once; AnimateandSlideShow then posts itself again, so the
            // loop runs until onDestroy removes the callback.
            mHandler.post(mUpdateResults);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        fadeAnimation.animationSlide(sliderTop, path_ads_header, fileNamesAdsHeader);
        fadeAnimation.animationSlide(mDemoSlider, path_ads_bottom, fileNamesAdsBottom);


	}


	/**
	 * Flips every box's label at once, so both boxes always show the same kind of text. The first
	 * tick shows the waiting count, because isShowTypeName starts false.
	 */
	private void AnimateandSlideShow()
	{
		if(isShowTypeName)
		{		
			this.isShowTypeName = false;
			
			for(int i=0;i<lynTemplate.length;i++){
				
				lynTemplate[i].txWaitQue.setText(lynTemplate[i].typeName);
			}
		}else{
			
			this.isShowTypeName = true;

			for(int i=0;i<lynTemplate.length;i++){
				
				lynTemplate[i].txWaitQue.setText(lynTemplate[i].wait_q_number);
			}
		}
		
		// ConfigBoard.period is the delay between flips; each run schedules exactly one next run.
		mHandler.postDelayed(mUpdateResults,ConfigBoard.period);
	}

	
	
	/**
	 * Opens the given screen with no transition animation and finishes this one; a null class does
	 * nothing.
	 */
	public void startActivity( Class<?> cls ) {
		if ( cls != null ) {
			Intent newActivity = new Intent( getBaseContext(), cls );
			newActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			newActivity.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
			startActivity( newActivity );
			overridePendingTransition( 0, 0 );
			this.finish();
		}
	}

	/**
	 * Chooses among four outcomes: wait for more data, switch to signage, switch to another board
	 * layout, or redraw both boxes and the shared grid. Every path that waits or redraws adds this
	 * activity back to mObserver, because onResponse removes it before calling here.
	 */
	protected void updateLayoutData(ApiModel.RequestQueueList queueList) {

		// With no list, or with no queue lines, nothing is redrawn and the activity just waits for
		// the next response.
		if(queueList == null){
			mObserver.addObserver(this);
			return;
		}else if(queueList.show_signage_flag == 1){

			startSignage();
			return;
		}else if(queueList.queue_line_list == null || queueList.queue_line_list.length <= 0){
			mObserver.addObserver(this);
			return;
		}

		// A layout switch happens only when no announcement is playing or queued. In onResponse
		// the sound queue is filled before this call, so a fresh call is always announced before
		// the screen changes.
		if(isSoundSuccess){
            if(getSoundQueue().size() ==0) {
                // Only a two-line list stays on this screen; for example, three lines with nothing
                // to announce go to screenController.openBoardQueue.
                if (queueList.queue_line_list.length != 2) {
					screenController.openBoardQueue(queueList);
                    return;
                }
            }
		}


		BoardModel.QueueLineList queueLineListAll[] = queueList.queue_line_list;

		if(ValidateUtils.isEmpty(queueLineListAll)){
			return;
		}

        BoardModel.QueueLineList queueLineList = null;

		ArrayList<BoardModel.QueueList> allQueue = new ArrayList<BoardModel.QueueList>();
		ArrayList<Integer> allQueueId = new ArrayList<>();

        // Loops over the boxes, not the lines. If only one line is sent, box 1 keeps its old
        // content, and lines beyond the second are ignored.
        for ( int i = 0; i < lynTemplate.length; i++ ) {
            LayoutTemplate tx;
            tx = lynTemplate[ i ];
            
            if(i < queueLineListAll.length) {
                queueLineList   = queueLineListAll[i];

				if(queueLineList == null){
					return;
				}
                
                // Stored here and shown by the label loop on its next tick, not written to the
                // view directly.
                tx.wait_q_number = String.format( getString( R.string.tx_people_in_que ), queueLineList.num_total_wait_queues );
                tx.typeName      = queueLineList.queue_line_name;

                if ( queueLineList.queue_call_list != null && queueLineList.queue_call_list.length != 0 ) {

					// Only the first entry of queue_call_list is shown as the current call.
					if ( !TextUtils.isEmpty(queueLineList.queue_call_list[ 0 ].picture_url)) {

						// On screens wider than 720 px, the picture is requested at the size
						// convertPixelsToDp gives for 181.5 by 150; other screens use a fixed 121
						// by 100. Both sizes keep the same 1.21 width-to-height ratio.
						if(ConvertUnit.getDisplayWidth(this)  > 720){

							Glide.with(this).load(queueLineList.queue_call_list[ 0 ].picture_url).asBitmap().override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(181.5)),this),ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(150)),this)).placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(tx.imgQueqNow);

						}else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this)  == 2048 && ConvertUnit.getDensityDPI(this) == 320){

							Glide.with(this).load(queueLineList.queue_call_list[ 0 ].picture_url).asBitmap().override(ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(108.9)),this),ConvertUnit.convertPixelsToDp(Float.parseFloat(String.valueOf(90)),this)).placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(tx.imgQueqNow);

						}else{

							Glide.with(this).load(queueLineList.queue_call_list[0].picture_url).asBitmap().override(121,100).placeholder(R.drawable.avater_queuq).error(R.drawable.avater_queuq).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(tx.imgQueqNow);
						}
                    }
					else {
                        tx.imgQueqNow.setImageResource(R.drawable.avater_queuq);
                    }

					// Both guest checks ignore case, so "GUEST" or "guest" also shows the
					// localized guest text.
					if(queueLineList.queue_call_list[ 0 ].full_name.toUpperCase().equals("Mobile Guest".toUpperCase())){
	                    tx.txtQueqName.setText(getText(R.string.text_mobile_guest));
	                }else if(queueLineList.queue_call_list[ 0 ].full_name.toUpperCase().equals("Guest".toUpperCase())){
	                    tx.txtQueqName.setText(getText(R.string.text_guest));
					}else{

	                    // Other names are cut to 20 characters; a 25-character name shows its
	                    // first 20 characters followed by "...".
	                    if(queueLineList.queue_call_list[0].full_name.length() > 20){
	                    	
							tx.txtQueqName.setText(queueLineList.queue_call_list[0].full_name.subSequence(0, 20)+"...");
	                    }else{
	                    	
			                tx.txtQueqName.setText(queueLineList.queue_call_list[0].full_name);
	                    }
	                }

					tx.txQueqNow.setText( queueLineList.queue_call_list[ 0 ].queue_number );
					tx.txtSeat.setText(String.format(getString(R.string.txSeat ), String.valueOf(queueLineList.queue_call_list[0].seat_count)));

                } else if(MainActivity.boardDetail != null && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {

					// This branch runs only when the call list is empty and the board's company
					// matches isBonchon. It ends exactly like the next branch: avatar image and
					// blank number, name and seat.
					tx.imgQueqNow.setImageResource( R.drawable.avater_queuq );
					tx.txQueqNow.setText(getResources().getString(R.string.txNoQueq));

					tx.txQueqNow.setText("");
					tx.txtQueqName.setText("");
					tx.txtSeat.setText("");

				} else if(queueLineList.queue_call_list == null || queueLineList.queue_call_list.length == 0) {
					tx.imgQueqNow.setImageResource( R.drawable.avater_queuq );
					tx.txQueqNow.setText(getResources().getString(R.string.txNoQueq));

					tx.txQueqNow.setText("");
					tx.txtQueqName.setText("");
					tx.txtSeat.setText("");
                }

                // With no oldest-wait entries, a new adapter still replaces the previous one, so
                // entries from the last update are no longer shown.
                if(queueLineList.queue_oldest_wait_list == null || queueLineList.queue_oldest_wait_list.length == 0){
                	
		             tx.qAdpt = new QueuedAdapter(this, queueLineList.queue_oldest_wait_list, 4);
                     tx.lvQueqWait.setAdapter(tx.qAdpt);
		                  
                }else{

					// Both branches cap the box at the first four oldest entries when building the
					// shared grid's overflow. The first adapter gets only those four, while later
					// adapters get the whole oldest list.
					if(tx.qAdpt == null){
						BoardModel.QueueList[] boxQueues;

						// For example, six oldest entries give boxQueues of length 4, and entries
						// 4 and 5 go into allQueue.
						if(queueLineList.queue_oldest_wait_list.length > 4){

							boxQueues	= new  BoardModel.QueueList[4] ;
						}else{
							boxQueues	= new  BoardModel.QueueList[queueLineList.queue_oldest_wait_list.length] ;
						}

						for(int k = 0; k < boxQueues.length; k++){

							boxQueues[k] = new BoardModel.QueueList();
							boxQueues[k] = queueLineList.queue_oldest_wait_list[k];
						}

						for(int k = boxQueues.length; k < queueLineList.queue_oldest_wait_list.length; k++){
							allQueue.add(queueLineList.queue_oldest_wait_list[k]);
							allQueueId.add(queueLineList.queue_oldest_wait_list[k].queue_id);

						}

						// Here the latest-wait entries are added to the shared grid lists.
						if(queueLineList.queue_latest_wait_list != null && queueLineList.queue_latest_wait_list.length > 0) {

							for (int m = 0; m < queueLineList.queue_latest_wait_list.length; m++) {
								allQueue.add(queueLineList.queue_latest_wait_list[m]);
								allQueueId.add(queueLineList.queue_latest_wait_list[m].queue_id);

							}

						}

						tx.qAdpt	= new QueuedAdapter( this, boxQueues, 4 );

						tx.qAdpt.setBoxIndex(i);
						tx.lvQueqWait.setAdapter(tx.qAdpt);

					}else{
						BoardModel.QueueList[] boxQueues;

						if(queueLineList.queue_oldest_wait_list.length > 4){

							boxQueues	= new  BoardModel.QueueList[4] ;
						}else{
							boxQueues	= new  BoardModel.QueueList[queueLineList.queue_oldest_wait_list.length] ;
						}

						for(int k = 0; k < boxQueues.length; k++){

							boxQueues[k] = new BoardModel.QueueList();
							boxQueues[k] = queueLineList.queue_oldest_wait_list[k];
						}

						for(int k = boxQueues.length; k < queueLineList.queue_oldest_wait_list.length; k++){
							allQueue.add(queueLineList.queue_oldest_wait_list[k]);
							allQueueId.add(queueLineList.queue_oldest_wait_list[k].queue_id);

						}

						// This adapter gets the full oldest list along with the same 4; boxQueues
						// built above is not used by it.
						tx.qAdpt	= new QueuedAdapter( this, queueLineList.queue_oldest_wait_list, 4 );

						tx.qAdpt.setBoxIndex(i);
						tx.lvQueqWait.setAdapter(tx.qAdpt);

					}

                }


                // Latest-wait entries are added to the shared grid lists here too, after the box's
                // adapter is set.
                if(queueLineList.queue_latest_wait_list != null && queueLineList.queue_latest_wait_list.length != 0){

                	for(int k = 0; k < queueLineList.queue_latest_wait_list.length; k++){
						allQueue.add(queueLineList.queue_latest_wait_list[k]);
						allQueueId.add(queueLineList.queue_latest_wait_list[k].queue_id);
                	}
                }


                
            }
            
        }

		// Rebuilds allQueue in descending queue_id order. Ids are sorted ascending and then read
		// from the end, and each id picks the first entry in allQueue with that id. For example,
		// ids 7, 3 and 9 sort to 3, 7, 9 and come out as 9, 7, 3.
		ArrayList<BoardModel.QueueList> allQueueNew = new ArrayList<BoardModel.QueueList>();

		// order the remaining waiting queues by queue id, highest first
		Collections.sort(allQueueId);

		for(int i = allQueueId.size()-1; i >= 0; i--){

			for(int k = 0; k < allQueue.size(); k++){
				if(allQueueId.get(i) == allQueue.get(k).queue_id){
					allQueueNew.add(allQueue.get(k));
					break;
				}
			}
		}

		// The adapter is created once; later updates swap its data and notify the grid.
		if(inQueueQdapter == null){
			inQueueQdapter = new InQueuedAdapter(this,allQueueNew);
			gvInQue.setAdapter(inQueueQdapter);
		}else{
			inQueueQdapter.setDataSet(allQueueNew);
			inQueueQdapter.notifyDataSetChanged();
		}


		System.gc();
		// Registering again here makes this activity ready for the next response.
		mObserver.addObserver(this);
	}

	@Override
	public void update( Observable observable, Object data ) {
	}

	/**
	 * Acts only when the response succeeded and Queue4G's shared isUpdateDisplay flag is set, and
	 * it clears that flag afterwards, so each flagged update is handled once.
	 */
	@Override
	public void onResponse(boolean success, ApiModel.RequestQueueList data) {
		Log.i( "Queue2G:responseText", "update" );

		if(Queue4G.strLogs.equals("")){
		}

		if(Queue4G.isUpdateDisplay && success){

			// Removed first so nothing reaches this activity while it redraws; updateLayoutData
			// adds it back on its waiting and redraw paths.
			mObserver.deleteObserver(this);

			getCallQueue(data);
			getCallOrder(data);
			updateLayoutData(data);

			// Runs after the redraw, so the announcement plays while the new numbers are already
			// on screen.
			startCallQueue();

			Queue4G.isUpdateDisplay = false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();



		// Unregistering first keeps a resume from registering the same receiver twice.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(getBannerBroadcastReceiver, new IntentFilter("BANNER"));


	}
	
	@Override
	protected void onDestroy() {
		
		// Detaches and stops auto-update before the activity goes away, then stops any playing
		// sound and the label loop.
		if (mObserver != null) {

			mObserver.deleteObservers();
			mObserver.deleteObserver(this);
			mObserver.unregisterAutoUpdate();
			mObserver = null;
		}		
		
		// Signals MainActivity, through its static field, that a board screen has closed.
		MainActivity.isFirstAccess = true;
		
		if(music != null) {
			music.stop();
		}
		
		if(mHandler != null) {

			mHandler.removeCallbacks(mUpdateResults);
			mHandler = null;
		}


        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBannerBroadcastReceiver);

		super.onDestroy();
	}
	
	/**
	 * Chooses a scale factor from screen width and density. The tests run in order, so a 1536 by
	 * 2048 screen at 320 dpi gets 0.8 before the general 320 dpi case gets 1.1. Screens that match
	 * none keep the layout's text sizes and use base heights of 80 dp for the top banner and 125
	 * dp for each box.
	 */
	private void setAllLayoutHeight()
	{
		
		if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 160){
			
			setPXLayout(1.5);
			
		}else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 240){
			
			setPXLayout(1);
			
		}else if(ConvertUnit.getDisplayWidth(this) == 1536 && ConvertUnit.getDisplayHeight(this) == 2048 && ConvertUnit.getDensityDPI(this) == 320){
			
			setPXLayout(0.8);
			
		}else if(ConvertUnit.getDisplayWidth(this) > 720 && ConvertUnit.getDensityDPI(this) == 320){
			
			setPXLayout(1.1);
		}
		else
		{

            ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(80f, this);
            sliderTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(80f, this);


			layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(125f, this);
			layoutBox2.getLayoutParams().height = ConvertUnit.convertDpToPixel(125f, this);
			viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80)), this);
		}
			
	}

	/**
	 * Multiplies every base size by px. For example, px 1.5 gives boxes of 187.5 dp, a 120 dp top
	 * banner, 135 dp square pictures and a 105 sp queue number. The float conversion through
	 * String turns the double product into the float these calls take.
	 */
	private void setPXLayout(double px){
		
		layoutBox1.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125*px)), this);

		layoutBox2.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(125*px)), this);
		txtInQueue.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(25*px)));

        ivBannerTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80*px)), this);
        sliderTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80*px)), this);
        viewflipperTop.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(80*px)), this);

		for(int i = 0 ;i<lynTemplate.length;i++){
			lynTemplate[i].imgQueqNow.getLayoutParams().height = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90*px)), this);

			lynTemplate[i].imgQueqNow.getLayoutParams().width = ConvertUnit.convertDpToPixel(Float.parseFloat(String.valueOf(90*px)), this);

			lynTemplate[i].txQueqNow.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(70*px)));
			lynTemplate[i].txtQueqName.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(35*px)));
			lynTemplate[i].txtSeat.setTextSize(TypedValue.COMPLEX_UNIT_SP,Float.parseFloat(String.valueOf(30*px)));

		}
	}
	
    
    /**
     * The receiver's listener is static, so this replaces the listener for every
     * GetBannerBroadcastReceiver instance.
     */
    public void setGetBannerBroadcastReceiverListener(GetBannerBroadcastReceiver.GetBannerReceiverListener getBannerReceiverListener){

		GetBannerBroadcastReceiver.getBannerReceiverListener = getBannerReceiverListener;
	}

	@Override
	public void onBannerChanged(boolean success, P_Banner banner) {

    }
	
	/**
	 * Switches to signage only when no sound is playing or queued. Before switching, it fully
	 * detaches and stops auto-update so no later response reaches this closing activity. Otherwise
	 * it does nothing and returns to updateLayoutData.
	 */
	private void startSignage(){
		
		if(isSoundSuccess){
			if(getSoundQueue().size() ==0) {

                mObserver.deleteObservers();
                mObserver.deleteObserver(this);
                mObserver.unregisterAutoUpdate();
                mObserver = null;

				screenController.openSignage();
			}
		}
	}
	public Queue<QueueSound> getSoundQueue(){
		return soundController.getSoundQueue();
	}
	private void getCallQueue(ApiModel.RequestQueueList queueList){
		 soundController.getCallQueue(queueList);
	}
	private void getCallOrder(ApiModel.RequestQueueList queueList){
		soundController.getCallOrder(queueList);
	}


	/**
	 * Starts the next announcement only when the last one finished and the queue is not empty. It
	 * polls one QueueSound and builds a Sound with its order flag and both language settings.
	 * isSoundSuccess stays false until a callback resets it, so a second call in the meantime does
	 * nothing.
	 */
	private synchronized void startCallQueue(){
			if(isSoundSuccess){
				if(getSoundQueue().size() >0 ) {
					if(music == null) {
						QueueSound queue = getSoundQueue().poll();
						music = new Sound(this, queue.queue_sound, queue.isOrder, queue.lang_id, queue.lang, queue.lang_id_2, queue.lang_2);
					}

					music.setStopListener(this);
					music.playSong();

					isSoundSuccess = false;
				}
			}
	}

	/**
	 * Clearing music lets startCallQueue build the next Sound, so the queue plays in a chain. A
	 * false success leaves isSoundSuccess false, and then no further sound starts and no screen
	 * switch happens until a later callback reports success.
	 */
	@Override
	public void onStop(boolean success) {

		this.isSoundSuccess = success;
		this.music = null;

		startCallQueue();
	}

    /**
     * Unlike onStop, this keeps the current music object, so startCallQueue would play that same
     * Sound again instead of polling a new one.
     */
    @Override
    public void onPlaySuccess(boolean success) {

		this.isSoundSuccess = success;
		startCallQueue();
    }

}
