/*
 * A settings screen that routes its buttons. Device, about and message go to
 * MainActivity.onSettingCheckedChanged, exit toggles a bottom confirmation panel, and cancel hides
 * it. Confirm hides the panel, clears the stored authorization through AuthManager and finishes
 * the activity.
 */
package com.galtaza.babygo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Null until onCreateView finds setting_bottom_ext; every handler checks for null before using
	 * it.
	 */
	private View bottomExtView = null;

	@Override
	public final void refresh() {
		// Locks the drawer through TopBarManager on every refresh.
		TopBarManager.getInstance().lockDrawer();
	}

	public SettingFragment() {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.setting_device
				|| view.getId() == R.id.setting_about
				|| view.getId() == R.id.setting_message) {
			 ((MainActivity) getActivity()).onSettingCheckedChanged(view);
		} else if (view.getId() == R.id.setting_exit) {
			if (null != bottomExtView) {
				// Any state other than INVISIBLE, including GONE, hides the panel instead of showing
				// it.
				if (View.INVISIBLE == bottomExtView.getVisibility()) {
					bottomExtView.setVisibility(View.VISIBLE);
				} else {
					bottomExtView.setVisibility(View.INVISIBLE);
				}
			}
		} else if (view.getId() == R.id.setting_confirm) {
			if (null != bottomExtView) {
				bottomExtView.setVisibility(View.INVISIBLE);
			}

			// The authorization is cleared before finish() is called, so it is already gone when
			// the activity closes.
			AuthManager.getInstance().clearAuthorization();
			getActivity().finish();
		} else if (view.getId() == R.id.setting_cancel) {
			if (null != bottomExtView) {
				bottomExtView.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(R.layout.setting, container,
				false);
		// The fragment itself handles every button click below, so these ids must match the ones
		// tested in onClick.
		bottomExtView = fragmentView.findViewById(R.id.setting_bottom_ext);
		fragmentView.findViewById(R.id.setting_device).setOnClickListener(this);
		fragmentView.findViewById(R.id.setting_about).setOnClickListener(this);
		fragmentView.findViewById(R.id.setting_message)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.setting_exit).setOnClickListener(this);
		fragmentView.findViewById(R.id.setting_confirm)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.setting_cancel).setOnClickListener(this);
		return fragmentView;
	}

}
