// Stand-in for the plate-keyboard library (not served): holds the local province whose short name a new plate starts with.
package com.parkingwang.keyboard.engine;

public class KeyboardEngine {
    private String localProvinceName;

    public KeyboardEngine setLocalProvinceName(String provinceName) {
        this.localProvinceName = provinceName;
        return this;
    }

    public String getLocalProvinceName() {
        return localProvinceName;
    }
}
