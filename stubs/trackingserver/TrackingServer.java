// Stand-in for the tracking server, which commands the trackers and is not rebuilt here. It
// listens on 127.0.0.1, speaks the app's framed protocol (an 8-byte header: 0x80, 0, command as a
// little-endian short, body length as a little-endian int) and answers from the trackers listed
// in trackers.txt beside it: login, bind (91 unknown serial, 99 wrong password, 93 expired), the
// day's motion data, settings, push ids, "MODE,n" commands and keep-alives. moveTracker pushes a
// location notice to the clients bound to that tracker. Run it with: java trackingserver.TrackingServer [port]
package trackingserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackingServer {

    /** One line of trackers.txt; mode, the low-battery switch, position and push id change as the server runs. */
    public static final class Tracker {
        public final int id;
        public final String serial;
        final String password;
        final LocalDate expiry;
        final int battery;
        /** Motion items of today: hour, minute, second, status, cal, cal2. */
        final List<int[]> items = new ArrayList<int[]>();
        public volatile double latitude;
        public volatile double longitude;
        public volatile int speed;
        public volatile int mode;
        public volatile boolean lowBattery;
        public volatile String pushId = null;

        Tracker(int id, String[] f) {
            this.id = id;
            serial = f[0];
            password = f[1];
            expiry = LocalDate.parse(f[2]);
            latitude = Double.parseDouble(f[3]);
            longitude = Double.parseDouble(f[4]);
            speed = Integer.parseInt(f[5]);
            battery = Integer.parseInt(f[6]);
            mode = Integer.parseInt(f[7]);
            lowBattery = "1".equals(f[8]);
            for (String item : f[9].split(",")) {
                if (item.trim().isEmpty()) {
                    continue;
                }
                String[] parts = item.trim().split("/");
                String[] time = parts[0].split(":");
                items.add(new int[] { Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]) });
            }
        }
    }

    private final Map<String, Tracker> trackers = new LinkedHashMap<String, Tracker>();
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final int[] received = new int[256];
    private ServerSocket serverSocket;

    /** Loads trackers.txt from beside this class. */
    public TrackingServer() throws IOException {
        this(TrackingServer.class.getResourceAsStream("trackers.txt"));
    }

    public TrackingServer(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Tracker tracker = new Tracker(1001 + trackers.size(), line.split(";", -1));
            trackers.put(tracker.serial, tracker);
        }
        reader.close();
    }

    /** Listens on 127.0.0.1 at port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread thread = new Thread(this::acceptLoop, "tracking-server");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Client client : clients) {
            client.close();
        }
    }

    public Tracker tracker(String serial) {
        return trackers.get(serial);
    }

    /** How many frames of this command have arrived. */
    public synchronized int received(int command) {
        return received[command & 0xFF];
    }

    /** Moves the tracker and sends a location notice (19, cmd 38) to every client bound to it. */
    public void moveTracker(String serial, double latitude, double longitude, int speed) {
        Tracker tracker = trackers.get(serial);
        tracker.latitude = latitude;
        tracker.longitude = longitude;
        tracker.speed = speed;
        notice(tracker, 38, location(tracker));
    }

    private void notice(Tracker tracker, int cmd, byte[] body) {
        ByteBuffer out = buffer(5 + body.length).put((byte) cmd).putInt(0).put(body);
        for (Client client : clients) {
            if (client.bound == tracker) {
                client.send(19, out.array());
            }
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(client, "tracking-server-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Year since 2000, month, day, hour, minute and second of now. */
    private static byte[] now() {
        LocalDateTime t = LocalDateTime.now();
        return new byte[] { (byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond() };
    }

    /** Status frame, 49 bytes: the battery value is big-endian; type carries GPS, warning, motion and mode bits. */
    static byte[] status(Tracker t) {
        int motion = t.speed <= 0 ? 0 : t.speed < 2 ? 0x04 : t.speed < 4 ? 0x08 : 0x0C;
        int type = 0x80 | (t.lowBattery ? 0x10 : 0) | motion | (t.mode & 0x03);
        return buffer(49).put(now()).put((byte) type).putShort(Short.reverseBytes((short) t.battery)).array();
    }

    /** Location record, 36 bytes: coordinates as big-endian degrees x 60 x 30000, speed in the flags byte. */
    static byte[] location(Tracker t) {
        ByteBuffer b = buffer(36).put(now()).put((byte) 0).putInt(0).putInt(0).put((byte) t.speed).putShort((short) 0)
                .putShort((short) 0);
        b.putInt(Integer.reverseBytes((int) Math.round(t.latitude * 60 * 30000)));
        b.putInt(Integer.reverseBytes((int) Math.round(t.longitude * 60 * 30000)));
        return b.putInt(t.mode).putInt(0).array();
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a zero-padded field. */
    private static String text(byte[] body, int offset, int length) {
        int end = offset;
        while (end < offset + length && end < body.length && body[end] != 0) {
            end++;
        }
        return new String(body, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private Tracker byId(int id) {
        for (Tracker tracker : trackers.values()) {
            if (tracker.id == id) {
                return tracker;
            }
        }
        return null;
    }

    final class Client implements Runnable {
        private final Socket socket;
        volatile Tracker bound = null;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[8];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int command = h.getShort(2) & 0xFFFF;
                    byte[] body = new byte[h.getInt(4)];
                    in.readFully(body);
                    synchronized (TrackingServer.this) {
                        received[command & 0xFF]++;
                    }
                    handle(command, body, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        private void handle(int command, byte[] body, ByteBuffer in) {
            switch (command) {
            case 3:
                send(4, new byte[0]);
                break;
            case 5:
                send(6, buffer(36).putInt(0).put(body, 8, 32).array());
                break;
            case 15:
                bind(text(body, 0, 16), text(body, 16, 32));
                break;
            case 11:
                motion(byId(in.getInt()));
                break;
            case 9: {
                Tracker tracker = byId(in.getInt(0));
                send(10, buffer(20).putInt(0).put(body, 0, 16).array());
                if (tracker != null) {
                    tracker.lowBattery = (body[4] & 0x01) != 0;
                    send(18, buffer(20).putInt(0).putInt(tracker.id).put((byte) (tracker.lowBattery ? 1 : 0)).array());
                }
                break;
            }
            case 17: {
                Tracker tracker = byId(in.getInt());
                if (tracker != null) {
                    tracker.pushId = text(body, 4, 76);
                }
                break;
            }
            case 20: {
                Tracker tracker = byId(in.getInt());
                String text = new String(body, 4, body.length - 4, StandardCharsets.US_ASCII);
                if (tracker != null && text.startsWith("MODE,")) {
                    tracker.mode = Integer.parseInt(text.substring(5).trim());
                    notice(tracker, 35, status(tracker));
                }
                break;
            }
            default:
                break;
            }
        }

        private void bind(String serial, String passwordHex) {
            Tracker tracker = trackers.get(serial);
            int result = tracker == null ? 91
                    : !md5Hex(tracker.password).equalsIgnoreCase(passwordHex) ? 99
                    : tracker.expiry.isBefore(LocalDate.now()) ? 93 : 0;
            if (result != 0) {
                send(16, buffer(4).putInt(result).array());
                return;
            }
            bound = tracker;
            byte[] name = new byte[16];
            byte[] serialBytes = serial.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(serialBytes, 0, name, 0, Math.min(16, serialBytes.length));
            send(16, buffer(4 + 4 + 16 + 49 + 36).putInt(0).putInt(tracker.id).put(name).put(status(tracker))
                    .put(location(tracker)).array());
        }

        /** Reply 12: one row per motion item, with the row's item count and cal2 big-endian. */
        private void motion(Tracker tracker) {
            if (tracker == null) {
                send(12, buffer(4).putInt(91).array());
                return;
            }
            byte[] day = now();
            ByteBuffer out = buffer(8 + tracker.items.size() * 24).putInt(0).putInt(tracker.items.size());
            for (int[] item : tracker.items) {
                out.putInt(8 + 12).put(day, 0, 3).put(new byte[3]).putShort(Short.reverseBytes((short) 1));
                out.put(day, 0, 3).put((byte) item[0]).put((byte) item[1]).put((byte) item[2]);
                out.put((byte) item[4]).put((byte) item[3]).putShort(Short.reverseBytes((short) item[5])).putShort((short) 0);
            }
            send(12, out.array());
        }

        synchronized void send(int command, byte[] body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(buffer(8).put((byte) 0x80).put((byte) 0).putShort((short) command).putInt(body.length).array());
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TrackingServer server = new TrackingServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 2810);
        System.out.println("tracking server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
