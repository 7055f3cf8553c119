/*
 * Turns the announcement strings of an API result into a FIFO of QueueSound entries, each tagged
 * with the language ids and sound-language names to announce it in. getCallQueue and getCallOrder
 * append to the same queue in the order they are called. Both resolve languages through
 * getSoundLanguages, which looks names up in the language list loaded at construction. When the
 * isMyBand preference is set, a counter held in MainActivity periodically swaps the language for a
 * random one. Consumers read entries through getSoundQueue.
 */
package com.valtabex.queq.controller;

import android.app.Activity;
import android.util.Log;

import com.valtabex.helper.util.ValidateUtils;
import com.valtabex.model.ApiModel;
import com.valtabex.model.P_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.getLangList;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;

import java.util.LinkedList;
import java.util.Queue;

public class SoundController {

    private Activity activity;
    /**
     * Language list that maps a language id string to its sound-language name.
     */
    private P_Lang p_lang = new P_Lang();
    /**
     * Source of random language picks; it is indexed 0 to 6, so it needs at least seven entries.
     */
    private P_Lang p_langRandom = new P_Lang();

    private Queue<QueueSound> soundQueue;
    private SharedPref mPref;

    public SoundController(Activity activity) {
        this.activity = activity;
        soundQueue = new LinkedList<>();
        setP_lang(getLangList.get(getActivity()));
        setP_langRandom(getLangList.getRandom(getActivity()));

        mPref = new SharedPref(activity);
    }

    /**
     * Appends one entry per announce_list element, tagged -1 and false; a null result or empty
     * list adds nothing.
     */
    public void getCallQueue(ApiModel.RequestQueueList resultApi) {

        if (resultApi == null) {
            return;
        }

        String[] announce_list = resultApi.announce_list;
        if (ValidateUtils.isEmpty(announce_list)) {
            return;
        }

        for (int i = 0; i < announce_list.length; i++) {
            String[] languages = getSoundLanguages(resultApi, i);
            // Languages come from announce_data_list at the same index i, so that list, when
            // non-empty, must be at least as long as announce_list.
            this.soundQueue.offer(new QueueSound(-1, announce_list[i], false, languages[0], languages[1], languages[2], languages[3]));
        }
    }

    public void getCallOrder(ApiModel.RequestQueueList resultApi) {

        if (resultApi == null) {
            return;
        }

        String[] announce_order_list = resultApi.announce_order_list;
        if (ValidateUtils.isEmpty(announce_order_list)) {
            return;
        }

        for (int i = 0; i < announce_order_list.length; i++) {
            String[] languages = getSoundLanguages(resultApi, i);
            // Tagged -2 and true, the only difference from getCallQueue; the same index rule for
            // announce_data_list applies.
            this.soundQueue.offer(new QueueSound(-2, announce_order_list[i], true, languages[0], languages[1], languages[2], languages[3]));
        }
    }

    /**
     * Returns {language id, sound name, second language id, second sound name}; second-language
     * slots left unset stay "0" and "None".
     */
    private String[] getSoundLanguages(ApiModel.RequestQueueList resultApi, int i) {

        String[] sound = new String[4];

        String lang_id = "0", type_lang = "None", lang2_id = "0", type_lang2 = "None";
        // Without per-announcement data the result-wide language_id is used; null and "1" both
        // give "1" and "TH" without a lookup.
        if (ValidateUtils.isEmpty(resultApi.announce_data_list)) {

            if (resultApi.language_id != null && !"1".equals(resultApi.language_id)) {
                lang_id = resultApi.language_id;
                type_lang = getSoundLanguage(lang_id);

            } else {
                lang_id = "1";
                type_lang = "TH";
            }

            if (resultApi.language2_id != null) {
                lang2_id = resultApi.language2_id;
                type_lang2 = getSoundLanguage(lang2_id);
            }

        } else {

            // A per-announcement language fills only the first pair; the second language is set
            // only in the fallback below. Type 2 gives "TH_SPEED" unless the company id equals
            // ConfigCompanyID.BBQ, and this reads MainActivity.boardDetail, which must be loaded.
            if (resultApi.announce_data_list[i].language_id != 0) {
                lang_id = String.valueOf(resultApi.announce_data_list[i].language_id);
                if (!ConfigCompanyID.BBQ.equals(String.valueOf(MainActivity.boardDetail.board_data.company_id)) && resultApi.announce_data_list[i].type == 2) {
                    type_lang = "TH_SPEED";
                } else {
                    type_lang = getSoundLanguage(lang_id);
                }

            } else {
                // A per-announcement language of 0 falls back to the result-wide language, or to
                // language 1 when that is null.
                lang_id = resultApi.language_id != null ? resultApi.language_id : "1";
                type_lang = getSoundLanguage(lang_id);
                if (resultApi.language2_id != null) {
                    lang2_id = resultApi.language2_id;
                    type_lang2 = getSoundLanguage(lang2_id);
                }
            }
        }

        // Example with count_chenge_sound 3: when the counter equals 3 it is reset to 0, a random
        // language is chosen, and the counter ends at 1. The next two calls use the resolved
        // languages (1 to 2, 2 to 3), and the third is random again. The counter is static, so
        // entries from both list methods advance it.
        if(mPref.isMyBand()) {
            if ( MainActivity.count_sound_random == MainActivity.count_chenge_sound) {
                MainActivity.count_sound_random=0;
                // The cast yields 0 to 6. That number is both the list index and the id put in
                // slot 0, and a random pick never carries a second language.
                int random_number = (int) (Math.random()*7);

                MainActivity.random_number=random_number;
                sound[0] = String.valueOf(random_number);
                sound[1] = p_langRandom.getLanguageList().get(random_number).getLang_value();
                sound[2] = "0";
                sound[3] = "None";

                Log.d("Sound", "count_sound_random: " + MainActivity.count_sound_random + " : " + p_langRandom.getLanguageList().get(random_number).getLang_value());
            } else {
                sound[0] = lang_id;
                sound[1] = type_lang;
                sound[2] = lang2_id;
                sound[3] = type_lang2;
                Log.d("Sound", "count_sound_random: " + MainActivity.count_sound_random + " : " + type_lang);
            }
            MainActivity.count_sound_random += 1;
        }else{

            sound[0] = lang_id;
            sound[1] = type_lang;
            sound[2] = lang2_id;
            sound[3] = type_lang2;
        }

        return sound;
    }

    public Queue<QueueSound> getSoundQueue() {
        return soundQueue;
    }

    /**
     * Linear search by exact id string; an empty list or an id with no match gives "TH". langId
     * must be non-null.
     */
    private String getSoundLanguage(String langId) {

        if (!ValidateUtils.isEmpty(getP_lang().getLanguageList())) {

            for (int i = 0; i < getP_lang().getLanguageList().size(); i++) {

                if (langId.equals(getP_lang().getLanguageList().get(i).getLang_id())) {

                    return getP_lang().getLanguageList().get(i).getLang_value();
                }
            }
        }

        return "TH";
    }

    public P_Lang getP_lang() {
        return p_lang;
    }

    public void setP_lang(P_Lang p_lang) {
        this.p_lang = p_lang;
    }

    public void setP_langRandom(P_Lang p_langRandom) {
        this.p_langRandom = p_langRandom;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * The queue and language list are nulled after clearing, so the controller must not be used
     * after this call.
     */
    public void clear() {
        soundQueue.clear();

        p_lang = null;
        soundQueue = null;
    }
}
