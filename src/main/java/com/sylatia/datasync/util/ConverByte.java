package com.sylatia.datasync.util;

/**
 * 字节转换: 数据同步流里的整数一律按大端(高位在前)写出, 与 ConvertType.readInt 一致.
 */
public final class ConverByte {

    private ConverByte() {
    }

    /**
     * 把 value 的低 len 个字节按大端顺序写成字节数组, 如 intToByteArray(1, 4) = 00 00 00 01.
     */
    public static byte[] intToByteArray(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int shift = (len - 1 - i) * 8;
            bytes[i] = shift < 32 ? (byte) (value >>> shift) : 0;
        }
        return bytes;
    }

    /**
     * intToByteArray 的反向: 大端字节数组转回整数.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
