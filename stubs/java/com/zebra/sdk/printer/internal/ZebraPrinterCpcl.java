/*
 * Stand-in for the Zebra Link-OS SDK's CPCL printer (device SDK, not on Maven Central): each
 * command goes to the connection as one line. The stand-in printer is always ready.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;

import java.io.UnsupportedEncodingException;

public class ZebraPrinterCpcl implements ZebraPrinter {
    private final Connection mConnection;
    private final PrinterLanguage mLanguage;

    public ZebraPrinterCpcl(Connection connection, PrinterLanguage language) {
        mConnection = connection;
        mLanguage = language;
    }

    @Override
    public PrinterLanguage getPrinterControlLanguage() {
        return mLanguage;
    }

    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        if (!mConnection.isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        return new PrinterStatus();
    }

    @Override
    public void sendCommand(String command) throws ConnectionException {
        sendCommand(command, "UTF-8");
    }

    @Override
    public void sendCommand(String command, String encoding) throws ConnectionException {
        try {
            mConnection.write((command + "\r\n").getBytes(encoding));
        } catch (UnsupportedEncodingException ex) {
            throw new ConnectionException(ex.getMessage());
        }
    }
}
