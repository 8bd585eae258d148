/*
 * Wraps a real printer and forwards every IPrinter call to it unchanged, while copying printed
 * text into a StringBuilder that the caller supplies. Only printText and the two printQRCode
 * overloads add to the builder, one line per string. Alignment, fonts, line spacing, images, feeds
 * and print(template) leave no trace in it, so the builder holds the text content without its
 * layout.
 */
package net.fentalio.vsfa.v007v.print;

import android.graphics.Bitmap;

import net.fentalio.framework.printer.IPrintTemplate;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;

public class WrapLogPrinter implements IPrinter {
    /**
     * Shared with the caller, not copied; everything recorded across calls accumulates here.
     */
    private final StringBuilder mPrintInfoStringBuilder;
    private final IPrinter mTheRealPrinter;

    public WrapLogPrinter(StringBuilder printInfoStringBuilder, IPrinter theRealPrinter) {
        mTheRealPrinter = theRealPrinter;
        mPrintInfoStringBuilder = printInfoStringBuilder;
    }

    @Override
    public void printQRCode(String data1, String data2) throws Exception {
        // The real printer runs first, so if it throws, nothing is appended for this call.
        mTheRealPrinter.printQRCode(data1, data2);
        mPrintInfoStringBuilder.append(data1).append('\n');
        mPrintInfoStringBuilder.append(data2).append('\n');
    }

    @Override
    public void printQRCode(String data1, String data2, String data3, String data4) throws Exception {
        mTheRealPrinter.printQRCode(data1, data2, data3, data4);
        // Each of the four strings gets its own line, in argument order; a null argument is
        // appended as "null".
        mPrintInfoStringBuilder.append(data1).append('\n');
        mPrintInfoStringBuilder.append(data2).append('\n');
        mPrintInfoStringBuilder.append(data3).append('\n');
        mPrintInfoStringBuilder.append(data4).append('\n');
    }

    @Override
    public void feedLines(int lineCount) throws Exception {
        mTheRealPrinter.feedLines(lineCount);
    }

    @Override
    public void printText(String content) throws Exception {
        mTheRealPrinter.printText(content);
        // Example: printText("Total 5") followed by printText("Paid") appends "Total 5\nPaid\n".
        mPrintInfoStringBuilder.append(content).append('\n');
    }

    @Override
    public void setAlign(PrintAlign align) throws Exception {
        mTheRealPrinter.setAlign(align);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        // Images are printed but not recorded, since the builder holds only text.
        mTheRealPrinter.printImage(bitmap);
    }

    @Override
    public void setFontHeight(PrintFontHeight height) throws Exception {
        mTheRealPrinter.setFontHeight(height);
    }

    @Override
    public void setLineSpace(int lineSpace) throws Exception {
        mTheRealPrinter.setLineSpace(lineSpace);
    }

    @Override
    public void setTextBold(boolean isBold) throws Exception {
        mTheRealPrinter.setTextBold(isBold);
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge textEnlarge) throws Exception {
        mTheRealPrinter.setTextEnlarge(textEnlarge);
    }

    @Override
    public void print(IPrintTemplate printTemplate) throws Exception {
        // The template goes straight to the wrapped printer rather than through this wrapper.
        mTheRealPrinter.print(printTemplate);
    }
}
