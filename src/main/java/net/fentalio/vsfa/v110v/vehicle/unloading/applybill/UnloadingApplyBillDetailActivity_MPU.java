package net.fentalio.vsfa.v110v.vehicle.unloading.applybill;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingAddOrEditActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseAddOrEditActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseDetailActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingDetailAdapter_MPU;

/**
 * 还货单详情(多单位模式): 明细(VehicleCall.VSFAData.GetUnloadVehiclePlanDetail), 待处理的还货单可作废
 * (VehicleCall.UnloadVehiclePlan.Cancel) 或去卸货。
 */
public class UnloadingApplyBillDetailActivity_MPU extends UnloadingBaseDetailActivity_MPU {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtraBundleEntity = VehicleGiveBackEntity.ojson2Vehicle(getIntent().getStringExtra(EXTRA_INTENT_ON_VHEICLE_UNINSTALL_JSON));
        txvTitle.setText(R.string.label_return_bill);
        btnRight.setText(R.string.label_text_Unload);
        btnApplyCancel = (Button) findViewById(R.id.btnApplyCancel);
        btnApplyCancel.setOnClickListener(this);
        layoutShowApplyFor = (LinearLayout) findViewById(R.id.layoutShowApplyFor);
        if (mExtraBundleEntity != null) {
            edtVehicleNumber.setText(mExtraBundleEntity.getVehicleNumber());
            edtPickWareHouse.setText(mExtraBundleEntity.getWarehouseName());
            edtDelivery.setText(mExtraBundleEntity.getPersonName());
        }
        edtVehicleNumber.setEnabled(false);
        edtPickWareHouse.setEnabled(false);
        edtDelivery.setEnabled(false);
        mListView.setAdapter(mInnerAdapter = new UnloadingDetailAdapter_MPU(this, mListLoadVehicleBill));
        showBtnByStatu();
        invokeDetailAsync();
    }

    private void invokeDetailAsync() {
        if (mExtraBundleEntity == null) {
            ToastEx.makeTextAndShowShort(R.string.label_LostLoadVechileInfo);
            return;
        }
        new AsyncGetInterface<>(this, "VehicleCall.VSFAData.GetUnloadVehiclePlanDetail",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                        if (response == null) {
                            ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                            return;
                        }
                        if (response.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                            return;
                        }
                        if (response.Data == null || TextUtils.isEmpty(response.Data.UnloadVehiclePlanDetails)) {
                            ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetDataMsg));
                            return;
                        }
                        mListLoadVehicleBill.clear();
                        JSONArray array = new JSONArray(response.Data.UnloadVehiclePlanDetails);
                        for (int i = 0; i < array.length(); i++) {
                            parseDetail(array.getJSONObject(i));
                        }
                        mInnerAdapter.refresh();
                        getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName());
                    }
                }, AsyncResponseDetail.class)
                .addRequestParams("UnloadVehiclePlanID", mExtraBundleEntity.getUnloadVehiclePlanID())
                .execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                onUnloadClick();
                break;
            case R.id.btnApplyCancel:
                MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_cancel,
                        R.string.answer_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                invokeCancelAsync();
                            }
                        });
                break;
        }
    }

    /**
     * Opens the unloading confirmation with this bill's lines and its target warehouse.
     */
    protected void onUnloadClick() {
        if (mListLoadVehicleBill.isEmpty()) {
            ToastEx.makeTextAndShowShort(R.string.label_NoUnloadDataMsg);
            return;
        }
        Intent intent = new Intent(this, UnloadingAddOrEditActivity_MPU.class);
        intent.putExtra(UnloadingBaseAddOrEditActivity_MPU.EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON, JsonUtils.toJson(mListLoadVehicleBill));
        intent.putExtra(UnloadingBaseAddOrEditActivity_MPU.EXTRA_KEY_STR_TARGET_WAREHOUSE_ENTITY_JSON, VehicleGiveBackEntity.jsonVehicle2Json(mExtraBundleEntity));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNow(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void invokeCancelAsync() {
        new AsyncGetInterface<>(this, "VehicleCall.UnloadVehiclePlan.Cancel",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) {
                        if (response == null) {
                            ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, AsyncBaseEntity.class)
                .addRequestParams("UnloadVehiclePlanID", mExtraBundleEntity.getUnloadVehiclePlanID())
                .execute();
    }

    private static class AsyncResponseDetail extends AsyncBaseEntity<ResponseDetail> {
    }

    private static class ResponseDetail {
        public String UnloadVehiclePlanDetails;
    }
}
