package com.galtaza.babygo;

import com.baidu.mapapi.map.MyLocationOverlay;

public class MapFragment$locationOverlay extends MyLocationOverlay {
    
    protected MapFragment$locationOverlay() {
        // Created with a null map view.
        super(null);
    }
    
    @Override
    protected boolean dispatchTap() {
        return true;
    }
}
