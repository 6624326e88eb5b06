package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Health detail page: the day's 96 quarter-hour calorie slots as a histogram.
 */
public class HealthDetailsFragment extends BaseFragment {
	private HistogramView histogram;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health_details, container, false);
		histogram = (HistogramView) view.findViewById(R.id.health_histogram);
		return view;
	}

	public void setHistogramData(int[] data) {
		histogram.setData(data);
	}
}
