/*
 * Starts the app with a saved tracker before any server listens on its port and lets it run for
 * 1.5 s. It then starts a TrackingServer on that same port. The test passes once the bind reply's
 * battery value and the saved nickname appear on the radar, with the server counts checked
 * afterwards.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void logsInOnceTheServerIsUpAndBindsTheSavedTracker() throws Exception {
        int port = freePort();
        pointAt(port);
        saveTrackers(T1, T1_PASSWORD, "小明");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This wait ends on wall-clock time alone, which gives the app 1.5 s with nothing
        // listening on the port.
        long downUntil = System.currentTimeMillis() + 1500;
        idleUntil("retries while the server is down", () -> System.currentTimeMillis() > downUntil);

        TrackingServer server = new TrackingServer();
        server.start(port);
        // The battery value comes in the bind reply's status frame.
        idleUntil("the saved tracker bound", () -> "剩余电量67%".equals(text(activity, R.id.radar_battery)));
        assertTrue(server.received(5) >= 1);
        assertEquals(1, server.received(15));
        assertEquals("小明", text(activity, R.id.radar_nickname));
    }
}
