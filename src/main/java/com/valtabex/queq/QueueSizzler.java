/*
 * Runs a full-screen portrait queue board that shows one or two queue panels above a looping
 * advert video and speaks queue announcements. Board data is read from the static
 * MainActivity.boardQueueList. Each time the AutoUpdateObserver notifies this activity, update
 * queues the new announcement sounds, refreshes the panels, and then plays the queued sounds one
 * at a time, muting the video while each plays. When the board asks for signage and has no queue
 * lines, the activity waits until every sound is done. It then saves what the panels show into a
 * static list, switches to SignageSizzler and finishes.
 */
package com.valtabex.queq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.VideoView;

import com.valtabex.adapters.ItemCallQueueSizzler;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.StorageManager;
import com.valtabex.helper.ValidateUtils;
import com.valtabex.model.BoardModel.QueueLineList;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.services.ConfigCompanyID;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

/**
 * Registered as an Observer of AutoUpdateObserver, so each board refresh arrives through update.
 */
public class QueueSizzler extends Activity implements Observer {

	// debug
	private String TAG = "QueueSizzler";

	// layout
	private LinearLayout layoutParentTop, layoutParentBottom;
	private LinearLayout layoutQueue;
	private LayoutParams params1;
	ConfigCompanyID configCompanyID;

	/**
	 * Static, so it outlives this activity: it keeps each panel's last shown line while signage
	 * runs, and a later instance uses it to refill its panels.
	 */
	private static ArrayList<QueueLineList> saveQueueCallLats = new ArrayList<QueueLineList>();

	// Play Sound
	private AutoUpdateObserver mAct;
	/**
	 * The sound now playing, or null when none is; only one is created at a time.
	 */
	private Sound music;

	// Service
	private Queue<QueueSound> soundQueue = new LinkedList<QueueSound>();
	/**
	 * True while no sound is playing; set false once playSong starts and back to true in the stop
	 * callback.
	 */
	boolean isSoundSuccess = true;
	P_Lang pLang = new P_Lang();

	// Control Value
	private String last_queue_number = "";

	// Video Banner
	private VideoView videoBanner;
	private Uri pathVDO;
	/**
	 * Index of the next video file to play, advanced after each start.
	 */
	int currentVdoindex = 0;
	/**
	 * Volume given to both video channels when a file is prepared and again after each
	 * announcement ends.
	 */
	float maxVolume = 0;
	ArrayList<String> fileNamesVdo;
	String path_vdo;
	FadeAnimation fadeAnimation;

	private int boardSize = 2;
	private int max_size = 2;
	private ArrayList<ItemCallQueueSizzler> itemCallQueueSizzlerArrayList = new ArrayList<ItemCallQueueSizzler>();

