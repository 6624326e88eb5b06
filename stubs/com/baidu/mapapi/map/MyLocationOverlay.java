// Stand-in for the map SDK's MyLocationOverlay: the own-position layer of a MapView.
package com.baidu.mapapi.map;

public class MyLocationOverlay {
    protected final MapView mapView;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    protected boolean dispatchTap() {
        return false;
    }
}
