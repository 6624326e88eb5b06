/*
 * Walks the main screen's tabs and sub pages, checking for each the visible fragment, the top bar
 * title and the action icon. On the main screen the action button returns from a detail page to
 * its parent. On the radar page it opens and closes the drawer. A short rightward swipe also opens
 * the drawer. A back press shows the exit toast, and once the first-press flag has cleared,
 * another press again only shows a toast.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    /**
     * An icon of 0 means the action button must be invisible; any other value is the drawable
     * resource it must show.
     */
    private void expectPage(int fragment, String title, int icon) {
        assertTrue(main.getSupportFragmentManager().findFragmentById(fragment).isVisible());
        assertEquals(title, text(main, R.id.top_bar_title));
        ImageView action = (ImageView) main.findViewById(R.id.top_bar_action_btm);
        if (icon == 0) {
            assertEquals(View.INVISIBLE, action.getVisibility());
        } else {
            assertEquals(icon, shadowOf(action.getDrawable()).getCreatedFromResId());
        }
    }

    private static MotionEvent touch(int action, long time, float x) {
        // Builds a touch at this x, with y fixed at 200 and no meta state.
        return MotionEvent.obtain(0, time, action, x, 200, 0);
    }

    @Test
    public void tabsSubPagesDrawerOverlayAndBack() throws Exception {
        pointAt(freePort());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) main.findViewById(R.id.main_rootView);
        // The guide overlay is found by its tag and must be gone after one click.
        View overlay = root.findViewWithTag("guid_lead");
        assertNotNull(overlay);
        overlay.performClick();
        assertNull(root.findViewWithTag("guid_lead"));

        click(main, R.id.map_button);
        expectPage(R.id.fragement_map, "地图", R.drawable.top_bar_device2x);
        click(main, R.id.healthy_button);
        expectPage(R.id.fragement_health, "健康", R.drawable.top_bar_device2x);
        click(main, R.id.health_details_image);
        // A detail page shows the back arrow, and the next click on it returns to the health page.
        expectPage(R.id.fragement_healthdetail, "健康", R.drawable.top_bar_arrow2x);
        click(main, R.id.top_bar_action_btm);
        expectPage(R.id.fragement_health, "健康", R.drawable.top_bar_device2x);
        click(main, R.id.setting_button);
        expectPage(R.id.fragement_setting, "设置", 0);
        click(main, R.id.setting_message);
        expectPage(R.id.fragement_msgsetting, "消息设置", R.drawable.top_bar_arrow2x);
        click(main, R.id.top_bar_action_btm);
        expectPage(R.id.fragement_setting, "设置", 0);
        click(main, R.id.radar_button);
        expectPage(R.id.fragement_radar, "雷达", R.drawable.top_bar_device2x);

        DrawerScrollView drawer = (DrawerScrollView) main.findViewById(R.id.slidingLayout);
        // On the radar page the action button toggles the drawer: once open, once closed.
        click(main, R.id.top_bar_action_btm);
        assertTrue(drawer.isOpened());
        click(main, R.id.top_bar_action_btm);
        assertFalse(drawer.isOpened());
        long now = SystemClock.uptimeMillis();
        // A swipe from x 10 to 70 over 40 ms opens the drawer.
        drawer.onTouch(drawer, touch(MotionEvent.ACTION_DOWN, now, 10));
        drawer.onTouch(drawer, touch(MotionEvent.ACTION_MOVE, now + 20, 40));
        drawer.onTouch(drawer, touch(MotionEvent.ACTION_UP, now + 40, 70));
        assertTrue(drawer.isOpened());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the press-again toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        long end = System.currentTimeMillis() + 10000;
        // Waits in real time, up to 10 s, for the first-press flag to clear.
        while (main.firstBackPress && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // MainInitTask has run, so this press is a first press again and does not exit.
        assertFalse(main.firstBackPress);
        int toasts = ShadowToast.shownToastCount();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Another toast, and the screen stays open, so this press was handled as a first press.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }
}
