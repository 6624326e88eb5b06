/*
 * Drives RadarFragment directly with hand-built status and location frames and checks the battery
 * percentage and the distance text and range it shows. start() builds the activity and finds the
 * fragment. battery() and distance() each feed one frame and read back the views it changes. The
 * timer test instead uses reflection to check that the fragment's scan timer is cancelled when the
 * activity is destroyed.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.app.core.util.ByteUtils;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RadarRulesTest {
    private MainActivity main;
    private RadarFragment radar;

    private void start() throws Exception {
        pointAt(freePort());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        radar = (RadarFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragement_radar);
    }

    private String battery(int value) {
        StatusFrame frame = new StatusFrame();
        // The reading goes in through ByteUtils.reverseShort, so the frame holds it in reversed
        // byte order.
        frame.battery = ByteUtils.reverseShort((short) value);
        radar.onStatus(frame);
        return text(main, R.id.radar_battery);
    }

    /** The radar's reading of a tracker fix at this latitude, with the phone at 30, 110. */
    private String distance(double latitude) {
        LocationRecord fix = new LocationRecord();
        // Positions are whole units of 1/30000 of a minute. For example, 30.0004 degrees becomes
        // round(30.0004 * 1,800,000) = 54000720, which is then byte-reversed like the battery
        // value.
        fix.latitude = ByteUtils.reverseInt((int) Math.round(latitude * 60 * 30000));
        fix.longitude = ByteUtils.reverseInt((int) Math.round(110.0 * 60 * 30000));
        radar.onLocation(fix);
        return text(main, R.id.radar_direction) + " " + text(main, R.id.radar_unit);
    }

    @Test
    public void scanTimerEndsWithTheScreen() throws Exception {
        pointAt(freePort());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The private timer is read by reflection before the screen is torn down, so the test
        // keeps hold of the same Timer object afterwards.
        Field field = RadarFragment.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragement_radar));
        screen.pause().stop().destroy();
        try {
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
            // fail means destroy left the timer running.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the radar's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void batteryValueBecomesAPercentage() throws Exception {
        start();
        // The edges pinned here: 415 and above reads full, 414 drops to 97%, 380 and 379 sit on
        // either side of 25%, and 350 and below stay at 5%.
        assertEquals("剩余电量100%", battery(420));
        assertEquals("剩余电量100%", battery(415));
        assertEquals("剩余电量97%", battery(414));
        assertEquals("剩余电量25%", battery(380));
        assertEquals("剩余电量24%", battery(379));
        assertEquals("剩余电量5%", battery(350));
        assertEquals("剩余电量5%", battery(300));
    }

    @Test
    public void distanceTextAndRangeFollowTheDistance() throws Exception {
        start();
        ((BabygoApplication) main.getApplication()).currentPoint = new GeoPoint(30000000, 110000000);
        // 0.0004 degrees of latitude is about 44 m, shown in metres with the 1 km range. 0.021
        // degrees, about 2335 m, switches to kilometres with one decimal and the 10 km range, and
        // each later range is ten times the one before.
        assertEquals("距离44m 1km", distance(30.0004));
        assertEquals("距离555m 1km", distance(30.005));
        assertEquals("距离2.3km 10km", distance(30.021));
        assertEquals("距离50.0km 100km", distance(30.45));
        assertEquals("距离500.3km 1000km", distance(34.5));
        assertEquals("距离1501.1km 10000km", distance(43.5));
        // A fix outside the accepted area changes nothing.
        assertEquals("距离1501.1km 10000km", distance(10.0));
    }
}
