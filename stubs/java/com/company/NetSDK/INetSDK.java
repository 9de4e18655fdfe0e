/*
 * Every public call records its outcome in a per-thread error slot, 0 on success, and GetLastError
 * reads that slot, so the error must be read on the thread that made the call. Login handles are
 * looked up in DeviceLink's session table, and an HTTP 401 from the device is reported as an
 * invalid handle. Device search, alarm listening and discovery each run on a daemon thread. Each
 * thread checks a shared map entry or the session's listener field before it delivers anything, so
 * the Stop calls end these threads by removing that entry or clearing that field rather than by
 * interrupting them.
 */
package com.company.NetSDK;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the vendor NetSDK entry point (native in the real SDK). Only the members the app
 * calls. The calls that reach the NAS go over HTTP to the device stand-in (see DeviceLink):
 * TransmitInfoForWeb, SetDVRMessCallBack/StartListenEx/StopListen, StartSearchDevices/
 * StopSearchDevices, Attach/Start/StopDeviceDiscovery, InitDevAccount and UploadRemoteFile. The
 * others belong to devices this app never reaches (cameras, alarm boxes, door stations): they do
 * no device work, return false or 0 and set GetLastError to NET_UNSUPPORTED.
 */
public class INetSDK {

    /** The device does not support the call (the app shows "device not supported"). */
    public static final int NET_UNSUPPORTED = -2147483569;
    /** The device did not answer (network error). */
    public static final int NET_NETWORK_ERROR = -2147483646;
    /** The login handle is not (or no longer) a device session. */
    public static final int NET_INVALID_HANDLE = -2147483644;
    /** The caller's buffer cannot hold the reply. */
    public static final int NET_INSUFFICIENT_BUFFER = -2147483604;
    /** The device refused the request. */
    public static final int NET_RETURN_DATA_ERROR = -2147483643;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ThreadLocal<Integer> LAST_ERROR = new ThreadLocal<Integer>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, Thread> SEARCHES = new ConcurrentHashMap<Long, Thread>();
    private static final Map<Long, CB_fAttachDeviceDiscoveryCB> DISCOVERIES = new ConcurrentHashMap<Long, CB_fAttachDeviceDiscoveryCB>();
    private static volatile CB_fMessageCallBack sMessageCallBack;

    private static boolean fail(int error) {
        LAST_ERROR.set(error);
        return false;
    }

    private static boolean ok() {
        LAST_ERROR.set(0);
        return true;
    }

    private static boolean unsupported() {
        return fail(NET_UNSUPPORTED);
    }

    private static int errorOf(IOException e) {
        if (e instanceof DeviceLink.StatusException && ((DeviceLink.StatusException) e).status == 401) {
            return NET_INVALID_HANDLE;
        }
        return NET_NETWORK_ERROR;
    }

    /** Error of the last call made on this thread; 0 after a success. */
    public static int GetLastError() {
        Integer e = LAST_ERROR.get();
        return e == null ? 0 : e;
    }

    /**
     * Sends a JSON-RPC request (UTF-8 JSON) to the device of the login handle and copies the reply
     * into outBuffer, UTF-8, NUL-terminated. False (and GetLastError) when the device cannot be
     * reached, the handle is no session or the reply does not fit.
     */
    public static boolean TransmitInfoForWeb(long lLoginID, byte[] szInBuffer, byte[] szOutBuffer, int waittime) {
        DeviceLink.Session s = DeviceLink.get(lLoginID);
        if (s == null) {
            return fail(NET_INVALID_HANDLE);
        }
        String request = text(szInBuffer);
        byte[] reply;
        try {
            reply = DeviceLink.call(s, request, waittime).getBytes(UTF8);
        } catch (IOException e) {
            return fail(errorOf(e));
        } catch (RuntimeException e) {
            return fail(NET_RETURN_DATA_ERROR);
        }
        if (reply.length >= szOutBuffer.length) {
            System.arraycopy(reply, 0, szOutBuffer, 0, szOutBuffer.length - 1);
            szOutBuffer[szOutBuffer.length - 1] = 0;
            return fail(NET_INSUFFICIENT_BUFFER);
        }
        System.arraycopy(reply, 0, szOutBuffer, 0, reply.length);
        szOutBuffer[reply.length] = 0;
        return ok();
    }

