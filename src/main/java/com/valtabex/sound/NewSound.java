/*
 * Speaks a text as a chain of raw sound clips, one per list entry. The text constructor builds the
 * list: call_number, then each non-space character in lower case, then call_order. play() creates
 * a player for the clip at currentPosition, and onPrepared starts it. onCompletion calls nextSong,
 * which either plays the next entry or, past the end, resets and notifies the stop listener. The
 * playing flag is static, so every instance shares it.
 */
package com.valtabex.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class NewSound implements  MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    private FindSound findSound;
    private ArrayList<String> textCallList = new ArrayList();
    private MediaPlayer mediaPlayer;
    /**
     * Static, so it is set and read across all NewSound instances, not just this one.
     */
    private static boolean isPlay;
    private final String call_number = "call_number";
    private final String call_order = "call_order";

    boolean isPrepared = false;
    private int currentPosition = 0;
    public NewSound.OnSoundEndListener mOnStopListener;
    private Context context;

    public NewSound(Context context) {
        this.findSound = new FindSound(context);
        this.context = context;
    }
    public NewSound(Context context, String text) {
        this.findSound = new FindSound(context);
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        //Split String to String[]
        if (text != null) {
            // Splitting on the empty string yields one entry per character; on older Java versions
            // the first entry is an empty string, which is skipped.
            String[] arrayKeys = text.replace(" ", "").split("");

            // The list starts fresh, so the first entry is always call_number, at position 0.
            textCallList.clear();
            textCallList.add(call_number);
            for (int index = 0; index < arrayKeys.length; index++) {
                if (arrayKeys[index].isEmpty()) { } else {
                    textCallList.add(arrayKeys[index].toLowerCase());
                }
            }
            textCallList.add(call_order);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            synchronized (this) {
                isPrepared = false;
            }
        }
    }

    public void play() {
        // Built without a text, there is nothing to play.
        if (textCallList.isEmpty()) {
            return;
        }
        // A missing player is created and play() recurses once into the else branch, where the
        // player is replaced by one built from the current clip.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            play();
        }else{
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            // For the text "A1" the list is call_number, a, 1, call_order, so position 1 loads the
            // resource named th_speed_a.
            mediaPlayer = MediaPlayer.create(context, findSound.getSoundData("th_speed_"+textCallList.get(currentPosition)));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    public void nextSong() {
        // With four entries, finishing position 3 makes currentPosition 4, which wraps it to 0 and
        // ends the sequence.
        if (++currentPosition >= textCallList.size()) {
            currentPosition = 0;
            mediaPlayer.stop();
            isPlay = false;
            mOnStopListener.onStop(true);
        } else {

            play();
        }
    }


    public void setStopListener(NewSound.OnSoundEndListener listener) {
        this.mOnStopListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPlay = true;
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        System.gc();
        // nextSong installs a new player before mp is released here, so only the finished clip's
        // player is freed.
        nextSong(); // play the next clip
        mp.release();
        // After the last clip the released player is dropped, so a later play() or stop() starts
        // afresh.
        if (mp == mediaPlayer) {
            mediaPlayer = null;
        }
    }
    public static boolean isPlay(){
        return isPlay;
    }

    /**
     * Called with true once the last clip of the list has finished.
     */
    public interface OnSoundEndListener {
        void onStop(boolean stop);
    }
}
