/*
 * Tests DeviceManager and LocationRecord against the preference files they read and write. reload
 * clears the singleton and loads from preferences again, which lets each step check what a restart
 * would see. The tests cover choosing the current tracker and its last-update time, adding and
 * removing trackers, saving edits, and parsing saved locations.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.app.device.model.LocationRecord;
import com.app.util.AppUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * The preference file that holds each tracker's last location under "device_gps" plus its
     * serial.
     */
    private static SharedPreferences gps() {
        return app().getSharedPreferences("GPSDataFile", 0);
    }

    @Test
    public void loadSelectsTheSavedTrackerAndTakesTheLocationTimeAsLastUpdate() throws Exception {
        // With no saved trackers, the current device is a default record whose nickname is
        // "babygo".
        assertEquals("babygo", reload().getCurrentDevice().device.nickname);

        saveTrackers(T1, T1_PASSWORD, "小明", T2, T2_PASSWORD, "小红");
        AppUtils.writePref(app(), "device_serial", T2);
        // The first six fields give the update time without zero padding: 26;12;5;8;7;9 becomes
        // "26-12-5 8:7:9".
        gps().edit().putString("device_gps" + T2, "26;12;5;8;7;9;1;2;3;4").commit();
        DeviceManager manager = reload();
        assertEquals(T2, manager.getCurrentDevice().device.serial);
        assertEquals("26-12-5 8:7:9", manager.findDevice(T2).device.updateTime);
        // T1 has no saved location, so it keeps the time stored in its saved entry.
        assertEquals("2026-12-01 08:00", manager.findDevice(T1).device.updateTime);

        AppUtils.writePref(app(), "device_serial", "860000000000099");
        manager = reload();
        // A saved serial that matches no tracker falls back to the first tracker in the list.
        assertEquals(manager.getDevices().get(0), manager.getCurrentDevice());

        // An empty last field, the weight, still loads.
        app().getSharedPreferences("MyPrefsFile", 0).edit().putStringSet("all_devices",
                Collections.singleton(T1 + ";" + md5(T1_PASSWORD) + ";null;2026-12-01 08:00;小明;m;1岁;m;60cm;")).commit();
        // The trailing empty field becomes an empty weight rather than a missing one.
        assertEquals("", reload().findDevice(T1).profile.weight);
    }

    @Test
    public void addRemoveAndPersistRewriteTheSavedList() throws Exception {
        DeviceManager manager = reload();
        DeviceRecord record = new DeviceRecord();
        record.device.serial = T1;
        record.device.nickname = "小明";
        assertTrue(manager.addDevice(record));
        // A second add with the same serial is refused, and so is a fresh record whose serial was
        // never set.
        assertFalse(manager.addDevice(record));
        assertFalse(manager.addDevice(new DeviceRecord()));
        assertEquals(1, AppUtils.readPrefSet(app(), "all_devices").size());

        // Edits of a record that is not in the list are not saved.
        manager.getCurrentDevice().device.nickname = "other";
        // The current device here is still the default record, which is not in the list, so the
        // saved entry keeps its nickname.
        manager.persistCurrent();
        assertTrue(((String) AppUtils.readPrefSet(app(), "all_devices").iterator().next()).contains(";小明;"));
        manager.setCurrentDevice(record);
        record.device.nickname = "阿明";
        manager.persistCurrent();
        assertTrue(((String) AppUtils.readPrefSet(app(), "all_devices").iterator().next()).contains(";阿明;"));

        // Removing succeeds once; a second remove of the same serial reports false and the saved
        // set ends up empty.
        assertTrue(manager.removeDevice(T1));
        assertFalse(manager.removeDevice(T1));
        assertEquals(0, AppUtils.readPrefSet(app(), "all_devices").size());
    }

    @Test
    public void locationRecordLoadsOnlyACompleteEntry() {
        LocationRecord record = new LocationRecord();
        // With no entry saved, loading fails.
        assertFalse(record.loadFromPrefs(app(), T1));
        gps().edit().putString("device_gps" + T1, "1;2;3;4;5;6;7;8;9").commit();
        // Nine fields are one too few, so this entry is rejected.
        assertFalse(record.loadFromPrefs(app(), T1));
        // Ten fields with spaces around them load: six date fields, latitude, longitude, speed and
        // course.
        gps().edit().putString("device_gps" + T1, " 200;1;2;3;4;5;71910000;209520000;3;90 ").commit();
        assertTrue(record.loadFromPrefs(app(), T1));
        // The date fields are stored as bytes, so 200 wraps to 200 - 256 = -56.
        assertEquals(-56, record.header.dateTime[0]);
        assertEquals(71910000, record.latitude);
        assertEquals(209520000, record.longitude);
        assertEquals(3, record.header.speed);
        assertEquals(90, record.header.course);
    }
}
