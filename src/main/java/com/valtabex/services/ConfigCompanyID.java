package com.valtabex.services;

import android.content.Context;

/**
 * Company ids of the shops whose boards behave differently, and the shop's screen orientation.
 */
public class ConfigCompanyID {
    public static String BBQ = "2";
    public static String BONCHON = "3";
    private static String SIZZLER = "4";

    private SharedPref pref;

    public ConfigCompanyID(Context context) {
        pref = new SharedPref(context);
    }

    public boolean isBonchon(int companyId) {
        return BONCHON.equals(String.valueOf(companyId));
    }

    public boolean isOrderBBQ(int companyId) {
        return BBQ.equals(String.valueOf(companyId));
    }

    public boolean isNewBoard(int companyId) {
        return SIZZLER.equals(String.valueOf(companyId));
    }

    public boolean isNewBoardBonchon(int companyId) {
        return isBonchon(companyId);
    }

    // Screen type "1" is the portrait board; any other type is a horizontal (landscape) shop.
    public boolean isHorizontalShop() {
        return !pref.getScreenType().equals("1");
    }
}
