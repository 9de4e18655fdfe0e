package nasdevice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the NAS device stand-in: the JSON-RPC methods (reply envelope {id, session, result,
 * params | error{code,message}}), the system, user, token, upgrade and storage methods. File and
 * media methods are in NasFiles, download tasks and cameras in NasServices.
 */
class NasRpc {
    static final int ERR_NO_METHOD = 268894209;
    static final int ERR_INVALID_PARAM = 268894210;
    static final int ERR_INVALID_OBJECT = 268894211;
    static final int ERR_NO_STORAGE = 268632080;

    /** A logical volume of the storage pool: name and size in MB. */
    static final class Lv {
        String name;
        long totalMB;

        Lv(String name, long totalMB) {
            this.name = name;
            this.totalMB = totalMB;
        }
    }

    final NasDevice dev;
    final NasFiles files;
    final NasServices services;
    private final AtomicLong nextInstance = new AtomicLong(0x1a000);
    private final Map<Long, String> storageObjects = new ConcurrentHashMap<Long, String>();

    // storage (guarded by this)
    private final boolean hasDisk;
    private String pool;
    private final List<Lv> lvs = new ArrayList<Lv>();

    // firmware
    private final String version = "2.600.0000.1.R";
    private final String newVersion;
    private long upgradeStart;

    NasRpc(NasDevice dev, String storage, String firmware) {
        this.dev = dev;
        this.files = new NasFiles(this);
        this.services = new NasServices(this);
        this.newVersion = firmware;
        hasDisk = !"none".equals(storage);
        if ("ready".equals(storage)) {
            pool = "StoragePool1";
            lvs.add(new Lv("Monitor", 5120));
            lvs.add(new Lv("MultiMedia", (diskMB() - 5120) / 2));
        }
    }

    void createFolders() {
        synchronized (this) {
            for (Lv lv : lvs) {
                makeLvFolder(lv.name);
            }
        }
        new File(dev.root, "lv").mkdirs();
    }

    private void makeLvFolder(String name) {
        File lv = new File(new File(dev.root, "lv"), name);
        lv.mkdirs();
        if (name.equals("MultiMedia")) {
            for (String sub : new String[] {"Photo", "Music", "Movie", "Download"}) {
                new File(lv, sub).mkdirs();
            }
        }
    }

    // ---- envelope ----

    static JsonObject ok(JsonElement params) {
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        r.add("params", params == null ? JsonNull.INSTANCE : params);
        return r;
    }

    static JsonObject ok() {
        return ok(null);
    }

    static JsonObject fail(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", false);
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        r.add("error", e);
        return r;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray arr(List<? extends Object> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            if (o instanceof JsonElement) {
                a.add((JsonElement) o);
            } else {
                a.add(String.valueOf(o));
            }
        }
        return a;
    }

    static JsonObject params(JsonObject req) {
        JsonElement p = req.get("params");
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    JsonObject handle(NasDevice.Session s, JsonObject req) {
        JsonObject reply;
        try {
            reply = call(s, NasDevice.str(req, "method"), req);
        } catch (RuntimeException e) {
            reply = fail(ERR_INVALID_PARAM, "Invalid params: " + e);
        }
        if (req.has("id")) {
            reply.add("id", req.get("id"));
        }
        reply.addProperty("session", s.id);
        return reply;
    }

    private JsonObject call(NasDevice.Session s, String method, JsonObject req) {
        if (method.endsWith(".factory.instance")) {
            return instance(method, req);
        }
        if (method.equals("system.multicall")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("params")) {
                JsonObject one = e.getAsJsonObject();
                JsonObject r = call(s, NasDevice.str(one, "method"), one);
                r.add("id", one.get("id"));
                out.add(r);
            }
            return ok(out);
        }
        JsonObject r = system(s, method, req);
        if (r == null) {
            r = storage(method, req);
        }
        if (r == null) {
            r = files.handle(s, method, req);
        }
        if (r == null) {
            r = services.handle(method, req);
        }
        return r != null ? r : fail(ERR_NO_METHOD, "Method not found: " + method);
    }

