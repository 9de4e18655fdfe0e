package com.velvara.nas_phone.sur.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.util.LogUtil;
import com.mm.buss.push.PushSetRequestCfg;
import com.mm.logic.utility.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Alarm push for PushFragment: the phone's C2DM registration id, and the device's push
 * subscription (configManager.setConfig "MobilePushNotificationCfg", one entry per registration
 * id) sent through INetSDK.TransmitInfoForWeb.
 */
public class PushHelper {

    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    /** When the id in PREKEY was obtained; PushFragment drops an id older than 30 days. */
    private static final String PRETIME = "time";
    /** The sender C2DMReceiver registers for. */
    private static final String SENDER_ID = "YOUR_SENDER_ID";
    private static final int REGISTER_WAIT = 10000;

    private static PushHelper mPushHelper;

    public static synchronized PushHelper instance() {
        if (mPushHelper == null) {
            mPushHelper = new PushHelper();
        }
        return mPushHelper;
    }

    /**
     * The registration id C2DMReceiver stored. With update, or when none is stored, a registration
     * is requested and its id awaited for up to 10 s (blocks; call off the main thread). Returns
     * the stored id if no new one comes, so null when there never was one.
     */
    public String getRegisterID(Activity activity, boolean update) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String oldId = preferences.getString(PREKEY, null);
        if (oldId != null && !update) {
            return oldId;
        }
        // Cleared so the id of this registration can be told from the old one, which is put back
        // if none comes.
        preferences.edit().remove(PREKEY).commit();
        Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
        register.setPackage("com.google.android.gsf");
        register.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        register.putExtra("sender", SENDER_ID);
        try {
            activity.startService(register);
        } catch (RuntimeException e) {
            LogUtil.e(PushHelper.class, "registration request failed: " + e);
            return keep(preferences, oldId);
        }
        long end = System.currentTimeMillis() + REGISTER_WAIT;
        while (System.currentTimeMillis() < end) {
            String id = preferences.getString(PREKEY, null);
            if (id != null) {
                preferences.edit().putLong(PRETIME, System.currentTimeMillis()).commit();
                return id;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        LogUtil.e(PushHelper.class, "no registration id");
        return keep(preferences, oldId);
    }

    private String keep(SharedPreferences preferences, String oldId) {
        if (oldId != null && preferences.getString(PREKEY, null) == null) {
            preferences.edit().putString(PREKEY, oldId).commit();
        }
        return preferences.getString(PREKEY, null);
    }

    /**
     * Subscribes registerId to the alarms in pushMap (alarm code -> channel indexes) of the
     * device behind loginHandle, valid for period seconds. true when the device took it.
     */
    public boolean startPushAlarm(long loginHandle, String registerId, long period,
                                  HashMap<String, ArrayList<Integer>> pushMap, String uid, String devName) {
        PushSetRequestCfg cfg = new PushSetRequestCfg(registerId, period, "", "", pushMap);
        cfg.m_strDevID = uid;
        cfg.m_strDevName = devName;
        cfg.m_configNmae = registerId;
        return setConfig(loginHandle, cfg);
    }

    /** Leaves registerId subscribed to no alarm of the device. true when the device took it. */
    public boolean stopPushAlarm(long loginHandle, String registerId) {
        PushSetRequestCfg cfg = new PushSetRequestCfg(registerId, 0, "", "", new HashMap<String, ArrayList<Integer>>());
        cfg.m_configNmae = registerId;
        return setConfig(loginHandle, cfg);
    }

    private boolean setConfig(long loginHandle, PushSetRequestCfg cfg) {
        byte[] request = cfg.Serialize();
        byte[] reply = new byte[10240];
        if (request == null || !INetSDK.TransmitInfoForWeb(loginHandle, request, reply, 10000)) {
            LogUtil.e(PushHelper.class, "push config not sent, error " + INetSDK.GetLastError());
            return false;
        }
        try {
            return new JSONObject(StringUtility.byteArray2String(reply)).optBoolean("result");
        } catch (JSONException e) {
            LogUtil.e(PushHelper.class, "push config reply: " + e);
            return false;
        }
    }
}
