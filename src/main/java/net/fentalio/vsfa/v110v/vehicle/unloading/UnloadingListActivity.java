package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v110v.vehicle.unloading.applybill.UnloadingApplyBillDetailActivity;
import net.fentalio.vsfa.v110v.vehicle.unloading.applybill.UnloadingApplyBillDetailActivity_MPU;

/**
 * 卸车: 当前车辆的还货单(按状态), 点一行查看明细并去卸货确认。
 */
public class UnloadingListActivity extends UnloadingBaseListActivity {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VehicleGiveBackEntity detail = mInnerListAdapter.getItem(position);
        Intent intent = new Intent(this, CM01_LesseeCM.isEnableMultiProductUnitsMode() ? UnloadingApplyBillDetailActivity_MPU.class : UnloadingApplyBillDetailActivity.class);
        intent.putExtra(UnloadingBaseDetailActivity_MPU.EXTRA_INTENT_OF_BILL_STATU_KEY, TextUtils.valueOfNoNull(mSelectedBillStatus));
        intent.putExtra(UnloadingBaseDetailActivity_MPU.EXTRA_INTENT_ON_VHEICLE_UNINSTALL_JSON, VehicleGiveBackEntity.jsonVehicle2Json(detail));
        startActivityForResult(intent, 1);
    }

    @Override
    protected JsonObject requestOnline_getArgs() {
        JsonObject args = new JsonObject();
        args.addProperty("Status", String.valueOf(mSelectedBillStatus));
        args.addProperty("BelongAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        return args;
    }
}
