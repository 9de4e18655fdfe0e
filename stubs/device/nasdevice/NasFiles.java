package nasdevice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import static nasdevice.NasRpc.arr;
import static nasdevice.NasRpc.fail;
import static nasdevice.NasRpc.obj;
import static nasdevice.NasRpc.ok;
import static nasdevice.NasRpc.params;

/**
 * Part of the NAS device stand-in: the methods that work on the storage folder. FileManager,
 * NASFileManager (delete/copy/move, answered at once, finished by alarm events 13141/13058),
 * FileCompress (unzip, event 13144, traditional zip passwords), the APK install request (event
 * 13143), shares, the privacy space (folder lv/MultiMedia/_Privacy/privacy_{user}) and the photo,
 * music and video libraries (lv/MultiMedia; people albums are the folders under
 * lv/MultiMedia/Photo/_People; photo thumbnails are made in hidden .thumb folders).
 */
class NasFiles {
    static final int ERR_EXISTS = 286466128;
    static final int ERR_TOO_LONG = 286466144;
    static final int ERR_NO_PERMISSION = 286466084;
    static final int ERR_NOT_FOUND = 286466049;
    static final int PRIVACY_PASSWORD_ERROR = 0x11240201;
    static final int PRIVACY_NEED_PASSWORD = 0x11240202;
    static final int PRIVACY_NOT_SET = 0x11240204;
    static final String PEOPLE = "/lv/MultiMedia/Photo/_People";

