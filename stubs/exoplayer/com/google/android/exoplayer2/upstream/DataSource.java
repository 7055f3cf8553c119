// Stand-in for ExoPlayer 2's DataSource types the app uses; android.media.MediaPlayer reads the media itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
