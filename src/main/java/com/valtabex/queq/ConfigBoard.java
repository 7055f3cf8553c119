package com.valtabex.queq;

public class ConfigBoard {
    /**
     * Timing defaults shared across the app, with period in milliseconds.
     */
    public static int delay = 0, period = 2000;
}
