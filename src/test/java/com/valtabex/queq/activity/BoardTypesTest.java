/*
 * Checks board types 2 and 3 and their signage pages end to end. open keeps a token and screen
 * setting, starts MainActivity and returns whichever activity it led to. Each test then edits the
 * StandIn shop JSON so later polls change the lines, the called numbers or show_signage_flag. Ad
 * files are written under QQShop on external storage and compared with the video paths and view
 * URIs the app uses, and calls are checked through the sound clip names Host records. watch and
 * until step the app in 100 ms slices, while reflection reads private fields such as a view's mUri
 * or the board's mpVdo player.
 */
package com.valtabex.queq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtabex.StandIn;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.BoardModel;
import com.valtabex.queq.MainActivity;
import com.valtabex.queq.Queue0G;
import com.valtabex.queq.R;
import com.valtabex.queq.activity.board.BoardScreenSecondActivity;
import com.valtabex.queq.activity.board.BoardScreenThirdActivity;
import com.valtabex.queq.activity.signage.SignageScreenFirstActivity;
import com.valtabex.queq.activity.signage.SignageScreenSecondActivity;
import com.valtabex.queq.activity.signage.SignageScreenThirdActivity;
import com.valtabex.services.SharedPref;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Board types 2 and 3 and their signage pages, from MainActivity with a token against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardTypesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;
    private Host host;
    private File shop;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = new Host(null);
        // A fresh device: storage mounted, no screen setting kept from another run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the static instance means getInstance cannot hand back one an earlier test
        // made.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "preferencesManager", null);
        shop = new File(Environment.getExternalStorageDirectory(), "QQShop");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private Activity open(String token, int board) {
        // Token and setting are stored before the start, since MainActivity reads them as it
        // starts; the 3000 ms run lets it move on to the board or signage page.
        new SharedPref(app).setBoardToken(token);
        PreferencesManager.getInstance(app).setConfigScreen(board);
        host.start(new Intent(app, MainActivity.class));
        host.run(3000);
        return host.top();
    }

    /** A file in the shop's ad folders; returns its path as the app plays it. */
    private String ad(String path) throws IOException {
        // Writes a single byte so the file exists and is not empty, making parent folders as
        // needed and overwriting any file already there.
        File f = new File(shop, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        return f.getPath();
    }

    /**
     * A picture and a video in the folder, the one ending in {@code first} listed first (a folder
     * plays in its listing order); their paths in that order.
     */
    private String[] listedFirst(String folder, String first) throws IOException {
        // Up to 40 tries with fresh names. A pair listed the wrong way round is deleted, so at
        // most one pair remains, and the folder must hold nothing else for list()[0] to mean
        // anything. Example: for i = 0 and first ".mp4", p0.png and v0.mp4 are made; if v0.mp4
        // lists first, the call returns {v0.mp4 path, p0.png path}.
        for (int i = 0; i < 40; i++) {
            String picture = folder + "/p" + i + ".png", video = folder + "/v" + i + ".mp4";
            // Made in either order, for file systems that list by creation.
            for (String name : i % 2 == 0 ? new String[]{picture, video} : new String[]{video, picture}) ad(name);
            if (new File(shop, folder).list()[0].endsWith(first)) {
                String[] paths = {new File(shop, picture).getPath(), new File(shop, video).getPath()};
                // paths holds the picture then the video, and is swapped when the video is the one
                // wanted first.
                return paths[0].endsWith(first) ? paths : new String[]{paths[1], paths[0]};
            }
            new File(shop, picture).delete();
            new File(shop, video).delete();
        }
        // Reached only when all 40 listings put the other file first.
        throw new AssertionError("no listing with " + first + " first");
    }

    private static JsonArray lines(JsonObject board) {
        return board.getAsJsonArray("queue_line_list");
    }

    /** Puts a new number at the head of a line, so the next poll calls it. */
    private static void call(JsonObject board, int line, String number) {
        // The line index counts from 0, and the line's queue_call_list must not be empty or get(0)
        // fails.
        JsonObject head = lines(board).get(line).getAsJsonObject().getAsJsonArray("queue_call_list").get(0).getAsJsonObject();
        head.addProperty("queue_number", number);
    }

    /** Every text seen on screen while the app runs for the given time. */
    private Set<String> watch(long millis) {
        // Texts are sampled once per 100 ms slice, so one shown for less than a slice can be
        // missed; 4000 ms gives 40 samples.
        Set<String> seen = new HashSet<>();
        for (long t = 0; t < millis; t += 100) {
            host.run(100);
            seen.addAll(host.texts());
        }
        return seen;
    }

    /** Lets the app run until the condition holds, at most the given time. */
    private void until(java.util.function.BooleanSupplier condition, long millis) {
        // The condition is checked before each slice and the loop ends quietly on timeout, so
        // callers assert afterwards.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) host.run(100);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ViewGroup.MarginLayoutParams margins(View view) {
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    private static String uri(Activity activity, int id) {
        // The cast picks String.valueOf(Object), so an unset mUri reads as "null".
        return String.valueOf((Object) ReflectionHelpers.getField(activity.findViewById(id), "mUri"));
    }

    private static float volume(Activity board) {
        // The board's private mpVdo player; its shadow reports the volume last set on it.
        MediaPlayer player = ReflectionHelpers.getField(board, "mpVdo");
        return shadowOf(player).getLeftVolume();
    }

    @Test
    public void boardTypeTwoShowsTilesAdsAndCallsInTurn() throws Exception {
        // Waiting queues carry ids, as the server's do.
        standIn.edit(shops -> {
            // Ids start at 100 and count up across the waiting queues of every LINE2 line, in line
            // order.
            int id = 100;
            for (JsonElement line : lines(standIn.board(shops, "LINE2"))) {
                for (JsonElement q : line.getAsJsonObject().getAsJsonArray("queue_oldest_wait_list")) q.getAsJsonObject().addProperty("queue_id", id++);
            }
        });
        String video = ad("vdo_type1/ad.mp4"), band = ad("signage_myband/band.mp4"), bottom = ad("ads_bottom_type2/b.png");
        // A picture in the type1 folder too: with two lines the banner must still come from
        // ads_bottom_type2.
        ad("ads_bottom_type1/one.png");
        Activity board = open("LINE2", 2);
        assertEquals(BoardScreenSecondActivity.class, board.getClass());

        LinearLayout tiles = board.findViewById(R.id.layoutQueue);
        // LINE2 has two lines, one tile each.
        assertEquals(2, tiles.getChildCount());
        View left = tiles.getChildAt(0), right = tiles.getChildAt(1);
        assertEquals(Arrays.asList("A12", "Somchai Jaidee", "B05"),
                Arrays.asList(text(left, R.id.txQueqNo), text(left, R.id.txQueqName), text(right, R.id.txQueqNo)));
        assertEquals(Arrays.asList("A13", "A14", "B06", "B07"), Arrays.asList(
                text(left.findViewById(R.id.itemQueueWaiting1), R.id.txtQueueNo), text(left.findViewById(R.id.itemQueueWaiting2), R.id.txtQueueNo),
                text(right.findViewById(R.id.itemQueueWaiting1), R.id.txtQueueNo), text(right.findViewById(R.id.itemQueueWaiting2), R.id.txtQueueNo)));
        // Each tile keeps its own margins: the gap lies between the tiles, none at the screen's edges.
        assertEquals(Arrays.asList(0, 5, 5, 0), Arrays.asList(margins(left).leftMargin, margins(left).rightMargin,
                margins(right).leftMargin, margins(right).rightMargin));
        assertEquals(bottom, uri(board, R.id.ivBanner));
        // The number fades to the seats and back; the caption alternates with the people waiting.
        Set<String> seen = watch(4000);
        // The seat caption is formatted with "2" and the waiting count with "3".
        for (String s : new String[]{"A12", board.getString(R.string.txSeat, "2"), "1-2 persons", board.getString(R.string.tx_people_in_que, "3")}) {
            assertTrue(s + " in " + seen, seen.contains(s));
        }
        // While the seats show, the name stays below them.
        View seats = left.findViewById(R.id.txQueqPax), name = left.findViewById(R.id.txQueqName), screen = board.getWindow().getDecorView();
        until(() -> seats.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, seats.getVisibility());
        // The decor view is measured and laid out again so positions reflect the seats now being
        // visible.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        int[] seatsAt = new int[2], nameAt = new int[2];
        seats.getLocationInWindow(seatsAt);
        name.getLocationInWindow(nameAt);
        // The name's top is at or below the bottom of the seats.
        assertTrue(nameAt[1] >= seatsAt[1] + seats.getHeight());
        until(() -> host.videos.size() == 2, 12000);
        // The vdo_type1 ad plays first, then the MyBand clip.
        assertEquals(Arrays.asList(video, band), host.videos);

        // Two numbers called in one answer play one after the other, the MyBand clip muted meanwhile.
        standIn.edit(shops -> {
            // Both lines get new heads in one edit, so a single poll answer carries two calls.
            call(standIn.board(shops, "LINE2"), 0, "A20");
            call(standIn.board(shops, "LINE2"), 1, "B9");
        });
        Set<Float> during = new HashSet<>();
        // Runs until 12 clips have played or a new video starts; the volume is sampled only once
        // clips have begun.
        while (host.clips.size() < 12 && host.videos.size() == 2) {
            host.run(100);
            if (!host.clips.isEmpty()) during.add(volume(board));
        }
        host.run(500);
        // Each call plays call_queq_th, then the number letter by letter and digit by digit twice:
        // A20 gives a_th, two_th, zero_th, repeated.
        assertEquals(Arrays.asList("call_queq_th", "a_th", "two_th", "zero_th", "a_th", "two_th", "zero_th",
                "call_queq_th", "b_th", "nine_th", "b_th", "nine_th"), host.clips);
        // Only volume 0 was seen while the clips played; afterwards it is back to 5 and no new
        // video has started.
        assertEquals(new HashSet<>(Arrays.asList(0f)), during);
        assertEquals(2, host.videos.size());
        assertEquals(5f, volume(board), 0);
        assertEquals("A20", text(left, R.id.txQueqNo));
    }

    @Test
    public void boardTypeTwoSkipsPicturesAmongItsVideosAndKeepsTheQueuesItWasGiven() throws Exception {
        // ads[0] is the video, listed before the picture.
        String[] ads = listedFirst("vdo_type1", ".mp4");
        Activity board = open("LINE2", 2);
        // The picture after the video is skipped, so the video plays again.
        until(() -> host.videos.size() == 2, 25000);
        assertEquals(Arrays.asList(ads[0], ads[0]), host.videos);

        // A waiting slot that empties leaves the queue it showed as the server gave it.
        View slot = ((ViewGroup) board.findViewById(R.id.layoutQueue)).getChildAt(1).findViewById(R.id.itemQueueWaiting2);
        // The model the slot holds now, kept to check it after the slot empties.
        BoardModel.QueueList shown = ReflectionHelpers.getField(slot, "queue");
        // Removes the second waiting queue of the second line.
        standIn.edit(shops -> lines(standIn.board(shops, "LINE2")).get(1).getAsJsonObject().getAsJsonArray("queue_oldest_wait_list").remove(1));
        host.run(3000);
        assertEquals(board.getString(R.string.txNoQueq), text(slot, R.id.txtQueueNo));
        // The kept model still holds B07 and id 207 after the slot shows the empty text.
        assertEquals(Arrays.asList("B07", 207), Arrays.asList(shown.queue_number, shown.queue_id));

        // Started before any board list is loaded, the board opens empty.
        MainActivity.boardQueueList = null;
        Activity empty = host.start(new Intent(app, BoardScreenSecondActivity.class));
        host.run(100);
        assertEquals(0, ((LinearLayout) empty.findViewById(R.id.layoutQueue)).getChildCount());
    }

    @Test
    public void boardTypeTwoRebuildsItsTilesWhenTheLineCountChanges() throws Exception {
        // Both banners exist; which one shows follows the number of lines.
        String four = ad("ads_bottom_type4/four.png"), three = ad("ads_bottom_type3/three.png");
        Activity board = open("LINE0", 2);
        assertEquals(BoardScreenSecondActivity.class, board.getClass());
        LinearLayout queue = board.findViewById(R.id.layoutQueue);
        // LINE0 has no lines, so no tiles are built.
        assertEquals(0, queue.getChildCount());

        // Four lines come: two rows of two tiles, the gaps only between tiles.
        standIn.edit(shops -> standIn.board(shops, "LINE0").add("queue_line_list", lines(standIn.board(shops, "LINE4"))));
        host.run(3000);
        assertEquals(2, queue.getChildCount());
        List<Object> seen = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < 2; i++) {
                View tile = ((ViewGroup) queue.getChildAt(row)).getChildAt(i);
                seen.addAll(Arrays.asList(text(tile, R.id.txQueqNo), margins(tile).leftMargin, margins(tile).rightMargin));
            }
        }
        // In each row the left tile has margins 0 and 5, the right one 5 and 0.
        assertEquals(Arrays.asList("A12", 0, 5, "B05", 5, 0, "C03", 0, 5, "D01", 5, 0), seen);
        assertEquals(four, uri(board, R.id.ivBanner));

        // Three lines: one full-width tile above two.
        standIn.edit(shops -> lines(standIn.board(shops, "LINE0")).remove(3));
        host.run(3000);
        ViewGroup top = (ViewGroup) queue.getChildAt(0), bottom = (ViewGroup) queue.getChildAt(1);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(top.getChildCount(), bottom.getChildCount()));
        assertEquals(Arrays.asList("A12", "B05", "C03"), Arrays.asList(text(top.getChildAt(0), R.id.txQueqNo),
                text(bottom.getChildAt(0), R.id.txQueqNo), text(bottom.getChildAt(1), R.id.txQueqNo)));
        assertEquals(three, uri(board, R.id.ivBanner));
    }

    @Test
    public void boardTypeTwoGoesToItsSignagePageAndBack() throws Exception {
        // The picture is listed before the video in the centre folder.
        String[] centre = listedFirst("vdo", ".png");
        open("LINE2", 2);
        // The server sends the signage flag and no queue lines.
        JsonArray[] kept = new JsonArray[1];
        standIn.edit(shops -> {
            JsonObject board = standIn.board(shops, "LINE2");
            board.addProperty("show_signage_flag", 1);
            kept[0] = (JsonArray) board.remove("queue_line_list");
        });
        host.run(3000);
        Activity signage = host.top();
        assertEquals(SignageScreenSecondActivity.class, signage.getClass());
        // The centre list: the picture through the adscenter animation, then the video, then the
        // picture again (no MyBand clip here).
        View picture = signage.findViewById(R.id.AdsCenter);
        // The centre shows the listed-first picture as soon as the page opens.
        assertEquals(centre[0], uri(signage, R.id.AdsCenter));
        until(() -> !host.videos.isEmpty(), 10000);
        until(() -> picture.getVisibility() == View.VISIBLE, 15000);
        assertEquals(Arrays.asList(centre[1]), host.videos);
        assertEquals(View.VISIBLE, picture.getVisibility());

        // Back to the board, which keeps the last called number of a line that has none now.
        standIn.edit(shops -> {
            JsonObject board = standIn.board(shops, "LINE2");
            board.addProperty("show_signage_flag", 0);
            // The first line comes back with an empty call list, yet its tile still shows A12.
            kept[0].get(0).getAsJsonObject().add("queue_call_list", new JsonArray());
            board.add("queue_line_list", kept[0]);
        });
        host.run(3000);
        Activity board = host.top();
        assertEquals(BoardScreenSecondActivity.class, board.getClass());
        LinearLayout tiles = board.findViewById(R.id.layoutQueue);
        assertEquals("A12", text(tiles.getChildAt(0), R.id.txQueqNo));
        assertEquals("B05", text(tiles.getChildAt(1), R.id.txQueqNo));
    }

    @Test
    public void signagePageShowsItsAdsUntilTheFlagGoes() throws Exception {
        String clip = ad("vdo/clip.mp4"), band = ad("signage_myband/band.mp4");
        String top = ad("signage/top/t.png"), bottom = ad("signage/bottom/b.png");
        // Screen setting 1 with the SIGNAGE token opens the first signage page.
        Activity signage = open("SIGNAGE", 1);
        assertEquals(SignageScreenFirstActivity.class, signage.getClass());
        assertEquals(top, uri(signage, R.id.AdsTop));
        assertEquals(bottom, uri(signage, R.id.AdsBottom));
        until(() -> host.videos.size() == 3, 25000);
        // The vdo clip plays, then the MyBand clip, then the vdo clip again.
        assertEquals(Arrays.asList(clip, band, clip), host.videos);

        standIn.edit(shops -> standIn.board(shops, "SIGNAGE").addProperty("show_signage_flag", 0));
        host.run(3000);
        // With the flag off, the app moves to Queue0G.
        assertEquals(Queue0G.class, host.top().getClass());
    }

    @Test
    public void signagePageSkipsAFailedVideoAfterAPictureAndStopsPollingOnceClosed() throws Exception {
        // A picture before the video in vdo, so the video follows a picture.
        listedFirst("vdo", ".png");
        Activity signage = open("SIGNAGE", 1);
        until(() -> !host.videos.isEmpty(), 10000);
        VideoView video = signage.findViewById(R.id.vdo);
        // Fires the video's error listener as a failed playback would.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.run(100);
        assertEquals(View.GONE, video.getVisibility());
        // The failed video is hidden and the centre picture shown in its place.
        assertEquals(View.VISIBLE, signage.findViewById(R.id.AdsCenter).getVisibility());

        // Closed while the flag is on, once the picture has passed, the page polls no more: a flag drop opens nothing.
        until(() -> video.getVisibility() == View.VISIBLE, 9000);
        signage.finish();
        host.run(100);
        Activity under = host.top();
        // Turning the flag off now would open another page if the closed page still polled.
        standIn.edit(shops -> standIn.board(shops, "SIGNAGE").addProperty("show_signage_flag", 0));
        host.run(3000);
        assertEquals(under, host.top());
    }

    @Test
    public void boardTypeThreeShowsColumnsVideosAndCalls() throws Exception {
        // Two videos in the folder type 3 plays.
        String one = ad("ads_sizzler_type_1-2/one.mp4"), two = ad("ads_sizzler_type_1-2/two.mp4");
        Activity board = open("SIZZLER2", 3);
        assertEquals(BoardScreenThirdActivity.class, board.getClass());
        LinearLayout columns = board.findViewById(R.id.layoutQueue);
        assertEquals(2, columns.getChildCount());
        View left = columns.getChildAt(0), right = columns.getChildAt(1);
        // Each column shows its number and its type name.
        assertEquals(Arrays.asList("A12", "1-2 persons", "B05", "3-4 persons"), Arrays.asList(text(left, R.id.txQueqNo),
                text(left, R.id.txQueqTypeName), text(right, R.id.txQueqNo), text(right, R.id.txQueqTypeName)));
        assertEquals(Arrays.asList(0, 5, 5, 0), Arrays.asList(margins(left).leftMargin, margins(left).rightMargin,
                margins(right).leftMargin, margins(right).rightMargin));

        standIn.edit(shops -> call(standIn.board(shops, "SIZZLER2"), 1, "B9"));
        host.run(4000);
        // Only the changed line is announced: B9 with the lead clip, its letter and digit twice.
        assertEquals(Arrays.asList("call_queq_th", "b_th", "nine_th", "b_th", "nine_th"), host.clips);
        assertEquals("B9", text(right, R.id.txQueqNo));
        assertEquals("A12", text(left, R.id.txQueqNo));

        until(() -> host.videos.size() == 3, 25000);
        // The first two videos are the two files in either order; the third repeats the first, so
        // the list loops.
        assertEquals(new HashSet<>(Arrays.asList(one, two)), new HashSet<>(host.videos.subList(0, 2)));
        assertEquals(host.videos.get(0), host.videos.get(2));

        standIn.edit(shops -> {
            JsonObject b = standIn.board(shops, "SIZZLER2");
            b.addProperty("show_signage_flag", 1);
            // The flag on with no lines sends board type 3 to SignageScreenThirdActivity.
            b.remove("queue_line_list");
        });
        host.run(3000);
        assertEquals(SignageScreenThirdActivity.class, host.top().getClass());
    }

    @Test
    public void boardTypeThreeWithOneLineShowsItsCallsAndSkipsPictures() throws Exception {
        // ads[0] is the video, listed before the picture.
        String[] ads = listedFirst("ads_sizzler_type_1-2", ".mp4");
        // The head is set to B05 before opening, so the later B06 edit is a new call.
        standIn.edit(shops -> call(standIn.board(shops, "SIZZLER1"), 0, "B05"));
        Activity board = open("SIZZLER1", 3);
        View column = ((ViewGroup) board.findViewById(R.id.layoutQueue)).getChildAt(0);
        // A line of B numbers shows its new call in the board's one column.
        standIn.edit(shops -> call(standIn.board(shops, "SIZZLER1"), 0, "B06"));
        host.run(3000);
        assertEquals("B06", text(column, R.id.txQueqNo));

        // An answer with no language of its own calls in the default voice.
        host.clips.clear();
        ((BoardScreenThirdActivity) board).onResponse(true, new Gson().fromJson("{\"queue_line_list\": [], \"announce_list\": [\"B07\"],"
                + " \"announce_data_list\": [{\"text\": \"B07\", \"language_id\": 0}]}", ApiModel.RequestQueueList.class));
        host.run(1000);
        assertEquals(Arrays.asList("call_queq_th", "b_th"), host.clips.subList(0, 2));

        // The picture after the video is skipped, so the video plays again.
        until(() -> host.videos.size() == 2, 25000);
        assertEquals(Arrays.asList(ads[0], ads[0]), host.videos);

        // Back from signage with a second line that has no call yet, the board shows both lines.
        standIn.edit(shops -> {
            // The flag on with no lines first sends the board to its signage page.
            standIn.board(shops, "SIZZLER1").addProperty("show_signage_flag", 1);
            standIn.board(shops, "SIZZLER1").remove("queue_line_list");
        });
        host.run(3000);
        standIn.edit(shops -> {
            JsonArray two = lines(standIn.board(shops, "SIZZLER2"));
            // SIZZLER2's second line gets an empty call list before both lines are handed to
            // SIZZLER1.
            two.get(1).getAsJsonObject().add("queue_call_list", new JsonArray());
            standIn.board(shops, "SIZZLER1").addProperty("show_signage_flag", 0);
            standIn.board(shops, "SIZZLER1").add("queue_line_list", two);
        });
        host.run(3000);
        assertEquals(BoardScreenThirdActivity.class, host.top().getClass());
        // Both lines get a column although the second has no call.
        assertEquals(2, ((ViewGroup) host.top().findViewById(R.id.layoutQueue)).getChildCount());
    }

    @Test
    public void signagePageThreeLoopsItsVideoUntilLinesCome() throws Exception {
        String loop = ad("signage_sizzler/loop.mp4");
        assertEquals(SignageScreenThirdActivity.class, open("SIZZLER_SIGNAGE", 3).getClass());
        until(() -> host.videos.size() == 2, 12000);
        // The single loop file plays twice in a row.
        assertEquals(Arrays.asList(loop, loop), host.videos);

        standIn.edit(shops -> {
            JsonObject b = standIn.board(shops, "SIZZLER_SIGNAGE");
            b.addProperty("show_signage_flag", 0);
            // The flag off with SIZZLER2's lines sends the page back to board type 3.
            b.add("queue_line_list", lines(standIn.board(shops, "SIZZLER2")));
        });
        host.run(3000);
        Activity board = host.top();
        assertEquals(BoardScreenThirdActivity.class, board.getClass());
        // The right column shows the second line's B05.
        assertEquals("B05", text(((ViewGroup) board.findViewById(R.id.layoutQueue)).getChildAt(1), R.id.txQueqNo));
    }

    @Test
    public void signagePageThreeOpensWithNoListYetAndPassesOverAPicture() throws Exception {
        String loop = ad("signage_sizzler/loop.mp4");
        // A picture in the same folder, passed over in favour of the video.
        ad("signage_sizzler/still.png");
        // No board list is loaded when the page starts.
        MainActivity.boardQueueList = null;
        host.start(new Intent(app, SignageScreenThirdActivity.class));
        until(() -> host.videos.size() == 2, 25000);
        assertEquals(Arrays.asList(loop, loop), host.videos);
    }

    @Test
    public void logoutFromEitherBoardEndsItAndShowsTheFirstRunDialog() throws Exception {
        for (Object[] c : new Object[][]{{"LINE2", 2, BoardScreenSecondActivity.class}, {"SIZZLER2", 3, BoardScreenThirdActivity.class}}) {
            // Each case starts on a new Host.
            host = new Host(null);
            Activity board = open((String) c[0], (Integer) c[1]);
            assertEquals(c[2], board.getClass());
            // Clicking the version text asks for logout; the positive button confirms it.
            board.findViewById(R.id.tvVersion).performClick();
            ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(1000);
            assertTrue(board.isDestroyed());
            assertEquals(MainActivity.class, host.top().getClass());
            assertNotNull(host.dialog().findViewById(R.id.etBoardToken));
            // Logout empties the token and sets the screen setting back to 0.
            assertEquals("", new SharedPref(app).getBoardToken());
            assertEquals(0, PreferencesManager.getInstance(app).getConfigScreen());
            // The shop left behind calls no more numbers.
            standIn.edit(shops -> call(standIn.board(shops, (String) c[0]), 0, "A20"));
            host.run(3000);
            assertEquals(new ArrayList<String>(), host.clips);
        }
    }

    @Test
    public void loggingOutDuringACallEndsTheCall() throws Exception {
        for (Object[] c : new Object[][]{{"LINE2", 2}, {"SIZZLER2", 3}}) {
            host = new Host(null);
            Activity board = open((String) c[0], (Integer) c[1]);
            // A new head so a call starts playing before the logout.
            standIn.edit(shops -> call(standIn.board(shops, (String) c[0]), 0, "A20"));
            until(() -> !host.clips.isEmpty(), 3000);
            board.findViewById(R.id.tvVersion).performClick();
            ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Only 200 ms pass, so the logout lands while the call is still playing.
            host.run(200);
            assertTrue(board.isDestroyed());
            int played = host.clips.size();
            host.run(3000);
            // No clip plays after the logout.
            assertEquals(played, host.clips.size());
        }
    }
}
