/*
 * Dispatches device RPC calls by method name in handle, which returns an ok or fail reply, or null
 * when the method is not one it serves. All calls and reset run under the object's lock, but each
 * download Task runs on rpc.dev.jobs and shares its volatile status, size and rate fields with the
 * handlers. A worker keeps copying only while status stays 2, so pause, delete and reset stop it
 * by setting 3. Channel records, PTZ positions and push subscriptions stay in memory until reset
 * clears them.
 */
package nasdevice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static nasdevice.NasRpc.fail;
import static nasdevice.NasRpc.obj;
import static nasdevice.NasRpc.ok;
import static nasdevice.NasRpc.params;

/**
 * Part of the NAS device stand-in: the download service (BTServer: http, https and ftp links are
 * fetched for real into lv/MultiMedia/Download; magnet links and torrents are accepted but, with
 * no BitTorrent engine here, fail) and the camera channels (LogicDeviceManager, with the
 * connection state found by connecting to each camera; device discovery and one-key append use
 * the cameras put on the LAN with NasDevice.addLanCamera; ptz.start/stop move a camera), and the
 * alarm push subscriptions (configManager.setConfig MobilePushNotificationCfg).
 */
class NasServices {
    static final int ERR_URL = 0x11240006;
    static final int ERR_NO_TORRENT = 0x11240005;
    static final int ERR_REDOWNLOAD = 0x11240009;
    static final int ERR_NO_TASK = 0x1124000D;
    static final String DOWNLOADS = "/lv/MultiMedia/Download";
    static final String TORRENTS = "/lv/MultiMedia/Download/.torrent";

    /** A download task; status 1 resume, 2 downloading, 3 paused, 4 failed, 5 waiting, 6 finished. */
    private final class Task implements Runnable {
        final int id;
        final String url;
        final String name;
        final long start = System.currentTimeMillis();
        volatile int status = 2;
        volatile long total;
        volatile long done;
        volatile long rate;
        volatile long end;
        volatile String error;

        Task(int id, String url, String name) {
            this.id = id;
            this.url = url;
            this.name = name;
        }

        File file() {
            return new File(rpc.files.file(DOWNLOADS), name);
        }

        @Override
        public void run() {
            if (url.toLowerCase().startsWith("magnet:") || url.startsWith("torrent:")) {
                fail("No peers: there is no BitTorrent engine on this device");
                return;
            }
            try {
                URLConnection c = new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(30000);
                long from = file().length();
                if (from > 0 && c instanceof HttpURLConnection) {
                    c.setRequestProperty("Range", "bytes=" + from + "-");
                }
                InputStream in = c.getInputStream();
                if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() != 206) {
                    from = 0;
                }
                long len = c.getContentLengthLong();
                total = len < 0 ? 0 : from + len;
                done = from;
                RandomAccessFile out = new RandomAccessFile(file(), "rw");
                try {
                    out.setLength(from);
                    out.seek(from);
                    byte[] buf = new byte[65536];
                    long t0 = System.currentTimeMillis();
                    for (int n; status == 2 && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        rate = (done - from) * 1000 / Math.max(1, System.currentTimeMillis() - t0);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                rate = 0;
                if (status == 2) {
                    total = done;
                    status = 6;
                    end = System.currentTimeMillis();
                }
            } catch (IOException e) {
                fail(e.toString());
            }
        }

        private void fail(String message) {
            error = message;
            rate = 0;
            status = 4;
        }
    }

    private final NasRpc rpc;
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int nextTask = 1;
    /** The camera on each local channel (uniqueChannel 0..CHANNELS-1); null when empty. */
    private final JsonObject[] channels = new JsonObject[NasDevice.CHANNELS];
    /** Pan, tilt and zoom of each channel's camera, in PTZ steps; and the move each one makes. */
    private final int[][] ptzPositions = new int[NasDevice.CHANNELS][3];
    private final String[] ptzMoves = new String[NasDevice.CHANNELS];
    /** Alarm push subscriptions (MobilePushNotificationCfg) by registration id. */
    private final Map<String, JsonObject> pushSubscriptions = new LinkedHashMap<String, JsonObject>();

    NasServices(NasRpc rpc) {
        this.rpc = rpc;
    }

