/*
 * Turns the BasePrinter calls that templates make into CPCL line-print commands, sent to a Zebra
 * printer as UTF-8. The wrapper remembers the current alignment, font, enlargement and line
 * spacing, and applies some of them itself. printText pads text for centre and right alignment and
 * wraps space runs with font switches. QR codes go out as separate CPCL pages, after which
 * line-print mode is set up again.
 */
package net.fentalio.printer.zebra;

import android.graphics.Bitmap;

import com.zebra.sdk.printer.ZebraPrinter;

import java.util.regex.Pattern;

import net.fentalio.framework.printer.BasePrinter;
import net.fentalio.framework.printer.IPrintTemplate;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.printer.PrintUtils;

class PrinterWrapper extends BasePrinter
{
    private final ZebraPrinter mPrinter;

    /**
     * Read by printText to pad centred and right-aligned text.
     */
    private PrintAlign mPrintAlign = PrintAlign.LEFT;
    private PrintFontHeight mLastPrintFontHeight = PrintFontHeight.Normal;
    /**
     * Font command that getFormattedText re-sends after each space run. It starts as the Normal
     * font's command, so text printed before any setFontHeight is restored correctly.
     */
    private String mLastFontHeight = "! U1 SETLP GBUNSG24.CPF 0 24";
    private PrintFontEnlarge mLastPrintFontEnlarge = PrintFontEnlarge.Normal;
    private int mLineSpace = 0;

    public PrinterWrapper(ZebraPrinter printer)
    {
        this.mPrinter = printer;
    }

    @Override
    public void feedLines(int lineCount) throws Exception
    {
        for (int i = 0; i < lineCount; i++)
        {
            mPrinter.sendCommand("");
        }
    }

    // 空格段先切换到字体7输出，之后恢复当前字体
    private final String getFormattedText(String text)
    {
        // A full-width space first becomes two ASCII spaces. Each run of spaces, kept whole
        // through $0, is then preceded by the font-7 command and followed by mLastFontHeight. With
        // the Normal font, "A  B" becomes A, the font-7 command, two spaces, the GBUNSG24 command,
        // then B.
        return Pattern.compile(" +").matcher(text.replace("　", "  ")).replaceAll("! U1 SETLP 7 0 24\r\n$0" + mLastFontHeight + "\r\n");
    }

