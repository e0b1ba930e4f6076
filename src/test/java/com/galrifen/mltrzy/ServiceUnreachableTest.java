/*
 * Launches the app with its service URL pointed at a loopback port where nothing listens. It waits
 * until RestClient logs the failed fetch, then checks three things: the song list stays empty and
 * transparent, the loading view stays opaque with its animation still attached, and the app's song
 * list holds nothing.
 */
package com.galrifen.mltrzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrifen.mltrzy.rest.RestClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Start the app while the service can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUnreachableTest {
    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port. Closing the socket when the try block
        // ends leaves nothing accepting connections on that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // This runs once in @BeforeClass, before the test launches the app, so the app's fetch
        // goes to the closed port.
        System.setProperty(RestClient.SERVICE_PROPERTY, "http://127.0.0.1:" + port + "/tracks");
    }

    @Test
    public void listStaysEmptyAndLoadingKeepsRunning() throws Exception {
        Activity activity = RunningApp.launch();
        RunningApp.waitUntil("the fetch fails", () -> !ShadowLog.getLogsForTag("RestClient").isEmpty());
        RunningApp.idleFor(3100);

        RecyclerView list = activity.findViewById(R.id.activity_song_list_recyclerview);
        View loading = activity.findViewById(R.id.activity_song_list_loading);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0f, list.getAlpha(), 0f);
        assertEquals(1f, loading.getAlpha(), 0f);
        assertNotNull(loading.getAnimation());
        assertTrue(MusicLoaderApplication._songList.getSongList().isEmpty());
    }
}
