/*
 * Lets the user pick a Bluetooth printer: it discovers nearby named devices into a list, pairs one
 * on tap, and saves the bonded device with the chosen model and paper width in BtConfig. The
 * screen switches between the device list and a summary of the saved printer, depending on whether
 * the saved address, name and model are all present. A broadcast receiver drives most state
 * changes: found devices are added to the list, bond changes save or clear the config, the end of
 * discovery hides the spinner, and Bluetooth turning on restarts the search. onCreate runs
 * initView before the Bluetooth checks because refreshConnectedDevice touches the views.
 */
package net.fentalio.printer;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.bluetooth.BluetoothHelper;
import net.fentalio.framework.printer.BasePrintDeviceModel;
import net.fentalio.framework.printer.PrintDeviceModelFactory;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

public class BtConfigActivity extends BaseActivity
        implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Intent extra holding a string list of model keys that limits the models offered in the
     * spinner.
     */
    public static String INTENT_OPTIONAL_PRINT_DEVICE_MODELS = "INTENT_OPTIONAL_PRINT_DEVICE_MODELS";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Shared with mDeviceInfoListAdapter: the receiver appends found devices and searchDevice
     * clears it before a new discovery.
     */
    private final List<BluetoothDevice> mOptionalPrintDevices = new ArrayList<BluetoothDevice>();
    private PrintDeviceListAdapter mDeviceInfoListAdapter;
    /**
     * Filled once by getOptionalPrintDeviceModels and then reused.
     */
    private final ArrayList<BasePrintDeviceModel> mOptionalPrintDeviceModels = new ArrayList<>();
    private final BtConfig config = new BtConfig();

    private RadioButton rgbPaperType58;
    private RadioButton rgbPaperType80;
    private TextView tvConnectedDevice;
    private Spinner mSelectModelSpinner;


    private View llBluetooth, llConnectedDevice, llPaperType,llPrinterDriver;

    /**
     * Models come from the extra's keys; if the extra is absent or none of its keys resolve, every
     * model from the factory is offered.
     */
    private List<BasePrintDeviceModel> getOptionalPrintDeviceModels() {
        if(mOptionalPrintDeviceModels.isEmpty()){
            ArrayList<String> optionalPrintDeviceModelList = getIntent().getStringArrayListExtra(INTENT_OPTIONAL_PRINT_DEVICE_MODELS);
            if(optionalPrintDeviceModelList != null){
                mOptionalPrintDeviceModels.addAll(PrintDeviceModelFactory.getModelsByKeys(optionalPrintDeviceModelList));
            }
            if(mOptionalPrintDeviceModels.isEmpty()){
                mOptionalPrintDeviceModels.addAll(PrintDeviceModelFactory.getAllModels());
            }
        }
        return mOptionalPrintDeviceModels;
    }


    private void initView() {
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.info_select_bluetooth);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnTestPrint = findViewById(R.id.btnRight);
        btnTestPrint.setOnClickListener(this);
        btnTestPrint.setText(R.string.info_test_print);

        llConnectedDevice = findViewById(R.id.ll_connected);
        tvConnectedDevice = findViewById(R.id.tv_device);

        llPaperType = findViewById(R.id.ll_paper_type);
        rgbPaperType80 = findViewById(R.id.rgb_paper_type_80);
        rgbPaperType58 = findViewById(R.id.rgb_paper_type_58);
        rgbPaperType58.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Fires for both checking and unchecking of the 58 button, so choosing the 80
                // button stores 80 through this same listener.
                config.setPaperType(rgbPaperType58.isChecked() ? 58 : 80);
            }
        });

        llPrinterDriver = findViewById(R.id.ll_printer_driver);
        PrintDeviceModelAdapter printDeviceModelArrayAdapter =
                new PrintDeviceModelAdapter(this,
                R.layout.device_model_item,
                this.getOptionalPrintDeviceModels());
        mSelectModelSpinner = (Spinner) findViewById(R.id.spinner_model);
        mSelectModelSpinner.setAdapter(printDeviceModelArrayAdapter);
        // Selects the saved model's position, found with indexOf and so with the model's equals.
        if(printDeviceModelArrayAdapter.getItems() != null && config.getModel() != null){
            mSelectModelSpinner.setSelection(printDeviceModelArrayAdapter.getItems().indexOf(config.getModel()), true);
        }
        // Any selection writes the model to the config at once, even before a device is paired.
        mSelectModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                config.setModel((BasePrintDeviceModel) mSelectModelSpinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        llBluetooth = findViewById(R.id.ll_bluetooth);
        mDeviceInfoListAdapter = new PrintDeviceListAdapter(this, mOptionalPrintDevices);
        ListView lvBluetoothDevices = findViewById(R.id.lv_device);
        lvBluetoothDevices.setAdapter(mDeviceInfoListAdapter);
        lvBluetoothDevices.setOnItemClickListener(this);
        lvBluetoothDevices.setOnItemLongClickListener(this);

        findViewById(R.id.iv_refreshDevice).setOnClickListener(this);
        // Shows the device list and starts discovery, leaving the saved config as it is.
        findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLayout4BluetoothList();
                searchDevice();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.btnRight){
            TestHelper.testPrint(this);
        } else if (vId == R.id.btnLeft) {
            onBackPressed();
        } else if (vId == R.id.iv_refreshDevice) {
            searchDevice();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_config);
        this.initView();

        // getDefaultAdapter returns null on hardware without Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBluetoothAdapter) {
            // 如果没有蓝牙模块，则退出
            Toast.makeText(this, R.string.info_is_not_print_device, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else if (!BluetoothHelper.checkBluetoothIsEnabled(mBluetoothAdapter)) {
            // 如果蓝牙没有打开，则尝试打开蓝牙
            if (!mBluetoothAdapter.enable()) {
                // 打开蓝牙失败则退出
                finish();
            }
        }


        // One receiver is registered with four filters; the single unregisterReceiver in onDestroy
        // removes all of them.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // searchDevice only clears the list and starts a new scan when no discovery is running, so
        // a leftover scan is cancelled here first.
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }

        this.refreshConnectedDevice();

        // A search starts automatically whenever the saved printer is incomplete.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(config.getAddress())
                || TextUtils.isEmptyOrOnlyWhiteSpace(config.getName())
                || config.getModel() == null){
            searchDevice();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 没有蓝牙模块时未注册广播接受者
        if(mBluetoothAdapter == null){
            return;
        }
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }

        unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = mDeviceInfoListAdapter.getItem(position);
        if(device == null){
            return;
        }
        // The device is fetched again by address so its bond state is current.
        device = mBluetoothAdapter.getRemoteDevice(device.getAddress());
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                break;
            case BluetoothDevice.BOND_NONE:
                //有可选的打印机型号时才配对
                try
                {
                    if(!mSelectModelSpinner.getAdapter().isEmpty()){
                        ToastEx.show(R.string.info_ready_bond);
                        // Pairing finishes asynchronously; the device is saved when
                        // ACTION_BOND_STATE_CHANGED reports BOND_BONDED.
                        BluetoothHelper.createBond(device);
                        mDeviceInfoListAdapter.refresh();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                // An empty model list means no device is saved, but the view is still refreshed.
                if(!mSelectModelSpinner.getAdapter().isEmpty()) {
                    savePrintDevice(device);
                }
                refreshConnectedDevice();
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = mDeviceInfoListAdapter.getItem(position);
        if(device == null){
            return false;
        }
        final String deviceAddress = TextUtils.valueOfNoNull(device.getAddress());
        BluetoothDevice dev = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        int bondState = dev.getBondState();
        // Only bonded devices offer the unpair dialog; for others the long press does nothing.
        if(BluetoothDevice.BOND_BONDED == bondState){
            new AlertDialog.Builder(BtConfigActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.info_is_cancle_prai_device)
                    .setPositiveButton(R.string.info_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothDevice dev = mBluetoothAdapter.getRemoteDevice(deviceAddress);
                            try {
                                BluetoothHelper.removeBond(dev);
                                // Unpairing the saved device later sends BOND_NONE, which clears
                                // the config in the receiver.
                                mDeviceInfoListAdapter.refresh();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.info_cancle, null)
                    .create()
                    .show();
        }
        return false;
    }

    // 接收蓝牙搜索和配对状态的广播
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.valueOfNoNull(intent.getAction());
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    //当发现设备的广播
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(null != device){
                        // Unnamed devices are skipped, and contains uses BluetoothDevice.equals,
                        // which compares addresses, so each device appears once.
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(device.getName()) && !mOptionalPrintDevices.contains(device)) {
                            mOptionalPrintDevices.add(device);
                            mDeviceInfoListAdapter.refresh();
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(bondDevice == null){
                        return;
                    }
                    switch (bondDevice.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_NONE:
                            // Only the unpairing of the saved device clears the config; other
                            // devices leave it untouched.
                            if(bondDevice.getAddress().equals(config.getAddress())){
                                getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                                config.clear();
                                refreshConnectedDevice();
                            }
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            //有可选的打印机型号时才保存
                            getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                            if(!mSelectModelSpinner.getAdapter().isEmpty()) {
                                savePrintDevice(bondDevice);
                            }
                            refreshConnectedDevice();
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    //搜寻结束时隐藏进度条
                    getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Bluetooth switched on after enable(): start the search the list is waiting for.
                    if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                            && llBluetooth.getVisibility() == View.VISIBLE){
                        searchDevice();
                    }
                    break;

            }

        }
    };

    /**
     * An incomplete config is cleared and the list shown; otherwise the summary is shown. The text
     * and radios are updated in both cases. With a stored width of 58, the 58 button is checked,
     * and its listener writes 58 back.
     */
    private void refreshConnectedDevice(){
        if (TextUtils.isEmptyOrOnlyWhiteSpace(config.getAddress())
                || TextUtils.isEmptyOrOnlyWhiteSpace(config.getName())
                || config.getModel() == null
        ) {
            config.clear();
            showLayout4BluetoothList();
        } else {
            showLayout4CurrentPrinter();
        }
        tvConnectedDevice.setText(getResources().getString(R.string.info_connected_device_info, config.getName(), config.getAddress()));

        if (config.getPaperType() == 58) {
            rgbPaperType80.setChecked(false);
            rgbPaperType58.setChecked(true);
        } else {
            rgbPaperType80.setChecked(true);
            rgbPaperType58.setChecked(false);
        }
    }
    /**
     * Model and paper width are read from the spinner and radio buttons as they are when the bond
     * completes.
     */
    private void savePrintDevice(BluetoothDevice bondDevice) {
        config.setAddress(bondDevice.getAddress());
        config.setName(bondDevice.getName());
        config.setModel((BasePrintDeviceModel) mSelectModelSpinner.getSelectedItem());
        config.setPaperType(rgbPaperType58.isChecked() ? 58 : 80);
    }

    /**
     * If a scan is already running, the list is kept and only the spinner is shown. If
     * startDiscovery fails, for example while Bluetooth is still off, the spinner is hidden; the
     * STATE_ON broadcast retries later.
     */
    private void searchDevice(){
        if(!mBluetoothAdapter.isDiscovering()) {
            mOptionalPrintDevices.clear();
            if(!mBluetoothAdapter.startDiscovery()) {
                getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                return;
            }
        }
        getProgressBar(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * List mode: only the device list is visible.
     */
    private void showLayout4BluetoothList(){
        llBluetooth.setVisibility(View.VISIBLE);
        llConnectedDevice.setVisibility(View.GONE);
        llPaperType.setVisibility(View.GONE);
        llPrinterDriver.setVisibility(View.GONE);
    }

    /**
     * Summary mode: the saved device, paper width and model are shown, and the list is hidden.
     */
    private void showLayout4CurrentPrinter(){
        llBluetooth.setVisibility(View.GONE);
        llConnectedDevice.setVisibility(View.VISIBLE);
        llPaperType.setVisibility(View.VISIBLE);
        llPrinterDriver.setVisibility(View.VISIBLE);
    }


}
