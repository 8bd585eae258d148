package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

public class TestFeedLinesTemplate extends BaseTemplate{
    /**
     * print issues no commands, so running this template prints nothing.
     */
    @Override
    public void print(IPrinter printer) throws Exception {
    }
}
