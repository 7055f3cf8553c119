/*
 * Runs a three-line queue board: it shows the current call of each queue line in three fixed
 * slots, rotates center videos and image entries, shows a header banner and a right-side slider,
 * and announces calls by sound. onCreate binds the slots, registers an AutoUpdateObserver when the
 * board has lines, renders the stored board data and starts the media rotation. Each server
 * response reaches onResponse, which queues sounds in the SoundController, then either switches
 * screen or refreshes the slots, then starts playback. Sounds play one at a time: music is null
 * while idle, isSoundSuccess gates startCallQueue, and onStop chains to the next sound.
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
import com.valtabex.queq.activity.signage.SignageScreenFirstActivity;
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
 * update is empty; the AutoUpdateObserver registration is what drives the screen, through
 * onResponse and onStop.
 */
public class Queue3G_AfterYou extends Activity implements Observer, AutoUpdateObserver.CallBackQueueListner, Sound.OnSoundEndListener {
	RelativeLayout layoutMain;
	private ViewFlipper ivBannerRight;
	ImageView ivBannerTop;
	TextView tvTitle;
	VideoView videoView;
	ArrayList<String> fileNamesVdo;
	ArrayList<String> fileNamesAdsHeader;
	ArrayList<String> fileNamesAdsRight;
	ArrayList<String> fileNameVdoMyBand;
	/**
	 * Index of the next entry in fileNamesVdo to show; each started entry increments it, so after
	 * a clip starts it points past that clip.
	 */
	int currentVdoindex = 0;
	String path_vdo;
	String path_ads_right;
	String path_ads_header;
	String path_vdo_myband;

	/**
	 * Three slots; slot i shows queue_line_list[i], and lines past the third are not shown.
	 */
	LayoutTemplate[] lynTemplate = null;
	/**
	 * queue_id of the last call queued for announcement, so the same call is not queued again on a
	 * later refresh.
	 */
	int q_id = 0;
	int currentLoopMusic = 0;
	/**
	 * Local sound queue used by reCall, callOrder, the no-argument updateLayoutData and playSound;
	 * startCallQueue drains the SoundController's queue instead.
	 */
	Queue<QueueSound> soundQueue = new LinkedList<QueueSound>();
	MediaPlayer mpVdo;
	/**
	 * Volume applied when a clip is prepared: 0 for regular videos, and 5 or 0 for a
	 * signage_myband clip depending on whether the last sound succeeded.
	 */
	float maxVolume = 0f;
	StorageManager storageManager;
	P_Lang pLang = new P_Lang();
	private SoundController soundController;
	private ScreenController screenController;
	private SliderLayout sliderRight;
	FadeAnimation fadeAnimation;
	ConfigCompanyID configCompanyID;
	AutoUpdateObserver mAct;
	Sound music;
	/**
	 * Gate for startCallQueue and startSignage; startCallQueue sets it false when a sound starts,
	 * and onStop restores it from the sound's result.
	 */
	boolean isSoundSuccess = true;
	/**
	 * Cycles 1..count_chenge_sound: with 5 it goes 1,2,3,4,5, is reset to 0 and incremented back
	 * to 1.
	 */
	private int count_sound_random = 1;
	private int sound_number = 0;
	private int count_chenge_sound = 5;
	/**
	 * True while a clip from signage_myband plays; only then is mpVdo ducked and restored around
	 * announcements.
	 */
	private boolean isVdoMyBand = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen ON
		setContentView(R.layout.queue_layout_3_afteryou);
		soundController = new SoundController(this);
		screenController = new ScreenController(this);
		storageManager = new StorageManager(this);
		fadeAnimation = new FadeAnimation(this);
		configCompanyID = new ConfigCompanyID(this);
		pLang = getLangList.get(this);

		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		ivBannerRight = (ViewFlipper) findViewById(R.id.ivBannerRight);
		ivBannerTop = (ImageView) findViewById(R.id.ivBannerTop);
		videoView = (VideoView) findViewById(R.id.vdoView);
		tvTitle = (TextView) findViewById(R.id.tvText);
		sliderRight = (SliderLayout) findViewById(R.id.sliderRight);