    synchronized void reset() {
        for (Task t : tasks.values()) {
            if (t.status == 2) {
                t.status = 3;
            }
        }
        tasks.clear();
        for (int i = 0; i < channels.length; i++) {
            channels[i] = null;
            ptzPositions[i] = new int[3];
            ptzMoves[i] = null;
        }
        pushSubscriptions.clear();
    }

    synchronized JsonObject handle(String method, JsonObject req) {
        JsonObject p = params(req);
        if (method.startsWith("BTServer.")) {
            return bt(method, p);
        } else if (method.startsWith("LogicDeviceManager.")) {
            return cameras(method, p);
        } else if (method.equals("ptz.start") || method.equals("ptz.stop")) {
            return ptz(method, p);
        } else if (method.equals("configManager.setConfig") && "MobilePushNotificationCfg".equals(NasDevice.str(p, "name"))) {
            // One subscription per registration id; one with no Subscribes ends it.
            for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("table").entrySet()) {
                JsonElement subscribes = e.getValue().getAsJsonObject().get("Subscribes");
                if (subscribes == null || !subscribes.isJsonArray() || subscribes.getAsJsonArray().size() == 0) {
                    pushSubscriptions.remove(e.getKey());
                } else {
                    pushSubscriptions.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
            return ok();
        } else if (method.equals("DeviceDiscovery.start")) {
            return ok(obj("devices", NasRpc.arr(rpc.dev.lanCameras())));
        } else if (method.equals("eventManager.notify") && "AutoAppendDevice".equals(NasDevice.str(p, "code"))) {
            for (JsonObject lan : rpc.dev.lanCameras()) {
                int free = freeChannel();
                if (free < 0) {
                    break;
                }
                if (channelOf(NasDevice.str(lan, "IPv4Address")) < 0) {
                    boolean onvif = "Onvif".equalsIgnoreCase(NasDevice.str(lan, "Protocol"));
                    channels[free] = camera("System_Manager_" + NasDevice.str(lan, "SerialNo"), free, 0,
                            obj("Address", NasDevice.str(lan, "IPv4Address"), "Port", onvif ? 0 : 37777, "HttpPort", onvif ? 80 : 0,
                                    "RtspPort", onvif ? 554 : 0, "UserName", "admin", "Password", "", "ProtocolType", onvif ? "Onvif" : "Private",
                                    "Enable", true, "SerialNo", NasDevice.str(lan, "SerialNo"), "Mac", NasDevice.str(lan, "Mac"),
                                    "Name", NasDevice.str(lan, "MachineName"), "DeviceType", NasDevice.str(lan, "DeviceType")));
                }
            }
            return ok();
        }
        return null;
    }

    // ---- downloads ----

    private JsonObject taskJson(Task t) {
        JsonArray total = new JsonArray();
        total.add(t.total);
        JsonArray done = new JsonArray();
        done.add(t.done);
        return obj("id", t.id, "name", t.name, "savePath", DOWNLOADS, "total", total, "downloaded", done, "downRate", t.rate,
                "startTime", NasRpc.time(t.start), "endTime", t.end == 0 ? "" : NasRpc.time(t.end), "status", t.status,
                "error", obj("message", t.error == null ? "" : t.error), "process", t.total > 0 ? (int) (t.done * 100 / t.total) : 0,
                "type", t.status == 6 ? 2 : 1);
    }

    private JsonObject bt(String method, JsonObject p) {
        if (method.equals("BTServer.getUserConfig")) {
            rpc.files.file(TORRENTS).mkdirs();
            return ok(obj("config", obj("torrentPath", TORRENTS, "savePath", DOWNLOADS)));
        } else if (method.equals("BTServer.getMsgList")) {
            int type = p.get("type").getAsInt();
            int mask = p.get("status").getAsInt();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Task t : tasks.values()) {
                if ((mask & (1 << (t.status - 1))) != 0 && (t.status == 6 ? 2 : 1) == type) {
                    list.add(taskJson(t));
                }
            }
            return ok(obj("info", NasRpc.arr(NasFiles.page(list, p))));
        } else if (method.equals("BTServer.startDownload")) {
            String url = NasDevice.str(p, "url");
            String torrent = NasDevice.str(p, "torrentName");
            String name;
            if (!torrent.isEmpty()) {
                if (!new File(rpc.files.file(TORRENTS), torrent).isFile()) {
                    return fail(ERR_NO_TORRENT, "No such torrent");
                }
                url = "torrent:" + torrent;
                name = torrent.replaceAll("\\.torrent$", "");
            } else {
                String lower = url.toLowerCase();
                if (!(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://") || lower.startsWith("ftps://")
                        || lower.startsWith("magnet:?"))) {
                    return fail(ERR_URL, "Bad url");
                }
                name = lower.startsWith("magnet:") ? url.replaceAll(".*[?&]dn=([^&]*).*|.*", "$1") : url.replaceAll("[?#].*$", "").replaceAll(".*/", "");
                name = NasDevice.decode(name.isEmpty() ? "download-" + nextTask : name);
            }
            for (Task t : tasks.values()) {
                if (t.url.equals(url)) {
                    return fail(ERR_REDOWNLOAD, "Already in the list");
                }
            }
            Task t = new Task(nextTask++, url, name);
            tasks.put(t.id, t);
            rpc.dev.jobs.execute(t);
            return ok();
        }
        Task t = tasks.get(p.has("id") ? p.get("id").getAsInt() : -1);
        if (t == null) {
            return fail(ERR_NO_TASK, "No such download");
        }
        if (method.equals("BTServer.pauseDownload")) {
            if (t.status == 2 || t.status == 5) {
                t.status = 3;
            }
            return ok();
        } else if (method.equals("BTServer.continueDownload")) {
            if (t.status == 3 || t.status == 4) {
                t.status = 2;
                t.error = null;
                rpc.dev.jobs.execute(t);
            }
            return ok();
        } else if (method.equals("BTServer.deleteDownload")) {
            t.status = 3;
            tasks.remove(t.id);
            if (p.has("deletefile") && !p.get("deletefile").isJsonNull() && p.get("deletefile").getAsBoolean()) {
                NasFiles.delete(t.file());
            }
            return ok();
        }
        return null;
    }

