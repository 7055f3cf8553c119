/*
 * Multidex application that sets up the shared PreferencesManager instance when the process
 * starts.
 */
package com.valtabex.queq.application;

import android.support.multidex.MultiDexApplication;

import com.valtabex.helper.PreferencesManager;

public class QueQApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesManager.getInstance(this);
    }
}
