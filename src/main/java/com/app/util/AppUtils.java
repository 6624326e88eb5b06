/*
 * Small Android helpers: read and write string values and read string sets in one private
 * preferences file, and check for an active connected network.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.Set;

public final class AppUtils
{

	public static String readPref(Context appCtx, String key)
	{
		String pref = "";

		// All three preference helpers open the same file, so what writePref stores is what
		// readPref and readPrefSet see.
		SharedPreferences prefs = appCtx.getSharedPreferences("MyPrefsFile",
			Context.MODE_PRIVATE);
		pref = prefs.getString(key, ""); // "" is the default value.
		return pref;
	}

	public static void writePref(Context appCtx, String key, String value)
	{
		SharedPreferences prefs = appCtx.getSharedPreferences("MyPrefsFile",
			Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	public static boolean isNetworkConnected(Context appCtx)
	{
		boolean connected = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The active network must exist, be available and be connected; any exception,
			// including a missing service, leaves the result false.
			if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected())
			{
				connected = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return connected;
	}

	public static Set readPrefSet(Context appCtx, String key)
	{
		Set set = null;

		SharedPreferences prefs = appCtx.getSharedPreferences("MyPrefsFile",
			Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		set = prefs.getStringSet(key, null);
		return set;
	}


}
