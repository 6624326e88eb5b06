/*
 * Top-bar action click: a positive target index in TopBarManager shows that tab, while zero or a
 * negative index toggles the drawer.
 */
package com.galtaza.babygo;

import android.view.View;

final class MainClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int targetIndex = TopBarManager.getInstance().getTargetIndex();
		if (targetIndex > 0) {
			activity.showTab(targetIndex);
			return;
		}
		
		TopBarManager.getInstance().toggleDrawer();
	}
}
