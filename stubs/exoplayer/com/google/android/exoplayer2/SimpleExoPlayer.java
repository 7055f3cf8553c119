// Stand-in for ExoPlayer 2's SimpleExoPlayer as the app calls it, playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One MediaPlayer per prepare(). Listeners hear each state change once, on the creating thread's looper:
 * BUFFERING on prepare, READY once prepared, ENDED on completion, IDLE on stop. A source that cannot be
 * played is logged and reported as ENDED, since the app's listeners only react to that.
 */
public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private boolean released;
    private float volume = 1f;
    private int state = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) return;
        releaseMediaPlayer();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        setState(STATE_BUFFERING);
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            if (playWhenReady) p.start();
            setState(STATE_READY);
        });
        mp.setOnCompletionListener(p -> {
            if (p == mediaPlayer) setState(STATE_ENDED);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) fail("MediaPlayer error " + what + "/" + extra, null);
            return true;
        });
        Uri uri = mediaSource == null ? null : mediaSource.getUri();
        try {
            if (uri == null) throw new IOException("no media Uri");
            mp.setDataSource(context, resolve(uri));
            mp.setVolume(volume, volume);
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            final String message = "cannot play " + uri;
            final Exception error = e;
            handler.post(() -> {
                if (mp == mediaPlayer) fail(message, error);
            });
        }
    }

    /**
     * Unlike ExoPlayer, which tells its listeners through onPlayerStateChanged when playWhenReady
     * changes, this stub calls no listener here; listeners only hear of it with the next state
     * change.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || state != STATE_READY) return;
        try {
            if (playWhenReady) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        }
    }

    public void stop() {
        stop(false);
    }

    /** Nothing is kept between stop and the next prepare, so reset makes no difference. */
    public void stop(boolean reset) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        surfaceHolder = null;
        state = STATE_IDLE;
    }

    /** Where video is drawn (SimpleExoPlayerView's SurfaceView); null detaches it. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.setDisplay(holder);
        } catch (RuntimeException e) {
            Log.w(TAG, e);
        }
    }

    /** rawresource:///id becomes android.resource://pkg/id; paths, file:, content: and android.resource: go to MediaPlayer as they are. */
    private Uri resolve(Uri uri) {
        if (!"rawresource".equals(uri.getScheme())) return uri;
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + uri.getLastPathSegment());
    }

    private void fail(String message, Exception error) {
        Log.w(TAG, message, error);
        releaseMediaPlayer();
        setState(STATE_ENDED);
    }

    private void releaseMediaPlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        if (mp != null) mp.release();
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
    }
}
