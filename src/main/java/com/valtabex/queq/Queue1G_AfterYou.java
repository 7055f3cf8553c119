/*
 * Full-screen display for a single queue line: it shows the currently called number, name and
 * picture, plays a centre playlist of videos and .png entries, and fills side sliders and a header
 * banner from storage folders. AutoUpdateObserver delivers queue list responses to onResponse,
 * which queues call sounds in SoundController, redraws the box and starts playback. Call sounds
 * play one at a time: isSoundSuccess stays false while a Sound runs, and its onStop callback
 * releases the next one. A signage flag or a response for another line count hands control to
 * ScreenController.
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
 * Registered as the Observer of the auto-update source, as its queue response listener, and as the
 * end listener of each Sound it starts; update itself does nothing.
 */
public class Queue1G_AfterYou extends Activity implements Observer ,AutoUpdateObserver.CallBackQueueListner,Sound.OnSoundEndListener{

	/**
	 * Created in onCreate only when MainActivity.boardQueueList has at least one line, and set to
	 * null again in startSignage and onDestroy.
	 */
	AutoUpdateObserver mAct;
	/**
	 * Holds one template, so the loop in updateLayoutData fills a single box.
	 */
	LayoutTemplate[] lynTemplate = null;
	TextView tvTitle;
	VideoView videoView;
	RelativeLayout layoutMain;
	int q_id = 0;
	int currentLoopMusic = 0;
	Queue<QueueSound> soundQueue = new LinkedList<QueueSound>();
	Sound music; 
	P_Lang pLang = new P_Lang();
	/**
	 * startCallQueue only starts a sound while this is true; it is cleared once a sound starts and
	 * set in onStop to the value the finished Sound reports.
	 */
	boolean isSoundSuccess = true;
	
	StorageManager storageManager;
	FadeAnimation fadeAnimation;
	ConfigCompanyID configCompanyID;
	ImageView ivBannerTop;
	
	private ViewFlipper ivBannerLeft;  	
	private ViewFlipper ivBannerRight; 
	
	private SliderLayout sliderLeft;
	private SliderLayout sliderRight;
	
	private SoundController soundController;
	private ScreenController screenController;
	
	String path_ads_left;
	String path_ads_right;
	String path_ads_header;
	String path_vdo;
	String path_vdo_myband; 
	ArrayList<String> fileNamesAdsLeft;
	ArrayList<String> fileNamesAdsRight;
	ArrayList<String> fileNamesAdsHeader;
	ArrayList<String> fileNamesVdo;
	ArrayList<String> fileNameVdoMyBand;
	/**
	 * Index of the next fileNamesVdo entry to show; every started video or image advances it by
	 * one, and the end-of-list branches reset it to 0.
	 */
	int currentVdoindex = 0;
	
	private int  count_sound_random = 1;
	private int  sound_number = 0;
	private int count_chenge_sound = 5;
	/**
	 * True only while a clip from the myband folder plays; only then are volume changes applied to
	 * mpVdo around call sounds.
	 */
	private boolean isVdoMyBand =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide Status
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		setContentView(R.layout.queue_layout_1_afteryou);
		Log.d("checkActivity : ","1g after");
		soundController = new SoundController(this);
		screenController = new ScreenController(this);
		storageManager = new  StorageManager(Queue1G_AfterYou.this);
		fadeAnimation = new FadeAnimation(this);
		configCompanyID = new ConfigCompanyID(this);
		pLang = getLangList.get(this);
		
		layoutMain = (RelativeLayout)this.findViewById(R.id.layoutMain);
		ivBannerTop = (ImageView) this.findViewById(R.id.ivBannerTop);
        ivBannerLeft = (ViewFlipper) this.findViewById(R.id.ivBannerLeft);  
        ivBannerRight = (ViewFlipper) this.findViewById(R.id.ivBannerRight);  
        
        videoView = (VideoView)this.findViewById(R.id.vdoView);  
        
