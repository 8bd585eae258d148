/*
 * Registers the B-810-2 under the key "B_810_2" and prints through the same JQ task as the
 * ULT1131B. The only difference is setCheckState(false), which is called before execute because
 * the task reads the flag while it runs.
 */
package net.fentalio.printer.jq.ult1131b;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel_B_810_2 extends BasePrintDeviceModel
{

    @Override
    public void startPrint(final Context context, final String printerAddress, final BaseTemplate... templates)
    {
        final PrintAsyncTask task = new PrintAsyncTask(context, printerAddress);
        task.setCheckState(false);
        task.execute(templates);
    }

    @Override
    public String getDeviceKey()
    {
        return "B_810_2";
    }

    @Override
    public String getDeviceName()
    {
        return "B-810-2";
    }
}
