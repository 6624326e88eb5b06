/*
 * Runs the radar against a live TrackingServer. A simulated phone fix and a moved tracker must
 * produce the distance, range and speed text. A tap on the SOS image must then send a status frame
 * whose type ends in mode 3, set that mode at the server and refresh the battery text. The frame
 * is caught by a BaseFragment registered as a listener on NetworkHolder's settings.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.app.device.model.StatusFrame;
import com.b.c.net.NetworkHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    @Test
    public void showsBatteryDistanceAndSendsSos() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明");
        MainActivity main = startBound(server);

        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.9);
        phone.setLongitude(116.4);
        phone.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager shadow delivers this fix, and the wait below ends once the
        // application has stored it as currentPoint.
        shadowOf(locations).simulateLocation(phone);
        idleUntil("the phone's position", () -> ((BabygoApplication) main.getApplication()).currentPoint != null);

        // 0.021 degrees of latitude north is about 2335 m.
        server.moveTracker(T1, 39.921, 116.4, 3);
        idleUntil("the distance", () -> text(main, R.id.radar_direction).equals("距离2.3km"));
        assertEquals("10km", text(main, R.id.radar_unit));
        // The 3 passed to moveTracker comes back as the speed text, in m/s.
        assertEquals("速度3m/s", text(main, R.id.radar_speed));

        final List<StatusFrame> frames = new ArrayList<StatusFrame>();
        NetworkHolder.instance.getSettings().addListener(new BaseFragment() {
            @Override
            public void onStatus(StatusFrame frame) {
                frames.add(frame);
            }
        });
        ((android.widget.Button) main.findViewById(R.id.radar_battery)).setText("");
        main.findViewById(R.id.radar_urgent_image).performClick();
        idleUntil("the status notice", () -> !frames.isEmpty());
        // The low two bits of the frame's type must equal 3, the same mode the server now holds
        // for T1.
        assertEquals(3, frames.get(0).type & 0x03);
        assertEquals(3, server.tracker(T1).mode);
        assertEquals("剩余电量67%", text(main, R.id.radar_battery));
    }
}
