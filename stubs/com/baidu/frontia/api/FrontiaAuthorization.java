// Stand-in for the sign-in SDK's authorization. There is no sign-in service here: authorize
// succeeds at once with a new local account, and the media type stays ready until
// clearAuthorizationInfo. Only a test's own call to failNextAuthorize makes the next authorize fail.
package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorizationListener.AuthorizationListener;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FrontiaAuthorization {
    public enum MediaType {
        BAIDU
    }

    private final Set<String> ready = new HashSet<String>();
    private final Random random = new Random();
    private int failCode = 0;
    private String failMessage = null;

    public void authorize(Activity activity, String mediaType, List<String> scopes, AuthorizationListener listener) {
        if (failMessage != null) {
            int code = failCode;
            String message = failMessage;
            failMessage = null;
            listener.onFailure(code, message);
            return;
        }
        ready.add(mediaType);
        listener.onSuccess(new FrontiaUser(String.valueOf(1000000 + random.nextInt(9000000))));
    }

    public boolean isAuthorizationReady(String mediaType) {
        return ready.contains(mediaType);
    }

    public boolean clearAuthorizationInfo(String mediaType) {
        return ready.remove(mediaType);
    }

    /** For tests: the next authorize reports this failure instead of signing in. */
    public void failNextAuthorize(int code, String message) {
        failCode = code;
        failMessage = message;
    }
}
