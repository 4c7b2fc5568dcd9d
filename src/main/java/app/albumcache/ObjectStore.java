/*
 * Untyped key-value holder over a HashMap; the getters cast to the caller's type, so a mismatched
 * type fails only where the value is used.
 */
package app.albumcache;

import java.util.HashMap;

public class ObjectStore {
    private HashMap<Object, Object> map;

    public ObjectStore() {
        map = new HashMap<>();
    }

    /** 清除操作**/
    public void clear() {
        map.clear();
    }

    /** 获取返回操作**/
    public <T> T get(Object key) {
        return (T) map.get(key);
    }
    /** 获取操作**/
    public <T> T getOrDefault(Object key, T value) {
        return ((T)map.get(key)) != null ? (T)map.get(key): value;
    }

    /* 写入操作**/
    public <T> void putIfAbsent(Object key, T value) {
        // Writes back the existing value when one is present, otherwise the given one; a stored
        // null counts as absent.
        map.put(key, getOrDefault(key, value));
    }

    /* 替换操作**/
    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
