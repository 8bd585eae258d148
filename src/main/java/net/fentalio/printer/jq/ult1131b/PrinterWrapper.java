/*
 * Adapts the framework's BasePrinter calls to the JQ printer's ESC commands. Templates call the
 * setters and print methods on this wrapper, and each call goes straight to the printer's esc
 * object; the wrapper keeps no formatting state of its own. Settings made by a template therefore
 * stay on the printer until the next esc.init, which print sends before every template.
 */
package net.fentalio.printer.jq.ult1131b;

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
        mPrinter = printer;
    }

    @Override
    public void feedLines(final int val) throws Exception
    {
        mPrinter.esc.feedLines(val);
    }

    @Override
    public void print(final IPrintTemplate template) throws Exception
    {
        mPrinter.esc.init();//每个模板打印前先重置打印机设置
        template.print(this);
    }

    @Override
    public void printImage(Bitmap bap) throws Exception
    {
        mPrinter.esc.image.printOut(0, bap, 0);
    }

    /**
     * Prints the QR code centred, feeds one line, prints the caption centred, and then forces LEFT
     * alignment. Text after this call is left-aligned whatever the template set before.
     */
    @Override
    public void printQRCode(final String qrText, final String text) throws Exception
    {
        mPrinter.esc.barcode2D_CenterQRCode(qrText);
        this.feedLines(1);
        this.setAlign(PrintAlign.CENTER);
        this.printText(text);
        this.setAlign(PrintAlign.LEFT);
    }

    @Override
    public void printQRCode(final String qrTextLeft, final String textLeft, final String qrTextRight, final String textRight) throws Exception
    {
        // Places both codes side by side, then prints one line that holds both captions, built by
        // PrintUtils.getPrintText.
        mPrinter.esc.barcode2D_LeftQRCode(qrTextLeft);
        mPrinter.esc.barcode2D_RightQRCode(qrTextRight);
        this.feedLines(1);
        this.printText(PrintUtils.getPrintText(textLeft, textRight));
    }

    @Override
    public void printText(final String text)
    {
        mPrinter.esc.text.printOut(text);
    }

    @Override
    public void setAlign(final PrintAlign align)
    {
        // Values not listed in the cases send no alignment command.
        switch (align)
        {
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
    public void setFontHeight(final PrintFontHeight fontHeight)
    {
        ESC.FONT_HEIGHT fos;
        // Small maps to x16, while Normal and Large both map to x24. Any other value throws a
        // RuntimeException, whereas setTextEnlarge falls back to NORMAL.
        switch (fontHeight)
        {
            case Small:
                fos = ESC.FONT_HEIGHT.x16;
                break;
            case Normal:
                fos = ESC.FONT_HEIGHT.x24;
                break;
            case Large:
                fos = ESC.FONT_HEIGHT.x24;//Large与Normal使用相同字号
                break;
            default:
                throw new RuntimeException();
        }
        mPrinter.esc.text.setFontHeight(fos);
    }

    @Override
    public void setLineSpace(final int value) throws Exception
    {
        // The argument is an offset added to 8: setLineSpace(0) sends 8 and setLineSpace(4) sends
        // 12. The byte cast wraps sums above 127, so 120 gives 128, which is sent as -128.
        mPrinter.esc.setLineSpace((byte) (8 + value));
    }

    @Override
    public void setTextBold(final boolean isBold)
    {
        mPrinter.esc.text.setBold(isBold);
    }

    @Override
    public void setTextEnlarge(final PrintFontEnlarge fontEnlarge)
    {
        ESC.TEXT_ENLARGE tos;
        // Each framework enlarge value maps to the ESC value of the same meaning; anything else
        // falls back to NORMAL.
        switch (fontEnlarge)
        {
            case Normal:
                tos = ESC.TEXT_ENLARGE.NORMAL;
                break;
            case WidthDouble:
                tos = ESC.TEXT_ENLARGE.WIDTH_DOUBLE;
                break;
            case HeighDouble:
                tos = ESC.TEXT_ENLARGE.HEIGHT_DOUBLE;
                break;
            case WidthAndHeightDouble:
                tos = ESC.TEXT_ENLARGE.HEIGHT_WIDTH_DOUBLE;
                break;
            default:
                tos = ESC.TEXT_ENLARGE.NORMAL;
                break;
        }
        mPrinter.esc.text.setFontEnlarge(tos);
    }
}
