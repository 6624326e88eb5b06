/*
 * Checks the touch and drawing rules of custom views in isolation, each inflated or built on a
 * bare host Activity. It covers SwitchButton's tap, drag and flick handling, CalorieView's
 * drawing, redraw and progress arithmetic, and the text size SettingButton takes from its layout.
 * Touches are built as MotionEvents with spaced timestamps, so that slow drags and quick flicks
 * can be told apart.
 */
package com.galtaza.babygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own host activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The low-battery switch laid out 300 x 48 px: its 52 px track ends at 300 and the thumb can travel 24 px. */
    private SwitchButton switchButton() {
        SwitchButton button = (SwitchButton) LayoutInflater.from(host).inflate(R.layout.msgsetting, null)
                .findViewById(R.id.setting_msg_lowbattery);
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 300, 48);
        return button;
    }

    /** Sends down, the moves and up at these x positions, each event this many ms after the last. */
    private static void gesture(SwitchButton button, long step, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first x is the down and the last is the up. With only two values there is no
            // move at all, which is what an exact tap sends.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time is 0 and event times run from 1000 upward, so the step is the gap between
            // events. y stays at 10, inside the 48 px height.
            button.onTouchEvent(MotionEvent.obtain(0, 1000 + i * step, action, xs[i], 10, 0));
        }
    }

    @Test
    public void switchTogglesOnAnExactTapAndSettlesADrag() {
        SwitchButton button = switchButton();
        // 262 lies on the 52 px track, which spans 248 to 300.
        gesture(button, 50, 262, 262);
        assertTrue(button.isChecked());
        gesture(button, 50, 262, 262);
        assertFalse(button.isChecked());
        // Any movement makes it no tap.
        gesture(button, 50, 262, 264);
        assertFalse(button.isChecked());

        // A slow drag settles on the nearer end: 15 of 24 px is past the middle, 5 is not.
        gesture(button, 400, 255, 275, 290, 290);
        assertTrue(button.isChecked());
        button.setChecked(false);
        gesture(button, 400, 255, 275, 280, 280);
        assertFalse(button.isChecked());
        // A quick flick to the right checks it however short.
        gesture(button, 10, 255, 275, 280, 282);
        assertTrue(button.isChecked());
        // A tap on the text, away from the thumb, toggles it too.
        gesture(button, 50, 40, 40);
        assertFalse(button.isChecked());
    }

    @Test
    public void calorieRingDrawsWithoutATimeTextAndRedrawsEachStepWithoutARingColour() {
        CalorieView ring = new CalorieView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radiusCircular, "@drawable/calorie_radius")
                .addAttribute(R.attr.progress_color, "#00000000")
                .addAttribute(R.attr.progress_background_color, "#FF455A64").build());
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 300, 300);
        // A one-element array lets the anonymous Canvas count its drawArc calls.
        final int[] arcs = { 0 };
        ring.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs[0]++;
            }
        });
        // The progress colour is fully transparent and no time text is set, yet the draw must
        // still finish with exactly one arc.
        assertEquals(1, arcs[0]);

        ring.setCalorieValue(100);
        ring.computeScroll();
        // After a new value, computeScroll must leave the view dirty, so each step of the change
        // is drawn again.
        assertTrue(ring.isDirty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void settingButtonTextSizeIsTheLayoutsSpOnce() {
        SettingButton button = (SettingButton) LayoutInflater.from(host).inflate(R.layout.setting, null)
                .findViewById(R.id.setting_device);
        assertEquals(32f, button.textSize, 0.01f);
    }

    @Test
    public void calorieRingKeepsOnlyTheFractionPastTheMaximum() {
        CalorieView ring = (CalorieView) LayoutInflater.from(host).inflate(R.layout.health, null)
                .findViewById(R.id.health_calorie);
        // The inflated ring starts with a maximum of 3000.
        assertEquals(3000, ring.getMaxCalorieValue());
        ring.setCalorieValueEx(1500);
        assertEquals(0.5f, ring.getProgress(), 0.0001f);
        ring.setCalorieValueEx(3000);
        assertEquals(1.0f, ring.getProgress(), 0.0001f);
        // Past the maximum only the remainder counts: 3600 gives 600/3000 = 0.2, while the value
        // itself stays 3600.
        ring.setCalorieValueEx(3600);
        assertEquals(0.2f, ring.getProgress(), 0.0001f);
        assertEquals("3600", String.valueOf(ring.getCalorieValue()));
        // 6000 is an exact multiple of the maximum, so its remainder is 0, unlike 3000 itself,
        // which shows a full ring.
        ring.setCalorieValueEx(6000);
        assertEquals(0.0f, ring.getProgress(), 0.0001f);
    }
}
