package com.zebra.sdk.printer;

/**
 * Stand-in for the Zebra Link-OS SDK's unknown-language error (device SDK, not on Maven Central).
 */
public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
