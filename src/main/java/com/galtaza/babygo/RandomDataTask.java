/*
 * Fills 96 histogram slots with random values of 1 or 2 (nextInt(2) gives 0 or 1, plus 1), seeded
 * by the current time, and hands them to the fragment.
 */
package com.galtaza.babygo;

import java.util.Date;
import java.util.Random;

final class RandomDataTask implements Runnable {
	final HealthDetailsFragment fragment;
	
	RandomDataTask(HealthDetailsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		Random random = new Random();
		random.setSeed(new Date().getTime());
		
		int[] data = new int[96];
		for (int i = 0; i < data.length; i++) {
			data[i] = random.nextInt(2) + 1;
		}
		
		fragment.setHistogramData(data);
	}
}