        tvTitle = (TextView)this.findViewById(R.id.tvText);
        
        sliderLeft = (SliderLayout) this.findViewById(R.id.sliderLeft);
        sliderRight = (SliderLayout) this.findViewById(R.id.sliderRight);
        
        
        lynTemplate = new LayoutTemplate[1];
        lynTemplate[0] = new LayoutTemplate();
        lynTemplate[0].imgQueqNow = (ImageView) this.findViewById(R.id.box_g1_b1_current_img);
		lynTemplate[0].txQueqNow = (TextView) this.findViewById(R.id.box_g1_b1_current_qno);
		lynTemplate[0].txtQueqName = (TextView) this.findViewById(R.id.txtQueqName_g1_b1);
		
		// With no lines in the shared board list, no observer is created and no queue data is
		// drawn.
		if(MainActivity.boardQueueList!=null && MainActivity.boardQueueList.queue_line_list.length > 0){
			mAct = new AutoUpdateObserver(this,this);
			mAct.addObserver(this);
			updateLayoutData(MainActivity.boardQueueList);
		}
		
        
        try {
        	// Each folder path is paired with the list of file names inside it; the centre
        	// playlist is read first so the first item can start right away.
        	path_vdo = storageManager.getPathAds("/vdo/");
			fileNamesVdo = storageManager.getAdsFileName(path_vdo);
			
			//*******************Initial Path for Signage*******************
        	path_ads_left = storageManager.getPathAds("/signage/left/");
			fileNamesAdsLeft = storageManager.getAdsFileName(path_ads_left);
			
			path_ads_right = storageManager.getPathAds("/signage/right/");
			fileNamesAdsRight = storageManager.getAdsFileName(path_ads_right);
			
			path_ads_header = storageManager.getPathAds("/signage/header/");
			fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);
			
			//*******************Initial Path for VdoMyband*******************
			path_vdo_myband = storageManager.getPathAds("/signage_myband/");
			fileNameVdoMyBand= storageManager.getAdsFileName(path_vdo_myband);
			
