package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 小号字体
 */
public class TestPrintSmallWidthAndHeightDoubleTemplate extends BaseTemplate {
    /**
     * print issues no commands, so this template prints nothing.
     */
    @Override
    public void print(IPrinter printer) throws Exception {
    }
}
