// Stand-in for the map SDK's manager. No key can be checked here, so init always reports the
// permission refused (300) to the listener and returns false.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public static final int PERMISSION_REFUSED = 300;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(PERMISSION_REFUSED);
        }
        return false;
    }
}
