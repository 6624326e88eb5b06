/*
 * Device operations that each return an int status code, plus registration of the Transport
 * listeners that receive device callbacks.
 */
package com.b.c.api;

import com.app.device.model.CommandHeader;

public interface Controller {
    int bind(String serial, String password, String nickname);

    int sendSettings(CommandHeader header);

    int requestData(short cmd, byte dataTypeMask, byte calorieFlags);

    int rebind();

    int sendCommand(String command);

    int sendPushId(String pushId);

    boolean addListener(Transport transport);

    void removeListener(Transport transport);
}
