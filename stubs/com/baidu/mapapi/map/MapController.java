// Stand-in for the map SDK's MapController: keeps the centre and the zoom level of its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private final MapView view;
    GeoPoint center = null;
    float zoom = 12.0f;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        view.invalidate();
    }

    /** Levels run from 3 to 19; values outside are clamped. */
    public float setZoom(float level) {
        zoom = Math.max(3.0f, Math.min(19.0f, level));
        view.invalidate();
        return zoom;
    }

    public boolean zoomIn() {
        float before = zoom;
        return setZoom(zoom + 1) != before;
    }

    public boolean zoomOut() {
        float before = zoom;
        return setZoom(zoom - 1) != before;
    }

    /** The stand-in map takes no clicks of its own, so there is nothing to enable. */
    public void enableClick(boolean enabled) {
    }
}
