/*
 * Stand-in for Umeng's crash reporter: a plain no-op, so no run reaches its servers.
 */
package com.umeng.umcrash;

public class UMCrash {
    public static void generateCustomLog(String message, String type) {
    }
}
