/*
 * Reads Android system properties by reflection on android.os.SystemProperties, which is looked up
 * once when the class initialises. Each getter finds the matching static method by name and
 * parameter types on every call and invokes it with no receiver. If the class was not found, or
 * the lookup or call throws, the failure is logged through LogEx and the getter returns null or
 * the caller's default instead of throwing.
 */
package net.fentalio.framework.utils;

import net.fentalio.framework.exception.LogEx;

public class SystemPropertiesProxy
{
    /**
     * Holds the reflected class, or null when loading failed; null makes every getter skip
     * reflection and return its fallback straight away.
     */
    private static Class<?> CLASS;
    static {
        try {
            CLASS = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            CLASS = null;
        }
    }

    private SystemPropertiesProxy() {}

    public static String get(String key)
    {
        try {
            if(CLASS == null){
                return null;
            }
            // The target method is static, so invoke takes null as its receiver; the String
            // overload returns null rather than a default when anything fails.
            return (String)CLASS.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            return null;
        }
    }

    public static String get(String key, String defaultValue)
    {
        try {
            if(CLASS == null){
                return defaultValue;
            }
            return (String)CLASS.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue)
    {
        try {
            if(CLASS == null){
                return defaultValue;
            }
            // Primitive parameters must be looked up as boolean.class, not Boolean.class, or
            // getMethod finds nothing. The boxed result is unboxed by the cast.
            return (Boolean)CLASS.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue)
    {
        try {
            if(CLASS == null){
                return defaultValue;
            }
            // Example: getInt("k", 5) returns 5 when CLASS is null or the call throws, otherwise
            // whatever the platform method returns.
            return (Integer)CLASS.getMethod("getInt", String.class, int.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue)
    {
        try {
            if(CLASS == null){
                return defaultValue;
            }
            return (Long)CLASS.getMethod("getLong", String.class, long.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogEx.e2online(SystemPropertiesProxy.class.getSimpleName(), e);
            return defaultValue;
        }
    }
}
