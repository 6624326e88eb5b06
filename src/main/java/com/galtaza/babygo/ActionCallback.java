/*
 * Declares one no-argument callback, onAction, that a listener implements to be notified of an
 * action.
 */
package com.galtaza.babygo;

public interface ActionCallback {
	void onAction();
}
