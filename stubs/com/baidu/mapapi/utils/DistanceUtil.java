// Stand-in for the map SDK's DistanceUtil: great-circle (haversine) distance on a spherical earth.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class DistanceUtil {
    private static final double EARTH_RADIUS = 6371000.0;

    /** Distance in metres between two points, or -1 when either is null. */
    public static double getDistance(GeoPoint a, GeoPoint b) {
        if (a == null || b == null) {
            return -1;
        }
        double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
        double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
