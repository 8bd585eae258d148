package net.fentalio.framework.printer;

/**
 * 打印对齐方式
 */
public enum PrintAlign {
    LEFT,
    CENTER,
    RIGHT
}