	// directory import images
	StorageManager storageManager;
	ArrayList<String> qNoList = new ArrayList<String>();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.queue_for_sizzler);

		// file manager
		storageManager = new StorageManager(this);
		fadeAnimation = new FadeAnimation(this);
		configCompanyID = new ConfigCompanyID(this);
		pLang = getLangList.get(this);

		layoutQueue = (LinearLayout) findViewById(R.id.layoutQueue);

		params1 = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);


		layoutParentTop = new LinearLayout(this);
		layoutParentTop.setOrientation(LinearLayout.HORIZONTAL);
		layoutParentBottom = new LinearLayout(this);
		layoutParentBottom.setOrientation(LinearLayout.HORIZONTAL);

		videoBanner = (VideoView) findViewById(R.id.vdoView);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		maxVolume = 0.5f;

		// The observer and the panels are only set up when board data is already loaded; otherwise
		// this screen gets no updates.
		if (MainActivity.boardQueueList != null) {
			mAct = new AutoUpdateObserver(this);
			mAct.addObserver(this);
			updateLayoutData();
		}
		try {
			path_vdo = storageManager.getPathAds("/ads_sizzler_type_1-2/");
			fileNamesVdo = storageManager.getAdsFileName(path_vdo);
			// Names ending in .png are not played, so they are left out; one in the list would
			// stop the loop there.
			for (int i = fileNamesVdo.size() - 1; i >= 0; i--) {
				if (fileNamesVdo.get(i).endsWith(".png")) fileNamesVdo.remove(i);
			}
			if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
				if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
					Uri vidFile = Uri.parse(path_vdo
							+ fileNamesVdo.get(currentVdoindex));
					videoBanner.setVideoURI(vidFile);
					videoBanner.start();
					videoBanner.setOnCompletionListener(vdoCompleteion);
					videoBanner.setOnPreparedListener(vdoPrepared);
					videoBanner.setVisibility(View.VISIBLE);
					videoBanner.setOnErrorListener(vdoError);
					// The index now points at the next file: with three files it goes 0 to 1 here,
					// and after the third completes it is 3, which the completion listener wraps
					// to 0.
					currentVdoindex++;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Either hands off to signage or fills the panels; the first call with lines builds the panels
	 * and later calls route new lines into the existing ones.
	 */
	public void updateLayoutData() {

		try {
			QueueLineList[] boardGroupData = MainActivity.boardQueueList.queue_line_list;
			if (MainActivity.boardQueueList.show_signage_flag == 1
					&& (boardGroupData == null || boardGroupData.length == 0)) {
				// The switch waits until nothing is playing and nothing is queued, so pending
				// announcements are heard first; since update queues new sounds before calling
				// this, a fresh announcement always defers it.
				if (isSoundSuccess && soundQueue.size() == 0) {
					if (videoBanner != null) {
						videoBanner.stopPlayback();
						videoBanner = null;
					}
					if(ValidateUtils.isEmpty(itemCallQueueSizzlerArrayList)){
						saveQueueCallLats.clear();
						for (ItemCallQueueSizzler itemCallQueueSizzler : itemCallQueueSizzlerArrayList) {
							saveQueueCallLats.add(itemCallQueueSizzler.getSaveBoardData());
						}
					}
					
					Intent intPage = new Intent(this,
							SignageSizzler.class);
					// CLEAR_TOP removes any activities above an existing SignageSizzler in the
					// task, and the zero transition plus finish swap screens without animation.
					intPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intPage.addFlags(Intent.FLAG_FROM_BACKGROUND);
					startActivity(intPage);
					overridePendingTransition(0, 0);
					finish();
				}

			} else {

				// at most two boards are shown
				int boardSize;
				// For example, three lines give two panels and a weight sum of 2, each panel
				// having weight 1 and so half the width; one line gives a single full-width panel.
				if (boardGroupData.length >= 2) {
					boardSize = 2;
				} else {
					boardSize = 1;
				}

				switch (boardSize) {
				case 1:
					layoutQueue.setWeightSum(boardSize);
					break;
				case 2:
					layoutQueue.setWeightSum(boardSize);
					break;
				default:
					break;
				}
				if (boardGroupData.length <= 0) {
					return;
				}
				// True when the list is null or already has panels; an empty list (the start
				// state) falls to the else branch, which builds the panels.
				if(!(itemCallQueueSizzlerArrayList != null && itemCallQueueSizzlerArrayList.size() == 0)){
					// Only the first announcement is used to route lines to panels.
					if(MainActivity.boardQueueList.announce_data_list != null  && MainActivity.boardQueueList.announce_data_list.length > 0){
						for (int i = 0; i < boardGroupData.length; i++) {
							// An announcement starting with "A" goes to panel 0 if the line's
							// first call starts with "A". Any other announcement goes to the last
							// panel by its first character: panel 1, or panel 0 when it is alone.
							if(MainActivity.boardQueueList.announce_data_list[0].text.startsWith("A") && isQueueLineList("A", boardGroupData[i])){
								itemCallQueueSizzlerArrayList.get(0).setQueue(boardGroupData[i]);
							}else if(isQueueLineList(String.valueOf(MainActivity.boardQueueList.announce_data_list[0].text.charAt(0)), boardGroupData[i])){
								itemCallQueueSizzlerArrayList.get(itemCallQueueSizzlerArrayList.size() - 1).setQueue(boardGroupData[i]);
							}
						}
					}
					if(ValidateUtils.isEmpty(MainActivity.boardQueueList.announce_data_list)){
						for (int i = 0; i < boardGroupData.length; i++) {
							if(MainActivity.boardQueueList.last_call_queue_line_id == boardGroupData[i].queue_line_id){
								if(ValidateUtils.isEmpty(boardGroupData[i].queue_call_list)){
									if(MainActivity.boardQueueList.announce_data_list[0].text.equals(boardGroupData[i].queue_call_list[0].queue_number)){
										break;
									}
								}
							}
						}
					}
				}else{
					itemCallQueueSizzlerArrayList = new ArrayList<ItemCallQueueSizzler>();
					for (int i = 0; i < boardSize; i++) {
						ItemCallQueueSizzler itemCallQueueSizzler = new ItemCallQueueSizzler(this);
						itemCallQueueSizzler.setDefault(boardGroupData[i],i);
						
						if(ValidateUtils.isEmpty(saveQueueCallLats)){
							// Each panel is filled either from the board data or from the saved
							// call at the same index; a panel past the saved calls takes the board
							// data.
							itemCallQueueSizzler.setQueue(ValidateUtils.isEmpty(boardGroupData[i].queue_call_list) || i >= saveQueueCallLats.size() ? boardGroupData[i] : saveQueueCallLats.get(i));
						}else{
							itemCallQueueSizzler.setQueue(boardGroupData[i]);	
						}
						
						
						if (i == 0) {
							params1.rightMargin = 5;
						} else {
							params1.rightMargin = 0;
							params1.leftMargin = 5;
						}
						params1.weight = 1f;
						layoutQueue.addView(itemCallQueueSizzler, params1);
						
						itemCallQueueSizzlerArrayList.add(itemCallQueueSizzler);
						
						
						
					}
				}
			}
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized because it is started from update and restarted from the sound's stop callback.
	 */
	protected synchronized void playSound() {
		if (isSoundSuccess && soundQueue.size() > 0) {
			if (music == null) {
				// The four peeks and the final poll all read the same head element; the poll then
				// removes it, so each announcement is played once.
				music = new Sound(this, soundQueue.peek().queue_sound,soundQueue.peek().isOrder, soundQueue
						.peek().lang_id, soundQueue.peek().lang, soundQueue.peek().lang_id_2, soundQueue.poll().lang_2);
				if (mpVdo != null) {
					// The video is muted while an announcement plays.
					mpVdo.setVolume(0f, 0f);
				}
			}
			music.setStopListener(new Sound.OnSoundEndListener() {
				@Override
				public void onStop(boolean isSuccess) {
					music = null;
					isSoundSuccess = true;
					try {
						if (mpVdo != null) {
							mpVdo.setVolume(maxVolume, maxVolume);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Chains to the next queued sound, so the queue drains one sound after another
					// until it is empty.
					playSound();
				}
			});
			music.playSong();
			isSoundSuccess = false;
		}
	}

	/**
	 * Adds one queued sound per entry of announce_list, each using the languages checkSound picks
	 * from the current board data.
	 */
	private void reCall() {
		if (MainActivity.boardQueueList != null) {
			String[] arrSound = MainActivity.boardQueueList.announce_list;
			if (arrSound != null && arrSound.length > 0) {
				for (int j = 0; j < arrSound.length; j++) {
					Log.e("queue_number recall", arrSound[j]);
					String[] sound = checkSound();
					soundQueue.offer(new QueueSound(-1, arrSound[j], false, sound[0], sound[1], sound[2], sound[3]));
				}
			}
		}
	}

	/**
	 * The order matters: sounds are queued before the layout is refreshed, so a signage switch is
	 * deferred while there are announcements to play, and playSound then starts the first one.
	 */
	@Override
	public void update(Observable observable, Object data) {
		checkSound();
		reCall();
		updateLayoutData();
		playSound();
	}


	/**
	 * Player of the current video, taken from onPrepared; it stays null until the first file is
	 * prepared, and the null checks skip volume changes until then.
	 */
	MediaPlayer mpVdo;

	MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// After the last file the index wraps to 0. Names ending in .png were left out in
			// onCreate.
			if (fileNamesVdo != null && currentVdoindex >= fileNamesVdo.size()) {
				currentVdoindex = 0;
				if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
					Uri vidFile = Uri.parse(path_vdo
							+ fileNamesVdo.get(currentVdoindex));
					videoBanner.setVideoURI(vidFile);
					videoBanner.start();
					videoBanner.setOnCompletionListener(vdoCompleteion);
					videoBanner.setOnPreparedListener(vdoPrepared);
					videoBanner.setVisibility(View.VISIBLE);
					videoBanner.setOnErrorListener(vdoError);
					currentVdoindex++;
				}
			} else if (fileNamesVdo != null
					&& currentVdoindex < fileNamesVdo.size()) {
				if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
					Uri vidFile = Uri.parse(path_vdo
							+ fileNamesVdo.get(currentVdoindex));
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
			mpVdo = mp;
			// Set on every prepare, since each new file can come with a new player.
			mpVdo.setVolume(maxVolume, maxVolume);
		}
	};

	MediaPlayer.OnErrorListener vdoError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so the completion listener is not called
			// and playback does not move on to the next file.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the observers and the auto update stops board refreshes from reaching this
		// finished activity.
		if (mAct != null) {
			mAct.deleteObservers();
			mAct.unregisterAutoUpdate();
		}
		videoBanner = null;
		fileNamesVdo = null;
		path_vdo = null;
		soundQueue = null;
		// Stops any announcement still playing when the screen goes away.
		if (music != null) {
			music.stop();
		}
		music = null;

	}

	/**
	 * Writes the text to fileName inside the directory pahtFile, replacing any file of that name;
	 * it returns true on success and false when an IOException is thrown.
	 */
	public boolean writeStringAsFile(String pahtFile, final String fileContents,
			String fileName) {
		try {
			FileWriter out = new FileWriter(new File(pahtFile, fileName));
			out.write(fileContents);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * False when the line has no calls; otherwise only the first call's number is compared, so a
	 * line whose first number is "A012" matches prefix "A".
	 */
	public boolean isQueueLineList(String prefix,QueueLineList boardGroupData ){
		return boardGroupData.queue_call_list != null && boardGroupData.queue_call_list.length > 0 &&
				boardGroupData.queue_call_list[0].queue_number.startsWith(prefix);
	}
	/**
	 * Returns the lang_value of the first entry whose id equals lang_id; "TH" is returned when
	 * pLang is null, when the list check fails, or when no id matches.
	 */
	public String getSoundLanguage(P_Lang pLang, String lang_id) {
		String sound_language = "TH";
		if (pLang != null && ValidateUtils.isEmpty(pLang.getLanguageList())) {
			for (int i = 0; i < pLang.getLanguageList().size(); i++) {
				if (lang_id.equals(pLang.getLanguageList().get(i)
						.getLang_id())) {
					sound_language = pLang.getLanguageList().get(i)
							.getLang_value();
					break;
				}
			}
		}
		return sound_language;
	}

	/**
	 * Returns {lang_id, lang, lang_id_2, lang_2}, starting from {"1", "TH", "0", "None"}; "0" and
	 * "None" mean no second language.
	 */
	public String[] checkSound() {
		String[] sound = new String[4];
		String lang_id = "1";
		String lang = "TH";
		String lang_id_2 = "0";
		String lang_2 = "None";
		
		
		if(ValidateUtils.isEmpty(MainActivity.boardQueueList.announce_data_list)){
			// A nonzero language on the first announcement overrides the board's language, and no
			// second language is set.
			if(MainActivity.boardQueueList.announce_data_list[0].language_id != 0){
				lang_id = String.valueOf(MainActivity.boardQueueList.announce_data_list[0].language_id);
				// Type 2 announcements use the "TH_SPEED" voice except for companies that
				// isOrderBBQ accepts.
				if(!configCompanyID.isOrderBBQ(MainActivity.boardDetail.board_data.company_id) && MainActivity.boardQueueList.announce_data_list[0].type == 2){
					lang = "TH_SPEED";
				}else{
					lang = getSoundLanguage(pLang, lang_id);
				}

	
			}else{
				lang_id = MainActivity.boardQueueList.language_id;
				lang = getSoundLanguage(pLang, lang_id);
				if(MainActivity.boardQueueList.language2_id != null) {
					lang_id_2 = MainActivity.boardQueueList.language2_id;
					lang_2 = getSoundLanguage(pLang, lang_id_2);
				}
			}
		}else{
			// The lookup runs only when the board language differs from the default: with
			// language_id "1" the result keeps "TH" without searching the list.
			if (MainActivity.boardQueueList.language_id != null
					&& !lang_id
					.equals(MainActivity.boardQueueList.language_id)) {
				lang_id = MainActivity.boardQueueList.language_id;
				lang = getSoundLanguage(pLang, lang_id);
			}
			if(MainActivity.boardQueueList.language2_id != null) {
				lang_id_2 = MainActivity.boardQueueList.language2_id;
				lang_2 = getSoundLanguage(pLang, lang_id_2);
			}

		}

		sound[0] = lang_id;
		sound[1] = lang;
		sound[2] = lang_id_2;
		sound[3] = lang_2;

		return sound;
	}

}
