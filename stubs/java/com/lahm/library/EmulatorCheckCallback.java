// Stand-in for the EasyProtector library (not served): callback that receives the emulator-check details.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
