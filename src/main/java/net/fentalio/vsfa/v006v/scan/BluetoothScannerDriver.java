/*
 * Describes one scanner driver as a code, a display name and a pair of service and characteristic
 * UUID strings. The nested DAO supplies the fixed set of drivers and looks one up by code. The
 * configuration screen's driver picker lists getDriverList and shows getDriverName. An unknown
 * code always resolves to the default driver.
 */
package net.fentalio.vsfa.v006v.scan;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class BluetoothScannerDriver {
    private String mServiceUUID;
    private String mDriverCode;
    private CharSequence mDriverName;
    private String mCharacteristicUUID;

    public BluetoothScannerDriver() {
    }

    public BluetoothScannerDriver(String driverCode, String driverName, String serviceUUID, String characteristicUUID) {
        mDriverCode = driverCode;
        mDriverName = driverName;
        mServiceUUID = serviceUUID;
        mCharacteristicUUID = characteristicUUID;
    }

    public String getCharacteristicUUID() {
        return mCharacteristicUUID;
    }

    public void setCharacteristicUUID(String characteristicUUID) {
        mCharacteristicUUID = characteristicUUID;
    }

    public String getDriverCode() {
        return mDriverCode;
    }

    public void setDriverCode(String driverCode) {
        mDriverCode = driverCode;
    }

    public CharSequence getDriverName() {
        return mDriverName;
    }

    public void setDriverName(CharSequence driverName) {
        mDriverName = driverName;
    }

    public String getServiceUUID() {
        return mServiceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        mServiceUUID = serviceUUID;
    }

    /**
     * Hard-coded driver catalogue; DEFAULT_DRIVER is one shared instance.
     */
    public static final class DAO{
        private static final String DEFAULT_DRIVER_CODE = "FEEA";
        private static final BluetoothScannerDriver DEFAULT_DRIVER = new BluetoothScannerDriver(DEFAULT_DRIVER_CODE,
                "FEEA模式",
                "0000feea-0000-1000-8000-00805f9b34fb",
                "00002aa1-0000-1000-8000-00805f9b34fb");

        /**
         * Never returns null. The default code short-circuits, a code such as "6E400001" matches
         * the second list entry, and a null or unknown code falls back to the default.
         */
        public static BluetoothScannerDriver getDriverByCode(String driverCode){
            if(DEFAULT_DRIVER_CODE.equals(driverCode)){
                return DEFAULT_DRIVER;
            }
            List<BluetoothScannerDriver> driverList = getDriverList();
            for (BluetoothScannerDriver driver : driverList) {
                // android.text.TextUtils.equals tolerates nulls on either side, so a driver with
                // no code simply doesn't match.
                if(TextUtils.equals(driver.getDriverCode(),driverCode)){
                    return driver;
                }
            }
            return DEFAULT_DRIVER;
        }

        /**
         * Builds a new fixed-size list on every call, with a fresh second driver each time, so
         * drivers should be compared by code rather than by reference.
         */
        public static List<BluetoothScannerDriver> getDriverList() {

            BluetoothScannerDriver driver0001 = new BluetoothScannerDriver("6E400001",
                    "0001模式",
                    "6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                    "6e400003-b5a3-f393-e0a9-e50e24dcca9e");

            return  Arrays.asList(
                    DEFAULT_DRIVER,
                    driver0001);
        }
    }

}
