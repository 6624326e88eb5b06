/*
 * Routes map control clicks by view id to the MapFragment's map. The buttons toggle satellite
 * view, recenter on the fragment's stored center, or zoom out or in by one step. Clicks from any
 * other id are ignored.
 */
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
			// Each click flips the satellite view.
			fragment.satellite = !fragment.satellite;
			fragment.mapView.setSatellite(fragment.satellite);
			break;
		}
		
		case R.id.button_coordinate:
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
