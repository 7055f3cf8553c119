// Stand-in for the device that hosts the app under Robolectric: its storage is mounted; it starts the activities
// the app asks for and the services it is given, hands results back, ends those that finish (their animations stop
// undrawn, as on a device), shows the toasts, keeps Rx timers to the app's clock, and plays clips and videos for a set time.
package com.valtabex.stub;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final int CLIP_MS = 300;
    public static final int VIDEO_MS = 10000;
    /** The sound clips played, by resource name, in order. */
    public final List<String> clips = new ArrayList<>();
    /** The videos that started playing, in order. */
    public final List<String> videos = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<VideoView, Long> videoStarts = new HashMap<>();
    private final Map<VideoView, String> videoUris = new HashMap<>();
    private final PrintStream log;
    private String shown = "";
    private int toasts;
    private Activity last;
    private final TestScheduler rxClock = new TestScheduler();
    private final ThreadPoolExecutor background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public Host(PrintStream log) {
        this.log = log;
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Rx timers keep to the app's clock, as its Handler timers do.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxClock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> rxClock);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The picture loaders read a file's Exif through the media provider. Robolectric starts that provider
        // lazily and hangs when several loader threads start it at once, so it is started here first.
        try {
            File file = File.createTempFile("start", ".png", Environment.getExternalStorageDirectory());
            new ExifInterface(file.getPath());
            file.delete();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Frames come as the clock moves, so animations that run for ever don't hold the clock.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String uri = ReflectionHelpers.getField(source, "dataSource");
            String id = uri.substring(uri.lastIndexOf('/') + 1);
            String name = id.matches("\\d+")
                    ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(Integer.parseInt(id)) : id;
            clips.add(name);
            say("sound: " + name);
            return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
        });
    }

    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for the given time of its clock, following what it starts and ends. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            rxClock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            // Small steps, so that the frames of animations come as on a device.
            for (int frame = 0; frame < 5; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            awaitBackgroundWork();
            follow();
            playVideos();
            report();
        }
    }

    // The app's AsyncTasks run one at a time on a real thread; their results reach the main looper when it idles next.
    private void awaitBackgroundWork() {
        long end = System.currentTimeMillis() + 20000;
        while (background.getTaskCount() > background.getCompletedTaskCount() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every text shown, the dialog's first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
        if (top() != null) collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    public void snapshot(File png) throws IOException {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawNow(screen, canvas);
        if (dialog() != null) {
            View box = dialog().getWindow().getDecorView();
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            drawNow(box, canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // A window is drawn at the app's current time, as on a device, so that its views' animations show where they are.
    private static void drawNow(View window, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(canvas);
    }

    private Activity start(Intent intent, int requestCode) {
        try {
            Class<?> named = Class.forName(intent.getComponent().getClassName());
            if (Service.class.isAssignableFrom(named)) {
                // A service is created, then handed the intent, as Android does.
                Robolectric.buildService(named.asSubclass(Service.class), intent).create().startCommand(0, 1);
                say("== service: " + named.getSimpleName());
                return null;
            }
            Class<? extends Activity> type = named.asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            last = controller.get();
            controller.setup();
            say("== screen: " + type.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void follow() {
        ShadowActivity.IntentForResult next;
        // The started activities are recorded for the whole app: any activity's shadow gives them.
        while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            // A screen started in a new task that clears the old one ends the screens below it.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : stack) controller.get().finish();
            }
            // Screens of the system, such as the permission request, are not the app's to show.
            if (intent.getComponent() != null) start(intent, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            // A closed screen is no longer drawn, so its views' animations stop there without ending, as on a
            // device; this comes first, since pausing, stopping and destroying it run the pending frames.
            stopAnimations(controller.get().getWindow().getDecorView());
            controller.pause().stop().destroy();
            if (requestCode >= 0 && i > 0) {
                ShadowActivity ended = shadowOf(controller.get());
                shadowOf(stack.get(i - 1).get()).receiveResult(controller.getIntent(), ended.getResultCode(), ended.getResultIntent());
            }
        }
    }

    private void playVideos() {
        if (top() == null) return;
        List<VideoView> views = new ArrayList<>();
        find(top().getWindow().getDecorView(), views);
        for (VideoView view : views) {
            ShadowVideoView video = shadowOf(view);
            String uri = video.getVideoURIString() != null ? video.getVideoURIString() : video.getVideoPath();
            if (video.getCurrentVideoState() != ShadowVideoView.START || uri == null) continue;
            if (!uri.equals(videoUris.get(view)) || !videoStarts.containsKey(view)) {
                videoUris.put(view, uri);
                videoStarts.put(view, SystemClock.uptimeMillis());
                videos.add(uri);
                say("video: " + uri);
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(new MediaPlayer());
            } else if (SystemClock.uptimeMillis() - videoStarts.get(view) >= VIDEO_MS) {
                videoStarts.remove(view);
                // A finished video is no longer playing; only a new start() plays it again.
                ReflectionHelpers.setField(video, "currentState", ShadowVideoView.STOP);
                if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(new MediaPlayer());
            }
        }
    }

    private void report() {
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            say("toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
        }
        String now = String.join(" | ", texts());
        if (!now.equals(shown)) {
            shown = now;
            say("texts: " + now);
        }
    }

    private void say(String line) {
        if (log != null) log.println(line);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void stopAnimations(View view) {
        Object runner = ReflectionHelpers.getField(shadowOf(view), "animationRunner");
        if (runner != null) ReflectionHelpers.callInstanceMethod(runner, "cancel");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) stopAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void find(View view, List<VideoView> videos) {
        if (view instanceof VideoView) videos.add((VideoView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), videos);
        }
    }
}
