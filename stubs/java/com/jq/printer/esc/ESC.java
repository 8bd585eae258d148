/*
 * Stand-in for the JQ printer SDK's ESC/POS command set (device SDK, not on Maven Central): each
 * call writes its ESC/POS bytes to the port, text in GBK.
 */
package com.jq.printer.esc;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jq.printer.JQPrinter;
import com.jq.printer.Port;

import net.fentalio.framework.printer.PrintAlign;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ESC {
    public enum FONT_HEIGHT {
        x16,
        x24
    }

    public enum TEXT_ENLARGE {
        NORMAL,
        WIDTH_DOUBLE,
        HEIGHT_DOUBLE,
        HEIGHT_WIDTH_DOUBLE
    }

    private static final Charset GBK = Charset.forName("GBK");

    public final Text text = new Text();
    public final Image image = new Image();
    private final Port mPort;

    public ESC(Port port) {
        mPort = port;
    }

    private boolean write(byte... data) {
        return mPort.write(data);
    }

    public boolean init() {
        return write((byte) 0x1B, (byte) 0x40);
    }

    public boolean feedLines(int lineCount) {
        return write((byte) 0x1B, (byte) 0x64, (byte) lineCount);
    }

    public boolean setLineSpace(byte dots) {
        return write((byte) 0x1B, (byte) 0x33, dots);
    }

    public boolean setCharterSize(byte size) {
        return write((byte) 0x1D, (byte) 0x21, size);
    }

    public boolean barcode2D_LeftQRCode(String content) {
        return qrCode(0, content);
    }

    public boolean barcode2D_CenterQRCode(String content) {
        return qrCode(1, content);
    }

    public boolean barcode2D_RightQRCode(String content) {
        return qrCode(2, content);
    }

    public boolean barcode2D_LeftQRCode_Sprt(String content) {
        return qrCode(0, content);
    }

    public boolean barcode2D_CenterQRCode_Sprt(String content) {
        return qrCode(1, content);
    }

    public boolean barcode2D_RightQRCode_Sprt(String content) {
        return qrCode(2, content);
    }

    /**
     * GS ( k: model 2, module size 6, store the data, print the symbol.
     */
    private boolean qrCode(int align, String content) {
        byte[] data = content.getBytes(GBK);
        int length = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x61, (byte) align}, 0, 3);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return write(out.toByteArray());
    }

    public class Text {
        public boolean printOut(String content) {
            byte[] data = (content + "\n").getBytes(GBK);
            return write(data);
        }

        public boolean setAlign(JQPrinter.ALIGN align) {
            return write((byte) 0x1B, (byte) 0x61, (byte) align.ordinal());
        }

        public boolean setFontHeight(FONT_HEIGHT height) {
            return write((byte) 0x1B, (byte) 0x4D, (byte) (height == FONT_HEIGHT.x16 ? 1 : 0));
        }

        public boolean setBold(boolean bold) {
            return write((byte) 0x1B, (byte) 0x45, (byte) (bold ? 1 : 0));
        }

        public boolean setFontEnlarge(TEXT_ENLARGE enlarge) {
            byte n;
            switch (enlarge) {
                case WIDTH_DOUBLE:
                    n = 0x10;
                    break;
                case HEIGHT_DOUBLE:
                    n = 0x01;
                    break;
                case HEIGHT_WIDTH_DOUBLE:
                    n = 0x11;
                    break;
                default:
                    n = 0x00;
                    break;
            }
            return write((byte) 0x1D, (byte) 0x21, n);
        }

        public boolean setFontID(byte fontId) {
            return write((byte) 0x1B, (byte) 0x4D, fontId);
        }
    }

    public class Image {
        /**
         * GS v 0: the bitmap as 1-bit raster rows, dark pixels printed.
         */
        public boolean printOut(int x, Bitmap bitmap, int mode) {
            int widthBytes = (bitmap.getWidth() + 7) / 8;
            int height = bitmap.getHeight();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0x1D, 0x76, 0x30, (byte) mode,
                    (byte) (widthBytes % 256), (byte) (widthBytes / 256),
                    (byte) (height % 256), (byte) (height / 256)}, 0, 8);
            for (int y = 0; y < height; y++) {
                for (int b = 0; b < widthBytes; b++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int px = b * 8 + bit;
                        if (px < bitmap.getWidth()) {
                            int color = bitmap.getPixel(px, y);
                            int gray = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                            if (Color.alpha(color) > 127 && gray < 128) {
                                value |= 0x80 >> bit;
                            }
                        }
                    }
                    out.write(value);
                }
            }
            return write(out.toByteArray());
        }

        public boolean printOut4iprt(Bitmap bitmap, PrintAlign align) {
            int n = align == PrintAlign.CENTER ? 1 : align == PrintAlign.RIGHT ? 2 : 0;
            write((byte) 0x1B, (byte) 0x61, (byte) n);
            return printOut(0, bitmap, 0);
        }
    }
}
