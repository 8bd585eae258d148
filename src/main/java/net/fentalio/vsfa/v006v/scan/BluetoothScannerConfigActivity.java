/*
 * Lets the user choose the Bluetooth barcode scanner stored in BluetoothScannerConfig, pick its
 * bond mode and driver, and test it live. onCreate builds the views, gets the default adapter,
 * switches Bluetooth on if needed, and registers mReceiver. It then calls refreshConnectedDevice,
 * which shows either the saved-device panel or the device list and starts a discovery. Discovery
 * results reach mDevices through the receiver, and tapping one saves it. The test buttons start
 * and stop the scan service, and the waiting dialog closes when the scan-ready or scan-stopped
 * broadcast arrives. The visibility of btnCancel doubles as the "test running" flag for the delete
 * dialog and onDestroy.
 */
package net.fentalio.vsfa.v006v.scan;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.bluetooth.BluetoothHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintDeviceListAdapter;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class BluetoothScannerConfigActivity extends BaseActivity {
    private static final String TAG = "BluetoothScannerConfigActivity";
    /**
     * Persistent scanner settings; address, name and bond type are written through chained setters
     * followed by commit().
     */
    private final BluetoothScannerConfig mConfig = new BluetoothScannerConfig();
    private PrintDeviceListAdapter mDevicesAdapter;
    /**
     * Backing list shared with mDevicesAdapter; only the ACTION_FOUND branch of mReceiver appends
     * to it, then refreshes the adapter.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The list panel and the selected-device panel are toggled together so exactly one is visible;
     * the STATE_CHANGED branch reads this one's visibility to decide whether to search again.
     */
    private View mLayout4BluetoothList;
    private View mLayout4CurrentSelected;
    private TextView tvConnectedDeviceInfo;
    /**
     * Stays null until initView_Selected assigns it, which is why addTestInfo checks it before
     * use.
     */
    private BaseAdapterEx3<KeyValueEntity> mTestInfoListAdapter;

    /**
     * Appends a row keyed by a millisecond time such as "14:03:07.125" to the test log, refreshes
     * it and scrolls toward the newest entry.
     */
    private void addTestInfo(String message){
        if(mTestInfoListAdapter == null || mTestInfoListAdapter.getOriginaItems() == null){
            return;
        }
        KeyValueEntity keyValueEntity = new KeyValueEntity(VSfaInnerClock.getCurrentDateTime("HH:mm:ss.SSS"), message);
        mTestInfoListAdapter.getOriginaItems().add(keyValueEntity);
        mTestInfoListAdapter.refresh();
        getListView(R.id.listView).smoothScrollToPosition(mTestInfoListAdapter.getCount());
        LogEx.d(TAG,"addTestInfo",keyValueEntity.getKey(),keyValueEntity.getValue());
    }


    /**
     * Must run before refreshConnectedDevice, because it assigns both layout fields and
     * tvConnectedDeviceInfo, which that method uses.
     */
    private void initView() {
        initView_TitleBar();
        initView_Selected();
        initView_Driver();
        initView_BluetoothList();

    }

    private void initView_BluetoothList() {
        findViewById(R.id.iv_refreshDevice).setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View v)
            {
                searchDevice();
            }
        });
        mLayout4BluetoothList = findViewById(R.id.ll_bluetooth);
        ListView lv = (ListView) findViewById(R.id.lv_device);
        mDevicesAdapter = new PrintDeviceListAdapter(this, mDevices);
        lv.setAdapter(mDevicesAdapter);
        lv.setOnItemClickListener(new OnItemClickListenerEx<BluetoothDevice>(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, BluetoothDevice item) {
                // A device has been chosen, so any running search is stopped; the progress bar is
                // hidden later by the DISCOVERY_FINISHED broadcast.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                saveDevice(item);
                // The receiver only lists devices with a non-blank name, so the saved address and
                // name are both set and this switches to the selected-device panel.
                refreshConnectedDevice();
            }
        });
    }

    private void initView_Driver() {
        // Shows the driver currently held in the config.
        getTextView(R.id.txvDriver).setText(mConfig.getDriver().getDriverName());
        getTextView(R.id.txvDriver).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                List<BluetoothScannerDriver> driverList = BluetoothScannerDriver.DAO.getDriverList();
                // Offers the fixed driver list, labelled by driver name; dismissing without a
                // choice gives null and leaves the config unchanged.
                MessageUtils.showSelectDialog(mContext, "请选择对应的驱动", driverList, BluetoothScannerDriver::getDriverName, selectedDriver -> {
                    if (selectedDriver == null) {
                        return;
                    }
                    mConfig.setDriver(selectedDriver);
                    // The label is re-read from mConfig rather than from selectedDriver, so it
                    // shows what the config actually holds after setDriver.
                    getTextView(R.id.txvDriver).setText(mConfig.getDriver().getDriverName());
                });
            }
        });
    }

    private void initView_Selected() {
        mLayout4CurrentSelected = findViewById(R.id.ll_connected);
        tvConnectedDeviceInfo = (TextView) findViewById(R.id.tv_device);
        tvConnectedDeviceInfo.setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View v)
            {
                // Runs on confirming delete: it stops a running test, removes the system bond only
                // in "AppAuto" mode, clears the config, and goes back to searching.
                MessageUtils.showMessageBox(getContext(), -1, "是否删除并重新配对?", tvConnectedDeviceInfo.getText(), R.string.label_No, null, R.string.label_delete, (dialog, which) -> {
                    // A visible btnCancel means a test is running; clicking it runs the normal
                    // stop path.
                    if(getView(R.id.btnCancel).getVisibility() == View.VISIBLE){
                        getView(R.id.btnCancel).performClick();
                    }
                    if(mConfig.getBondType().equals("AppAuto")) {
                        LogEx.w(TAG,"用户手动删除配对", "解除配对结果=", BluetoothHelper.removeBond(mConfig.getAddress()));
                    }
                    saveDevice(null);
                    showLayout4BluetoothList();
                    searchDevice();
                });
            }
        });

        // Any bond type other than "AppAuto" selects btn2. This is done before the listener is
        // attached, so restoring the state neither commits nor removes a bond.
        getRadioGroup(R.id.radioGroup).check(mConfig.getBondType().equals("AppAuto")? R.id.btn1: R.id.btn2);
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.btn1){
                    mConfig.setBondType("AppAuto").commit();
                }else if(checkedId == R.id.btn2){
                    mConfig.setBondType("SystemAuto").commit();
                    // In "SystemAuto" mode the system owns pairing, so a bond the app may have
                    // created for the saved address is removed.
                    LogEx.w(TAG,"用户切换配对方式为系统管理模式","尝试解除曾经的配对=", BluetoothHelper.removeBond(mConfig.getAddress()));
                }else {
                    // No known button is checked, so the bond type is cleared.
                    mConfig.setBondType(null).commit();
                }
            }
        });
        getView(R.id.btnSetting).setOnClickListener(v -> Utils.openSystemBluetoothSetting(mContext));
        getView(R.id.btnOpen).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                // Hiding btnOpen and showing btnCancel marks the test as running for onDestroy and
                // the delete dialog.
                v.setVisibility(View.GONE);
                getView(R.id.btnCancel).setVisibility(View.VISIBLE);
                ScanHelper.startScanService(mContext);
                // The weak listener hands the activity back as its first argument, so the callback
                // doesn't capture the activity directly.
                ScanHelper.enableScan(mContext, new ScanHelper.OnBarCodeScannedWeakListener<BluetoothScannerConfigActivity>(BluetoothScannerConfigActivity.this) {
                    @Override
                    public void onBarCodeScanned(BluetoothScannerConfigActivity context, String barcode) {
                        context.addTestInfo("扫描到条码" + barcode);
                    }
                });
                // Stays up until ON_SCAN_READY or ON_SCAN_STOPED arrives, or until the user
                // cancels it, which clicks btnCancel.
                showWaitingDialog("连接蓝牙条码枪中……\n(大概需要1分钟左右)");
            }
        });
        getView(R.id.btnCancel).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                v.setVisibility(View.GONE);
                getView(R.id.btnOpen).setVisibility(View.VISIBLE);
                addTestInfo("已停止条码测试功能");
                ScanHelper.disableScan(mContext);
                ScanHelper.stopScanService(mContext);
            }
        });
        // The field is assigned inline with an empty list, so addTestInfo's null checks pass from
        // here on.
        getListView(R.id.listView).setAdapter(mTestInfoListAdapter = new BaseAdapterEx3<KeyValueEntity>(BluetoothScannerConfigActivity.this,R.layout.bluetooth_scanner_config_test_info,new ArrayList<>()) {
            @Override
            public void convertView(ViewHolder viewHolder, KeyValueEntity item) {
                viewHolder.getTextView(android.R.id.text1).setText(item.getKey());
                viewHolder.getTextView(android.R.id.text2).setText(item.getValue());
            }
        });
    }

    private void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                BluetoothScannerConfigActivity.this.onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txvTitle)).setText("选择蓝牙扫描枪");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_scanner_config);

        initView();

        // 2.获取并初始化蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 3.判断设备是否有蓝牙硬件
        if (mBluetoothAdapter == null) {
            // Returns before any receiver is registered; onDestroy skips unregistering when the
            // adapter is null.
            Toast.makeText(this, R.string.info_is_not_print_device, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 4.判断蓝牙开关是否打开, 如果没有打开, 再开启蓝牙
        if (!BluetoothHelper.checkBluetoothIsEnabled(mBluetoothAdapter)) {
            // enable() only starts switching on. If it reports failure the screen closes;
            // otherwise the STATE_CHANGED branch restarts the search once the state is on.
            if (!mBluetoothAdapter.enable()) {
                finish();
            }
        }

        // 5.注册蓝牙广播接收者
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));// 扫描到设备
        // Registering the same receiver again adds another filter. The single unregisterReceiver
        // in onDestroy removes all of them.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));// 扫描结束
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));// 蓝牙开关状态变化
        // The scan-ready and scan-stopped broadcasts drive the test log and the waiting dialog.
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.ON_SCAN_READY"));// 扫描枪已准备好
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.ON_SCAN_STOPED"));// 扫描枪已停止

        // Runs after registration, so ACTION_FOUND events from a search started here are received.
        refreshConnectedDevice();
        // The BLE check only warns; the configuration screen stays usable.
        if(!BluetoothScannerScanService.isSupportBle(this)) {
            MessageUtils.showErrorMessageBox(BluetoothScannerConfigActivity.this, "手机不支持蓝牙扫描枪", "因为手机硬件版本过低。不支持蓝牙BLE功能", true);
        }
    }

    @Override
    protected void onDestroy() {
        // A running test is stopped so the scan service does not outlive this screen.
        if (getView(R.id.btnCancel).getVisibility() == View.VISIBLE){
            ScanHelper.disableScan(mContext);
            ScanHelper.stopScanService(mContext);
        }
        // 没有蓝牙硬件时不会注册广播接收者
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * A usable saved device needs both a non-blank address and a non-blank name. For example, a
     * saved address with a blank name is cleared, and the user is sent back to the list with a new
     * search.
     */
    private void refreshConnectedDevice() {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mConfig.getAddress())||
                TextUtils.isEmptyOrOnlyWhiteSpace(mConfig.getName()))
        {
            saveDevice(null);
            showLayout4BluetoothList();
            searchDevice();
        } else
        {
            showLayout4CurrentSelected();
        }
    }

    /**
     * 广播接收者
     * 当搜索到设备、搜索结束以及扫描枪准备好或停止时会走此方法
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 获取广播的action
            String action = TextUtils.valueOfNoNull(intent.getAction());
            switch (action){
                case "android.intent.action.ON_SCAN_READY":
                    addTestInfo("请使用条码枪扫描任意条码试试");
                    hideWaitingDialog();
                    break;
                case "android.intent.action.ON_SCAN_STOPED":
                    hideWaitingDialog();
                    // Routes through btnCancel so the buttons are reset and the scan service is
                    // stopped the same way as a manual stop.
                    getView(R.id.btnCancel).performClick();
                    break;
                case BluetoothDevice.ACTION_FOUND: // 搜索到新设备
                    // 获取扫描到的蓝牙对象
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Nameless devices are skipped, and a device already in the list (by equals)
                    // is not added twice.
                    if (device != null && !TextUtils.isEmptyOrOnlyWhiteSpace(device.getName()) && !mDevices.contains(device))
                    {
                        mDevices.add(device);
                        mDevicesAdapter.refresh();
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: // 扫描结束
                    getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Once Bluetooth has finished turning on, a search that could not start earlier
                    // is started again while the device list is shown.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                            && mLayout4BluetoothList.getVisibility() == View.VISIBLE) {
                        searchDevice();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Passing null clears the config; otherwise it stores the address and name. RESULT_OK is set
     * in both cases, so the caller is told the config may have changed.
     */
    private void saveDevice(BluetoothDevice device){
        if(device == null){
            mConfig.clear();
        }else{
            mConfig.setAddress(device.getAddress()).setName(device.getName()).commit();
        }
        this.setResult(RESULT_OK);
    }

    /**
     * Discovery is started only when not already running; the progress bar is shown unless it could
     * not start. ACTION_DISCOVERY_FINISHED hides it again.
     */
    private void searchDevice() {
        // 如果没有正在搜索, 则开始搜索
        if (!mBluetoothAdapter.isDiscovering() && !mBluetoothAdapter.startDiscovery())
        {
            getProgressBar(R.id.progressBar).setVisibility(View.GONE);
            return;
        }
        getProgressBar(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void showLayout4BluetoothList()
    {
        mLayout4BluetoothList.setVisibility(View.VISIBLE);
        mLayout4CurrentSelected.setVisibility(View.GONE);
    }

    private void showLayout4CurrentSelected()
    {
        mLayout4BluetoothList.setVisibility(View.GONE);
        mLayout4CurrentSelected.setVisibility(View.VISIBLE);
        // Formats the saved name and address into the selected-device label.
        tvConnectedDeviceInfo.setText(getResources().getString(R.string.info_connected_device_info, mConfig.getName(), mConfig.getAddress()));
    }

    /**
     * Created lazily on first use and reused for every later wait.
     */
    private ProgressDialog mWaitingDialog;

    protected void showWaitingDialog(CharSequence message)
    {
        if (mWaitingDialog == null)
        {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setTitle(null);
            // Back can cancel it but touching outside cannot; cancelling clicks btnCancel, so the
            // test stops rather than being left running behind a closed dialog.
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    getView(R.id.btnCancel).performClick();
                }
            });
        }
        mWaitingDialog.setMessage(message);
        mWaitingDialog.show();
    }

    protected void hideWaitingDialog()
    {
        if (mWaitingDialog == null)
        {
            return;
        }
        try
        {
            mWaitingDialog.dismiss();
        } catch (Exception ex)
        {
            // 忽略关闭对话框时的异常
        }
    }
}
