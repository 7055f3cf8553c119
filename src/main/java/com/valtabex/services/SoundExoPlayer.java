/*
 * Plays a queue-call announcement as a chain of raw-resource audio clips through ExoPlayer, one
 * clip at a time. play copies the languages from a QueueSound into static fields, turns its
 * queue_sound text into a list of clip keys, builds a fresh SimpleExoPlayer and starts the first
 * clip through playSong. Each time a clip ends, the event listener calls nextSong, which advances
 * the shared counters currentPosition, currentLoop and textCallPosition. It then either calls
 * playSong for the next clip or stops and reports onPlaySuccess to the listener. playSong maps the
 * counters to a clip key, asks GetRawSound for the raw resource id and hands it to
 * prepareExoPlayerFromRawResourceUri.
 */
package com.valtabex.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.valtabex.model.QueueSound;

import java.util.ArrayList;

/**
 * One instance runs one sequence at a time. play does not reset the counters, which are zeroed
 * only when nextSong finishes a sequence, so a play call made mid-sequence continues from the
 * current counters.
 */
public class SoundExoPlayer {
    private static final String TAG = "SoundExoPlayer";
    private final String call_number = "call_number";
    private final String call_counter = "call_counterservice";
    private final String call_krub = "call_krub";
    private int itemBlinkNumber = 0;
    private SimpleExoPlayer exoPlayer;
    private GetRawSound getRawSound;
    private DataSpec dataSpec;
    private Context context;
    private MediaSource audioSource;
    /**
     * These are static, so every instance shares them and each play call overwrites them;
     * lang_id_2 equal to "0" means no second-language pass is made.
     */
    public static String lang = "TH";
    public static String lang_id = "1";
    public static String lang_2 = "None";
    public static String lang_id_2 = "0";
    private boolean isPlay = false;
    private boolean isOrder = false;
    private String current_lang = "";

    /**
     * Must be set before a sequence finishes, because every finishing branch of nextSong calls it
     * without a null check.
     */
    public OnSoundExoPlayerEndListener mOnSoundExoPlayerEndListener;
    /**
     * maxLoop is how many passes over textCallList are made per language, and currentLoop counts
     * the finished passes; textCallPosition stays 0 until the opening clip has started, which is
     * how playSong knows to play that clip first.
     */
    int currentLoop = 0;
    int maxLoop = 2;
    int textCallPosition = 0;
    private ArrayList<String> textCallList = new ArrayList<>();

    public static boolean isPlaying = false;
    /**
     * 0 means the opening clip; 1 to size index textCallList at currentPosition - 1; larger values
     * select the closing CALL2 clip or the end.
     */
    int currentPosition = 0;
    /**
     * While true, playSong keeps current_lang (set from lang_2) instead of reloading it from lang.
     */
    boolean isLangSecond = false;

    /**
     * Turning on isOrder forces lang to "TH_SPEED" and ignores model.lang. Digits become the clip
     * keys "ONE".."ZERO". Any other character is upper-cased and used as its own key.
     */
    public void play(Context context, boolean isOrder, QueueSound model) {
        this.context = context;
        getRawSound = new GetRawSound();

        lang = !isOrder ? model.lang : "TH_SPEED";
        lang_2 = model.lang_2;
        lang_id = model.lang_id;
        lang_id_2 = model.lang_id_2;

        this.isOrder = isOrder;

        // When queue_sound is empty, the list is not cleared and keeps the keys from the previous
        // call.
        if (!model.queue_sound.equals("")) {
            // Example: "A 12" becomes "A12", splits into "A", "1", "2" and yields the keys A, ONE,
            // TWO.
            String[] split = model.queue_sound.replace(" ", "").split("");
            textCallList.clear();

            // the empty element that older Java puts first in the split result is skipped
            for (int i = 0; i < split.length; i++) {
                if (!split[i].isEmpty()) {
                    if ("1".equals(split[i])) {
                        textCallList.add("ONE");
                    } else if ("2".equals(split[i])) {
                        textCallList.add("TWO");
                    } else if ("3".equals(split[i])) {
                        textCallList.add("THREE");
                    } else if ("4".equals(split[i])) {
                        textCallList.add("FOUR");
                    } else if ("5".equals(split[i])) {
                        textCallList.add("FIVE");
                    } else if ("6".equals(split[i])) {
                        textCallList.add("SIX");
                    } else if ("7".equals(split[i])) {
                        textCallList.add("SEVEN");
                    } else if ("8".equals(split[i])) {
                        textCallList.add("EIGHT");
                    } else if ("9".equals(split[i])) {
                        textCallList.add("NINE");
                    } else if ("0".equals(split[i])) {
                        textCallList.add("ZERO");
                    } else {
                        textCallList.add(split[i].toUpperCase());
                    }
                }

            }
        }

        // A new player is created on every call. The previous exoPlayer and its listener are
        // released first.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // The listener is attached before playSong, so the end of the very first clip already
        // reaches nextSong.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())), new DefaultLoadControl());

        exoPlayer.addListener(eventListener);
        playSong();
    }

