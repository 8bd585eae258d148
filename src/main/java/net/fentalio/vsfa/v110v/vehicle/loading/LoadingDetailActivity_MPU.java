package net.fentalio.vsfa.v110v.vehicle.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提货单详情(多单位模式): 凭提货单装车, 或"直接装车"时选车辆、仓库和送货人, 然后进入装车确认。
 */
public class LoadingDetailActivity_MPU extends LoadingBaseDetailActivity_MPU {

    @Override
    public void differByBill() {
        if(isNoApplyBillLoading())
        {
            invokeLoadVehicleAndDeliveryAsync();
        }
        else
        {
            invokeLoadVehicleDetailAsync();
            edtVehicleNumber.setEnabled(false);
            edtVehicleNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            edtPickWareHouse.setEnabled(false);
            edtPickWareHouse.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            edtDelivery.setEnabled(false);
            edtDelivery.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    private void invokeLoadVehicleAndDeliveryAsync() {
        new AsyncGetInterface<>(this, "VehicleCall.VSFAData.GetVehicleAndDeliveryPerson",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseVD>(){
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseVD result) {
                        if(result == null)
                        {
                            ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                            return;
                        }
                        else if(result.isResultHadError())
                        {
                            ToastEx.makeTextAndShowLong(result.Message);
                            return;
                        }
                        try {
                            // An empty payload shows a no-data toast and leaves both adapters
                            // untouched.
                            if(TextUtils.isEmpty(result.Data.VehicleAndDeliveryPerson))
                            {
                                ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetDataMsg));
                                return;
                            }
                            JSONObject joData = new JSONObject(result.Data.VehicleAndDeliveryPerson);
                            // The payload must hold both "Vehicles" and "DeliveryPersons" arrays.
                            // If either is missing, an exception is thrown and handled by the
                            // catch.
                            JSONArray vehicles = joData.getJSONArray("Vehicles");
                            for(int i = 0; i < vehicles.length(); i++)
                            {
                                mLoadVehicles.add(JsonUtils.fromJSONObject(vehicles.getJSONObject(i), LoadVehicleEntity.class));
                            }

                            JSONArray delivers = joData.getJSONArray("DeliveryPersons");
                            parseDeliveryJson(delivers);
                            // Empty lists are still handed to the adapters. The toast only warns
                            // that a picker has nothing to offer.
                            if(mLoadVehicles.isEmpty() || mDeliveryPersons.isEmpty())
                            {
                                ToastEx.makeTextAndShowShort(getString(R.string.label_DownLoadErrorMsg));
                            }
                            mVehicleAdapter.setOriginalItems(mLoadVehicles);
                            mVehicleAdapter.refresh();
                            mDeliveryPersonAdapter.setOriginalItems(mDeliveryPersons);
                            mDeliveryPersonAdapter.refresh();
                        } catch (Exception e) {
                            LogEx.i("获取提货单异常", e);
                            ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                        }
                    }
                } , AsyncResponseVD.class).execute();
    }

    private boolean isNoApplyBillLoading() {
        // Defaults to false, which means bill-based loading. onClick passes the same key on to
        // LoadingAddOrEditActivity.
        return getIntent().getBooleanExtra("是否无单操作key", false);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnRight )
        {
            Intent adds = new Intent(this,LoadingAddOrEditActivity_MPU.class);
            if(isNoApplyBillLoading())
            {
                // Direct mode requires all three picks and shows a toast instead of opening the
                // next screen.
                if(mSelectVehicle == null || mSelectDeliveryPerson == null || mSelectWareHouse == null) {
                    ToastEx.makeTextAndShowShort("请选车辆、人员或仓库");
                    return;
                }
                // In direct mode the next screen gets a new bill built from the picks and no
                // detail list. Bill mode sends the detail list plus the current bill.
                VehicleLoadingBillEntity entity = new VehicleLoadingBillEntity();
                entity.setAccountID(mSelectDeliveryPerson.getAccountD());
                entity.setPersonID(mSelectDeliveryPerson.getPersonID());
                entity.setPersonName(mSelectDeliveryPerson.getPersonName());
                entity.setVehicleID(mSelectVehicle.getVehicleID());
                entity.setVehicleNumber(mSelectVehicle.getVehicleNumber());
                entity.setWarehouseID(mSelectWareHouse.getTID());
                entity.setWarehouseName(mSelectWareHouse.getWarehouseName());
                adds.putExtra("接受外界传递的装车单key", JsonUtils.toJson(entity));
                adds.putExtra("是否无单操作key", true);
            }
            else
            {
                if(mListLoadVehicleBill.isEmpty()){
                    ToastEx.makeTextAndShowShort("没有提货单明细无法装车");
                    return;
                }
                adds.putExtra(LoadingBaseAddOrEditActivity_MPU.EXTRA_KEY_LST_DETAIL_ENTITY_LIST_JSON, JsonUtils.toJson(mListLoadVehicleBill));
                adds.putExtra("LargestProductIDAndBatchItemListMap", mLoadingBillDetailAdapter.mLargestProductIDAndBatchItemListMap);
                adds.putExtra("接受外界传递的装车单key",  JsonUtils.toJson(getExtraVehicleBillEntity()));
            }
            // When the add/edit screen returns RESULT_OK, this screen passes it up and closes, so
            // its own caller sees the success.
            startActivityForResult(adds, new AvoidOnActivityResultListener(){

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if(resultCode == Activity.RESULT_OK)
                    {
                        setResult(resultCode);
                        finish();
                    }
                }
            });

        }
        else
            super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Direct mode retitles the screen, shows the confirm button and the three picker rows, and
        // hides the apply-bill section.
        if(isNoApplyBillLoading())
        {
            ((TextView)findViewById(R.id.txvTitle)).setText("直接装车");
            btnRight.setVisibility(View.VISIBLE);
            ((View)edtVehicleNumber.getParent()).setVisibility(View.VISIBLE);
            ((View)edtPickWareHouse.getParent()).setVisibility(View.VISIBLE);
            ((View)edtDelivery.getParent()).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutShowApplyFor).setVisibility(View.GONE);
        }
    }

    private static class AsyncResponseVD extends AsyncBaseEntity<ResponseVehicleAndDelivery> {}
    @SuppressWarnings({"WeakerAccess", "unused"})
    private static class ResponseVehicleAndDelivery {
        public String VehicleAndDeliveryPerson;
    }


}
