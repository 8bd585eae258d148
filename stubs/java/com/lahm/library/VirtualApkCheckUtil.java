// Stand-in for the EasyProtector library (not served): holds the package names of known virtual-app hosts.
package com.lahm.library;

import java.util.ArrayList;
import java.util.List;

public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    public final List<String> virtualPkgs = new ArrayList<>();

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }
}
