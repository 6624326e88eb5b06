/*
 * Walks the settings tab. The about page opens with its title and is left through the top bar's
 * action button. The exit panel is then shown, cancelled, shown again and confirmed. Only
 * confirming clears the authorization and finishes the activity; cancelling just hides the panel.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {
    private MainActivity main;

    @Test
    public void aboutPageAndTheExitPanel() throws Exception {
        pointAt(freePort());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The session is authorized first, so the final check that authorization is gone shows
        // that the confirm button cleared it.
        AuthManager.getInstance().authorize(main, null);
        click(main, R.id.setting_button);
        click(main, R.id.setting_about);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragement_about).isVisible());
        assertEquals("关于", text(main, R.id.top_bar_title));
        // The top bar's action button leaves the about page before the exit panel is used.
        click(main, R.id.top_bar_action_btm);

        View panel = main.findViewById(R.id.setting_bottom_ext);
        click(main, R.id.setting_exit);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(main, R.id.setting_cancel);
        // Cancel hides the panel as INVISIBLE, not GONE, and leaves the activity running.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(main.isFinishing());

        click(main, R.id.setting_exit);
        click(main, R.id.setting_confirm);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(AuthManager.getInstance().isAuthorized());
        assertTrue(main.isFinishing());
    }
}
