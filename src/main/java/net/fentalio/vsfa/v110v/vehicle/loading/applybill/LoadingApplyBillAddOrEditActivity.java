/*
 * Builds the screen that creates or edits a vehicle loading plan on top of
 * LoadingBaseAddOrEditActivity, and saves it through the VehicleCall.LoadVehiclePlan Apply or
 * Modify request. One boolean intent extra picks edit mode. Edit mode changes the title, hides the
 * warehouse picker, turns off vehicle picking and adds the plan ID to the request. The activity
 * and its tree adapter share mDetailList: the adapter edits its tree and reports each added or
 * removed use-type row through a listener, and the activity applies that change to the list that
 * is later sent when saving.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.content.Intent;
import android.view.View;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleApplyRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseAddOrEditActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;

public class LoadingApplyBillAddOrEditActivity extends LoadingBaseAddOrEditActivity {
    /**
     * The intent extra key read by isEditMode(); a missing extra means create mode.
     */
    public static final String EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY = "是否是编辑补货单key";

    @Override
    protected void initView_ListView() {
        // The base setup runs first, so mListView, mDetailList and mPidStatusAndEntityMapOnline
        // exist before the adapter is built from them.
        super.initView_ListView();
        LoadingApplyBillAddOrEditActivityAdapter adapter = new LoadingApplyBillAddOrEditActivityAdapter(LoadingApplyBillAddOrEditActivity.this, mDetailList, mPidStatusAndEntityMapOnline);
        adapter.setOnDeleteUseTypeDetailListener(new LoadingApplyBillAddOrEditActivityAdapter.OnDeleteUseTypeDetailListener() {
            @Override
            public void onUseTypeAdd(VehicleProductDetailEntity detailEntity) {
                // Only adds the new row; the total is not recomputed here, because a new row
                // starts with zero counts.
                mDetailList.add(detailEntity);
            }

            @Override
            public void onUseTypeDelete(VehicleProductDetailEntity entity) {
                // Removing a row changes the amounts, so the total is recomputed right after.
                mDetailList.remove(entity);
                refreshTotalAmount();
            }
        });
        // Stores the adapter in mAdapter as well, so base-class code that uses mAdapter works on
        // this subclass adapter.
        mListView.setAdapter(mAdapter = adapter);
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getText(isEditMode() ? R.string.label_apply_for_of_update_loading : R.string.label_Truckloadingapply);
    }

    @Override
    protected void initView_WareHouseBar() {
        super.initView_WareHouseBar();
        if(isEditMode()){
            // In edit mode the bill already has its warehouse, so the picker row is hidden instead
            // of offering a change.
            getView(R.id.llPickWareHouse).setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        return getIntent().getBooleanExtra(EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY,false);
    }

    @Override
    protected boolean isEnableAutoFillCountAsStockCount() {
        return CM01_LesseeCM.isEnableAutoFillCountAsStockCount4LoadingApplyBill();
    }

    @Override
    protected boolean isEnablePickVehicleWhenApplyLoading() {
        // Vehicle picking is offered only when creating; in edit mode this is false, so
        // save_getRequestParams never sets VehicleID.
        return !isEditMode() && CM01_LesseeCM.isEnablePickVehicleWhenApplyLoading();
    }

    @Override
    protected void pickWareHouse() {
        Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
        // Copies every extra of this screen, including the edit flag, so the warehouse picker can
        // pass them on to the next screen.
        intent.putExtras(getIntent());
        intent.putExtra("跳转到下一个类的key", LoadingApplyBillAddOrEditActivity.class.getName());
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // Whatever comes back, this screen ends and hands the received code back as its
                // own result, so the picker flow takes its place.
                LoadingApplyBillAddOrEditActivity.this.setResult(requestCode);
                LoadingApplyBillAddOrEditActivity.this.finish();
            }
        });
    }

    @Override
    protected String save_getRequestApiName() {
        return isEditMode() ? "VehicleCall.LoadVehiclePlan.Modify" : "VehicleCall.LoadVehiclePlan.Apply";
    }

    @Override
    protected AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> loadBillDetalParamsList) {
        VehicleApplyRequestParams.LoadBillParams loadBillParams = new VehicleApplyRequestParams.LoadBillParams();
        if(isEnablePickVehicleWhenApplyLoading()){
            loadBillParams.VehicleID = mSelectedVehicle.getVehicleID();
        }
        VehicleLoadingBillEntity vehicleLoadingBillEntity = getVehicleLoadingBillEntity();
        if (vehicleLoadingBillEntity != null) {
            // The warehouse and plan ID are taken only when the base class holds a bill entity;
            // otherwise they stay unset in the request.
            loadBillParams.WarehouseID = vehicleLoadingBillEntity.getWarehouseID();
            loadBillParams.WarehouseName = vehicleLoadingBillEntity.getWarehouseName();
            if(isEditMode()){
                // The plan ID is what the Modify request needs to find the existing plan, so it is
                // sent only in edit mode.
                loadBillParams.LoadVehiclePlanID = vehicleLoadingBillEntity.getLoadVehiclePlanID();
            }
        }
        loadBillParams.LoadVehiclePlanDetail = loadBillDetalParamsList;
        VehicleApplyRequestParams vehicleApplyRequestParams = new VehicleApplyRequestParams();
        vehicleApplyRequestParams.Parameters = loadBillParams;
        return vehicleApplyRequestParams;
    }
}
