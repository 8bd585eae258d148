/*
 * Stand-in for the Zebra Link-OS SDK's Bluetooth connection (device SDK, not on Maven Central).
 * It opens only to a printer paired on the default BluetoothAdapter and keeps every byte written
 * to each printer address, so that a test can read back what was printed.
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BluetoothConnection implements Connection {
    private static final Map<String, ByteArrayOutputStream> RECEIVED = new HashMap<>();

    private final String mAddress;
    private boolean mConnected;

    public BluetoothConnection(String address) {
        mAddress = address;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mAddress)
                || adapter.getRemoteDevice(mAddress).getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new ConnectionException("Could not connect to device: " + mAddress);
        }
        mConnected = true;
    }

    @Override
    public void close() throws ConnectionException {
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!mConnected) {
            throw new ConnectionException("Connection is not open");
        }
        synchronized (RECEIVED) {
            ByteArrayOutputStream received = RECEIVED.get(mAddress);
            if (received == null) {
                received = new ByteArrayOutputStream();
                RECEIVED.put(mAddress, received);
            }
            received.write(data, 0, data.length);
        }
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
