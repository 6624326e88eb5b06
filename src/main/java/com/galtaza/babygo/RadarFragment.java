/*
 * Shows a tracked device on a radar screen: a rotating scan image, a marker placed by distance and
 * bearing from the phone's current point, and buttons for the device's nickname, distance, speed
 * and battery. Device frames arrive through the ActionCallback methods. Location frames are
 * decoded into degrees and passed to showTarget, while onStatus decodes the StatusFrame bit fields
 * and the battery reading. onCreateView must run first: it registers the fragment with
 * NetworkHolder's settings and with the application, starts the rotation and schedules a
 * RadarTimerTask. onDestroy cancels the timer and removes the application registration. Shared
 * state is read from the application object: currentPoint, hasLocation, latitude and longitude.
 */
package com.galtaza.babygo;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.b.c.net.NetworkHolder;
import com.app.core.util.ByteUtils;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Timer;
import java.util.TimerTask;

public class RadarFragment extends BaseFragment implements ActionCallback {
	AnimationDrawable animationDrawable = null;
	ImageView scanningView = null;
	RotateAnimation rotateAnimation = null;

	Boolean sosOn = false;

	/**
	 * Lets the stored application coordinates be drawn once; onAction and onResume set it false
	 * after drawing them.
	 */
	private boolean needsLocate = true;
	/**
	 * Package-visible counter that refresh resets to 0 on every call.
	 */
	int ticks = 0;
	/**
	 * True while the scan rotation is meant to be running; refresh starts the animation again when
	 * it is false.
	 */
	boolean scanning = true;

	private TimerTask refreshTask;
	/**
	 * Created once per fragment instance and cancelled in onDestroy; a cancelled java.util.Timer
	 * accepts no further tasks.
	 */
	private final Timer timer = new Timer();

	Handler handler = new RadarHandler(this);

