/*
 * Hands a P_Banner from an Intent extra to a single static listener, shared by every instance,
 * always with isChanger true. Nothing happens for a null intent or when no listener is set.
 */
package com.valtabex.queq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtabex.model.P_Banner;

public class GetBannerBroadcastReceiver extends BroadcastReceiver{

    private String TAG = "GetBannerBroadcast";
    P_Banner pBanner;
    public static GetBannerReceiverListener getBannerReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            // Without a pBanner extra, the field keeps the banner this instance stored last, or
            // null if none, and the listener still receives it.
            if (intent.getExtras().getSerializable("pBanner") != null){
                pBanner = (P_Banner) intent.getExtras().getSerializable("pBanner");
            }

            if(getBannerReceiverListener != null){
                getBannerReceiverListener.onBannerChanged(true, pBanner);
            }
        }
    }

    public interface GetBannerReceiverListener{
        void onBannerChanged(boolean isChanger, P_Banner pBanner);
    }
}
