/*
 * Resolves a fixed host name and, unless it resolves to one fixed address, logs in at port 2810 on
 * that address with the current user id. Resolution and login failures are only printed.
 */
package com.galtaza.babygo;

import com.b.c.net.NetworkHolder;

import java.net.InetAddress;

final class HostCheckTask implements Runnable {
	final MainActivity activity;
	
	HostCheckTask(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			InetAddress addr = InetAddress.getByName("ub01.example");
			String ip = addr.getHostAddress();
			
			if (!ip.equalsIgnoreCase("203.0.113.10")) {
				NetworkHolder.instance.getLoginClient().login(ip + ":2810",
					AuthManager.getInstance().getUserId(),
					"111111", "usernick_android");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
