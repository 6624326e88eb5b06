// Stand-in for the map SDK's ItemizedOverlay: the list of items that its MapView draws.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay {
    final Drawable defaultMarker;
    final MapView mapView;
    final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public boolean removeItem(OverlayItem item) {
        return items.remove(item);
    }

    /** The item is drawn from its own fields, so an update only asks for a redraw. */
    public boolean updateItem(OverlayItem item) {
        if (mapView != null) {
            mapView.invalidate();
        }
        return items.contains(item);
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
