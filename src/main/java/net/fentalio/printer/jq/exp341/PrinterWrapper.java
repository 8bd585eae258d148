/*
 * Translates the framework's BasePrinter operations into JQ printer calls for the EXP341. Text,
 * images, alignment and font settings go through the ESC interface, while QR codes are drawn by
 * sending a block of raw command strings and then reinitialising. Each template is printed after a
 * reset, with the template calling back into this wrapper.
 */
package net.fentalio.printer.jq.exp341;

import android.graphics.Bitmap;

import com.jq.printer.JQPrinter;
import com.jq.printer.esc.ESC;

import net.fentalio.framework.printer.BasePrinter;
import net.fentalio.framework.printer.IPrintTemplate;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.printer.PrintUtils;

class PrinterWrapper extends BasePrinter {
    private final JQPrinter mPrinter;

    public PrinterWrapper(JQPrinter printer){
        mPrinter = printer;
    }

    @Override
    public void feedLines(int lineCount)throws Exception {
        mPrinter.esc.feedLines(lineCount);
    }

    @Override
    public void print(IPrintTemplate template) throws Exception {
        mPrinter.esc.init();
        template.print(this);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        mPrinter.esc.image.printOut(0,bitmap,0);
    }

    @Override
    public void setLineSpace(int pixel) throws Exception {
        // The requested spacing is offset by 8 and narrowed to a byte by the cast, so a request of
        // 4 sends 12.
        mPrinter.esc.setLineSpace((byte) (pixel+8));
    }

    @Override
    public void printQRCode(String qrContent, String text) throws Exception {
        // Here the blank line comes before the code. The code is sent as a block of raw commands
        // ending with FORM and PRINT. The caption is then printed centred, and alignment is left
        // at left.
        feedLines(1);
        mPrinter.sendCommand("! 0 200 200 100 1");
        mPrinter.sendCommand("B QR 240 0 M 2 U 3");
        mPrinter.sendCommand("MA,"+qrContent);
        mPrinter.sendCommand("ENDQR");
        mPrinter.sendCommand("FORM");
        mPrinter.sendCommand("PRINT");
        mPrinter.esc.init();//重新初始化,恢复字体大小等设置
        setAlign(PrintAlign.CENTER);
        printText(text);
        setAlign(PrintAlign.LEFT);
    }

    @Override
    public void printQRCode(String qrContentLeft, String textLeft, String qrContentRight, String textRight) throws Exception {
        // Both codes go into one command block and print together. After reinitialising, the two
        // captions are joined into a single line by PrintUtils.getPrintText.
        feedLines(1);
        mPrinter.sendCommand("! 0 200 200 100 1");
        mPrinter.sendCommand("B QR 100 0 M 2 U 3");
        mPrinter.sendCommand("MA,"+qrContentLeft);
        mPrinter.sendCommand("ENDQR");
        mPrinter.sendCommand("B QR 380 0 M 2 U 3");
        mPrinter.sendCommand("MA,"+qrContentRight);
        mPrinter.sendCommand("ENDQR");
        mPrinter.sendCommand("FORM");
        mPrinter.sendCommand("PRINT");
        mPrinter.esc.init();//重新初始化,恢复字体大小等设置
        printText(PrintUtils.getPrintText(textLeft,textRight));
    }

    @Override
    public void printText(String text){
        mPrinter.esc.text.printOut(text);
    }

    @Override
    public void setAlign(PrintAlign align){
        // Values other than LEFT, CENTER and RIGHT leave the printer's alignment unchanged.
        switch (align){
            case LEFT:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.LEFT);
                break;
            case CENTER:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.CENTER);
                break;
            case RIGHT:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.RIGHT);
                break;
            default:
                break;
        }
    }
    @Override
    public void setFontHeight(PrintFontHeight height) {
        // Small maps to height x16, while Normal and Large both map to x24 and print alike. Any
        // other value throws RuntimeException before anything is sent.
        ESC.FONT_HEIGHT fontHeight;
        switch (height){
            case Small:
                fontHeight = ESC.FONT_HEIGHT.x16;
                break;
            case Normal:
                fontHeight = ESC.FONT_HEIGHT.x24;
                break;
            case Large:
                fontHeight = ESC.FONT_HEIGHT.x24;
                break;
            default:
                throw new RuntimeException();
        }
        mPrinter.esc.text.setFontHeight(fontHeight);
    }

    @Override
    public void setTextBold(boolean isBold) {
        mPrinter.esc.text.setBold(isBold);
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge value) {
        // Values not matched fall back to normal size instead of throwing, unlike setFontHeight.
        ESC.TEXT_ENLARGE enlarge;
        switch (value)
        {
            case Normal://正常
                enlarge = ESC.TEXT_ENLARGE.NORMAL;
                break;
            case WidthDouble://加宽倍
                enlarge = ESC.TEXT_ENLARGE.WIDTH_DOUBLE;
                break;
            case HeighDouble://加高倍
                enlarge = ESC.TEXT_ENLARGE.HEIGHT_DOUBLE;
                break;
            case WidthAndHeightDouble://同时加宽加高两倍
                enlarge = ESC.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE;
                break;
            default:
                enlarge = ESC.TEXT_ENLARGE.NORMAL;
                break;
        }
        mPrinter.esc.text.setFontEnlarge(enlarge);
    }
}
