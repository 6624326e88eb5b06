/*
 * Checks the health page against the day's items the local server returns for the first tracker.
 * The calorie ring must reach the day's total. The detail histogram must hold one value per
 * quarter hour, summed within each slot.
 */
package com.galtaza.babygo;

import static com.galtaza.babygo.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    @Test
    public void ringShowsTheDaysTotalAndTheDetailsItsQuarterHours() throws Exception {
        TrackingServer server = startServer();
        saveTrackers(T1, T1_PASSWORD, "小明");
        MainActivity main = startBound(server);

        // The first tracker's items with a status above 0 carry cal2 30 and 20 (08:00, 08:10), 40 (12:00)
        // and 10 (23:59:59); the 09:30:15 item has status 0.
        main.findViewById(R.id.healthy_button).performClick();
        CalorieView ring = (CalorieView) main.findViewById(R.id.health_calorie);
        idleUntil("the day's total", () -> {
            // The ring animates its value through computeScroll, so each poll steps it before
            // reading.
            ring.computeScroll();
            // 30 + 20 + 40 + 10 = 100; the status 0 item adds nothing.
            return ring.getCalorieValue() == 100;
        });

        main.findViewById(R.id.health_details_image).performClick();
        HistogramView histogram = (HistogramView) main.findViewById(R.id.health_histogram);
        // 96 slots are the quarter hours of a day, 24 × 4.
        idleUntil("the histogram", () -> histogram.values.length == 96);
        // 08:00 and 08:10 both fall in slot 8 × 4 = 32, so 30 + 20 = 50.
        assertEquals(50, histogram.values[32]);
        // Slot 38 holds 09:30:15, whose status 0 item is left out.
        assertEquals(0, histogram.values[38]);
        assertEquals(40, histogram.values[48]);
        // 23:59:59 falls in the last slot, 95.
        assertEquals(10, histogram.values[95]);
    }
}
