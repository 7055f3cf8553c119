/*
 * Keeps one int screen setting in a private SharedPreferences file, reached through a lazily
 * created shared instance. Reads default to 0 when nothing is stored, which is the same value as
 * Type.BOARD_NONE_SETTING.
 */
package com.valtabex.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private SharedPreferences sharedPreferences;
    private Context context;
    private static PreferencesManager preferencesManager;
    private static String PREF_NAME = "QUEQ_BOARD_CONFIG";
    private static String CONFIG_SCREEN = "CONFIG_SCREEN";

    /**
     * The first caller's context is kept for the life of the instance, and contexts passed later
     * are ignored.
     */
    public static PreferencesManager getInstance(Context context) {
        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager(context);
        }
        return preferencesManager;
    }

    public PreferencesManager(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public Boolean setConfigScreen(int config) {
        return getSharedPreferences().edit().putInt(CONFIG_SCREEN,config).commit();
    }
    public int getConfigScreen() {
        return getSharedPreferences().getInt(CONFIG_SCREEN,0);
    }
    public Boolean clearConfigScreen() {
        return getSharedPreferences().edit().remove(CONFIG_SCREEN).commit();
    }

    /**
     * Returns true whatever the commit of the removal reported.
     */
    public Boolean clearConfig() {
        clearConfigScreen();
        return true;
    }
}
