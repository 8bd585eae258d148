/*
 * Turns BasePrinter calls into CPCL-style command strings for the QR-386A. The setters only store
 * alignment, font height, enlargement, bold and line space in fields. printText reads those fields
 * and sends each line as its own page, with the page height computed from the settings. Feeds,
 * images and QR codes are also sent as separate pages ending in PRINT. Every command goes through
 * PrinterEx.portSendCmd, which reaches a non-public method of the vendor Printer class through
 * reflection.
 */
package net.fentalio.printer.qirui.qr386;

import android.graphics.Bitmap;

import com.qr.printer.Printer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fentalio.framework.printer.BasePrinter;
import net.fentalio.framework.printer.IPrintTemplate;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.printer.PrintUtils;

class PrinterWrapper extends BasePrinter
{
    /**
     * Added to each computed text page height before the template's own line space, so a plain
     * Normal line gets a 22-dot page.
     */
    private static final int DefaultLineSpace = -2;
    /**
     * These hold the current text settings and are used only when printText(String) runs. print
     * does not reset them between templates, unlike the JQ wrapper, which resets the printer
     * before each template.
     */
    private PrintAlign mPrintAlign = PrintAlign.LEFT;
    private PrintFontHeight mPrintFontHeight = PrintFontHeight.Normal;
    private int mLineSpace = 0;
    private boolean mTextBold = false;
    private PrintFontEnlarge mPrintFontEnlarge = PrintFontEnlarge.Normal;

    private final PrinterEx mPrinter;

    public PrinterWrapper(PrinterEx printer)
    {
        mPrinter = printer;
    }

    /**
     * 提供对特定指令的扩展支持
     */
    public static class PrinterEx extends Printer
    {
        /**
         * Looked up on the first call and reused by every instance after that.
         */
        static Method portSendCmd;
        public boolean portSendCmd(String cmd)
        {
            try
            {
                if(portSendCmd == null)
                {
                    portSendCmd = Printer.class.getDeclaredMethod("portSendCmd", String.class);
                    portSendCmd.setAccessible(true);
                }
                // Appends CRLF when missing, so "PRINT" is sent as "PRINT\r\n"; a command that
                // already ends in CRLF is sent unchanged. Returns the invoked method's boolean. If
                // the lookup, access or invocation fails, it prints the stack trace and returns
                // false.
                return (boolean)portSendCmd.invoke(this, cmd.endsWith("\r\n")?cmd:cmd+"\r\n");
            }catch (NoSuchMethodException nsme){nsme.printStackTrace();}
            catch (IllegalAccessException iae){iae.printStackTrace();}
            catch (InvocationTargetException ite){ite.printStackTrace();}
            return false;
        }
    }

    @Override
    public void feedLines(int val) throws Exception
    {
        // Each fed line is a zero-height page followed by PRINT; a value of zero or less sends
        // nothing.
        for (int i = 0; i < val; i++)
        {
            mPrinter.portSendCmd(String.format("! 0 200 200 %s 1", 0));
            mPrinter.portSendCmd("PRINT");
        }
    }

    @Override
    public void print(IPrintTemplate template) throws Exception
    {
        template.print(this);
    }

    @Override
    public void printImage(Bitmap bap) throws Exception
    {
        // Page height matches the bitmap height. The bitmap is drawn from the top-left corner at
        // its own size.
        mPrinter.portSendCmd(String.format("! 0 200 200 %s 1", bap.getHeight()));
        mPrinter.drawGraphic2(0, 0, bap.getWidth(), bap.getHeight(), bap);
        mPrinter.portSendCmd("PRINT");
    }

    @Override
    public void printQRCode(String qrText, String text) throws Exception
    {
        // Sends one blank page first, then a 100-dot page with the QR code at x 240. The caption
        // follows as a separate centred Normal line without bold or extra spacing, and the stored
        // text settings are ignored.
        feedLines(1);
        mPrinter.portSendCmd("! 0 200 200 100 1");
        //二维码：B QR x y M 模型 U 单元宽度
        mPrinter.portSendCmd("B QR 240 0 M 2 U 3");
        mPrinter.portSendCmd("MA,"+qrText);
        mPrinter.portSendCmd("ENDQR");
        mPrinter.portSendCmd("PRINT");
        printText(mPrinter, text, PrintFontHeight.Normal, PrintFontEnlarge.Normal,false,PrintAlign.CENTER,0);
    }