	/**
	 * Takes the target in decimal degrees and needs the application's currentPoint to be non-null,
	 * which onLocation, onBindRequest and onResume check before calling. It writes the distance
	 * text, picks a range label and moves the radar_userposition marker by setting its left and
	 * top margins.
	 */
	private void showTarget(double destLocationLat, double destLocationLng) {
		// GeoPoint holds microdegrees, so 22.5 becomes 22500000; the int cast drops any finer
		// fraction.
		GeoPoint destLocation = new GeoPoint(
				(int) (destLocationLat * 1E6),
				(int) (destLocationLng * 1E6));
		double dist = DistanceUtil
				.getDistance(
						((BabygoApplication) getActivity().getApplication()).currentPoint,
						destLocation);
		int smallDist = 0;
		int largeDist = 0;
		int tempDist = 0;
		
		// Under 1000 the text is whole metres, e.g. 640.7 gives 640m; from 1000 up it is
		// kilometres with one truncated decimal, e.g. 2345 gives largeDist 2 and smallDist (2345 -
		// 2000) / 100 = 3, so 2.3km.
		if(dist < 1000)
		{
			tempDist = (int)(dist - largeDist*1000);
			setDirectionText("距离" + tempDist + "m");
		}
		else
		{
			largeDist = (int)(dist/1000);
			smallDist = (int)((dist - largeDist*1000)/100);
			setDirectionText("距离" + largeDist + "." + smallDist + "km");
		}
		

		GeoPoint centerPoint = ((BabygoApplication) getActivity()
				.getApplication()).currentPoint;
		// Bearing in radians from the current point to the target, measured counterclockwise from
		// east on raw degree differences, treating latitude and longitude as a flat grid.
		double angle = Math.atan2(destLocationLat-(double)centerPoint.getLatitudeE6()/1e6, destLocationLng-(double)centerPoint.getLongitudeE6()/1e6);

		// marker position on the radar: center (150,159), ring radius 20/43/73, or 90 beyond the last range
		double x, y;
		float radarCenterX = 150;
		float radarCenterY = 159;

		// Each band ten times wider than the last gets its own km label and puts the marker on an
		// inner, middle or outer ring. For example, 2345 m falls in the 10 km band and, being
		// under 5000, on the 43 ring, so x = 150 + 43·cos(angle). y is subtracted because screen y
		// grows downward.
		int rangeValue = 1;
		if(dist <= 1000)
		{
			rangeValue = 1;
			if(dist < 100)
			{
				x = radarCenterX + 20 * Math.cos(angle);
				y = radarCenterY - 20 * Math.sin(angle);
			}
			else if(dist < 500)
			{
				x = radarCenterX + 43 * Math.cos(angle);
				y = radarCenterY - 43 * Math.sin(angle);
			}
			else
			{
				x = radarCenterX + 73 * Math.cos(angle);
				y = radarCenterY - 73 * Math.sin(angle);
			}
		}
		else if(dist < 10000)
		{
			rangeValue = 10;
			if(dist < 1000)
			{
				x = radarCenterX + 20 * Math.cos(angle);
				y = radarCenterY - 20 * Math.sin(angle);
			}
			else if(dist < 5000)
			{
				x = radarCenterX + 43 * Math.cos(angle);
				y = radarCenterY - 43 * Math.sin(angle);
			}
			else
			{
				x = radarCenterX + 73 * Math.cos(angle);
				y = radarCenterY - 73 * Math.sin(angle);
			}
		}
		else if(dist < 100000)
		{
			rangeValue = 100;
			if(dist < 10000)
			{
				x = radarCenterX + 20 * Math.cos(angle);
				y = radarCenterY - 20 * Math.sin(angle);
			}
			else if(dist < 50000)
			{
				x = radarCenterX + 43 * Math.cos(angle);
				y = radarCenterY - 43 * Math.sin(angle);
			}
			else
			{
				x = radarCenterX + 73 * Math.cos(angle);
				y = radarCenterY - 73 * Math.sin(angle);
			}
		}
		else if(dist < 1000000)
		{
			rangeValue = 1000;
			if(dist < 100000)
			{
				x = radarCenterX + 20 * Math.cos(angle);
				y = radarCenterY - 20 * Math.sin(angle);
			}
			else if(dist < 500000)
			{
				x = radarCenterX + 43 * Math.cos(angle);
				y = radarCenterY - 43 * Math.sin(angle);
			}
			else
			{
				x = radarCenterX + 73 * Math.cos(angle);
				y = radarCenterY - 73 * Math.sin(angle);
			}
		}
		else
		{
			// From 1000 km on, the marker sits on radius 90 and the label reads 10000km.
			rangeValue = 10000;
			x = radarCenterX + 90 * Math.cos(angle);
			y = radarCenterY - 90 * Math.sin(angle);
		}
		
		TextView text = (TextView) getView().findViewById(R.id.radar_unit);
		text.setText(rangeValue + "km");

		ImageView radarposition = (ImageView) getView().findViewById(
				R.id.radarposition_bg32x);
		int radarWidth = radarposition.getMeasuredWidth();
		int radarHeight = radarposition.getMeasuredHeight();

		ImageView imageViewWidth = (ImageView) getView().findViewById(
				R.id.radar_range_pading_width);
		ImageView imageViewHeight = (ImageView) getView().findViewById(
				R.id.radar_range_pading_height);
		int specWidth = imageViewWidth.getMeasuredWidth();
		int specHeight = imageViewHeight.getMeasuredHeight();

		ImageView userPosition = (ImageView) getView().findViewById(
				R.id.radar_userposition);
		userPosition.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams userPositionParams = (ViewGroup.MarginLayoutParams) userPosition
				.getLayoutParams();
				// The ring coordinates go through ToastUtil.dipToPx before becoming margins, so
				// they set the marker's top-left corner, not its centre.
				userPositionParams.leftMargin = ToastUtil.dipToPx(getActivity()
						.getApplicationContext(), (float) x);
				userPositionParams.topMargin = ToastUtil.dipToPx(getActivity()
						.getApplicationContext(), (float) y);
		userPosition.setLayoutParams(userPositionParams);
	}

	/**
	 * Static, so it needs no fragment instance: true sends MODE,3 and false sends MODE,2, the same
	 * SOS (3) and guard (2) values that onStatus decodes from the low two bits of the status type.
	 */
	public static void sendModeCommand(Boolean sos) {
		if (sos) {
			NetworkHolder.instance.getSettings().sendCommand("MODE,3");
		} else {
			NetworkHolder.instance.getSettings().sendCommand("MODE,2");
		}
	}

	/**
	 * Each text setter looks its button up in the current view on every call and skips a missing
	 * one; getView() must already be non-null.
	 */
	private void setNickname(String nickname) {

		Button button = (Button) getView().findViewById(R.id.radar_nickname);
		if (null != button) {
			button.setText(nickname);
		}
	}

