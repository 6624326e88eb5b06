/*
 * Renders a Baidu MapView with a single marker whose icon frames the device's head photo in
 * headicon. onCreateView wires four buttons, zooms to 12, centres on a fixed start point and adds
 * the marker overlay. Location frames move the centre and the marker together and, once a bind has
 * supplied a serial, are saved to SharedPreferences under that serial; a bind request recentres
 * from a cached record if one loads. refresh and onBindResult rebuild the icon for a new device.
 * onPause, onResume and onDestroy are forwarded to the MapView.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.core.util.ByteUtils;
import com.app.device.model.LocationRecord;
import com.b.c.net.NetworkHolder;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Shows the current device on a Baidu map as one avatar marker. It also registers as a Transport
 * to receive location frames.
 */
public class MapFragment extends BaseFragment {
	
	BaiduMapView mapView = null;

    boolean satellite = false;
	MapController mapController = null;
	/**
	 * Last centre in microdegrees (degrees × 1E6), the integer unit GeoPoint takes.
	 */
	GeoPoint center = null;
	private MyOverlay markerOverlay = null;
	private OverlayItem marker = null;
	private Drawable avatar = null;
    /**
     * Serial from the last successful bind; while it is empty, onLocation skips caching.
     */
    private String deviceId = "";
    
    /**
     * Returns a new ARGB_8888 bitmap the size of back, with front centred on it and raised 6 px:
     * back 100×100 and front 60×60 put front at (20, 14). Returns null when back is null; front
     * must be non-null.
     */
    private static Bitmap composeBitmap(Bitmap back, Bitmap front) {
    	Bitmap bmp = null;
    	if (back != null) {
	    	int w = back.getWidth();
	    	int h = back.getHeight();
	    	int fw = front.getWidth();
	    	int fh = front.getHeight();
	    	bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(back, 0, 0, null);
			canvas.drawBitmap(front, (w - fw) / 2, (h - fh) / 2 - 6, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();
    	}
    	return bmp;
    }
    
    /**
     * A path that BitmapFactory can't decode falls back to headerimg, unscaled. A decoded photo is
     * scaled to 0.3145 of each side, so 200×200 becomes about 63×63, before composeBitmap frames
     * it in headicon.
     */
    private static Drawable loadAvatar(final Resources resources, final String devicePath) {
    	final Bitmap background = BitmapFactory.decodeResource(resources, R.drawable.headicon);
    	final Bitmap originFront = BitmapFactory.decodeFile(devicePath);
		Bitmap front = null;
		if (originFront == null) {
			front = BitmapFactory.decodeResource(resources, R.drawable.headerimg);
		} else {
			Matrix matrix = new Matrix();
			matrix.postScale(0.3145f, 0.3145f); /*长和宽放大缩小的比例*/
			int w = originFront.getWidth();
			int h = originFront.getHeight();
			front = Bitmap.createBitmap(originFront, 0, 0, w, h, matrix, true);
		}
		final Bitmap bitmap = composeBitmap(background, front);
		final Drawable avatar = new BitmapDrawable(bitmap);
		return avatar;
	}
	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        NetworkHolder.instance.getSettings().addListener(this);
        
        View contentView = inflater.inflate(R.layout.map_baidu, container, false); 
        Button buttonSatelite = (Button)contentView.findViewById(R.id.button_satelite); 
        buttonSatelite.setOnClickListener(new MapClickListener(this));
        Button buttonCoordinate = (Button)contentView.findViewById(R.id.button_coordinate);
        buttonCoordinate.setOnClickListener(new MapClickListener(this));
        Button buttonLarger = (Button)contentView.findViewById(R.id.button_larger);
        buttonLarger.setOnClickListener(new MapClickListener(this));
        Button buttonSmaller = (Button)contentView.findViewById(R.id.button_smaller);
        buttonSmaller.setOnClickListener(new MapClickListener(this));

        // Start centre: 39.945 × 1E6 = 39,945,000 and 116.404 × 1E6 = 116,404,000 microdegrees.
        this.center = new GeoPoint((int)(39.945 * 1E6), (int)(116.404 * 1E6));
        
    	mapView = (BaiduMapView)contentView.findViewById(R.id.bmapView);
    	mapController = mapView.getController();
        mapView.getController().setZoom(12.0F);
        mapView.getController().enableClick(true);
        
        mapController.setCenter(center);
        
        // With no current device, the same frame holds the default headerimg instead of a scaled
        // photo.
        DeviceRecord currentDevice = DeviceManager.getInstance().getCurrentDevice();
        if (currentDevice != null) {
        	final String devicePath = currentDevice.device.headPath;
        	avatar = MapFragment.loadAvatar(this.getResources(), devicePath);
		} else {
	        // 原始型男头像
	        final Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.headicon);
	    	final Bitmap front = BitmapFactory.decodeResource(getResources(), R.drawable.headerimg);
	    	final Bitmap bitmap = composeBitmap(background, front);
	    	avatar = new BitmapDrawable(bitmap);
		}

        // 增加marker层
        markerOverlay = new MyOverlay(this, getResources().getDrawable(R.drawable.headicon), mapView);
        GeoPoint point = new GeoPoint((int)(39.945 * 1E6), (int)(116.404 * 1E6));
        this.marker = new OverlayItem(point, "覆盖物1", "");
        
        // 设置marker图标
        marker.setMarker(avatar);

