/*
 * Checks the guide pager's page dots and its exit. Each page change updates the dots, and dragging
 * past the last page starts LoginActivity.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Returns the drawable resource that the dot at this index in the row was created from.
     */
    private static int dot(GuideActivity guide, int index) {
        ImageView dot = (ImageView) ((LinearLayout) guide.findViewById(R.id.ll)).getChildAt(index);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dotsFollowThePageAndScrollingPastTheLastOpensSignIn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The dot of the current page is gray and the others are dark.
        assertEquals(R.drawable.gray_dot, dot(guide, 0));

        // Jumping without animation updates the dots at once, with no looper idling.
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.dark_dot, dot(guide, 0));
        assertEquals(R.drawable.gray_dot, dot(guide, 1));

        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.gray_dot, dot(guide, 2));
        // Reaching the last page alone neither finishes the guide nor starts anything.
        assertFalse(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // Two drags of 40 px to the left, past the last page, start the sign-in screen.
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.fakeDragBy(-40);
        pager.endFakeDrag();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
