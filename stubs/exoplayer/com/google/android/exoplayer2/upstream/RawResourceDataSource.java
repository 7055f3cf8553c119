// Stand-in for ExoPlayer 2's RawResourceDataSource as the app calls it; it resolves a raw resource for android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;

public final class RawResourceDataSource implements DataSource {
    public static final class RawResourceDataSourceException extends IOException {
        private static final long serialVersionUID = 1L;

        public RawResourceDataSourceException(String message) {
            super(message);
        }
    }

    /** rawresource:///id, the form open() and SimpleExoPlayer accept. */
    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse("rawresource:///" + rawResourceId);
    }

    private final Context context;
    private Uri uri;

    public RawResourceDataSource(Context context) {
        this.context = context;
    }

    /**
     * Checks that the URI (rawresource:///id, android.resource://pkg/id or .../raw/name) names a raw resource
     * MediaPlayer can open, and returns its length. getUri() then gives android.resource://pkg/id.
     */
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        uri = null;
        Resources resources = context.getResources();
        String segment = dataSpec.uri == null ? null : dataSpec.uri.getLastPathSegment();
        int id = 0;
        if (segment != null) {
            try {
                id = Integer.parseInt(segment);
            } catch (NumberFormatException e) {
                id = resources.getIdentifier(segment, "raw", context.getPackageName());
            }
        }
        if (id == 0) throw new RawResourceDataSourceException("Not a raw resource: " + dataSpec.uri);
        AssetFileDescriptor fd;
        try {
            fd = resources.openRawResourceFd(id);
        } catch (Resources.NotFoundException e) {
            throw new RawResourceDataSourceException("Cannot open raw resource " + dataSpec.uri + ": " + e.getMessage());
        }
        if (fd == null) throw new RawResourceDataSourceException("Raw resource is compressed: " + dataSpec.uri);
        long length = fd.getLength();
        try {
            fd.close();
        } catch (IOException ignored) {
        }
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id);
        return length;
    }

    /** The resolved android.resource URI after a successful open(), else null. */
    public Uri getUri() {
        return uri;
    }
}
