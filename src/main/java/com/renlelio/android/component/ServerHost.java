package com.renlelio.android.component;

/**
 * The one setting that points every host the app calls at another machine: the system property
 * "renlelio.server", host:port of the HTTP side (JSON API, syncs, WebSocket, web pages), for
 * instance "127.0.0.1:8080". Unset, the addresses written in the code stay as they are.
 * The TCP sync and the recognizer keep their ports on that host, and mail goes to SMTP_PORT there.
 */
public class ServerHost {

    public static final String PROPERTY = "renlelio.server";
    public static final int SMTP_PORT = 2525;

    public static boolean isSet() {
        String server = System.getProperty(PROPERTY);
        return server != null && server.length() > 0;
    }

    /** "scheme://host[:port]/path" of the code becomes "http://server/path" (or "ws://server/path"). */
    public static String url(String url) {
        if (!isSet()) {
            return url;
        }
        int host = url.indexOf("://") + 3;
        int path = url.indexOf('/', host);
        String scheme = url.startsWith("ws") ? "ws://" : "http://";
        return scheme + System.getProperty(PROPERTY) + (path < 0 ? "" : url.substring(path));
    }

    /** The host of a socket address in the code, or the server's host when the setting is on. */
    public static String host(String host) {
        if (!isSet()) {
            return host;
        }
        String server = System.getProperty(PROPERTY);
        int colon = server.lastIndexOf(':');
        return colon < 0 ? server : server.substring(0, colon);
    }
}
