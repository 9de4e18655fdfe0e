package com.mm.logic.utility;

import com.mm.db.Device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The com.mm modules' string helpers. byteArray2String and getAlarmStringByType are the app's own
 * (util.StringUtility), inherited here; this class adds what only com.mm uses.
 */
public class StringUtility extends com.velvara.nas_phone.util.StringUtility {

    /**
     * The string's bytes in the given charset, one char per byte (0..255), the form the SDK's
     * char[] fields take. An unknown charset or a null string gives an empty array.
     */
    public static char[] StringToCharArray(String str, String charsetName) {
        if (str == null) {
            return new char[0];
        }
        byte[] bytes;
        try {
            bytes = str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new char[0];
        }
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /**
     * GZIP; decompress undoes it.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = gzip.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toByteArray();
    }

    /**
     * The fields a shared device needs, keyed by the devices table's column names; null when a
     * field can't be written.
     */
    public static JSONObject deviceToJsonObject(Device device) {
        try {
            JSONObject json = new JSONObject();
            json.put(Device.COL_ID, device.getId());
            json.put(Device.COL_DEVICE_NAME, device.getDeviceName());
            json.put(Device.COL_IP, device.getIp());
            json.put(Device.COL_PORT, device.getPort());
            json.put(Device.COL_USER_NAME, device.getUserName());
            json.put(Device.COL_PASSWORD, device.getPassWord());
            json.put(Device.COL_TYPE, device.getType());
            json.put(Device.COL_DEVICE_TYPE, device.getDeviceType());
            json.put(Device.COL_UID, device.getUid());
            json.put(Device.COL_PREVIEW_TYPE, device.getPreviewType());
            json.put(Device.COL_PLAYBACK_TYPE, device.getPlaybackType());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reverse of deviceToJsonObject; null when a field is missing.
     */
    public static Device jsonToDevice(JSONObject json) {
        try {
            Device device = new Device();
            device.setId(json.getInt(Device.COL_ID));
            device.setDeviceName(json.getString(Device.COL_DEVICE_NAME));
            device.setIp(json.getString(Device.COL_IP));
            device.setPort(json.getString(Device.COL_PORT));
            device.setUserName(json.getString(Device.COL_USER_NAME));
            device.setPassWord(json.getString(Device.COL_PASSWORD));
            device.setType(json.getInt(Device.COL_TYPE));
            device.setDeviceType(json.getInt(Device.COL_DEVICE_TYPE));
            device.setUid(json.getString(Device.COL_UID));
            device.setPreviewType(json.getInt(Device.COL_PREVIEW_TYPE));
            device.setPlaybackType(json.getInt(Device.COL_PLAYBACK_TYPE));
            return device;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
