package com.zebra.sdk.printer;

/**
 * Stand-in for the Zebra Link-OS SDK's printer status (device SDK, not on Maven Central).
 */
public class PrinterStatus {
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
