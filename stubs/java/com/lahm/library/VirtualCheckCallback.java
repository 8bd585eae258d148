// Stand-in for the EasyProtector library (not served): callback of the virtual-app check.
package com.lahm.library;

public interface VirtualCheckCallback {
    void findSuspect();
}
