package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.app.util.AppUtils;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static void tap(ListView list, String serial) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceRecord) list.getAdapter().getItem(i)).device.serial.equals(serial)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void followsLocationNoticesAndRestoresEachTrackersLastLocation() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明", T2, T2_PASSWORD, "小红");
        MainActivity main = startMain();
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragement_map);
        idleUntil("the saved tracker on the map", () -> map.mapView.getMapCenter().getLatitudeE6() == 39915000);

        server.moveTracker(T1, 39.95, 116.45, 1);
        idleUntil("the moved tracker", () -> map.mapView.getMapCenter().getLatitudeE6() == 39950000);
        assertEquals(116450000, map.mapView.getMapCenter().getLongitudeE6());

        ListView list = (ListView) main.findViewById(R.id.device_listview);
        tap(list, T2);
        idleUntil("the second tracker", () -> T2.equals(AppUtils.readPref(main, "device_serial")));
        assertEquals(39925000, map.mapView.getMapCenter().getLatitudeE6());

        // Before the server answers, binding the first tracker again shows its kept location.
        server.stop();
        tap(list, T1);
        GeoPoint kept = map.mapView.getMapCenter();
        assertEquals(39950000, kept.getLatitudeE6());
        assertEquals(116450000, kept.getLongitudeE6());
    }
}
