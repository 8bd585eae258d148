package net.fentalio.framework.printer;

import android.graphics.Bitmap;

/**
 * 打印机: 各型号驱动的PrinterWrapper实现这些指令
 */
public interface IPrinter {
    void printText(String text) throws Exception;

    void setAlign(PrintAlign align) throws Exception;

    void setFontHeight(PrintFontHeight fontHeight) throws Exception;

    void setTextEnlarge(PrintFontEnlarge fontEnlarge) throws Exception;

    void setTextBold(boolean isBold) throws Exception;

    void setLineSpace(int lineSpace) throws Exception;

    void feedLines(int lineCount) throws Exception;

    void printImage(Bitmap bitmap) throws Exception;

    /**
     * 居中打印一个二维码,下方居中打印说明文字
     */
    void printQRCode(String qrContent, String text) throws Exception;

    /**
     * 左右并排打印两个二维码,下方各自打印说明文字
     */
    void printQRCode(String qrContentLeft, String textLeft, String qrContentRight, String textRight) throws Exception;

    void print(IPrintTemplate template) throws Exception;
}
