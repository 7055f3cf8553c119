/*
 * Tests QueueLandscape and SignageLandscape under Robolectric. Each test loads a board from
 * StandIn through OtherVersionScreensTest.load, starts the screen through Host, moves Host's clock
 * forward with run(ms), and then checks views, the clips Host recorded and the activity on top. Ad
 * files are written under QQShop_Landscape on mounted external storage before a screen starts.
 * StandIn.edit changes the board JSON between runs, and a run of 2100 ms after an edit gives the
 * screen time to poll again. setUp makes a new StandIn and Host for each test, and tearDown stops
 * that StandIn.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QueueLandscape and SignageLandscape in a horizontal shop, started by an intent naming them once
 * the board has been loaded as MainActivity loads it. Their Rx timers keep to the app's clock (Host).
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeScreensTest {
    private StandIn standIn;
    private Host host;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigBoard.pingAddress = "127.0.0.1";
        // Screen type "2" is the shop setting these landscape screens run under; in
        // OtherVersionScreensTest the same value makes Signage open Queue3G_AfterYou and Queue0G
        // instead of the screens chosen by "1".
        new SharedPref(RuntimeEnvironment.getApplication()).setScreenType("2");
        standIn = new StandIn();
        host = new Host(null);
    }

    @After
    public void tearDown() {
        // Each test builds its own StandIn in setUp, so stopping it here keeps one test's board
        // edits out of the next.
        standIn.stop();
    }

    /**
     * The board must be loaded before the intent starts, because the screen reads what load stores
     * in MainActivity; going through host lets host.top() and host.run() see the new activity.
     */
    private Activity start(String token, Class<? extends Activity> screen) {
        OtherVersionScreensTest.load(token);
        return host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** What Glide was last asked to show in the view. */
    private static String glided(View view) {
        // The view's tag holds Glide's request, and its "model" field is the URL or file Glide was
        // given; String.valueOf turns a null model into "null" instead of throwing.
        Object model = ReflectionHelpers.getField(view.getTag(), "model");
        return String.valueOf(model);
    }

    private static void ad(String folder, String name) throws IOException {
        // Every landscape ad folder sits under QQShop_Landscape, so for example
        // ad("video_top_right", "tr.mp4") writes QQShop_Landscape/video_top_right/tr.mp4.
        OtherVersionScreensTest.ad("QQShop_Landscape/" + folder, name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(List<String> list, String item) {
        return Collections.frequency(list, item);
    }

    @Test
    public void queueLandscapeShowsTheLinesAdsAndCallsAndOpensItsSignage() throws Exception {
        standIn.edit(shops -> standIn.board(shops, "LINE2").getAsJsonObject("board_data")
                .addProperty("board_picture_url", standIn.server.url() + "media/logo.png"));
        ad("video_top_right", "tr.mp4");
        ad("image_top_right", "tr.png");
        ad("video_bottom_right", "br.mp4");
        // A non-video file sits beside br.mp4; the assertions below only count br.mp4, which must
        // still repeat.
        ad("video_bottom_right", "notes.txt");
        ad("image_bottom_left", "bl.png");
        Activity board = start("LINE2", QueueLandscape.class);
        // Two seconds are enough for the first board data to reach the views before anything is
        // checked.
        host.run(2000);
        assertEquals(Arrays.asList("1-2 persons", "Somchai Jaidee", "A12", "3 waiting"), Arrays.asList(text(board, R.id.tvQueueName1),
                text(board, R.id.tvQueueProfileName1), text(board, R.id.tvQueueNumber1), text(board, R.id.tvQueueWaiting1)));
        // The first line's profile picture is the resource drawable avater_queuq, identified by
        // the resource id it was created from.
        assertEquals(R.drawable.avater_queuq, shadowOf(((ImageView) board.findViewById(R.id.imvQueueProfilePicture1))
                .getDrawable()).getCreatedFromResId());
        assertEquals("B05", text(board, R.id.tvQueueNumber2));
        assertEquals(View.GONE, board.findViewById(R.id.llQueue3).getVisibility());
        // With two lines the number uses case2_text_size_queue_number; the next test expects case4
        // for four lines and case1 for one.
        assertEquals(board.getResources().getDimension(R.dimen.case2_text_size_queue_number),
                ((TextView) board.findViewById(R.id.tvQueueNumber1)).getTextSize(), 0);
        assertEquals(View.VISIBLE, board.findViewById(R.id.flBottomLeft).getVisibility());
        assertEquals(standIn.server.url() + "media/logo.png", glided(board.findViewById(R.id.imvStoreLogo)));
        // Top right shows its picture for 10 s, then its video, then the picture again; bottom
        // right has no picture, so its video follows itself; bottom left has only a picture.
        assertShowsPicture(board, R.id.imvTopRight, R.id.exoTopRight, "image_top_right/tr.png");
        assertShowsPicture(board, R.id.imvBottomLeft, R.id.exoBottomLeft, "image_bottom_left/bl.png");
        // After 2 s the top-right picture is still within its 10 s, so tr.mp4 has not been played
        // yet.
        assertEquals(0, count(host.clips, "tr.mp4"));
        host.run(9000);
        // At 11 s in total the top-right video has started exactly once.
        assertEquals(1, count(host.clips, "tr.mp4"));
        assertShowsPicture(board, R.id.imvTopRight, R.id.exoTopRight, "image_top_right/tr.png");
        // Three or more plays of br.mp4 in 11 s show the bottom-right video starting over by
        // itself.
        assertTrue(count(host.clips, "br.mp4") > 2);

        // Clearing here leaves only clips from the call below and any videos started after it.
        host.clips.clear();
        OtherVersionScreensTest.call(standIn, "LINE2", 0, "A16");
        host.run(4000);
        assertEquals("A16", text(board, R.id.tvQueueNumber1));
        // Video file names share host.clips with sound clips, so they are removed before the call
        // sequence is compared.
        host.clips.removeIf(clip -> clip.endsWith(".mp4"));
        // A16 is spelled twice after the intro clip: call_queq_th, then a, one, six, then a, one,
        // six again.
        assertEquals(Arrays.asList("call_queq_th", "a_th", "one_th", "six_th", "a_th", "one_th", "six_th"), host.clips);

        standIn.edit(shops -> standIn.board(shops, "LINE2").addProperty("show_signage_flag", 1));
        // The signage flag is read on the next poll, which starts SignageLandscape and finishes
        // the board, as the two asserts check.
        host.run(2100);
        assertEquals(SignageLandscape.class, host.top().getClass());
        assertTrue(board.isDestroyed());
    }

    /**
     * A picture slot counts as showing only if its image view is visible, its video view is gone,
     * and Glide's model ends with the file under QQShop_Landscape.
     */
    private static void assertShowsPicture(Activity screen, int picture, int video, String file) {
        assertEquals(View.VISIBLE, screen.findViewById(picture).getVisibility());
        assertEquals(View.GONE, screen.findViewById(video).getVisibility());
        assertTrue(glided(screen.findViewById(picture)).endsWith("/QQShop_Landscape/" + file));
    }

    @Test
    public void queueLandscapeSizesItsColumnsByLineCount() throws Exception {
        // LINE4 has four lines, so all four columns show and there is no room for the bottom-left
        // ad.
        Activity board = start("LINE4", QueueLandscape.class);
        host.run(2000);
        assertEquals(View.VISIBLE, board.findViewById(R.id.llQueue4).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.flBottomLeft).getVisibility());
        assertEquals(board.getResources().getDimension(R.dimen.case4_text_size_queue_number),
                ((TextView) board.findViewById(R.id.tvQueueNumber1)).getTextSize(), 0);

        // One line, with no name and nothing called.
        standIn.edit(shops -> {
            // Builds a new list that holds only the first line, with an empty name and no
            // queue_call_list, and swaps it in for the four lines.
            JsonArray lines = new JsonArray();
            JsonObject line = standIn.board(shops, "LINE4").getAsJsonArray("queue_line_list").get(0).getAsJsonObject();
            line.addProperty("queue_line_name", "");
            line.remove("queue_call_list");
            lines.add(line);
            standIn.board(shops, "LINE4").add("queue_line_list", lines);
        });
        host.run(2100);
        assertEquals(View.GONE, board.findViewById(R.id.llQueue2).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.flBottomLeft).getVisibility());
        assertEquals(board.getResources().getDimension(R.dimen.case1_text_size_queue_number),
                ((TextView) board.findViewById(R.id.tvQueueNumber1)).getTextSize(), 0);
        // An empty line name shows "Queue not set", and a missing call list shows "No queue" with
        // "0" waiting.
        assertEquals(Arrays.asList("Queue not set", "No queue", "0"), Arrays.asList(text(board, R.id.tvQueueName1),
                text(board, R.id.tvQueueNumber1), text(board, R.id.tvQueueWaiting1)));
    }

    @Test
    public void queueLandscapeShowsNoQueueForALineWhoseCallsEnd() throws Exception {
        Activity board = start("LINE2", QueueLandscape.class);
        host.run(2000);
        // An empty call list (rather than a missing one, as in the test before) on the second line
        // must clear what that line showed.
        standIn.edit(shops -> standIn.board(shops, "LINE2").getAsJsonArray("queue_line_list").get(1).getAsJsonObject()
                .add("queue_call_list", new JsonArray()));
        host.run(2100);
        // The number falls back to "No queue", the profile name is blanked and waiting drops to
        // "0".
        assertEquals(Arrays.asList("No queue", "", "0"), Arrays.asList(text(board, R.id.tvQueueNumber2),
                text(board, R.id.tvQueueProfileName2), text(board, R.id.tvQueueWaiting2)));
    }

    @Test
    public void signageLandscapeAlternatesVideosAndPicturesAndOpensTheBoard() throws Exception {
        ad("video_signage", "v.mp4");
        ad("video_signage", "still.jpg");
        ad("image_signage", "p.png");
        Activity signage = start("SIGNAGE", SignageLandscape.class);
        // One second in, the signage picture is showing and the video is not.
        host.run(1000);
        assertShowsPicture(signage, R.id.imvSignage, R.id.exoSignage, "image_signage/p.png");
        // The picture stays 5 s, then the video plays, then the picture again.
        host.run(10000);
        assertEquals(Arrays.asList("v.mp4", "v.mp4"), host.clips);
        assertShowsPicture(signage, R.id.imvSignage, R.id.exoSignage, "image_signage/p.png");

        // Turns the signage flag off and gives the board LINE1's lines, so the next poll opens
        // QueueLandscape and finishes the signage.
        OtherVersionScreensTest.answer(standIn, "SIGNAGE", 0, "LINE1");
        host.run(2100);
        assertEquals(QueueLandscape.class, host.top().getClass());
        assertTrue(signage.isDestroyed());
    }

    @Test
    public void connectionLightOfBothScreensShowsWhetherThePingAnswers() throws Exception {
        // This machine may have no ping command; the light is then red, the code's own answer.
        boolean answers;
        try {
            // Runs one real ping to the address set in setUp; exit code 0 means it answered, so
            // the screens should show the connected colour.
            answers = Runtime.getRuntime().exec("ping -c 1 127.0.0.1").waitFor() == 0;
        } catch (IOException e) {
            // With no ping command at all, exec throws, and the expected colour is the
            // not-connected one.
            answers = false;
        }
        int expected = RuntimeEnvironment.getApplication().getResources()
                .getColor(answers ? R.color.colorStatusConnected : R.color.colorStatusNotConnected);
        // Both stay: the signage flag keeps SignageLandscape, and QueueLandscape polls only with lines.
        Activity board = start("SIGNAGE", QueueLandscape.class);
        // Started straight after the board without loading again, so both screens share the
        // SIGNAGE board already in MainActivity.
        Activity signage = host.start(new Intent(RuntimeEnvironment.getApplication(), SignageLandscape.class));
        host.run(2100);
        // Both screens paint the tvVersion background with the status colour, so the same expected
        // value is checked on each.
        assertEquals(expected, ((ColorDrawable) board.findViewById(R.id.tvVersion).getBackground()).getColor());
        assertEquals(expected, ((ColorDrawable) signage.findViewById(R.id.tvVersion).getBackground()).getColor());
    }
}
