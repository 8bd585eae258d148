package com.lansatec.lenzenginelibrary.exception;

/**
 * SDK的错误:错误码和说明
 */
public class LenzException extends Exception {
    private final int code;

    public LenzException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
