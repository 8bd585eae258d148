/*
 * Stand-in for OpenCV's org.opencv.core.Mat (no native OpenCV on this host): an 8-bit image held
 * in a Java byte array. getNativeObjAddr() gives a handle that the native-algorithm stand-in
 * (com.trax.jcall.AlgorithmNativeCarrier) can look the Mat up by.
 */
package org.opencv.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Mat {
    private static final AtomicLong NEXT_ADDR = new AtomicLong(1);
    private static final Map<Long, Mat> LIVE = new ConcurrentHashMap<>();

    private int rows;
    private int cols;
    private final int type;
    private byte[] data;
    private long addr;

    public Mat() {
        this(0, 0, CvType.CV_8UC1);
    }

    public Mat(int rows, int cols, int type) {
        this.rows = rows;
        this.cols = cols;
        this.type = type;
        this.data = new byte[rows * cols * CvType.channels(type)];
        this.addr = NEXT_ADDR.getAndIncrement();
        LIVE.put(addr, this);
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int type() {
        return type;
    }

    public int channels() {
        return CvType.channels(type);
    }

    public boolean empty() {
        return rows == 0 || cols == 0;
    }

    /** Copies bytes in from (row, col) on; returns how many were copied. */
    public int put(int row, int col, byte[] bytes) {
        int start = (row * cols + col) * channels();
        int count = Math.max(0, Math.min(bytes.length, data.length - start));
        System.arraycopy(bytes, 0, data, start, count);
        return count;
    }

    /** Copies bytes out from (row, col) on; returns how many were copied. */
    public int get(int row, int col, byte[] bytes) {
        int start = (row * cols + col) * channels();
        int count = Math.max(0, Math.min(bytes.length, data.length - start));
        System.arraycopy(data, start, bytes, 0, count);
        return count;
    }

    public long getNativeObjAddr() {
        return addr;
    }

    /** The Mat that has this handle, or null once it is released. */
    public static Mat fromNativeObjAddr(long addr) {
        return LIVE.get(addr);
    }

    public void release() {
        LIVE.remove(addr);
        rows = 0;
        cols = 0;
        data = new byte[0];
    }
}
