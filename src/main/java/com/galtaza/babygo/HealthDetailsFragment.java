package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.device.model.CalorieStats;
import com.b.c.net.NetworkHolder;

/**
 * Health detail page: the day's 96 quarter-hour calorie slots as a histogram.
 */
public class HealthDetailsFragment extends BaseFragment {
	private HistogramView histogram;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health_details, container, false);
		histogram = (HistogramView) view.findViewById(R.id.health_histogram);
		NetworkHolder.instance.getSettings().addListener(this);
		return view;
	}

	/**
	 * Asks for the tracker's data with the same values as HealthFragment.refresh.
	 */
	@Override
	public void refresh() {
		// Any answer arrives later through onDeviceData.
		NetworkHolder.instance.getSettings().requestData((short) 0, (byte) 1, (byte) 1);
	}

	@Override
	public void onDeviceData(int what, CalorieStats cal) {
		// Any other what comes with null stats, as DeviceSessionTest shows for 93, so only 0 is
		// read.
		if (what == 0) {
			setHistogramData(cal.calorieSlots);
		}
	}

	/**
	 * The array is drawn as given, one bar per slot; it must not be null, since onDraw reads its
	 * length.
	 */
	public void setHistogramData(int[] data) {
		histogram.setData(data);
	}
}
