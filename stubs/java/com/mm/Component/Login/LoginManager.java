package com.mm.Component.Login;

import com.company.NetSDK.DeviceLink;
import com.mm.Component.Log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor login component's session manager. It keeps one device session per
 * device id (shared by every GetDeviceHandle for that id and counted: release gives one back,
 * logout ends it), tells its listeners about logins, logouts and lost devices, and checks every
 * two seconds that each session's device still answers: a device that does not (or no longer
 * knows the session) is dropped and the listeners hear onDisConnect.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final int KEEP_ALIVE_MS = 2000;
    private static final LoginManager INSTANCE = new LoginManager();

    private static final class Entry {
        final DeviceLink.Session session;
        final LoginHandle handle;
        final String user;
        final String password;
        int refs = 1;

        Entry(DeviceLink.Session session, LoginHandle handle, String user, String password) {
            this.session = session;
            this.handle = handle;
            this.user = user;
            this.password = password;
        }
    }

    private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
    private final Map<String, Entry> mSessions = new HashMap<String, Entry>();
    private Thread mWatcher;

    public static LoginManager instance() {
        return INSTANCE;
    }

    public synchronized void attachListener(ILoginListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private synchronized List<ILoginListener> listeners() {
        return new ArrayList<ILoginListener>(mListeners);
    }

    /** (For the name solution.) The live session of a device id with these credentials, counted once more. */
    public synchronized LoginHandle reuse(String deviceId, String user, String password) {
        Entry e = mSessions.get(deviceId);
        if (e == null || !eq(e.user, user) || !eq(e.password, password)) {
            return null;
        }
        e.refs++;
        return copy(e.handle);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static LoginHandle copy(LoginHandle h) {
        LoginHandle c = new LoginHandle();
        c.handle = h.handle;
        c.deviceIP = h.deviceIP;
        c.errorCode = h.errorCode;
        c.dvrType = h.dvrType;
        c.channelNumber = h.channelNumber;
        c.deviceId = h.deviceId;
        return c;
    }

    /**
     * (For the name solution.) Called after the device accepted a login: asks the listeners
     * (onDeviceRealLogin) and keeps the session, or logs it out again when one refuses it.
     */
    public LoginHandle loggedIn(DeviceLink.Session session, LoginHandle handle, String user, String password, int devicePort) {
        LoginInfo info = new LoginInfo();
        info.deviceId = handle.deviceId;
        info.devicePort = devicePort;
        for (ILoginListener l : listeners()) {
            if (!l.onDeviceRealLogin(info, handle, session.serial)) {
                end(session);
                handle.handle = 0;
                return handle;
            }
        }
        Entry old;
        synchronized (this) {
            old = mSessions.put(handle.deviceId, new Entry(session, copy(handle), user, password));
            if (mWatcher == null) {
                mWatcher = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        watch();
                    }
                }, "LoginManager-keepalive");
                mWatcher.setDaemon(true);
                mWatcher.start();
            }
        }
        if (old != null) {
            end(old.session);
        }
        Logger.d(TAG, "login " + handle);
        return handle;
    }

    /** Gives back one use of a device id's session; the last one logs it out. */
    public void release(String deviceId) {
        synchronized (this) {
            Entry e = mSessions.get(deviceId);
            if (e == null || --e.refs > 0) {
                return;
            }
        }
        logout(deviceId);
    }

    public void logout(String deviceId) {
        Entry e;
        synchronized (this) {
            e = mSessions.get(deviceId);
        }
        if (e == null) {
            return;
        }
        for (ILoginListener l : listeners()) {
            l.onBeforeLogout(deviceId);
        }
        synchronized (this) {
            if (mSessions.get(deviceId) == e) {
                mSessions.remove(deviceId);
            }
        }
        end(e.session);
        Logger.d(TAG, "logout " + deviceId);
    }

    public void logoutAllDevice() {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<String>(mSessions.keySet());
        }
        for (String id : ids) {
            logout(id);
        }
    }

    private static void end(DeviceLink.Session s) {
        if (DeviceLink.close(s.handle) == null) {
            return;
        }
        try {
            DeviceLink.call(s, "{\"method\":\"global.logout\",\"params\":null}", 2000);
        } catch (IOException e) {
            // the device is gone already
        } catch (RuntimeException e) {
            // a reply that is no JSON: nothing to undo
        }
    }

    private void watch() {
        while (true) {
            try {
                Thread.sleep(KEEP_ALIVE_MS);
            } catch (InterruptedException e) {
                return;
            }
            List<Entry> entries;
            synchronized (this) {
                entries = new ArrayList<Entry>(mSessions.values());
            }
            for (Entry e : entries) {
                try {
                    DeviceLink.call(e.session, "{\"method\":\"global.keepAlive\",\"params\":{\"timeout\":60}}", KEEP_ALIVE_MS);
                } catch (IOException ex) {
                    lost(e);
                } catch (RuntimeException ex) {
                    lost(e);
                }
            }
        }
    }

    private void lost(Entry e) {
        synchronized (this) {
            if (mSessions.get(e.handle.deviceId) != e) {
                return;
            }
            mSessions.remove(e.handle.deviceId);
        }
        DeviceLink.close(e.session.handle);
        Logger.d(TAG, "device lost " + e.session.serial);
        for (ILoginListener l : listeners()) {
            l.onDisConnect(e.session.serial, e.session.port, e.handle.deviceId);
        }
    }
}
