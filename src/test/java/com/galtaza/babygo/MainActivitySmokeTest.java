package com.galtaza.babygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.app.util.AppUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySmokeTest {
    @Test
    public void startsOnTheRadarTab() throws Exception {
        int port;
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        AppUtils.writePref(RuntimeEnvironment.getApplication(), "server_list", "127.0.0.1:" + port);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("雷达", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragement_radar).isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragement_map).isVisible());
    }
}
