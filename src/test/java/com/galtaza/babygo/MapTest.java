/*
 * Checks the map against locations sent by the local server. It follows the bound tracker when the
 * server moves it, and switches to the second tracker's location when that tracker is tapped. Each
 * tracker's last location is kept, so rebinding shows it at once, before the server answers.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.app.util.AppUtils;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void followsLocationNoticesAndRestoresEachTrackersLastLocation() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明", T2, T2_PASSWORD, "小红");
        MainActivity main = startMain();
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragement_map);
        // Map coordinates are in millionths of a degree: 39915000 is 39.915.
        idleUntil("the saved tracker on the map", () -> map.mapView.getMapCenter().getLatitudeE6() == 39915000);

        // Moving the tracker to 39.95, 116.45 must show as 39950000 and 116450000.
        server.moveTracker(T1, 39.95, 116.45, 1);
        idleUntil("the moved tracker", () -> map.mapView.getMapCenter().getLatitudeE6() == 39950000);
        assertEquals(116450000, map.mapView.getMapCenter().getLongitudeE6());

        tap(main, T2);
        idleUntil("the second tracker", () -> T2.equals(AppUtils.readPref(main, "device_serial")));
        assertEquals(39925000, map.mapView.getMapCenter().getLatitudeE6());

        // Before the server answers, binding the first tracker again shows its kept location.
        server.stop();
        tap(main, T1);
        // Read at once after the tap, without idling the looper.
        GeoPoint kept = map.mapView.getMapCenter();
        assertEquals(39950000, kept.getLatitudeE6());
        assertEquals(116450000, kept.getLongitudeE6());
    }
}
