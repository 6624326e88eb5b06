package com.galtaza.babygo;

import android.os.Handler;
import android.os.Message;

final class RadarHandler extends Handler {
	final RadarFragment fragment;

	RadarHandler(RadarFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Each message is one tick. The animation runs for 2 ticks, stays stopped for 6, then
	 * restarts.
	 */
	@Override
	public final void handleMessage(Message msg) {
		fragment.range++;
		
		if (fragment.animationReady) {
			if (fragment.range >= 2) {
				fragment.range = 0;
				fragment.animationReady = false;
				fragment.scanningView.clearAnimation();
			}
		} else {
			if (fragment.range >= 6) {
				fragment.range = 0;
				fragment.animationReady = true;
				fragment.scanningView.startAnimation(fragment.rotateAnimation);
			}
		}
		
		super.handleMessage(msg);
	}
}
