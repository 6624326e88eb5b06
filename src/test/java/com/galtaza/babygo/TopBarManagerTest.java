/*
 * Exercises the TopBarManager singleton against a freshly built MainActivity. The first test
 * covers opening and closing the device drawer, the delete mode a long press turns on in the
 * device list, and the drawer lock tied to the settings tab. The second covers the top bar's
 * action button, title and icon. Both tests get the singleton only after the activity is set up
 * and find the drawer and views by id.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopBarManagerTest {
    @Test
    public void drawerOpensRefreshedClosesClearedAndStaysShutWhileLocked() throws Exception {
        pointAt(freePort());
        // One saved tracker gives the device list a row 0 for the long press below.
        saveTrackers(T1, T1_PASSWORD, "小明");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopBarManager bar = TopBarManager.getInstance();
        DrawerScrollView drawer = (DrawerScrollView) main.findViewById(R.id.slidingLayout);
        ListView list = (ListView) main.findViewById(R.id.device_listview);

        bar.toggleDrawer();
        assertTrue(drawer.isOpened());
        // The long press is fired straight through the listener with a null view, which is enough
        // to switch the list into delete mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // getView with no recycled view builds a fresh row, so its delete button reflects the
        // adapter's current state.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.device_list_delete).getVisibility());
        bar.closeDrawer();
        assertFalse(drawer.isOpened());
        // Closing the drawer also leaves delete mode, so a freshly built row hides the button
        // again.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.device_list_delete).getVisibility());
        // A second close on a shut drawer keeps it shut rather than toggling it.
        bar.closeDrawer();
        assertFalse(drawer.isOpened());

        // The settings tab locks the drawer; the other tabs unlock it.
        main.findViewById(R.id.setting_button).performClick();
        bar.toggleDrawer();
        assertFalse(drawer.isOpened());
        main.findViewById(R.id.radar_button).performClick();
        bar.toggleDrawer();
        assertTrue(drawer.isOpened());
    }

    @Test
    public void actionButtonGoesToTheTargetTabOrTogglesTheDrawer() throws Exception {
        pointAt(freePort());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopBarManager bar = TopBarManager.getInstance();
        DrawerScrollView drawer = (DrawerScrollView) main.findViewById(R.id.slidingLayout);
        View action = main.findViewById(R.id.top_bar_action_btm);

        main.findViewById(R.id.setting_button).performClick();
        main.findViewById(R.id.setting_message).performClick();
        // Inside the message page, the target index is the settings button's id.
        assertEquals(R.id.setting_button, bar.getTargetIndex());
        action.performClick();
        // The main looper is drained before checking, so any work the click posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bar.getTargetIndex());
        assertEquals("设置", text(main, R.id.top_bar_title));
        assertFalse(drawer.isOpened());

        main.findViewById(R.id.map_button).performClick();
        // On the map tab, the same button opens the drawer instead.
        action.performClick();
        assertTrue(drawer.isOpened());

        // An icon or title of 0 hides the action button and the text title, and shows the image
        // title in their place.
        bar.setActionIcon(0);
        assertEquals(View.INVISIBLE, action.getVisibility());
        bar.setTitle(0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.top_bar_title).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_bar_title_imge).getVisibility());
    }
}
