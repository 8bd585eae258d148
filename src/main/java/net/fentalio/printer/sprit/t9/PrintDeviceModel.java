/*
 * Registers the T9 printer under its device key and name, and starts each print as a new t9
 * PrintAsyncTask.
 */
package net.fentalio.printer.sprit.t9;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel extends BasePrintDeviceModel
{
    @Override
    public String getDeviceKey()
    {
        return "T9_BT_Printer";
    }

    @Override
    public String getDeviceName()
    {
        return "T9";
    }

    @Override
    public void startPrint(Context context, String deviceAddress, BaseTemplate... printTemplate)
    {
        PrintAsyncTask task= new PrintAsyncTask(context, deviceAddress);
        // Set before execute, so failed status queries do not end this task's checks.
        task.setCheckState(false);
        task.execute(printTemplate);
    }
}
