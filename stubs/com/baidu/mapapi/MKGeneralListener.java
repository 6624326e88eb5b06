// Stand-in for the map SDK's general listener: network and key-permission reports.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int state);

    void onGetPermissionState(int state);
}
