/*
 * Drives DeviceSession directly through onData with hand-built little-endian replies, with
 * Robolectric supplying the context for preferences. A Transport listener records which request id
 * and CalorieStats arrive and which serials bind asks for. Sending can be checked without a
 * connection, because a failed send returns 16 and a refused request returns 1.
 */
package com.b.c.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.device.model.CalorieStats;
import com.app.device.model.CommandHeader;
import com.app.device.model.LocationRecord;
import com.app.device.model.StatusFrame;
import com.app.util.AppUtils;
import com.b.c.api.Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {
    /**
     * A 15-digit serial and a 32-character password, the lengths the bind bounds below are tested
     * around.
     */
    private static final String SERIAL = "860000000000001";
    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    private final DeviceSession session = new DeviceSession();
    private final List<String> asked = new ArrayList<String>();
    private int result = -1;
    private CalorieStats stats;

    @Before
    public void listen() {
        session.context = RuntimeEnvironment.getApplication();
        session.addListener(new Transport() {
            public void onBindResult(int eventId, String tag, String payload) {
            }

            public void onSettingsReply(CommandHeader header) {
            }

            public void onStatus(StatusFrame flags) {
            }

            public void onDeviceData(int requestId, CalorieStats calorieStats) {
                result = requestId;
                stats = calorieStats;
            }

            public void onSettingsNotice(CommandHeader header) {
            }

            public void onBindRequest(String address) {
                asked.add(address);
            }

            public void onLocation(LocationRecord sink) {
            }
        });
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A motion item: date, time, signed cal, status, big-endian cal2, an unused short. */
    private static byte[] item(int hour, int minute, int second, int cal, int status, int cal2) {
        // Reversing the short before a little-endian put writes cal2 big-endian; the last two of
        // the 12 bytes stay zero.
        return le(12).put(new byte[] { 26, 12, 12, (byte) hour, (byte) minute, (byte) second, (byte) cal, (byte) status })
                .putShort(Short.reverseBytes((short) cal2)).array();
    }

    /**
     * A command-16 reply: the ints 0 and 1001, the name zero-padded to 16 bytes, then 85 zero
     * bytes; a name longer than 16 bytes would overflow the copy.
     */
    private void bindReply(String name) {
        byte[] nameBytes = new byte[16];
        System.arraycopy(name.getBytes(), 0, nameBytes, 0, name.length());
        ByteBuffer reply = le(4 + 4 + 16 + 49 + 36).putInt(0).putInt(1001).put(nameBytes);
        session.onData(16, reply.array(), reply.capacity());
    }

    @Test
    public void reply12CountsPositiveStatusesIntoTheirSlotsAndSkipsExtraBytes() {
        // Reply 12 opens with the ints 0 and 2, then two rows. Each row has its length, 6 bytes, a
        // big-endian item count, the items and any extra bytes; the length covers the extras, so
        // the 0x7F7F7F7F tail is skipped.
        ByteBuffer reply = le(4 + 4 + (4 + 8 + 24 + 4) + (4 + 8 + 12)).putInt(0).putInt(2);
        reply.putInt(8 + 24 + 4).put(new byte[6]).putShort(Short.reverseBytes((short) 2));
        reply.put(item(10, 30, 15, 5, 1, 300)).put(item(11, 0, 0, -3, -1, 999)).putInt(0x7F7F7F7F);
        reply.putInt(8 + 12).put(new byte[6]).putShort(Short.reverseBytes((short) 1));
        reply.put(item(24, 0, 0, 7, 6, 11));
        session.onData(12, reply.array(), reply.capacity());

        assertEquals(0, result);
        // status 6 counts into [6 & 3]; the negative status and the second row's hour 24 fall out.
        assertEquals(5, stats.statusCalories[1]);
        assertEquals(7, stats.statusCalories[2]);
        // The total adds cal2 of the counted items, 300 + 11 = 311, leaving out the 999 of the
        // negative status; 10:30 falls in quarter-hour slot 10 * 4 + 30 / 15 = 42.
        assertEquals(311, stats.statusCalories[4]);
        assertEquals(300, stats.calorieSlots[42]);
        int sum = 0;
        for (int slot : stats.calorieSlots) {
            sum += slot;
        }
        assertEquals(300, sum);

        // A non-zero first int with no rows still reaches the listener, as request id 93 with null
        // stats.
        session.onData(12, le(4).putInt(93).array(), 4);
        assertEquals(93, result);
        assertNull(stats);
    }

    @Test
    public void requestsKeepTheirBounds() {
        // Before any bind reply, pushes, commands and settings are refused with 1. So is a bind
        // with an empty serial, a 17-digit serial or a 31-character password, and nothing is asked
        // for.
        assertEquals(1, session.sendPushId("<android:1"));
        assertEquals(1, session.sendCommand("MODE,3"));
        assertEquals(1, session.sendSettings(new CommandHeader()));
        assertEquals(1, session.bind("", PASSWORD, "n"));
        assertEquals(1, session.bind("86000000000000123", PASSWORD, "n"));
        assertEquals(1, session.bind(SERIAL, PASSWORD.substring(1), "n"));
        assertEquals(Collections.emptyList(), asked);
        // Within bounds it is sent, which fails here without a connection.
        assertEquals(16, session.bind(SERIAL, PASSWORD, "n"));
        assertEquals(Collections.singletonList(SERIAL), asked);

        bindReply(SERIAL);
        // Once bound, a push id must be 1 to 74 characters and a command 1 to 64; settings are
        // sent too.
        assertEquals(1, session.sendPushId(""));
        assertEquals(1, session.sendPushId(new String(new char[75]).replace('\0', 'x')));
        assertEquals(16, session.sendPushId(new String(new char[74]).replace('\0', 'x')));
        assertEquals(1, session.sendCommand(""));
        assertEquals(1, session.sendCommand(new String(new char[65]).replace('\0', 'x')));
        assertEquals(16, session.sendCommand(new String(new char[64]).replace('\0', 'x')));
        assertEquals(16, session.sendSettings(new CommandHeader()));
    }

    @Test
    public void rebindBindsTheSavedTrackerOnlyWhenLoggedIn() {
        // Rebind is refused at login state 2, and at state 3 while no tracker is saved.
        NetworkHolder.instance.session.state = 2;
        assertEquals(1, session.rebind());
        NetworkHolder.instance.session.state = 3;
        assertEquals(1, session.rebind());

        AppUtils.writePref(session.context, "device_serial", "860000000000009");
        AppUtils.writePref(session.context, "device_pwd", PASSWORD);
        // An all_devices entry is five semicolon-separated fields, two of them empty here.
        session.context.getSharedPreferences("MyPrefsFile", 0).edit()
                .putStringSet("all_devices", Collections.singleton(SERIAL + ";" + PASSWORD + ";;;n")).commit();
        // The saved serial is not listed, so the first listed tracker is asked for.
        assertEquals(16, session.rebind());
        assertEquals(SERIAL, asked.get(0));

        // The bind reply stores SERIAL, so the next rebind asks for it again.
        bindReply(SERIAL);
        asked.clear();
        assertEquals(16, session.rebind());
        assertEquals(Collections.singletonList(SERIAL), asked);
    }

    @Test
    public void aBindReplyStoresASerialShorterOrLongerThanFifteen() {
        // A 7-character and a 16-character serial each land in device_serial as given.
        for (String serial : new String[] { "8600001", "8600000000000012" }) {
            session.bind(serial, PASSWORD, "n");
            bindReply(serial);
            assertEquals(serial, AppUtils.readPref(session.context, "device_serial"));
        }
    }
}
