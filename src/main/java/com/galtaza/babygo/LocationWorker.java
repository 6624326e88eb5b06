package com.galtaza.babygo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Follows the phone's own position through Android's LocationManager, with fixes delivered on the
 * main looper. start may run again when MainActivity is created again: the same listener's
 * request is then replaced.
 */
final class LocationWorker implements LocationListener {
	final BabygoApplication app;

	LocationWorker(BabygoApplication app) {
		this.app = app;
	}

	public final void start() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (int i = 0; i < providers.length; i++) {
			try {
				// At least 10 s between fixes and no minimum distance. The main looper keeps
				// setCurrentPoint and its callbacks on the UI thread, whatever thread start runs
				// on.
				manager.requestLocationUpdates(providers[i], 10000L, 0f, this, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// A missing provider or a withheld permission leaves the phone's position unknown.
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Degrees times 1E6, truncated toward zero: 39.915 becomes 39915000.
		app.setCurrentPoint(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
	}
}