        // The overlay's default icon is the bare frame; the item added here carries the composed
        // avatar set just above.
        markerOverlay.addItem(marker);
        mapView.getOverlays().add(markerOverlay);
        mapView.refresh();
        
        this.mapView.refresh();
        return contentView; 
    }
    
    @Override
    public final void refresh() {
    	// Acts only when DeviceManager's ready flag is set and then clears it, so each setting of
    	// the flag rebuilds the icon at most once; a null current device still clears it. Needs
    	// marker, markerOverlay and mapView, which exist only after onCreateView. The item is
    	// removed and re-added so the overlay holds it with the new icon.
    	if(DeviceManager.getInstance().isReady()) {
    		DeviceRecord currentDevice = DeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
            	// update next avatar
        		final String devicePath = currentDevice.device.headPath;
            	avatar = loadAvatar(this.getResources(), devicePath);
            	marker.setMarker(avatar);
            	markerOverlay.removeItem(marker);
                markerOverlay.addItem(marker);
                mapView.refresh();
            }
    		DeviceManager.getInstance().setReady(false);
    	}
    }
    
    @Override
    public final void onBindResult(int result, String serial, String nickname) {
    	if (result == 0) {
    		// A successful bind carries the tracker's serial. The avatar reloads only when the
    		// serial changes. An unknown serial is still stored and keys the location cache, but the
    		// avatar is left unchanged.
    		boolean serialChanged = !deviceId.equals(serial);
    		if (serialChanged) {
    			deviceId = serial;
    			DeviceManager deviceManager = DeviceManager.getInstance();
    			DeviceRecord deviceRecord = deviceManager.findDevice(serial);
    			if (deviceRecord != null) {
    				final String devicePath = deviceRecord.device.headPath;
                	avatar = loadAvatar(this.getResources(), devicePath);
                	marker.setMarker(avatar);
                	markerOverlay.removeItem(marker);
                    markerOverlay.addItem(marker);
                    mapView.refresh();
    			}
    		}
    	}
    }
  
    @Override
    public final void onLocation(LocationRecord record) {
		// Same conversion as MainActivity.onLocation, then to microdegrees: raw 71,910,000 gives
		// 2397 minutes, 39.95 degrees and 39,950,000 for GeoPoint.
		double x = ByteUtils.reverseInt(record.latitude) / 30000.0;
		double y = ByteUtils.reverseInt(record.longitude) / 30000.0;
        center = new GeoPoint((int)(x / 60.0 * 1E6), (int)(y / 60.0 * 1E6));
        mapController.setCenter(center);
        marker.setGeoPoint(center);
        markerOverlay.updateItem(marker);
        mapView.refresh();
        
        // 把定位信息缓存本地持久化
        if (deviceId.length() > 0) {
        	// getActivity() is dereferenced, so this needs the fragment attached.
        	Context context = getActivity().getApplicationContext();
        	// Value layout, separated by ';': the six dateTime parts, latitude and longitude as
        	// received (not byte-reversed), speed, course.
        	StringBuilder sb = new StringBuilder();
        	sb.append(record.header.dateTime[0]).append(";");
        	sb.append(record.header.dateTime[1]).append(";");
        	sb.append(record.header.dateTime[2]).append(";");
        	sb.append(record.header.dateTime[3]).append(";");
        	sb.append(record.header.dateTime[4]).append(";");
        	sb.append(record.header.dateTime[5]).append(";");
        	sb.append(record.latitude).append(";");
        	sb.append(record.longitude).append(";");
        	sb.append(record.header.speed).append(";");
        	sb.append(record.header.course);        	
        	String value = sb.toString();
        	
        	// One entry per serial in GPSDataFile; each fix overwrites the previous one.
        	String key = "device_gps" + deviceId;
        	SharedPreferences settings = context.getSharedPreferences("GPSDataFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
        }
	}
    
    // 载入缓存的定位信息
    @Override
	public final void onBindRequest(final String deviceId) {
    	// The parameter shadows the deviceId field, so the stored serial is neither read nor
    	// changed. If no record loads, the map stays where it is; a loaded one is converted the
    	// same way as in onLocation.
    	LocationRecord record = new LocationRecord();
    	boolean isLoaded = record.loadFromPrefs(getActivity().getApplicationContext(), deviceId);
    	if (isLoaded) {
    		double x = ByteUtils.reverseInt(record.latitude) / 30000.0;
    		double y = ByteUtils.reverseInt(record.longitude) / 30000.0;
            center = new GeoPoint((int)(x / 60.0 * 1E6), (int)(y / 60.0 * 1E6));
            mapController.setCenter(center);
            marker.setGeoPoint(center);
            markerOverlay.updateItem(marker);
            mapView.refresh();
        }
    }
    
    @Override
    public void onDestroy() {
        // Each lifecycle call reaches the MapView before the fragment's own super call.
        mapView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Tapping the item is reported as handled by returning true; a tap elsewhere returns false,
     * leaving it to the map.
     */
    public static class MyOverlay extends ItemizedOverlay {

        final MapFragment fragment;

        public MyOverlay(final MapFragment fragment, Drawable marker, MapView mapView) {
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
            return false;
        }

    }

    /**
     * Built with a null argument to the superclass; dispatchTap returns true, reporting taps as
     * handled.
     */
    public static class LocationOverlay extends MyLocationOverlay {
        
        protected LocationOverlay() {
            super(null);
        }
        
        @Override
        protected boolean dispatchTap() {
            return true;
        }
    }
}
