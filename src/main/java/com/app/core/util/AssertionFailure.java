/*
 * Unchecked exception thrown by Assertions when a checked condition fails.
 */
package com.app.core.util;

public final class AssertionFailure extends RuntimeException {

    public AssertionFailure() {
    }

    public AssertionFailure(String msg) {
        super(msg);
    }

}
