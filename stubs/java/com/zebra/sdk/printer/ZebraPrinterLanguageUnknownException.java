/*
 * Stand-in for the Zebra Link-OS SDK's unknown-language error (device SDK, not on Maven Central).
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
