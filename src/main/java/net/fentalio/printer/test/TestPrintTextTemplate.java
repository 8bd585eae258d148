package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 打印字符串
 */
public class TestPrintTextTemplate extends BaseTemplate{
    @Override
    public void print(IPrinter printer) throws Exception {
        // Prints one fixed line to confirm that the printer accepts text.
        printer.printText("测试打印成功");
    }
}
