/*
 * Tests the portrait screens Signage, QueueForBonchon, QueueSizzler and SignageSizzler under
 * Robolectric, and provides static helpers that LandscapeScreensTest reuses. load fills
 * MainActivity's static board fields from ApiService; ad writes files into the external-storage
 * folders the screens play from; call and answer change StandIn's board JSON so that the next poll
 * sees a new number or a new line list and signage flag. Each test then moves Host's clock forward
 * and checks view texts, image URIs, slider files, the videos and clips Host recorded, player
 * volume, and which activity is on top.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtabex.StandIn;
import com.valtabex.adapters.ItemCallQueueBonchon;
import com.valtabex.adapters.ItemCallQueueSizzler;
import com.valtabex.services.ApiService;
import com.valtabex.services.SharedPref;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portrait screens of the other version: Signage, QueueForBonchon, QueueSizzler and
 * SignageSizzler, each started by an intent naming it once the board has been loaded as
 * MainActivity loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    /**
     * Bytes written into every .png ad, so the image views get real image data to load; all other
     * ads get one zero byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * The clips expected when B16 is called: the intro clip, then b, one, six, spelled twice. The
     * Bonchon and Sizzler tests share it.
     */
    static final List<String> CALL_B16 = Arrays.asList("call_queq_th", "b_th", "one_th", "six_th", "b_th", "one_th", "six_th");
    private StandIn standIn;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // External storage has to count as mounted, because every ad folder is resolved under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn = new StandIn();
        host = new Host(null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Loads the board detail and queue list through ApiService as MainActivity does. */
    static void load(String token) {
        // The token has to be set first, because both following calls fetch for whichever token
        // ApiService holds.
        ApiService.setToken(token);
        MainActivity.boardDetail = ApiService.getBoardDetail();
        // getQueueList needs an Activity; one built but not set up is enough here.
        MainActivity.boardQueueList = ApiService.getQueueList(Robolectric.buildActivity(Activity.class).get());
    }

    private Activity start(String token, Class<? extends Activity> screen) {
        load(token);
        return host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static File ad(String folder, String name) throws IOException {
        // For example ad("QQShop/vdo", "a.mp4") creates QQShop/vdo/a.mp4 with one zero byte and
        // makes any missing folders first.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.endsWith(".png") ? PNG : new byte[]{0});
        return file;
    }

    /** Puts a new number at the head of a line's called list, so the next poll announces it. */
    static void call(StandIn standIn, String token, int line, String number) throws IOException {
        // Only renames the number of the head entry in place, keeping its name and seats. It fails
        // if the line's call list is empty or missing.
        standIn.edit(shops -> standIn.board(shops, token).getAsJsonArray("queue_line_list").get(line).getAsJsonObject()
                .getAsJsonArray("queue_call_list").get(0).getAsJsonObject().addProperty("queue_number", number));
    }

    /** Gives the board the signage flag and the lines of another board (none for null). */
    static void answer(StandIn standIn, String token, int flag, String linesOf) throws IOException {
        standIn.edit(shops -> {
            JsonObject board = standIn.board(shops, token);
            // Flag 1 sends a board screen to signage on its next poll, and flag 0 keeps or brings
            // back the board.
            board.addProperty("show_signage_flag", flag);
            // deepCopy keeps later edits to this board's lines from also changing the board they
            // were copied from; null gives an empty list.
            board.add("queue_line_list", linesOf == null ? new JsonArray()
                    : standIn.board(shops, linesOf).getAsJsonArray("queue_line_list").deepCopy());
        });
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped together with everything under it, so hidden rows add no text.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out, so an index such as get(1) means the second non-empty visible
        // text in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> names(List<String> paths) {
        List<String> names = new ArrayList<>();
        // A path without '/' gives lastIndexOf -1, so the whole string is kept.
        for (String path : paths) names.add(path.substring(path.lastIndexOf('/') + 1));
        return names;
    }

    private static String uri(ImageView view) {
        // Reads ImageView's private mUri, which holds the URI given with setImageURI; it returns
        // null when no URI was set.
        Uri uri = ReflectionHelpers.getField(view, "mUri");
        return uri == null ? null : uri.toString();
    }

    private static File slide(SliderLayout slider) {
        // The slider's current slide keeps its source file in mFile, which is read here to see
        // which ad is shown.
        return ReflectionHelpers.getField(slider.getCurrentSlider(), "mFile");
    }

    @Test
    public void signageShowsItsAdsAndOpensTheBoardWhenTheFlagDrops() throws Exception {
        ad("QQShop/vdo", "a.mp4");
        ad("QQShop/vdo", "b.png");
        File top = ad("QQShop/signage/top", "t.png");
        ad("QQShop/signage/bottom", "b1.png");
        ad("QQShop/signage/bottom", "b2.png");
        Activity signage = start("SIGNAGE", Signage.class);
        // The top folder has one picture, so the top slider must show exactly that file.
        assertEquals(top, slide((SliderLayout) signage.findViewById(R.id.sliderTop)));
        // Either bottom picture may be current, so only the name pattern is checked.
        assertTrue(slide((SliderLayout) signage.findViewById(R.id.sliderBottom)).getName().matches("b[12].png"));

        // The video plays 10 s; the picture of the list takes the centre before or after it.
        host.run(10500);
        assertTrue(names(host.videos).contains("a.mp4"));
        assertTrue(uri((ImageView) signage.findViewById(R.id.AdsCenter)).endsWith("/QQShop/vdo/b.png"));

        // Flag 0 with LINE2's two lines makes Signage open the portrait two-line board Queue2G.
        answer(standIn, "SIGNAGE", 0, "LINE2");
        host.run(2500);
        assertEquals(Queue2G.class, host.top().getClass());
    }

    @Test
    public void signageSkipsAVideoThatFailsAfterAPicture() throws Exception {
        // The picture listed first: the list plays in the folder's listing order.
        File dir = new File(Environment.getExternalStorageDirectory(), "QQShop/vdo");
        // File.list gives no fixed order, so the folder is emptied and refilled under new names
        // until the listing starts with a picture; dir.list() is null before the folder exists.
        for (int i = 0; dir.list() == null || !dir.list()[0].endsWith(".png"); i++) {
            for (String name : dir.list() == null ? new String[0] : dir.list()) new File(dir, name).delete();
            ad("QQShop/vdo", "p" + i + ".png");
            ad("QQShop/vdo", "v" + i + ".mp4");
        }
        Activity signage = start("SIGNAGE", Signage.class);
        // By 7 s the picture has had its turn and exactly one video has started.
        host.run(7000);
        assertEquals(1, host.videos.size());
        VideoView video = signage.findViewById(R.id.vdo);
        // Fires the view's error listener as a failed playback would, with a new MediaPlayer and
        // an unknown error code.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.run(100);
        assertEquals(View.GONE, video.getVisibility());
        // After the error the video view is hidden and the centre picture is back, so the failed
        // video is skipped rather than retried.
        assertEquals(View.VISIBLE, signage.findViewById(R.id.AdsCenter).getVisibility());
    }

    @Test
    public void signageOpensTheScreenThatTheCompanyAndShopSelect() {
        // Each row gives a token, a screen type and the screen Signage is expected to open for
        // that pair.
        String[][] cases = {{"SIZZLER1", "1", "QueueSizzler"}, {"BONCHON2", "1", "QueueForBonchon"},
                {"LINE3", "2", "Queue3G_AfterYou"}, {"LINE0", "2", "Queue0G"}};
        for (String[] c : cases) {
            new SharedPref(RuntimeEnvironment.getApplication()).setScreenType(c[1]);
            load(c[0]);
            // Built directly rather than through host, so the next intent is read from the
            // activity's shadow instead of being started.
            Activity signage = Robolectric.buildActivity(Signage.class).setup().get();
            // The token is the failure message, so a failing row names itself.
            assertEquals(c[0], "com.valtabex.queq." + c[2], shadowOf(signage).getNextStartedActivity().getComponent().getClassName());
            assertTrue(signage.isFinishing());
        }
    }

    private static List<ItemCallQueueBonchon> cards(ViewGroup group) {
        List<ItemCallQueueBonchon> cards = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A card is taken whole and not searched inside, while any other group is searched at
            // every depth, which finds cards nested in row layouts.
            if (child instanceof ItemCallQueueBonchon) cards.add((ItemCallQueueBonchon) child);
            else if (child instanceof ViewGroup) cards.addAll(cards((ViewGroup) child));
        }
        return cards;
    }

    @Test
    public void bonchonShowsACardPerLineCallsItsQueuesAndOpensSignage() throws Exception {
        ad("QQShop/vdo", "v.mp4");
        ad("QQShop/ads_bottom_type2", "p.png");
        Activity board = start("BONCHON2", QueueForBonchon.class);
        host.run(2000);
        LinearLayout queues = board.findViewById(R.id.layoutQueue);
        assertEquals(LinearLayout.HORIZONTAL, queues.getOrientation());
        List<ItemCallQueueBonchon> cards = cards(queues);
        // Two lines give two direct children laid out side by side.
        assertEquals(2, queues.getChildCount());
        // A card's texts run as the line name, then the number and name of each called entry, with
        // "Guest" where there is no name.
        assertEquals(Arrays.asList("1-2 persons", "A12", "Somchai Jaidee", "A13", "Guest", "A14", "Guest"), texts(cards.get(0)));
        assertEquals(Arrays.asList("3-4 persons", "B05", "Mobile Guest", "B06", "Guest", "B07", "Guest"), texts(cards.get(1)));
        // Two lines pick the ads_bottom_type2 banner; the layout test below expects type1, type3
        // and type4 for one, three and four lines.
        assertTrue(uri((ImageView) board.findViewById(R.id.ivBanner)).endsWith("/QQShop/ads_bottom_type2/p.png"));
        assertEquals(Collections.singletonList("v.mp4"), names(host.videos));

        call(standIn, "BONCHON2", 1, "B16");
        host.run(2000);
        // Index 1 is the head number, right after the line name, so the second card now shows B16.
        assertEquals("B16", texts(cards(queues).get(1)).get(1));
        // Five more seconds let the spoken call finish before the clips are compared.
        host.run(5000);
        assertEquals(CALL_B16, host.clips);

        // Flag 1 with no lines makes the next poll open Signage.
        answer(standIn, "BONCHON2", 1, null);
        host.run(2500);
        assertEquals(Signage.class, host.top().getClass());
    }

    @Test
    public void bonchonAndSizzlerOpenWithoutAStoredListAndEndTheirCallWhenClosed() throws Exception {
        String[] tokens = {"BONCHON2", "SIZZLER2"};
        List<Class<? extends Activity>> screens = Arrays.asList(QueueForBonchon.class, QueueSizzler.class);
        for (int i = 0; i < tokens.length; i++) {
            // With no stored list, the screen is opened and closed at once, and must not fail when
            // the loop runs it again with a list loaded.
            MainActivity.boardQueueList = null;
            host.start(new Intent(RuntimeEnvironment.getApplication(), screens.get(i))).finish();
            host.run(100);
            Activity board = start(tokens[i], screens.get(i));
            host.run(2000);
            host.clips.clear();
            call(standIn, tokens[i], 0, "A20");
            // Polls in 100 ms steps for at most 3 s until the call's first clip is heard.
            for (int t = 0; t < 30 && host.clips.isEmpty(); t++) host.run(100);
            board.finish();
            int heard = host.clips.size();
            host.run(3000);
            // Closing the board mid-call must stop its sound, so no clip may be added in the 3 s
            // after finish; the token is the failure message.
            assertEquals(tokens[i], heard, host.clips.size());
        }
    }

    @Test
    public void bonchonLaysOutOneToFourLinesAndNoLineList() throws Exception {
        ad("QQShop/ads_bottom_type1", "p1.png");
        ad("QQShop/ads_bottom_type3", "p3.png");
        ad("QQShop/ads_bottom_type4", "p4.png");
        Activity board = start("BONCHON1", QueueForBonchon.class);
        LinearLayout queues = board.findViewById(R.id.layoutQueue);
        ImageView banner = board.findViewById(R.id.ivBanner);
        assertEquals(1, cards(queues).size());
        // A lone card fills the width of the layout.
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, cards(queues).get(0).getLayoutParams().width);
        assertTrue(uri(banner).endsWith("ads_bottom_type1/p1.png"));

        answer(standIn, "BONCHON1", 0, "BONCHON3");
        host.run(2100);
        // Three lines switch to a vertical stack of rows, with one card in the first row and two
        // in the second.
        assertEquals(LinearLayout.VERTICAL, queues.getOrientation());
        assertEquals(1, cards((ViewGroup) queues.getChildAt(0)).size());
        assertEquals(2, cards((ViewGroup) queues.getChildAt(1)).size());
        assertTrue(uri(banner).endsWith("ads_bottom_type3/p3.png"));

        answer(standIn, "BONCHON1", 0, "BONCHON4");
        host.run(2100);
        // Four lines give two rows of two cards.
        assertEquals(2, cards((ViewGroup) queues.getChildAt(0)).size());
        assertEquals(2, cards((ViewGroup) queues.getChildAt(1)).size());
        assertTrue(uri(banner).endsWith("ads_bottom_type4/p4.png"));

        // An answer without a line list and without the signage flag shows no card.
        standIn.edit(shops -> standIn.board(shops, "BONCHON1").remove("queue_line_list"));
        host.run(2100);
        // Without a line list all cards are removed, and because the flag is still 0 the board
        // stays on top.
        assertEquals(0, cards(queues).size());
        assertEquals(board, host.top());
    }

    private static List<ItemCallQueueSizzler> panels(Activity screen) {
        ViewGroup queues = screen.findViewById(R.id.layoutQueue);
        List<ItemCallQueueSizzler> panels = new ArrayList<>();
        // Every direct child is cast as a panel, so any other view there throws
        // ClassCastException.
        for (int i = 0; i < queues.getChildCount(); i++) panels.add((ItemCallQueueSizzler) queues.getChildAt(i));
        return panels;
    }

    @Test
    public void sizzlerShowsTwoPanelsUpdatedFromTheCallsAndOpensItsSignage() throws Exception {
        ad("QQShop/ads_sizzler_type_1-2", "s.mp4");
        QueueSizzler board = (QueueSizzler) start("SIZZLER2", QueueSizzler.class);
        host.run(2000);
        assertEquals(2, panels(board).size());
        assertEquals("A12", texts(panels(board).get(0)).get(1));
        assertEquals("B05", texts(panels(board).get(1)).get(1));
        assertEquals(Collections.singletonList("s.mp4"), names(host.videos));
        // The Sizzler ad video plays at volume 0.5 when nothing is being called.
        assertEquals(0.5f, shadowOf(board.mpVdo).getLeftVolume(), 0);

        call(standIn, "SIZZLER2", 1, "B16");
        host.run(2000);
        assertEquals("A12", texts(panels(board).get(0)).get(1));
        assertEquals("B16", texts(panels(board).get(1)).get(1));
        // A new call mutes the ad video while the call is spoken.
        assertEquals(0f, shadowOf(board.mpVdo).getLeftVolume(), 0);
        host.run(6000);
        assertEquals(CALL_B16, host.clips);
        // Six seconds later the call has been spoken in full and the volume is back at 0.5.
        assertEquals(0.5f, shadowOf(board.mpVdo).getLeftVolume(), 0);

        answer(standIn, "SIZZLER2", 1, null);
        host.run(2500);
        assertEquals(SignageSizzler.class, host.top().getClass());
    }

    @Test
    public void sizzlerFillsALonePanelAndMorePanelsThanItSavedAndBothBoardsLoopPastAPicture() throws Exception {
        for (String folder : new String[]{"QQShop/vdo", "QQShop/ads_sizzler_type_1-2"}) {
            // Two videos and a picture go into both the Bonchon and the Sizzler ad folders.
            ad(folder, "a.mp4");
            ad(folder, "b.mp4");
            ad(folder, "c.png");
        }
        start("BONCHON1", QueueForBonchon.class);
        // In 20.5 s three videos start, so the list keeps running after it reaches the picture.
        host.run(20500);
        assertEquals(3, host.videos.size());
        host.top().finish();
        host.run(100);
        // Clearing keeps the Bonchon videos out of the Sizzler count below.
        host.videos.clear();

        // One line, one panel: a call of another letter on it still shows there.
        Activity board = start("SIZZLER1", QueueSizzler.class);
        // B16 carries a different letter from the number the single line had, yet it must still
        // show in that line's only panel.
        call(standIn, "SIZZLER1", 0, "B16");
        host.run(20500);
        assertEquals(3, host.videos.size());
        assertEquals("B16", texts(panels(board).get(0)).get(1));

        // Signage keeps the one panel's call; two lines then come, the second with nothing called.
        answer(standIn, "SIZZLER1", 1, null);
        host.run(2500);
        assertEquals(SignageSizzler.class, host.top().getClass());
        standIn.edit(shops -> {
            JsonObject sizzler = standIn.board(shops, "SIZZLER1");
            sizzler.addProperty("show_signage_flag", 0);
            // The second copied line gets an empty call list, so one of the two lines has nothing
            // called.
            sizzler.add("queue_line_list", standIn.board(shops, "SIZZLER2").getAsJsonArray("queue_line_list").deepCopy());
            sizzler.getAsJsonArray("queue_line_list").get(1).getAsJsonObject().add("queue_call_list", new JsonArray());
        });
        host.run(2500);
        // The board that signage opens must show two panels, even though one panel was stored
        // before.
        assertEquals(2, panels(host.top()).size());
    }

    @Test
    public void sizzlerSignageLoopsItsVideosPastAPictureAndOpensTheBoardWhenLinesCome() throws Exception {
        ad("QQShop/signage_sizzler", "a.mp4");
        ad("QQShop/signage_sizzler", "b.mp4");
        ad("QQShop/signage_sizzler", "c.png");
        start("SIZZLER_SIGNAGE", SignageSizzler.class);
        // Two videos and a picture over 20.5 s give three plays.
        host.run(20500);
        List<String> played = names(host.videos);
        assertEquals(3, played.size());
        // The first and third plays are the same file, so the two videos take turns and the
        // picture is passed over.
        assertEquals(played.get(0), played.get(2));
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4")), new HashSet<>(played));

        // Flag 0 with SIZZLER2's lines opens QueueSizzler.
        answer(standIn, "SIZZLER_SIGNAGE", 0, "SIZZLER2");
        host.run(2500);
        assertEquals(QueueSizzler.class, host.top().getClass());
    }
}
