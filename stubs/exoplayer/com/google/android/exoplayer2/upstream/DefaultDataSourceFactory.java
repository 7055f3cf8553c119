// Stand-in for ExoPlayer 2's DefaultDataSourceFactory as the app calls it; android.media.MediaPlayer reads the media itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    /** SimpleExoPlayer gives the source's Uri straight to MediaPlayer, so this source never reads anything. */
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
