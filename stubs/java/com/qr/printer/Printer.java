/*
 * Stand-in for the Qirui QR-386A printer SDK (device SDK, not on Maven Central). It connects only
 * to a printer paired on the default BluetoothAdapter and keeps every CPCL command sent to each
 * printer address, so that a test can read back what was printed. The stand-in printer is always
 * ready ("OK") while connected.
 */
package com.qr.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Printer {
    private static final Map<String, List<String>> RECEIVED = new HashMap<>();

    private String mAddress;
    private boolean mConnected;

    public boolean connect(String model, String address) {
        mAddress = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mConnected = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(address)
                && adapter.getRemoteDevice(address).getBondState() == BluetoothDevice.BOND_BONDED;
        return mConnected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public String printerStatus() {
        return mConnected ? "OK" : "Printer is disconnect";
    }

    /**
     * CPCL EG: the bitmap as hexadecimal 1-bit rows, dark pixels printed.
     */
    public boolean drawGraphic2(int x, int y, int width, int height, Bitmap bitmap) {
        int widthBytes = (width + 7) / 8;
        StringBuilder data = new StringBuilder();
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < widthBytes; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int px = b * 8 + bit;
                    if (px < width && px < bitmap.getWidth() && row < bitmap.getHeight()) {
                        int color = bitmap.getPixel(px, row);
                        int gray = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                        if (Color.alpha(color) > 127 && gray < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                data.append(String.format("%02X", value));
            }
        }
        return portSendCmd(String.format("EG %s %s %s %s %s\r\n", widthBytes, height, x, y, data));
    }

    private boolean portSendCmd(String command) {
        if (!mConnected) {
            return false;
        }
        synchronized (RECEIVED) {
            List<String> received = RECEIVED.get(mAddress);
            if (received == null) {
                received = new ArrayList<>();
                RECEIVED.put(mAddress, received);
            }
            received.add(command);
        }
        return true;
    }

    /**
     * The commands the printer at this address has received so far, each with its line end.
     */
    public static List<String> getReceivedCommands(String address) {
        synchronized (RECEIVED) {
            List<String> received = RECEIVED.get(address);
            return received == null ? new ArrayList<String>() : new ArrayList<>(received);
        }
    }

    public static void clearReceivedCommands() {
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
    }
}
