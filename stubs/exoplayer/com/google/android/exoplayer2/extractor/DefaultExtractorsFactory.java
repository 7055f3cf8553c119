// Stand-in for ExoPlayer 2's DefaultExtractorsFactory as the app calls it; android.media.MediaPlayer does the demuxing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
