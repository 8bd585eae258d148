package net.fentalio.framework.printer;

/**
 * 字体放大倍数
 */
public enum PrintFontEnlarge {
    Normal,
    WidthDouble,
    HeighDouble,
    WidthAndHeightDouble
}
