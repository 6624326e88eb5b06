/*
 * Checks the sign-in screen. A failed authorization leaves the screen open with the failure
 * message as a toast. A successful one finishes it, opens the main screen, and saves the user id
 * in preferences and in AuthManager.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.app.util.AppUtils;
import com.baidu.frontia.Frontia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void signInSavesTheUserIdAndOpensTheMainScreenAndAFailureStays() throws Exception {
        pointAt(freePort());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Only the next authorize call fails, with code 110 and this message; the second click
        // below succeeds.
        Frontia.getAuthorization().failNextAuthorize(110, "授权失败");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.login_button).performClick();
        // Success is handled within the click, so the screen has already finished without any
        // looper idling.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String userId = AppUtils.readPref(login, "device_userid");
        // BindAuthListener writes the account id twice, then "00".
        assertTrue(userId, userId.matches("(\\d+)\\1" + "00"));
        assertEquals(userId, AuthManager.getInstance().getUserId());
        assertTrue(AuthManager.getInstance().isAuthorized());
    }
}
