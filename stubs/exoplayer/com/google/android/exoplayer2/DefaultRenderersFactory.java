// Stand-in for ExoPlayer 2's DefaultRenderersFactory as the app calls it; android.media.MediaPlayer renders.
package com.google.android.exoplayer2;

import android.content.Context;

public final class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
