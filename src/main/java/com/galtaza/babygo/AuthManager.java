/*
 * Wraps Baidu Frontia authorization for the Baidu media type behind a lazily created singleton.
 * init runs Frontia.init with the API key from manifest metadata, retrying on later calls until it
 * succeeds. It then stores the context and loads the device user id from preferences, falling back
 * to a default id when the stored value is empty. authorize requests the basic and netdisk scopes;
 * isAuthorized and clearAuthorization act on the same media type.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.content.Context;

import com.app.util.AppUtils;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaAuthorizationListener.AuthorizationListener;

import java.util.ArrayList;
import java.util.List;

public final class AuthManager {
	private static AuthManager instance = null;
	/**
	 * Stays false while Frontia.init fails, so each later init call tries again.
	 */
	private static Boolean initialized = false;
	
	private FrontiaAuthorization authorization = null;
	Context context;
	
	String userId = "unlogin_username_android";
	
	/**
	 * The authorization object is fetched once, when the first getInstance call builds the
	 * singleton.
	 */
	private AuthManager () {
		authorization = Frontia.getAuthorization();
	}
	
	public static AuthManager getInstance() {
		if (instance == null) { 
            instance = new AuthManager(); 
        } 
        return instance;
	}
	
	public static Boolean init(Context context) {
		if (!initialized) {
			initialized = Frontia.init(context, BindPrefs.getMetaDataString(context, "com.baidu.lbsapi.API_KEY")); 
		}
		
		AuthManager instance = getInstance();
		instance.context = context;
		instance.userId = AppUtils.readPref(instance.context, "device_userid");
        
        if (instance.userId.length() <= 0) {
        	instance.userId = "unlogin_username_android";
        }
		
		return initialized;
	}
	
	public final void authorize(Activity activity, AuthorizationListener listener) {
        final List<String> scopes = new ArrayList<String>();
        scopes.add("basic");
        scopes.add("netdisk");
        
        // BindAuthListener receives this manager and the caller's listener along with the
        // authorization result.
        authorization.authorize(activity, MediaType.BAIDU.toString(), scopes, new BindAuthListener(this, listener));
	}
	
	public final void ensureAuthorized() {
		if (!this.isAuthorized()) {
			
		}
	}
	
	public final Boolean isAuthorized() {
		Boolean isAuthorized = false;
		if (authorization != null) { 
			isAuthorized = authorization.isAuthorizationReady(MediaType.BAIDU.toString());
		} 
		return isAuthorized;
	}
	
	public final void clearAuthorization() {
		if (authorization != null) { 
        	authorization.clearAuthorizationInfo(MediaType.BAIDU.toString());
        } 
	}

	public final String getUserId() {
		return userId;
	}
}
