/*
 * Stand-in for the Zebra Link-OS SDK's connection error (device SDK, not on Maven Central).
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