    /**
     * Only STATE_ENDED acts; it is what chains the clips together.
     */
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    break;
                case Player.STATE_ENDED:
                    // stop(true) resets the player and drops the finished source, so nextSong can
                    // prepare the next clip on the same instance.
                    exoPlayer.stop(true);
                    nextSong();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Opens the raw resource once and gives that same opened source to the extractor through a
     * factory that always returns it. A failed open is only printed and preparation still goes
     * ahead. setPlayWhenReady(true) starts the clip as soon as it is ready, and its end fires
     * STATE_ENDED again.
     */
    private void prepareExoPlayerFromRawResourceUri(Uri uri) {
        dataSpec = new DataSpec(uri);
        final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);

        try {
            rawResourceDataSource.open(dataSpec);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {

            @Override
            public DataSource createDataSource() {
                return rawResourceDataSource;
            }
        };

        audioSource = new ExtractorMediaSource(rawResourceDataSource.getUri(), factory, new DefaultExtractorsFactory(), null, null);
        exoPlayer.prepare(audioSource);
        exoPlayer.setPlayWhenReady(true);
    }

    public void playSong() {
        // The first language is reloaded on every clip, while the second pass keeps the lang_2
        // value that nextSong stored.
        if (!isLangSecond) current_lang = lang;

        // Languages listed in checkSoundLang use the first counter scheme; any other value of
        // current_lang uses the second.
        if (checkSoundLang()) {
            Log.e(TAG, "playSong: " + currentPosition);
            if (textCallPosition == 0) {
                Log.d("playSong ", ": 2");
                textCallPosition++;
                // The opening clip key depends on the language: TING, NONE or CALL.
                if (current_lang.equals("EN_MY_TING")) {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("TING", current_lang, isOrder)));
                } else if (current_lang.equals("EN_MY_NO_TING")) {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("NONE", current_lang, isOrder)));
                } else {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("CALL", current_lang, isOrder)));
                }
            } else if (isOrder && currentPosition == textCallList.size() + 2 && currentLoop == maxLoop) {
                textCallPosition++;
                prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("CALL2", current_lang, isOrder)));
            } else {
                // currentPosition runs from 1 to size here, so the list index is currentPosition -
                // 1.
                prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData(textCallList.get(currentPosition - 1), current_lang, isOrder)));
            }
        } else {
            if (textCallPosition == 0) {
                textCallPosition++;
                if (current_lang.equals("EN_MY_TING")) {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("TING", current_lang, isOrder)));
                } else if (current_lang.equals("EN_MY_NO_TING")) {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("NONE", current_lang, isOrder)));
                } else {
                    prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("CALL", current_lang, isOrder)));
                }
            } else if (textCallPosition == 1 && currentPosition == textCallList.size() + 1 && currentLoop == maxLoop) {
                prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData("CALL2", current_lang, isOrder)));
            } else {
                prepareExoPlayerFromRawResourceUri(RawResourceDataSource.buildRawResourceUri(getRawSound.getSoundData(textCallList.get(currentPosition - 1), current_lang, isOrder)));
            }
        }
    }

    /**
     * Example for a listed language, keys A, ONE, maxLoop 2, no second language and no order: CALL
     * plays, then positions 1 and 2 play A and ONE. Position 3 ends pass 1, so currentPosition
     * goes back to 1 and A, ONE play again. Pass 2 then reaches maxLoop and the sequence finishes.
     */
    synchronized public void nextSong() {
        if (checkSoundLang()) {
            currentPosition++;
            // Position size + 1 is one past the last key, so one pass over the list is complete.
            if (currentPosition >= textCallList.size() + 1) {
                currentLoop++;

                // After maxLoop passes, the sequence either finishes, switches to the second
                // language, or plays the closing clip for order calls.
                if (currentLoop == maxLoop) {
                    if (isLangSecond) {
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;
                        current_lang = lang;
                        isLangSecond = false;
                        exoPlayer.stop();
                        mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                        isPlaying = false;
                    } else {
                        // The second language starts from the opening clip again, because
                        // textCallPosition and currentPosition are zeroed.
                        if (!lang_id_2.equals("0")) {
                            current_lang = lang_2;
                            isLangSecond = true;
                            textCallPosition = 0;
                            currentPosition = 0;
                            currentLoop = 0;
                            playSong();
                        } else {
                            // After CALL2 ends, the next call moves currentPosition past size + 1
                            // and currentLoop past maxLoop, so the branch at 239 finishes the
                            // sequence.
                            if (isOrder) {
                                currentPosition = textCallList.size() + 2;
                                textCallPosition = textCallList.size() + 2;
                                playSong();
                            } else {
                                currentLoop = 0;
                                textCallPosition = 0;
                                currentPosition = 0;
                                exoPlayer.stop();
                                mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                                isPlaying = false;
                            }
                        }
                    }
                } else if (currentLoop > maxLoop) {
                    currentLoop = 0;
                    textCallPosition = 0;
                    currentPosition = 0;
                    current_lang = lang;
                    isLangSecond = false;
                    exoPlayer.stop();
                    mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                    isPlaying = false;
                } else {
                    // A repeated pass starts at position 1, skipping the opening clip.
                    currentPosition = 1;
                    playSong();
                }
            } else {
                playSong();
            }
        } else {
            // Example for an unlisted language with keys A, ONE: CALL, A, ONE, A, ONE, then CALL2,
            // and then either the second language or the end.
            currentPosition++;
            if (currentPosition >= textCallList.size() + 1) {
                currentLoop++;

                // The second increment makes currentPosition at least size + 2 whenever this point
                // is reached, so the counters can be compared against the CALL2 test in playSong.
                currentPosition++;
                if (currentPosition >= textCallList.size() + 2) {
                    if (currentLoop == maxLoop) {
                        // Setting size + 1 with textCallPosition still 1 makes playSong pick
                        // CALL2.
                        currentPosition = textCallList.size() + 1;
                        playSong();
                    } else if (currentLoop < maxLoop) {
                        currentPosition = 1;
                        playSong();
                    } else {
                        // currentLoop above maxLoop means CALL2 has just finished, so the counters
                        // are zeroed before the second language starts or the sequence ends.
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;

                        if (isLangSecond) {
                            current_lang = lang;
                            isLangSecond = false;
                            exoPlayer.stop();
                            mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                            isPlaying = false;
                        } else {
                            if (!lang_id_2.equals("0")) {
                                current_lang = lang_2;
                                isLangSecond = true;
                                textCallPosition = 0;
                                currentPosition = 0;
                                currentLoop = 0;
                                playSong();
                            } else {
                                exoPlayer.stop();
                                mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                                isPlaying = false;
                            }
                        }
                    }
                } else {
                    if (currentLoop == maxLoop) {
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;

                        if (isLangSecond) {
                            current_lang = lang;
                            isLangSecond = false;
                            exoPlayer.stop();
                            mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                            isPlaying = false;
                        } else {
                            if (!lang_id_2.equals("0")) {
                                current_lang = lang_2;
                                isLangSecond = true;
                                textCallPosition = 0;
                                currentPosition = 0;
                                currentLoop = 0;
                                playSong();
                            } else {
                                exoPlayer.stop();
                                mOnSoundExoPlayerEndListener.onPlaySuccess(true);
                                isPlaying = false;
                            }
                        }
                    } else {
                        currentPosition = 1;
                        playSong();
                    }
                }
            } else {
                playSong();
            }
        }
    }

    /**
     * The set of language keys that use the first counter scheme in playSong and nextSong; the
     * test is on current_lang, so the second language is checked against its own value.
     */
    private boolean checkSoundLang() {
        return current_lang.equals("TH") || current_lang.equals("EN") || current_lang.equals("TH_SPEED")
                || current_lang.equals("ID") || current_lang.equals("NITA") || current_lang.equals("MC")
                || current_lang.equals("POYD") || current_lang.equals("NUNG_ETC") ||
                current_lang.equals("KAIMOOK_THE_VOICE") || current_lang.equals("KAIMOOK_THE_VOICE_ESAN") ||
                current_lang.equals("SONGKRAN") || current_lang.equals("EN_MY_TING")
                || current_lang.equals("EN_MY_NO_TING");
    }

    /**
     * Called with true each time a whole sequence, including any second language, has finished and
     * the player has been stopped.
     */
    public interface OnSoundExoPlayerEndListener {
        void onPlaySuccess(boolean isPlaySoccess);
    }

    public void setPlayerEndListener(OnSoundExoPlayerEndListener listener) {
        mOnSoundExoPlayerEndListener = listener;
    }


}
