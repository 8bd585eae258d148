package net.fentalio.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothHelper {
    /**
     * Returns false when there is no adapter, so callers need not check for null before asking
     * whether Bluetooth is on.
     */
    public static boolean checkBluetoothIsEnabled(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }



    /**
     * Calls BluetoothDevice.createBond by reflection; any lookup or invocation failure is thrown
     * to the caller.
     */
    public static boolean createBond(BluetoothDevice btDev) throws Exception {
        Boolean returnValue = null;
        Method createBondMethod = BluetoothDevice.class
                .getMethod("createBond");
        returnValue = (Boolean) createBondMethod.invoke(btDev);
        return returnValue;
    }

    /**
     * Calls removeBond by reflection; failures propagate unchanged.
     */
    public static boolean removeBond(BluetoothDevice btDev) throws Exception {
        Boolean returnValue = null;
        Method removeBondMethod = BluetoothDevice.class
                .getMethod("removeBond");
        returnValue = (Boolean) removeBondMethod.invoke(btDev);
        return returnValue;
    }

    }
