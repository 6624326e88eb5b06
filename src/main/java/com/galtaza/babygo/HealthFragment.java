package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Health tab: the day's calories in a CalorieView. The details image opens the histogram page.
 */
public class HealthFragment extends BaseFragment implements View.OnClickListener {
	private CalorieView calorieView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.health, container, false);
		calorieView = (CalorieView) view.findViewById(R.id.health_calorie);
		view.findViewById(R.id.health_details_image).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		((MainActivity) getActivity()).onSettingCheckedChanged(view);
	}
}
