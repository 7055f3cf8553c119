/*
 * Serializable holder for one P_ItemBanner, null until setBanners is called. GetBannerServices
 * puts it into an Intent extra.
 */
package com.valtabex.model;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class P_Banner implements Serializable {
    private P_ItemBanner banners;

    public P_Banner(){

    }

    public P_ItemBanner getBanners() {
        return banners;
    }

    public void setBanners(P_ItemBanner banners) {
        this.banners = banners;

    }


}
