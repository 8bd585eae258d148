// Stand-in for the EasyProtector library (not served): reads the current process name from /proc.
package com.lahm.library;

import java.io.BufferedReader;
import java.io.FileReader;

public class SecurityCheckUtil {
    private static final SecurityCheckUtil INSTANCE = new SecurityCheckUtil();

    public static SecurityCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public String getCurrentProcessName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim().replace("\u0000", "");
        } catch (Exception e) {
            return "";
        }
    }
}
