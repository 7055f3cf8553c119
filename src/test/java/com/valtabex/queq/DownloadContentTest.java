/*
 * Starts the DownloadContent service against a local test queue server and checks both outcomes
 * through the toast it shows. A file the server has is copied byte for byte into the QQShop/vdo
 * folder on the mounted external storage, and a file it lacks leaves nothing behind. The download
 * helper points the service at the server's media path, starts it and polls until a toast appears.
 */
package com.valtabex.queq;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.valtabex.stub.QueueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {
    private QueueServer server;
    private File vdo;

    @Before
    public void setUp() throws Exception {
        // The stand-in serves the files of stubs/server/media/, beside its data file.
        server = new QueueServer(0, new File("stubs/server/shops.json"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        vdo = new File(Environment.getExternalStorageDirectory(), "QQShop/vdo");
        vdo.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String download(String file) throws InterruptedException {
        DownloadContent.download_url = server.url() + "media/" + file;
        // create and then startCommand run the service's onCreate and onStartCommand, with flags 0
        // and start id 1.
        Robolectric.buildService(DownloadContent.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadContent.class)).create().startCommand(0, 1);
        // Up to 200 rounds of 50 ms real time, about 10 s; idling the main looper each round lets
        // a toast posted from another thread get shown.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startedByIntentDownloadsTheVideoIntoVdoAndToastsSuccess() throws Exception {
        assertEquals("Success", download("sample.mp4"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/sample.mp4").toPath()),
                Files.readAllBytes(new File(vdo, "sample.mp4").toPath()));
    }

    @Test
    public void aFileMissingOnTheServerToastsUnSuccess() throws Exception {
        assertEquals("Un Success", download("missing.mp4"));
        assertFalse(new File(vdo, "missing.mp4").exists());
    }
}