			//Vdo Set Center
	    		if(fileNamesVdo!=null && currentVdoindex < fileNamesVdo.size()){
	    			//  Check Path Not Vdo
	    			if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){ 
	    				AdsCenter();
	    			}else{
					Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
					videoView.setVideoURI(uri);
					videoView.start();  
					videoView.setOnCompletionListener(vdoCompleteion); 
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
				
					currentVdoindex += 1; 
	    			}
				} 
        
		} catch (Exception e) {
			e.printStackTrace();
		}
        AudioManager audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);  
        
        // The side sliders get their folder path and file list from FadeAnimation.
        fadeAnimation.animationSlide(sliderLeft, path_ads_left, fileNamesAdsLeft); 
		fadeAnimation.animationSlide(sliderRight, path_ads_right, fileNamesAdsRight);
		AdsHeader();
	}
	
	private void AdsHeader(){
		try {
        	if(fileNamesAdsHeader != null){
				// Only the first header file is shown; an empty list throws here and is caught
				// below, leaving the banner unchanged.
				Drawable drawable = Drawable.createFromPath(new File(path_ads_header+fileNamesAdsHeader.get(0)).getAbsolutePath());
				ivBannerTop.setImageDrawable(drawable);
				ivBannerTop.setScaleType(ImageView.ScaleType.FIT_XY);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Volume applied when each clip is prepared: 0 mutes playlist videos, and myband clips get
	 * 5.0f when no call sound is playing.
	 */
	float maxVolume=0.0f;
	MediaPlayer mpVdo;
	MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			//0 Mute ,5 Sound 
			mpVdo = mp;
			mpVdo.setVolume(maxVolume,maxVolume);
			
		}
	};
	
	
	//Vdo After onComplete
	MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) { 
			
			//Vdo Complete & Next slide Vdo OR Ads Center 
			if(fileNamesVdo!=null && currentVdoindex < fileNamesVdo.size()){
				//Check Path Not Vdo
    			if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){
    				AdsCenter();
    			}else{
					Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
					maxVolume = 0.0f;
					videoView.setVideoURI(uri);
					videoView.start();  
					videoView.setOnCompletionListener(vdoCompleteion); 
					videoView.setVisibility(View.VISIBLE);
					videoView.setOnPreparedListener(vdoPrepared);	
					currentVdoindex += 1; 
					isVdoMyBand = false;
    			}
			}else if(currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0){
				//Vdo MyBand
				Uri uri = Uri.parse(path_vdo_myband+fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));
				
				// The myband clip is audible only when no call sound is running.
				if(isSoundSuccess){
					maxVolume = 5.0f;
				}else{
					maxVolume = 0.0f;
				}
				
				videoView.setVideoURI(uri);
				videoView.start();  
				videoView.setOnCompletionListener(vdoCompleteion); 
				videoView.setVisibility(View.VISIBLE);
				videoView.setOnPreparedListener(vdoPrepared);	
				currentVdoindex = 0;  
				isVdoMyBand = true;
			}else{
				//Loop Vdo
				currentVdoindex = 0; 
				if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){
    				AdsCenter();
    			}else{
    				Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
					maxVolume = 0.0f;
					videoView.setVideoURI(uri);
					videoView.start();  
					videoView.setOnCompletionListener(vdoCompleteion); 
					videoView.setVisibility(View.VISIBLE);
					videoView.setOnPreparedListener(vdoPrepared);	
					currentVdoindex += 1; 
					isVdoMyBand = false;
    			}
			}
			
		}
	};
	
	/**
	 * The VideoView is hidden, the index is moved past the .png entry, and the adscenter animation
	 * runs on the view. When the animation ends, the next entry is chosen by the same rules as on
	 * completion, but without the myband branch: at the end of the list it wraps straight to 0,
	 * and consecutive .png entries recurse through AdsCenter.
	 */
	private void AdsCenter(){
		try {
			//Play Vdo Center
			Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
			videoView.setVisibility(View.GONE);
			currentVdoindex += 1; 
			Animation mFade = AnimationUtils.loadAnimation(Queue1G_AfterYou.this, R.anim.adscenter) ;
			 
			mFade.setAnimationListener(new Animation.AnimationListener() {
				
					@Override
					public void onAnimationStart(Animation animation) { 
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) { 
					}
					
					@Override
					public void onAnimationEnd(Animation animation) { 
						if(fileNamesVdo!=null && currentVdoindex < fileNamesVdo.size()){
							if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){ 
								AdsCenter();
							}else{
								Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex)); 
								videoView.setVideoURI(uri);
								videoView.start();  
								videoView.setOnCompletionListener(vdoCompleteion); 
								videoView.setVisibility(View.VISIBLE);
								currentVdoindex += 1; 
							}
							
						}else{
							currentVdoindex = 0; 
							Uri uri = Uri.parse(path_vdo+fileNamesVdo.get(currentVdoindex));
							if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){
								AdsCenter();
							}else{
								videoView.setVideoURI(uri);
								videoView.start();  
								videoView.setOnCompletionListener(vdoCompleteion); 
								videoView.setVisibility(View.VISIBLE);
								currentVdoindex += 1; 
							}
						}
					}
			 });
			videoView.startAnimation(mFade); }catch (Exception e) {
					e.printStackTrace();
				}
		}

	
	@Override
	public void onResponse(boolean isSuccess, ApiModel.RequestQueueList response) {
		Queue4G.strLogs.equals("");
		// Acts only when the shared Queue4G.isUpdateDisplay flag is set and the request succeeded.
		// Sounds are queued before updateLayoutData because that method checks the sound queue
		// size to decide whether to switch screens. Clearing the flag stops later responses from
		// queueing the same calls again until it is set.
		if(Queue4G.isUpdateDisplay && isSuccess){
			getCallQueue(response);
			getCallOrder(response);
			updateLayoutData(response);
			startCallQueue();
			Queue4G.isUpdateDisplay = false;
		}
		
	}

	@Override
	public void onStop(boolean isSoundSuccess) {
		
		// Called by the Sound that just ended; its result decides whether startCallQueue may play
		// the next one.
		this.isSoundSuccess = isSoundSuccess;
		try {
			// Gives back the myband clip's audio that startCallQueue muted.
			if(mpVdo != null && isVdoMyBand){
				mpVdo.setVolume(5.0f, 5.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing music makes startCallQueue build a fresh Sound from the next queued entry.
		music = null;
		
		startCallQueue();
		
	}
	
	/**
	 * Opens the given activity with CLEAR_TOP and no animation, then finishes this one; a null
	 * class is ignored.
	 */
	public void startActivity(Class<?> className){
		if(className!=null){
			Intent myIntent = new Intent(getBaseContext(),className);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(myIntent);
			
			finish();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}
	
	@Override
	protected void onDestroy() {
	    // The observer and auto-update registration are released and any running sound is stopped
	    // before the view references are dropped.
	    if (videoView != null) {
	        videoView = null;
	    }
	    
	    layoutMain.removeAllViews();
		
	    if(mAct != null){
	    	mAct.deleteObservers();
	    	mAct.deleteObserver(this);
	    	mAct.unregisterAutoUpdate();
	    	mAct = null;
	    }
	    // Flags MainActivity for first access again once this screen is gone.
	    MainActivity.isFirstAccess = true;
	    
	    if (music != null) {
	    	music.stop();
	    }
	    
	    ivBannerLeft.removeAllViews();
	    ivBannerRight.removeAllViews(); 
	    ivBannerLeft=null;
	    ivBannerRight=null;
	    
	    videoView = null;
	    fileNamesVdo = null; 
	    fileNamesAdsLeft = null;
		path_vdo = null;
		path_ads_left = null;
	    lynTemplate = null;
	    soundQueue = null;
	    music = null;
	    
	    super.onDestroy();
	}
	
	/**
	 * The queue is owned by SoundController; the local soundQueue field plays no part here.
	 */
	public Queue<QueueSound> getSoundQueue(){
		return soundController.getSoundQueue();
	}
	
	private void getCallQueue(ApiModel.RequestQueueList response){
		soundController.getCallQueue(response);
	}
	
	private void getCallOrder(ApiModel.RequestQueueList response){
		soundController.getCallOrder(response);
	}
	
	/**
	 * Cases are checked in order. A null response or empty line list only re-registers the
	 * observer, and the signage flag goes to startSignage. With no pending sounds and a line count
	 * other than 1, ScreenController takes over. Example: two lines and an empty sound queue open
	 * the board queue screen; two lines with a pending sound stay here and show the first line.
	 */
	protected void updateLayoutData(ApiModel.RequestQueueList response) {
		if(response==null){
			mAct.addObserver(this);
			return;
		}else if(response.show_signage_flag == 1){
			startSignage();
			return;
		}
	
		if(response.queue_line_list == null || response.queue_line_list.length <=0 ){
			mAct.addObserver(this);
			return;
		}
		
		// check queue for get Sound Queue
		if(getSoundQueue().size() == 0 && response.queue_line_list.length != 1){
			screenController.openBoardQueue(response);
			return;
		}
		
		// The loop bound comes from the shared board list, while the content comes from the
		// response's first line.
		BoardModel.QueueLineList[] queue_line_list = MainActivity.boardQueueList.queue_line_list;
		BoardModel.QueueLineList queue_line_list_res = response.queue_line_list[0];
		
		if(queue_line_list.length <= 0){
			return;
		}
		
		int size = queue_line_list.length;
		LayoutTemplate template;
		for(int i = 0; i < lynTemplate.length; i++){
			template = lynTemplate[i];
			
			if(i < size){
				// With no calls on the line, both branches show the placeholder avatar and
				// no-queue text and clear the name.
				if(queue_line_list_res.queue_call_list == null || queue_line_list_res.queue_call_list.length == 0){
					if(MainActivity.boardDetail != null && ConfigCompanyID.BONCHON.equals(String.valueOf(MainActivity.boardDetail.board_data.company_id))){
						template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
						template.txQueqNow.setText(getResources().getString(R.string.txNoQueq)); 
						template.txtQueqName.setText(""); 
					}else if(queue_line_list_res.queue_call_list == null || queue_line_list_res.queue_call_list.length == 0){
						template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
						template.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
						template.txtQueqName.setText("");
					}
					continue;
				}
				
				// Only the first entry of queue_call_list is shown; its picture is loaded through
				// BitmapManager at 121 by 100, or the placeholder is used when the URL is empty.
				if(!TextUtils.isEmpty(queue_line_list_res.queue_call_list[0].picture_url)){
					BitmapManager.INSTANCE.loadBitmap(this, queue_line_list_res.queue_call_list[0].picture_url , template.imgQueqNow, 121, 100);
				}else{
					template.imgQueqNow.setImageResource(R.drawable.avater_queuq);
				} 
				
				// Names over 20 characters keep the first 20 plus "...", so a 25-character name
				// shows 20 characters followed by the dots.
				if(queue_line_list_res.queue_call_list[0].full_name.length() > 20){
					template.txtQueqName.setText(queue_line_list_res.queue_call_list[0].full_name.subSequence(0, 20)+"..."); 
				}else{
					template.txtQueqName.setText(queue_line_list_res.queue_call_list[0].full_name);
				}
				
				template.txQueqNow.setText(queue_line_list_res.queue_call_list[0].queue_number);
			}
		}
		
		//Update Layout-------------------- 
		mAct.addObserver(this);
		
		System.gc();
	}
	
	private void startSignage() {
		// Signage starts only when no call sound is playing and none is queued; otherwise the
		// request is dropped and a later response carrying the flag tries again. Video and
		// auto-updates are stopped before ScreenController opens signage.
		if(isSoundSuccess && getSoundQueue().size() == 0){
			if(videoView != null)
			{
				videoView.stopPlayback();
				videoView=null;
			}
			
			mAct.deleteObservers();
			mAct.deleteObserver(this);
			mAct.unregisterAutoUpdate();
			mAct = null;
			
			screenController.openSignage();
		}
		
	}

	/**
	 * To play queue sound to speaker
	 */
	private synchronized void startCallQueue(){
		// At most one sound plays at a time: while one runs, isSoundSuccess is false and this
		// returns without action, and the next start comes from onStop. The polled QueueSound
		// supplies the sound data, order flag and two language settings, and a running myband clip
		// is muted for the call.
		if(isSoundSuccess && getSoundQueue().size() > 0){
			if(music == null){
				QueueSound poolSound = getSoundQueue().poll();
				
				music = new Sound(Queue1G_AfterYou.this,poolSound.queue_sound,poolSound.isOrder,poolSound.lang_id,poolSound.lang,poolSound.lang_id_2,poolSound.lang_2);
				
				try {
					if(mpVdo != null && isVdoMyBand){
						mpVdo.setVolume(0.0f, 0.0f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			music.setStopListener(this);
			music.playSong();
			
			// Cleared after playSong so that a call from onResponse and one from onStop cannot
			// both start a sound.
			this.isSoundSuccess = false;
		}
	}
	
	/**
	 * Views of the single queue box: picture, queue number and customer name.
	 */
	protected class LayoutTemplate{
		public ImageView imgQueqNow;
		public TextView txQueqNow;
		public TextView txtQueqName;
	}
	
	
	//Error video Control
	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

	    // Returning true tells MediaPlayer the error was handled, so the completion listener is
	    // not called for it.
	    @Override
	    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
	        return true;
	    }
	    
	};
}
