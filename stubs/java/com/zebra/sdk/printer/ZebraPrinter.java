/*
 * Stand-in for the Zebra Link-OS SDK's printer (device SDK, not on Maven Central).
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

public interface ZebraPrinter {
    PrinterLanguage getPrinterControlLanguage();

    PrinterStatus getCurrentStatus() throws ConnectionException;

    void sendCommand(String command) throws ConnectionException;

    void sendCommand(String command, String encoding) throws ConnectionException;
}
