// Stand-in for ExoPlayer 2's DefaultTrackSelector as the app calls it; android.media.MediaPlayer picks the tracks.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
