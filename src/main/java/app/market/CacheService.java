/*
 * Holds a static two-level cache, outer key to inner key to value, that every caller of the two
 * static methods shares.
 */
package app.market;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CacheService {
    public static Map cacheMap = new HashMap<>();

    /**
     * Returns null when either level lacks the key; a hit also logs the value's toString.
     */
    public static Object getCache(String str, String str2) {
        if (cacheMap.containsKey(str)) {
            Map map = (Map) cacheMap.get(str);
            if (map.containsKey(str2)) {
                Log.i("CacheDataService", "getCacheDataValue");
                Log.i("CacheDataService", map.get(str2).toString());
                return map.get(str2);
            }
        }
        return null;
    }

    /**
     * Stores obj under both keys in every case, creating the inner map for a new outer key and
     * overwriting an existing entry.
     */
    public static void putCache(String str, String str2, Object obj) {
        if (!cacheMap.containsKey(str)) {
            Map hashMap = new HashMap();
            if (hashMap.get(str2) == null) {
                hashMap.put(str2, obj);
            }
            if (cacheMap.get(str) == null) {
                cacheMap.put(str, hashMap);
                return;
            }
            return;
        }
        Map map = (Map) cacheMap.get(str);
        if (map.containsKey(str2)) {
            map.put(str2, obj);
        } else if (map.get(str2) == null) {
            map.put(str2, obj);
        }
    }
}
