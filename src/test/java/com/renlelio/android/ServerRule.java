package com.renlelio.android;

import android.os.Looper;

import com.renlelio.android.component.ServerHost;

import org.junit.rules.ExternalResource;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in on a free port for each test, with the app's one setting pointed at it. */
public class ServerRule extends ExternalResource {
    /** The setting between tests (pom.xml): this machine, where nothing listens on port 1. */
    public static final String NOWHERE = "127.0.0.1:1";
    public Server server;

    @Override
    protected void before() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = Server.start(port);
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        System.setProperty(ServerHost.PROPERTY, NOWHERE);
        server.stop();
    }

    /**
     * Runs the main looper, where AQuery and AsyncTask deliver their results, and the clock of the
     * app's delayed tasks, until done holds (at most 15 s).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 300 && !held; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }
}
