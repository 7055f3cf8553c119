package com.valtabex.queq;

public class ConfigBoard {
    /**
     * Timing defaults shared across the app, with period in milliseconds.
     */
    public static int delay = 0, period = 2000;

    /**
     * The address the landscape screens ping for their connection light.
     */
    public static String pingAddress = "8.8.8.8";
}
