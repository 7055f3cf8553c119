/*
 * Speaks a queue call as a chain of short raw audio clips. A constructor turns the text into clip
 * names and fixes the voice in the static lang. playSong then builds a MediaPlayer for the clip
 * that the counters point to, onPrepared starts it, and onCompletion calls nextSong, which moves
 * the counters and either plays again or ends the call. A call opens with CALL (TING or the none
 * clip for the EN_MY voices), repeats the letters and digits maxLoop times, may close with CALL2,
 * and may then repeat all of this in lang_2 when lang_id_2 is not "0". The voice settings and
 * isPlaying are static, so every instance shares them, and the end of a call reaches the caller
 * only through onStop of the listener from setStopListener.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Acts as both the prepared and the completion listener of every player that playSong builds, so
 * the end of one clip drives the next step. One instance holds one call: its clip list is fixed at
 * construction, and its counters go back to zero when the call ends.
 */
public class Sound implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private String TAG = "Sound";

    /**
     * Player of the clip in play. Each playSong replaces it with a new player from getMedia, and
     * stop sets it to null; the player made in a constructor only holds the place until the first
     * playSong.
     */
    MediaPlayer mediaPlayer;

    boolean isPrepared = false;
    /**
     * Number of finished passes over textList in the current voice. nextSong raises it each time
     * currentPosition runs past the list and compares it with maxLoop; every end of a call and
     * every switch to the second voice sets it back to 0.
     */
    int currentLoop = 0;
    /**
     * Passes per voice. The seven-argument constructor and each switch to lang_2 set it through
     * setMaxLoop, to 1 for the EN_MY voices and 2 for the rest; the random constructor leaves it
     * at 2.
     */
    int maxLoop = 2;
    /**
     * Stays 0 until the opening clip of a voice has played. playSong raises it to 1 with that
     * clip, which is why later passes start straight at the first list entry; the order ending in
     * nextSong sets it to textList.size() + 2, and playSong raises it once more with CALL2.
     */
    int textCallPosition = 0;
    /**
     * A 1-based position in textList: playSong plays entry currentPosition - 1, so position 1 is
     * the first entry, and 0 appears only before the opening clip. A value of textList.size() + 1
     * or more means the pass is over; size + 1 in the second scheme and size + 2 in the order
     * ending make playSong pick CALL2 instead.
     */
    int currentPosition = 0;

    /**
     * Context from which MediaPlayer.create loads every raw clip.
     */
    Activity activity;
    /**
     * Clip names in speaking order, one per kept character, filled once by a constructor and only
     * read afterwards.
     */
    ArrayList<String> textList = new ArrayList<>();
    /**
     * In the seven-argument constructor it forces the TH_SPEED voice; in the first scheme of
     * nextSong it adds the CALL2 ending when no second voice is set; the TH_BARBQ branch of
     * getMedia reads and clears it to choose its CALL2 clip.
     */
    private boolean isOrder = false;

    //Set lang
    public static String lang = "TH";
    /**
     * lang above and lang_id are static, so all instances share them: every constructor overwrites
     * lang, and the seven-argument one also lang_id. playSong reads lang again for each clip of
     * the first voice, so a newer Sound changes the voice of an older one that is still playing.
     */
    public static String lang_id = "1";

    /**
     * Voice of the second pass. nextSong copies it into current_lang once the first voice is done,
     * but only when lang_id_2 is not "0".
     */
    public static String lang_2 = "None";
    /**
     * The string "0" means no second voice; nextSong decides on this value alone and never looks
     * at lang_2 for that choice.
     */
    public static String lang_id_2 = "0";


    /**
     * Voice that getMedia and checkSoundLang read. playSong copies lang into it while isLangSecond
     * is false; nextSong sets it to lang_2 for the second pass and back to lang when the call
     * ends. It is empty until the first playSong, so getMedia finds no branch before then.
     */
    public String current_lang = "";
    public String current_lang_id = "";
    /**
     * True only during the passes of the second voice; it keeps playSong from overwriting
     * current_lang with lang and tells nextSong that the next end of passes ends the call.
     */
    boolean isLangSecond = false;

    /**
     * Static, so it reflects the latest start or end among all instances: onPrepared sets it true,
     * while stop and every end of a call in nextSong set it false.
     */
    public static boolean isPlaying;

    /**
     * Picks the first voice from a language list instead of taking it as an argument. Only the
     * static lang is written: lang_2, lang_id and lang_id_2 keep what an earlier Sound set,
     * maxLoop stays 2, and the JP rule for 7 is not applied, so every 7 becomes SEVEN. isOrder is
     * stored but does not change the voice here.
     */
    public Sound(Activity activity, String text, boolean isOrder, int count_sound_random, int pos) {
        this.activity = activity;
        this.isOrder = isOrder;

        // A fresh, reset player gives playSong and stop a non-null object before any clip exists;
        // playSong replaces it before the first clip sounds.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();

        // The count 5 selects a random voice; any other count uses the entry at pos.
        if(count_sound_random == 5){
            // Math.random() lies in [0, 1), so the index runs from 0 to 6: for example 0.95 * 7.0
            // = 6.65, which truncates to 6. The list must therefore hold at least seven entries.
            lang = getLangList.getRandom(this.activity).getLanguageList().get((int) (Math.random() * 7.0)).getLang_value();

            Log.e(TAG, "count_sound_random if: "+ count_sound_random);
        }else{
            Log.e(TAG, "count_sound_random else: "+ count_sound_random);
            // pos must be a valid index into the list, or get throws IndexOutOfBoundsException.
            lang = getLangList.get(this.activity).getLanguageList().get(pos).getLang_value();
        }

        // text must not be null, since equals is called on it. Each character is tested on its
        // own, so "B10" becomes B, ONE, ZERO rather than one spoken number.
        if(!(text).equals("")){
            // Spaces are removed, and each remaining letter or digit becomes one entry. Digits map
            // to spoken names, and letters are upper-cased, so "a 12" yields A, ONE, TWO; any other
            // character has no clip and is skipped.
            String txt = text.replace(" ", "");
            // split("") gives one-character strings, so "A7" yields "A" and "7".
            String[] txtSplit = txt.split("");
            textList.clear();
            //Set multiple audio
            for (int i = 0; i < txtSplit.length; i++) {
                // The empty element that some JVMs put before the first character is skipped.
                if(!txtSplit[i].isEmpty()) {
                    if ("1".equals(txtSplit[i])) {
                        textList.add("ONE");
                    } else if ("2".equals(txtSplit[i])) {
                        textList.add("TWO");
                    } else if ("3".equals(txtSplit[i])) {
                        textList.add("THREE");
                    } else if ("4".equals(txtSplit[i])) {
                        textList.add("FOUR");
                    } else if ("5".equals(txtSplit[i])) {
                        textList.add("FIVE");
                    } else if ("6".equals(txtSplit[i])) {
                        textList.add("SIX");
                    } else if ("7".equals(txtSplit[i])) {
                        textList.add("SEVEN");
                    } else if ("8".equals(txtSplit[i])) {
                        textList.add("EIGHT");
                    } else if ("9".equals(txtSplit[i])) {
                        textList.add("NINE");
                    } else if ("0".equals(txtSplit[i])) {
                        textList.add("ZERO");
                    } else if (txtSplit[i].matches("[A-Za-z]")) {
                        textList.add(txtSplit[i].toUpperCase());
                    }
                }
            } //END FOR(int i = 0; i < txtSplit.length; i++)
        }
    }

    /**
     * Builds the clip list with the voices that the static settings hold now.
     */
    public Sound(Activity activity, String text, boolean isOrder) {
        // With isOrder true the forwarded lang is ignored and TH_SPEED is stored in the static
        // lang, so later calls of this constructor forward TH_SPEED as their first voice even with
        // isOrder false.
        this(activity, text, isOrder, lang_id, lang, lang_id_2, lang_2);
    }

    /**
     * Takes both voices as arguments and writes them into the static fields, so they become the
     * defaults for the three-argument constructor and for every other instance. Unlike the random
     * constructor, it also sets maxLoop and applies the JP rule for the digit 7.
     */
    public Sound(Activity activity, String text, boolean isOrder, String lang_id_1, String lang_name_1, String lang_id_2, String lang_name_2) {
        this.activity = activity;
        this.isOrder = isOrder;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();

        // An order call uses the TH_SPEED voice, whose getMedia branch has the CALL2 clip that the
        // order ending in nextSong plays.
        if(!this.isOrder) {
            lang = lang_name_1;
        }else {
            lang = "TH_SPEED";
        }

        // Written through this, but the field is static, so the new second voice applies to every
        // instance.
        this.lang_2 = lang_name_2;
        this.lang_id = lang_id_1;
        this.lang_id_2 = lang_id_2;

        // maxLoop follows lang_name_1: 1 pass for EN_MY_TING or EN_MY_NO_TING, otherwise 2.
        setMaxLoop(lang_name_1);

        if(!(text).equals("")){
            String txt = text.replace(" ", "");
            String[] txtSplit = txt.split("");
            textList.clear();
            //Set multiple audio
            for (int i = 0; i < txtSplit.length; i++) {
                if(!txtSplit[i].isEmpty()) {
                    Log.e("txtSplit :", i +" : "+ txtSplit[i]+" ::"+lang_name_1);
                    if ("1".equals(txtSplit[i])) {
                        textList.add("ONE");
                    } else if ("2".equals(txtSplit[i])) {
                        textList.add("TWO");
                    } else if ("3".equals(txtSplit[i])) {
                        textList.add("THREE");
                    } else if ("4".equals(txtSplit[i])) {
                        textList.add("FOUR");
                    } else if ("5".equals(txtSplit[i])) {
                        textList.add("FIVE");
                    } else if ("6".equals(txtSplit[i])) {
                        textList.add("SIX");
                    } else if ("7".equals(txtSplit[i])) {
                        // For JP, a 7 as the second character uses the SEVEN clip. A 7 anywhere else
                        // uses SEVEN_BACK, which only the JP branch of getMedia knows.
                        if(lang_name_1.equals("JP")) {
                            if (textList.size() == 1) {
                                textList.add("SEVEN");
                            } else {
                                textList.add("SEVEN_BACK");
                            }
                        }else{
                            textList.add("SEVEN");
                        }
                    } else if ("8".equals(txtSplit[i])) {
                        textList.add("EIGHT");
                    } else if ("9".equals(txtSplit[i])) {
                        textList.add("NINE");
                    } else if ("0".equals(txtSplit[i])) {
                        textList.add("ZERO");
                    } else if (txtSplit[i].matches("[A-Za-z]")) {
                        textList.add(txtSplit[i].toUpperCase());
                    }
                }
            } //END FOR(int i = 0; i < txtSplit.length; i++)
        }
    }

    /**
     * Reports the looping flag of whichever player is current, and that player changes with each
     * clip.
     */
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /**
     * Applies only to the player present now; playSong builds a new player for each clip and does
     * not copy this setting to it.
     */
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * Like setLooping, this reaches only the current player; the next clip's player from getMedia
     * does not get this volume.
     */
    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Builds a new player for one clip: current_lang picks the voice branch and
     * TEXT.valueOf(txtName) picks the clip. txtName must name a TEXT constant, since valueOf
     * throws IllegalArgumentException for any other string. The result is null when current_lang
     * matches no branch, when that voice has no case for the constant, or when MediaPlayer.create
     * fails; only the EN branch has a default. Each call returns a separate player, which the
     * caller then owns and must release.
     */
    public MediaPlayer getMedia(String txtName){
        Log.e(TAG, "text: "+ txtName +" current_lang: "+ current_lang);
        // Checked first because valueOf would throw for a null or empty name.
        if(txtName == null || txtName.equals("")){
            return null;
        }

        // TH lists no CALL2, TING, NONE or SEVEN_BACK case, so each of those names returns null
        // here.
        if(current_lang.equals("TH")){
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_th);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_th);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_th);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_th);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_th);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_th);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_th);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_th);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_th);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_th);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_th);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_th);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_th);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_th);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_th);

            }
        }else if(current_lang.equals("EN") || current_lang.equals("EN_MY_TING") || current_lang.equals("EN_MY_NO_TING")){
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_en);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_en);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_en);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_en);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_en);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_en);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_en);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_en);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_en);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_en);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_en);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_en);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_en);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_en);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_en);

                case TING:
                    return MediaPlayer.create(activity, R.raw.ting_en_my);

                case NONE:
                    return MediaPlayer.create(activity, R.raw.none);

                default:
                    return MediaPlayer.create(activity, R.raw.none);
            }
        }else if(current_lang.equals("TW")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_cn);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_cn);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_cn);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_cn);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.qing);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_cn);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_cn);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_cn);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_cn);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_cn);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_cn);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_cn);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_cn);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_cn);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_cn);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.hao);
            }
        }else if(current_lang.equals("TH_SPEED")){
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_th_speed);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_th_speed);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_th_speed);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_th_speed);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_th_speed);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_th_speed);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_th_speed);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_th_speed);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_th_speed);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_th_speed);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_th_speed);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_th_speed);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_th_speed);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_th_speed);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_th_speed);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_th_speed);
            }
        }else if(current_lang.equals("TH_KID")){
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.child_a);

                case B:
                    return MediaPlayer.create(activity, R.raw.child_b);

                case C:
                    return MediaPlayer.create(activity, R.raw.child_c);

                case D:
                    return MediaPlayer.create(activity, R.raw.child_d);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.child_call);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.child_call2);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.child_01);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.child_02);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.child_03);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.child_04);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.child_05);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.child_06);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.child_07);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.child_08);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.child_09);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.child_0);
            }
        }else if(current_lang.equals("TH_BARBQ")){
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.barbqcha);

                case B:
                    return MediaPlayer.create(activity, R.raw.barbqchb);

                case C:
                    return MediaPlayer.create(activity, R.raw.barbqchc);

                case D:
                    return MediaPlayer.create(activity, R.raw.child_d);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.barbqcall);

                case CALL2:
                    // The first CALL2 after an order construction plays barbqorder; isOrder is
                    // then cleared on both paths, so every later CALL2 of this instance plays
                    // barbqtotime.
                    if(isOrder) {
                        MediaPlayer mp = MediaPlayer.create(activity, R.raw.barbqorder);
                        isOrder = false;
                        return mp;
                    }else{
                        MediaPlayer mp = MediaPlayer.create(activity, R.raw.barbqtotime);
                        isOrder = false;
                        return mp;
                    }

                case ONE:
                    return MediaPlayer.create(activity, R.raw.barbq1);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.barbq2);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.barbq3);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.barbq4);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.barbq5);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.barbq6);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.barbq7);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.barbq8);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.barbq9);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.barbq0);
            }
        }else if(current_lang.equals("ID")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_in);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_in);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_in);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_in);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_in);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_in);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_in);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_in);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_in);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_in);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_in);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_in);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_in);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_in);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_in);
            }
        }else if(current_lang.equals("NITA")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_nita);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_nita);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_nita);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_nita);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_nita);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_nita);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_nita);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_nita);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_nita);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_nita);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_nita);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_nita);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_nita);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_nita);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_nita);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_nita);
            }
        }else if(current_lang.equals("MC")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_mc);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_mc);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_mc);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_mc);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_mc);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_mc);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_mc);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_mc);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_mc);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_mc);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_mc);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_mc);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_mc);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_mc);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_mc);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_mc);
            }
        }else if(current_lang.equals("POYD")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_poyd);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_poyd);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_poyd);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_poyd);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_poyd);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_poyd);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_poyd);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_poyd);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_poyd);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_poyd);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_poyd);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_poyd);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_poyd);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_poyd);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_poyd);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_poyd);
            }
        }else if(current_lang.equals("NUNG_ETC")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_nung_etc);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_nung_etc);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_nung_etc);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_nung_etc);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_nung_etc);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_nung_etc);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_nung_etc);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_nung_etc);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_nung_etc);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_nung_etc);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_nung_etc);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_nung_etc);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_nung_etc);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_nung_etc);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_nung_etc);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_nung_etc);
            }
        }else if(current_lang.equals("KAIMOOK_THE_VOICE")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_kaimook_the_voice);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_kaimook_the_voice);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_kaimook_the_voice);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_kaimook_the_voice);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_kaimook_the_voice);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_kaimook_the_voice);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_kaimook_the_voice);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_kaimook_the_voice);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_kaimook_the_voice);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_kaimook_the_voice);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_kaimook_the_voice);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_kaimook_the_voice);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_kaimook_the_voice);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_kaimook_the_voice);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_kaimook_the_voice);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_kaimook_the_voice);
            }
        }else if(current_lang.equals("KAIMOOK_THE_VOICE_ESAN")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_kaimook_the_voice_esan);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_kaimook_the_voice_esan);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_kaimook_the_voice_esan);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_kaimook_the_voice_esan);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_kaimook_the_voice_esan);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_kaimook_the_voice_esan);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_kaimook_the_voice_esan);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_kaimook_the_voice_esan);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_kaimook_the_voice_esan);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_kaimook_the_voice_esan);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_kaimook_the_voice_esan);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_kaimook_the_voice_esan);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_kaimook_the_voice_esan);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_kaimook_the_voice_esan);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_kaimook_the_voice_esan);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_kaimook_the_voice_esan);
            }
        }else if(current_lang.equals("SONGKRAN")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_songkran);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_songkran);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_songkran);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_songkran);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_songkran);

                case CALL2:
                    return MediaPlayer.create(activity, R.raw.call_order_songkran);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_songkran);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_songkran);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_songkran);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_songkran);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_songkran);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_songkran);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_songkran);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_songkran);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_songkran);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_songkran);
            }
        }else if(current_lang.equals("JP")) {
            Log.e("japanText : ", txtName);
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_japan);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_japan);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_japan);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_japan);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_japan);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_japan);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_japan);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_japan);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_japan);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_japan);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_japan);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_japan);

                case SEVEN_BACK:
                    return MediaPlayer.create(activity, R.raw.seven_japan_back);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_japan);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_japan);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_japan);
            }
        }else if(current_lang.equals("LA")) {
            switch (TEXT.valueOf(txtName)) {
                case A:
                    return MediaPlayer.create(activity, R.raw.a_lao);

                case B:
                    return MediaPlayer.create(activity, R.raw.b_lao);

                case C:
                    return MediaPlayer.create(activity, R.raw.c_lao);

                case D:
                    return MediaPlayer.create(activity, R.raw.d_lao);

                case CALL:
                    return MediaPlayer.create(activity, R.raw.call_queq_lao);

                case ONE:
                    return MediaPlayer.create(activity, R.raw.one_lao);

                case TWO:
                    return MediaPlayer.create(activity, R.raw.two_lao);

                case THREE:
                    return MediaPlayer.create(activity, R.raw.three_lao);

                case FOUR:
                    return MediaPlayer.create(activity, R.raw.four_lao);

                case FIVE:
                    return MediaPlayer.create(activity, R.raw.five_lao);

                case SIX:
                    return MediaPlayer.create(activity, R.raw.six_lao);

                case SEVEN:
                    return MediaPlayer.create(activity, R.raw.seven_lao);

                case EIGHT:
                    return MediaPlayer.create(activity, R.raw.eight_lao);

                case NINE:
                    return MediaPlayer.create(activity, R.raw.nine_lao);

                case ZERO:
                    return MediaPlayer.create(activity, R.raw.zero_lao);
            }
        }

        // Reached when current_lang matches no branch, or when a branch without a default has no
        // case for the constant.
        return null;
    }

    /**
     * Moves the counters after a clip has finished and then starts the next clip or ends the call.
     * The first branch serves the voices in checkSoundLang and the second serves the rest; at the
     * end both clear every counter and call onStop(true), or switch to lang_2 when lang_id_2 is
     * not "0". Being synchronized, calls on one instance run one at a time.
     */
    public synchronized void nextSong(){
        // First scheme, traced for text "A1" (A, ONE) in TH: CALL, A, ONE, then a second pass A,
        // ONE; at currentLoop 2 the call ends or moves to lang_2, or an order call first plays
        // CALL2.
        if(checkSoundLang()) {
            currentPosition++;
            // With n entries a pass is over when currentPosition reaches n + 1; for n = 2 that is
            // the step after entry 2.
            if(currentPosition>=textList.size()+1){
                currentLoop++;
                if(currentLoop==maxLoop){

                    if (isLangSecond==false) {
                        if (lang_id_2.equals("0")) {
                            // Order ending: both counters jump to n + 2 so that the isOrder test
                            // in playSong chooses CALL2, while currentLoop stays at maxLoop. When
                            // CALL2 finishes, currentPosition becomes n + 3 and currentLoop
                            // maxLoop + 1, which ends the call in the branch further down.
                            if (isOrder) {
                                currentPosition = textList.size() + 2;
                                textCallPosition = textList.size() + 2;
                                playSong();
                                Log.e("nextSong playSong ", ": 2");
                            } else {
                                // Cleared before onStop so that a later playSong starts the call
                                // again with its opening clip.
                                currentLoop = 0;
                                textCallPosition = 0;
                                currentPosition = 0;

                                mediaPlayer.stop();
                                // mOnStopListener must be set by now, since it is called without a
                                // null check.
                                mOnStopListener.onStop(true);
                                isPlaying = false;
                                Log.e("nextSong playSong ", ": 3");
                            }
                        } else {
                            // Second voice: maxLoop follows lang_2 and all counters go to 0, so
                            // lang_2 gets its own opening clip and passes; isLangSecond stops
                            // playSong from putting lang back.
                            current_lang = lang_2;
                            setMaxLoop(current_lang);
                            isLangSecond = true;
                            textCallPosition = 0;
                            currentPosition = 0;
                            currentLoop = 0;

                            playSong();
                            Log.e("nextSong playSong ", ": 1");
                        }
                    } else {
                        // The second voice has finished its passes, so current_lang returns to
                        // lang before the end is reported.
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;

                        current_lang = lang;
                        isLangSecond = false;

                        mediaPlayer.stop();
                        mOnStopListener.onStop(true);
                        isPlaying = false;
                        Log.e("nextSong playSong ", ": 4");
                    }

                }else if(currentLoop>maxLoop){
                    currentLoop = 0;
                    textCallPosition = 0;
                    currentPosition = 0;

                    current_lang = lang;
                    isLangSecond = false;

                    mediaPlayer.stop();
                    mOnStopListener.onStop(true);
                    isPlaying = false;
                    Log.e("nextSong playSong ", ": 5");
                }else{
                    // The next pass begins at the first entry; textCallPosition is already 1, so
                    // the opening clip is not repeated.
                    currentPosition = 1;
                    playSong();
                    Log.e("nextSong playSong ", ": 6");
                }
            }else{
                // Still inside the pass, so playSong plays entry currentPosition.
                playSong();
                Log.e("nextSong playSong ", ": 7");
            }
        }else{
            // Second scheme, for TW, TH_KID, TH_BARBQ, LA and any other voice outside
            // checkSoundLang; each end of a pass raises currentPosition twice. Trace for n = 2:
            // opening, entries 1 and 2 (position goes to 3, then 4, and loop to 1), entries 1 and
            // 2 again (loop 2), then CALL2, after which loop 3 exceeds maxLoop and the call ends
            // or moves to lang_2.
            currentPosition++;

            if(currentPosition>=textList.size()+1){
                currentLoop++;
                currentPosition++;
                if(currentPosition>=textList.size()+2){
                    // Last pass finished: currentPosition goes back to n + 1, the value that
                    // playSong pairs with textCallPosition 1 and currentLoop == maxLoop to choose
                    // CALL2.
                    if(currentLoop == maxLoop){
                        currentPosition = textList.size()+1;
                        playSong();
                        Log.e("nextSong playSong ", ": 8");
                    }else if(currentLoop<maxLoop){
                        currentPosition = 1;
                        playSong();
                        Log.e("nextSong playSong ", ": 9");
                    }else{
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;

                        if (isLangSecond==false) {
                            if (lang_id_2.equals("0")) {
                                mediaPlayer.stop();
                                mOnStopListener.onStop(true);
                                isPlaying = false;
                                Log.e("nextSong playSong ", ": 11");
                            } else {
                                // lang_2 may belong to either scheme; the next nextSong checks
                                // current_lang again and follows the scheme of that voice.
                                current_lang = lang_2;
                                setMaxLoop(current_lang);
                                isLangSecond = true;
                                textCallPosition = 0;
                                currentPosition = 0;
                                currentLoop = 0;

                                playSong();
                                Log.e("nextSong playSong ", ": 10");
                            }
                        } else {
                            // The second voice is done, so lang is restored and the end is
                            // reported.
                            current_lang = lang;
                            isLangSecond = false;

                            mediaPlayer.stop();
                            mOnStopListener.onStop(true);
                            isPlaying = false;
                            Log.e("nextSong playSong ", ": 12");
                        }
                    }
                }else{
                    if(currentLoop == maxLoop){
                        currentLoop = 0;
                        textCallPosition = 0;
                        currentPosition = 0;

                        if (isLangSecond==false) {
                            if (lang_id_2.equals("0")) {
                                mediaPlayer.stop();
                                mOnStopListener.onStop(true);
                                isPlaying = false;
                                Log.e("nextSong playSong ", ": 14");
                            } else {
                                current_lang = lang_2;
                                setMaxLoop(current_lang);
                                isLangSecond = true;
                                textCallPosition = 0;
                                currentPosition = 0;
                                currentLoop = 0;

                                playSong();
                                Log.e("nextSong playSong ", ": 13");
                            }
                        } else {
                            current_lang = lang;
                            isLangSecond = false;

                            mediaPlayer.stop();
                            mOnStopListener.onStop(true);
                            isPlaying = false;
                            Log.e("nextSong playSong ", ": 15");
                        }
                    }else {
                        currentPosition = 1;
                        playSong();
                        Log.e("nextSong playSong ", ": 16");
                    }
                }
            }else{
                // Still inside the pass, so the next entry plays.
                playSong();
                Log.e("nextSong playSong ", ": 17");
            }
        }
    }

    /**
     * Stops the current clip and builds the player for the clip chosen by the counters; where
     * getMedia has no clip, the none clip takes its place.
     */
    public void playSong(){
        // The old player is stopped only while it plays; after a normal completion it is not
        // playing, and onCompletion releases it once nextSong returns.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isPlaying = false;
            }
        }

        // During the first voice lang is read again for every clip; during the second, nextSong
        // has already put lang_2 into current_lang.
        if(!isLangSecond) {
            current_lang = lang;
        }

        if(checkSoundLang()) {
            // Opening clip, once per voice: EN_MY_TING plays TING, EN_MY_NO_TING the none clip,
            // and every other voice CALL. textCallPosition rises first, so this test fails for the
            // rest of the voice.
            if(textCallPosition==0){
                Log.e("playSong ", ": 2");
                textCallPosition++;
                if(current_lang.equals("EN_MY_TING")){
                    mediaPlayer = getMedia("TING");
                }else if(current_lang.equals("EN_MY_NO_TING")){
                    mediaPlayer = getMedia("NONE");
                }else {
                    mediaPlayer = getMedia("CALL");
                }
            }else if(isOrder && currentPosition==(textList.size()+2) && currentLoop == maxLoop){
                textCallPosition++;
                Log.e("playSong ", ": 3");
                mediaPlayer = getMedia("CALL2");
            }else{
                Log.e("playSong ", ": 4");
                // Otherwise the entry at currentPosition - 1 plays; for example position 1 plays
                // textList.get(0).
                mediaPlayer = getMedia(textList.get(currentPosition-1));
            }
        }else{
            // Same opening clip choice as in the first scheme.
            if(textCallPosition==0){
                textCallPosition+=1;
                Log.e("playSong ", ": 5");
                if(current_lang.equals("EN_MY_TING")){
                    mediaPlayer = getMedia("TING");
                }else if(current_lang.equals("EN_MY_NO_TING")){
                    mediaPlayer = getMedia("NONE");
                }else {
                    mediaPlayer = getMedia("CALL");
                }
            }else if(textCallPosition==1 && currentPosition==(textList.size()+1) && currentLoop == maxLoop) {
                Log.e("playSong ", ": 6");
                mediaPlayer = getMedia("CALL2");
            }else{
                Log.e("playSong ", ": 7");
                mediaPlayer = getMedia(textList.get(currentPosition-1));
            }
        }

        // A clip that the voice lacks (CALL2 in most voices) plays as the silent none clip, so the
        // call still ends with onStop.
        if(mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.none);
        }

        // This object receives both events of the new player: onPrepared starts it and
        // onCompletion drives nextSong.
        if(mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts the clip once the player reports ready and marks the static isPlaying.
        mediaPlayer.start();
        isPlaying = true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Requests a garbage collection before the next player is built.
        System.gc();
        // The argument is the player that just finished. nextSong runs first and may replace the
        // field with the next clip's player or stop this one; the finished player is released
        // afterwards, so the release never reaches the new clip.
        nextSong();
        mediaPlayer.release();
    }

    /**
     * Ends the call where it is: the current clip stops and no further clip or onStop follows.
     */
    public void stop(){
        if(mediaPlayer != null) {
            // Cleared before release so that no completion can reach nextSong any more.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            // With the field null, playSong skips its isPlaying check; the counters are left as
            // they are.
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * Clip names that getMedia accepts: CALL and CALL2 open and close a call, TING and NONE are
     * the EN_MY openings, SEVEN_BACK is JP only, and A to D plus the digits come from textList.
     */
    private enum TEXT{
        CALL,CALL2,A,B,C,D,ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,SEVEN_BACK,EIGHT,NINE,ZERO,TING,NONE
    }

    /**
     * Told when a call has run to its end; every call of it in this class passes true.
     */
    public interface OnSoundEndListener {
        void onStop(boolean isStop);
    }

    /**
     * Public, so it can be set directly as well as through setStopListener; it must be non-null
     * before a call ends.
     */
    public OnSoundEndListener mOnStopListener;

    public void setStopListener(OnSoundEndListener mOnStopListener) {
        this.mOnStopListener = mOnStopListener;
    }

    /**
     * Splits the voices between the two schemes of nextSong and the two CALL2 tests of playSong.
     * These 14 names use the first scheme; TW, TH_KID, TH_BARBQ, LA and any other name use the
     * second.
     */
    private boolean checkSoundLang() {
        return current_lang.equals("TH") || current_lang.equals("EN") ||
        current_lang.equals("TH_SPEED") ||
        current_lang.equals("ID") ||
        current_lang.equals("NITA") ||
        current_lang.equals("MC") ||
        current_lang.equals("POYD") ||
        current_lang.equals("NUNG_ETC") ||
        current_lang.equals("KAIMOOK_THE_VOICE") ||
        current_lang.equals("KAIMOOK_THE_VOICE_ESAN") ||
        current_lang.equals("SONGKRAN") ||
        current_lang.equals("EN_MY_TING") ||
        current_lang.equals("EN_MY_NO_TING") ||
        current_lang.equals("JP");
    }

    /**
     * EN_MY voices play the list once and all others twice; for example EN_MY_TING with "A1" and
     * no order plays TING, A, ONE and then ends or switches to lang_2.
     */
    private void setMaxLoop(String lang_1) {
        if(lang_1.equals("EN_MY_TING") || lang_1.equals("EN_MY_NO_TING")) {
            maxLoop = 1;
        }else{
            maxLoop = 2;
        }
    }

}
