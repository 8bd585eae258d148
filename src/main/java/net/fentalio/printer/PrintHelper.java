/*
 * Entry point for printing. It first checks that templates were given, that the device has
 * Bluetooth and it is on, that a printer address and model are configured, and that the printer is
 * bonded. It then stamps the configured paper type on each template and hands them to the model's
 * startPrint. Each failed check shows a toast and returns. Missing configuration also opens
 * BtConfigActivity, so the caller must call Print again once the user has set it up.
 */
package net.fentalio.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import net.fentalio.framework.bluetooth.BluetoothHelper;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

public class PrintHelper {
    public static final void Print(Context context, BaseTemplate... templates){
        if(templates == null || templates.length == 0){
            ToastEx.showLong(R.string.label_info_NotNeedPrintContent);
            return;
        }
        //检查蓝牙
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(defaultAdapter == null){
            ToastEx.showLong(R.string.label_info_MobileNotHadBluetooth);
            return;
        }
        // If Bluetooth is off, an enable request is made; when that request is refused, the method
        // returns without showing any message.
        if(!defaultAdapter.isEnabled()){
            if(!defaultAdapter.enable()){
                return ;
            }
        }

        //检查打印配置
        BtConfig config = new BtConfig();
        String address = config.getAddress();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(address)) { //没有配置蓝牙地址
            ToastEx.showLong(R.string.label_info_NotDefaultDevice);
            context.startActivity(new Intent(context, BtConfigActivity.class));
            return;
        }
        //获取打印款式
        if (config.getModel() == null) {//没有配置打印款式
            ToastEx.showLong(R.string.label_info_NotSelectDeviceModel);
            context.startActivity(new Intent(context, BtConfigActivity.class));
            return;
        }
        //检查打印机是否绑定
        BluetoothDevice btDevice = defaultAdapter.getRemoteDevice(address);
        // An unbonded printer only starts bonding here, and nothing is printed on this call; if
        // bonding throws, the system Bluetooth settings are opened instead.
        if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
            ToastEx.showLong(R.string.label_info_ConnectToPrint);
            try
            {
                BluetoothHelper.createBond(btDevice);
            }
            catch(Exception ex)
            {
                Utils.openSystemBluetoothSetting(context);
                ex.printStackTrace();
            }
            return;
        }
        for (BaseTemplate template : templates) {
            template.setPaperType(config.getPaperType());
        }
        //调用打印机打印方法
        config.getModel().startPrint(context,address, templates);
    }
}
