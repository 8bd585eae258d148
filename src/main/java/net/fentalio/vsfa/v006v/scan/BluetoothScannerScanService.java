/*
 * Runs a background service that connects to a bound Bluetooth LE barcode scanner and rebroadcasts
 * scanned codes as intents. The start command either connects right away or toggles the
 * isEnableScan gate, and connect() runs a chain of checks that ends in an asynchronous GATT
 * connection. The anonymous GATT callback then discovers services, finds the driver's
 * characteristic and enables notifications, after which each notification becomes a scan-result
 * broadcast. On disconnect the callback broadcasts a stop and calls stopSelf, and onDestroy then
 * releases the GATT object. BluetoothScannerConfig supplies the address, bond type and driver
 * UUIDs.
 */
package net.fentalio.vsfa.v006v.scan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.UUID;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.bluetooth.BluetoothHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

/**
 * 蓝牙扫描枪服务
 **/
public class BluetoothScannerScanService extends BaseService
{
    private static final String TAG = "BluetoothScannerScanService";
    /**
     * Assigned inside connect() only after the address, OS version and BLE checks pass, so it
     * stays null when connect() bails out early; onStartCommand uses that null to decide whether
     * enabling scanning must retry the connection.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Gates onCharacteristicChanged: while false, incoming notifications are logged and dropped
     * instead of broadcast, but the connection stays open.
     */
    private boolean isEnableScan;
    /**
     * Created by connectGatt in connect() and disconnected, refreshed and closed in onDestroy; it
     * stays null if connect() stopped before reaching connectGatt.
     */
    private BluetoothGatt mBluetoothGatt;
    private final BluetoothScannerConfig mConfig = new BluetoothScannerConfig();

    /**
     * The static flag can outlive the service, so a true value is cross-checked against
     * Utils.isServiceRunning and cleared if that check disagrees; a false value is returned
     * without any check.
     */
    public static boolean isServiceRunning(Context context)
    {
        if (isServiceRunning)
        {
            if (!Utils.isServiceRunning(context, BluetoothScannerScanService.class))
            {
                isServiceRunning = false;
            }
        }
        return isServiceRunning;
    }

