/*
 * Builds a clip name from a key and a language code and hands it to GetSound to resolve. Most
 * languages follow the pattern key_voice, with fixed intro names for CALL and CALL2; a few voices
 * have their own names for digits, letters or intros, and an unlisted language uses its own
 * lower-cased code as the suffix.
 */
package com.valtabex.services;

import com.valtabex.queq.GetSound;

/**
 * The raw clip of a key (CALL, CALL2, TING, NONE, A..D, ONE..ZERO, SEVEN_BACK) in a voice, named
 * as Sound.getMedia names them; a clip the voice lacks gives R.raw.none.
 */
public class GetRawSound {
    private static final String[] DIGITS = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE"};

    public int getSoundData(String key, String lang, boolean isOrder) {
        return GetSound.getSoundData(clipName(key, lang));
    }

    private static String clipName(String key, String lang) {
        String k = key.toLowerCase();
        // indexOf gives the digit itself for ZERO to NINE and -1 for any other key, which the
        // voice cases below use to tell digits from letters.
        int digit = java.util.Arrays.asList(DIGITS).indexOf(key);
        switch (lang) {
            case "TH_KID":
                if (key.equals("CALL") || key.equals("CALL2")) return "child_" + k;
                // Digits get a leading zero except zero itself: FIVE gives child_05, ZERO gives
                // child_0 and A gives child_a.
                return digit == 0 ? "child_0" : digit > 0 ? "child_0" + digit : "child_" + k;
            case "TH_BARBQ":
                if (key.equals("CALL")) return "barbqcall";
                if (key.equals("D")) return "child_d";
                // SEVEN gives barbq7 and A gives barbqcha.
                return digit >= 0 ? "barbq" + digit : "barbqch" + k;
            case "EN":
            case "EN_MY_TING":
            case "EN_MY_NO_TING":
                if (key.equals("TING")) return "ting_en_my";
                return voiceClip(key, k, "en");
            case "TW":
                if (key.equals("CALL")) return "qing";
                return key.equals("CALL2") ? "hao" : k + "_cn";
            case "TH":
                return voiceClip(key, k, "th");
            case "ID":
                return voiceClip(key, k, "in");
            case "JP":
                return key.equals("SEVEN_BACK") ? "seven_japan_back" : voiceClip(key, k, "japan");
            case "LA":
                return voiceClip(key, k, "lao");
            default:
                return voiceClip(key, k, lang.toLowerCase());
        }
    }

    private static String voiceClip(String key, String k, String voice) {
        if (key.equals("CALL")) return "call_queq_" + voice;
        if (key.equals("CALL2")) return "call_order_" + voice;
        return k + "_" + voice;
    }
}
