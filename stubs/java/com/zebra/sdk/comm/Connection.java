package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra Link-OS SDK's connection (device SDK, not on Maven Central).
 */
public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}
