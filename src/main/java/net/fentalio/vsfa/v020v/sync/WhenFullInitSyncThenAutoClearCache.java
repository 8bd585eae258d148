/*
 * Process-wide static key/value cache held in one HashMap; entries stay until clear() empties the
 * whole map.
 */
package net.fentalio.vsfa.v020v.sync;

import java.util.HashMap;
import java.util.Map;

public class WhenFullInitSyncThenAutoClearCache{
    private static final Map<String,Object> sCacheMap = new HashMap<>();



    public static void clear() {
        sCacheMap.clear();
    }

    public static boolean containsKey(String key) {
        return sCacheMap.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        // Unchecked cast: a mismatched type shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) sCacheMap.get(key);
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    public static <T> T get(String key, OnGetDefaultValue<T> onGetDefaultValue) {
        // A key stored with a null value counts as present, so the default callback is not called
        // and null is returned.
        if(containsKey(key)){
            return get(key);
        }else {
            return put(key, onGetDefaultValue.onGetDefaultValue(key));
        }
    }

    public static <T> T put(String key,T value) {
        sCacheMap.put(key,value);
        return value;
    }

    @Deprecated
    public interface OnGetDefaultValue<T> {
        T onGetDefaultValue(String key);
    }
}
