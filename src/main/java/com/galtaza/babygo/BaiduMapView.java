/*
 * Extends the map view with the same three constructors, each passed straight to the parent; the
 * only added behavior is in onTouchEvent, which ignores the parent's result.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;

public class BaiduMapView  extends MapView {

	public BaiduMapView(Context context) {
		super(context);
	}
	public BaiduMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BaiduMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	// Always consumes the touch event after the map has handled it
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Returning true on the down event keeps the rest of the gesture coming to this view.
		return true;
	}


}
