package com.galtaza.babygo;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * The manifest's application. It holds the phone's own position, fed by worker, and the bound
 * tracker's last position, set by MainActivity.onLocation; RadarFragment reads both.
 */
public class BabygoApplication extends Application {
	/**
	 * Holds the running application; getInstance returns null until onCreate has run.
	 */
	private static BabygoApplication instance = null;

	boolean mapKeyValid = true;
	final LocationWorker worker = new LocationWorker(this);
	/**
	 * The phone's position in 1E6 degrees, null until the first fix.
	 */
	GeoPoint currentPoint = null;
	/**
	 * The tracker's position in degrees, valid once hasLocation is set.
	 */
	double latitude = 0;
	double longitude = 0;
	boolean hasLocation = false;
	/**
	 * Holds ActionCallback objects only; registerCallback skips one already held, so each is told
	 * once per fix.
	 */
	private final ArrayList callbacks = new ArrayList();

	public static BabygoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AuthManager.init(this);
		new BMapManager(this).init(BindPrefs.getMetaDataString(this, "com.baidu.lbsapi.API_KEY"), new MapNetworkListener());
	}

	public void registerCallback(ActionCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void unregisterCallback(ActionCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Each fix of the phone's position replaces currentPoint and is announced to every callback.
	 */
	final void setCurrentPoint(GeoPoint point) {
		currentPoint = point;
		// Looping over a copy lets a callback register or unregister inside onAction without
		// changing this round.
		Object[] targets = callbacks.toArray();
		for (int i = 0; i < targets.length; i++) {
			((ActionCallback) targets[i]).onAction();
		}
	}
}
