/*
 * Runnable form of the same removal: finds the tagged guide view in the group and removes it,
 * doing nothing when it is absent.
 */
package com.galtaza.babygo;

import android.view.View;
import android.view.ViewGroup;

final class GuideRemoveTask implements Runnable {
	final MainActivity activity;
	private final ViewGroup group;
	
	GuideRemoveTask(MainActivity activity, ViewGroup group) {
		this.activity = activity;
		this.group = group;
	}
	
	@Override
	public final void run() {
		View guideView = group.findViewWithTag("guid_lead");
		if (guideView != null) {
			group.removeView(guideView);
		}
	}
}
