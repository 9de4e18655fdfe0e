package com.mm.buss.chennelname;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.utility.StringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the channel names of a logged-in device from its ChannelTitle config
 * (configManager.getConfig over TransmitInfoForWeb): table is one {"Name":...} per channel.
 */
public class ChannelNameModule {
    private static final String TAG = "ChannelNameModule";
    private static ChannelNameModule mModule;

    public static synchronized ChannelNameModule instance() {
        if (mModule == null) {
            mModule = new ChannelNameModule();
        }
        return mModule;
    }

    /**
     * Adds the names to names: all channels for channel -1, else only that channel's. 0 on
     * success; otherwise the SDK's error code (-1 when the reply is not a ChannelTitle table) and
     * names is left as it was.
     */
    public int getChannelNames(LoginHandle loginHandle, int channel, List<String> names) {
        if (loginHandle == null || loginHandle.handle == 0) {
            return -1;
        }
        byte[] out = new byte[64 * 1024];
        try {
            JSONObject request = new JSONObject();
            request.put("method", "configManager.getConfig");
            request.put("params", new JSONObject().put("name", "ChannelTitle"));
            if (!INetSDK.TransmitInfoForWeb(loginHandle.handle, request.toString().getBytes("UTF-8"), out, 10000)) {
                int error = INetSDK.GetLastError();
                return error != 0 ? error : -1;
            }
            JSONObject reply = new JSONObject(StringUtility.byteArray2String(out));
            if (!reply.optBoolean("result")) {
                return -1;
            }
            JSONArray table = reply.getJSONObject("params").getJSONArray("table");
            List<String> read = new ArrayList<String>();
            for (int i = 0; i < table.length(); i++) {
                if (channel < 0 || channel == i) {
                    read.add(table.getJSONObject(i).getString("Name"));
                }
            }
            if (read.isEmpty() && channel >= 0) {
                return -1;
            }
            names.addAll(read);
            return 0;
        } catch (JSONException e) {
            LogHelper.d(TAG, "ChannelTitle reply not understood", e);
            return -1;
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
