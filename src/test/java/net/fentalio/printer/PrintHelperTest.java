package net.fentalio.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jq.printer.Port;
import com.qr.printer.Printer;
import com.zebra.sdk.comm.BluetoothConnection;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintDeviceModelFactory;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.printer.test.TestApplication;
import net.fentalio.printer.test.TestPrintQRCode1Template;
import net.fentalio.printer.test.TestPrintTextTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PrintHelperTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private static final String UNPAIRED_ADDRESS = "00:11:22:33:44:77";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // doInBackground runs inside execute(), so the print has ended when Print returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Port.clearReceivedBytes();
        BluetoothConnection.clearReceivedBytes();
        Printer.clearReceivedCommands();
    }

    private String printed(BasePrintDeviceModel model) {
        switch (model.getDeviceKey()) {
            case "QiRui_386A":
                return String.join("", Printer.getReceivedCommands(ADDRESS));
            case "Zebra_EZ320":
                return new String(BluetoothConnection.getReceivedBytes(ADDRESS), StandardCharsets.UTF_8);
            default:
                return new String(Port.getReceivedBytes(ADDRESS), Charset.forName("GBK"));
        }
    }

    @Test
    public void templatePrintsOnEveryDriverModel() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");
        BtConfig config = new BtConfig();
        config.setAddress(ADDRESS);
        config.setName("Printer");
        for (BasePrintDeviceModel model : PrintDeviceModelFactory.getAllModels()) {
            config.setModel(model);

            PrintHelper.Print(mContext, new TestPrintTextTemplate(), new TestPrintQRCode1Template());
            shadowOf(Looper.getMainLooper()).idle();

            String printed = printed(model);
            assertTrue(model.getDeviceName() + ": " + printed, printed.contains("测试打印成功"));
            assertTrue(model.getDeviceName(), printed.contains("关注样例公司"));
        }
    }

    @Test
    public void withoutAKeptPrinterThePrinterSetupOpens() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PrintHelper.Print(activity, new TestPrintTextTemplate());

        assertEquals(BtConfigActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Port.getReceivedBytes(ADDRESS).length);
    }

    @Test
    public void jqDriverThatCannotConnectReportsIt() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");

        new net.fentalio.printer.jq.exp341.PrintDeviceModel().startPrint(mContext, UNPAIRED_ADDRESS, new TestPrintTextTemplate());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("连接打印机失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Port.getReceivedBytes(UNPAIRED_ADDRESS).length);
    }

    @Test
    public void zebraDriverThatCannotConnectReportsIt() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");

        new net.fentalio.printer.zebra.PrintDeviceModel().startPrint(mContext, UNPAIRED_ADDRESS, new TestPrintTextTemplate());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("连接打印机失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStampTallerThan100DotsPrintsWholeOnTheQr386() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");
        BtConfig config = new BtConfig();
        config.setAddress(ADDRESS);
        config.setName("Printer");
        config.setModel(new net.fentalio.printer.qirui.qr386.PrintDeviceModel());
        final Bitmap stamp = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);

        PrintHelper.Print(mContext, new BaseTemplate() {
            @Override
            public void print(IPrinter printer) throws Exception {
                printer.printImage(stamp);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // the page is as tall as the stamp
        assertTrue(printed(config.getModel()).contains("! 0 200 200 240 1"));
    }

    @Test
    public void aDoubleWidthAndHeightTitlePrintsWideOnTheT9() {
        PrinterTestSupport.pairPrinter(ADDRESS, "Printer");
        BtConfig config = new BtConfig();
        config.setAddress(ADDRESS);
        config.setName("Printer");
        config.setModel(new net.fentalio.printer.sprit.t9.PrintDeviceModel());

        PrintHelper.Print(mContext, new BaseTemplate() {
            @Override
            public void print(IPrinter printer) throws Exception {
                printer.setTextEnlarge(PrintFontEnlarge.WidthAndHeightDouble);
                printer.printText("销售单");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // GS ! 0x11: double width and double height
        assertTrue(printed(config.getModel()).contains("\u001D!\u0011"));
    }
}
