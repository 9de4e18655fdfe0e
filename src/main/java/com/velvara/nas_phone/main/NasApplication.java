package com.velvara.nas_phone.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.mm.buss.login.LoginModule;
import com.velvara.library.BaseApplication;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.media.PlayerEngine;
import com.velvara.nas_phone.music.media.PlayerEngineListener;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The application: at start it readies the settings (and the stored log switch), the music
 * player, the login stack (LoginManager, LoginModule) and starts InitStartService, which marks
 * transfers left unfinished by the last run as paused. The device database (com.mm.db.DBHelper)
 * opens itself from BaseApplication's context on first use.
 */
public class NasApplication extends BaseApplication {
    /** Port stored with a device the user adds (the devices' service port). */
    public static int DEVICE_PORT = 37777;

    private static NasApplication instance;

    /** P2P statistics of the streams being played, by device and window. */
    private final HashMap<String, HashMap<Integer, P2PStatisticsUpload>> mP2pinfo = new HashMap<>();
    /** P2P statistics already reported, by device and window. */
    private final Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> mUploadedP2PInfo = new Hashtable<>();
    private PlayerEngine mPlayerEngine;

    public static NasApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceUtils.init(this);
        LogUtil.setIsDebug(PreferenceUtils.getSharedPreferences().getBoolean("openLog", false));
        mPlayerEngine = new PlayerEngine(this);
        LoginManager.getInstance().init(this);
        LoginModule.instance().init(this);
        startInitService();
    }

    private void startInitService() {
        Intent intent = new Intent(this, InitStartService.class);
        // Same rule as the other services: from API 26 a foreground start ("type" 1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("type", 1);
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /** Called by every BaseActivity; nothing in the app asks for the open screens, so none are kept. */
    public void addActivity(Activity activity) {
    }

    public PlayerEngine getPlayerEngineInterface() {
        return mPlayerEngine;
    }

    public void setPlayerEngineListener(PlayerEngineListener listener) {
        mPlayerEngine.setListener(listener);
    }

    public HashMap<String, HashMap<Integer, P2PStatisticsUpload>> getP2pinfo() {
        return mP2pinfo;
    }

    public Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> getUploadedP2PInfo() {
        return mUploadedP2PInfo;
    }
}