    private static final Set<String> IMAGES = new HashSet<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
    private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList("mp3", "wav", "aac", "m4a", "flac", "ogg", "wma", "ape", "amr"));
    private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList("mp4", "mkv", "avi", "mov", "3gp", "wmv", "flv", "rmvb", "ts", "m4v"));

    private final NasRpc rpc;
    private final NasDevice dev;
    /** user -> privacy-space password. */
    private final Map<String, String> privacyPasswords = new ConcurrentHashMap<String, String>();
    /** people album path -> name given by renameAlbum; hidden people albums. */
    private final Map<String, String> peopleNames = new ConcurrentHashMap<String, String>();
    private final Set<String> hiddenPeople = ConcurrentHashMap.newKeySet();

    NasFiles(NasRpc rpc) {
        this.rpc = rpc;
        this.dev = rpc.dev;
    }

    void reset() {
        privacyPasswords.clear();
    }

    // ---- paths ----

    /** Canonical NAS path: single slashes, no trailing slash, "/mnt/lv" read as "/lv". */
    static String norm(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.equals("/mnt/lv") || p.startsWith("/mnt/lv/")) {
            p = p.substring(4);
        }
        return p;
    }

    /** The file behind a NAS path ("/lv/...", also "/mnt/lv/..."); null for a path leaving the root. */
    File file(String nasPath) {
        String p = norm(nasPath);
        for (String seg : p.split("/")) {
            if (seg.equals("..") || seg.equals(".")) {
                return null;
            }
        }
        return p.equals("/") ? dev.root : new File(dev.root, p.substring(1));
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean hidden(String name) {
        return name.startsWith(".") || name.equals("_Privacy");
    }

    private String privacyRoot(String user) {
        return "/lv/MultiMedia/_Privacy/privacy_" + user;
    }

    private boolean inPrivacy(String path) {
        return (norm(path) + "/").startsWith("/lv/MultiMedia/_Privacy/");
    }

    /** Listing the privacy space needs the session to have opened its own space. */
    private JsonObject privacyCheck(NasDevice.Session s, String path) {
        if (!inPrivacy(path)) {
            return null;
        }
        if (!(norm(path) + "/").startsWith(privacyRoot(s.user) + "/")) {
            return fail(ERR_NO_PERMISSION, "Not your privacy space");
        }
        return s.privacyOpen ? null : fail(PRIVACY_NEED_PASSWORD, "Privacy space locked");
    }

    static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long n = 0;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                n += size(k);
            }
        }
        return n;
    }

    static boolean delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k);
            }
        }
        return f.delete() || !f.exists();
    }

    private static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("cannot create " + dst);
            }
            File[] kids = src.listFiles();
            for (File k : kids == null ? new File[0] : kids) {
                copy(k, new File(dst, k.getName()));
            }
        } else {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> out = new ArrayList<String>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    private void event(Object... kv) {
        dev.event(obj(kv));
    }

    // ---- methods ----

    JsonObject handle(NasDevice.Session s, String method, JsonObject req) {
        JsonObject p = params(req);
        if (method.startsWith("FileManager.")) {
            if (!rpc.isInstance(req, "FileManager")) {
                return fail(NasRpc.ERR_INVALID_OBJECT, "Invalid object");
            }
            return fileManager(s, method, p);
        } else if (method.equals("NASFileManager.removeFiles")) {
            final List<String> names = strings(p, "fileName");
            final String id = NasDevice.str(p, "ID");
            if (names.isEmpty()) {
                return fail(NasRpc.ERR_INVALID_PARAM, "No files");
            }
            dev.jobs.execute(new Runnable() {
                @Override
                public void run() {
                    event("code", 13141, "ID", id, "Status", removeAll(names) ? 2 : 1, "Progress", 100);
                }
            });
            return ok();
        } else if (method.equals("NASFileManager.copy") || method.equals("NASFileManager.move")) {
            return copyOrMove(method.endsWith("move"), p);
        } else if (method.equals("FileCompress.decompress")) {
            return decompress(p);
        } else if (method.equals("NASStorage.addDirSpace")) {
            JsonObject basic = p.getAsJsonObject("info").getAsJsonObject("Basic");
            String name = NasDevice.str(basic, "Name");
            if (!rpc.hasLv(NasDevice.str(basic, "LVName"))) {
                return fail(NasRpc.ERR_INVALID_PARAM, "No such volume");
            }
            File share = new File(new File(new File(dev.root, "lv"), NasDevice.str(basic, "LVName")), name);
            if (name.isEmpty() || name.contains("/")) {
                return fail(NasRpc.ERR_INVALID_PARAM, "Bad name");
            }
            return share.exists() ? fail(ERR_EXISTS, "Name exists") : share.mkdirs() ? ok() : fail(ERR_NO_PERMISSION, "Cannot create");
        } else if (method.equals("eventManager.notify") && "NASApkInstallRequest".equals(NasDevice.str(p, "code"))) {
            final String apk = NasDevice.str(p.getAsJsonObject("data"), "ApkPath");
            dev.jobs.execute(new Runnable() {
                @Override
                public void run() {
                    File f = file(apk);
                    boolean ok = false;
                    try {
                        ok = f != null && f.isFile() && ext(f.getName()).equals("apk") && zipEntries(f).contains("AndroidManifest.xml");
                    } catch (IOException e) {
                        ok = false;
                    }
                    event("code", 13143, "ApkPath", apk, "Status", ok ? 2 : 1, "Progress", 100);
                }
            });
            return ok();
        } else if (method.startsWith("NASFilePrivacySpace.")) {
            return privacy(s, method, p);
        } else if (method.startsWith("PhotoStation.")) {
            return photos(method, p);
        } else if (method.equals("MusicStation.getContentByList") || method.equals("VideoStation.getContentByList")) {
            return library(method.startsWith("Music"), p);
        }
        return null;
    }

    private JsonObject fileManager(NasDevice.Session s, String method, JsonObject p) {
        if (method.equals("FileManager.list")) {
            String path = NasDevice.str(p, "path");
            JsonObject locked = privacyCheck(s, path);
            if (locked != null) {
                return locked;
            }
            File dir = file(path);
            File[] kids = dir == null ? null : dir.listFiles();
            if (kids == null) {
                return fail(ERR_NOT_FOUND, "No such directory");
            }
            Arrays.sort(kids);
            String base = path.replaceAll("/+$", "");
            JsonArray list = new JsonArray();
            for (File k : kids) {
                if (hidden(k.getName())) {
                    continue;
                }
                String kp = base + "/" + k.getName();
                String t = NasRpc.time(k.lastModified());
                if (k.isDirectory()) {
                    list.add(obj("type", "Directory", "directory", obj("path", kp, "CreateTime", t)));
                } else {
                    list.add(obj("type", "File", "file", obj("path", kp, "Size", k.length(), "CreateTime", t, "ModifyTime", t)));
                }
            }
            return ok(obj("elementInfo", list));
        } else if (method.equals("FileManager.createDirectory")) {
            String path = NasDevice.str(p, "name");
            File f = file(path);
            String parent = norm(path).replaceAll("/[^/]*$", "");
            if (f == null || parent.isEmpty() || parent.equals("/lv")) {
                return fail(ERR_NO_PERMISSION, "Cannot create here");
            }
            if (f.getName().getBytes().length > 255 || norm(path).length() > 1024) {
                return fail(ERR_TOO_LONG, "Path too long");
            }
            if (f.exists()) {
                return fail(ERR_EXISTS, "Name exists");
            }
            return f.getParentFile().isDirectory() && f.mkdir() ? ok() : fail(ERR_NOT_FOUND, "No such directory");
        } else if (method.equals("FileManager.removeDirectory")) {
            File f = file(NasDevice.str(p, "name"));
            return f != null && f.isDirectory() && !f.equals(dev.root) && delete(f) ? ok() : fail(ERR_NOT_FOUND, "No such directory");
        } else if (method.equals("FileManager.rename")) {
            File from = file(NasDevice.str(p, "oldName"));
            File to = file(NasDevice.str(p, "newName"));
            if (from == null || to == null || !from.exists()) {
                return fail(ERR_NOT_FOUND, "No such file");
            }
            if (to.exists()) {
                return fail(ERR_EXISTS, "Name exists");
            }
            if (to.getName().getBytes().length > 255) {
                return fail(ERR_TOO_LONG, "Name too long");
            }
            return from.renameTo(to) ? ok() : fail(ERR_NO_PERMISSION, "Cannot rename");
        } else if (method.equals("FileManager.removeFiles")) {
            return removeAll(strings(p, "fileName")) ? ok() : fail(ERR_NOT_FOUND, "Not all files removed");
        }
        return null;
    }

    /** Deletes the named files and folders (never the root); false when one is missing or stays. */
    private boolean removeAll(List<String> names) {
        boolean all = true;
        for (String n : names) {
            File f = file(n);
            all &= f != null && f.exists() && !f.equals(dev.root) && delete(f);
        }
        return all;
    }

    private JsonObject copyOrMove(final boolean move, JsonObject p) {
        final String id = NasDevice.str(p, "ID");
        final File dst = file(NasDevice.str(p, "dstPath"));
        final List<String> srcs = strings(p, "srcList");
        if (dst == null || !dst.isDirectory()) {
            return fail(ERR_NOT_FOUND, "No such directory");
        }
        if (srcs.isEmpty()) {
            return fail(NasRpc.ERR_INVALID_PARAM, "No files");
        }
        final boolean overwrite = NasDevice.str(p, "option").contains("f");
        dev.jobs.execute(new Runnable() {
            @Override
            public void run() {
                boolean all = true;
                for (String n : srcs) {
                    File src = file(n);
                    if (src == null || !src.exists()) {
                        all = false;
                        continue;
                    }
                    File target = new File(dst, src.getName());
                    if (target.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator) || target.equals(src)) {
                        all = false;
                        continue;
                    }
                    if (target.exists() && !overwrite) {
                        all = false;
                        continue;
                    }
                    try {
                        if (target.exists()) {
                            delete(target);
                        }
                        if (!move || !src.renameTo(target)) {
                            copy(src, target);
                            if (move) {
                                delete(src);
                            }
                        }
                    } catch (IOException e) {
                        all = false;
                    }
                }
                event("code", 13058, "ID", id, "TaskType", move ? 2 : 1, "TaskState", all ? 2 : 1);
            }
        });
        return ok();
    }

    // ---- unzip ----

    private JsonObject decompress(JsonObject p) {
        final String id = NasDevice.str(p, "ID");
        final String srcPath = NasDevice.str(p, "srcFile");
        final String dstPath = NasDevice.str(p, "dstPath");
        final String password = NasDevice.str(p, "passwd");
        final File src = file(srcPath);
        final File dst = file(dstPath);
        if (src == null || !src.isFile() || dst == null || !dst.isDirectory()) {
            return fail(ERR_NOT_FOUND, "No such file");
        }
        dev.jobs.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                try {
                    status = unzip(src, dst, password);
                } catch (IOException e) {
                    status = 1;
                }
                event("code", 13144, "ID", id, "Type", 2, "SrcFile", srcPath, "DstPath", dstPath, "Status", status, "Progress", status == 2 ? 100 : 0);
            }
        });
        return ok();
    }

    /** One entry of a zip's central directory. */
    private static final class ZipEntryInfo {
        String name;
        int flags;
        int method;
        int time;
        long crc;
        long compressedSize;
        long localOffset;
    }

    private static int u16(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }

    private static long u32(byte[] b, int o) {
        return (u16(b, o) | (long) u16(b, o + 2) << 16) & 0xffffffffL;
    }

    private static List<ZipEntryInfo> centralDirectory(RandomAccessFile zip) throws IOException {
        int tail = (int) Math.min(zip.length(), 65557);
        byte[] end = new byte[tail];
        zip.seek(zip.length() - tail);
        zip.readFully(end);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (u32(end, i) == 0x06054b50L) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("not a zip file");
        }
        int count = u16(end, eocd + 10);
        byte[] cd = new byte[(int) u32(end, eocd + 12)];
        zip.seek(u32(end, eocd + 16));
        zip.readFully(cd);
        List<ZipEntryInfo> entries = new ArrayList<ZipEntryInfo>();
        for (int i = 0, o = 0; i < count; i++) {
            if (u32(cd, o) != 0x02014b50L) {
                throw new IOException("bad central directory");
            }
            ZipEntryInfo e = new ZipEntryInfo();
            e.flags = u16(cd, o + 8);
            e.method = u16(cd, o + 10);
            e.time = u16(cd, o + 12);
            e.crc = u32(cd, o + 16);
            e.compressedSize = u32(cd, o + 20);
            int nameLen = u16(cd, o + 28);
            e.localOffset = u32(cd, o + 42);
            e.name = new String(cd, o + 46, nameLen, (e.flags & 0x800) != 0 ? "UTF-8" : "ISO-8859-1");
            entries.add(e);
            o += 46 + nameLen + u16(cd, o + 30) + u16(cd, o + 32);
        }
        return entries;
    }

    private static List<String> zipEntries(File f) throws IOException {
        RandomAccessFile zip = new RandomAccessFile(f, "r");
        try {
            List<String> names = new ArrayList<String>();
            for (ZipEntryInfo e : centralDirectory(zip)) {
                names.add(e.name);
            }
            return names;
        } finally {
            zip.close();
        }
    }

    /** Unzips src into dst: 2 done, 1 failed, 3 a password is needed, 4 the password is wrong. */
    static int unzip(File src, File dst, String password) throws IOException {
        RandomAccessFile zip = new RandomAccessFile(src, "r");
        try {
            List<ZipEntryInfo> entries = centralDirectory(zip);
            for (ZipEntryInfo e : entries) {
                if ((e.flags & 1) != 0 && password.isEmpty()) {
                    return 3;
                }
            }
            for (ZipEntryInfo e : entries) {
                File out = new File(dst, e.name);
                if (!out.getCanonicalPath().startsWith(dst.getCanonicalPath() + File.separator)) {
                    return 1;
                }
                if (e.name.endsWith("/")) {
                    out.mkdirs();
                    continue;
                }
                byte[] local = new byte[30];
                zip.seek(e.localOffset);
                zip.readFully(local);
                byte[] data = new byte[(int) e.compressedSize];
                zip.seek(e.localOffset + 30 + u16(local, 26) + u16(local, 28));
                zip.readFully(data);
                if ((e.flags & 1) != 0) {
                    data = zipDecrypt(data, password, (e.flags & 8) != 0 ? (e.time >> 8) & 0xff : (int) (e.crc >>> 24));
                    if (data == null) {
                        return 4;
                    }
                }
                byte[] plain = e.method == 0 ? data : inflate(data);
                CRC32 crc = new CRC32();
                crc.update(plain);
                if (crc.getValue() != e.crc) {
                    return (e.flags & 1) != 0 ? 4 : 1;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    os.write(plain);
                } finally {
                    os.close();
                }
            }
            return 2;
        } finally {
            zip.close();
        }
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inf = new Inflater(true);
        inf.setInput(Arrays.copyOf(data, data.length + 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inf.end();
        }
        return out.toByteArray();
    }

    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    /** Traditional PKWARE zip decryption; null when the 12-byte header does not check out. */
    private static byte[] zipDecrypt(byte[] data, String password, int check) throws IOException {
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte b : password.getBytes("UTF-8")) {
            updateKeys(keys, b & 0xff);
        }
        if (data.length < 12) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int t = (keys[2] | 2) & 0xffff;
            int c = (data[i] ^ ((t * (t ^ 1)) >>> 8)) & 0xff;
            updateKeys(keys, c);
            out[i] = (byte) c;
        }
        return (out[11] & 0xff) == check ? Arrays.copyOfRange(out, 12, out.length) : null;
    }

    private static void updateKeys(int[] k, int c) {
        k[0] = (k[0] >>> 8) ^ CRC_TABLE[(k[0] ^ c) & 0xff];
        k[1] = (k[1] + (k[0] & 0xff)) * 134775813 + 1;
        k[2] = (k[2] >>> 8) ^ CRC_TABLE[(k[2] ^ (k[1] >>> 24)) & 0xff];
    }

    // ---- privacy space ----

    private JsonObject privacy(NasDevice.Session s, String method, JsonObject p) {
        String pw = privacyPasswords.get(s.user);
        if (method.equals("NASFilePrivacySpace.access")) {
            return pw == null ? fail(PRIVACY_NOT_SET, "Privacy space not set up")
                    : s.privacyOpen ? ok() : fail(PRIVACY_NEED_PASSWORD, "Password needed");
        } else if (method.equals("NASFilePrivacySpace.authenticate")) {
            if (pw == null) {
                return fail(PRIVACY_NOT_SET, "Privacy space not set up");
            }
            s.privacyOpen = pw.equals(NasDevice.str(p, "password"));
            return s.privacyOpen ? ok() : fail(PRIVACY_PASSWORD_ERROR, "Wrong password");
        } else if (method.equals("NASFilePrivacySpace.setUserAuthInfo")) {
            String newPw = NasDevice.str(p, "password");
            if (pw != null) {
                return fail(PRIVACY_PASSWORD_ERROR, "Password already set");
            }
            if (newPw.isEmpty()) {
                return fail(NasRpc.ERR_INVALID_PARAM, "Empty password");
            }
            File space = file(privacyRoot(s.user));
            if (!space.isDirectory() && !space.mkdirs()) {
                return fail(ERR_NO_PERMISSION, "Cannot create the privacy space");
            }
            privacyPasswords.put(s.user, newPw);
            s.privacyOpen = true;
            return ok();
        } else if (method.equals("NASFilePrivacySpace.setAuthType")) {
            // type 1: the space is opened by its password once per session, the only kind here
            return p.has("type") && p.get("type").getAsInt() == 1 ? ok() : fail(NasRpc.ERR_INVALID_PARAM, "Unsupported auth type");
        }
        return null;
    }

    // ---- photos, music, video ----

    private List<File> photosIn(File dir) {
        List<File> out = new ArrayList<File>();
        File[] kids = dir.listFiles();
        for (File k : kids == null ? new File[0] : kids) {
            if (k.isFile() && !hidden(k.getName()) && IMAGES.contains(ext(k.getName()))) {
                out.add(k);
            }
        }
        Collections.sort(out, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return out;
    }

    private String nas(File f) {
        return "/" + dev.root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private List<File> subFolders(File dir) {
        List<File> out = new ArrayList<File>();
        File[] kids = dir.listFiles();
        for (File k : kids == null ? new File[0] : kids) {
            if (k.isDirectory() && !hidden(k.getName()) && !(nas(k).equals(PEOPLE))) {
                out.add(k);
            }
        }
        Collections.sort(out);
        return out;
    }

    private JsonObject album(File dir, String attribute) {
        String path = nas(dir);
        List<File> photos = photosIn(dir);
        String name = attribute.equals("face_root") ? "_face_album_r" : dir.getName();
        String custom = attribute.equals("face") ? (peopleNames.containsKey(path) ? peopleNames.get(path) : "face_album_" + dir.getName()) : name;
        String thumb = photos.isEmpty() ? "" : nas(photos.get(0));
        if (attribute.equals("face_root") && thumb.isEmpty()) {
            for (File person : subFolders(dir)) {
                List<File> pp = photosIn(person);
                if (!pp.isEmpty() && !hiddenPeople.contains(nas(person))) {
                    thumb = nas(pp.get(0));
                    break;
                }
            }
        }
        return obj("path", path, "name", name, "customName", custom, "thumb", thumb, "attribute", attribute,
                "hasSub", !attribute.equals("face") && !subFolders(dir).isEmpty());
    }

    /**
     * The NAS path of a photo's thumbnail, {dir}/.thumb/{name}.jpg (hidden, as every name that
     * starts with a dot): a JPEG at most 320 px on its long side, drawn from the photo's pixels when
     * it is missing or older than the photo. A photo that can't be read as an image is its own.
     */
    private synchronized String thumb(File photo) {
        File thumb = new File(new File(photo.getParentFile(), ".thumb"), photo.getName() + ".jpg");
        if (thumb.lastModified() < photo.lastModified()) {
            try {
                BufferedImage image = ImageIO.read(photo);
                if (image == null) {
                    return nas(photo);
                }
                double scale = Math.min(1, 320d / Math.max(image.getWidth(), image.getHeight()));
                int w = Math.max(1, (int) (image.getWidth() * scale));
                int h = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                thumb.getParentFile().mkdirs();
                ImageIO.write(small, "jpg", thumb);
            } catch (IOException e) {
                return nas(photo);
            }
        }
        return nas(thumb);
    }

    private JsonObject photos(String method, JsonObject p) {
        String path = norm(NasDevice.str(p, "path"));
        File photoRoot = file("/lv/MultiMedia/Photo");
        if (!photoRoot.isDirectory()) {
            return fail(NasRpc.ERR_NO_STORAGE, "No photo library");
        }
        File dir = path.equals("/") ? photoRoot : file(path);
        if (method.equals("PhotoStation.getAlbumList")) {
            if (dir == null || !dir.isDirectory()) {
                return fail(ERR_NOT_FOUND, "No such album");
            }
            List<JsonObject> all = new ArrayList<JsonObject>();
            boolean people = path.equals(PEOPLE);
            for (File sub : subFolders(dir)) {
                if (!people || !hiddenPeople.contains(nas(sub))) {
                    all.add(album(sub, people ? "face" : "common"));
                }
            }
            File peopleDir = file(PEOPLE);
            if (path.equals("/") && peopleDir.isDirectory() && !subFolders(peopleDir).isEmpty()) {
                all.add(album(peopleDir, "face_root"));
            }
            return ok(obj("list", arr(page(all, p)), "total", all.size()));
        } else if (method.equals("PhotoStation.getContentByAlbum")) {
            if (dir == null || !dir.isDirectory()) {
                return fail(ERR_NOT_FOUND, "No such album");
            }
            List<JsonObject> pics = new ArrayList<JsonObject>();
            for (File f : photosIn(dir)) {
                String tp = thumb(f);
                pics.add(obj("originalPath", nas(f), "bigThumb", tp, "middleThumb", tp, "smallThumb", tp, "xlThumb", tp,
                        "createTime", NasRpc.time(f.lastModified()), "name", f.getName(), "size", String.valueOf(f.length())));
            }
            return ok(obj("piccount", pics.size(), "pic", arr(page(pics, p))));
        } else if (method.equals("PhotoStation.newAlbum")) {
            String name = NasDevice.str(p, "name");
            File album = new File(dir, name);
            if (name.isEmpty() || name.contains("/") || dir == null || !dir.isDirectory()) {
                return fail(NasRpc.ERR_INVALID_PARAM, "Bad album name");
            }
            return album.exists() ? fail(ERR_EXISTS, "Album exists") : album.mkdir() ? ok() : fail(ERR_NO_PERMISSION, "Cannot create");
        } else if (method.equals("PhotoStation.deleteAlbum")) {
            if (dir == null || !dir.isDirectory() || dir.equals(photoRoot)) {
                return fail(ERR_NOT_FOUND, "No such album");
            }
            if (path.startsWith(PEOPLE + "/")) {
                hiddenPeople.add(path);
                return ok();
            }
            return delete(dir) ? ok() : fail(ERR_NO_PERMISSION, "Cannot delete");
        } else if (method.equals("PhotoStation.deletePhoto")) {
            boolean all = true;
            for (JsonElement e : p.getAsJsonArray("pic")) {
                File f = file(NasDevice.str(e.getAsJsonObject(), "path"));
                all &= f != null && f.isFile() && f.delete();
            }
            return all ? ok() : fail(ERR_NOT_FOUND, "Not all photos deleted");
        } else if (method.equals("PhotoStation.renameAlbum")) {
            String newName = NasDevice.str(p, "newName");
            if (dir == null || !dir.isDirectory() || newName.isEmpty() || newName.contains("/")) {
                return fail(ERR_NOT_FOUND, "No such album");
            }
            if (path.startsWith(PEOPLE + "/")) {
                peopleNames.put(path, newName);
                return ok();
            }
            File to = new File(dir.getParentFile(), newName);
            return to.exists() ? fail(ERR_EXISTS, "Album exists") : dir.renameTo(to) ? ok() : fail(ERR_NO_PERMISSION, "Cannot rename");
        }
        return null;
    }

    static <T> List<T> page(List<T> all, JsonObject p) {
        int offset = p.has("offset") ? Math.max(0, p.get("offset").getAsInt()) : 0;
        int count = p.has("count") ? p.get("count").getAsInt() : all.size();
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + Math.max(0, count)));
    }

    private void collect(File dir, Set<String> exts, List<File> out) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        Arrays.sort(kids);
        for (File k : kids) {
            if (hidden(k.getName())) {
                continue;
            }
            if (k.isDirectory()) {
                collect(k, exts, out);
            } else if (exts.contains(ext(k.getName()))) {
                out.add(k);
            }
        }
    }

    /**
     * Music: every audio file of MultiMedia (name "album" + key filters by folder); video likewise,
     * key being a search text the file names must contain.
     */
    private JsonObject library(boolean music, JsonObject p) {
        File media = file("/lv/MultiMedia");
        if (!media.isDirectory()) {
            return fail(NasRpc.ERR_NO_STORAGE, "No media volume");
        }
        List<File> found = new ArrayList<File>();
        collect(media, music ? AUDIO : VIDEO, found);
        List<JsonObject> items = new ArrayList<JsonObject>();
        String key = NasDevice.str(p, "key");
        for (File f : found) {
            String title = f.getName().replaceAll("\\.[^.]*$", "");
            String folder = f.getParentFile().getName();
            if (music && "album".equals(NasDevice.str(p, "name")) && !key.isEmpty() && !key.equals(folder)) {
                continue;
            }
            if (!music && !f.getName().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
                continue;
            }
            items.add(music ? obj("origpath", nas(f), "title", title, "album", folder, "duration", "0")
                    : obj("origpath", nas(f), "thumbpath", "", "size", f.length(), "name", f.getName(), "title", title, "duration", ""));
        }
        if (music && "desc".equalsIgnoreCase(NasDevice.str(p, "order"))) {
            Collections.reverse(items);
        }
        return music ? ok(obj("list", arr(page(items, p)), "total", items.size())) : ok(obj("video", arr(page(items, p))));
    }
}
