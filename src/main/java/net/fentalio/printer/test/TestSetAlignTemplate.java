package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 设置左中右
 */
public class TestSetAlignTemplate extends BaseTemplate {
    /**
     * print issues no commands, so this template prints nothing.
     */
    @Override
    public void print(IPrinter printer) throws Exception {
    }
}
