// Stand-in for ExoPlayer 2's BandwidthMeter type the app uses; android.media.MediaPlayer does the loading.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
