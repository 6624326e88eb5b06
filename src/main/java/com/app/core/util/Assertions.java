/*
 * Throws AssertionFailure with the fixed message "Assertion failed" when a condition is not as
 * expected; TimerScheduler uses it to reject delays.
 */
package com.app.core.util;

public final class Assertions {

    private static void fail(String message) {
        throw new AssertionFailure(message);
    }

    public static final void assertTrue(boolean condition) {
        if (!condition) {
            fail("Assertion failed");
        }
    }

    public static final void assertFalse(boolean condition) {
        if (condition) {
            fail("Assertion failed");
        }
    }
}