	private void setDirectionText(String text) {
		Button button = (Button) getView().findViewById(R.id.radar_direction);
		if (null != button) {
			button.setText(text);
		}
	}

	private void setSpeedText(String text) {
		Button button = (Button) getView().findViewById(R.id.radar_speed);
		if (null != button) {
			button.setText(text);
		}
	}

	@Override
	public final void refresh() {
		// Restarts the rotation only if it was stopped; both paths reset ticks to 0.
		if (!scanning) {
			ticks = 0;
			scanning = true;
			scanningView.startAnimation(rotateAnimation);
		} else {
			ticks = 0;
		}

		// Labels the radar with the nickname of DeviceManager's current device, which must exist
		// whenever refresh runs, including from onResume.
		DeviceManager manager = DeviceManager.getInstance();
		setNickname(manager.getCurrentDevice().device.nickname);
	}

	public RadarFragment() {
	}

	@Override
	public final void onBindResult(int result, String serial, String nickname) {
		// Only a result of 0 updates the nickname; any other result leaves the label unchanged.
		if (result == 0) {
			setNickname(nickname);
		}

	}

	/**
	 * Ignored while the fragment has no view. The raw ints go through ByteUtils.reverseInt and are
	 * then divided by 30000 and by 60, so a value of 54000000 becomes 30 degrees.
	 */
	@Override
	public final void onLocation(LocationRecord location) {
		if (getView() != null) {
			double latitude = 0;
			double longitude = 0;
			latitude = (double) ByteUtils.reverseInt(location.latitude)
					/ 30000;
			longitude = (double) ByteUtils.reverseInt(location.longitude) / 30000;
			latitude = latitude / 60;
			longitude = longitude / 60;

			// Points outside latitude 18–52 or longitude 74–134 are dropped, and neither the
			// marker nor the speed text changes.
			if (latitude > 52 || latitude < 18 || longitude < 74
					|| longitude > 134) {
				// outside the accepted coordinate range
			} else {
				
				// Without the phone's own position there is nothing to measure against, so only
				// the speed text is updated.
				if (null != ((BabygoApplication) getActivity()
						.getApplication()).currentPoint) {
					showTarget(latitude, longitude);
				}
				
				setSpeedText("速度" + location.header.speed + "m/s");
			}
		}
	}

	/**
	 * Decodes status.type as five bit fields and logs each one: bits 7–6 give the GPS state, bit 5
	 * charging, bit 4 the low-voltage warning, bits 3–2 the exercise level and bits 1–0 the device
	 * mode. A GPS value of 0xC0 matches no branch and logs nothing. It then turns the battery
	 * reading into a percentage on the radar_battery button.
	 */
	@Override
	public final void onStatus(StatusFrame status) {
		// GPS state
		if ((status.type & 0xC0) == 0) {
			Log.i("status", "gps is not open");
		} else if ((status.type & 0xC0) == 0x40) {
			Log.i("status", "gps is open but did not get location");
		} else if ((status.type & 0xC0) == 0x80) {
			Log.i("status", "gps is open and did get location");
		}

		// charging state
		if ((status.type & 0x20) == 0) {
			Log.i("status", "device is not charging");
		} else if ((status.type & 0x20) == 0x20) {
			Log.i("status", "device is charging");
		}

		// low voltage warning
		if ((status.type & 0x10) == 0) {
			Log.i("status", "low voltage warning is not open");
		} else if ((status.type & 0x10) == 0x10) {
			Log.i("status", "low voltage warning is open");
		}

		// exercise state
		if ((status.type & 0xC) == 0) {
			Log.i("status", "device stays still");
		} else if ((status.type & 0xC) == 0x4) {
			Log.i("status", "exercise state:little exercise");
		} else if ((status.type & 0xC) == 0x8) {
			Log.i("status", "exercise state:walking");
		} else if ((status.type & 0xC) == 0xC) {
			Log.i("status", "exercise state:jogging");
		}

		// device mode
		if ((status.type & 0x3) == 0) {
			Log.i("status", "device is in sleep mode and no date will be sent");
		} else if ((status.type & 0x3) == 0x1) {
			Log.i("status", "device is in standby mode");
		} else if ((status.type & 0x3) == 0x2) {
			Log.i("status", "device is in guard mode");
		} else if ((status.type & 0x3) == 0x3) {
			Log.i("status", "device is in SOS mode");
		}

		// battery usage:the value of battery is from 415-350
		int battery = ByteUtils.reverseShort(status.battery);

		// Piecewise map: 415 and above gives 100%, 380–414 runs from 25% to 97%, 350–379 from 5%
		// to 24%, and below 350 gives 5%. For example, 400 gives (20 × 75) / 35 + 25 = 42 + 25 =
		// 67, and 365 gives (15 × 20) / 30 + 5 = 15.
		if (battery >= 415) {
			battery = 100;
		} else if (380 <= battery && battery < 415) {
			battery -= 380;
			battery = (short) ((battery * 75) / 35 + 25);
		} else if (350 <= battery && battery < 380) {
			battery -= 350;
			battery = (short) ((battery * 20) / 30 + 5);
		} else if (battery < 350) {
			battery = 5;
		}

		String para = "剩余电量" + battery + "%";
		Button button = (Button) getView().findViewById(R.id.radar_battery);
		if (null != button) {
			button.setText(para);
		}
		// Overwrites the caller's frame, so battery holds the percentage, not the raw reading,
		// from here on.
		status.battery = (short) battery;
		Log.i("status", "battery usage: " + status.battery);
	}

