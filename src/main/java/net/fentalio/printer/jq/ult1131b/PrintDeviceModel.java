/*
 * Registers the ULT1131B under the key "JQ_ULT1131B" and starts every print as a new
 * PrintAsyncTask, so each call opens and closes its own connection.
 */
package net.fentalio.printer.jq.ult1131b;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel extends BasePrintDeviceModel
{

    @Override
    public void startPrint(final Context context, final String printerAddress, final BaseTemplate... templates)
    {
        final PrintAsyncTask task = new PrintAsyncTask(context, printerAddress);
        task.execute(templates);
    }

    @Override
    public String getDeviceKey()
    {
        return "JQ_ULT1131B";
    }

    @Override
    public String getDeviceName()
    {
        return "ULT1131B";
    }
}
