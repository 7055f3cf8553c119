// Stand-in for ExoPlayer 2's MediaSource type the app uses; SimpleExoPlayer hands its Uri to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The media the player opens; null if there is none. */
    Uri getUri();
}
