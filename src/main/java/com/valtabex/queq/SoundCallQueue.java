/*
 * Plays an announcement as a chain of short audio clips. The constructor that takes an announce
 * builds a list of clip keys, play() creates a player for the key at currentPosition, and
 * onPrepared starts it. When a clip ends, onCompletion calls nextSong, which moves to the next key
 * and plays it. After the last key, nextSong resets the position, stops the player, clears the
 * static isPlay flag and calls mOnStopListener, so setStopListener must be called before a
 * sequence finishes.
 */
package com.valtabex.queq;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.valtabex.model.M_Announce;

import java.util.ArrayList;

public class SoundCallQueue implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener{

    final private String call_number = "call_number";
    final private String call_counterservice = "call_counterservice";
    final private String call_krub = "call_krub";

    private MediaPlayer mediaPlayer;
    boolean isPrepared = false;
    private Context context;
    private ArrayList<String> textCallList = new ArrayList<>();
    /**
     * Index into textCallList of the clip now playing; nextSong sets it back to 0 after the last
     * clip.
     */
    private int currentPosition = 0;
    public OnSoundEndListener mOnStopListener;
    /**
     * Static, so isPlay() gives one state shared by every instance; it is set in onPrepared and
     * cleared only when nextSong ends a sequence.
     */
    private static boolean isPlay;


    public SoundCallQueue(Context context) {
        this.context = context;
    }

    /**
     * Without an announce the list stays empty, and play() then plays nothing.
     */
    public SoundCallQueue(Context context, M_Announce announce) {
        this.context = context;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        if (announce != null) {
            // Spaces are removed so each remaining character becomes one clip key, e.g. "A 12"
            // gives [call_number, "a", "1", "2"].
            String textCall = announce.getAnnounce_text().replace(" ", "");
            // Before Java 8, split("") put an empty entry first; the isEmpty check below skips it.
            String[] characters = textCall.split("");
            textCallList.clear();

            // The list always starts with the call_number clip, followed by one lowercase key per
            // character of the announce text.
            textCallList.add(call_number);
            for (int i = 0; i < characters.length; i++) {
                if (!characters[i].isEmpty()){
                    textCallList.add(characters[i].toLowerCase());
                }
            }
        }
    }

    /**
     * Neither releases the player nor resets currentPosition, so a later play() starts again at
     * the same key.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            synchronized (this) {
                isPrepared = false;
            }
        }
    }

    public void play() {
        if (textCallList.isEmpty()) {
            return;
        }
        if (mediaPlayer != null) {
            // A player still sounding is stopped and released before the field is replaced, so two
            // clips never overlap.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            // Each clip gets a fresh player built from the resource that GetSound maps the current
            // key to; the completion listener then drives the move to the next key.
            mediaPlayer = MediaPlayer.create(context, GetSound.getSoundData(textCallList.get(currentPosition)));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

        } else {
            // A placeholder player makes the recursive call take the branch above and build the
            // real one.
            mediaPlayer = new MediaPlayer();
            play();
        }
    }

    public void nextSong() {
        currentPosition++;
        if(currentPosition >= textCallList.size()){
            currentPosition = 0;
            mediaPlayer.stop();
            isPlay = false;
            mOnStopListener.onStop(true);
        }else {
            play();
        }
    }

    public void setStopListener(OnSoundEndListener onStopListener) {
        mOnStopListener = onStopListener;
    }

    public interface OnSoundEndListener {
        void onStop(boolean state);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPlay = true;
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        System.gc();
        // nextSong runs before mp is released, so the next clip's player already replaces
        // mediaPlayer when the finished one is freed.
        nextSong();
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
}
