package com.valtabex.queq;

import android.content.Intent;

import com.valtabex.StandIn;
import com.valtabex.helper.PreferencesManager;
import com.valtabex.services.SharedPref;
import com.valtabex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandIn standIn;
    private Host host;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        host = new Host(null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void launch() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(3000);
    }

    @Test
    public void withoutTokenTheFirstRunDialogShows() {
        launch();
        assertTrue(host.top() instanceof MainActivity);
        assertNotNull(host.dialog().findViewById(R.id.etBoardToken));
    }

    @Test
    public void withKnownTokenTheBoardOfTheDataOpens() {
        new SharedPref(RuntimeEnvironment.getApplication()).setBoardToken("LINE3");
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setConfigScreen(1);
        launch();
        assertEquals(Queue3G.class, host.top().getClass());
    }
}