    @Override
    public void print(IPrintTemplate printTemplate) throws Exception
    {
        // Every remembered field is reset before each template, so no setting carries over from
        // the previous one.
        initLinePrintMode();
        setAlign(PrintAlign.LEFT);
        setFontHeight(PrintFontHeight.Normal);
        setTextBold(false);
        setTextEnlarge(PrintFontEnlarge.Normal);
        setLineSpace(0);
        printTemplate.print(this);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception
    {

    }

    @Override
    public void printQRCode(String textToQRCode, String centeredText) throws Exception
    {
         /*CPCL*/
        sendCommand("! 0 200 200 100 1");
        sendCommand("B QR 240 0 M 2 U 3");
        sendCommand("MA," + textToQRCode);
        sendCommand("ENDQR");
        // FORM and PRINT end the CPCL page and print it, so the caption that follows goes out
        // separately as line-print text.
        sendCommand("FORM");
        sendCommand("PRINT");

        /*二次破壳渲染，启动可打印模式*/
        initLinePrintMode();

        setAlign(PrintAlign.CENTER);
        printText(centeredText);

        setAlign(PrintAlign.LEFT);
    }

    @Override
    public void printQRCode(String textToQRCodeLeft, String textLeft, String textToQRCodeRight, String textRight) throws Exception
    {
        sendCommand("! 0 200 200 100 1");
        sendCommand("B QR 100 0 M 2 U 3");
        sendCommand("MA," + textToQRCodeLeft);
        sendCommand("ENDQR");
        // The second QR block differs only in its horizontal position, so both codes share one
        // page.
        sendCommand("B QR 380 0 M 2 U 3");
        sendCommand("MA," + textToQRCodeRight);
        sendCommand("ENDQR");
        sendCommand("FORM");
        sendCommand("PRINT");

        /*二次破壳渲染，启动可打印模式*/
        initLinePrintMode();

        printText(PrintUtils.getPrintText(textLeft, textRight));
    }

    @Override
    public void printText(String text) throws Exception
    {
        // The limit is 48 columns, or 36 for the Small font at double width and height. For a
        // count of 20 from PrintUtils.getPrintCount, centred text is padded left to 20 + (48 − 20)
        // / 2 = 34, and right-aligned text to 48. Left-aligned text, or text at or over the limit,
        // is not padded.
        int maxLength = 48;
        if (mLastPrintFontHeight==PrintFontHeight.Small && mLastPrintFontEnlarge==PrintFontEnlarge.WidthAndHeightDouble)
            maxLength =36;
        int nonEmptyTextLength = PrintUtils.getPrintCount(text);
        if(nonEmptyTextLength<maxLength)//居中对齐或居右对齐
        {
            switch (mPrintAlign)
            {
                case CENTER:
                    text = PrintUtils.padLeft(text, nonEmptyTextLength + (maxLength-nonEmptyTextLength)/2);
                    break;
                case RIGHT:
                    text = PrintUtils.padLeft(text, maxLength);
                    break;
            }
        }
        // Only the Small double-size combination sends the text as is; every other combination
        // goes through getFormattedText.
        if (mLastPrintFontHeight == PrintFontHeight.Small && mLastPrintFontEnlarge == PrintFontEnlarge.WidthAndHeightDouble)
            sendCommand(text);
        else
            sendCommand(getFormattedText(text));
    }

    private void initLinePrintMode() throws Exception
    {
        sendCommand("! U1 JOURNAL");
        sendCommand("! U1 SPEED 1");
        sendCommand("! U1 ENCODING UTF-8");
        sendCommand("! U1 PAGE-WIDTH 600");//24*25
    }

    /**
     * String.format runs only when arguments are given, so QR data or text containing % is sent
     * untouched.
     */
    private void sendCommand(String command, Object...args) throws Exception
    {
        if (args.length > 0)
            this.mPrinter.sendCommand(String.format(command, args), "UTF-8");
        else
            this.mPrinter.sendCommand(command, "UTF-8");
    }

    @Override
    public void setAlign(PrintAlign align) throws Exception
    {
        // Stored so that later printText calls pad for the new alignment.
        this.mPrintAlign = align;
        switch (align)
        {
            case LEFT:
                sendCommand("! U1 LEFT");
                break;
            case RIGHT:
                sendCommand("! U1 RIGHT");
                break;
            case CENTER:
                sendCommand("! U1 CENTER");
                break;
        }
    }

    @Override
    public void setFontHeight(PrintFontHeight printFontHeight) throws Exception
    {
        String fontFile = "GBUNSG24.CPF";
        String fontSize = "24";
        switch (printFontHeight)
        {
            case Small:
                fontFile = "GBUNSG16.CPF";
                fontSize = "16";
                break;
            case Normal:
                break;
            case Large:
                break;
            default:
                throw new RuntimeException();
        }
        // Normal and Large share the 24-size font. The stored command feeds getFormattedText's
        // restore, and the stored height feeds printText's width choice.
        this.mLastPrintFontHeight = printFontHeight;
        this.mLastFontHeight = String.format("! U1 SETLP %s %s %s", fontFile, 0, fontSize);
        sendCommand(this.mLastFontHeight);
    }

    @Override
    public void setLineSpace(int lineSpace) throws Exception
    {
        this.mLineSpace = lineSpace;
        // The sent value is 8 above the requested spacing, so a spacing of 0 sends SETLF 8.
        sendCommand("! U1 SETLF " + (8+lineSpace));
    }

    @Override
    public void setTextBold(boolean isBold) throws Exception
    {
        sendCommand("! U1 SETBOLD " + (isBold ? 2 : 0));
    }

    @Override
    public void setTextEnlarge(PrintFontEnlarge enlarge) throws Exception
    {
        // Normal and WidthDouble reset the spacing to 0. The height-doubling cases add 24 to the
        // stored spacing, so with a spacing of 4, HeighDouble stores 28 and sends SETLF 36.
        switch (enlarge)
        {
            case Normal:
                setLineSpace(0);
                sendCommand("! U1 SETMAG 1 1");
                break;
            case WidthDouble:
                setLineSpace(0);
                sendCommand("! U1 SETMAG 2 1");
                break;
            case HeighDouble:
                setLineSpace(24 + this.mLineSpace);//增高时行距加24
                sendCommand("! U1 SETMAG 1 2");
                break;
            case WidthAndHeightDouble:
                setLineSpace(24 + this.mLineSpace);//增高时行距加24
                sendCommand("! U1 SETMAG 2 2");
                break;
        }
        this.mLastPrintFontEnlarge = enlarge;
    }
}
