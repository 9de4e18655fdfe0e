package com.velvara.nas_phone.photo.image;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands a large object (the photo list) from one screen to the next without putting it in an
 * intent. Values are held weakly, so a reader must cope with null once the owner has let go.
 */
public class WeakDataHolder {

    private static WeakDataHolder instance;
    private final Map<String, WeakReference<Object>> map = new HashMap<>();

    public static synchronized WeakDataHolder getInstance() {
        if (instance == null) {
            instance = new WeakDataHolder();
        }
        return instance;
    }

    public synchronized void saveData(String key, Object data) {
        map.put(key, new WeakReference<>(data));
    }

    /**
     * The value saved under key, or null when none was saved or it has been collected.
     */
    public synchronized Object getData(String key) {
        WeakReference<Object> reference = map.get(key);
        return reference == null ? null : reference.get();
    }
}
