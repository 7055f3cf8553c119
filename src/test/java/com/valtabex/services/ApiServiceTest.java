/*
 * Runs ApiService under Robolectric against a StandIn that is made fresh for each test and stopped
 * after it, checking board details, queue lists and the announce list. The first test shows that
 * getQueueList announces a called number only on the first fetch that sees it, and that it stores
 * a nonzero check in SharedPref. It also shows that reqQueueListNoAnnounce leaves a new call for
 * the next getQueueList to announce. The second test checks a refused token and a stopped StandIn.
 */
package com.valtabex.services;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtabex.StandIn;
import com.valtabex.model.ApiModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private StandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        // The set-up Activity supplies the Context that getQueueList and SharedPref take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void knownTokenGetsBoardAndQueuesAndEachNewCallOnce() throws Exception {
        ApiService.setToken("LINE2");
        ApiModel.RequestBoardDetail detail = ApiService.getBoardDetail();
        assertEquals(1, detail.result);
        assertEquals("Demo shop 2", detail.board_data.board_name);

        ApiModel.RequestQueueList first = ApiService.getQueueList(activity);
        assertEquals(2, first.queue_line_list.length);
        assertEquals("A12", first.queue_line_list[0].queue_call_list[0].queue_number);
        assertArrayEquals(new String[]{"A12", "B05"}, first.announce_list);
        assertEquals(2, first.announce_data_list.length);
        assertNotEquals(0, new SharedPref(activity).getCheck());

        // A second fetch with no new call announces nothing, so each number is announced once.
        assertEquals(0, ApiService.getQueueList(activity).announce_list.length);

        // Puts A13 in place of the first call of LINE2's first queue line, so the next fetch sees
        // a newly called number.
        standIn.edit(shops -> {
            JsonObject called = new JsonObject();
            called.addProperty("queue_number", "A13");
            called.addProperty("full_name", "Guest");
            JsonArray calls = standIn.board(shops, "LINE2").getAsJsonArray("queue_line_list")
                    .get(0).getAsJsonObject().getAsJsonArray("queue_call_list");
            calls.set(0, called);
        });
        // This fetch sees A13 but announces nothing, and the getQueueList after it still announces
        // A13, so this call does not mark A13 as announced.
        assertEquals(0, ApiService.reqQueueListNoAnnounce(activity).announce_list.length);
        assertArrayEquals(new String[]{"A13"}, ApiService.getQueueList(activity).announce_list);
        assertEquals(0, ApiService.getQueueList(activity).announce_list.length);
    }

    @Test
    public void unknownTokenIsRefusedAndNoServerGivesNull() {
        ApiService.setToken("NOPE");
        ApiModel.RequestQueueList refused = ApiService.getQueueList(activity);
        assertEquals(0, refused.result);
        assertEquals("Board token not found", refused.result_desc);

        // With StandIn stopped, getBoardDetail returns null instead of throwing.
        standIn.stop();
        assertNull(ApiService.getBoardDetail());
    }
}
