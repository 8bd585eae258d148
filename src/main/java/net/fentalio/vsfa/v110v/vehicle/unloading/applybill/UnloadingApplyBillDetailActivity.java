package net.fentalio.vsfa.v110v.vehicle.unloading.applybill;

import android.content.Intent;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingAddOrEditActivity;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseAddOrEditActivity_MPU;

/**
 * 还货单详情(非多单位模式): 与多单位模式相同的明细和作废, 卸货时进入非多单位的卸车确认。
 */
public class UnloadingApplyBillDetailActivity extends UnloadingApplyBillDetailActivity_MPU {

    @Override
    protected void onUnloadClick() {
        if (mListLoadVehicleBill.isEmpty()) {
            ToastEx.makeTextAndShowShort(R.string.label_NoUnloadDataMsg);
            return;
        }
        Intent intent = new Intent(this, UnloadingAddOrEditActivity.class);
        intent.putExtra(UnloadingBaseAddOrEditActivity_MPU.EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON, JsonUtils.toJson(mListLoadVehicleBill));
        intent.putExtra(UnloadingBaseAddOrEditActivity_MPU.EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON, VehicleGiveBackEntity.jsonVehicle2Json(mExtraBundleEntity));
        startActivityForResult(intent, 1);
    }
}
