package net.fentalio.printer.test;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.jq.printer.Port;
import com.qr.printer.Printer;
import com.zebra.sdk.comm.BluetoothConnection;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.printer.BtConfig;
import net.fentalio.printer.BtConfigActivity;
import net.fentalio.printer.PrinterTestSupport;
import net.fentalio.printer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The printer test app, a program of its own: TestApplication with BtConfigActivity as its start.
 * Run it with {@code mvn test -Dtest=PrinterTestAppLauncher}. It pairs a stand-in printer on
 * Robolectric's Bluetooth, lists it, keeps it with the model chosen in the spinner, presses
 * "测试打印" and shows what the stand-in printer received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PrinterTestAppLauncher {
    private static final String ADDRESS = "00:11:22:33:44:88";

    @Test
    public void run() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BluetoothDevice printer = PrinterTestSupport.pairPrinter(ADDRESS, "BT-Printer");
        BtConfigActivity activity = Robolectric.buildActivity(BtConfigActivity.class).setup().get();

        // discovery lists the paired printer; the user taps it
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = activity.findViewById(R.id.lv_device);
        assertEquals(1, devices.getAdapter().getCount());
        System.out.println("打印机: " + printer.getName() + " " + printer.getAddress());
        shadowOf(devices).performItemClick(0);
        BasePrintDeviceModel model = (BasePrintDeviceModel) ((Spinner) activity.findViewById(R.id.spinner_model)).getSelectedItem();
        assertEquals(ADDRESS, new BtConfig().getAddress());
        System.out.println("型号: " + model.getDeviceName());

        activity.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String printed = new String(Port.getReceivedBytes(ADDRESS), Charset.forName("GBK"))
                + new String(BluetoothConnection.getReceivedBytes(ADDRESS), StandardCharsets.UTF_8)
                + String.join("", Printer.getReceivedCommands(ADDRESS));
        System.out.println("打印机收到:");
        System.out.println(printed.replaceAll("[\\x00-\\x09\\x0B-\\x1F]", "."));
        assertTrue(printed.contains("测试打印成功"));
    }
}
