/*
 * A full-screen portrait board shows up to two queue-line columns above a looping advertisement
 * video and speaks each called number. onCreate builds the views and draws
 * MainActivity.boardQueueList with updateLayoutData. It also creates an AutoUpdateObserver with
 * this activity as its listener, so later responses arrive in onResponse. Each successful response
 * queues announcements through reCall, updates or replaces the columns through updateLayoutData,
 * and then drains the queue through playSound. soundQueue and isSoundSuccess gate the audio, and
 * mpVdo is muted while a call plays. When the server asks for signage and sends no lines, the
 * column data is kept in the static saveQueueCallLats and control passes to
 * SignageScreenThirdActivity.
 */
package com.valtabex.queq.activity.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valtabex.UtilKt;
import com.valtabex.adapters.ItemCallQueueSizzler;
import com.valtabex.helper.FadeAnimation;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.helper.util.StorageManager;
import com.valtabex.helper.util.ValidateUtils;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.AutoUpdateObserver;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.R;
import com.valtabex.queq.Sound;
import com.valtabex.queq.activity.signage.SignageScreenThirdActivity;
import com.valtabex.queq.getLangList;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

public class BoardScreenThirdActivity extends Activity implements Observer, AutoUpdateObserver.CallBackQueueListner {

    private String TAG = "BoardScreenThirdActivity";
    ConfigCompanyID configCompanyID;
    StorageManager storageManager;
    SharedPref pref;
    private Uri pathVDO;
    /**
     * Pending announcements in FIFO order: reCall adds them, and playSound removes one at a time.
     * onDestroy sets this to null.
     */
    private Queue<QueueSound> soundQueue = new LinkedList<>();
    private Sound music;
    PreferencesManager preferencesManager;
    ArrayList<String> fileNamesVdo;

    private AutoUpdateObserver mAct;
    /**
     * Static, so it outlives this activity instance. It is filled just before switching to signage
     * and read when a later instance builds its columns.
     */
    private static ArrayList<BoardModel.QueueLineList> saveQueueCallLats = new ArrayList<>();

    /**
     * True while no announcement is playing. playSound sets it false after starting a sound, and
     * the sound's onStop sets it back to true.
     */
    boolean isSoundSuccess = true;

    P_Lang pLang = new P_Lang();
    private VideoView videoBanner;
    private String last_queue_number = "";

    /**
     * Index of the next file in fileNamesVdo to play. After onCreate starts entry 0, it is 1.
     */
    int currentVdoindex = 0;
    String path_vdo;
    FadeAnimation fadeAnimation;
    /**
     * Player of the current advertisement video, captured in vdoPrepared so playSound can mute it
     * and restore it.
     */
    MediaPlayer mpVdo;
    /**
     * Ad video volume, applied to both channels. onCreate ends with it at 0.5, whatever stream
     * volume it read.
     */
    float maxVolume = 0f;
    private LinearLayout layoutQueue,layoutParentTop,layoutParentBottom;
    private LinearLayout.LayoutParams params1;
    private int boardSize = 2;
    private int max_size = 2;

