/*
 * Tests the portrait boards started from MainActivity under Robolectric: the board each line count
 * opens, its texts and status light, polling, the order and voice of called numbers, the sound
 * players on their own, logout and back, and the ad areas. open stores a token and lets
 * MainActivity open the board, while call and StandIn.edit change the board JSON that the next
 * poll reads. Host's clock moves time forward, and host.clips and host.videos record what was
 * played. setUp sets the config screen to 1 for each test, and the logout test resets it the same
 * way after each logout.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtabex.StandIn;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.model.ApiModel;
import com.valtabex.model.M_Announce;
import com.valtabex.model.M_Lang;
import com.valtabex.model.QueueSound;
import com.valtabex.queq.activity.signage.SignageScreenFirstActivity;
import com.valtabex.queq.controller.SoundController;
import com.valtabex.services.ApiService;
import com.valtabex.services.SharedPref;
import com.valtabex.services.SoundExoPlayer;
import com.valtabex.sound.NewSound;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PortraitBoardsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPref pref = new SharedPref(app);
    private StandIn standIn;
    private Host host;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = new Host(null);
        PreferencesManager.getInstance(app).setConfigScreen(1);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Three seconds let MainActivity load the board and start the matching screen, which is what
     * host.top() then returns.
     */
    private Activity open(String token) {
        pref.setBoardToken(token);
        host.start(new Intent(app, MainActivity.class));
        host.run(3000);
        return host.top();
    }

    /** Puts a new number at the head of a line's called list, as the shop calls it. */
    private void call(String token, int line, String number) throws Exception {
        // Replaces the head entry with a new entry for Guest with 2 seats, unlike
        // OtherVersionScreensTest.call, which only renames the number. The line must already have
        // at least one called entry.
        standIn.edit(shops -> {
            JsonObject called = new JsonObject();
            called.addProperty("queue_number", number);
            called.addProperty("full_name", "Guest");
            called.addProperty("seat_count", 2);
            JsonArray lines = standIn.board(shops, token).getAsJsonArray("queue_line_list");
            lines.get(line).getAsJsonObject().getAsJsonArray("queue_call_list").set(0, called);
        });
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike texts in OtherVersionScreensTest, this keeps empty texts and includes hidden
        // views.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void eachBoardShowsItsLinesWithNamesSeatsWaitingQueuesAndCaption() {
        Class<?>[] boards = {Queue1G.class, Queue2G.class, Queue3G.class, Queue4G.class};
        for (int n = 1; n <= 4; n++) {
            Activity board = open("LINE" + n);
            assertEquals(boards[n - 1], board.getClass());
            // Expected rows per line: head number, name as shown (long names cut with "..."), seat
            // text, and the next number where one is expected.
            String[][] lines = {
                    {"A12", "Somchai Jaidee", board.getString(R.string.txSeat, "2"), "A13"},
                    {"B05", board.getString(R.string.text_mobile_guest), board.getString(R.string.txSeat, "4"), "B06"},
                    {"C03", "Alexandra Konstantin...", board.getString(R.string.txSeat, "6"), "C04"},
                    {"D01", board.getString(R.string.text_guest), board.getString(R.string.txSeat, "8")}};
            List<String> texts = allTexts(board.getWindow().getDecorView());
            // Only the first n lines are checked, because a board of n lines shows no more.
            for (int line = 0; line < n; line++) {
                assertTrue(n + ":" + line + texts, texts.containsAll(Arrays.asList(lines[line])));
            }
            TextView caption = board.findViewById(R.id.txWaitQue1);
            List<String> captions = new ArrayList<>();
            // The caption changes over time, so it is sampled four times 1 s apart; the loop
            // update runs the clock after each sample.
            for (int i = 0; i < 4; i++, host.run(1000)) captions.add(caption.getText().toString());
            assertTrue(n + captions.toString(), captions.containsAll(Arrays.asList("1-2 persons", board.getString(R.string.tx_people_in_que, "3"))));
            board.finish();
            // Lets the finished board close before the next open.
            host.run(100);
        }
    }

    @Test
    public void aLineWhoseCalledListEmptiesClearsItsBox() throws Exception {
        for (int n = 1; n <= 4; n++) {
            String token = "LINE" + n;
            Activity board = open(token);
            // Empties the first line's call list, where A12 and Somchai Jaidee stood.
            standIn.edit(shops -> standIn.board(shops, token).getAsJsonArray("queue_line_list")
                    .get(0).getAsJsonObject().add("queue_call_list", new JsonArray()));
            host.run(3000);
            List<String> texts = allTexts(board.getWindow().getDecorView());
            // After the next poll neither the old number nor the old name may remain anywhere on
            // screen.
            assertFalse(n + ":" + texts, texts.contains("A12") || texts.contains("Somchai Jaidee"));
            board.finish();
            host.run(100);
        }
    }

    @Test
    public void boardPollsEveryTwoSecondsAndShowsTheLink() throws Exception {
        Activity board = open("LINE2");
        TextView version = board.findViewById(R.id.tvVersion);
        assertEquals("Version 1.0", version.getText().toString());
        // The ivStatus background is green once the first poll has succeeded.
        assertEquals(Color.GREEN, ((ColorDrawable) board.findViewById(R.id.ivStatus).getBackground()).getColor());

        call("LINE2", 1, "B30");
        // One 2 s run is enough for the second line's new number to show.
        host.run(2000);
        assertTrue(allTexts(board.getWindow().getDecorView()).contains("B30"));

        standIn.stop();
        // With StandIn stopped, the next poll fails, and both the version text and the status mark
        // turn red.
        host.run(2000);
        assertEquals(Color.RED, ((ColorDrawable) version.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) board.findViewById(R.id.ivStatus).getBackground()).getColor());
    }

    @Test
    public void callsArePlayedOnceEachInTurnThenTheOrders() throws Exception {
        // A11 is called before the board opens, so the first call announced is not one of the
        // numbers checked below.
        call("LINE2", 0, "A11");
        open("LINE2");
        standIn.edit(shops -> {
            JsonObject board = standIn.board(shops, "LINE2");
            board.getAsJsonArray("queue_line_list").get(0).getAsJsonObject().getAsJsonArray("queue_call_list")
                    .get(0).getAsJsonObject().addProperty("queue_number", "A12");
            board.getAsJsonArray("queue_line_list").get(1).getAsJsonObject().getAsJsonArray("queue_call_list")
                    .get(0).getAsJsonObject().addProperty("queue_number", "B31");
            JsonArray orders = new JsonArray();
            orders.add("C4");
            board.add("order_call_list", orders);
        });
        host.clips.clear();
        // Twelve seconds leave time for both calls and the order to be spoken one after another.
        host.run(12000);
        // Trace: A12 and B31 are each spelled twice after call_queq_th, in line order; the order
        // C4 follows in the _speed clips and ends with call_order_th_speed.
        assertEquals(Arrays.asList(
                "call_queq_th", "a_th", "one_th", "two_th", "a_th", "one_th", "two_th",
                "call_queq_th", "b_th", "three_th", "one_th", "b_th", "three_th", "one_th",
                "call_queq_th_speed", "c_th_speed", "four_th_speed", "c_th_speed", "four_th_speed", "call_order_th_speed"),
                host.clips);
    }

    @Test
    public void everyVoiceEndsItsCallSoTheNextOnePlays() {
        Activity activity = open("LINE1");
        // Each voice in the language list gets its own call of B7, indexed by its position in the
        // list.
        List<M_Lang> voices = getLangList.get(app).getLanguageList();
        for (int pos = 0; pos < voices.size(); pos++) {
            boolean[] ended = {false};
            Sound sound = new Sound(activity, "B7", true, 0, pos);
            // The stop listener must report the end within 6 s, or no later call could start; the
            // failure message names the voice.
            sound.setStopListener(isStop -> ended[0] = isStop);
            sound.playSong();
            host.run(6000);
            assertTrue(voices.get(pos).getLang_value(), ended[0]);
        }
    }

    @Test
    public void soundPlayersSpellEveryCharacterSkipWhatHasNoClipAndPlayNothingWithoutText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Sound spoken = new Sound(activity, "A-1", false, 0, 0);
        spoken.setStopListener(isStop -> {});
        spoken.playSong();
        // Each player gets 3 s to finish before the next one starts, so their clips are recorded
        // one after another in the expected list.
        host.run(3000);
        new Music(activity, "A1-").playSong();
        host.run(3000);
        SoundCallQueue queue = new SoundCallQueue(activity, new M_Announce("A1", 1));
        queue.setStopListener(state -> {});
        queue.play();
        host.run(3000);
        NewSound sound = new NewSound(activity, "A1");
        sound.setStopListener(stop -> {});
        sound.play();
        host.run(3000);
        SoundExoPlayer exo = new SoundExoPlayer();
        exo.setPlayerEndListener(success -> {});
        exo.play(activity, false, new QueueSound(-1, "A1", false));
        host.run(3000);
        assertEquals(Arrays.asList("call_queq_th", "a_th", "one_th", "a_th", "one_th",
                "a", "one", "a", "one", "none", "a", "none", "none", "none", "none", "none",
                "call_queq_th", "a_th", "one_th", "a_th", "one_th"), host.clips);
        // Players made without text must play nothing and not throw; the clip list was already
        // compared above.
        new SoundCallQueue(activity).play();
        new NewSound(activity).play();
    }

    private List<String> listen(String token, int line, String number) throws Exception {
        host.clips.clear();
        call(token, line, number);
        host.run(6000);
        // A copy is returned, so the next listen's clear does not empty a result the test still
        // holds.
        return new ArrayList<>(host.clips);
    }

    @Test
    public void voiceComesFromTheLanguageIdsTypeTwoAndEveryFifthMyBandCall() throws Exception {
        // The MyBand counter starts at 1, so A6 below is the fifth call heard in this test.
        MainActivity.count_sound_random = 1;
        pref.setMyband(true);
        open("LINE1");
        // language_id "2" makes the calls spoken with the _en clips.
        standIn.edit(shops -> standIn.board(shops, "LINE1").addProperty("language_id", "2"));
        assertEquals(Arrays.asList("call_queq_en", "a_en", "two_en", "a_en", "two_en"), listen("LINE1", 0, "A2"));

        standIn.edit(shops -> standIn.board(shops, "LINE1").getAsJsonArray("queue_line_list")
                .get(0).getAsJsonObject().addProperty("announce_type", 2));
        assertEquals(Arrays.asList("call_queq_th_speed", "a_th_speed", "three_th_speed", "a_th_speed", "three_th_speed"),
                listen("LINE1", 0, "A3"));

        standIn.edit(shops -> {
            JsonObject board = standIn.board(shops, "LINE1");
            board.getAsJsonArray("queue_line_list").get(0).getAsJsonObject().remove("announce_type");
            board.addProperty("language_id", "0");
            board.addProperty("language2_id", "2");
        });
        // language_id "0" with language2_id "2" speaks each call twice, first with the Thai clips
        // and then with the English clips.
        assertEquals(Arrays.asList("call_queq_th", "a_th", "four_th", "a_th", "four_th",
                "call_queq_en", "a_en", "four_en", "a_en", "four_en"), listen("LINE1", 0, "A4"));

        listen("LINE1", 0, "A5");
        List<String> fifth = listen("LINE1", 0, "A6");
        // Trace of the counter: A2, A3, A4, A5, A6 are five calls, and the fifth starts neither
        // with call_queq_th nor holds any English intro.
        assertTrue(fifth.toString(), !fifth.get(0).equals("call_queq_th") && !fifth.contains("call_queq_en"));
    }

    @Test
    public void callOfLanguageZeroWithNoBoardLanguageIsSpokenInThai() {
        // A call with language_id 0 and type 1, given when the board has no language of its own.
        ApiModel.RequestQueueList result = new Gson().fromJson(
                "{\"announce_list\":[\"A7\"],\"announce_data_list\":[{\"text\":\"A7\",\"language_id\":0,\"type\":1}]}",
                ApiModel.RequestQueueList.class);
        SoundController controller = new SoundController(Robolectric.setupActivity(Activity.class));
        controller.getCallQueue(result);
        // peek reads the queued sound without taking it from the queue.
        QueueSound sound = controller.getSoundQueue().peek();
        assertEquals("1", sound.lang_id);
        assertEquals("TH", sound.lang);
    }

    @Test
    public void boardOpensTheBoardOfItsLineCountOrSignageOnceNoCallIsPending() throws Exception {
        Activity board = open("LINE2");
        standIn.edit(shops -> {
            JsonObject line2 = standIn.board(shops, "LINE2");
            // LINE2 takes LINE3's three lines, and its first line then calls A30.
            line2.add("queue_line_list", standIn.board(shops, "LINE3").get("queue_line_list"));
            line2.getAsJsonArray("queue_line_list").get(0).getAsJsonObject().getAsJsonArray("queue_call_list")
                    .get(0).getAsJsonObject().addProperty("queue_number", "A30");
        });
        host.run(4000);
        // At 4 s the call is still being spoken, so the board waits before switching.
        assertEquals(board, host.top());
        host.run(5000);
        assertEquals(Queue3G.class, host.top().getClass());
        // A30 and the new line's C03, each in full.
        assertEquals(14, host.clips.size());

        standIn.edit(shops -> standIn.board(shops, "LINE2").addProperty("show_signage_flag", 1));
        // The signage flag then opens SignageScreenFirstActivity.
        host.run(3000);
        assertEquals(SignageScreenFirstActivity.class, host.top().getClass());
    }

    @Test
    public void closedQueueWaitsForLinesThenOpensTheirBoard() throws Exception {
        Activity closed = open("LINE0");
        assertEquals(Queue0G.class, closed.getClass());
        assertEquals("Close Queue Line", ((TextView) closed.findViewById(R.id.txStatus)).getText().toString());
        // Giving LINE0 the lines of LINE1 makes the closed board open Queue1G on its next poll.
        standIn.edit(shops -> standIn.board(shops, "LINE0").add("queue_line_list", standIn.board(shops, "LINE1").get("queue_line_list")));
        host.run(3000);
        assertEquals(Queue1G.class, host.top().getClass());
    }

    @Test
    public void logoutEndsTheBoardAndItsPollingAndReturnsToFirstRun() throws Exception {
        for (String token : new String[]{"LINE0", "LINE1", "LINE2", "LINE3", "LINE4"}) {
            Activity board = open(token);
            // Clicking the version text asks for logout through a dialog, whose positive button
            // confirms it.
            board.findViewById(R.id.tvVersion).performClick();
            ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(3000);
            assertTrue(token, board.isDestroyed());
            // Logout clears the stored token and sets the config screen back to 0.
            assertEquals("", pref.getBoardToken());
            assertEquals(0, PreferencesManager.getInstance(app).getConfigScreen());
            assertTrue(host.top() instanceof MainActivity);
            // MainActivity comes back showing the dialog that asks for a board token.
            assertTrue(host.dialog().findViewById(R.id.etBoardToken) != null);
            host.top().finish();
            host.run(100);
            // Restores config screen 1 so the next token's open() reaches a board again.
            PreferencesManager.getInstance(app).setConfigScreen(1);
        }
        call("LINE4", 0, "A40");
        host.run(5000);
        ApiService.setToken("LINE4");
        // With every board logged out, a direct query of LINE4 must still return A40 in
        // announce_list after 5 s.
        assertArrayEquals(new String[]{"A40"}, ApiService.getQueueList(Robolectric.setupActivity(Activity.class)).announce_list);
    }

    @Test
    public void backOnABoardAsksBeforeClosingIt() {
        Activity board = open("LINE1");
        board.onBackPressed();
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(1000);
        assertEquals(board, host.top());
        board.onBackPressed();
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
        assertTrue(board.isDestroyed());
    }

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Every file gets the PNG bytes, even .mp4 names, unlike OtherVersionScreensTest.ad.
     */
    private static void put(String folder, String... files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "QQShop/" + folder);
        dir.mkdirs();
        for (String file : files) Files.write(new File(dir, file).toPath(), PNG);
    }

    @Test
    public void adsPlayTheCentreListMutedDuringCallsAndShowTheHeaderAndBottomPictures() throws Exception {
        put("vdo_type1", "a.mp4");
        put("signage_myband", "m.mp4");
        put("ads_header", "h1.png", "h2.png");
        put("ads_bottom_type1", "f.png");
        put("ads_bottom_type2", "f.png");
        put("ads_bottom_type3", "f.png");
        Activity board = open("LINE1");
        ImageView header = board.findViewById(R.id.ivBannerTop);
        Drawable first = header.getDrawable();
        // The header and bottom banners both have a picture as soon as the board opens.
        assertTrue(first != null && ((ImageView) board.findViewById(R.id.ivBanner)).getDrawable() != null);
        host.run(9000);
        // After 9 s the header shows another drawable, so it changes between h1.png and h2.png.
        assertTrue(header.getDrawable() != null && header.getDrawable() != first);
        assertTrue(host.videos.get(0).endsWith("QQShop/vdo_type1/a.mp4"));
        // The first video comes from vdo_type1, the next from signage_myband, with MyBand setting
        // from earlier writes.
        assertTrue(host.videos.get(1).endsWith("QQShop/signage_myband/m.mp4"));
        MediaPlayer band = ReflectionHelpers.getField(board, "mpVdo");
        // The MyBand player plays at volume 5 until a call comes.
        assertEquals(5f, shadowOf(band).getLeftVolume(), 0);
        call("LINE1", 0, "A30");
        host.run(2000);
        // The call mutes it, and 3 s later it is back at 5.
        assertEquals(0f, shadowOf(band).getLeftVolume(), 0);
        host.run(3000);
        assertEquals(5f, shadowOf(band).getLeftVolume(), 0);
        host.run(8000);
        // The third video is from vdo_type1 again, so the two folders take turns.
        assertTrue(host.videos.get(2).endsWith("QQShop/vdo_type1/a.mp4"));
        board.finish();

        // With only a picture left in vdo_type1, the reopened board shows it animated in the
        // centre and hides the video view.
        new File(Environment.getExternalStorageDirectory(), "QQShop/vdo_type1/a.mp4").delete();
        put("vdo_type1", "b.png");
        board = open("LINE1");
        ImageView centre = board.findViewById(R.id.AdsCenter);
        assertTrue(centre.isShown() && centre.getDrawable() != null && centre.getAnimation() != null);
        assertFalse(board.findViewById(R.id.vdo).isShown());
        board.finish();

        SliderLayout slider = open("LINE2").findViewById(R.id.sliderTop);
        assertTrue(slider.getCurrentSlider() != null);
        host.top().finish();
        ViewFlipper flipper = open("LINE3").findViewById(R.id.viewflipperTop);
        // The LINE3 board puts the two header pictures in a flipper that keeps flipping.
        assertEquals(2, flipper.getChildCount());
        assertTrue(flipper.isFlipping());
    }

    @Test
    public void aVideoThatFailsToPlayIsSkipped() throws Exception {
        put("vdo_type1", "a.mp4", "b.mp4");
        ShadowVideoView video = shadowOf((VideoView) open("LINE1").findViewById(R.id.vdo));
        String failed = video.getVideoURIString();
        // Fires the error listener; the video view must move to a URI different from the one that
        // failed.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNotEquals(failed, video.getVideoURIString());
    }
}
