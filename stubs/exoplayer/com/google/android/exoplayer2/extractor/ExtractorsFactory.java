// Stand-in for ExoPlayer 2's ExtractorsFactory type the app uses; android.media.MediaPlayer does the demuxing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