    public static boolean isSupportBle(Context context)
    {
        // Requires API 18 or higher and the BLE system feature; connect() checks this before
        // touching the adapter.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }
    /**
     * Set true in onCreate and false in onDestroy; shared by all instances and read by the static
     * isServiceRunning(Context).
     */
    private static boolean isServiceRunning = false;

    private void LogEx_i(Object... args)
    {
        // The hex identity hash prefixes each line so log output from different service instances
        // can be told apart.
        LogEx.i(TAG, "id=", Integer.toHexString(hashCode()), args);
    }

    private void LogEx_w(Object... args)
    {
        LogEx.w(TAG, "id=", Integer.toHexString(hashCode()), args);
    }

    private void LogEx_e(Object... args)
    {
        LogEx.e(TAG, "id=", Integer.toHexString(hashCode()), args);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        isServiceRunning = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared before the cleanup below, so callers see the service as stopped even if
        // releasing Bluetooth resources throws.
        isServiceRunning = false;
        try
        {
            LogEx_i("onDestroy", "蓝牙资源销毁中");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                if (mBluetoothGatt != null)
                {
                    // Disconnect comes first, then the cache refresh through reflection while the
                    // GATT object is still open, and close last, since a closed object can no
                    // longer be used.
                    mBluetoothGatt.disconnect();
                    refreshDeviceCache(mBluetoothGatt);
                    mBluetoothGatt.close();
                }
                if (mBluetoothAdapter != null)
                {
                    if (mBluetoothAdapter.isDiscovering())
                    {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                }
            }
            LogEx_i("onDestroy", "蓝牙资源销毁完毕");
        } catch (Exception e)
        {
            LogEx_e("onDestroy", "蓝牙资源销毁出现未知异常", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start intent with no extras means "connect now"; an intent carrying the enable_scan
        // flag only changes the gate, and connects only when enabling while no adapter was ever
        // obtained, for example because an earlier connect() stopped at a failed check.
        if (intent.getExtras() == null)
        {
            connect();
        } else if (intent.hasExtra("android.intent.extra.enable_scan"))
        {
            isEnableScan = intent.getBooleanExtra("android.intent.extra.enable_scan", false);
            LogEx_i("onStartCommand", "isEnableScan=", isEnableScan);
            if (isEnableScan && mBluetoothAdapter == null)
            {
                connect();
            }
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last delivered
        // intent if its process is killed, which reruns this dispatch.
        return Service.START_REDELIVER_INTENT;
    }


    /**
     * Each check that fails shows a toast and returns, leaving the service running without a
     * connection; success only means a connection was requested, and the outcome arrives later in
     * onConnectionStateChange.
     */
    private void connect()
    {
        try
        {
            String address = mConfig.getAddress();
            LogEx_i("启动蓝牙扫描枪服务中", address, mConfig.getName());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(address))
            {
                showErrorInfo("没有绑定蓝牙扫描枪");
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                showErrorInfo("手机系统版本过低不支持使用蓝牙扫描枪");
                return;
            }

            if (!isSupportBle(this))
            {
                showErrorInfo("手机硬件不支持使用蓝牙扫描枪");
                return;
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null)
            {
                showErrorInfo("本机没有找到蓝牙硬件或驱动");
                return;
            }

            if (!mBluetoothAdapter.isEnabled())
            {
                LogEx_i("onCreate","enable BluetoothAdapter");
                // enable() only requests that the adapter turn on; a false return aborts here,
                // while a true return lets the code go on to getRemoteDevice and connectGatt.
                if (!mBluetoothAdapter.enable())
                {
                    showErrorInfo("打开蓝牙失败");
                    return;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // With bond type "AppAuto" the app pairs the device itself when it is unbonded,
                // and the disconnect handler later removes that bond; with any other value pairing
                // is left to the system.
                if(mConfig.getBondType().equals("AppAuto"))
                {
                    if (device.getBondState() == BluetoothDevice.BOND_NONE)
                    {
                        LogEx_i("onCreate", "createBond");
                        if(!BluetoothHelper.createBond(device))
                        {
                            showErrorInfo("扫描枪·配对失败2");
                            return;
                        }
                    }
                }
                else
                {
                    LogEx_i("onCreate", "NO createBond","由系统自己负责配对蓝牙");
                }

                LogEx_i("onCreate", "connectGatt");
                // API 23 and up use the overload that also takes a transport argument; older
                // versions use the three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    mBluetoothGatt = device.connectGatt(this, false, getBluetoothGattCallback(), 2);
                } else
                {
                    mBluetoothGatt = device.connectGatt(this, false, getBluetoothGattCallback());
                }
                if (mBluetoothGatt == null)
                {
                    showErrorInfo("扫描枪·连接异常");
                    return;
                }
                LogEx_i("onCreate", "connecting");
            }
        } catch (Exception e)
        {
            // Exceptions whose message names this specific Bluetooth class are treated as a known
            // incompatibility and logged only as a warning; every other exception is logged as an
            // error and its message is appended to the toast.
            if (e.getMessage() != null && e.getMessage().contains("com.android.bluetooth.btFreeze.BluetoothBleConnectItem"))
            {
                LogEx_w("onCreate", e);
                showErrorInfo("已知此手机系统版本不兼容");
            } else
            {
                LogEx_e("onCreate", e);
                showErrorInfo("扫描枪·未知异常" + e.getMessage());
            }
        }
    }


    /**
     * @see BluetoothGattCallback
     */
    private BluetoothGattCallback getBluetoothGattCallback()
    {
        // A fresh callback is built for each connect() call; its handlers run on a Binder thread,
        // not on the main thread.
        return new BluetoothGattCallback()
        {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
            {
                // Notifications still arrive while scanning is disabled because the subscription
                // is never removed; this check is what suppresses them.
                if (!isEnableScan)
                {
                    LogEx_w("onCharacteristicChanged", "已经禁用扫描时还接收到条码通知", "isEnableScan=", isEnableScan);
                    return;
                }
                try
                {
                    byte[] bytes = characteristic.getValue();
                    // The payload is decoded as UTF-8 and trimmed, so a notification holding the
                    // bytes "123" followed by CR LF is broadcast as "123".
                    String ScannerCode = new String(bytes, "utf-8").trim();
                    LogEx_i(bytes.length, "扫描到的条码=", ScannerCode);
                    Intent barScanIntent = new Intent();
                    barScanIntent.setAction("android.intent.action.ON_SCAN_SUCCESS");
                    barScanIntent.putExtra("android.intent.extra.scan_result", ScannerCode);
                    sendBroadcast(barScanIntent);
                } catch (Exception e)
                {
                    LogEx_e("onCharacteristicChanged", e);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                LogEx_i("onCharacteristicRead", "status=", status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                LogEx_i("onCharacteristicWrite", "status=", status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                // A disconnect shows an error, removes the bond in "AppAuto" mode, broadcasts
                // ON_SCAN_STOPED and stops the service, so onDestroy closes the GATT object; a
                // later start intent with no extras creates a new connection.
                if (newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    LogEx_w("onConnectionStateChange", "status=", status, "newState=", newState, "STATE_DISCONNECTED");
                    showErrorInfo("扫描枪·已断开连接");

                    if(mConfig.getBondType().equals("AppAuto"))
                    {
                        LogEx_w("onConnectionStateChange", "修复假死抽风的方案4:解除配对结果=", BluetoothHelper.removeBond(mConfig.getAddress()));
                    }
                    Intent barScanIntent = new Intent();
                    barScanIntent.setAction("android.intent.action.ON_SCAN_STOPED");
                    sendBroadcast(barScanIntent);

                    stopSelf();

                } else if (newState == BluetoothProfile.STATE_CONNECTED)
                {
                    // Service discovery is asynchronous; its result comes back in
                    // onServicesDiscovered, which does the notification setup.
                    if (gatt.discoverServices())
                    {
                        LogEx_i("onConnectionStateChange", "discoverServices检索蓝牙服务中");
                    } else
                    {
                        showErrorInfo("扫描枪·服务异常");
                    }
                } else
                {
                    // Any state other than connected or disconnected, such as connecting or
                    // disconnecting, is reported as a connection failure without stopping the
                    // service.
                    LogEx_w("onConnectionStateChange", "status=", status, "newState=", newState, "STATE_CONNECTED=", newState == BluetoothProfile.STATE_CONNECTED);
                    showErrorInfo("扫描枪·连接失败");
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
                LogEx_i("onDescriptorRead", "status=", status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
                LogEx_i("onDescriptorWrite", "status=", status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
            {
                LogEx_i("onMtuChanged", "mtu=", mtu, "status=", status);
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
            {
                LogEx_i("onPhyRead", "txPhy=", txPhy, "rxPhy=", rxPhy, "status=", status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
            {
                LogEx_i("onPhyUpdate", "txPhy=", txPhy, "rxPhy=", rxPhy, "status=", status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
            {
                LogEx_i("onReadRemoteRssi", "rssi=", rssi, "status=", status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
            {
                LogEx_i("onReliableWriteCompleted", "status=", status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                //成功检索到服务之后，才去执行其他操作：读取或监听
                if (status != BluetoothGatt.GATT_SUCCESS)
                {
                    LogEx_w("onServicesDiscovered", "status=", status, "STATE_CONNECTED=", false);
                    showErrorInfo("扫描枪·服务检索失败");
                    return;
                }
                // The driver from the config supplies the service and characteristic UUID strings;
                // UUID.fromString throws IllegalArgumentException if either is malformed, and
                // nothing here catches it.
                BluetoothScannerDriver driver = mConfig.getDriver();
                LogEx_i("onServicesDiscovered", "status=", status, "STATE_CONNECTED=", false, "蓝牙扫描枪驱动名称=", driver.getDriverName());

                UUID serviceUUID = UUID.fromString(driver.getServiceUUID());
                BluetoothGattService mService = gatt.getService(serviceUUID);
                if (mService == null)
                {
                    LogEx_w("onServicesDiscovered", "serviceUUID=", serviceUUID);
                    showErrorInfo("扫描枪·不支持指定服务");
                    return;
                }
                UUID characteristicUUID = UUID.fromString(driver.getCharacteristicUUID());
                BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(characteristicUUID);
                if (mCharacteristic == null)
                {
                    LogEx_w("onServicesDiscovered", "mCharacteristic == null!", "characteristicUUID=", characteristicUUID);
                    showErrorInfo("扫描枪·不支持指定特征");
                    return;
                }
                //校验特征的属性，再启用通知
                int charaProp = mCharacteristic.getProperties();
                // The characteristic must advertise the notify property bit; for example,
                // properties 0x02 (read only) AND PROPERTY_NOTIFY (0x10) gives 0, so setup stops
                // here.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
                {
                    LogEx_w("onServicesDiscovered", "this characteristic not support notify!", "characteristicUUID=", characteristicUUID, "properties=", charaProp, (charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
                    showErrorInfo("扫描枪·不支持指定特征");
                    return;
                }

                // This only turns on local delivery of notifications; the remote device starts
                // sending them only after the descriptor write below.
                if (!gatt.setCharacteristicNotification(mCharacteristic, true))
                {
                    showErrorInfo("扫描枪·启用指定特征失败");
                    return;
                }
                BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor == null)
                {
                    showErrorInfo("扫描枪·指定特征不支持设置");
                    return;
                }
                // Writing ENABLE_NOTIFICATION_VALUE to the descriptor under the fixed UUID above
                // is what subscribes to notifications; writeDescriptor only queues the write, and
                // its result is merely logged in onDescriptorWrite.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor))
                {
                    showErrorInfo("扫描枪·指定特征通知设置失败");
                    return;
                }
                LogEx_i("onServicesDiscovered", "正常监听蓝牙的通知中");

                // ON_SCAN_READY is sent as soon as the descriptor write has been queued, not after
                // onDescriptorWrite reports its status.
                Intent barScanIntent = new Intent();
                barScanIntent.setAction("android.intent.action.ON_SCAN_READY");
                sendBroadcast(barScanIntent);
            }
        };
    }

    /**
     * Calls BluetoothGatt's refresh method through reflection because it is not public API; a
     * missing method, a null gatt or a failing call is only logged, never thrown.
     */
    @SuppressLint("NewApi")
    public static synchronized void refreshDeviceCache(BluetoothGatt gatt)
    {
        try
        {
            Method method = BluetoothGatt.class.getMethod("refresh");
            if (method != null && gatt != null)
            {
                boolean success = ((Boolean) method.invoke(gatt)).booleanValue();
                LogEx.i(TAG, "refreshDeviceCache, is success=", success);
            }
        } catch (Exception e)
        {
            LogEx.w(TAG, "exception occur while refreshing device", e);
        }
    }

    private void showErrorInfo(String errorString)
    {
        LogEx_w(errorString);
        // Messages of five or more characters get a long toast and shorter ones a short toast;
        // "打开蓝牙失败" has six characters and so is shown long.
        if(errorString.length() >= 5)
        {
            net.fentalio.framework.utils.ToastEx.makeTextAndShowLong(errorString);
        }
        else
        {
            net.fentalio.framework.utils.ToastEx.makeTextAndShowShort(errorString);
        }
    }

}
