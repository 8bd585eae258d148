/*
 * Shows a warehouse list and forwards the chosen warehouse to a screen whose class name comes from
 * the launching arguments. onCreate picks either the full warehouse list or the list without
 * vehicle warehouses, based on a boolean argument. onItemClick copies every incoming extra onto
 * the next intent and adds the chosen warehouse as JSON. It also stamps the warehouse ID and name
 * onto the loading bill and the give-back entity carried as JSON extras, creating either one when
 * absent. The next screen's result code is passed back to this screen's caller, and this screen
 * then finishes.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;
import net.fentalio.vsfa.v110v.vehicle.adapter.SelectWareHouseAdapter;

public class SelectWareHouseActivity2 extends VSfaBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 传出参数：所选仓库对象key
     */
    public static final String EXTRA_WARE_HOUSE_KEY = "接受传入的仓库对象key";
    /**
     * 传入参数：下一个界面的类名key
     */
    public static final String EXTRA_BUNLE_NEXT_CLASS = "跳转到下一个类的key";
    /**
     * 逻辑参数：是否包含车辆仓库key
     */
    public static final String EXTRA_KEY_BOL_IS_CONTAIN_VEHICLE_WAREHOUSE = "是否包含车辆仓库key";
    /**
     * 接受外界传递的装车单key
     */
    public static final String EXTRA_BUNDLE_OF_BILLS_KEY = "接受外界传递的装车单key";

    /**
     * Both the back key and btnLeft ask for confirmation. Only the yes answer finishes with
     * RESULT_CANCELED; no leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this,
                R.string.info_ensure_back,
                R.string.answer_no,
                null,
                R.string.answer_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectWareHouseActivity2.this.setResult(RESULT_CANCELED);
                        SelectWareHouseActivity2.this.finish();
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_select_warehouse);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_select_warehouse);

        ListView listView = (ListView) this.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The boolean argument reads as false when absent, so only callers that set it get the
        // list from getWareHouseNameList.
        listView.setAdapter(new SelectWareHouseAdapter(this,
                    BundleHelper.getArgs(this)
                    .getBoolean(EXTRA_KEY_BOL_IS_CONTAIN_VEHICLE_WAREHOUSE)
                            ? new WareHouseEntity.WarehouseEntityDao(this).getWareHouseNameList()
                            : new WareHouseEntity.WarehouseEntityDao(this).getWareHouseNameWithoutVehicleList()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The warehouse comes from the tag of the tapped row view, not from the position. That tag
        // must hold a WareHouseEntity.
        WareHouseEntity item = (WareHouseEntity) view.getTag();
        String nextClassName = BundleHelper.getArgs(this).getString(EXTRA_BUNLE_NEXT_CLASS);
        Intent i = new Intent();
        // Copying the incoming extras first means the next screen also gets this screen's own
        // arguments. The puts that follow overwrite the warehouse, bill and target entries.
        i.putExtras(getIntent());
        i.setClassName(this, nextClassName);
        i.putExtra(EXTRA_WARE_HOUSE_KEY,JsonUtils.toJson(item));

        // When parsing yields null, a new entity is created, so the next screen always gets a bill
        // with the chosen warehouse set.
        VehicleLoadingBillEntity vehicleLoadingBillEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_BUNDLE_OF_BILLS_KEY), VehicleLoadingBillEntity.class);
        if(vehicleLoadingBillEntity==null)
        {
            vehicleLoadingBillEntity = new VehicleLoadingBillEntity();
        }
        vehicleLoadingBillEntity.setWarehouseID(item.getTID());
        vehicleLoadingBillEntity.setWarehouseName(item.getWarehouseName());
        i.putExtra(EXTRA_BUNDLE_OF_BILLS_KEY,JsonUtils.toJson(vehicleLoadingBillEntity));

        // The same step is repeated for the target-warehouse extra, whose key is a literal string
        // rather than a constant of this class.
        VehicleGiveBackEntity giveBackEntity = JsonUtils.fromJson(getIntent().getStringExtra("目标仓库相关信息"), VehicleGiveBackEntity.class);
        if(giveBackEntity==null)
        {
            giveBackEntity = new VehicleGiveBackEntity();
        }
        giveBackEntity.setWarehouseID(item.getTID());
        giveBackEntity.setWarehouseName(item.getWarehouseName());
        i.putExtra("目标仓库相关信息",JsonUtils.toJson(giveBackEntity));

        // Every result code from the next screen, cancel included, is relayed to this screen's
        // caller before it finishes, so both screens close together.
        startActivityForResult(i, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                setResult(resultCode);
                SelectWareHouseActivity2.this.finish();
            }
        });
    }
}
