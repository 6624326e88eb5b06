package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.device.model.CalorieStats;
import com.b.c.net.NetworkHolder;

/**
 * Health tab: the day's calories from the tracker's data in a CalorieView. The details image opens the histogram page.
 */
public class HealthFragment extends BaseFragment implements View.OnClickListener {
	private CalorieView calorieView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health, container, false);
		calorieView = (CalorieView) view.findViewById(R.id.health_calorie);
		view.findViewById(R.id.health_details_image).setOnClickListener(this);
		NetworkHolder.instance.getSettings().addListener(this);
		return view;
	}

	/**
	 * Asks for the tracker's data. The code does not tell requestData's three values; 0, 1, 1 are
	 * sent, and the server does not read them.
	 */
	@Override
	public void refresh() {
		NetworkHolder.instance.getSettings().requestData((short) 0, (byte) 1, (byte) 1);
	}

	/**
	 * The ring shows the day's total, statusCalories[4].
	 */
	@Override
	public void onDeviceData(int what, CalorieStats cal) {
		// Any other what comes with null stats, so cal is only read for 0.
		if (what == 0) {
			// Index 4 sums cal2 over every positive-status item, even one whose hour has no slot:
			// 300 + 11 = 311 in DeviceSessionTest.
			calorieView.setCalorieValue(cal.statusCalories[4]);
		}
	}

	/**
	 * The cast holds only while this fragment sits in MainActivity.
	 */
	@Override
	public void onClick(View view) {
		((MainActivity) getActivity()).onSettingCheckedChanged(view);
	}
}
