package net.fentalio.printer;

import android.app.Activity;

import net.fentalio.printer.test.TestFeedLinesTemplate;
import net.fentalio.printer.test.TestPrintImageTemplate;
import net.fentalio.printer.test.TestPrintQRCode1Template;
import net.fentalio.printer.test.TestPrintQRCode2Template;
import net.fentalio.printer.test.TestPrintSmallWidthAndHeightDoubleTemplate;
import net.fentalio.printer.test.TestPrintTextTemplate;
import net.fentalio.printer.test.TestSetAlignTemplate;
import net.fentalio.printer.test.TestSetFontEnlargeTemplate;
import net.fentalio.printer.test.TestSetFontHeightTemplate;
import net.fentalio.printer.test.TestSetLineSpaceTemplate;
import net.fentalio.printer.test.TestSetTextBoldTemplate;

/**
 * 测试打印: 用当前配置的打印机打印全部测试模板
 */
public class TestHelper {
    public static void testPrint(Activity activity) {
        PrintHelper.Print(activity,
                new TestPrintTextTemplate(),
                new TestPrintImageTemplate(activity),
                new TestPrintQRCode1Template(),
                new TestPrintQRCode2Template(),
                new TestSetAlignTemplate(),
                new TestSetFontHeightTemplate(),
                new TestSetFontEnlargeTemplate(),
                new TestPrintSmallWidthAndHeightDoubleTemplate(),
                new TestSetTextBoldTemplate(),
                new TestSetLineSpaceTemplate(),
                new TestFeedLinesTemplate());
    }
}
