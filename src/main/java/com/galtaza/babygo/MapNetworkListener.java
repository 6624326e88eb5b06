/*
 * Reacts to map SDK status callbacks. Network states 2 and 3 each show a long toast. The
 * permission state sets the application's mapKeyValid flag.
 */
package com.galtaza.babygo;

import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;

final class MapNetworkListener implements MKGeneralListener
{
	@Override
	public final void onGetNetworkState(int state) {
		if (state == 2) {
			Toast.makeText(BabygoApplication.getInstance().getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
		} else if (state == 3) {
			Toast.makeText(BabygoApplication.getInstance().getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public final void onGetPermissionState(int state) {
		// Any nonzero permission state marks the key invalid, but only state 102 also shows a
		// toast.
		if (state != 0) {
			if (state == 102) {
				Toast.makeText(BabygoApplication.getInstance().getApplicationContext(), "请在 BabygoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: " + state, Toast.LENGTH_LONG).show();
			}

			BabygoApplication.getInstance().mapKeyValid = false;
		} else {
			BabygoApplication.getInstance().mapKeyValid = true;
		}

	}
}
