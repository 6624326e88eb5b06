/*
 * Counts messages to alternate the radar sweep: while scanning, the 2nd tick stops the rotation;
 * while idle, the 6th tick restarts it. With steady messages the sweep runs for 2 ticks and pauses
 * for 6.
 */
package com.galtaza.babygo;

import android.os.Handler;
import android.os.Message;

final class RadarHandler extends Handler {
	final RadarFragment fragment;

	RadarHandler(RadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		fragment.ticks++;
		
		if (fragment.scanning) {
			if (fragment.ticks >= 2) {
				fragment.ticks = 0;
				fragment.scanning = false;
				fragment.scanningView.clearAnimation();
			}
		} else {
			if (fragment.ticks >= 6) {
				fragment.ticks = 0;
				fragment.scanning = true;
				fragment.scanningView.startAnimation(fragment.rotateAnimation);
			}
		}
		
		super.handleMessage(msg);
	}
}
