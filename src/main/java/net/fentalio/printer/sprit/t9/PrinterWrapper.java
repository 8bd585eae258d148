/*
 * Adapts the BasePrinter calls that templates make to the JQ printer's ESC command set. It
 * translates the framework's alignment, font height and enlarge enums into ESC values. It keeps no
 * formatting state of its own: each setting goes straight to the printer. print re-initialises the
 * ESC state before handing the wrapper to a template.
 */
package net.fentalio.printer.sprit.t9;

import android.graphics.Bitmap;

import com.jq.printer.JQPrinter;
import com.jq.printer.esc.ESC;

import net.fentalio.framework.printer.BasePrinter;
import net.fentalio.framework.printer.IPrintTemplate;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.printer.PrintUtils;

class PrinterWrapper extends BasePrinter
{
    private final JQPrinter mPrinter;

    public PrinterWrapper(JQPrinter printer)
    {
        this.mPrinter = printer;
    }

    @Override
    public void feedLines(int lineCount) throws Exception
    {
        mPrinter.esc.feedLines(lineCount);
    }

    @Override
    public void print(IPrintTemplate printTemplate) throws Exception
    {
        // init runs before every template, so each one starts from initialised settings rather
        // than from whatever the previous template left.
        mPrinter.esc.init();
        printTemplate.print(this);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception
    {
        mPrinter.esc.image.printOut(0,bitmap,0);
    }

    @Override
    public void printQRCode(String textToQRCode, String centeredText) throws Exception
    {
        // The caption is centred under the QR code. Alignment then returns to LEFT so later text
        // is not centred.
        mPrinter.esc.barcode2D_CenterQRCode_Sprt(textToQRCode);
        feedLines(1);
        setAlign(PrintAlign.CENTER);
        printText(centeredText);
        setAlign(PrintAlign.LEFT);
    }

    @Override
    public void printQRCode(String textToQRCodeLeft, String textLeft, String textToQRCodeRight, String textRight) throws Exception
    {
        // Both codes are sent before the single feed, and the two captions are then joined into
        // one line by PrintUtils.getPrintText.
        mPrinter.esc.barcode2D_LeftQRCode_Sprt(textToQRCodeLeft);
        mPrinter.esc.barcode2D_RightQRCode_Sprt(textToQRCodeRight);
        feedLines(1);
        printText(PrintUtils.getPrintText(textLeft, textRight));
    }

    @Override
    public void printText(String text)
    {
        mPrinter.esc.text.printOut(text);
    }

    @Override
    public void setAlign(PrintAlign align)
    {
        // Each framework alignment maps to the JQ alignment of the same name.
        switch (align)
        {
            case LEFT:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.LEFT);
                break;
            case RIGHT:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.RIGHT);
                break;
            case CENTER:
                mPrinter.esc.text.setAlign(JQPrinter.ALIGN.CENTER);
                break;
        }
    }

    @Override
    public void setFontHeight(PrintFontHeight printFontHeight)
    {
        ESC.FONT_HEIGHT fontHeight;
        // Small maps to x16, while Normal and Large both map to x24; any other value throws.
        switch (printFontHeight)
        {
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
    public void setLineSpace(int lineSpace) throws Exception
    {
        // Rounds to the nearest multiple of 16, with ties going up: 7 gives 0, 8 gives 16 and 24
        // gives 32.
        lineSpace=(lineSpace+8)/16*16;
        mPrinter.esc.setCharterSize((byte) lineSpace);
    }

    @Override
    public void setTextBold(boolean isBold)
    {
        mPrinter.esc.text.setBold(isBold);
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge enlarge)
    {
        ESC.TEXT_ENLARGE textEnlarge;
        switch (enlarge)
        {
            case Normal:
                textEnlarge = ESC.TEXT_ENLARGE.NORMAL;
                break;
            case WidthDouble:
                textEnlarge = ESC.TEXT_ENLARGE.WIDTH_DOUBLE;
                break;
            case HeighDouble:
                textEnlarge = ESC.TEXT_ENLARGE.HEIGHT_DOUBLE;
                break;
            case WidthAndHeightDouble:
                textEnlarge = ESC.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE;
                break;
            default:
                // Unlisted values fall back to NORMAL instead of throwing, unlike setFontHeight.
                textEnlarge = ESC.TEXT_ENLARGE.NORMAL;
                break;
        }
        mPrinter.esc.text.setFontEnlarge(textEnlarge);
    }
}
