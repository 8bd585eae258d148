package net.fentalio.framework.printer;

/**
 * 字体高度
 */
public enum PrintFontHeight {
    Small,
    Normal,
    Large
}
