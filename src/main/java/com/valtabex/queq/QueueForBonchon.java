/*
 * Runs a full-screen queue board that redraws one to four board items from the shared
 * MainActivity.boardQueueList whenever AutoUpdateObserver notifies it, and reads out recalled
 * queue numbers one at a time through Sound. Each update queues the recall announcements, rebuilds
 * the layout and then starts the next sound. While the sound queue is non-empty or a sound is
 * playing, the screen stays put. Once show_signage_flag is 1 with no queue lines and no sound
 * pending, it hands over to Signage. Alongside this it loops the stored videos in the top banner
 * and fades through the bottom images chosen by the board count.
 */
package com.valtabex.queq;

import android.app.Activity;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.SliderLayout;
import com.valtabex.adapters.ItemCallQueueBonchon;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.StorageManager;
import com.valtabex.helper.ValidateUtils;
import com.valtabex.model.BoardModel;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.services.ConfigCompanyID;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

public class QueueForBonchon extends Activity implements Observer {

	private Sound music;
	private LinearLayout layoutQueue;
	private LinearLayout layoutTop;
	private LinearLayout layoutBottom;
	private AutoUpdateObserver mAct;
	private VideoView videoBanner;
	private ViewFlipper viewflipper;
	/**
	 * params1 and params3 span the full width, while params2 has width 0 and weight 1 so items in
	 * one row share it evenly; each object is reused for many children, so a margin set on it
	 * applies to all of them.
	 */
	private LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams params2 = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
	private LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * True when no announcement is playing: playSound sets it false after starting one and the
	 * stop listener sets it back to true.
	 */
	boolean isSoundSuccess = true;
	/**
	 * First-in first-out list of pending announcements, filled by reCall and drained by playSound.
	 */
	private Queue<QueueSound> soundQueue = new LinkedList<QueueSound>();
	private P_Lang pLang = new P_Lang();
	MediaPlayer mpVdo;
	private ArrayList<String> fileNamesVdo;
	private ArrayList<String> fileNamesAdsBottom;

