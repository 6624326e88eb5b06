/*
 * Checks how LoginSession handles login replies, first by feeding onData directly with a set
 * state, then through a loopback peer. A listener records each login code and redirect.
 */
package com.b.c.net;

import static com.galtaza.babygo.AppTestSupport.frame;
import static com.galtaza.babygo.AppTestSupport.idleUntil;
import static com.galtaza.babygo.AppTestSupport.readFrame;
import static org.junit.Assert.assertEquals;

import com.app.core.util.Md5;
import com.b.c.api.LoginListener;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> redirects = new ArrayList<String>();
    private final LoginListener listener = new LoginListener() {
        public void onLogin(int code) {
            codes.add(code);
        }

        public void onRedirect(String url) {
            redirects.add(url);
        }
    };

    /**
     * A login reply body: the code as a little-endian int followed by zeros, 36 bytes in all.
     */
    private static byte[] reply(int code) {
        return ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN).putInt(code).array();
    }

    @Test
    public void code98RedirectsAndOtherCodesEndTheLogin() {
        LoginSession session = new LoginSession();
        session.addListener(listener);
        session.state = 2;
        // Code 98 under command 6 reports a redirect and drops the state to 0 without calling
        // onLogin; an address is reported though the reply holds nothing beyond the code.
        session.onData(6, reply(98), 36);
        assertEquals(Arrays.asList("http://www.portal.example"), redirects);
        assertEquals(0, session.state);
        assertEquals(0, codes.size());

        session.state = 2;
        // The same body under command 7 is not taken as a login reply and leaves the state at 2.
        session.onData(7, reply(0), 36);
        assertEquals(2, session.state);
        // Any other code under 6 reaches onLogin and also ends at state 0.
        session.onData(6, reply(7), 36);
        assertEquals(Arrays.asList(7), codes);
        assertEquals(0, session.state);
    }

    @Test(expected = IllegalArgumentException.class)
    public void theDigestRefusesACharsetTheRuntimeLacks() {
        // An unknown charset name surfaces as IllegalArgumentException.
        new Md5().digest("token", "no-such-charset");
    }

    @Test
    public void code54SendsTheLoginAgainOnTheSameConnection() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final int[] logins = { 0 };
        Thread peer = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // The peer counts frames of type 5, the login requests, before each answer.
                logins[0] += readFrame(in) == 5 ? 1 : 0;
                // Code 54 makes the session send its login again on this same socket; only the
                // following 0 reaches onLogin, leaving the state at 3.
                out.write(frame(6, reply(54)));
                logins[0] += readFrame(in) == 5 ? 1 : 0;
                out.write(frame(6, reply(0)));
                in.read();
            } catch (Exception ignored) {
                // the test ended
            }
        });
        peer.start();
        NetworkHolder.instance.start(RuntimeEnvironment.getApplication());
        NetworkHolder.instance.getLoginClient().addListener(listener);
        // login returns 0 once the attempt is under way; the server's answer arrives later through
        // the listener.
        assertEquals(0, NetworkHolder.instance.getLoginClient().login("127.0.0.1:" + server.getLocalPort(), "user", "token", "app"));

        idleUntil("the login", () -> !codes.isEmpty());
        assertEquals(Arrays.asList(0), codes);
        assertEquals(2, logins[0]);
        assertEquals(3, NetworkHolder.instance.session.state);
        server.close();
    }
}
