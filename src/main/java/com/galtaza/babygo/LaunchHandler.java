/*
 * Runs LaunchActivity steps by message code: 1000 checks login, 1001 enters the main screen, 1002
 * displays; any other code only reaches the base handler.
 */
package com.galtaza.babygo;

import android.os.Handler;
import android.os.Message;

final class LaunchHandler extends Handler {
	final LaunchActivity activity;
	
	LaunchHandler(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1000:
				activity.checkLogin();
				break;
			case 1001:
				activity.enterMain();
				break;
			case 1002:
				activity.display();
				break;
		}
		
		super.handleMessage(msg);
	}
}
