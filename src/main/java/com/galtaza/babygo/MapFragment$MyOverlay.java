package com.galtaza.babygo;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapFragment$MyOverlay extends ItemizedOverlay {

    final MapFragment fragment;

    public MapFragment$MyOverlay(final MapFragment fragment, Drawable marker, MapView mapView) {
        super(marker, mapView);
        this.fragment = fragment;
    }

    @Override
    public boolean onTap(int i) {
        getItem(i);
        return true;
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mMapView) {
        // Returns false so taps on empty map are not consumed.
        return false;
    }

}
