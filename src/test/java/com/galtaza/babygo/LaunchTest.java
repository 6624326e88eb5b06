/*
 * Checks where the splash screen leads. Without authorization it opens the guide, and once
 * authorized it opens the main screen.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Waits for the splash to finish, then returns the class name of the activity it started.
     */
    private static String opened(LaunchActivity splash) {
        idleUntil("the splash to finish", splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheGuideOrWhenSignedInTheMainScreen() throws Exception {
        pointAt(freePort());
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), opened(splash));

        // After authorization, a fresh splash opens the main screen instead of the guide.
        AuthManager.getInstance().authorize(splash, null);
        assertEquals(MainActivity.class.getName(), opened(Robolectric.buildActivity(LaunchActivity.class).setup().get()));
    }
}
