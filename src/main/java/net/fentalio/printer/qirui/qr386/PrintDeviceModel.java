package net.fentalio.printer.qirui.qr386;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel extends BasePrintDeviceModel
{
    @Override
    public void startPrint(final Context context, final String printerAddress, final BaseTemplate... templates)
    {
        // Creates a new task per call; this task has no switch to turn status checks off.
        final PrintAsyncTask task = new PrintAsyncTask(context, printerAddress);
        task.execute(templates);
    }

    @Override
    public String getDeviceKey()
    {
        // Fixed key for this model, distinct from the JQ keys.
        return "QiRui_386A";
    }

    @Override
    public String getDeviceName()
    {
        return "QR-386A";
    }
}
