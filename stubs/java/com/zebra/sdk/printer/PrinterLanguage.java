/*
 * Stand-in for the Zebra Link-OS SDK's printer languages (device SDK, not on Maven Central).
 */
package com.zebra.sdk.printer;

public enum PrinterLanguage {
    CPCL
}
