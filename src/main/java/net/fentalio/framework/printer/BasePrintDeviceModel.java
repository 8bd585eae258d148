package net.fentalio.framework.printer;

import android.content.Context;

/**
 * 打印机型号: 以DeviceKey保存在配置中,startPrint用本型号的驱动打印模板
 */
public abstract class BasePrintDeviceModel {
    public abstract String getDeviceKey();

    public abstract String getDeviceName();

    public abstract void startPrint(Context context, String printerAddress, BaseTemplate... templates);
}