    /** *.factory.instance: a new object id in result (devStorage instances name a disk). */
    private JsonObject instance(String method, JsonObject req) {
        if (method.startsWith("devStorage.")) {
            String name = NasDevice.str(params(req), "name");
            if (!hasDisk || !name.equals("/dev/sda")) {
                return fail(ERR_INVALID_PARAM, "No such disk: " + name);
            }
        }
        long id = nextInstance.incrementAndGet();
        storageObjects.put(id, method.substring(0, method.indexOf('.')));
        JsonObject r = new JsonObject();
        r.addProperty("result", id);
        return r;
    }

    /** True when the request's object is an instance of the given class of object. */
    boolean isInstance(JsonObject req, String clazz) {
        long id = req.has("object") && !req.get("object").isJsonNull() ? req.get("object").getAsLong() : 0;
        return clazz.equals(storageObjects.get(id));
    }

    // ---- system ----

    private JsonObject system(NasDevice.Session s, String method, JsonObject req) {
        JsonObject p = params(req);
        if (method.equals("global.keepAlive")) {
            return ok(obj("timeout", 60));
        } else if (method.equals("global.logout")) {
            dev.sessions.remove(s.id);
            return ok();
        } else if (method.equals("magicBox.getDeviceType")) {
            return ok(obj("type", dev.type));
        } else if (method.equals("magicBox.getSerialNo")) {
            return ok(obj("sn", dev.serial));
        } else if (method.startsWith("magicBox.") && !isInstance(req, "magicBox")) {
            return fail(ERR_INVALID_OBJECT, "Invalid object");
        } else if (method.equals("magicBox.getSoftwareVersion")) {
            return ok(obj("version", obj("Build", "190627", "BuildDate", "2019-06-27", "Version", currentVersion(), "WebVersion", "3.2.1.5")));
        } else if (method.equals("magicBox.reboot")) {
            dev.sessions.clear();
            return ok();
        } else if (method.equals("magicBox.resetSystem")) {
            dev.password = "";
            services.reset();
            files.reset();
            dev.tokens.clear();
            dev.sessions.clear();
            return ok();
        } else if (method.equals("configManager.getConfig")) {
            if ("ChannelTitle".equals(NasDevice.str(p, "name"))) {
                JsonArray titles = new JsonArray();
                for (int i = 0; i < NasDevice.CHANNELS; i++) {
                    titles.add(obj("Name", String.format("Channel %02d", i + 1)));
                }
                return ok(obj("table", titles));
            }
            if (!"NAS_NET_CONF".equals(NasDevice.str(p, "name"))) {
                return fail(ERR_INVALID_PARAM, "No such config");
            }
            JsonObject eth0 = obj("IfrName", "eth0", "IPAddress", dev.host, "SubnetMask", "255.255.255.0", "DefaultGateway", dev.host,
                    "Dhcp", 0, "DnsServer1", dev.host, "DnsServer2", "", "Mac", dev.mac, "BSSID", "");
            JsonArray net = new JsonArray();
            net.add(eth0);
            return ok(obj("table", obj("ActiveNetLink", "eth0", "NetWork", net)));
        } else if (method.equals("userManager.getUserInfo")) {
            if (!dev.user.equals(NasDevice.str(p, "name"))) {
                return fail(268632070, "User not exist");
            }
            List<String> rights = new ArrayList<String>();
            for (String r : new String[] {"File", "Photo", "Movie", "Music", "Download", "Surveillance", "Settings"}) {
                rights.add(r);
            }
            return ok(obj("user", obj("Id", 1, "Name", dev.user, "Group", "admin", "Memo", "", "Anonymous", false, "Reserved", true,
                    "Sharable", true, "AuthorityList", arr(rights))));
        } else if (method.equals("TokenManager.makeToken")) {
            if (NasDevice.str(p, "uuid").isEmpty()) {
                return fail(ERR_INVALID_PARAM, "No uuid");
            }
            return ok(obj("token", dev.makeToken(NasDevice.str(p, "uuid"))));
        } else if (method.equals("CloudUpgrader.check")) {
            String state = newVersion == null || newVersion.equals(currentVersion()) ? "None" : "Regular";
            return ok(obj("info", obj("Attention", "", "CheckSum", "", "OldVersion", currentVersion(),
                    "NewVersion", state.equals("Regular") ? newVersion + ",BuildDate:2020-01-15" : "", "PackageId", "", "PackageType", "",
                    "PackageUrl", "", "State", state)));
        } else if (method.equals("CloudUpgrader.execute")) {
            synchronized (this) {
                if (newVersion == null || upgradeStart != 0) {
                    return fail(ERR_INVALID_PARAM, "No upgrade available");
                }
                upgradeStart = System.currentTimeMillis();
            }
            return ok();
        } else if (method.equals("CloudUpgrader.getState")) {
            return ok(upgradeState());
        }
        return null;
    }