		// Slots are bound in the order b1, b2, b3; idx advances on the last assignment of each
		// block.
		lynTemplate = new LayoutTemplate[3];
		int idx = 0;
		lynTemplate[idx] = new LayoutTemplate();
		lynTemplate[idx].imgQueqNow = (ImageView) findViewById(R.id.box_g3_b1_current_img);
		lynTemplate[idx].txQueqNow = (TextView) findViewById(R.id.box_g3_b1_current_qno);
		lynTemplate[idx++].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g3_b1);

		lynTemplate[idx] = new LayoutTemplate();
		lynTemplate[idx].imgQueqNow = (ImageView) findViewById(R.id.box_g3_b2_current_img);
		lynTemplate[idx].txQueqNow = (TextView) findViewById(R.id.box_g3_b2_current_qno);
		lynTemplate[idx++].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g3_b2);

		lynTemplate[idx] = new LayoutTemplate();
		lynTemplate[idx].imgQueqNow = (ImageView) findViewById(R.id.box_g3_b3_current_img);
		lynTemplate[idx].txQueqNow = (TextView) findViewById(R.id.box_g3_b3_current_qno);
		lynTemplate[idx++].txtQueqName = (TextView) findViewById(R.id.txtQueqName_g3_b3);

		Log.d("checkActivity : ", "3g after");

		// With no lines, mAct stays null and no updates arrive; this call to updateLayoutData
		// relies on mAct having been created just above.
		if (MainActivity.boardQueueList != null && MainActivity.boardQueueList.queue_line_list.length > 0) {

			mAct = new AutoUpdateObserver(this, this);
			mAct.addObserver(this);
			updateLayoutData(MainActivity.boardQueueList);
		}





		try {
			path_vdo = storageManager.getPathAds("/vdo/");
			fileNamesVdo = storageManager.getAdsFileName(path_vdo);

			path_ads_right = storageManager.getPathAds("/signage/right/");
			fileNamesAdsRight = storageManager.getAdsFileName(path_ads_right);
			path_ads_header = storageManager.getPathAds("/signage/header/");
			fileNamesAdsHeader = storageManager.getAdsFileName(path_ads_header);

			path_vdo_myband = storageManager.getPathAds("/signage_myband/");
			fileNameVdoMyBand = storageManager.getAdsFileName(path_vdo_myband);

			// A .png entry goes to AdsCenter; any other entry plays as a video. The index is
			// advanced so vdoCompleteion picks the next entry.
			if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {

				if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
					AdsCenter();
				} else {
					Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
					videoView.setVideoURI(uri);
					videoView.start();
					videoView.setOnCompletionListener(vdoCompleteion);
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
					currentVdoindex++;
				}
			}

		} catch (Exception e) {
			// A failure while listing or starting media is logged and leaves the center area idle.
			e.printStackTrace();
		}

		AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// The header shows only the first header file; the right-side files are handed to
		// FadeAnimation as a slide show.
		AdsHeader();
		fadeAnimation.animationSlide(sliderRight, path_ads_right, fileNamesAdsRight);

	}

	/**
	 * show ads Header
	 */
	private void AdsHeader() {
		try {
			if (fileNamesAdsHeader != null) {
				// An empty list throws at get(0), which the catch below logs, leaving the banner
				// unchanged.
				File imgFile = new File(path_ads_header + fileNamesAdsHeader.get(0));
				Drawable d = Drawable.createFromPath(imgFile.getAbsolutePath());
				ivBannerTop.setImageDrawable(d);
				ivBannerTop.setScaleType(ImageView.ScaleType.FIT_XY);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(boolean isSuccess, ApiModel.RequestQueueList response) {
		Log.i("Queue2G:obServer", "update");
		if (Queue4G.strLogs.equals("")) {

		}

		// Acts only when the update flag is set and the request succeeded. The flag is
		// cleared so the same update is not handled twice.
		if (Queue4G.isUpdateDisplay && isSuccess) {
			// Sounds are queued first so that updateLayoutData sees a non-empty sound queue and
			// stays on this screen instead of switching away before the calls are announced.
			getCallQueue(response);
			getCallOrder(response);
			updateLayoutData(response);
			startCallQueue();
			Queue4G.isUpdateDisplay = false;
		}
	}

	@Override
	public void onStop(boolean isSuccess) {
		// Called when a Sound ends; clearing music lets startCallQueue build the next Sound, so
		// announcements play back to back until the queue is empty.
		isSoundSuccess = isSuccess;

		try {
			if (mpVdo != null && isVdoMyBand)
				mpVdo.setVolume(5f, 5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		music = null;
		startCallQueue();
	}

	MediaPlayer.OnPreparedListener vdoPrepared = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mediaplayer) {

			// The player is kept in mpVdo so announcements can mute and restore a signage_myband
			// clip.
			mediaplayer.setVolume(0.05f, 0.05f);
			mpVdo = mediaplayer;
			mpVdo.setVolume(maxVolume, maxVolume);
		}
	};

	/**
	 * เล่น vdo ถัดไปหรือวนกลับ ไป vdo แรก
	 */

	MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
		// Example with entries [a.mp4, b.png]: after a.mp4 the index is 1, so b.png goes to
		// AdsCenter. With [a.mp4, b.mp4], after b.mp4 the index equals the size, so a random
		// signage_myband clip plays if any exist; otherwise the index wraps to 0.
		public void onCompletion(MediaPlayer mediaplayer) {
			if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {

				if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
					AdsCenter();
				} else {
					Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
					maxVolume = 0f;
					videoView.setVideoURI(uri);
					videoView.start();
					videoView.setOnCompletionListener(vdoCompleteion);
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
					currentVdoindex++;
					isVdoMyBand = false;
				}
			} else {

				if (currentVdoindex == fileNamesVdo.size() && fileNameVdoMyBand.size() > 0) {
					Random rand = new Random();
					// The clip is chosen at random each time, so the same clip can repeat.
					Uri uri = Uri.parse(path_vdo_myband + fileNameVdoMyBand.get(rand.nextInt(fileNameVdoMyBand.size())));
					// The clip is muted when the last announcement did not end successfully.
					if (isSoundSuccess) {
						maxVolume = 5f;
					} else {
						maxVolume = 0f;
					}

					videoView.setVideoURI(uri);
					videoView.start();
					videoView.setOnCompletionListener(vdoCompleteion);
					videoView.setOnPreparedListener(vdoPrepared);
					videoView.setVisibility(View.VISIBLE);
					// Resetting to 0 makes the next completion start again at the first regular
					// entry.
					currentVdoindex = 0;
					isVdoMyBand = true;
				} else {
					currentVdoindex = 0;
					if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
						AdsCenter();
					} else {
						Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
						maxVolume = 0f;
						videoView.setVideoURI(uri);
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

	};

	/**
	 * show ads center
	 */
	private void AdsCenter() {
		// Hides the video, advances past the current entry and runs the adscenter animation on the
		// video view; when the animation ends it starts the next entry, or wraps to the first.
		// Consecutive .png entries chain through the animation-end callback, not by looping.
		try {
			final Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
			videoView.setVisibility(View.GONE);
			currentVdoindex++;

			Animation animDown = AnimationUtils.loadAnimation(this, R.anim.adscenter);
			animDown.setAnimationListener(new Animation.AnimationListener() {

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
							videoView.setVideoURI(uri);
							videoView.start();
							videoView.setOnCompletionListener(vdoCompleteion);
							videoView.setVisibility(View.VISIBLE);
							currentVdoindex++;
						}
					} else {
						currentVdoindex = 0;
						if (fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
							AdsCenter();
						} else {
							Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
							videoView.setVideoURI(uri);
							videoView.start();
							videoView.setOnCompletionListener(vdoCompleteion);
							videoView.setVisibility(View.VISIBLE);
							currentVdoindex++;
						}
					}
				}
			});
			videoView.startAnimation(animDown);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * update all views from MainActivity.boardQueueList
	 */
	protected void updateLayoutData() {
		// At the start of each sound cycle the second language is reset, and the board's
		// language2_id is cleared, so the second-language checks below are skipped on this pass.
		if (count_sound_random == 1) {
			Sound.lang_id_2 = "0";
			Sound.lang_2 = "None";
			MainActivity.boardQueueList.language2_id = null;
		}

		if (MainActivity.boardQueueList == null) {
			return;
		}

		// A signage flag of 1 opens a signage screen and finishes this one.
		if (MainActivity.boardQueueList.show_signage_flag == 1) {
			if (configCompanyID.isHorizontalShop()) {
				startActivity(SignageAfterYou.class);
			} else {
				startActivity(SignageScreenFirstActivity.class);
			}
			return;
		}
		if (MainActivity.boardQueueList.queue_line_list == null && MainActivity.boardQueueList.queue_line_list.length <= 0) {
			return;
		}

		int length = MainActivity.boardQueueList.queue_line_list.length;
		// Three lines keep this screen; 0, 1, 2 and 4 lines open the matching board screen, using
		// the AfterYou variants for horizontal shops, and finish this one. The method still runs
		// to its end after that.
		switch (length) {
			case 0:
				startActivity(Queue0G.class);
				break; // ไม่มีคิว
			case 1:
				if (configCompanyID.isHorizontalShop()) {
					startActivity(Queue1G_AfterYou.class);
				} else {
					startActivity(Queue1G.class);
				}
				break; // 1 แถว
			case 2:
				if (configCompanyID.isHorizontalShop()) {
					startActivity(Queue2G_AfterYou.class);
				} else {
					startActivity(Queue2G.class);
				}
				break; // 2 แถว
			case 4:
				if (configCompanyID.isHorizontalShop()) {
					startActivity(Queue4G_AfterYou.class);
				} else {
					startActivity(Queue4G.class);
				}
				break;
			default:
				break;
		}

		BoardModel.QueueLineList[] queue_line_list = MainActivity.boardQueueList.queue_line_list;
		if (queue_line_list.length <= 0)
			return;

		if (MainActivity.boardQueueList.announce_data_list != null && MainActivity.boardQueueList.announce_data_list.length > 0) {
			// A non-zero announcement language wins. Its language value is looked up in pLang,
			// type 2 uses "TH_SPEED" unless the company is OrderBBQ, and the second language is
			// reset to none.
			if (MainActivity.boardQueueList.announce_data_list[0].language_id != 0) {
				Sound.lang_id = String.valueOf(MainActivity.boardQueueList.announce_data_list[0].language_id);
				if (pLang != null) {
					if (pLang.getLanguageList() != null && pLang.getLanguageList().size() > 0) {
						for (int i = 0; i < pLang.getLanguageList().size(); i++) {
							if (Sound.lang_id.equals(pLang.getLanguageList().get(i).getLang_id())) {
								if (!configCompanyID.isOrderBBQ(MainActivity.boardDetail.board_data.company_id) && MainActivity.boardQueueList.announce_data_list[0].type == 2) {
									Sound.lang = "TH_SPEED";
								} else {
									Sound.lang = pLang.getLanguageList().get(i).getLang_value();
								}
								break;
							}
						}
					}

					Sound.lang_id_2 = "0";
					Sound.lang_2 = "None";
				}
			} else {
				// Otherwise the board language is used, and sound_number becomes its index in
				// pLang's language list.
				Sound.lang_id = MainActivity.boardQueueList.language_id;
				if (pLang != null && pLang.getLanguageList() != null && pLang.getLanguageList().size() > 0) {
					for (int i = 0; i < pLang.getLanguageList().size(); i++) {
						if (Sound.lang_id.equals(pLang.getLanguageList().get(i).getLang_id())) {
							sound_number = i;
							break;
						}
					}
				}
				// The second language is looked up only when the board gives one that differs from
				// the current Sound.lang_id_2.
				if (MainActivity.boardQueueList.language2_id != null && !Sound.lang_id_2.equals(MainActivity.boardQueueList.language2_id)) {
					Sound.lang_id_2 = MainActivity.boardQueueList.language2_id;
					if (pLang != null && pLang.getLanguageList() != null && pLang.getLanguageList().size() > 0) {
						for (int i = 0; i < pLang.getLanguageList().size(); i++) {
							if (Sound.lang_id_2.equals(pLang.getLanguageList().get(i).getLang_id())) {
								Sound.lang_2 = pLang.getLanguageList().get(i).getLang_value();
								break;
							}
						}
					}
				}
			}
		} else {
			// The lookup runs only when the board language changed, so sound_number keeps its
			// value otherwise.
			if (!Sound.lang_id.equals(MainActivity.boardQueueList.language_id)) {
				Sound.lang_id = MainActivity.boardQueueList.language_id;
				if (pLang != null && pLang.getLanguageList() != null && pLang.getLanguageList().size() > 0) {
					for (int i = 0; i < pLang.getLanguageList().size(); i++) {
						if (Sound.lang_id.equals(pLang.getLanguageList().get(i).getLang_id())) {
							sound_number = i;
							break;
						}
					}
				}
			}

			if (MainActivity.boardQueueList.language2_id != null && !Sound.lang_id_2.equals(MainActivity.boardQueueList.language2_id)) {
				Sound.lang_id_2 = MainActivity.boardQueueList.language2_id;
				if (pLang != null && pLang.getLanguageList() != null && pLang.getLanguageList().size() > 0) {
					for (int i = 0; i < pLang.getLanguageList().size(); i++) {
						if (Sound.lang_id_2.equals(pLang.getLanguageList().get(i).getLang_id())) {
							Sound.lang_2 = pLang.getLanguageList().get(i).getLang_value();
							break;
						}
					}
				}
			}
		}

		// Each slot with a matching queue line shows that line's first call, or the no-queue text
		// and default avatar when the line has no calls.
		for (int i = 0; i < lynTemplate.length; i++) {
			LayoutTemplate lt = lynTemplate[i];

			if (i < queue_line_list.length) {
				BoardModel.QueueLineList qLine = queue_line_list[i];
				// assign data to view
				if (qLine.queue_call_list != null && qLine.queue_call_list.length != 0) { // มีคิว เรียก
					if (!TextUtils.isEmpty(qLine.queue_call_list[0].picture_url)) {
						BitmapManager.INSTANCE.loadBitmap(this, qLine.queue_call_list[0].picture_url, lt.imgQueqNow, 121, 100);
					} else {
						lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
					}

					// Names over 20 characters show their first 20 followed by "...": a
					// 25-character name is shown as 23 characters.
					if (qLine.queue_call_list[0].full_name.length() > 20) {
						lt.txtQueqName.setText(qLine.queue_call_list[0].full_name.subSequence(0, 20) + "...");
					} else {
						lt.txtQueqName.setText(qLine.queue_call_list[0].full_name);
					}

					lt.txQueqNow.setText(qLine.queue_call_list[0].queue_number);
					// add sound
					ArrayList<Integer> soundQueueList = new ArrayList<Integer>();
					// An announcement is considered only for the line the board last called, and
					// only when its first call differs from q_id.
					if (MainActivity.boardQueueList.last_call_queue_line_id == qLine.queue_line_id && q_id != qLine.queue_call_list[0].queue_id) {
						currentLoopMusic = 0;
						if (currentLoopMusic < 1) {
							q_id = qLine.queue_call_list[0].queue_id;
							soundQueueList.add(q_id);
							if (!soundQueueList.contains(q_id)) {
								soundQueue.offer(new QueueSound(q_id, qLine.queue_call_list[0].queue_number, false));
							}
						}
					}
				} else { // ไมมีคิว เรียก
					// Bonchon boards and the other branch produce the same no-queue display here.
					if (MainActivity.boardDetail != null && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
						lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
						lt.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
						lt.txtQueqName.setText("");
					} else {
						if (qLine.queue_call_list == null || qLine.queue_call_list.length == 0) {
							lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
							lt.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
							lt.txtQueqName.setText("");
						}
					}
				}
			}
		}

		System.gc();

	}

	/**
	 * เปิด activity ใหม่แล้วปิดหน้านี้
	 *
	 * @param target
	 */
	public void startActivity(Class<?> target) {
		if (target != null) {
			Intent refresh = new Intent(getBaseContext(), target);
			refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(refresh);
			this.finish();
		}
	}

	/**
	 * reCall , list all && order
	 */
	private void reCall() {
		// Queues every entry of announce_list as a queue announcement with id -1.
		if (MainActivity.boardQueueList != null) {
			String[] announce_list = MainActivity.boardQueueList.announce_list;
			if (announce_list != null && announce_list.length > 0) {
				for (int i = 0; i < announce_list.length; i++) {
					soundQueue.offer(new QueueSound(-1, announce_list[i], false));
				}
			}
		}

	}

	private void callOrder() {

		// Queues every entry of announce_order_list as an order announcement with id -2 and
		// isOrder set.
		if (MainActivity.boardQueueList != null) {
			String[] announce_order_list = MainActivity.boardQueueList.announce_order_list;
			if (announce_order_list != null && announce_order_list.length > 0) {
				for (int i = 0; i < announce_order_list.length; i++) {
					soundQueue.offer(new QueueSound(-2, announce_order_list[i], true));
				}
			}
		}

	}

	/**
	 * Plays the head of soundQueue only when no Sound is active. peek and poll both take the same
	 * head element, and the stop listener calls playSound again, draining the queue one sound at a
	 * time.
	 */
	protected void playSound() {
		if (soundQueue.size() > 0 && music == null) {

			music = new Sound(Queue3G_AfterYou.this, soundQueue.peek().queue_sound, soundQueue.poll().isOrder, count_sound_random, sound_number);
			// count_sound_random is passed to the Sound before it advances through its 1..5 cycle.
			if (count_sound_random == count_chenge_sound) {
				count_sound_random = 0;
			}
			count_sound_random++;

			// With a second language set, only the sound just taken plays, and the rest of the
			// local queue is dropped.
			if (!Sound.lang_id_2.equals("0")) {
				soundQueue.clear();
			}

			// A signage_myband clip is muted during the announcement and restored to maxVolume by
			// the stop listener.
			if (mpVdo != null && isVdoMyBand)
				mpVdo.setVolume(0f, 0f);
			music.setStopListener(isSuccess -> {
				music = null;
				isSoundSuccess = isSuccess;

				try {
					if (mpVdo != null && isVdoMyBand)
						mpVdo.setVolume(maxVolume, maxVolume);
				} catch (Exception e) {
					e.printStackTrace();
				}
				playSound();
			});
			music.playSong();
		}
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	/**
	 * release views and references
	 */
	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView = null;
		}

		layoutMain.removeAllViews();
		if (mAct != null) {
			mAct.deleteObservers();
			mAct.deleteObserver(this);
			mAct.unregisterAutoUpdate();
			mAct = null;
		}
		MainActivity.isFirstAccess = true;
		if (music != null)
			music.stop();

		ivBannerRight.removeAllViews();
		ivBannerRight = null;
		videoView = null;
		fileNamesVdo = null;
		fileNamesAdsRight = null;

		path_vdo = null;
		path_ads_right = null;
		lynTemplate = null;
		soundQueue = null;
		music = null;

		super.onDestroy();
	}

	/**
	 * Holds the avatar, queue number and name views of one slot.
	 */
	protected class LayoutTemplate {
		public ImageView imgQueqNow;
		public TextView txQueqNow;
		public TextView txtQueqName;
	}

	/**
	 * Returns the SoundController's queue, which is separate from the soundQueue field.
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
	 * Handles a server response: a null or empty response keeps the screen and re-registers, and a
	 * signage flag goes to startSignage. Otherwise the screen is either switched or the slots are
	 * refilled from the response.
	 */
	protected void updateLayoutData(ApiModel.RequestQueueList response) {
		if (response == null) {
			mAct.addObserver(this);
			return;
		}

		if (response.show_signage_flag == 1) {
			startSignage();
			return;
		}
		if (response.queue_line_list == null || response.queue_line_list.length <= 0) {
			mAct.addObserver(this);
			return;
		}

		// Example: a two-line response with no pending sounds switches screen via openBoardQueue.
		// A three-line response, or any response with sounds pending, stays here and refreshes the
		// slots so the calls are announced first.
		if (getSoundQueue().size() == 0 && response.queue_line_list.length != 3) { // สามารถเปลี่ยน action ได้เลย เมื่อม่ีคิว เสียงคิว
			screenController.openBoardQueue(response);
			return;
		}


		BoardModel.QueueLineList[] queue_line_list = MainActivity.boardQueueList.queue_line_list;
		if (queue_line_list.length <= 0)
			return;

		for (int i = 0; i < lynTemplate.length; i++) {
			LayoutTemplate lt = lynTemplate[i];
			if (i < queue_line_list.length) {
				BoardModel.QueueLineList qLine = response.queue_line_list[i];
				// assign data to view
				if (qLine.queue_call_list != null && qLine.queue_call_list.length != 0) { // มีคิว เรียก
					if (!TextUtils.isEmpty(qLine.queue_call_list[0].picture_url)) {
						BitmapManager.INSTANCE.loadBitmap(this, qLine.queue_call_list[0].picture_url, lt.imgQueqNow, 121, 100);
					} else {
						lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
					}

					if (qLine.queue_call_list[0].full_name.length() > 20) {
						lt.txtQueqName.setText(qLine.queue_call_list[0].full_name.subSequence(0, 20) + "...");
					} else {
						lt.txtQueqName.setText(qLine.queue_call_list[0].full_name);
					}

					lt.txQueqNow.setText(qLine.queue_call_list[0].queue_number);

				} else { // ไมมีคิว เรียก
					if (MainActivity.boardDetail != null && configCompanyID.isBonchon(MainActivity.boardDetail.board_data.company_id)) {
						lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
						lt.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
						lt.txtQueqName.setText("");
					} else {
						if (qLine.queue_call_list == null || qLine.queue_call_list.length == 0) {
							lt.imgQueqNow.setImageResource(R.drawable.avater_queuq);
							lt.txQueqNow.setText(getResources().getString(R.string.txNoQueq));
							lt.txtQueqName.setText("");
						}
					}
				}
			}
		}

		// java.util.Observable ignores an observer already registered, so repeated calls add no
		// duplicates.
		mAct.addObserver(this);

		System.gc();
	}

	/**
	 * Switches to signage only when no sound is playing or queued; otherwise nothing happens, and
	 * a later response with the signage flag tries again.
	 */
	private void startSignage() {
		if (isSoundSuccess && getSoundQueue().size() == 0) {
			//set videoview null
			if (videoView != null) {
				videoView.stopPlayback();
				videoView = null;
			}

			mAct.deleteObservers();
			mAct.deleteObserver(this);
			mAct.unregisterAutoUpdate();
			mAct = null;

			screenController.openSignage();
		}
	}

	/**
	 * Synchronized so concurrent calls cannot both start a Sound. isSoundSuccess stays false while
	 * a sound plays, so only onStop's call continues the queue. Each Sound carries its own
	 * language pair from the QueueSound.
	 */
	private synchronized void startCallQueue() {

		if (isSoundSuccess && getSoundQueue().size() > 0) {

			if (music == null) {
				QueueSound q = getSoundQueue().poll();

				music = new Sound(Queue3G_AfterYou.this, q.queue_sound, q.isOrder, q.lang_id, q.lang, q.lang_id_2, q.lang_2);
				try {
					if (mpVdo != null && isVdoMyBand)
						mpVdo.setVolume(0f, 0f);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Routes the end of the sound to onStop, which clears music and calls this method
			// again for the next queued sound.
			music.setStopListener(this);
			music.playSong();
			isSoundSuccess = false;
		}
	}

}
