/*
 * Toggles SOS mode on the radar's SOS button and reports every new mode through
 * RadarFragment.sendModeCommand. The blinking animation is built on the first click and kept in
 * the fragment, so later clicks reuse it.
 */
package com.galtaza.babygo;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

final class RadarClickListener implements View.OnClickListener {
	final RadarFragment fragment;

	RadarClickListener(RadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
    	if (fragment.animationDrawable == null) {
			// Two frames of 500 ms each, looping, give a one-second blink cycle.
			fragment.animationDrawable = new AnimationDrawable();
			fragment.animationDrawable.addFrame(fragment.getResources().getDrawable(R.drawable.urgentup2x), 500);
			fragment.animationDrawable.addFrame(fragment.getResources().getDrawable(R.drawable.urgentpress2x), 500);
			fragment.animationDrawable.setOneShot(false);
		}
		
		// Each click flips SOS mode. When on, the button blinks; when off, the static image
		// returns.
		fragment.sosOn = !fragment.sosOn;
		
		ImageView button = (ImageView)view;

		if (fragment.sosOn) {
			button.setImageDrawable(fragment.animationDrawable);
			fragment.animationDrawable.start();
		} else {
			fragment.animationDrawable.stop();
			// Setting the static image replaces whichever animation frame was showing when the
			// animation stopped.
			button.clearAnimation();
			button.setImageResource(R.drawable.urgent2x);
		}
		
		RadarFragment.sendModeCommand(fragment.sosOn);
	}
}
