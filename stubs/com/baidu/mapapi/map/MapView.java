// Stand-in for the map SDK's MapView. It renders no map tiles: it fills a plain background
// (darker in satellite mode) and draws each overlay item's marker at its position, projected
// around the centre at the controller's zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapController controller = new MapController(this);
    private final List<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();
    private boolean satellite = false;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<ItemizedOverlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public float getZoomLevel() {
        return controller.zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * onPause and onResume do nothing in this stub, whereas the SDK's MapView pauses and resumes
     * its map rendering in them.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * destroy only empties the overlay list here, while the SDK's MapView also releases its map
     * resources.
     */
    public void destroy() {
        overlays.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(46, 74, 52) : Color.rgb(226, 232, 214));
        GeoPoint center = controller.center;
        if (center == null) {
            return;
        }
        // Pixels per degree: a 256 px world at zoom 0, doubling with each level.
        double scale = 256 * Math.pow(2, controller.zoom) / 360.0;
        for (ItemizedOverlay overlay : overlays) {
            for (OverlayItem item : overlay.items) {
                Drawable marker = item.getMarker() != null ? item.getMarker() : overlay.defaultMarker;
                if (marker == null) {
                    continue;
                }
                int x = (int) (getWidth() / 2 + (item.getPoint().getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
                int y = (int) (getHeight() / 2 - (item.getPoint().getLatitudeE6() - center.getLatitudeE6()) / 1E6 * scale);
                int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
                int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
                marker.setBounds(x - w / 2, y - h, x + w / 2, y);
                marker.draw(canvas);
            }
        }
    }
}
