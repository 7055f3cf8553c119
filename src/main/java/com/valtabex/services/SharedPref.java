/*
 * Stores app settings in one private SharedPreferences file, using getter and setter pairs that
 * share a key. Every setter commits synchronously and returns true whatever commit reports.
 * Getters return a fixed default when the key is absent. The file is named by PREF_CHECK, which is
 * also the key of the int written by insertCheck.
 */
package com.valtabex.services;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

	/**
	 * These keys are non-final statics, so reassigning one redirects later reads and writes to a
	 * different entry. Changing PREF_CHECK after construction changes only the key, not the file
	 * already opened.
	 */
	public static String PREF_DEBUG = "PREF_DEBUG";
	public static String PREF_CHECK = "PREF_CHECK";
	private static String PREF_MODE = "PREF_MODE";
	private static String PREF_BOARDTOKEN = "PREF_BOARDTOKEN";
	private static String PREF_BOARDSCREEN = "PREF_BOARDSCREEN";
	private static String PREF_SHOWIMAGE = "PREF_SHOWIMAGE";
	private static String PREF_IS_MYBAND = "PREF_IS_MYBAND";
	private static String PREFS_LANGUAGE_DEVICE = "PREFS_LANGUAGE_DEVICE";
	private static String PREF_LANGUAGE_TEXT = "PREF_LANGUAGE_TEXT";
	private static String PREF_LANGUAGE_NAME = "PREF_LANGUAGE_NAME";

	SharedPreferences mPref;
	Context context;
	
	public SharedPref(Context context) {
		this.context = context;
		// MODE_PRIVATE limits the file to this app.
		mPref = context.getSharedPreferences(PREF_CHECK, Context.MODE_PRIVATE);
	}

    public Boolean insertCheck(int time){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(PREF_CHECK, time);
        // commit writes to disk on the calling thread and blocks until the write finishes; its
        // success flag is dropped.
        editor.commit();
        return true;
    }

    public int getCheck(){
        // Returns 0 both when nothing was stored and after deleteCheck.
        return mPref.getInt(PREF_CHECK, 0);
    }

    public Boolean deleteCheck(){
        if (mPref != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(PREF_CHECK);
            editor.commit();
        }
        return true;
    }
	
	public Boolean setDebug(boolean debug) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(PREF_DEBUG, debug);
		editor.commit();
		return true;
	}
	
	public boolean getDebug() {
		return mPref.getBoolean(PREF_DEBUG, false);
	}
	
	public Boolean setMode(int mode) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(PREF_MODE, mode);
		editor.commit();
		return true;
	}
	
	public int getMode() {
		// Returns 1 when no mode has been saved; getScreenType likewise falls back to the string
		// "1".
		return mPref.getInt(PREF_MODE, 1);
	}
	
	public Boolean setBoardToken(String token) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PREF_BOARDTOKEN, token);
		editor.commit();
		return true;
	}
	
	public String getBoardToken() {
		// Returns an empty string when no token is saved, so an unset token and a stored empty one
		// look the same.
		return mPref.getString(PREF_BOARDTOKEN, "");
	}
	
	public Boolean setScreenType(String screenType) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PREF_BOARDSCREEN, screenType);
		editor.commit();
		return true;
	}
	
	public String getScreenType() {
		return mPref.getString(PREF_BOARDSCREEN, "1");
	}
	
	public Boolean setShowImage(String image) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_SHOWIMAGE, image);
        editor.commit();
        return true;
    }
	
	public String getShowImage() {
		return mPref.getString(PREF_SHOWIMAGE, "");
	}

	public Boolean setMyband(boolean isMyBand) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(PREF_IS_MYBAND, isMyBand);
		editor.commit();
		return true;
	}

	public Boolean isMyBand() {
		return mPref.getBoolean(PREF_IS_MYBAND, false);
	}

 	public String getLanguageDevice() {
		// Returns the stored value or a comma-separated default of four language codes.
		return mPref.getString(PREFS_LANGUAGE_DEVICE, "th,en,ja,zh-Hant");
	}

	/** LANGUAGE TEXT **/
	// INSERT LANGUAGE TEXT
	public Boolean setLanguageText(String languageText) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PREF_LANGUAGE_TEXT, languageText);
		editor.commit();
		return true;
	}

	public String getLanguageText() {
		// After delLanguageText this returns "th" again, so deleting resets the setting to the
		// default rather than to empty.
		return mPref.getString(PREF_LANGUAGE_TEXT, "th");
	}

	public Boolean delLanguageText(){
		if (mPref != null) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.remove(PREF_LANGUAGE_TEXT);
			editor.commit();
		}
		return true;
	}

	/** LANGUAGE NAME **/
	// INSERT LANGUAGE NAME
	public Boolean setLanguageName(String languageName) {
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(PREF_LANGUAGE_NAME, languageName);
		editor.commit();
		return true;
	}

	public String getLanguageName() {
		// Like getLanguageText, this falls back to a Thai-script default once delLanguageName has
		// removed the key.
		return mPref.getString(PREF_LANGUAGE_NAME, "ไทย");
	}

	public Boolean delLanguageName(){
		if (mPref != null) {
			SharedPreferences.Editor editor = mPref.edit();
			editor.remove(PREF_LANGUAGE_NAME);
			editor.commit();
		}
		return true;
	}

}