    // ---- cameras ----

    /**
     * ptz.start begins a move of the camera on a channel (code Up, Down, Left, Right, LeftUp,
     * RightUp, LeftDown, RightDown, ZoomWide or ZoomTele; arg2 the speed); ptz.stop with the same
     * code ends it, which moves the camera by the speed in that direction.
     */
    private JsonObject ptz(String method, JsonObject p) {
        int c = p.get("channel").getAsInt();
        String code = NasDevice.str(p, "code");
        int[] d = PTZ_DIRECTIONS.get(code);
        if (c < 0 || c >= channels.length || channels[c] == null) {
            return fail(NasRpc.ERR_INVALID_PARAM, "No camera on channel " + c);
        } else if (d == null) {
            return fail(NasRpc.ERR_INVALID_PARAM, "No such PTZ code: " + code);
        }
        if (method.equals("ptz.start")) {
            ptzMoves[c] = code;
        } else if (code.equals(ptzMoves[c])) {
            int speed = p.get("arg2").getAsInt();
            for (int i = 0; i < 3; i++) {
                ptzPositions[c][i] += d[i] * speed;
            }
            ptzMoves[c] = null;
        }
        return ok();
    }

    private static final Map<String, int[]> PTZ_DIRECTIONS = new LinkedHashMap<String, int[]>();

    static {
        String[] codes = {"Up", "Down", "Left", "Right", "LeftUp", "RightUp", "LeftDown", "RightDown", "ZoomWide", "ZoomTele"};
        int[][] directions = {{0, 1, 0}, {0, -1, 0}, {-1, 0, 0}, {1, 0, 0}, {-1, 1, 0}, {1, 1, 0}, {-1, -1, 0}, {1, -1, 0},
                {0, 0, -1}, {0, 0, 1}};
        for (int i = 0; i < codes.length; i++) {
            PTZ_DIRECTIONS.put(codes[i], directions[i]);
        }
    }

    synchronized int[] ptzPosition(int uniqueChannel) {
        return ptzPositions[uniqueChannel].clone();
    }

    private static JsonObject camera(String deviceId, int uniqueChannel, int remoteChannel, JsonObject info) {
        return obj("DeviceID", deviceId, "DeviceInfo", info, "Enable", true, "Channel", remoteChannel, "Type", "Remote",
                "UniqueChannel", uniqueChannel);
    }

