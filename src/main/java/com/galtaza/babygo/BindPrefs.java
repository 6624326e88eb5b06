/*
 * Reads and writes the bind state kept in the app's default shared preferences. It also reads
 * string values from the application's manifest meta-data.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public final class BindPrefs {
	public static String logText = "";

	public static String getBindUserId(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns null when no bind user id has been saved yet.
		String userid = pref.getString("bind_userid", null);
		return userid;
	}

	/**
	 * Returns null when the context or key is null, when the package is not found, when there is
	 * no meta-data bundle, or when the key is absent.
	 */
	public static String getMetaDataString(Context ctx, String key) {
		String value = null;
		if (ctx != null && key != null) {
			try {
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA);

				Bundle metaData = null;
				if (null != ai)
					metaData = ai.metaData;
				if (null != metaData)
					value = metaData.getString(key);

			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return value;
	}

	/**
	 * Flag and user id go out in one commit, so both are stored together. The parameter is stored,
	 * not the static logText field.
	 */
	public static void saveBindState(Context ctx, String userId, boolean success) {
		// Success is stored as "ok" and failure as "not". commit writes synchronously, so both
		// values are on disk when this returns.
		String flag = success ? "ok" : "not";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("bind_flag", flag);
		edit.putString("bind_userid", userId);
		edit.commit();
	}
}
