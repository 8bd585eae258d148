/*
 * Stand-in for the Zebra Link-OS SDK's connection (device SDK, not on Maven Central).
 */
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