    /** Upgrade progress follows the time since execute: download 10 s, then upgrade 5 s. */
    private synchronized JsonObject upgradeState() {
        if (upgradeStart == 0) {
            return obj("State", "Noupgrade", "Progress", 0);
        }
        long t = System.currentTimeMillis() - upgradeStart;
        if (t < 10000) {
            return obj("State", "Downloading", "Progress", (int) (t / 100));
        } else if (t < 15000) {
            return obj("State", "Upgrading", "Progress", (int) ((t - 10000) / 50));
        }
        return obj("State", "Succeeded", "Progress", 100);
    }

    private synchronized String currentVersion() {
        return upgradeStart != 0 && System.currentTimeMillis() - upgradeStart >= 15000 ? newVersion : version;
    }

    // ---- storage ----

    /** Disk size in MB: the size of the file system that holds the storage folder. */
    long diskMB() {
        File f = dev.root;
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : f.getTotalSpace() / (1024 * 1024);
    }

    /** MB used by the files of a volume (rounded up). */
    long usedMB(String lvName) {
        return (NasFiles.size(new File(new File(dev.root, "lv"), lvName)) + 1024 * 1024 - 1) / (1024 * 1024);
    }

    private JsonObject lvJson(Lv lv) {
        List<String> members = new ArrayList<String>();
        members.add("/dev/sda");
        return obj("Name", lv.name, "GroupName", pool, "TotalSpace", lv.totalMB, "FreeSpace", Math.max(0, lv.totalMB - usedMB(lv.name)),
                "Members", arr(members), "Memo", "", "Protocol", lv.name.equals("Monitor") ? "Monitor" : "Samba");
    }

    private long poolFreeMB() {
        long used = 0;
        for (Lv lv : lvs) {
            used += lv.totalMB;
        }
        return diskMB() - used;
    }

    private Lv lv(String name) {
        for (Lv lv : lvs) {
            if (lv.name.equals(name)) {
                return lv;
            }
        }
        return null;
    }