    /** One callback for the alarms of every session (the vendor SDK keeps one global callback). */
    public static void SetDVRMessCallBack(CB_fMessageCallBack cbMessage) {
        sMessageCallBack = cbMessage;
    }

    /**
     * Starts the alarm thread of a session: it long-polls the device's /events and hands each event
     * to the callback set with SetDVRMessCallBack as the ALARM_* structure of its command.
     */
    public static boolean StartListenEx(long lLoginID) {
        final DeviceLink.Session s = DeviceLink.get(lLoginID);
        if (s == null) {
            return fail(NET_INVALID_HANDLE);
        }
        if (s.listener == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen(s);
                }
            }, "NetSDK-alarm-" + s.handle);
            t.setDaemon(true);
            s.listener = t;
            t.start();
        }
        return ok();
    }

    public static boolean StopListen(long lLoginID) {
        DeviceLink.Session s = DeviceLink.get(lLoginID);
        if (s == null) {
            return fail(NET_INVALID_HANDLE);
        }
        s.listener = null;
        return ok();
    }

    private static void listen(DeviceLink.Session s) {
        while (s.listener == Thread.currentThread() && DeviceLink.get(s.handle) == s) {
            String body;
            try {
                body = DeviceLink.get(s.host, s.port, "/events?session=" + DeviceLink.enc(s.session) + "&wait=1000", 5000);
            } catch (IOException e) {
                if (e instanceof DeviceLink.StatusException) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    break;
                }
                continue;
            }
            JsonArray events = new JsonParser().parse(body).getAsJsonArray();
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                int code = event.get("code").getAsInt();
                Object info = toAlarm(code, event);
                CB_fMessageCallBack cb = sMessageCallBack;
                // a poll still open when the listening was stopped and started again delivers to
                // the new listening: the device hands each event out once
                if (info != null && cb != null && s.listener != null) {
                    cb.invoke(code, s.handle, info, s.host, s.port);
                }
            }
        }
        if (s.listener == Thread.currentThread()) {
            s.listener = null;
        }
    }

    private static Object toAlarm(int code, JsonObject e) {
        switch (code) {
            case 13058: {
                ALARM_NASFILE_STATUS_INFO info = new ALARM_NASFILE_STATUS_INFO();
                copy(str(e, "ID"), info.szTaskID);
                info.emTaskType = num(e, "TaskType");
                info.emTaskState = num(e, "TaskState");
                return info;
            }
            case 13141: {
                ALARM_NAS_FILE_REMOVE_STATUS_INFO info = new ALARM_NAS_FILE_REMOVE_STATUS_INFO();
                copy(str(e, "ID"), info.szID);
                info.emStatus = num(e, "Status");
                return info;
            }
            case 13143: {
                ALARM_NAS_APK_INSTALL_STATUS_INFO info = new ALARM_NAS_APK_INSTALL_STATUS_INFO();
                info.emStatus = num(e, "Status");
                return info;
            }
            case 13144: {
                ALARM_FILE_COMPRESS_STATUS_INFO info = new ALARM_FILE_COMPRESS_STATUS_INFO();
                copy(str(e, "ID"), info.szID);
                info.emType = num(e, "Type");
                copy(str(e, "SrcFile"), info.szSrcList[0]);
                copy(str(e, "DstPath"), info.szDstPath);
                info.emStatus = num(e, "Status");
                info.nProgress = num(e, "Progress");
                return info;
            }
            default:
                return null;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Copies a string into a fixed-size structure field, UTF-8, cut to leave a NUL at the end. */
    private static void copy(String s, byte[] field) {
        byte[] b = s.getBytes(UTF8);
        System.arraycopy(b, 0, field, 0, Math.min(b.length, field.length - 1));
    }

    /**
     * LAN search: asks the device's /info about once a second until StopSearchDevices and calls
     * the callback with what it answers (serial, IP, MAC, type, init status: bit 0 set = not
     * initialised).
     */
    public static long StartSearchDevices(final CB_fSearchDevicesCB cbSearchDevices) {
        final long id = NEXT_ID.incrementAndGet();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (SEARCHES.get(id) == Thread.currentThread()) {
                    try {
                        JsonObject info = new JsonParser().parse(DeviceLink.get(DeviceLink.host(), DeviceLink.port(), "/info", 1000)).getAsJsonObject();
                        DEVICE_NET_INFO_EX dev = new DEVICE_NET_INFO_EX();
                        copy(str(info, "ip"), dev.szIP);
                        copy(str(info, "serial"), dev.szSerialNo);
                        copy(str(info, "mac"), dev.szMac);
                        copy(str(info, "type"), dev.szDeviceType);
                        dev.byInitStatus = (byte) (info.get("init").getAsBoolean() ? 2 : 1);
                        if (SEARCHES.get(id) == Thread.currentThread()) {
                            cbSearchDevices.invoke(dev);
                        }
                    } catch (IOException e) {
                        // nothing answered this round
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "NetSDK-search-" + id);
        t.setDaemon(true);
        SEARCHES.put(id, t);
        t.start();
        ok();
        return id;
    }

    public static boolean StopSearchDevices(long lSearchHandle) {
        return SEARCHES.remove(lSearchHandle) != null ? ok() : fail(NET_INVALID_HANDLE);
    }

    /** Sets the admin password of the uninitialised device with the given MAC (device /init). */
    public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn, NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut,
                                         int nWaitTime, String szLocalIp) {
        JsonObject body = new JsonObject();
        body.addProperty("mac", text(pInitAccountIn.szMac));
        body.addProperty("user", text(pInitAccountIn.szUserName));
        body.addProperty("password", text(pInitAccountIn.szPwd));
        try {
            JsonObject reply = new JsonParser().parse(DeviceLink.post(DeviceLink.host(), DeviceLink.port(), "/init", body.toString(), nWaitTime)).getAsJsonObject();
            return reply.get("result").getAsBoolean() ? ok() : fail(NET_RETURN_DATA_ERROR);
        } catch (IOException e) {
            return fail(errorOf(e));
        }
    }

    private static String text(byte[] field) {
        String s = new String(field, UTF8);
        int nul = s.indexOf(0);
        return nul >= 0 ? s.substring(0, nul) : s;
    }

    /** Calls a JSON-RPC method in the name of a session; null when the transport fails. */
    private static JsonObject rpc(DeviceLink.Session s, String method, JsonObject params, int waitMs) {
        JsonObject req = new JsonObject();
        req.addProperty("method", method);
        req.add("params", params);
        try {
            return new JsonParser().parse(DeviceLink.call(s, req.toString(), waitMs)).getAsJsonObject();
        } catch (IOException e) {
            fail(errorOf(e));
            return null;
        }
    }

    /** Remembers the callback that receives what a discovery run through the device finds. */
    public static long AttachDeviceDiscovery(long lLoginID, NET_IN_ATTACH_DEVICE_DISCOVERY pInParam, NET_OUT_ATTACH_DEVICE_DISCOVERY pOutParam,
                                             CB_fAttachDeviceDiscoveryCB cbNotify, int nWaitTime) {
        if (DeviceLink.get(lLoginID) == null) {
            fail(NET_INVALID_HANDLE);
            return 0;
        }
        DISCOVERIES.put(lLoginID, cbNotify);
        ok();
        return lLoginID;
    }

    /**
     * Asks the device which cameras it sees on its LAN (DeviceDiscovery.start) and calls the
     * attached callback once per camera, from another thread, as the vendor SDK does.
     */
    public static boolean StartDeviceDiscovery(final long lLoginID, NET_IN_START_DEVICE_DISCOVERY pInParam, NET_OUT_START_DEVICE_DISCOVERY pOutParam,
                                               int nWaitTime) {
        DeviceLink.Session s = DeviceLink.get(lLoginID);
        if (s == null) {
            return fail(NET_INVALID_HANDLE);
        }
        JsonObject params = new JsonObject();
        params.addProperty("timeout", pInParam.nTimeOut);
        final JsonObject reply = rpc(s, "DeviceDiscovery.start", params, nWaitTime);
        if (reply == null) {
            return false;
        }
        if (!reply.get("result").getAsBoolean()) {
            return fail(NET_RETURN_DATA_ERROR);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (JsonElement e : reply.getAsJsonObject("params").getAsJsonArray("devices")) {
                    JsonObject d = e.getAsJsonObject();
                    NET_DEVICE_DISCOVERY_INFO info = new NET_DEVICE_DISCOVERY_INFO();
                    copy(str(d, "SerialNo"), info.szSerialNo);
                    copy(str(d, "MachineName"), info.szMachineName);
                    copy(str(d, "IPv4Address"), info.szIPv4Address);
                    copy(str(d, "Mac"), info.szMac);
                    copy(str(d, "DeviceType"), info.szDeviceType);
                    copy(str(d, "Protocol"), info.szProtocol);
                    CB_fAttachDeviceDiscoveryCB cb = DISCOVERIES.get(lLoginID);
                    if (cb != null) {
                        cb.invoke(lLoginID, info, 1);
                    }
                }
            }
        }, "NetSDK-discovery");
        t.setDaemon(true);
        t.start();
        return ok();
    }

    public static boolean StopDeviceDiscovery(long lLoginID, NET_IN_STOP_DEVICE_DISCOVERY pInParam, NET_OUT_STOP_DEVICE_DISCOVERY pOutParam,
                                              int nWaitTime) {
        return DISCOVERIES.remove(lLoginID) != null ? ok() : fail(NET_INVALID_HANDLE);
    }

    /** The attach handle is the login handle here, so this drops the same callback. */
    public static boolean DetachDeviceDiscovery(long lAttachHandle) {
        return DISCOVERIES.remove(lAttachHandle) != null ? ok() : fail(NET_INVALID_HANDLE);
    }

    /**
     * Copies a phone file into a NAS folder: a token from TokenManager.makeToken, then the device's
     * upload URL (/Limited-Resource{folder}/{name}?action=upload...).
     */
    public static boolean UploadRemoteFile(long lLoginID, SDK_IN_UPLOAD_REMOTE_FILE pInParam, SDK_OUT_UPLOAD_REMOTE_FILE pOutParam,
                                           int nWaitTime) {
        DeviceLink.Session s = DeviceLink.get(lLoginID);
        if (s == null) {
            return fail(NET_INVALID_HANDLE);
        }
        File src = new File(pInParam.pszFileSrc);
        byte[] data = new byte[(int) src.length()];
        try {
            InputStream in = new FileInputStream(src);
            try {
                for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; off += n) {
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return fail(NET_RETURN_DATA_ERROR);
        }
        String uuid = "netsdk" + lLoginID;
        JsonObject params = new JsonObject();
        params.addProperty("keepLiveTime", 86400);
        params.addProperty("uuid", uuid);
        JsonObject reply = rpc(s, "TokenManager.makeToken", params, nWaitTime);
        if (reply == null) {
            return false;
        }
        if (!reply.get("result").getAsBoolean()) {
            return fail(NET_RETURN_DATA_ERROR);
        }
        String token = reply.getAsJsonObject("params").get("token").getAsString();
        String folder = pInParam.pszFolderDst.endsWith("/") ? pInParam.pszFolderDst : pInParam.pszFolderDst + "/";
        String path = "/Limited-Resource" + (folder.startsWith("/") ? "" : "/") + folder + DeviceLink.enc(pInParam.pszFileDst).replace("+", "%20")
                + "?action=upload&uuid=" + DeviceLink.enc(uuid) + "&token=" + DeviceLink.enc(token) + "&offset=0&fileLength=" + data.length;
        try {
            DeviceLink.exchange(s.host, s.port, path, "POST", "application/octet-stream", data, Math.max(nWaitTime, 10000));
            return ok();
        } catch (IOException e) {
            return fail(errorOf(e));
        }
    }

    // ---- Calls for devices this app never reaches: no device work. ----

    public static boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
        return unsupported();
    }

    public static boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pSysInfoBuffer, int waittime) {
        return unsupported();
    }

    public static boolean QueryDevInfo(long lLoginID, int nQueryType, Object pInBuf, Object pOutBuf, Object pReserved, int nWaitTime) {
        return unsupported();
    }

    public static boolean SetDeviceMode(long lLoginID, int emType, int value) {
        return unsupported();
    }

    public static boolean ControlDevice(long lLoginID, int type, Object param, int waittime) {
        return unsupported();
    }

    public static boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd, String pchCardid,
                                          NET_RECORDFILE_INFO[] nriFileinfo, Integer filecount, int waittime, boolean bTime) {
        return unsupported();
    }

    public static boolean QueryIOControlState(long lLoginID, int emType, Object[] pState, Integer nIOCount, int waittime) {
        return unsupported();
    }

    public static boolean IOControl(long lLoginID, int emType, Object[] pState) {
        return unsupported();
    }

    public static long LoginEx2(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword, int nSpecCap, Object pCapParam,
                                NET_DEVICEINFO_Ex lpDeviceInfo, int nError) {
        unsupported();
        return 0;
    }

    public static boolean Logout(long lLoginID) {
        return unsupported();
    }

    public static long AttachVTPCallState(long lLoginID, NET_IN_VTP_CALL_STATE_ATTACH pInParam, Object cbCallState,
                                          NET_OUT_VTP_CALL_STATE_ATTACH pOutParam, int nWaitTime) {
        unsupported();
        return 0;
    }

    public static boolean DetachVTPCallState(long lAttachHandle) {
        return unsupported();
    }

    public static boolean SetSmartLockUsername(long lLoginID, NET_IN_SET_SMART_LOCK_USERNAME pInParam, NET_OUT_SET_SMART_LOCK_USERNAME pOutParam,
                                               int nWaitTime) {
        return unsupported();
    }

    public static boolean GetSmartLockRegisterInfo(long lLoginID, NET_IN_GET_SMART_LOCK_REGISTER_INFO pInParam,
                                                   NET_OUT_GET_SMART_LOCK_REGISTER_INFO pOutParam, int nWaitTime) {
        return unsupported();
    }

    public static boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer, int dwOutBufferSize, Integer error,
                                          int waittime) {
        return unsupported();
    }

    public static boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer, int dwInBufferSize, Integer error,
                                          Integer restart, int waittime) {
        return unsupported();
    }

    public static boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object pReserved) {
        return unsupported();
    }

    public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        return unsupported();
    }

    public static boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer, Integer lpBytesReturned, int waittime) {
        return unsupported();
    }

    public static boolean SetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpInBuffer, int waittime) {
        return unsupported();
    }

    public static boolean OperateUserInfoNew(long lLoginID, int nOperateType, Object opParam, Object subParam, int waittime) {
        return unsupported();
    }

    public static boolean MakeKeyFrame(long lLoginID, int nChannelID, int nSubChannel) {
        return unsupported();
    }

    public static boolean GetPwdSpecification(NET_IN_PWD_SPECI pPwdSpeciIn, NET_OUT_PWD_SPECI pPwdSpeciOut, int nWaitTime, String szLocalIp) {
        return unsupported();
    }

    public static boolean GetDevCaps(long lLoginID, int nType, Object pInBuf, Object pOutBuf, int nWaitTime) {
        return unsupported();
    }

    public static boolean GetAuthClassifyList(long lLoginID, NET_IN_GET_AUTHORITY_INFO_LIST pstIn, NET_OUT_GET_AUTHORITY_INFO_LIST pstOut,
                                              int nWaitTime) {
        return unsupported();
    }

    public static long FindFileEx(long lLoginID, int emType, Object pQueryCondition, int waittime) {
        unsupported();
        return 0;
    }

    public static int FindNextFileEx(long lFindHandle, int nFilecount, Object[] pMediaFileInfo, int waittime) {
        unsupported();
        return 0;
    }

    public static boolean FindCloseEx(long lFindHandle) {
        return unsupported();
    }

    public static long DownloadByRecordFile(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, String sSavedFileName, CB_fDownLoadPosCallBack cbDownLoadPos) {
        unsupported();
        return 0;
    }

    public static boolean StopDownload(long lFileHandle) {
        return unsupported();
    }
}
