/*
 * Runs a full-screen queue board that shows the current call for two queue lines, surrounded by a
 * header banner, left and right image sliders and a central rotating playlist of videos and
 * images. onCreate binds the two display boxes, registers with an AutoUpdateObserver and reads the
 * ad file lists, then starts the playlist and banners. Each successful update response fills the
 * soundController's queue and the two boxes, then starts announcements. startCallQueue and onStop
 * alternate to play one Sound at a time, using isSoundSuccess as the gate. updateLayoutData can
 * instead hand control to the signage screen or to a board with a different line count.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.SliderLayout;
import com.valtabex.adapters.BitmapManager;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.ApiModel.RequestQueueList;
import com.valtabex.model.BoardModel.QueueLineList;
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
 * Activity for the two-line layout; it is its own observer, update callback and sound-end
 * listener, so all three paths run through this instance.
 */
public class Queue2G_AfterYou extends Activity implements Observer,AutoUpdateObserver.CallBackQueueListner, Sound.OnSoundEndListener{
	ConfigCompanyID configCompanyID;
	StorageManager storageManager;

	RelativeLayout layoutMain;
	ImageView ivBannerTop;
	private ViewFlipper ivBannerLeft;
	private ViewFlipper ivBannerRight;
	VideoView videoView;
	TextView tvTitle;

	File cacheDir;
	ArrayList<String> fileNamesVdo;
	ArrayList<String> fileNamesAdsLeft;
	ArrayList<String> fileNamesAdsRight;
	ArrayList<String> fileNamesAdsHeader;
	ArrayList<String> fileNameVdoMyBand;

    private SliderLayout sliderLeft;
    private SliderLayout sliderRight;

	String path_vdo;
	String path_ads_left;
	String path_ads_right;
	String path_ads_header;
	String path_vdo_myband;

	/**
	 * Index of the next playlist entry in fileNamesVdo; each start of an entry advances it, and
	 * the end of the list wraps it back to 0.
	 */
	int currentVdoindex = 0;

	/**
	 * Two display boxes, one per queue line; updateLayoutData fills entry i from
	 * queue_line_list[i].
	 */
	LayoutTemplate[] lynTemplate = null;
	int q_id = 0;
	int currentLoopMusic = 0;
	Queue<QueueSound> soundQueue = new LinkedList<QueueSound>();
	FadeAnimation fadeAnimation;
	AutoUpdateObserver mAct;
	/**
	 * Volume applied by vdoPrepared to the next prepared video; completion sets it to 0 for normal
	 * videos and to 5 or 0 for a myband video.
	 */
	float maxVolume = 0;
	P_Lang pLang = new P_Lang();
	/**
	 * True when no announcement is playing; startCallQueue sets it false and onStop sets it from
	 * the sound's result, so it gates both new announcements and the switch to signage.
	 */
	boolean isSoundSuccess = true;
	private SoundController soundController;
	private ScreenController screenController;
	/**
	 * Sound now playing; null means startCallQueue may poll the next queued entry.
	 */
	Sound music;

	private int count_sound_random = 1;
	private int sound_number = 0;
	private int count_chenge_sound = 5;

	/**
	 * Marks the playing video as a myband clip, the only kind whose volume is lowered during
	 * announcements and raised after them.
	 */
	private boolean isVdoMyBand = false;
	/**
	 * Player of the current video, captured in vdoPrepared so its volume can be changed later.
	 */
	MediaPlayer mpVdo;

