package com.galtaza.babygo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.util.Md5;
import com.app.util.AppUtils;
import com.b.c.api.LoginListener;
import com.b.c.net.NetworkHolder;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import trackingserver.TrackingServer;

/** Shared steps of the app's tests: the stand-in server, saved trackers and waiting on the main looper. */
public final class AppTestSupport {
    /** Trackers of stubs/trackingserver/trackers.txt: serial, password. */
    static final String T1 = "860000000000001", T1_PASSWORD = "123456";
    static final String T2 = "860000000000002", T2_PASSWORD = "654321";
    static final String T3_EXPIRED = "860000000000003", T3_PASSWORD = "111111";

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Port 0 lets the system pick a free port, which is returned after the socket closes. Tests
     * that need no server point the app at it.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void pointAt(int port) {
        AppUtils.writePref(app(), "server_list", "127.0.0.1:" + port);
    }

    static TrackingServer startServer() throws Exception {
        TrackingServer server = new TrackingServer();
        // The server takes any free port and the app is pointed there before any activity starts.
        pointAt(server.start(0));
        return server;
    }

    /** Saves trackers as the drawer list stores them, given as serial, password, nickname; the first is bound. */
    static void saveTrackers(String... fields) {
        // Fields come in threes; a count that is not a multiple of three throws on the last,
        // incomplete tracker.
        Set<String> all = new HashSet<String>();
        for (int i = 0; i < fields.length; i += 3) {
            // Ten ';'-separated fields: serial, password md5, head path, update time, nickname,
            // then the profile values, weight last.
            all.add(fields[i] + ";" + md5(fields[i + 1]) + ";null;2026-12-01 08:00;" + fields[i + 2] + ";m;1岁;m;60cm;10kg");
        }
        // The set itself carries no order; which tracker is bound comes from device_serial below.
        app().getSharedPreferences("MyPrefsFile", 0).edit().putStringSet("all_devices", all).commit();
        // The first triple is the bound tracker.
        AppUtils.writePref(app(), "device_serial", fields[0]);
        AppUtils.writePref(app(), "device_pwd", md5(fields[1]));
        AppUtils.writePref(app(), "device_nick", fields[2]);
    }

    static String md5(String password) {
        // Must give the exact string the app saves, because the saved entries are compared with
        // it.
        return new String(new Md5().digest(password, "ASCII"));
    }

    /** Starts MainActivity and waits until it has logged in to the server that server_list names. */
    static MainActivity startMain() {
        // An array so the anonymous listener can set it; once a login returns code 0 it stays
        // true.
        final boolean[] loggedIn = { false };
        // Added before the activity is built so the first login result is not missed.
        NetworkHolder.instance.getLoginClient().addListener(new LoginListener() {
            @Override
            public void onLogin(int code) {
                loggedIn[0] |= code == 0;
            }

            @Override
            public void onRedirect(String url) {
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("login", () -> loggedIn[0]);
        return activity;
    }

    /** A frame as the server sends it: 0x80, 0, command and body length little-endian, then the body. */
    public static byte[] frame(int command, byte[] body) {
        // An 8-byte header, then the body. E.g. command 15 with a 3-byte body: 80 00 0F 00 03 00
        // 00 00, then the 3 bytes.
        return ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x80).put((byte) 0)
                .putShort((short) command).putInt(body.length).put(body).array();
    }

    /** Reads one frame and returns its command. */
    public static int readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // The body length sits at offset 4. The body is read and dropped so the stream is left at
        // the next frame.
        in.readFully(new byte[h.getInt(4)]);
        // getShort is signed, so a command above 32767 comes back negative.
        return h.getShort(2);
    }

    /** A new DeviceManager, loaded from the saved preferences, as after a restart. */
    static DeviceManager reload() throws Exception {
        // Clears the singleton so getInstance builds a fresh one; anything the old instance held
        // is lost.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DeviceManager manager = DeviceManager.getInstance();
        manager.setContext(app());
        manager.loadDevices();
        return manager;
    }

    /** Starts MainActivity and waits until the saved tracker is bound: its battery shows. */
    static MainActivity startBound(TrackingServer server) {
        MainActivity main = startMain();
        // Requires exactly one received(15). If a second one arrives before the check, this never
        // holds and times out.
        idleUntil("the saved tracker bound", () -> server.received(15) == 1 && text(main, R.id.radar_battery).startsWith("剩余电量"));
        return main;
    }

    /** Taps the tracker with this serial in the drawer's list. */
    static void tap(MainActivity main, String serial) {
        ListView list = (ListView) main.findViewById(R.id.device_listview);
        // Clicks every row with this serial; if no row matches, nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceRecord) list.getAdapter().getItem(i)).device.serial.equals(serial)) {
                // A fresh row view is built for the click, and the position doubles as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds; fails after 20 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is wall time because the server answers on real threads; the looper clock
        // is advanced separately.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Advances the paused looper clock so delayed posts fire, then sleeps so socket
            // threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so the test fails without declaring
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }
}
