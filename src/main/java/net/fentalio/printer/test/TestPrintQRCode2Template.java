package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 双个二维码
 */
public class TestPrintQRCode2Template extends BaseTemplate {

    @Override
    public void print(IPrinter printer) throws Exception {
        // Two codes, each paired with the caption that follows its content string.
        printer.printQRCode("http://weixin.qq.com/r/ExampleQrCode01", "扫描以上二维码",
                "http://weixin.qq.com/r/ExampleQrCode02", "关注样例公司");
    }
}
