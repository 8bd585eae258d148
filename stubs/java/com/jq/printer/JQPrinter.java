/*
 * Stand-in for the JQ printer SDK's printer (device SDK, not on Maven Central): ESC commands and
 * raw command lines go to a {@link Port} that keeps what it is sent. The stand-in printer is
 * always ready: cover closed, paper in, not busy.
 */
package com.jq.printer;

import android.bluetooth.BluetoothAdapter;

import com.jq.printer.esc.ESC;

import java.nio.charset.Charset;

public class JQPrinter {
    public enum PRINTER_TYPE {
        ULT113x
    }

    public enum ALIGN {
        LEFT,
        CENTER,
        RIGHT
    }

    public static class PrinterInfo {
        public boolean isCoverOpen;
        public boolean isNoPaper;
        public boolean isPrinting;
    }

    public final ESC esc;
    public final PrinterInfo printerInfo = new PrinterInfo();
    private final Port mPort;

    public JQPrinter(BluetoothAdapter adapter, String mac) {
        mPort = new Port(adapter, mac);
        esc = new ESC(mPort);
    }

    public boolean open(PRINTER_TYPE type) {
        return mPort.open();
    }

    public boolean wakeUp() {
        return mPort.write(new byte[]{0x00});
    }

    public void close() {
        mPort.close();
    }

    public Port.PORT_STATE getPortState() {
        return mPort.getState();
    }

    public boolean getPrinterState(int timeout) {
        if (mPort.getState() != Port.PORT_STATE.PORT_OPEND) {
            return false;
        }
        printerInfo.isCoverOpen = false;
        printerInfo.isNoPaper = false;
        printerInfo.isPrinting = false;
        return true;
    }

    public boolean getPrinterState4Iprt(int timeout) {
        return getPrinterState(timeout);
    }

    public boolean sendCommand(String command) {
        return mPort.write((command + "\r\n").getBytes(Charset.forName("GBK")));
    }
}