    private int freeChannel() {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] == null) {
                return i;
            }
        }
        return -1;
    }

    private int channelOf(String address) {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null && address.equals(NasDevice.str(channels[i].getAsJsonObject("DeviceInfo"), "Address"))) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject record(int i) {
        if (channels[i] != null) {
            return channels[i];
        }
        return obj("DeviceID", "", "DeviceInfo", obj("Address", "", "Port", 0, "UserName", "", "Password", "", "ProtocolType", "Private",
                "Enable", false), "Enable", false, "Channel", 0, "Type", "Remote", "UniqueChannel", i);
    }

    /** Connected when the camera accepts a TCP connection on its port (Onvif: its HTTP port). */
    private JsonObject state(int i) {
        JsonObject cam = channels[i];
        if (cam == null) {
            return obj("channel", i, "connectionState", "Empty", "errorMessage", "");
        }
        JsonObject info = cam.getAsJsonObject("DeviceInfo");
        boolean onvif = "Onvif".equalsIgnoreCase(NasDevice.str(info, "ProtocolType"));
        int port = info.get(onvif ? "HttpPort" : "Port").getAsInt();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(NasDevice.str(info, "Address"), port), 500);
            return obj("channel", i, "connectionState", "Connected", "errorMessage", "");
        } catch (IOException e) {
            return obj("channel", i, "connectionState", "Unconnect", "errorMessage", "Network");
        } catch (IllegalArgumentException e) {
            return obj("channel", i, "connectionState", "Unconnect", "errorMessage", "Address");
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    private List<Integer> wanted(JsonObject p) {
        List<Integer> out = new ArrayList<Integer>();
        JsonElement list = p.get("uniqueChannels");
        if (list == null || !list.isJsonArray()) {
            return out;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            int c = e.getAsInt();
            if (c == -1) {
                out.clear();
                for (int i = 0; i < channels.length; i++) {
                    out.add(i);
                }
                return out;
            }
            if (c >= 0 && c < channels.length) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonObject cameras(String method, JsonObject p) {
        if (method.equals("LogicDeviceManager.getCameraAll") || method.equals("LogicDeviceManager.getCamera")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            if (method.endsWith("All")) {
                for (int i = 0; i < channels.length; i++) {
                    list.add(record(i));
                }
            } else {
                for (int i : wanted(p)) {
                    list.add(record(i));
                }
            }
            return ok(obj("camera", NasRpc.arr(list)));
        } else if (method.equals("LogicDeviceManager.getCameraState")) {
            List<JsonObject> states = new ArrayList<JsonObject>();
            for (int i : wanted(p)) {
                states.add(state(i));
            }
            return ok(obj("states", NasRpc.arr(states)));
        } else if (method.equals("LogicDeviceManager.setCamera")) {
            for (JsonElement e : p.getAsJsonArray("cameras")) {
                JsonObject cam = e.getAsJsonObject();
                int c = cam.get("UniqueChannel").getAsInt();
                if (c < 0 || c >= channels.length) {
                    return fail(NasRpc.ERR_INVALID_PARAM, "No such channel");
                }
                channels[c] = NasDevice.str(cam, "DeviceID").isEmpty() ? null : cam;
            }
            return ok();
        } else if (method.equals("LogicDeviceManager.addCameraByDevice")) {
            JsonObject info = p.getAsJsonObject("DeviceInfo");
            if (info == null || NasDevice.str(info, "Address").isEmpty()) {
                return fail(NasRpc.ERR_INVALID_PARAM, "No address");
            }
            for (JsonElement e : p.getAsJsonArray("cameras")) {
                int c = e.getAsJsonObject().get("uniqueChannel").getAsInt();
                if (c < 0 || c >= channels.length || channels[c] != null) {
                    return fail(NasRpc.ERR_INVALID_PARAM, "Channel " + (c + 1) + " is not free");
                }
            }
            for (JsonElement e : p.getAsJsonArray("cameras")) {
                JsonObject m = e.getAsJsonObject();
                int c = m.get("uniqueChannel").getAsInt();
                channels[c] = camera(NasDevice.str(p, "DeviceID"), c, m.get("channel").getAsInt(), info);
            }
            return ok();
        }
        return null;
    }
}
