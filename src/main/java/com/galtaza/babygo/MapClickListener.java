package com.galtaza.babygo;

import android.view.View;

public final class MapClickListener implements View.OnClickListener {
	final MapFragment fragment;

	public MapClickListener(MapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_satelite: {
			// fragment.initialized serves as the satellite flag here; each click flips it.
			fragment.initialized = !fragment.initialized;
			fragment.mapView.setSatellite(fragment.initialized);
			break;
		}
		
		case R.id.button_coordinate:
			// Recenters the map on fragment.center.
			fragment.mapController.setCenter(fragment.center);
			break;
			
		case R.id.button_smaller:
			fragment.mapController.zoomOut();
			break;
		
		case R.id.button_larger:
			fragment.mapController.zoomIn();
			break;
        
        default:
        	break;
		}
	}
}
