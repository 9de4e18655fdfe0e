/*
 * Sends JSON requests to the connected device's LogicDeviceManager methods through
 * INetSDK.TransmitInfoForWeb, using the login handle held by LoginManager, to list, query, add and
 * remove remote camera channels. Each public method builds a request with a method name and
 * params, encodes it as UTF-8 bytes, and sends it only when a login handle exists. It then parses
 * the reply from a fixed-size byte buffer, with Gson or org.json. The single shared instance holds
 * one Gson set up for serialization. The static deviceID_num counter is shared by both add methods
 * through nextDeviceID, which names each new camera. Without a login handle nothing is sent, and
 * each method falls back to its default result or to whatever the untouched buffer parses to.
 */
package com.velvara.nas_phone.sur.preview;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.bean.UserInfoRequest;
import com.velvara.nas_phone.device.DeviceInfo;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.bean.CameraState;
import com.velvara.nas_phone.sur.bean.CameraStateResponse;
import com.velvara.nas_phone.sur.bean.RemoteDevicesResponse;
import com.velvara.nas_phone.sur.preview.bean.Camera;
import com.velvara.nas_phone.sur.preview.bean.Cameras;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mm.logic.utility.StringUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDataManager {
    private static final String TAG = "ChannelDataManager";
    private Gson gson;
    /**
     * volatile ensures another thread never sees a non-null reference to a partly constructed
     * instance through the unlocked check in getInstance.
     */
    private static volatile ChannelDataManager mChannelDataManager;

    private ChannelDataManager() {
        gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both passed the outer check from each creating an instance.
     */
    public static ChannelDataManager getInstance() {
        if (mChannelDataManager == null) {
            synchronized (ChannelDataManager.class) {
                if (mChannelDataManager == null) {
                    mChannelDataManager = new ChannelDataManager();
                }
            }
        }
        return mChannelDataManager;
    }

    /**
     * 找到所有接入的设备列表
     */
    public ArrayList<Camera> getRemoteDevices() {
        // Default result. It stays empty unless the reply parses into a response that has params.
        ArrayList<Camera> deviceArrayList = new ArrayList<>();
        UserInfoRequest requestParams = new UserInfoRequest("LogicDeviceManager.getCameraAll", null);
        String requestStr = gson.toJson(requestParams);
        // The full camera list can be large, so this reply buffer is 2 MiB (2 * 1024 * 1024 =
        // 2,097,152 bytes), far larger than the 10240-byte buffers used by the other calls.
        byte[] returnData = new byte[2 * 1024 * 1024];
        try {
            // Without a login handle nothing is sent and returnData stays zero-filled. The boolean
            // from TransmitInfoForWeb is not consulted here, so the parsing below runs whether or
            // not a request went out or succeeded.
            if (LoginManager.getInstance().getDmssLoginHandle() != null) {
                INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,requestStr.getBytes("UTF-8"), returnData,10000);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RemoteDevicesResponse response = gson.fromJson(Utils.byteArray2String(returnData), RemoteDevicesResponse.class);
        Log.d(TAG, "getRemoteDevices parsed:" + (response != null));
        Log.d(TAG, "error:" + INetSDK.GetLastError());

        if (response != null && response.params != null) {
            // The list inside the parsed response is returned as is, replacing the empty default.
            // Gson leaves it null if the reply has params but no camera field.
            deviceArrayList = response.params.camera;
        }
        return deviceArrayList;
    }

    /**
     * 找到指定的设备列表
     */
    public List<Camera> getRemoteDevice(JSONArray channelJsonArray) {
        // Asks only for the channels in channelJsonArray and builds each Camera from the reply by
        // hand with org.json, instead of mapping the whole reply with Gson.
        boolean ret = false;
        // This local default Gson shadows the field and is only used to parse DeviceInfo below.
        // The field's serializeNulls and HTML-escaping settings affect only serialization, so
        // parsing would be the same with either.
        Gson gson = new Gson();
        JSONObject request = new JSONObject();
        byte[] inBuffer = null;
        try {
            request.put("method", "LogicDeviceManager.getCamera");
            JSONObject jsonObject = new JSONObject().put("uniqueChannels", channelJsonArray);
            request.put("params", jsonObject);
            inBuffer = request.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final byte[] outBuffer = new byte[10240];
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, inBuffer, outBuffer, 10000);
        }
        // Stays null when nothing was sent, when the send failed, or when the reply fails to parse
        // before the camera array is reached. An exception inside the loop returns the cameras
        // added up to that point.
        List<Camera> remoteDeviceArrayList = null;
        if (ret) {
            String jsonString = StringUtility.byteArray2String(outBuffer);
            try {
                JSONObject result = new JSONObject(jsonString);
                if (result != null) {
                    JSONObject params = result.getJSONObject("params");
                    if (params != null) {
                        Log.d(TAG, "==> getRemoteDevice : " + params.toString());

                        JSONArray infos = params.getJSONArray("camera");
                        if (infos != null) {
                            int len = infos.length();
                            remoteDeviceArrayList = new ArrayList<>();

                            for (int i = 0; i < len; i++) {
                                JSONObject deviceInfo = (JSONObject) infos.get(i);

                                // Entries with no DeviceID key or an empty DeviceID are skipped.
                                // deleteRemoteDevice sends DeviceID "" to clear a channel, so
                                // cleared channels are left out of the result.
                                if (deviceInfo.has("DeviceID")) {
                                    if (!deviceInfo.get("DeviceID").equals("")) {
                                        String deviceID = deviceInfo.getString("DeviceID");
                                        int uniqueChannel = deviceInfo.getInt("UniqueChannel");

                                        // The parsed DeviceInfo passes through the static
                                        // DeviceInfo.deviceInfo field before reaching the Camera.
                                        // After the loop that field holds the info of the last
                                        // listed camera, and any other reader of it sees that
                                        // value.
                                        DeviceInfo.deviceInfo = gson.fromJson(deviceInfo.getJSONObject("DeviceInfo").toString(), DeviceInfo.class);

                                        Camera camera = new Camera(DeviceInfo.deviceInfo, deviceID, uniqueChannel);
                                        remoteDeviceArrayList.add(camera);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "getRemoteDevices errorcode = " + String.valueOf(INetSDK.GetLastError()));
        }
        return remoteDeviceArrayList;
    }

    /**
     * 获取远程设备通道状态
     */
    public ArrayList<CameraState> getCameraState() {
        // Returns an empty list unless the send succeeds and the reply carries result true with
        // non-null params.
        boolean ret = false;
        ArrayList<CameraState> deviceConnectionState = new ArrayList<>();
        JSONObject request = new JSONObject();
        byte[] inBuffer = null;
        try {
            JSONArray jsonArray = new JSONArray().put(-1);
            JSONObject jsonObject = new JSONObject().put("uniqueChannels", jsonArray);
            request.put("method", "LogicDeviceManager.getCameraState");
            request.put("params", jsonObject);
            inBuffer = request.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 10240 bytes is the most reply text any call using this buffer size can read back.
        final byte[] outBuffer = new byte[10240];
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, inBuffer, outBuffer, 10000);
        }
        if (ret) {
            LogUtil.d(ChannelDataManager.class, "getCameraState jsonString:" + Utils.byteArray2String(outBuffer));
            CameraStateResponse response = gson.fromJson(Utils.byteArray2String(outBuffer), CameraStateResponse.class);
            if (response != null && response.result && response.params != null) {
                // The states list is returned as Gson parsed it, so it is null if the reply's
                // params lack a states field.
                deviceConnectionState = response.params.states;
            }
            LogUtil.d(ChannelDataManager.class, "getCameraState result: " + ret + " error code: " + INetSDK.GetLastError());
        }
        return deviceConnectionState;
    }

    /**
     * 删除远程通道
     */
    public boolean deleteRemoteDevice(Camera camera, int LocalChannelNum) {
        // Removes a channel by sending setCamera for it with an empty DeviceID, Enable false and
        // blank user name, password and address. The passed Camera is changed in place, so the
        // caller's object keeps these blanked values afterwards. camera.DeviceInfo must be
        // non-null.
        boolean ret = false;
        JSONObject inputObj = new JSONObject();
        JSONArray cameraArray = new JSONArray();
        camera.DeviceID = "";
        camera.Enable = false;
        // LocalChannelNum is written to UniqueChannel with no offset, whereas both add methods
        // pass their channel numbers minus 1.
        camera.UniqueChannel = LocalChannelNum;
        camera.DeviceInfo.UserName = "";
        camera.DeviceInfo.Password = "";
        camera.DeviceInfo.Address = "";
        String jsonStr = gson.toJson(camera);
        try {
            JSONObject camObj = new JSONObject(jsonStr);
            // If the Gson output cannot be reparsed, cameraArray stays empty and setCamera is
            // still sent, with an empty cameras array.
            cameraArray.put(camObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject request = new JSONObject();
        byte[] inBuffer = null;
        boolean result = false;
        try {
            inputObj.put("cameras", cameraArray);
            request.put("method", "LogicDeviceManager.setCamera");
            request.put("params", inputObj);
            LogUtil.d(ChannelDataManager.class, "deleteRemoteDevice request.toString():" + request.toString());
            inBuffer = request.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final byte[] outBuffer = new byte[10240];
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            // Write requests use a 5000 ms timeout, half the 10000 ms used by the read queries.
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, inBuffer, outBuffer, 5000);
        }
        LogUtil.d(ChannelDataManager.class, "deleteRemoteDevice ret:" + ret);
        if (ret) {
            try {
                String jsonString = StringUtility.byteArray2String(outBuffer);
                LogUtil.d(ChannelDataManager.class, "deleteRemoteDevice jsonString:" + jsonString);
                JSONObject response = new JSONObject(jsonString);
                if (response != null) {
                    // The method's result is the reply's own result flag, not just whether the
                    // send went through. getBoolean throws JSONException if the key is missing,
                    // and result then stays false.
                    result = response.getBoolean("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 通过私有协议添加远程通道
     */
    public boolean addCameraByPrivate(String ip, int tcpport, String username, String pwd, int LocalChannelNum, int remoteLocalChannelNum) {
        boolean ret = false;
        boolean result = false;
        // This four-argument DeviceInfo constructor takes the TCP port used by the private
        // protocol. addCameraByOnvif uses a different constructor that takes HTTP and RTSP ports.
        DeviceInfo deviceInfo = new DeviceInfo(ip, tcpport, username, pwd);
        // Both channel numbers are passed minus 1. For example, local channel 3 and remote channel
        // 1 become 2 and 0. The adapter shows UniqueChannel + 1, which maps these back.
        Cameras mCameras = new Cameras(LocalChannelNum - 1, remoteLocalChannelNum - 1);
        // nextDeviceID advances the shared counter even if this add fails.
        Camera camera = new Camera(deviceInfo, nextDeviceID(), mCameras);
        String jsonStr = gson.toJson(camera);
        JSONObject request = new JSONObject();
        byte[] inBuffer = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            request.put("method", "LogicDeviceManager.addCameraByDevice");
            request.put("params", jsonObject);
            // the request carries the device password, so only its channels are logged
            LogUtil.d(ChannelDataManager.class, "addCameraByPrivate request channels:" + LocalChannelNum + "," + remoteLocalChannelNum);
            inBuffer = request.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final byte[] outBuffer = new byte[10240];
        // Returns false without sending when there is no login handle. A true send result only
        // means a reply arrived, and the device's verdict is read from it below.
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, inBuffer, outBuffer, 5000);
        }
        Log.d(TAG, "addCameraByPrivate ret  = " + ret);
        if (ret) {
            String jsonString = StringUtility.byteArray2String(outBuffer);
            try {
                JSONObject response = new JSONObject(jsonString);
                if (response != null) {
                    Log.d(TAG, "addCameraByPrivate response  = " + response.toString());
                    result = response.getBoolean("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "add remote private device result: " + result + " error code: " + INetSDK.GetLastError());
        return result;
    }

    /**
     * 通过ONVIF 协议添加远程通道
     */
    public boolean addCameraByOnvif(String ip, String username, String pwd, int httpport, int rtspport, int LocalChannelNum, int remoteLocalChannelNum) {
        // Follows the same steps as addCameraByPrivate, with the camera built from HTTP and RTSP
        // ports. It logs the full reply but not the request.
        boolean ret = false;
        boolean result = false;
        DeviceInfo deviceInfo = new DeviceInfo(ip, username, pwd, httpport, rtspport);
        Cameras mCameras = new Cameras(LocalChannelNum - 1, remoteLocalChannelNum - 1);
        Camera camera = new Camera(deviceInfo, nextDeviceID(), mCameras);
        String jsonStr = gson.toJson(camera);
        JSONObject request = new JSONObject();
        byte[] inBuffer = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            request.put("method", "LogicDeviceManager.addCameraByDevice");
            request.put("params", jsonObject);
            inBuffer = request.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final byte[] outBuffer = new byte[10240];
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            ret = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, inBuffer, outBuffer, 5000);
        }
        if (ret) {
            String jsonString = StringUtility.byteArray2String(outBuffer);
            try {
                JSONObject response = new JSONObject(jsonString);
                if (response != null) {
                    Log.d(TAG, "addCameraByOnvif response = " + response.toString());
                    result = response.getBoolean("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 为添加的远程设备指定相应的DeviceID
    public static int deviceID_num = 1;

    /**
     * Formats the counter as eight lowercase hex digits after System_Manager_ and then increments
     * it. For example, with deviceID_num 26, hexId is "1a", six zeros are prepended giving
     * System_Manager_0000001a, and the counter becomes 27.
     */
    public String nextDeviceID() {
        String hexId = String.valueOf(Long.toHexString(deviceID_num).toLowerCase());
        String deviceID = null;
        if (hexId.length() < 8) {
            String zero = "";
            for (int j = 0; j < 8 - hexId.length(); ++j)
                zero += "0";
            deviceID = "System_Manager_" + zero + hexId;
            deviceID_num++;
        } else {
            deviceID_num = 0;
        }
        return deviceID;
    }
}
