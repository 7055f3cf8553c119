// Stand-in for ExoPlayer 2's util.Log as the app calls it, forwarding to android.util.Log (playback is android.media.MediaPlayer).
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
