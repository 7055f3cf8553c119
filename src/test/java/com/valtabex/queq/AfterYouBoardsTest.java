/*
 * Runs the app under Robolectric against a local test queue server whose shop data each test
 * edits, then checks which board activity is on top, the texts it shows, the sound clips it plays
 * and the videos it starts. setUp sets the landscape screen type, mounts external storage and
 * writes a picture into the server's media folder, and tearDown stops the server. Helpers change
 * one board's JSON, such as its lines or the head call of a line, and drive the app through Host
 * in steps of app time, waiting on conditions with bounded loops. Ad files go into the landscape
 * shop folder, where the boards find their centre list, band clip and signage pictures.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtabex.StandIn;
import com.valtabex.services.SharedPref;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The boards of a horizontal shop (screen type other than "1"), started as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class AfterYouBoardsTest {
    /**
     * Picture bytes, written for every .png file the tests create and for the media file the
     * server hands out.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;
    private Host host;
    private File shop;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = new Host(null);
        // Any screen type other than "1" marks the shop as horizontal, which sends the app to
        // these boards and to the QQShop_Landscape folder.
        new SharedPref(app).setScreenType("2");
        // Reports external storage as mounted, so the boards and these helpers can work with files
        // under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shop = new File(Environment.getExternalStorageDirectory(), "QQShop_Landscape");
        // The server hands out files from the media folder beside its data copy, so face.png
        // becomes reachable at the server url plus media/face.png.
        File media = new File(standIn.data.getParentFile(), "media");
        media.mkdirs();
        Files.write(new File(media, "face.png").toPath(), PNG);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Starts the app as the device does, until it has opened the screen of the token's answer. */
    private Activity launch(String token) {
        // Stored before the start, so the app's first request already carries this board's token.
        new SharedPref(app).setBoardToken(token);
        host.start(new Intent(app, MainActivity.class));
        // If MainActivity never leaves, launch still returns it, and the caller's check of the
        // class then fails.
        until(() -> !(host.top() instanceof MainActivity));
        return host.top();
    }

    private void ad(String folder, String... names) throws IOException {
        File dir = new File(shop, folder);
        dir.mkdirs();
        // Other files get four fixed bytes, since they only need to exist and be listed under
        // their names.
        for (String name : names) Files.write(new File(dir, name).toPath(), name.endsWith(".png") ? PNG : new byte[]{0, 0, 0, 1});
    }

    private String file(String path) {
        return new File(shop, path).getPath();
    }

    private void edit(String token, Consumer<JsonObject> change) throws IOException {
        standIn.edit(shops -> change.accept(standIn.board(shops, token)));
    }

    /** The board takes the lines of a sample board, the head of its first line with a picture. */
    private void lines(String token, String sample) throws IOException {
        standIn.edit(shops -> {
            // deepCopy keeps the sample board's own lines unchanged when the head gets its
            // picture, and stops the two boards from sharing one array.
            JsonArray lines = standIn.board(shops, sample).getAsJsonArray("queue_line_list").deepCopy();
            head(lines, 0).addProperty("picture_url", standIn.server.url() + "media/face.png");
            standIn.board(shops, token).add("queue_line_list", lines);
        });
    }

    private static JsonObject head(JsonArray lines, int line) {
        return lines.get(line).getAsJsonObject().getAsJsonArray("queue_call_list").get(0).getAsJsonObject();
    }

    private static void call(JsonObject board, int line, String number) {
        // Replaces the head of the line with a new number whose picture_url is empty, so that head
        // has no picture to load.
        JsonObject called = new JsonObject();
        called.addProperty("queue_number", number);
        called.addProperty("full_name", "Guest");
        called.addProperty("picture_url", "");
        board.getAsJsonArray("queue_line_list").get(line).getAsJsonObject().getAsJsonArray("queue_call_list").set(0, called);
    }

    /** The clips of one call in a voice: the intro, then every character twice. */
    private static List<String> clips(String number, String voice) {
        List<String> clips = new ArrayList<>();
        clips.add("call_queq_" + voice);
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (int loop = 0; loop < 2; loop++) {
            for (char c : number.toCharArray()) {
                // For "A12" in "th" this gives call_queq_th, a_th, one_th, two_th, a_th, one_th,
                // two_th: seven clips, the count the tests cut host.clips to.
                clips.add((Character.isDigit(c) ? names[c - '0'] : String.valueOf(c).toLowerCase()) + "_" + voice);
            }
        }
        return clips;
    }

    /**
     * The picture of the stand-in, loaded at the board's 121 x 100, and not the avatar; a load
     * under way may finish first (the app's clock moves by frames meanwhile).
     */
    private boolean picture(int id) throws InterruptedException {
        // Up to 100 rounds: a real 20 ms sleep lets a load on another thread progress, and idling
        // the main looper for 20 ms lets its result reach the view, about 2 s in all.
        for (int i = 0; i < 100 && !loaded(id); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return loaded(id);
    }

    private boolean loaded(int id) {
        Drawable drawable = ((ImageView) host.top().findViewById(id)).getDrawable();
        // Width and height are both checked; a drawable of any other type or size counts as not
        // loaded.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 121
                && ((BitmapDrawable) drawable).getBitmap().getHeight() == 100;
    }

    /** Lets the app run until the condition holds, for at most 15 s. */
    private void until(BooleanSupplier condition) {
        for (int t = 0; t < 150 && !condition.getAsBoolean(); t++) host.run(100);
    }

    private void assertSlides(int... sliders) {
        for (int id : sliders) assertNotNull(((SliderLayout) host.top().findViewById(id)).getCurrentSlider());
    }

    @Test
    public void eachBoardShowsItsLinesAndOpensTheBoardOfANewLineCountOnceNoCallIsPending() throws Exception {
        lines("LINE1", "LINE1");
        // Gives the head of the first line a 24-character name, to see how the one-line board cuts
        // it.
        standIn.edit(shops -> head(standIn.board(shops, "LINE1").getAsJsonArray("queue_line_list"), 0)
                .addProperty("full_name", "Somchai Jaidee Wongsawat"));
        assertEquals(Queue1G_AfterYou.class, launch("LINE1").getClass());
        // The long name shows as its first 20 characters plus an ellipsis, followed by the head's
        // number.
        assertEquals(Arrays.asList("Somchai Jaidee Wongs...", "A12"), host.texts());
        assertTrue(picture(R.id.box_g1_b1_current_img));

        edit("LINE1", board -> call(board, 0, "A13"));
        // After 4.5 s of app time the board shows the new head, and its empty picture_url leaves
        // the picture unloaded.
        host.run(4500);
        assertEquals(Arrays.asList("Guest", "A13"), host.texts());
        assertFalse(loaded(R.id.box_g1_b1_current_img));

        // Two lines and two new calls: the board stays while a call waits, so the first is heard whole.
        host.clips.clear();
        // The board now gets the two lines of the LINE2 sample, so its line count changes while
        // new heads arrive.
        lines("LINE1", "LINE2");
        host.run(8000);
        assertEquals(Queue2G_AfterYou.class, host.top().getClass());
        assertEquals(clips("A12", "th"), host.clips.subList(0, 7));
        // The two-line board shows each line's head name and number, in line order.
        assertEquals(Arrays.asList("Somchai Jaidee", "A12", "Mobile Guest", "B05"), host.texts());
        assertTrue(picture(R.id.box_g2_b1_current_img));

        lines("LINE1", "LINE3");
        host.run(8000);
        assertEquals(Queue3G_AfterYou.class, host.top().getClass());
        assertEquals(Arrays.asList("Somchai Jaidee", "A12", "Mobile Guest", "B05", "Alexandra Konstantin...", "C03"), host.texts());
        assertTrue(picture(R.id.box_g3_b1_current_img));

        lines("LINE1", "LINE4");
        host.run(8000);
        assertEquals(Queue4G_AfterYou.class, host.top().getClass());
        assertEquals(Arrays.asList("Somchai Jaidee", "A12", "Mobile Guest", "B05", "Alexandra Konstantin...", "C03", "Guest", "D01"),
                host.texts());
        assertTrue(picture(R.id.box_g4_b1_current_img));

        // Setting show_signage_flag to 1 in the board data moves the app to the signage screen
        // within 3 s.
        edit("LINE1", board -> board.addProperty("show_signage_flag", 1));
        host.run(3000);
        assertEquals(SignageAfterYou.class, host.top().getClass());
    }

    @Test
    public void boardsStartedBeforeAnyListHasLoadedOpen() {
        // Clears the static list that MainActivity fills, so each board starts as if no answer had
        // arrived yet.
        MainActivity.boardQueueList = null;
        for (Class<?> board : Arrays.asList(Queue2G_AfterYou.class, Queue3G_AfterYou.class, Queue4G_AfterYou.class)) {
            host.start(new Intent(app, board));
            host.run(500);
            // Each board must still be on top after 500 ms; it is then finished and given 100 ms
            // to close before the next one starts.
            assertEquals(board, host.top().getClass());
            host.top().finish();
            host.run(100);
        }
    }

    @Test
    public void aLineWhoseCalledListEmptiesShowsNoQueue() throws Exception {
        for (String token : new String[]{"LINE2", "LINE3", "LINE4"}) {
            launch(token);
            // Empties the called list of the first line only, whose head shows A12 before the
            // change.
            edit(token, board -> board.getAsJsonArray("queue_line_list").get(0).getAsJsonObject().add("queue_call_list", new JsonArray()));
            host.run(3000);
            List<String> texts = host.texts();
            // The message carries the token and the texts shown, so a failure names the board.
            assertTrue(token + texts, texts.contains(app.getString(R.string.txNoQueq)) && !texts.contains("A12"));
            host.top().finish();
            host.run(100);
        }
    }

    @Test
    public void newCallsArePlayedOneAfterAnotherInTheVoiceOfTheBoardLanguage() throws Exception {
        // Language id "2" gives the en voice, as the expected clips below show.
        edit("LINE4", board -> board.addProperty("language_id", "2"));
        launch("LINE4");
        edit("LINE4", board -> {
            call(board, 0, "A13");
            call(board, 2, "C04");
        });
        host.run(8000);
        List<String> both = new ArrayList<>(clips("A13", "en"));
        both.addAll(clips("C04", "en"));
        assertEquals(both, host.clips);
    }

    @Test
    public void boardPlaysItsCentreListThenABandClipWithTheHeaderAndSideSliders() throws Exception {
        ad("vdo", "ad.mp4");
        ad("signage_myband", "band.mp4");
        ad("signage/header", "top.png");
        ad("signage/left", "left.png");
        ad("signage/right", "right1.png", "right2.png");
        assertEquals(Queue2G_AfterYou.class, launch("LINE2").getClass());
        // 20.5 s covers the centre video, then the band clip, then the centre video again, in that
        // order.
        host.run(20500);
        assertEquals(Arrays.asList(file("vdo/ad.mp4"), file("signage_myband/band.mp4"), file("vdo/ad.mp4")), host.videos);
        assertNotNull(((ImageView) host.top().findViewById(R.id.ivBannerTop)).getDrawable());
        assertSlides(R.id.sliderLeft, R.id.sliderRight);
    }

    @Test
    public void signagePlaysItsListAndSlidersAndOpensTheBoardWhenTheFlagClears() throws Exception {
        ad("vdo", "ad.mp4");
        ad("signage_myband", "band.mp4");
        ad("signage/header", "top.png");
        ad("signage/left", "left.png");
        ad("signage/right", "right.png");
        ad("signage/center", "centre1.png", "centre2.png");
        assertEquals(SignageAfterYou.class, launch("SIGNAGE").getClass());
        // 10.5 s of signage gives the centre video and then the band clip; the header picture and
        // all three sliders are filled.
        host.run(10500);
        assertEquals(Arrays.asList(file("vdo/ad.mp4"), file("signage_myband/band.mp4")), host.videos);
        assertNotNull(((ImageView) host.top().findViewById(R.id.ivBannerTop)).getDrawable());
        assertSlides(R.id.sliderLeft, R.id.sliderRight, R.id.sliderCenter);

        lines("SIGNAGE", "LINE2");
        // With lines in place and the flag cleared, signage gives way to the board for two lines.
        edit("SIGNAGE", board -> board.addProperty("show_signage_flag", 0));
        host.run(3000);
        assertEquals(Queue2G_AfterYou.class, host.top().getClass());
        assertEquals(Arrays.asList("Somchai Jaidee", "A12", "Mobile Guest", "B05"), host.texts());
    }

    @Test
    public void aPictureInTheCentreListShowsForTheAnimationAndTheListGoesOn() throws Exception {
        // A picture and a video in the centre list, tried for each of the four boards and for
        // signage in turn.
        ad("vdo", "still.png", "ad.mp4");
        for (String token : new String[]{"LINE1", "LINE2", "LINE3", "LINE4", "SIGNAGE"}) {
            host.videos.clear();
            launch(token);
            // Either order of the two files: the video starts twice in the board's first 30 s.
            long end = SystemClock.uptimeMillis() + 30000;
            while (SystemClock.uptimeMillis() < end) host.run(100);
            assertEquals(token, Arrays.asList(file("vdo/ad.mp4"), file("vdo/ad.mp4")), host.videos);
            host.top().finish();
            host.run(100);
        }
    }

    @Test
    public void aVideoThatFailsAfterAPictureIsSkipped() throws Exception {
        ad("vdo", "still.png", "ad.mp4");
        VideoView video = launch("LINE2").findViewById(R.id.vdoView);
        // Waits up to 25 s of app time for the board to register its error listener on the video
        // view, before firing an error through it.
        for (int t = 0; t < 250 && shadowOf(video).getOnErrorListener() == null; t++) host.run(100);
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The list goes on to the picture, which hides the video.
        assertFalse(video.isShown());
    }

    @Test
    public void signageSetsTheVolumeOfAVideoThatFollowsAPicture() throws Exception {
        // The picture listed first: the list plays in the folder's listing order.
        File dir = new File(shop, "vdo");
        // File.list gives no set order, so new pairs are written under fresh names until the
        // listing puts a .png first; the listing is null on the first pass, before the folder
        // exists.
        for (int i = 0; dir.list() == null || !dir.list()[0].endsWith(".png"); i++) {
            // Deletes the previous pair, so the folder only ever holds one picture and one video.
            for (String name : dir.list() == null ? new String[0] : dir.list()) new File(dir, name).delete();
            ad("vdo", "p" + i + ".png", "v" + i + ".mp4");
        }
        launch("SIGNAGE");
        until(() -> !host.videos.isEmpty());
        MediaPlayer player = new MediaPlayer();
        // Calls the view's prepared listener with a fresh player, as if the video had loaded; the
        // board must set that player's volume to 0.05.
        shadowOf((VideoView) host.top().findViewById(R.id.vdoView)).getOnPreparedListener().onPrepared(player);
        assertEquals(0.05f, shadowOf(player).getLeftVolume(), 0);
    }

    @Test
    public void aCallPendingWhenALineCloseIsPlayedAndThenTheSmallerBoardOpens() throws Exception {
        List<Class<?>> smaller = Arrays.asList(Queue1G_AfterYou.class, Queue2G_AfterYou.class, Queue3G_AfterYou.class);
        for (int lines = 2; lines <= 4; lines++) {
            launch("LINE" + lines);
            host.clips.clear();
            // A copy of lines for the lambda, which can only capture a variable that is never
            // reassigned, while the loop changes lines each round.
            int last = lines - 1;
            edit("LINE" + lines, board -> {
                // Removes the last line and calls A13 on the first line in the same edit.
                board.getAsJsonArray("queue_line_list").remove(last);
                call(board, 0, "A13");
            });
            host.run(6000);
            assertEquals(clips("A13", "th"), host.clips.subList(0, 7));
            // smaller holds the boards for one to three lines, so lines - 2 picks the board with
            // one line fewer.
            assertEquals(smaller.get(lines - 2), host.top().getClass());
            host.top().finish();
            host.run(100);
        }
    }

    @Test
    public void queue4GMutesTheBandClipDuringACallAndLeavesTheListQuiet() throws Exception {
        ad("vdo", "ad.mp4");
        ad("signage_myband", "band.mp4");
        // Cast so the test can read the board's mpVdo player.
        Queue4G_AfterYou board = (Queue4G_AfterYou) launch("LINE4");
        // By 10.5 s the second video started is the band clip.
        host.run(10500);
        assertEquals(file("signage_myband/band.mp4"), host.videos.get(1));
        // The band clip is silent while the call plays and back at 5 afterwards.
        assertEquals(0f, volumeDuringCall(board, "A13"), 0f);
        assertEquals(5f, shadowOf(board.mpVdo).getLeftVolume(), 0f);

        until(() -> host.videos.size() == 3);
        assertEquals(file("vdo/ad.mp4"), host.videos.get(2));
        // The centre list video stays at 0.05 both during and after a call.
        assertEquals(0.05f, volumeDuringCall(board, "A14"), 0f);
        assertEquals(0.05f, shadowOf(board.mpVdo).getLeftVolume(), 0f);
    }

    /** Puts a call at the head of the first line: the video's volume while the call plays. */
    private float volumeDuringCall(Queue4G_AfterYou board, String number) throws IOException {
        host.clips.clear();
        edit("LINE4", line -> call(line, 0, number));
        // Reads the volume once the first clip is recorded, while the call is still playing, then
        // gives the call 2.5 s to finish.
        until(() -> !host.clips.isEmpty());
        float during = shadowOf(board.mpVdo).getLeftVolume();
        host.run(2500);
        assertEquals(clips(number, "th"), host.clips);
        return during;
    }

    @Test
    public void queue3GPlaysAnOrderCallOfAnAnswerWithoutLines() throws Exception {
        launch("LINE3");
        edit("LINE3", board -> {
            // Without queue_line_list and with the one order number A31, the board must stay open
            // and play an order call.
            board.remove("queue_line_list");
            JsonArray orders = new JsonArray();
            orders.add("A31");
            board.add("order_call_list", orders);
        });
        host.run(5000);
        assertEquals(Queue3G_AfterYou.class, host.top().getClass());
        // An order call uses the th_speed voice: the intro, A31 twice, then the call_order clip.
        assertEquals(Arrays.asList("call_queq_th_speed", "a_th_speed", "three_th_speed", "one_th_speed",
                "a_th_speed", "three_th_speed", "one_th_speed", "call_order_th_speed"), host.clips);
    }
}
