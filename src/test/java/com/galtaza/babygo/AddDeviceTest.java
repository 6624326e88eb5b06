/*
 * Checks the add-tracker screen against the local TrackingServer. The main screen is started and
 * logged in first, and then the AddDevice screen is opened. Each refused confirm must show its
 * message as a toast and send exactly one command 15 frame. A blank serial is refused on the
 * device without reaching the server. A good serial and password must close the screen, become the
 * current device, show in the drawer list and be saved to preferences.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Set in the test before any confirm, so that the helpers below can find its fields.
     */
    private AddDevice screen;

    private void confirm(String serial, String password, String nickname) {
        ((EditText) screen.findViewById(R.id.setting_device_add_serial)).setText(serial);
        ((EditText) screen.findViewById(R.id.setting_device_add_psw)).setText(password);
        ((EditText) screen.findViewById(R.id.setting_device_add_nick)).setText(nickname);
        // Calls the confirm handler directly with a null view rather than clicking a button.
        screen.onConfirm(null);
    }

    /**
     * Records the command 15 count and the toast count first, so both checks are relative to this
     * one attempt.
     */
    private void expectRefusal(TrackingServer server, String serial, String password, String message) {
        int binds = server.received(15);
        int toasts = ShadowToast.shownToastCount();
        confirm(serial, password, "宝宝");
        // Runs the looper until a new toast appears, because the refusal comes back asynchronously
        // from the server.
        idleUntil(message, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Exactly one command 15 frame per attempt: the refusal must come from the server, not
        // from a check on the device.
        assertEquals(binds + 1, server.received(15));
    }

    @Test
    public void bindsANewTrackerAndShowsEachRefusal() throws Exception {
        TrackingServer server = startServer();
        MainActivity main = startMain();
        screen = Robolectric.buildActivity(AddDevice.class).setup().get();

        // A wrong password for a known serial gets the same message as an unknown serial on the
        // next line.
        expectRefusal(server, T1, "wrong", "设备ID不存在");
        expectRefusal(server, "860000000000099", T1_PASSWORD, "设备ID不存在");
        expectRefusal(server, T3_EXPIRED, T3_PASSWORD, "设备过期");

        // A serial made only of spaces is refused at once, with no idling, so this check never
        // waits for the server.
        confirm("  ", T1_PASSWORD, "宝宝");
        assertEquals("序列号不能为空", ShadowToast.getTextOfLatestToast());

        confirm(T1, T1_PASSWORD, "宝宝");
        idleUntil("the add screen closing", () -> screen.isFinishing());
        // Four is the three refused attempts plus the accepted one; the blank serial sent nothing.
        assertEquals(4, server.received(15));
        assertEquals(T1, DeviceManager.getInstance().getCurrentDevice().device.serial);
        assertEquals(1, ((ListView) main.findViewById(R.id.device_listview)).getAdapter().getCount());
        // The saved entry uses the same serial;md5(password) prefix that saveTrackers writes.
        assertTrue(((String) AppUtils.readPrefSet(main, "all_devices").iterator().next()).startsWith(T1 + ";" + md5(T1_PASSWORD)));
        assertEquals(T1, AppUtils.readPref(main, "device_serial"));
    }
}
