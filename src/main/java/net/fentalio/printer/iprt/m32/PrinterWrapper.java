/*
 * Adapts the framework's BasePrinter calls to the JQ printer's ESC commands for the M32. A
 * template is printed by resetting the printer and letting the template call back into this
 * wrapper for text, images, QR codes and formatting. The last alignment set is kept so that images
 * follow the same alignment as text.
 */
package net.fentalio.printer.iprt.m32;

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
    /**
     * Null until setAlign is first called; every setAlign call updates it, including values the
     * switch does not map.
     */
    private PrintAlign mLastPrintAlign;

    public PrinterWrapper(JQPrinter printer){
        mPrinter = printer;
    }

    @Override
    public void feedLines(int lineCount)throws Exception {
        mPrinter.esc.feedLines(lineCount);
    }

    @Override
    public void print(IPrintTemplate template) throws Exception {
        // Resetting before each template keeps formatting set by the previous template from
        // carrying over into the next one.
        mPrinter.esc.init();
        template.print(this);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        // Takes its alignment from the last setAlign call, since the method has no alignment
        // parameter.
        mPrinter.esc.image.printOut4iprt(bitmap,mLastPrintAlign);
    }
    @Override
    public void setLineSpace(int pixel) throws Exception {
        //DONT:用不支持
    }

    @Override
    public void printQRCode(String qrContent, String text) throws Exception {
        // The QR code is centred and its caption is printed centred one line below. Alignment is
        // then set to left, so a template that had chosen right alignment loses it.
        mPrinter.esc.barcode2D_CenterQRCode_Sprt(qrContent);
        feedLines(1);
        setAlign(PrintAlign.CENTER);
        printText(text);
        setAlign(PrintAlign.LEFT);
    }

    @Override
    public void printQRCode(String qrContentLeft, String textLeft, String qrContentRight, String textRight) throws Exception {
        mPrinter.esc.barcode2D_LeftQRCode_Sprt(qrContentLeft);
        mPrinter.esc.barcode2D_RightQRCode_Sprt(qrContentRight);
        feedLines(1);
        printText(PrintUtils.getPrintText(textLeft,textRight));
    }

    @Override
    public void printText(String text){
        mPrinter.esc.text.printOut(text);
    }

    @Override
    public void setAlign(PrintAlign align){
        mLastPrintAlign = align;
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
        // Normal and Large both select font ID 0, so they print alike, while Small selects font ID
        // 2. Any enum value not listed throws RuntimeException.
        switch (height){
            case Small:
                mPrinter.esc.text.setFontID((byte)2);
                break;
            case Normal:
                mPrinter.esc.text.setFontID((byte)0);
                break;
            case Large:
                mPrinter.esc.text.setFontID((byte)0);
                break;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void setTextBold(boolean isBold) {
        mPrinter.esc.text.setBold(isBold);
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge value) {
        // Values not matched fall back to normal size rather than throwing.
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