	private StorageManager storageManager;
	private String path_vdo;
	private String path_ads_bottom;
	private ImageView ivBanner;
	private SliderLayout sliderBottom;
	private FadeAnimation fadeAnimation;
	private ConfigCompanyID configCompanyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);	//hide navigation bar
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);				//keep on screen
		setContentView(R.layout.queue_for_bonchon);

		configCompanyID = new ConfigCompanyID(QueueForBonchon.this);
		storageManager = new StorageManager(this);

		fadeAnimation = new FadeAnimation(QueueForBonchon.this);

		pLang = getLangList.get(QueueForBonchon.this);
		layoutQueue = (LinearLayout) findViewById(R.id.layoutQueue);
		videoBanner = (VideoView) findViewById(R.id.vdoView);
		ivBanner = (ImageView) findViewById(R.id.ivBanner);
		sliderBottom = (SliderLayout) findViewById(R.id.sliderBottom);
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		// The observer is registered only when board data is already loaded; otherwise this screen
		// gets no updates.
		if(MainActivity.boardQueueList != null){
			mAct = new AutoUpdateObserver(QueueForBonchon.this);
			mAct.addObserver(this);
			updateLayout();
		}
		try {
			path_vdo = storageManager.getPathAds("/vdo/");
			fileNamesVdo = storageManager.getAdsFileName(path_vdo)	;
			// Names ending in .png are not played, so they are left out; one in the list would
			// stop the loop there.
			for (int i = fileNamesVdo.size() - 1; i >= 0; i--) {
				if (fileNamesVdo.get(i).endsWith(".png")) fileNamesVdo.remove(i);
			}

			path_ads_bottom = storageManager.getPathAds("/ads_bottom_type1/");
			fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom)	;

			// currentVdoindex always names the next file to play, so after the first video starts
			// it is 1 and the completion listener carries on from there.
			if(fileNamesVdo != null){
				if( currentVdoindex < fileNamesVdo.size() ){
					if(fileNamesVdo.get(currentVdoindex).endsWith(".png")){

					}else{
						Uri vidFile = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex) );
						videoBanner.setVideoURI(vidFile);
						videoBanner.start();
						videoBanner.setOnCompletionListener(vdoCompleteion)	;
						videoBanner.setOnPreparedListener(vdoPrepared);
						videoBanner.setVisibility(View.VISIBLE);
						videoBanner.setOnErrorListener(vdoError);
						currentVdoindex++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes 3 and 4 build fresh row layouts on every call, so the rows never keep children from an
	 * earlier update; other sizes change only the orientation or weight of layoutQueue.
	 */
	private void setValueChild(int boardSize) {
		switch (boardSize) {
		case 1:
			layoutQueue.setOrientation(LinearLayout.HORIZONTAL);

			break;
		case 2:
			layoutQueue.setOrientation(LinearLayout.HORIZONTAL);
			layoutQueue.setWeightSum(2);
			break;
		case 3:
			// two row
			layoutTop = new LinearLayout(this);
			layoutTop.setOrientation(LinearLayout.HORIZONTAL);

			layoutBottom = new LinearLayout(this);
			layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
			layoutBottom.setWeightSum(2);

			layoutQueue.setOrientation(LinearLayout.VERTICAL);
			break;
		case 4:
			// two row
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
	 * Board count of the last rebuild, used so the bottom banner reloads only when it changes,
	 * e.g. 2 to 3 loads /ads_bottom_type3/.
	 */
	private int lastBoardSize = 0;
	private void updateLayout() {
		BoardModel.QueueLineList []boardGroupData = MainActivity.boardQueueList.queue_line_list;
		// With no lines left, the switch to signage waits until every queued announcement has
		// played; until then, each update just returns and the current board stays on screen.
		if(MainActivity.boardQueueList.show_signage_flag == 1 && (boardGroupData == null || boardGroupData.length == 0)){
			//{{ ###################### call sound final and goto signage ###################################################
			if(isSoundSuccess && soundQueue.size()==0){
				if (videoBanner != null) {
					videoBanner.stopPlayback();
					videoBanner = null;
				}
				Intent intPage = new Intent(this, Signage.class);
				intPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intPage);
				overridePendingTransition(0, 0);
				finish();
			}
			//}} ###################### call sound final and goto signage ###################################################
		}
		else{

			int boardSize = boardGroupData == null ? 0 : boardGroupData.length;
			if (lastBoardSize != boardSize) {
				lastBoardSize = boardSize;
				getBanner();
			}
			setValueChild(boardSize);

			// Old items and row layouts are removed before rebuilding, so repeated updates don't
			// stack views.
			layoutQueue.removeAllViewsInLayout();
			ItemCallQueueBonchon item;
			for (int i = 0; i < boardSize; i++) {
				item = new ItemCallQueueBonchon(this);
				item.setDefault(boardGroupData[i], i);

				// Placement example: for 3, item 0 fills the top row and items 1 and 2 share the
				// bottom row; for 4, items 0 and 1 go on top and 2 and 3 below.
				if (boardSize == 1) {// row 1
					layoutQueue.addView(item, params1);
				} else if (boardSize == 2) {// row 1
					params2.rightMargin = 5;
					layoutQueue.addView(item, params2);
				} else if (boardSize == 3) {// row 1
					if (i == 0) {
						layoutTop.addView(item, params1);
					} else {// row 2
						params2.rightMargin = 5;
						layoutBottom.addView(item, params2);
					}

				} else {
					if (i < 2) {
						// row 1
						params2.rightMargin = 5;
						layoutTop.addView(item, params2);
					} else {
						// row 2
						params2.rightMargin = 5;
						layoutBottom.addView(item, params2);
					}

				}
				item.setQueue(boardGroupData[i]);
			}
			// The rows are attached to layoutQueue only after they are filled, with the bottom row
			// set 5 apart from the top.
			switch (boardSize) {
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
	}

	/**
	 * Starts the head of soundQueue only when nothing is playing; the last argument polls, and
	 * since Java evaluates arguments left to right, every peek reads the same entry before it is
	 * removed.
	 */
	protected synchronized void playSound() {
		if (isSoundSuccess && soundQueue.size() > 0) {
			if(music == null){
				music = new Sound(QueueForBonchon.this,
						soundQueue.peek().queue_sound, soundQueue.peek().isOrder,
						soundQueue.peek().lang_id, soundQueue.peek().lang,
						soundQueue.peek().lang_id_2, soundQueue.poll().lang_2);

				// The banner video is muted while an announcement plays and its volume is restored
				// in the stop listener.
				if(mpVdo != null){
					mpVdo.setVolume(0, 0);
				}
			}

			music.setStopListener(new Sound.OnSoundEndListener() {
				@Override
				public void onStop(boolean isSuccess) {
					// Clearing music and the flag before calling playSound again lets the next
					// queued entry start, whether this sound succeeded or not.
					music = null;
					isSoundSuccess = true;
					try {
						if(mpVdo != null){
							mpVdo.setVolume(maxVolume, maxVolume);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Chains straight into the next queued entry, so announcements play back to
					// back without waiting for another update.
					playSound();
				}
			});

			music.playSong();
			// Cleared after starting so an update arriving mid-sound only queues and does not
			// start a second Sound.
			isSoundSuccess = false;
		}
	}

	/**
	 * Queues one announcement per entry of announce_list, each with the language settings from
	 * checkSound and isOrder false.
	 */
	private void reCall() {		// decide to re call
		if (MainActivity.boardQueueList != null) {
			String[] arrSound = MainActivity.boardQueueList.announce_list;
			if (arrSound != null && arrSound.length > 0) {
				for(int j=0;j<arrSound.length;j++) {
					Log.e("queue_number recall", arrSound[j]);
					String[] sound = checkSound();
					soundQueue.offer(new QueueSound(-1, arrSound[j], false,sound[0], sound[1], sound[2], sound[3]));
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		checkSound();
		reCall();
		updateLayout();
		playSound();


	}

	/**
	 * Returns lang_id, lang, lang_id_2 and lang_2, starting from "1", "TH", "0" and "None". When
	 * ValidateUtils.isEmpty(announce_data_list) returns true, a non-zero language_id on the first
	 * entry wins and "TH_SPEED" is used only for a type 2 entry when isOrderBBQ is false for the
	 * company. Otherwise the board's language ids are used, and a board language_id of "1" keeps
	 * "TH" without a lookup.
	 */
	public String[] checkSound (){
		String[] sound = new String[4];
		String lang_id = "1";
		String lang = "TH";
		String lang_id_2 = "0";
		String lang_2 = "None";

		if(ValidateUtils.isEmpty(MainActivity.boardQueueList.announce_data_list)){
			if(!(MainActivity.boardQueueList.announce_data_list[0].language_id == 0)){
				lang_id = String.valueOf(MainActivity.boardQueueList.announce_data_list[0].language_id);

				if(configCompanyID.isOrderBBQ(MainActivity.boardDetail.board_data.company_id) || MainActivity.boardQueueList.announce_data_list[0].type != 2){
					lang = getSoundLanguage(pLang,lang_id);
				}else {
					lang = "TH_SPEED";
				}
			}
			else{
				lang_id =  MainActivity.boardQueueList.language_id;
				lang = getSoundLanguage(pLang,lang_id);
				if(!(MainActivity.boardQueueList.language2_id == null) ) {
					lang_id_2 = MainActivity.boardQueueList.language2_id;
					lang_2 = getSoundLanguage(pLang,lang_id_2);
				}
			}
		}else{
			if(!(MainActivity.boardQueueList.language_id  == null)){
				if(!lang_id.equals(MainActivity.boardQueueList.language_id)){
					lang_id = MainActivity.boardQueueList.language_id;
					lang = getSoundLanguage(pLang,lang_id);
				}
			}
			if(!(MainActivity.boardQueueList.language2_id   == null)) {
				lang_id_2 = MainActivity.boardQueueList.language2_id;
				lang_2 = getSoundLanguage(pLang,lang_id_2);
			}
		}
		sound[0]= lang_id; sound[1]= lang; sound[2]= lang_id_2; sound[3]=lang_2;
		return sound;
	}

	/**
	 * Linear search of the language list; the first entry whose id matches gives the value, and
	 * with no match the result is "TH".
	 */
	public String getSoundLanguage(P_Lang pLang,String lang_id){
		String sound_language = "TH";
		if(pLang != null){
			if (ValidateUtils.isEmpty(pLang.getLanguageList())) {
				for (int i = 0; i < pLang.getLanguageList().size(); i++) {
					if(lang_id.equals(pLang.getLanguageList().get(i).getLang_id())){
						sound_language = pLang.getLanguageList().get(i).getLang_value();
						return sound_language;
					}
				}
			}
		}
		return sound_language;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Observers are removed before unregistering so no update reaches this activity while it
		// is torn down.
		if (mAct != null) {
			mAct.deleteObservers();
			mAct.unregisterAutoUpdate();
		}
		videoBanner = null;
		fileNamesVdo = null;
		path_vdo = null;
		// Once soundQueue is null, a later call to playSound or reCall would fail, so updates must
		// stop first, as they do above, and so must the announcement playing now.
		soundQueue = null;
		if (music != null) {
			music.stop();
		}
		music = null;

	}

	private int currentVdoindex = 0;
	/**
	 * Used as the video volume both on prepare and after an announcement; nothing here assigns it,
	 * so it stays 0.
	 */
	private float maxVolume = 0;
	/**
	 * Chooses the bottom image folder by board count; a count of 0 or above 4 leaves the current
	 * banner as it is.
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

	private void getBottomBanner(String pathBanner) {
		path_ads_bottom = storageManager.getPathAds(pathBanner);
		fileNamesAdsBottom = storageManager.getAdsFileName(path_ads_bottom);

		// Starts the fade cycle over the folder's files from index 0.
		fadeAnimation.animate(ivBanner, path_ads_bottom, fileNamesAdsBottom, 0, true);
	}


	/** video Completion Listener */
	MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if( fileNamesVdo != null  && currentVdoindex < fileNamesVdo.size() ){
				if ( fileNamesVdo.get(currentVdoindex).endsWith(".png") ) {

				} else {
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
				currentVdoindex  = 0;
				if ( fileNamesVdo.get(currentVdoindex).endsWith(".png") ) {

				} else {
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
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Kept so playSound and its stop listener can mute and restore the active video.
			mpVdo = mp;
			mpVdo.setVolume(maxVolume, maxVolume);
		}
	};

	MediaPlayer.OnErrorListener vdoError = new  MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error handled, so VideoView shows no error dialog and does
			// not call the completion listener for the failed file.
			return true;
		}
	};
}
