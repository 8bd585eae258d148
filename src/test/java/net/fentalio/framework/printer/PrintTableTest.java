package net.fentalio.framework.printer;

import android.graphics.Bitmap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PrintTableTest {
    /**
     * Keeps each printed line.
     */
    private static class LinePrinter extends BasePrinter {
        final List<String> lines = new ArrayList<>();

        @Override public void printText(String text) { lines.add(text); }
        @Override public void setAlign(PrintAlign align) { }
        @Override public void setFontHeight(PrintFontHeight fontHeight) { }
        @Override public void setTextEnlarge(PrintFontEnlarge fontEnlarge) { }
        @Override public void setTextBold(boolean isBold) { }
        @Override public void setLineSpace(int lineSpace) { }
        @Override public void feedLines(int lineCount) { }
        @Override public void printImage(Bitmap bitmap) { }
        @Override public void printQRCode(String qrContent, String text) { }
        @Override public void printQRCode(String qrContentLeft, String textLeft, String qrContentRight, String textRight) { }
        @Override public void print(IPrintTemplate template) throws Exception { template.print(this); }
    }

    @Test
    public void columnsAlignOn58mmPaperAndLongNamesGetTheirOwnLine() throws Exception {
        BaseTemplate template = new BaseTemplate() {
            @Override
            public void print(IPrinter printer) {
            }
        };
        template.setPaperType(58);
        PrintTable table = new PrintTable(template);
        table.addRow("产品", "数量", "金额");
        table.addPlainTextRow("2024-01");
        table.addRow("可乐", "2箱", "96.00");
        table.addRow("康师傅红烧牛肉面经典五连包家庭装", "10包", "150.00");
        LinePrinter printer = new LinePrinter();

        table.print(printer);

        assertEquals(Arrays.asList(
                "产品" + spaces(17) + "数量   金额",
                "2024-01",
                "可乐" + spaces(18) + "2箱  96.00",
                "康师傅红烧牛肉面经典五连包家庭装",
                spaces(21) + "10包 150.00"), printer.lines);
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }
}
