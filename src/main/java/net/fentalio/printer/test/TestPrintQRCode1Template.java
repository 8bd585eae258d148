package net.fentalio.printer.test;

import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;

/**
 * 单个二维码
 */
public class TestPrintQRCode1Template extends BaseTemplate {
    @Override
    public void print(IPrinter printer) throws Exception {
        // One QR code with its caption, which refers to the code printed above it.
        printer.printQRCode("http://weixin.qq.com/r/ExampleQrCode01", "扫描以上二维码 关注样例公司");
    }
}
