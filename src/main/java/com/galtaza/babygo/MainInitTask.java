/*
 * Runnable that calls clearFirstBackPress and then disableBackPressReset on MainActivity, in that
 * order.
 */
package com.galtaza.babygo;

final class MainInitTask implements Runnable {
	final MainActivity activity;
	
	MainInitTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.clearFirstBackPress();
		activity.disableBackPressReset();
	}
}
