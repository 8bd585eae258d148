package com.zebra.sdk.printer;

/**
 * Stand-in for the Zebra Link-OS SDK's printer languages (device SDK, not on Maven Central).
 */
public enum PrinterLanguage {
    CPCL
}
