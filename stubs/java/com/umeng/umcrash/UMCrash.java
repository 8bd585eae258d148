package com.umeng.umcrash;

/**
 * Stand-in for Umeng's crash reporter: a plain no-op, so no run reaches its servers.
 */
public class UMCrash {
    public static void generateCustomLog(String message, String type) {
    }
}