    /**
     * One view per column. While empty, updateLayoutData builds the columns; once filled, it only
     * updates them.
     */
    private ArrayList<ItemCallQueueSizzler> itemCallQueueSizzlerArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.queue_for_sizzler);
        storageManager = new StorageManager(this);
        fadeAnimation = new FadeAnimation(this);
        configCompanyID = new ConfigCompanyID(this);
        pLang = getLangList.get(this);
        pref = new SharedPref(BoardScreenThirdActivity.this);
        preferencesManager = new PreferencesManager(this);
        UtilKt.setLanguage(pref.getLanguageText(), this);
        layoutQueue = (LinearLayout) findViewById(R.id.layoutQueue);
        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParentTop = new LinearLayout(this);
        layoutParentTop.setOrientation(LinearLayout.HORIZONTAL);

        layoutParentBottom = new LinearLayout(this);
        layoutParentBottom.setOrientation(LinearLayout.HORIZONTAL);



        videoBanner = (VideoView) findViewById(R.id.vdoView);

        TextView tvVersion = findViewById(R.id.tvVersion);

        AudioManager audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        maxVolume = currentVolume;
        maxVolume = 0.5f;

        Log.d("checkActivity : ", "BoardScreenThirdActivity");
        // Without initial board data, no observer is created, so onResponse never runs and
        // onDestroy skips unregistering.
        if (MainActivity.boardQueueList != null) {
            mAct = new AutoUpdateObserver(this, this);
            mAct.addObserver(this);
            updateLayoutData(MainActivity.boardQueueList);
        }

        // A tap on the version text offers logout: it clears the board token and the stored
        // config, then returns to MainActivity.
        tvVersion.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BoardScreenThirdActivity.this);
            builder.setMessage(getString(R.string.logout));
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                pref.setBoardToken("");
                preferencesManager.clearConfig();
                startActivity(new Intent(BoardScreenThirdActivity.this, MainActivity.class));
                finish();
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });

        try{
            // If the list is null or empty, no video plays. A first entry ending in ".png" also
            // leaves the video idle, because the completion listener is attached only when a video
            // starts.
            path_vdo = storageManager.getPathAds("/ads_sizzler_type_1-2/");
            fileNamesVdo = storageManager.getAdsFileName(path_vdo);

            if ((fileNamesVdo != null && currentVdoindex < fileNamesVdo.size())) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri uri = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(uri);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    // Advanced after starting, so vdoCompleteion begins with the following entry.
                    currentVdoindex++;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Plays the file list in order and wraps back to index 0 after the last one. An entry ending
     * in ".png" is skipped, and the next entry plays in its place.
     */
    MediaPlayer.OnCompletionListener vdoCompleteion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Example: with files [a.mp4, b.png, c.mp4], the end of a sets index 1. That is the
            // png, so the index becomes 2 and c plays; the index is then 3.
            if (fileNamesVdo != null && currentVdoindex < fileNamesVdo.size()) {
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri nextVdo = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(nextVdo);
                    videoBanner.start();
                    videoBanner.setOnCompletionListener(vdoCompleteion);
                    videoBanner.setOnPreparedListener(vdoPrepared);
                    videoBanner.setVisibility(View.VISIBLE);
                    videoBanner.setOnErrorListener(vdoError);
                    currentVdoindex++;
                } else {
                    currentVdoindex++;
                    onCompletion(mp);
                }
            } else {
                // When c ends, index 3 equals the size, so the index resets to 0 and a plays
                // again. If entry 0 is a png here, nothing starts and the loop stops.
                currentVdoindex = 0;
                if (!fileNamesVdo.get(currentVdoindex).endsWith(".png")) {
                    Uri nextVdo = Uri.parse(path_vdo + fileNamesVdo.get(currentVdoindex));
                    videoBanner.setVideoURI(nextVdo);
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
            // The prepared player is stored and set to maxVolume, so each newly prepared video
            // starts at that volume.
            mpVdo = mp;
            mpVdo.setVolume(maxVolume, maxVolume);
        }
    };

    MediaPlayer.OnErrorListener vdoError = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not call the completion listener. Playback then stops on a failed file.
            return true;
        }
    };

    /**
     * Either hands the screen to signage, or builds the columns once and afterwards routes updated
     * lines into them by the prefix of the announced number.
     */
    public void updateLayoutData(final ApiModel.RequestQueueList result) {

        try {

            final BoardModel.QueueLineList[] queue_line_list = result.queue_line_list;

            //---------- Check Signage ------------//
            if (result.show_signage_flag == 1 && queue_line_list == null) {
                // The switch waits until no call is playing and none are queued. Otherwise the
                // screen stays, and a later response with the same flags tries again.
                if (isSoundSuccess && soundQueue.size() == 0) {
                    if (videoBanner != null) {
                        videoBanner.stopPlayback();
                        videoBanner = null;
                    }
                    if (!ValidateUtils.isEmpty(itemCallQueueSizzlerArrayList)){

                        // Each column's current data is copied into the static list, so a later
                        // instance can refill columns whose lines arrive without calls.
                        saveQueueCallLats.clear();
                        for (ItemCallQueueSizzler itemCallQueueSizzler:itemCallQueueSizzlerArrayList){

                            saveQueueCallLats.add(itemCallQueueSizzler.getSaveBoardData());
                        }
                    }
                    Intent i = new Intent(this, SignageScreenThirdActivity.class);
                    // CLEAR_TOP, NO_ANIMATION and overridePendingTransition(0, 0) together make
                    // the switch without a visible transition.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }
            } else {

                int columnCount;
                if (queue_line_list.length >= 2) {
                    columnCount = 2;
                } else {
                    columnCount = 1;
                }

                switch (columnCount) {
                    case 1:
                        // The weight sum equals the column count, and each column gets weight 1,
                        // so the columns share the width equally.
                        layoutQueue.setWeightSum(columnCount);
                        break;
                    case 2:
                        layoutQueue.setWeightSum(columnCount);
                        break;

                    default:
                        break;
                }

                // An empty list still resets the weight sum but builds and changes nothing.
                if (queue_line_list.length <= 0){
                    return;
                }

                // Columns are built only on the first non-empty response. Later responses take the
                // routing branch instead.
                if (itemCallQueueSizzlerArrayList != null && itemCallQueueSizzlerArrayList.size() == 0) {
                    itemCallQueueSizzlerArrayList = new ArrayList<>();

                    for (int i = 0; i < columnCount; i++) {
                        ItemCallQueueSizzler itemCallQueueSizzler = new ItemCallQueueSizzler(BoardScreenThirdActivity.this);
                        itemCallQueueSizzler.setDefault(queue_line_list[i],i);


                        // Check Save Data: a column past the saved ones shows its line as it is.
                        if (!ValidateUtils.isEmpty(saveQueueCallLats) && i < saveQueueCallLats.size()){
                            // Saved data is used only when the fresh line has no calls. Returning
                            // from signage with an empty line therefore keeps the calls shown
                            // before the switch.
                            if (!ValidateUtils.isEmpty(queue_line_list[i].queue_call_list)){
                                itemCallQueueSizzler.setQueue(queue_line_list[i]);
                            }else {
                                itemCallQueueSizzler.setQueue(saveQueueCallLats.get(i));
                            }
                        }else {
                            itemCallQueueSizzler.setQueue(queue_line_list[i]);
                        }

                        // Each column gets its own params1. Column 0 gets a right margin of 5,
                        // and column 1 gets a left margin of 5 with no right margin, which leaves
                        // a gap of 10 between them.
                        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i == 0){
                            params1.rightMargin = 5;
                        }else {
                            params1.rightMargin = 0;
                            params1.leftMargin = 5;
                        }

                        params1.weight = 1f;

                        layoutQueue.addView(itemCallQueueSizzler,params1);
                        itemCallQueueSizzlerArrayList.add(itemCallQueueSizzler);
                    }

                }else {

                    // Without an announcement, the existing columns keep their data. A line whose
                    // first call matches neither rule is not shown.
                    if (result.announce_data_list != null && result.announce_data_list.length > 0) {
                        for (BoardModel.QueueLineList queueLineList : queue_line_list) {

                            // Routing by prefix: when the announced number starts with "A", the
                            // line whose first call starts with "A" goes to column 0. Otherwise,
                            // the line matching the first character of the announcement goes to
                            // the last column: column 1, or column 0 on a one-column board.
                            if (result.announce_data_list[0].text.startsWith("A") && isQueueLineList("A", queueLineList)) {
                                itemCallQueueSizzlerArrayList.get(0).setQueue(queueLineList);
                            }else if (isQueueLineList(String.valueOf(result.announce_data_list[0].text.charAt(0)), queueLineList)) {
                                itemCallQueueSizzlerArrayList.get(itemCallQueueSizzlerArrayList.size() - 1).setQueue(queueLineList);
                            }
                        }
                    }

                    if (!ValidateUtils.isEmpty(result.announce_data_list)){
                        for (BoardModel.QueueLineList item : queue_line_list) {
                            if (( result.last_call_queue_line_id == item.queue_line_id) && !ValidateUtils.isEmpty(item.queue_call_list)){
                                if (result.announce_data_list[0].text.equals(item.queue_call_list[0].queue_number)){
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            System.gc();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResponse and again from each sound's onStop. It is synchronized so both paths
     * see one consistent queue head and flag.
     */
    protected synchronized void playSound() {
        if (isSoundSuccess && soundQueue.size() > 0) {
            if (music == null) {
                // Java evaluates arguments left to right, so every peek reads the same head before
                // the final poll removes it.
                music = new Sound(this, soundQueue.peek().queue_sound,
                        soundQueue.peek().isOrder, soundQueue.peek().lang_id, soundQueue.peek().lang, soundQueue.peek().lang_id_2,soundQueue.poll().lang_2);
                if (mpVdo != null) {
                    // The ad video is muted while a call is spoken and restored in onStop.
                    mpVdo.setVolume(0, 0);
                }
            }

            music.setStopListener(new Sound.OnSoundEndListener() {
                @Override
                public void onStop(boolean success) {
                    // Clearing music and the flag lets the recursive playSound build the next
                    // sound. The chain ends when the queue is empty.
                    music = null;
                    isSoundSuccess = true;
                    try {
                        if (mpVdo != null) {
                            mpVdo.setVolume(maxVolume, maxVolume);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playSound();
                }
            });

            music.playSong();
            // This is set after playSong() so the guard above blocks re-entry until onStop reports
            // the end of the call, which lets the next one play.
            isSoundSuccess = false;
        }
    }

    /**
     * Queues one QueueSound per entry of announce_list, in list order. All entries use the same
     * language set that checkSound derives from the response.
     */
    private void reCall(final ApiModel.RequestQueueList result) {
        if (result != null && result.announce_list != null && result.announce_list.length > 0) {
            for (int i = 0; i < result.announce_list.length; i++) {

                Log.e("queue_number recall",result.announce_list[i]);
                String sounds[] = checkSound(result);
                soundQueue.offer(new QueueSound(-1, result.announce_list[i], false, sounds[0], sounds[1], sounds[2], sounds[3]));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further onResponse calls before the fields below are cleared.
        if (mAct != null) {
            mAct.deleteObservers();
            mAct.unregisterAutoUpdate();
        }
        videoBanner = null;
        fileNamesVdo = null;
        path_vdo = null;
        soundQueue = null;
        if (music != null) {
            music.stop();
        }
        music = null;
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Creates or overwrites fileName in dir. Returns true after writing and closing, and false on
     * IOException.
     */
    public boolean writeStringAsFile(String dir, final String fileContents, String fileName) {

        try {
            FileWriter out = new FileWriter(new File(dir, fileName));
            out.write(fileContents);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * True only when the line has at least one call and its first call's number starts with item.
     * For example, "A" against first call "A012" gives true, and an empty call list gives false.
     */
    public boolean isQueueLineList(String item,BoardModel.QueueLineList queueLineList){

        if ((queueLineList.queue_call_list != null && queueLineList.queue_call_list.length > 0) && queueLineList.queue_call_list[0].queue_number.startsWith(item)){
            return true;
        }
            return false;
    }

    /**
     * Returns the lang_value of the entry whose id equals lang_id. It falls back to "TH" when the
     * list is null, empty, or has no match (as for a null lang_id).
     */
    public String getSoundLanguage(P_Lang pLang, String lang_id) {
        String langOut = "TH";
        if (pLang != null && !ValidateUtils.isEmpty(pLang.getLanguageList())) {
            for (int i = 0; i < pLang.getLanguageList().size(); i++) {
                if (pLang.getLanguageList().get(i).getLang_id().equals(lang_id)) {
                    return pLang.getLanguageList().get(i).getLang_value();
                }
            }

        }

        return langOut;
    }

    /**
     * Returns {lang_id, lang, lang_id_2, lang_2}, which defaults to {"1", "TH", "0", "None"}. A
     * second language is set only when the first announcement has no language of its own.
     */
    public String[] checkSound(final ApiModel.RequestQueueList result) {
        String lang = "TH";
        String lang_id = "1";
        String lang_id_2 = "0";
        String lang_2 = "None";
        String[] soundList = new String[4];
        if (!ValidateUtils.isEmpty(result.announce_data_list)) {
            // Example: language_id 3 gives lang_id "3" and its list value. If the company is not
            // an order-BBQ company and the announcement type is 2, lang becomes "TH_SPEED"
            // instead.
            if (result.announce_data_list[0].language_id != 0) {
                lang_id = String.valueOf(result.announce_data_list[0].language_id);

                if (!configCompanyID.isOrderBBQ(MainActivity.boardDetail.board_data.company_id) && result.announce_data_list[0].type == 2) {
                    lang = "TH_SPEED";
                } else {
                    lang = getSoundLanguage(pLang, lang_id);
                }

            } else {
                // With language_id 0, the board-level language_id and language2_id are used
                // instead.
                lang_id = result.language_id;
                lang = getSoundLanguage(pLang, lang_id);

                if (result.language2_id != null) {
                    lang_id_2 = result.language2_id;
                    lang_2 = getSoundLanguage(pLang, lang_id_2);
                }
            }

        } else {
            // With no announcement, a null language_id or "1" keeps the Thai defaults.
            if (result.language_id != null && !"1".equals(result.language_id)) {
                lang_id = result.language_id;
                lang = getSoundLanguage(pLang, lang_id);

            } else {
                lang = "TH";
                lang_id = "1";
            }

            if (result.language2_id != null) {
                lang_id_2 = result.language2_id;
                lang_2 = getSoundLanguage(pLang, lang_id_2);
            }

        }

        soundList[0] = lang_id;
        soundList[1] = lang;
        soundList[2] = lang_id_2;
        soundList[3] = lang_2;

        return soundList;
    }

    @Override
    public void onResponse(boolean status, ApiModel.RequestQueueList response) {
        if (status) {
            // Announcements are queued before updateLayoutData runs. A response that carries calls
            // therefore leaves soundQueue non-empty, which holds off the signage switch until they
            // have played.
            checkSound(response);

            reCall(response);
            updateLayoutData(response);
            playSound();

        }
    }

}
