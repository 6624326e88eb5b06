/*
 * Works the drawer's tracker list with two saved trackers bound over the local server. Tapping the
 * second tracker binds it and shows its nickname. Long-pressing its row shows a delete button, and
 * deleting the bound tracker leaves one row and binds the remaining first tracker again.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Returns the row index of the tracker with this serial, or -1 when no row matches.
     */
    private static int position(ListView list, String serial) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceRecord) list.getAdapter().getItem(i)).device.serial.equals(serial)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tapBindsAndDeletingTheBoundTrackerBindsTheFirstLeft() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明", T2, T2_PASSWORD, "小红");
        MainActivity main = startBound(server);
        ListView list = (ListView) main.findViewById(R.id.device_listview);

        // Taken before the tap because the same index is used later for the long press and the
        // delete.
        int second = position(list, T2);
        tap(main, T2);
        idleUntil("the tapped tracker bound", () -> T2.equals(AppUtils.readPref(main, "device_serial")));
        assertEquals("小红", text(main, R.id.radar_nickname));
        assertEquals(T2, DeviceManager.getInstance().getCurrentDevice().device.serial);

        // Calls the long-click listener directly with a null view; the row is then rebuilt through
        // getView to see the delete button it revealed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, second, second);
        View row = list.getAdapter().getView(second, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_list_delete).getVisibility());
        row.findViewById(R.id.device_list_delete).performClick();

        assertFalse(DeviceManager.getInstance().hasDevice(T2));
        assertEquals(1, list.getAdapter().getCount());
        // Rebinding is asynchronous, so the test waits for the saved serial to switch back to the
        // first tracker.
        idleUntil("the first tracker left bound again", () -> T1.equals(AppUtils.readPref(main, "device_serial")));
        assertEquals("小明", text(main, R.id.radar_nickname));
    }
}
