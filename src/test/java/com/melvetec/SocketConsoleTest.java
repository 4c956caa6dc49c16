/*
 * Runs the console activity against a stub WebSocket server on a free local port, which
 * ServerHost.PROPERTY points the app at. It checks the lines the console prints when it joins and
 * when the socket ends, whether the server stops or the activity is destroyed.
 */
package com.melvetec;

import android.os.Looper;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.ServerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import stubs.server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The middleware console joins the server's WebSocket at the sync address and shows what the socket reports. */
@RunWith(RobolectricTestRunner.class)
public class SocketConsoleTest {

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time so
     * posted console updates run. It returns the text even when it never matched, so the caller's
     * assertion shows what arrived.
     */
    private static String await(TextView console, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !console.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return console.getText().toString();
    }

    private Server mServer;

    @Before
    public void serverAtTheSyncAddress() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is released at once for the stub
        // server to take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        mServer = Server.start(port);
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // The address goes back to ServerRule.NOWHERE so later tests reach no leftover server.
        System.setProperty(ServerHost.PROPERTY, ServerRule.NOWHERE);
        if (mServer != null) mServer.stop();
    }

    @Test
    public void consoleShowsTheConnectionAndItsEnd() throws Exception {
        TextView console = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.textConsole);
        // the server's greeting frame is not shown
        String joined = await(console, "Server\r\n");
        // The text before the first tab is the connection message; the greeting follows it.
        assertEquals("서버 연결 성공\r\n", joined.substring(0, joined.indexOf("\t")));
        // Clearing mServer stops tearDown from stopping it a second time.
        mServer.stop();
        mServer = null;
        // The closed line is added after everything already shown.
        assertEquals("소켓 종료 \r\n\n", await(console, "소켓 종료").substring(joined.length()));
    }

    @Test
    public void leavingTheConsoleClosesItsSocket() throws Exception {
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
        TextView console = opened.get().findViewById(R.id.textConsole);
        String joined = await(console, "Server\r\n");
        // Pausing, stopping and destroying the activity is enough to close the socket, and the
        // console still reports it.
        opened.pause().stop().destroy();
        assertEquals("소켓 종료 \r\n\n", await(console, "소켓 종료").substring(joined.length()));
    }
}
