package com.valtabex.queq;

import android.content.Context;

import com.google.gson.Gson;
import com.valtabex.model.P_Lang;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The voices of the server's language ids, and the voices a MyBand board picks from at random,
 * read from the app's assets.
 */
public class getLangList {
    public static P_Lang get(Context context) {
        return read(context, "voices.json");
    }

    public static P_Lang getRandom(Context context) {
        return read(context, "voices_random.json");
    }

    private static P_Lang read(Context context, String asset) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(asset), "UTF-8")) {
            return new Gson().fromJson(reader, P_Lang.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new P_Lang();
        }
    }
}
