/*
 * Stand-in for the JQ printer SDK's Bluetooth port (device SDK, not on Maven Central). It opens
 * only to a printer that is paired on the local BluetoothAdapter and keeps every byte sent to each
 * printer address, so that a test can read back what was printed.
 */
package com.jq.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Port {
    public enum PORT_STATE {
        PORT_OPEND,
        PORT_CLOSED
    }

    private static final Map<String, ByteArrayOutputStream> RECEIVED = new HashMap<>();

    private final BluetoothAdapter mAdapter;
    private final String mAddress;
    private PORT_STATE mState = PORT_STATE.PORT_CLOSED;

    Port(BluetoothAdapter adapter, String address) {
        mAdapter = adapter;
        mAddress = address;
    }

    boolean open() {
        if (mAdapter == null || !mAdapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mAddress)) {
            return false;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(mAddress);
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        mState = PORT_STATE.PORT_OPEND;
        return true;
    }

    void close() {
        mState = PORT_STATE.PORT_CLOSED;
    }

    PORT_STATE getState() {
        return mState;
    }

    public boolean write(byte[] data) {
        if (mState != PORT_STATE.PORT_OPEND) {
            return false;
        }
        synchronized (RECEIVED) {
            ByteArrayOutputStream received = RECEIVED.get(mAddress);
            if (received == null) {
                received = new ByteArrayOutputStream();
                RECEIVED.put(mAddress, received);
            }
            received.write(data, 0, data.length);
        }
        return true;
    }

    /**
     * The bytes the printer at this address has received so far (empty if none).
     */
    public static byte[] getReceivedBytes(String address) {
        synchronized (RECEIVED) {
            ByteArrayOutputStream received = RECEIVED.get(address);
            return received == null ? new byte[0] : received.toByteArray();
        }
    }

    public static void clearReceivedBytes() {
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
    }
}
