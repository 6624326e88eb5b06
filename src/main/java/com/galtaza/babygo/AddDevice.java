/*
 * Validates the bind form, sends a bind request through the shared network settings, and turns a
 * matching success reply into a new device record. The activity listens for network callbacks from
 * onCreate until onDestroy. Between onConfirm and onBindResult, the pending serial, hashed
 * password and nickname sit in fields. The serial field can also be filled by the scanner
 * activity, which is started with request code 255 and read back in onActivityResult. Of the
 * Transport callbacks, only onBindResult does anything.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.core.util.Md5;
import com.b.c.api.Transport;
import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.b.c.net.NetworkHolder;

import google.zxing.client.android.capture.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for binding a device by serial, password and nickname. It registers as a Transport so the
 * bind result arrives through onBindResult.
 */
public class AddDevice extends Activity implements Transport {

	public static String serialKey = "device_serial";
	public static String pswKey = "device_psw";
	public static String nicknameKey = "device_nickname";
	/**
	 * Serial of the request awaiting a reply. It is null when none is pending, which makes
	 * onBindResult ignore success replies.
	 */
	private String serial = null;
	private String password;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevice);
		NetworkHolder.instance.getSettings().addListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 255:
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("deviceId").trim();
					if (scanResult != null && scanResult.length() > 0)
						((EditText) findViewById(R.id.setting_device_add_serial))
								.setText(scanResult);
				}
				break;
			}
		}
	}

	/**
	 * The scanned id comes back through onActivityResult under request code 255.
	 */
	public boolean onScanning(View view) {
		startActivityForResult(new Intent(this, CaptureActivity.class), 255);
		return true;
	}

	public boolean onBack(View view) {
		finish();
		return true;
	}

	/**
	 * Checks fields in order and stops at the first failure with a toast: serial of 1 to 16
	 * characters after trimming, password of 1 to 32 characters untrimmed, a non-empty nickname,
	 * and a serial not already in the device list. For example, a 17-character serial is rejected
	 * before the password is looked at.
	 */
	public boolean onConfirm(View view) {
		final EditText serialView = (EditText) findViewById(R.id.setting_device_add_serial);
		final EditText pswView = (EditText) findViewById(R.id.setting_device_add_psw);
		final EditText nicknameView = (EditText) findViewById(R.id.setting_device_add_nick);
		final String serial = serialView.getText().toString().trim();
		if (serial == null || serial.length() <= 0) {
			Toast.makeText(this, "序列号不能为空", Toast.LENGTH_LONG).show();
			return false;
		} else if (serial.length() > 16) {
			Toast.makeText(this, "序列号长度不能超过16", Toast.LENGTH_LONG).show();
			return false;
		}
		final String password = pswView.getText().toString();
		if (password == null || password.length() <= 0) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		} else if (password.length() > 32) {
			Toast.makeText(this, "密码长度不能超过32", Toast.LENGTH_LONG).show();
			return false;
		}

		final String nickname = nicknameView.getText().toString();
		if (nickname == null || nickname.length() <= 0) {
			Toast.makeText(this, "设备昵称不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
        boolean ret = DeviceListView.isDeviceExists(serial);
        if (ret) {
        	Toast.makeText(this, "设备不能重复添加", Toast.LENGTH_LONG).show();
        	return false;
        } else {
        	// The bytes from Md5 of the ASCII password are turned into a String, and that String
        	// is what is both sent and stored.
        	final String passwordMd5 = new String(new Md5().digest(password, "ASCII"));
        	// Remembered so onBindResult can match the reply and build the record. Returning true
        	// only means the request was sent.
        	this.serial = serial;
        	this.password = passwordMd5;
        	this.nickname = nickname;
        	NetworkHolder.instance.getSettings().bind(serial, passwordMd5, nickname);
        }
		return true;
	}

	@Override
	protected void onDestroy() {
		NetworkHolder.instance.getSettings().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onBindRequest(String serial) {
	}

    @Override
    public final void onSettingsReply(CommandHeader cmd) {
    }

    @Override
    public final void onSettingsNotice(CommandHeader cmd) {
    }
    
	@Override
	public final void onDeviceData(int what, CalorieStats cal) {

	}

	@Override
	public final void onBindResult(int code, String serial, String nickname) {
		// Success is acted on only for the serial this screen requested. Replies for other
		// serials, or after the pending serial was cleared, are dropped.
		if (code == 0) {
			if (this.serial != null && this.serial.equals(serial)) {
				DeviceRecord r = new DeviceRecord();
				r.device.serial = this.serial;
				r.device.password = this.password;
				r.device.nickname = this.nickname;
				// The record's update time is the local time the success arrived, in the form
				// yyyy-MM-dd HH:mm:ss.
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				r.device.updateTime = sdf.format(new Date());
				// Cleared before handing over, so a repeated success reply cannot add the record
				// twice.
				this.serial = null;
				// The drawer callback receives the record, then the drawer is toggled and this
				// screen closes.
				TopBarManager.getInstance().getDrawerCallback().addDevice(r);
				TopBarManager.getInstance().toggleDrawer();
				finish();
			}
		} else {
			// Codes 91, 92, 93 and 99 each show a toast. Any other nonzero code is ignored,
			// leaving the form and the pending serial as they are.
			switch (code) {
			case 91:
				Toast.makeText(this, "设备ID不存在", Toast.LENGTH_LONG).show();
				break;

			case 92:
				Toast.makeText(this, "观察设备的用户数超过限制", Toast.LENGTH_LONG).show();
				break;

			case 99:
				Toast.makeText(this, "设备ID不存在", Toast.LENGTH_LONG).show();
				break;

			case 93:
				Toast.makeText(this, "设备过期", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public final void onLocation(LocationRecord lr) {

	}

	@Override
	public final void onStatus(StatusFrame frame) {

	}
}
