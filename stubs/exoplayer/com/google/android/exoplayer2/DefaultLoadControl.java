// Stand-in for ExoPlayer 2's DefaultLoadControl as the app calls it; android.media.MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
    public DefaultLoadControl() {
    }
}
