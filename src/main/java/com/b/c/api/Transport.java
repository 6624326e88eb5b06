/*
 * Callback set for device traffic: bind results and bind requests, settings replies and notices,
 * status frames, device data and location records, each delivered as a model object.
 */
package com.b.c.api;

import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;

public interface Transport {
    void onBindResult(int result, String serial, String nickname);

    void onSettingsReply(CommandHeader header);

    void onStatus(StatusFrame status);

    void onDeviceData(int result, CalorieStats stats);

    void onSettingsNotice(CommandHeader header);

    void onBindRequest(String serial);

    void onLocation(LocationRecord location);
}
