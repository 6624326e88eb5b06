/*
 * Click handler that finds the guide view by its tag in the given group and removes it; once the
 * view is gone, further clicks do nothing.
 */
package com.galtaza.babygo;

import android.view.View;
import android.view.ViewGroup;

final class GuideDismissListener implements View.OnClickListener {
	final MainActivity activity;
	private final ViewGroup group;
	
	GuideDismissListener(MainActivity activity, ViewGroup group) {
		this.activity = activity;
		this.group = group;
	}
	
	@Override
	public final void onClick(View v) {
		View guideView = group.findViewWithTag("guid_lead");
		if (guideView != null) {
			group.removeView(guideView);
		}
	}
}
