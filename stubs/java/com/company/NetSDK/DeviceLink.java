package com.company.NetSDK;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the vendor NetSDK (no vendor counterpart): the link to the NAS device
 * stand-in over HTTP at http://{nas.device.host (default 127.0.0.1)}:{nas.device.port}, and the
 * table that maps login handles to device sessions. Used by INetSDK and by the login component
 * stand-in (com.mm.Component).
 */
public final class DeviceLink {

    /** One logged-in device session, keyed by its login handle. */
    public static final class Session {
        public final long handle;
        public final String session;
        public final String serial;
        public final String host;
        public final int port;
        public volatile Thread listener;

        Session(long handle, String session, String serial, String host, int port) {
            this.handle = handle;
            this.session = session;
            this.serial = serial;
            this.host = host;
            this.port = port;
        }
    }

    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<Long, Session>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    private DeviceLink() {
    }

    public static String host() {
        return System.getProperty("nas.device.host", "127.0.0.1");
    }

    public static int port() {
        return Integer.getInteger("nas.device.port", 0);
    }

    /** Registers a session the device gave and returns its new login handle. */
    public static Session open(String session, String serial) {
        Session s = new Session(NEXT_HANDLE.incrementAndGet(), session, serial, host(), port());
        SESSIONS.put(s.handle, s);
        return s;
    }

    public static Session get(long handle) {
        return SESSIONS.get(handle);
    }

    public static Session close(long handle) {
        return SESSIONS.remove(handle);
    }

    /** Sends a JSON-RPC request in the name of a session and returns the device's JSON reply. */
    public static String call(Session s, String request, int waitMs) throws IOException {
        JsonObject json = new JsonParser().parse(request).getAsJsonObject();
        json.addProperty("session", s.session);
        return post(s.host, s.port, "/RPC2", json.toString(), waitMs);
    }

    public static String post(String host, int port, String path, String body, int waitMs) throws IOException {
        return exchange(host, port, path, "POST", "application/json", body.getBytes("UTF-8"), waitMs);
    }

    public static String get(String host, int port, String path, int waitMs) throws IOException {
        return exchange(host, port, path, "GET", null, null, waitMs);
    }

    /** The device answered with an HTTP status other than 200 (e.g. 401 for an unknown session). */
    public static final class StatusException extends IOException {
        public final int status;

        StatusException(int status, String text) {
            super("HTTP " + status + " " + text);
            this.status = status;
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    /** One HTTP exchange; any status other than 200 counts as a failure. */
    public static String exchange(String host, int port, String path, String method, String contentType, byte[] body,
            int waitMs)
            throws IOException {
        if (port <= 0) {
            throw new IOException("nas.device.port is not set");
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http", host, port, path).openConnection();
        c.setConnectTimeout(Math.max(1000, Math.min(waitMs, 5000)));
        c.setReadTimeout(Math.max(1000, waitMs));
        c.setRequestMethod(method);
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(body.length);
                c.setRequestProperty("Content-Type", contentType);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = c.getResponseCode();
            InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            if (code != 200) {
                throw new StatusException(code, buf.toString("UTF-8"));
            }
            return buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
