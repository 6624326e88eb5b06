package com.b.c.api;

import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;

/**
 * Attached to a Controller with addListener and detached with removeListener.
 */
public interface Transport {
    void sendEvent(int eventId, String tag, String payload);

    void send(CommandHeader header);

    void setPolicy(StatusFrame flags);

    void deliver(int requestId, CalorieStats stats);

    void queue(CommandHeader header);

    void connectTo(String address);

    void setSink(LocationRecord sink);
}
