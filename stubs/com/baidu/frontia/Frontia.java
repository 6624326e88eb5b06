// Stand-in for the sign-in and push SDK's entry point. It checks no key, and the one
// authorization object lives for the whole process.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {
    private static final FrontiaAuthorization authorization = new FrontiaAuthorization();
    private static FrontiaUser currentAccount = null;

    public static boolean init(Context ctx, String apiKey) {
        return true;
    }

    public static FrontiaAuthorization getAuthorization() {
        return authorization;
    }

    public static void setCurrentAccount(FrontiaUser user) {
        currentAccount = user;
    }
}
