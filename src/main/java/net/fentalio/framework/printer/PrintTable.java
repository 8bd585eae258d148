package net.fentalio.framework.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * 按列打印的表格: 第一列靠左并占用余下的宽度,其余各列按最宽的内容靠右,列之间隔一个空格。
 * 第一列放不下时,先单独打印第一列,再换行打印其余各列。
 */
public class PrintTable {
    private final BaseTemplate mTemplate;
    /**
     * 按添加顺序保存: String[]为表格行,String为整行文本
     */
    private final List<Object> mRows = new ArrayList<>();

    /**
     * 不指定模板时按80mm纸(每行48格)排版
     */
    public PrintTable() {
        this(null);
    }

    public PrintTable(BaseTemplate template) {
        mTemplate = template;
    }

    /**
     * 单元格可以是文本或数字; null按空串打印
     */
    public void addRow(Object... cells) {
        String[] row = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            row[i] = cells[i] == null ? "" : String.valueOf(cells[i]);
        }
        mRows.add(row);
    }

    /**
     * 不分列的整行文本(如分组名称)
     */
    public void addPlainTextRow(String text) {
        mRows.add(text);
    }

    public void print(IPrinter printer) throws Exception {
        int[] widths = getColumnWidths();
        for (Object row : mRows) {
            if (row instanceof String) {
                printer.printText((String) row);
                continue;
            }
            String[] cells = (String[]) row;
            if (cells.length == 0) {
                continue;
            }
            if (cells.length > 1 && PrintUtils.getPrintCount(cells[0]) > widths[0]) {
                printer.printText(cells[0]);
                printer.printText(getRowText(widths, cells, ""));
            } else {
                printer.printText(getRowText(widths, cells, cells[0]));
            }
        }
    }

    private String getRowText(int[] widths, String[] cells, String firstCell) {
        if (cells.length == 1) {
            return firstCell == null ? "" : firstCell;
        }
        StringBuilder builder = new StringBuilder(PrintUtils.padRight(firstCell, widths[0]));
        for (int i = 1; i < cells.length; i++) {
            builder.append(' ').append(PrintUtils.padLeft(cells[i], widths[i]));
        }
        return builder.toString();
    }

    private int[] getColumnWidths() {
        int columnCount = 0;
        for (Object row : mRows) {
            if (row instanceof String[]) {
                columnCount = Math.max(columnCount, ((String[]) row).length);
            }
        }
        int[] widths = new int[Math.max(columnCount, 1)];
        for (Object row : mRows) {
            if (row instanceof String[]) {
                String[] cells = (String[]) row;
                for (int i = 1; i < cells.length; i++) {
                    widths[i] = Math.max(widths[i], PrintUtils.getPrintCount(cells[i]));
                }
            }
        }
        int firstWidth = mTemplate == null ? 48 : mTemplate.getMaxCountOfPrintableChars();
        for (int i = 1; i < widths.length; i++) {
            firstWidth -= widths[i] + 1;
        }
        widths[0] = Math.max(firstWidth, 0);
        return widths;
    }
}
