/*
 * Checks that a push user id arriving in a bind broadcast is saved, and that the tracking server
 * receives it with the next tracker bind.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void boundPushIdReachesTheServerWithTheNextTrackerBind() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明", T2, T2_PASSWORD, "小红");
        MainActivity main = startBound(server);

        Intent bind = new Intent(main, MyPushMessageReceiver.class);
        bind.putExtra("method", "bind");
        bind.putExtra("error_code", 0);
        bind.putExtra("user_id", "7001");
        main.sendBroadcast(bind);
        idleUntil("the push id saved", () -> "7001".equals(BindPrefs.getBindUserId(main)));

        // Binding the second tracker is what carries the saved id to the server, because the first
        // bind ran before the id existed.
        tap(main, T2);
        idleUntil("the push id at the server", () -> server.tracker(T2).pushId != null);
        // The server records the id in its own form, with <android: in front of it.
        assertEquals("<android:7001", server.tracker(T2).pushId);
    }
}