	/**
	 * Sets up a full-screen, always-on display, binds views and controllers, fills the boxes from
	 * MainActivity.boardQueueList, and starts the playlist, header and sliders.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.queue_layout_2_afteryou);
		Log.d("checkActivity : ","2g after");
		soundController = new SoundController(this);
		screenController = new ScreenController(this);
		storageManager = new StorageManager(this);
		fadeAnimation = new FadeAnimation(this);
		configCompanyID = new ConfigCompanyID(this);
		pLang = getLangList.get(this);

		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);
		ivBannerLeft = (ViewFlipper) findViewById(R.id.ivBannerLeft);
		ivBannerRight = (ViewFlipper) findViewById(R.id.ivBannerRight);

		videoView = (VideoView) findViewById(R.id.vdoView);
		tvTitle = (TextView) findViewById(R.id.tvText);

        sliderLeft = (SliderLayout) findViewById(R.id.sliderLeft);
        sliderRight = (SliderLayout) findViewById(R.id.sliderRight);

		lynTemplate = new LayoutTemplate[2];
		lynTemplate[0] = new LayoutTemplate();
		lynTemplate[0].imgQueqNow = (ImageView) findViewById(R.id.box_g2_b1_current_img);
		lynTemplate[0].txQueqNow = (TextView) findViewById(R.id.box_g2_b1_current_qno);
		lynTemplate[0].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g2_b1);

		lynTemplate[1] = new LayoutTemplate();
		lynTemplate[1].imgQueqNow = (ImageView) findViewById(R.id.box_g2_b2_current_img);
		lynTemplate[1].txQueqNow = (TextView) findViewById(R.id.box_g2_b2_current_qno);
		lynTemplate[1].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g2_b2);

		// The data is shown only when a board list exists.
		if (MainActivity.boardQueueList != null
				&& MainActivity.boardQueueList.queue_line_list.length > 0) {

			// Observer registration happens only when a board list exists, so later calls that use
			// mAct depend on this branch having run.
			mAct = new AutoUpdateObserver(this,this);
			mAct.addObserver(this);

			// Layout data
			updateLayoutData(MainActivity.boardQueueList);
		}

		// Uses a folder on external storage when it is mounted, else the app cache directory;
		// failures are only logged.
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(
						android.os.Environment.getExternalStorageDirectory(),
						"QQShop_Landscape");
			} else {
				cacheDir = this.getCacheDir();
			}
			if (!cacheDir.exists())
				cacheDir.mkdirs();

		} catch (Exception e) {
			Log.e("tag", "test: ", e);
		}

		// Each ad source is a folder path from storageManager plus the file names found in it; all
		// five lists feed the playback code below.
		try {
			path_vdo = storageManager.getPathAds("/vdo/");
			fileNamesVdo = storageManager.getAdsFileName(path_vdo);

			// ----left----
			path_ads_left = storageManager.getPathAds("/signage/left/");
			fileNamesAdsLeft = storageManager.getAdsFileName(path_ads_left);

			// ----right----
			path_ads_right = storageManager.getPathAds("/signage/right/");
			fileNamesAdsRight = storageManager.getAdsFileName(path_ads_right);

			// ----header----
			path_ads_header = storageManager.getPathAds("/signage/header/");
			fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);

			// ----myband----
			path_vdo_myband = storageManager.getPathAds("/signage_myband/");
			fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);

			// Starts entry 0 of the playlist: a .png goes to AdsCenter, anything else plays in the
			// VideoView.
			if(fileNamesVdo != null) {
				if (currentVdoindex < fileNamesVdo.size()) {
					if (fileNamesVdo.get(currentVdoindex).endsWith(".png"))
						AdsCenter();
					else {
						Uri u = Uri.parse(path_vdo
								+ fileNamesVdo.get(currentVdoindex));
						videoView.setVideoURI(u);
						videoView.start();

						// Both listeners drive the rest of the playlist: completion picks the next
						// entry, preparation applies maxVolume.
						videoView.setOnCompletionListener(vdoCompleteion);
						videoView.setOnPreparedListener(vdoPrepared);
						videoView.setVisibility(View.VISIBLE);
						currentVdoindex++;

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// set adsbanner
		AdsHeader();
		// Left and right sliders get their own folder paths and file lists.
		fadeAnimation.animationSlide(sliderLeft, path_ads_left, fileNamesAdsLeft);
		fadeAnimation.animationSlide(sliderRight, path_ads_right, fileNamesAdsRight);
	}

	/**
	 * Shows only the first header file as a stretched banner; a null list leaves the banner
	 * untouched and errors are printed.
	 */
	private void AdsHeader(){
		try{

			// set adsbanner
			if(fileNamesAdsHeader!=null){
				String p_banner = path_ads_header + fileNamesAdsHeader.get(0);
				File fbanner = new File(p_banner);
				Drawable d = Drawable.createFromPath(fbanner.getAbsolutePath());

				ivBannerTop.setImageDrawable(d);
				ivBannerTop.setScaleType(ScaleType.FIT_XY);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the prepared player in mpVdo and applies maxVolume, which overrides the 0.05 set
	 * first.
	 */
	MediaPlayer.OnPreparedListener vdoPrepared = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setVolume(0.05f, 0.05f);
			mpVdo = mp;
			mpVdo.setVolume(maxVolume,maxVolume);
		}
	};

	/**
	 * Chooses the next playlist item when a video ends: the next entry while one remains, a random
	 * myband clip once the list is used up, else entry 0 again.
	 */
	MediaPlayer.OnCompletionListener vdoCompleteion = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (fileNamesVdo != null
					&& currentVdoindex < fileNamesVdo.size()) {

				if (fileNamesVdo.get(currentVdoindex)
						.endsWith(".png")) {
					AdsCenter();
				} else {
					Uri u = Uri.parse(path_vdo
							+ fileNamesVdo.get(currentVdoindex));
					// Normal playlist videos are prepared at volume 0.
					maxVolume = 0;

					videoView.setVideoURI(u);
					videoView.start();

					videoView.setOnCompletionListener(vdoCompleteion);
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
					currentVdoindex++;
					isVdoMyBand = false;
				}
			} else if(currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0){
				Uri u = Uri.parse(path_vdo_myband
						+ fileNameVdoMyBand.get(new Random().nextInt(fileNameVdoMyBand.size())));

				// The myband clip is audible only when no announcement is playing; startCallQueue
				// and onStop adjust it later.
				if (isSoundSuccess) {
					maxVolume = 5;
				} else {
					maxVolume = 0;
				}
				videoView.setVideoURI(u);
				videoView.start();

				videoView.setOnCompletionListener(vdoCompleteion);
				videoView.setOnPreparedListener(vdoPrepared);
				videoView.setVisibility(View.VISIBLE);
				// Resetting to 0 makes the playlist restart after the myband clip ends.
				currentVdoindex = 0;
				isVdoMyBand = true;
			} else {
				// Without myband files the playlist simply restarts at entry 0.
				currentVdoindex = 0;
				if (fileNamesVdo.get(currentVdoindex)
						.endsWith(".png")) {
					AdsCenter();
				} else {
					Uri u = Uri.parse(path_vdo
							+ fileNamesVdo.get(currentVdoindex));
					maxVolume = 0;

					videoView.setVideoURI(u);
					videoView.start();

					videoView.setOnCompletionListener(vdoCompleteion);
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
					currentVdoindex++;
					isVdoMyBand = false;
				}
			}
		}
	};

	/**
	 * Applies a server update only when Queue4G.isUpdateDisplay is set and the request succeeded;
	 * sounds are queued before the layout is drawn so updateLayoutData sees the pending count.
	 */
	@Override
	public void onResponse(boolean isSuccess, RequestQueueList response) {
		Log.i("Queue2G:obServer", "update");
		if (!Queue4G.strLogs.equals("")) {

		}
		if (Queue4G.isUpdateDisplay && isSuccess) {
			getCallQueue(response);
			getCallOrder(response);
			updateLayoutData(response);
			startCallQueue();
			// Clearing the shared flag means later responses are ignored until something sets it
			// again.
			Queue4G.isUpdateDisplay = false;
		}
	}

	/**
	 * Called when an announcement ends: records its result, restores the myband clip's volume,
	 * clears music and starts the next queued sound.
	 */
	@Override
	public void onStop(boolean isSuccess) {
		isSoundSuccess = isSuccess;
		try {
			if(mpVdo != null &&isVdoMyBand){
				mpVdo.setVolume(5,5);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		music = null;
		startCallQueue();
	}

	/**
	 * Shows an image entry by hiding the video, advancing the index and running the adscenter
	 * animation on the video view; when the animation ends it moves to the next entry the same way
	 * as vdoCompleteion, wrapping to 0 at the end.
	 */
	private void AdsCenter() {
		try {

			Uri u = Uri.parse(path_vdo
					+ fileNamesVdo.get(currentVdoindex));
			videoView.setVisibility(View.GONE);

			currentVdoindex++;

			// The animation length sets how long the image entry stays before the next one starts.
			Animation fade = AnimationUtils.loadAnimation(Queue2G_AfterYou.this, R.anim.adscenter);
			fade.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Videos started from here get mOnErrorListener, so a failed video skips ahead
					// instead of stopping the rotation.
					if(fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()){
						if (fileNamesVdo.get(currentVdoindex)
								.endsWith(".png"))
							AdsCenter();
						else {
							Uri u = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
							videoView.setVideoURI(u);
							videoView.start();
							videoView.setOnCompletionListener(vdoCompleteion);
							videoView.setOnErrorListener(mOnErrorListener);
							videoView.setVisibility(View.VISIBLE);
							currentVdoindex++;
						}

					} else {
						// After an image that was the last entry, the playlist restarts at entry 0
						// without playing a myband clip.
						currentVdoindex = 0;
						if (fileNamesVdo.get(currentVdoindex)
								.endsWith(".png"))
							AdsCenter();
						else {

							Uri u = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
							videoView.setVideoURI(u);
							videoView.start();
							videoView.setOnCompletionListener(vdoCompleteion);
							videoView.setOnErrorListener(mOnErrorListener);
							videoView.setVisibility(View.VISIBLE);
							currentVdoindex++;
						}
					}


				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {

				}});
			videoView.startAnimation(fade);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases views, detaches from the AutoUpdateObserver and stops any playing Sound.
	 */
	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView = null;
		}
		layoutMain.removeAllViews();

		// Removing observers and unregistering auto updates stops further onResponse calls into
		// this destroyed activity.
		if (mAct != null) {
			mAct.deleteObservers();
			mAct.deleteObserver(this);
			mAct.unregisterAutoUpdate();
			mAct = null;
		}
		// Marks MainActivity's shared isFirstAccess flag as true.
		MainActivity.isFirstAccess = true;
		if(music != null){
			music.stop();
		}

		ivBannerLeft.removeAllViews();
		ivBannerRight.removeAllViews();
		ivBannerLeft = null;
		ivBannerRight = null;
		videoView = null;
		cacheDir = null;
		fileNamesVdo = null;
		fileNamesAdsLeft = null;
		fileNamesAdsRight = null;
		path_vdo = null;
		path_ads_left = null;
		path_ads_right = null;
		lynTemplate = null;
		soundQueue = null;
		music = null;
		super.onDestroy();
	}

	/**
	 * Views of one display box: picture, queue number and caller name.
	 */
	protected class LayoutTemplate {
		public ImageView imgQueqNow;
		public TextView txQueqNow;
		public TextView txtQueqName;
	}

	/**
	 * Pending announcements live in the soundController, not in the soundQueue field.
	 */
	public Queue<QueueSound> getSoundQueue() {
		return soundController.getSoundQueue();
	}

	private void getCallQueue(RequestQueueList response) {
		soundController.getCallQueue(response);
	}

	private void getCallOrder(RequestQueueList response) {
		soundController.getCallOrder(response);
	}

	/**
	 * Decides what the screen shows for a response: signage, another board, or the two boxes
	 * filled with each line's first call.
	 */
	protected void updateLayoutData(RequestQueueList requestQueueList) {
		// With nothing to show, the observer is only re-registered.
		if(requestQueueList == null){
			mAct.addObserver(this);
			return;
		}

		// show_signage_flag 1 asks for signage; startSignage switches only when no sound is
		// playing or pending.
		if(requestQueueList.show_signage_flag == 1){
			startSignage();
			return;
		}

		if (requestQueueList.queue_line_list == null
				|| requestQueueList.queue_line_list.length <= 0) {
			mAct.addObserver(this);
			return;
		}else if (getSoundQueue().size() == 0 && requestQueueList.queue_line_list.length != 2){
			screenController.openBoardQueue(requestQueueList);
			return;
		}


		// The loop bound uses MainActivity.boardQueueList while the shown data comes from
		// requestQueueList.
		QueueLineList[] queueLineList = MainActivity.boardQueueList.queue_line_list;
		if (queueLineList.length <= 0)
			return;

		for (int i = 0; i < lynTemplate.length; i++) {
			LayoutTemplate tempLt = lynTemplate[i];
			if (i < queueLineList.length) {
				// Only the first entry of each line's queue_call_list is shown.
				QueueLineList qLine = requestQueueList.queue_line_list[i];
				if (qLine.queue_call_list != null
						&& qLine.queue_call_list.length != 0) {
					// A non-empty picture_url is loaded into the box at 121 by 100; otherwise the
					// default avatar is shown.
					if (!TextUtils.isEmpty(qLine.queue_call_list[0].picture_url)) {
						BitmapManager.INSTANCE.loadBitmap(this,
								qLine.queue_call_list[0].picture_url,
								tempLt.imgQueqNow, 121, 100);
					} else {
						tempLt.imgQueqNow
								.setImageResource(R.drawable.avater_queuq);
					}
					// Names longer than 20 characters are cut; a 25-character name shows its first
					// 20 characters plus "...".
					if (qLine.queue_call_list[0].full_name.length()>20) {

						tempLt.txtQueqName.setText(qLine.queue_call_list[0].full_name.subSequence(0, 20) + "...");
					}else{
						tempLt.txtQueqName.setText(qLine.queue_call_list[0].full_name);
					}

					tempLt.txQueqNow
							.setText(qLine.queue_call_list[0].queue_number);
				} else if (MainActivity.boardDetail != null
						&& configCompanyID
								.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
					// A line with no calls shows the avatar, the no-queue text and an empty name.
					tempLt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
					tempLt.txQueqNow.setText(getResources().getString(
							R.string.txNoQueq));
					tempLt.txtQueqName.setText("");
				} else {
					if (qLine.queue_call_list == null
							|| qLine.queue_call_list.length == 0) {
						tempLt.imgQueqNow
								.setImageResource(R.drawable.avater_queuq);
						tempLt.txQueqNow.setText(getResources().getString(
								R.string.txNoQueq));

						tempLt.txtQueqName.setText("");
					}
				}
			}}
		// Re-adds this activity as observer after every full update.
		mAct.addObserver(this);
		System.gc();
	}

	/**
	 * Switches to the signage screen only when no announcement is playing or waiting, after
	 * stopping the video and detaching from updates.
	 */
	private void startSignage(){
		if(isSoundSuccess && getSoundQueue().size() == 0){
			// condition to signagePage

			if(videoView != null){
				videoView.stopPlayback();
				videoView = null;
			}

			// Detaching here keeps onResponse from running once the signage screen takes over.
			mAct.deleteObservers();
			mAct.deleteObserver(this);
			mAct.unregisterAutoUpdate();
			mAct = null;

			screenController.openSignage();
		}
	}


	/**
	 * Plays at most one announcement at a time: it runs only when isSoundSuccess is true and the
	 * queue is non-empty, and onStop calls it again for the next one.
	 */
	private synchronized void startCallQueue() {
		if (isSoundSuccess && getSoundQueue().size() > 0) {

			// A Sound is built from the next QueueSound only when none is held, passing both
			// language pairs from the entry.
			if(music == null){
				final QueueSound q = getSoundQueue().poll();
				music = new Sound(this,q.queue_sound,q.isOrder,q.lang_id, q.lang,q.lang_id_2,q.lang_2);

				try {
					// A myband clip is muted while the announcement plays; onStop raises it again.
					if(mpVdo != null &&isVdoMyBand){
						mpVdo.setVolume(0,0);
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}

			music.setStopListener(this);
			music.playSong();
			// Blocks further starts until onStop reports that this sound ended.
			isSoundSuccess = false;

		}
	}

	/**
	 * Observer callback with no effect; updates arrive through onResponse.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * On a playback error the list moves on to its next entry, and returning true keeps the
	 * default error handling from running.
	 */
	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		// Reuses the completion logic, so an error follows the same next-entry and wrap-around
		// rules.
		public boolean onError(MediaPlayer mp, int what, int extra){
			vdoCompleteion.onCompletion(mp);
			return true;
		}
	};
}
