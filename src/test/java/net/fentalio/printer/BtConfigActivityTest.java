package net.fentalio.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.printer.test.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BtConfigActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void choosingPairedPrinterKeepsDeviceModelAndPaper() {
        BluetoothDevice device = PrinterTestSupport.pairPrinter(ADDRESS, "QR-386A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BtConfigActivity.class)
                .putStringArrayListExtra(BtConfigActivity.INTENT_OPTIONAL_PRINT_DEVICE_MODELS,
                        new ArrayList<>(Arrays.asList("Zebra_EZ320", "QiRui_386A", "NoSuchModel")));
        BtConfigActivity activity = Robolectric.buildActivity(BtConfigActivity.class, intent).setup().get();

        // only the allowed models are offered
        Spinner spinner = activity.findViewById(R.id.spinner_model);
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // discovery finds the printer, the user taps it and then picks 58 mm paper
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView deviceList = activity.findViewById(R.id.lv_device);
        assertEquals(1, deviceList.getAdapter().getCount());
        shadowOf(deviceList).performItemClick(0);
        ((RadioButton) activity.findViewById(R.id.rgb_paper_type_58)).setChecked(true);

        BtConfig config = new BtConfig();
        BasePrintDeviceModel model = config.getModel();
        assertEquals(ADDRESS, config.getAddress());
        assertEquals("QR-386A", config.getName());
        assertEquals("QiRui_386A", model.getDeviceKey());
        assertEquals(58, config.getPaperType());
        assertTrue(((TextView) activity.findViewById(R.id.tv_device)).getText().toString().contains(ADDRESS));
    }
}
