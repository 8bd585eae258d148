/*
 * Stand-in for the Zebra Link-OS SDK's printer status (device SDK, not on Maven Central).
 */
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
