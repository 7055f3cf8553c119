/*
 * Spells a text aloud by playing one raw sound clip per letter or digit, playing the whole
 * sequence twice. The constructor turns the text into clip names that match the TEXT constants.
 * playSong then plays the clip at currentPosition on a fresh MediaPlayer and registers this object
 * as its completion listener. Each finished clip therefore calls nextSong, which advances the
 * position and either plays the next clip, starts another pass or stops. Playback begins with a
 * call to playSong after construction, and the state it uses is the current player, the position
 * in textList and the pass count.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class Music implements MediaPlayer.OnCompletionListener {
    Activity activity;
    MediaPlayer mediaPlayer;
    boolean isPrepared = false;
    /**
     * Counts completed passes over textList, and maxLoop is the number of passes played before
     * stopping.
     */
    int currentLoop = 0;
    int maxLoop = 2;
    /**
     * Index in textList of the clip now playing.
     */
    int currentPosition = 0;
    ArrayList<String> textList = new ArrayList<String>();


    /**
     * The constant names equal the strings the constructor puts in textList, so getMedia can
     * resolve them with valueOf.
     */
    private enum TEXT {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, ZERO
    }

    /**
     * For example, "A 12" loses its space to become "A12" and yields A, ONE, TWO, while "a-1"
     * yields A, ONE because the hyphen matches no branch. An empty text leaves textList empty.
     */
    public Music(Activity activity, String text) {
        this.activity = activity;
        // This first player holds no clip, and playSong releases it before loading the first one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();

        if (!text.equals("")) {
            // Spaces are removed and the text is split into single characters; the empty string
            // that older Java split("") puts first is skipped.
            String[] characters = text.replace(" ", "").split("");

            textList.clear();

            for (int i = 0; i < characters.length; i++) {
                if (!characters[i].isEmpty()) {
                    if ("1".equals(characters[i])) {
                        textList.add("ONE");
                    }
                    else if ("2".equals(characters[i])) {
                        textList.add("TWO");
                    }
                    else if ("3".equals(characters[i])) {
                        textList.add("THREE");
                    }
                    else if ("4".equals(characters[i])) {
                        textList.add("FOUR");
                    }
                    else if ("5".equals(characters[i])) {
                        textList.add("FIVE");
                    }
                    else if ("6".equals(characters[i])) {
                        textList.add("SIX");
                    }
                    else if ("7".equals(characters[i])) {
                        textList.add("SEVEN");
                    }
                    else if ("8".equals(characters[i])) {
                        textList.add("EIGHT");
                    }
                    else if ("9".equals(characters[i])) {
                        textList.add("NINE");
                    }
                    else if ("0".equals(characters[i])) {
                        textList.add("ZERO");
                    }
                    else if (characters[i].matches("[A-Za-z]")) {
                        // Letters are upper-cased to match the TEXT names; any other character has
                        // no clip and is skipped.
                        textList.add(characters[i].toUpperCase());
                    }
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        nextSong();
    }

    /**
     * Stops the current player and clears isPrepared. The position and pass count are kept, so a
     * later playSong resumes at currentPosition.
     */
    public void stop() {
        mediaPlayer.stop();
        synchronized (this) {
            isPrepared = false;
        }
    }

    /**
     * These act on the current player only. playSong swaps in a new player for each clip, so a
     * setting made here does not carry over to the next clip.
     */
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Maps a clip name to a newly created player for its raw resource. Null or empty text gives
     * null.
     */
    public MediaPlayer getMedia(String text) {
        if (text != null && !text.equals("")){
            // valueOf throws IllegalArgumentException for any name not in TEXT, such as
            // punctuation, which the constructor leaves out.
            switch (TEXT.valueOf(text)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a);
                case B:
                    return MediaPlayer.create(activity, R.raw.b);
                case C:
                    return MediaPlayer.create(activity, R.raw.c);
                case D:
                    return MediaPlayer.create(activity, R.raw.d);
                case E:
                    return MediaPlayer.create(activity, R.raw.e);
                case F:
                    return MediaPlayer.create(activity, R.raw.f);
                case G:
                    return MediaPlayer.create(activity, R.raw.g);
                case H:
                    return MediaPlayer.create(activity, R.raw.h);
                case I:
                    return MediaPlayer.create(activity, R.raw.i);
                case J:
                    return MediaPlayer.create(activity, R.raw.j);
                case K:
                    return MediaPlayer.create(activity, R.raw.k);
                case L:
                    return MediaPlayer.create(activity, R.raw.l);
                case M:
                    return MediaPlayer.create(activity, R.raw.m);
                case N:
                    return MediaPlayer.create(activity, R.raw.n);
                case O:
                    return MediaPlayer.create(activity, R.raw.o);
                case P:
                    return MediaPlayer.create(activity, R.raw.p);
                case Q:
                    return MediaPlayer.create(activity, R.raw.q);
                case R:
                    return MediaPlayer.create(activity, R.raw.r);
                case S:
                    return MediaPlayer.create(activity, R.raw.s);
                case T:
                    return MediaPlayer.create(activity, R.raw.t);
                case U:
                    return MediaPlayer.create(activity, R.raw.u);
                case V:
                    return MediaPlayer.create(activity, R.raw.v);
                case W:
                    return MediaPlayer.create(activity, R.raw.w);
                case X:
                    return MediaPlayer.create(activity, R.raw.x);
                case Y:
                    return MediaPlayer.create(activity, R.raw.y);
                case Z:
                    return MediaPlayer.create(activity, R.raw.z);
                case ONE:
                    return MediaPlayer.create(activity, R.raw.one);
                case TWO:
                    return MediaPlayer.create(activity, R.raw.two);
                case THREE:
                    return MediaPlayer.create(activity, R.raw.three);
                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four);
                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five);
                case SIX:
                    return MediaPlayer.create(activity, R.raw.six);
                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven);
                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight);
                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine);
                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero);
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Trace with three clips: after the third clip currentPosition becomes 3, so the pass count
     * goes to 1 and playback restarts at 0. After the second pass the count reaches maxLoop 2,
     * both counters reset to 0 and the player stops, ready for another playSong.
     */
    public void nextSong() {
        if (++currentPosition >= textList.size()) {
            currentLoop++;

            if (currentLoop == maxLoop) {
                currentLoop = 0;
                currentPosition = 0;
                mediaPlayer.stop();
            } else {
                currentPosition = 0;
                playSong();
            }
        } else {
            playSong();
        }
    }

    /**
     * Loads and plays the clip at currentPosition, which has to be a valid index into textList.
     */
    public void playSong() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // The old player is released before being replaced.
        mediaPlayer.release();

        // MediaPlayer.create prepares the player; its prepared event comes through the looper
        // after create returns, so the listener set here starts the clip.
        mediaPlayer = getMedia(textList.get(currentPosition));

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        // Registering this object chains playback, because the end of this clip calls onCompletion
        // and so nextSong.
        mediaPlayer.setOnCompletionListener(this);
    }

}