    private synchronized JsonObject storage(String method, JsonObject req) {
        JsonObject p = params(req);
        if (method.equals("StorageDeviceManager.getDeviceInfos")) {
            if (!isInstance(req, "StorageDeviceManager")) {
                return fail(ERR_INVALID_OBJECT, "Invalid object");
            }
            JsonArray devices = new JsonArray();
            if (hasDisk) {
                devices.add(obj("Name", "/dev/sda", "BUS", "SATA", "Capacity", (double) diskMB() * 1024 * 1024, "Firmware", "CC43",
                        "Module", "ST1000VX005", "Parent", "", "PhysicNo", 1, "SerialNo", "Z4Y" + dev.serial.hashCode(), "Media", "Disk",
                        "State", "Success"));
            }
            return ok(obj("device", devices));
        } else if (method.equals("devStorage.getSmartValue")) {
            if (!isInstance(req, "devStorage")) {
                return fail(ERR_INVALID_OBJECT, "Invalid object");
            }
            JsonArray values = new JsonArray();
            String[] names = {"Raw_Read_Error_Rate", "Spin_Up_Time", "Reallocated_Sector_Ct", "Power_On_Hours", "Temperature_Celsius"};
            long hours = (System.currentTimeMillis() - dev.root.lastModified()) / 3600000L;
            String[] raws = {"0", "0", "0", String.valueOf(Math.max(0, hours)), "38"};
            int[] ids = {1, 3, 5, 9, 194};
            for (int i = 0; i < names.length; i++) {
                values.add(obj("ID", ids[i], "Name", names[i], "Current", 100, "Worst", 100, "Threshold", 6, "Predict", 0, "Raw", raws[i]));
            }
            return ok(obj("values", values));
        } else if (method.equals("devStorage.formatPatition")) {
            if (!isInstance(req, "devStorage")) {
                return fail(ERR_INVALID_OBJECT, "Invalid object");
            }
            if (pool != null) {
                return fail(ERR_INVALID_PARAM, "The disk is in a storage pool");
            }
            NasFiles.delete(new File(dev.root, "lv"));
            new File(dev.root, "lv").mkdirs();
            return ok();
        } else if (!method.startsWith("NASStorage.") || method.equals("NASStorage.addDirSpace")) {
            return null;
        }
        if (!hasDisk) {
            return fail(ERR_NO_STORAGE, "No disk");
        }
        if (method.equals("NASStorage.getWorkGroupMembers")) {
            JsonArray list = null;
            if (pool != null) {
                List<String> members = new ArrayList<String>();
                members.add("/dev/sda");
                list = new JsonArray();
                list.add(obj("Name", pool, "Members", arr(members)));
            }
            return ok(obj("FreeSpace", pool == null ? 0 : poolFreeMB(), "TotalSpace", pool == null ? 0 : diskMB(), "list", list));
        } else if (method.equals("NASStorage.getWorkGroupFreeSpace") || method.equals("NASStorage.getWorkGroupTotalSpace")) {
            if (pool == null || !pool.equals(NasDevice.str(p, "Name"))) {
                return fail(ERR_INVALID_PARAM, "No such storage pool");
            }
            return ok(obj("FreeSpace", poolFreeMB(), "TotalSpace", diskMB()));
        } else if (method.equals("NASStorage.addWorkGroup")) {
            JsonObject info = p.getAsJsonObject("info");
            if (pool != null) {
                return fail(ERR_INVALID_PARAM, "The disk is in a storage pool");
            }
            if (!info.getAsJsonArray("SubDevices").toString().contains("/dev/sda")) {
                return fail(ERR_INVALID_PARAM, "No such disk");
            }
            pool = NasDevice.str(info, "Name");
            return ok();
        } else if (method.equals("NASStorage.deleteWorkGroup")) {
            for (JsonElement n : p.getAsJsonArray("names")) {
                if (pool != null && pool.equals(n.getAsString())) {
                    pool = null;
                    lvs.clear();
                }
            }
            return ok();
        } else if (method.equals("NASStorage.createMonitorLV") || method.equals("NASStorage.createPrimaryLV")
                || method.equals("NASStorage.addLV")) {
            JsonObject info = p.getAsJsonObject("info");
            String name = method.equals("NASStorage.createMonitorLV") ? "Monitor"
                    : method.equals("NASStorage.createPrimaryLV") ? "MultiMedia" : NasDevice.str(info, "Name");
            long size = info.get("TotalSpace").getAsLong();
            if (pool == null || !pool.equals(NasDevice.str(info, "GroupName"))) {
                return fail(ERR_INVALID_PARAM, "No such storage pool");
            }
            if (name.isEmpty() || lv(name) != null || size <= 0 || size > poolFreeMB()) {
                return fail(ERR_INVALID_PARAM, "Cannot create volume " + name);
            }
            lvs.add(new Lv(name, size));
            makeLvFolder(name);
            return ok();
        } else if (method.equals("NASStorage.modifyLV")) {
            Lv lv = lv(NasDevice.str(p, "name"));
            long size = p.getAsJsonObject("info").get("TotalSpace").getAsLong();
            if (lv == null || size < usedMB(lv.name) || size - lv.totalMB > poolFreeMB()) {
                return fail(ERR_INVALID_PARAM, "Cannot resize");
            }
            lv.totalMB = size;
            return ok();
        } else if (method.equals("NASStorage.getLVInfo") || method.equals("NASStorage.getLVFreeSpace")) {
            JsonArray list = new JsonArray();
            for (Lv lv : lvs) {
                list.add(lvJson(lv));
            }
            return ok(obj("list", list));
        } else if (method.equals("NASStorage.getAvailMonitorLVInfo")) {
            Lv monitor = lv("Monitor");
            if (monitor == null) {
                return fail(ERR_NO_STORAGE, "No monitor volume");
            }
            JsonArray list = new JsonArray();
            list.add(lvJson(monitor));
            return ok(obj("list", list));
        }
        return null;
    }

    /** True when a volume with this name exists (shares are made in volumes). */
    synchronized boolean hasLv(String name) {
        return lv(name) != null;
    }

    static String mime(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