    @Override
    public void printQRCode(String qrTextLeft, String textLeft, String qrTextRight, String textRight) throws Exception
    {
        feedLines(1);
        // Both codes share one 100-dot page, at x 100 and x 380. The combined caption then prints
        // left-aligned with default settings.
        mPrinter.portSendCmd("! 0 200 200 100 1");
        mPrinter.portSendCmd("B QR 100 0 M 2 U 3");
        mPrinter.portSendCmd("MA,"+qrTextLeft);
        mPrinter.portSendCmd("ENDQR");
        mPrinter.portSendCmd("B QR 380 0 M 2 U 3");
        mPrinter.portSendCmd("MA,"+qrTextRight);
        mPrinter.portSendCmd("ENDQR");
        mPrinter.portSendCmd("PRINT");
        printText(mPrinter, PrintUtils.getPrintText(textLeft, textRight), PrintFontHeight.Normal, PrintFontEnlarge.Normal, false, PrintAlign.LEFT, 0);
    }

    @Override
    public void printText(String text)
    {
        printText(mPrinter, text, mPrintFontHeight, mPrintFontEnlarge, mTextBold, mPrintAlign, mLineSpace);
    }

    /**
     * 按字号、放大倍数和加粗计算行高，以单独一页CPCL指令打印一行文本
     */
    private static void printText(PrinterEx proxy, String text, PrintFontHeight printFontHeight, PrintFontEnlarge fontEnlarge, boolean isBold, PrintAlign align, int lineSpace)
    {
        // Normal and any unlisted height use 24 dots and font 1; Small uses 16 and font 0; Large
        // uses 32 and font 2. For example, Large with WidthDouble and bold gives 32, then (int)
        // 38.4 = 38, then (int) 45.6 = 45, so the page height is 45 - 2 + lineSpace.
        int lineHeight = 24;
        int fontType;
        switch (printFontHeight)
        {
            case Small:
                lineHeight = 16;
                fontType = 0;
                break;
            case Large:
                lineHeight = 32;
                fontType = 2;
                break;
            default:
                fontType = 1;
                break;
        }
        int enlargeType;
        // WidthDouble raises the height by 1.2 only, while HeighDouble and WidthAndHeightDouble
        // double it.
        switch (fontEnlarge)
        {
            case WidthDouble:
                lineHeight = (int) (lineHeight * 1.2);
                enlargeType = 1;
                break;
            case HeighDouble:
                lineHeight = (int) (lineHeight * 2.0);
                enlargeType = 2;
                break;
            case WidthAndHeightDouble:
                lineHeight = (int) (lineHeight * 2.0);
                enlargeType = 3;
                break;
            default:
                enlargeType = 0;
                break;
        }

        if (isBold)
        {
            lineHeight = (int) (lineHeight * 1.2);
        }

        //! <偏移量> <水平解析度> <垂直解析度> <标纸高度> <列印数量>
        proxy.portSendCmd(String.format("! 0 200 200 %s 1", (lineHeight + DefaultLineSpace) + lineSpace));
        // Every text page is set to 576 dots wide, so LEFT, CENTER and RIGHT are measured across
        // that width.
        proxy.portSendCmd(String.format("PAGE-WIDTH %s", 576));
        proxy.portSendCmd(String.format("SETBOLD %s", isBold ? 1 : 0));
        switch (align)
        {
            case LEFT:
                proxy.portSendCmd("LEFT");
                break;
            case CENTER:
                proxy.portSendCmd("CENTER");
                break;
            case RIGHT:
                proxy.portSendCmd("RIGHT");
                break;
            default:
                break;
        }
        // The text is placed at x 0, y 0 of its own page, using the font and enlarge numbers
        // chosen above.
        proxy.portSendCmd(String.format("TEXT %s %s 0 0 %s", fontType, enlargeType, text));
        proxy.portSendCmd("PRINT");
    }

    @Override
    public void setAlign(PrintAlign align) throws Exception
    {
        mPrintAlign = align;
    }

    @Override
    public void setFontHeight(PrintFontHeight fontHeight) throws Exception
    {
        mPrintFontHeight = fontHeight;
    }

    @Override
    public void setLineSpace(int lineSpace) throws Exception
    {
        mLineSpace = lineSpace;
    }

    @Override
    public void setTextBold(boolean isBold) throws Exception
    {
        mTextBold = isBold;
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge fontEnlarge) throws Exception
    {
        mPrintFontEnlarge = fontEnlarge;
    }
}
