// Stand-in for ExoPlayer 2's TrackSelection.Factory type the app uses; android.media.MediaPlayer picks the tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
