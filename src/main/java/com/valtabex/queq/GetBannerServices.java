/*
 * onHandleIntent only loads storageManager and oldBanner and posts rGetBanner. The checks
 * themselves run on the Looper of the thread that built the service, because the Handler is
 * created in the constructor. The broadcast goes through LocalBroadcastManager, so only receivers
 * registered with it in this process get the banner.
 */
package com.valtabex.queq;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valtabex.helper.util.StorageManager;
import com.valtabex.model.P_Banner;

/**
 * IntentService that loads the stored banner config. rGetBanner then checks it every 20 s and
 * broadcasts "BANNER" when parseConfigBanner returns false.
 */
public class GetBannerServices extends IntentService{
    private String TAG = "GetBannerServices";

    Handler handler;
    StorageManager storageManager;

    P_Banner oldBanner;
    P_Banner pBanner;
    private int delayTime = 20000;

    public GetBannerServices() {
        super(GetBannerServices.class.getName());
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        storageManager = new StorageManager(this);
        oldBanner = storageManager.getConfigBanner();
        // Each delivered Intent posts rGetBanner again, which starts one more self-repeating
        // chain.
        handler.post(rGetBanner);
    }

    private final Runnable rGetBanner = new Runnable() {
        @Override
        public void run() {
            try {
                if(!storageManager.parseConfigBanner()){
                    pBanner = storageManager.getConfigBanner();
                    oldBanner = pBanner;

                    Log.e(TAG, "");
                    Intent intentBanner = new Intent("BANNER");
                    intentBanner.putExtra("pBanner", pBanner);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBanner);
                }

                // The repost is inside try, so an exception ends this chain for good.
                handler.postDelayed(this, delayTime);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };



}
