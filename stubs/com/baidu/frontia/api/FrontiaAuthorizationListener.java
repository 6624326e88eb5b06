// Stand-in for the sign-in SDK's listener holder.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {
    interface AuthorizationListener {
        void onSuccess(FrontiaUser user);

        void onFailure(int errorCode, String errorMessage);

        void onCancel();
    }
}
