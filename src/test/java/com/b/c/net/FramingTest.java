/*
 * Runs the app's network stack against a loopback peer thread to check that frames arrive whole
 * however the bytes are cut. Each peer ends on a blocking read, so its socket stays open until the
 * test closes the server.
 */
package com.b.c.net;

import static com.galtaza.babygo.AppTestSupport.frame;
import static com.galtaza.babygo.AppTestSupport.idleUntil;
import static com.galtaza.babygo.AppTestSupport.readFrame;
import static org.junit.Assert.assertEquals;

import com.app.core.util.ByteUtils;
import com.app.device.model.StatusFrame;
import com.galtaza.babygo.BaseFragment;
import com.net.channel.ChannelManager;
import com.net.channel.IoResult;
import com.net.channel.IoSession;
import com.net.channel.SessionHandlerAdapter;
import com.net.channel.SessionType;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FramingTest {
    /** A status notice (19, cmd 35) whose frame carries the battery value big-endian. */
    private static byte[] statusNotice(int battery) {
        // The body is the command byte 35, an int 0, 7 zero bytes and the battery, padded with
        // zeros to 54 bytes.
        ByteBuffer body = ByteBuffer.allocate(5 + 49).order(ByteOrder.LITTLE_ENDIAN).put((byte) 35).putInt(0);
        // Reversing before a little-endian put stores the battery big-endian; the listener
        // reverses it back.
        body.put(new byte[7]).putShort(Short.reverseBytes((short) battery));
        return frame(19, body.array());
    }

    @Test
    public void aSplitFrameAndTwoJoinedFramesArriveWhole() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread peer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // The peer first consumes the login frame, then answers with a 36-byte zero reply
                // under 6, which reads as login code 0.
                readFrame(in);
                out.write(frame(6, new byte[36]));
                byte[] split = statusNotice(400);
                // The first notice comes in three writes, cut after 5 and 30 bytes with 200 ms
                // pauses, so partial bytes must be held until the rest arrives.
                out.write(split, 0, 5);
                out.flush();
                Thread.sleep(200);
                out.write(split, 5, 25);
                out.flush();
                Thread.sleep(200);
                out.write(split, 30, split.length - 30);
                byte[] first = statusNotice(380);
                byte[] second = statusNotice(350);
                // The next two notices share one write and must still come out as two.
                byte[] joined = Arrays.copyOf(first, first.length + second.length);
                System.arraycopy(second, 0, joined, first.length, second.length);
                out.write(joined);
                in.read();
            } catch (Exception ignored) {
                // the test ended
            }
        });
        peer.start();
        final List<Integer> batteries = new ArrayList<Integer>();
        NetworkHolder.instance.getSettings().addListener(new BaseFragment() {
            @Override
            public void onStatus(StatusFrame frame) {
                batteries.add((int) ByteUtils.reverseShort(frame.battery));
            }
        });
        NetworkHolder.instance.start(RuntimeEnvironment.getApplication());
        NetworkHolder.instance.getLoginClient().login("127.0.0.1:" + server.getLocalPort(), "user", "token", "app");

        idleUntil("three status notices", () -> batteries.size() == 3);
        // The batteries must come in sending order.
        assertEquals(Arrays.asList(400, 380, 350), batteries);
        server.close();
    }

    @Test
    public void bytesLeftBufferedArriveWhenTheirCountIsAskedForAndReadingGoesOn() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final CountDownLatch more = new CountDownLatch(1);
        Thread peer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                OutputStream out = socket.getOutputStream();
                out.write(new byte[12]);
                more.await();
                out.write(new byte[4]);
                socket.getInputStream().read();
            } catch (Exception ignored) {
                // the test ended
            }
        });
        peer.start();
        final List<Integer> lengths = Collections.synchronizedList(new ArrayList<Integer>());
        ChannelManager manager = new ChannelManager();
        manager.start();
        // onResult asks for 4 bytes. onData's return value is how many bytes it took, so returning
        // 0 on the first delivery leaves all 12 in the buffer.
        IoSession session = manager.openSession(SessionType.IST_TCP, new SessionHandlerAdapter() {
            @Override
            public void onResult(IoResult result, IoSession session) {
                session.requestBytes(4);
            }

            @Override
            public int onData(IoResult result, IoSession session, byte[] data, int offset, int length) {
                lengths.add(length);
                // The first 12 bytes are left buffered; the second delivery takes them and asks for 4 more.
                if (lengths.size() == 2) {
                    session.requestBytes(4);
                }
                return lengths.size() == 1 ? 0 : length;
            }
        });
        session.connect("127.0.0.1", server.getLocalPort(), 0);
        idleUntil("the first delivery", () -> lengths.size() == 1);
        Thread.sleep(100);
        // The peer is still waiting on the latch, so this delivery can only come from the 12
        // buffered bytes.
        session.requestBytes(12);
        idleUntil("the buffered bytes", () -> lengths.size() == 2);
        // Only now does the peer send 4 more, which reading must pick up after the buffered bytes
        // were taken.
        more.countDown();
        idleUntil("the next 4 bytes", () -> lengths.size() == 3);
        // The first delivery carried all 12 bytes though only 4 had been asked for.
        assertEquals(Arrays.asList(12, 12, 4), lengths);
        server.close();
    }
}
