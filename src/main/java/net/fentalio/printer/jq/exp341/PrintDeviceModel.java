/*
 * Registers the EXP341 printer with the framework: each startPrint call starts a fresh
 * PrintAsyncTask with the given address and templates, and the key and name methods return fixed
 * strings.
 */
package net.fentalio.printer.jq.exp341;

import android.content.Context;

import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.BaseTemplate;

public class PrintDeviceModel extends BasePrintDeviceModel {
    @Override
    public void startPrint(final Context context, final String printerAddress,final BaseTemplate... printTemplate) {
        PrintAsyncTask printAsyncTask = new PrintAsyncTask(context,printerAddress);
        printAsyncTask.execute(printTemplate);
    }

    @Override
    public String getDeviceKey() {
        return "JQ_EXP341";
    }

    @Override
    public String getDeviceName() {
        return "EXP342";
    }
}