	@Override
	public final void onAction() {
		// Draws the target from the application's stored latitude and longitude the first time a
		// location is available, then clears needsLocate so later calls do nothing.
		if (((BabygoApplication) getActivity().getApplication()).hasLocation
				&& needsLocate) {
			double latitude = ((BabygoApplication) getActivity()
					.getApplication()).latitude;
			double longitude = ((BabygoApplication) getActivity()
					.getApplication()).longitude;
			showTarget(latitude, longitude);
			needsLocate = false;
		}
	}

	@Override
	public final void onBindRequest(String devId) {
		if (getView() != null) {
			LocationRecord location = new LocationRecord();
			if (location.loadFromPrefs(getActivity().getApplicationContext(),
					devId)) {
				double latitude = 0;
				double longitude = 0;
				latitude = (double) ByteUtils.reverseInt(location.latitude)
						/ 30000;
				longitude = (double) ByteUtils.reverseInt(location.longitude)
						/ 30000;
				latitude = latitude / 60;
				longitude = longitude / 60;
				if (latitude > 52 || latitude < 18 || longitude < 74
						|| longitude > 134) {
					// outside the accepted coordinate range
				} else {
					if (null != ((BabygoApplication) getActivity()
							.getApplication()).currentPoint) {
						showTarget(latitude, longitude);
					}
					setSpeedText("速度" + location.header.speed + "m/s");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating RadarTimerTask before the fragment goes away.
		timer.cancel();
		((BabygoApplication) getActivity().getApplication()).unregisterCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh restarts the scan and sets the nickname before any stored target is drawn; this
		// path also clears needsLocate so onAction does not draw again.
		refresh();
		if (((BabygoApplication) getActivity().getApplication()).hasLocation
				&& ((BabygoApplication) getActivity().getApplication()).currentPoint != null) {
			double latitude = ((BabygoApplication) getActivity()
					.getApplication()).latitude;
			double longitude = ((BabygoApplication) getActivity()
					.getApplication()).longitude;
			showTarget(latitude, longitude);
			needsLocate = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers this fragment as a listener on the network settings and as a callback on the
		// application; onDestroy removes the application registration.
		NetworkHolder.instance.getSettings().addListener(this);
		((BabygoApplication) getActivity().getApplication()).registerCallback(this);

		View fragmentView = inflater.inflate(R.layout.radar_layout, container,
				false);
		ImageView urgentImage = (ImageView) fragmentView
				.findViewById(R.id.radar_urgent_image);
		urgentImage.setOnClickListener(new RadarClickListener(this));

		scanningView = (ImageView) fragmentView
				.findViewById(R.id.radar_scanning2x);
		// One full turn about the image centre every second, at constant speed and repeating
		// forever.
		rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		scanningView.startAnimation(rotateAnimation);

		this.refreshTask = new RadarTimerTask(this);
		// First run comes 10 seconds after view creation, then one every 10 seconds, on the
		// Timer's background thread.
		timer.schedule(this.refreshTask, 10000, 10000);

		return fragmentView;
	}

}
