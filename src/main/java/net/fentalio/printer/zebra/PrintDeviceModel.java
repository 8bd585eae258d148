/*
 * Registers the Zebra EZ320 under its device key and name, and starts each print as a new zebra
 * PrintAsyncTask with default settings.
 */
package net.fentalio.printer.zebra;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel extends BasePrintDeviceModel
{
    @Override
    public String getDeviceKey()
    {
        return "Zebra_EZ320";
    }

    @Override
    public String getDeviceName()
    {
        return "EZ320";
    }

    @Override
    public void startPrint(Context context, String deviceAddress, BaseTemplate... printTemplate)
    {
        new PrintAsyncTask(context, deviceAddress).execute(printTemplate);
    }
}
