/*
 * Process-wide key/value store for handing objects between trash screens without serializing them.
 * A lazily created singleton holds a concurrent map of weak references, so a stored object lives
 * only while something else still references it. Once it is collected, getData returns null.
 */
package com.motorola.cn.gallery.trash;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import app.group.Logger;

public class TrashDataHolder {
    private static volatile TrashDataHolder instance;
    private ConcurrentHashMap dataMap = new ConcurrentHashMap(1);

    private TrashDataHolder() {
    }

    public static TrashDataHolder getInstance() {
        // Double-checked locking: the volatile field lets the second check see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (TrashDataHolder.class) {
                if (instance == null) {
                    instance = new TrashDataHolder();
                }
            }
        }
        Logger.log("TrashDataHolder", "getInstance : " + instance.hashCode());
        return instance;
    }

    public void clearData() {
        if (dataMap != null && dataMap.size() > 0) {
            dataMap.clear();
            System.gc();
            Logger.log("TrashDataHolder", "clearData " + ", " + " dataList.size : " + dataMap.size());
        }
    }

    public Object getData(String key) {
        // ConcurrentHashMap rejects null keys, so a null key throws NullPointerException here and
        // in setData.
        WeakReference weakReference = (WeakReference) dataMap.get(key);
        if (weakReference != null) {
            Object object = weakReference.get();
            // the referent may already have been collected
            Logger.log("TrashDataHolder", "getData " + ", " + " key :" + key + " - value : " + (object != null ? object.hashCode() : "null"));
            return object;
        }
        return null;
    }

    public void setData(String key, Object value) {
        // Storing under an existing key replaces the earlier reference.
        WeakReference weakReference = new WeakReference(value);
        dataMap.put(key, weakReference);
        Logger.log("TrashDataHolder", "setData " + ", " + " key :" + key + " - value : " + weakReference.hashCode());
    }

}
