// Stand-in for ExoPlayer 2's DefaultBandwidthMeter as the app calls it; android.media.MediaPlayer does the loading.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
