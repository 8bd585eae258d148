/*
 * Adds or edits a vehicle loading apply bill as a specialisation of the shared loading add/edit
 * screen, switching title, warehouse bar, vehicle picking, API name and request fields on an
 * edit-mode flag read from the launch intent. When the tenant setting for batch info is on, each
 * product row gets an add button that opens the batch list screen and stores the returned batch
 * items in the selected-info model under the product ID. Saving first checks those batches, then
 * lets the base class collect detail rows and call save_getRequestParams to build the request.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.VehicleApplyRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseAddOrEditActivity_MPU;

@SuppressWarnings("FieldCanBeLocal")
public class LoadingApplyBillAddOrEditActivity_MPU extends LoadingBaseAddOrEditActivity_MPU {
    public static final String EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY = "是否是编辑补货单key";

    @Override
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_getAdapter() {
        if(CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo()) {
            // With batch info enabled, the adapter is subclassed only to show the row's add button
            // and wire it to the batch screen; otherwise the plain adapter is returned.
            return new LoadingApplyBillAddOrEditActivityAdapter_MPU(this, mSelectedInfoModel, isEnableAutoFillCountAsStockCount()) {
                @SuppressWarnings("ConstantConditions")
                @Override
                protected void convertView_Info(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode node) {
                    super.convertView_Info(viewHolder, node);
                    viewHolder.getView(R.id.btnAdd).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.btnAdd).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                        @Override
                        public void onClickEx(View v) {
                            String productID = String.valueOf(node.getID());
                            // Drops the last two characters of the node ID before the SKU map
                            // lookup, so a node ID of "100201" looks up "1002"; a missing entry
                            // does nothing.
                            productID = productID.substring(0, productID.length() - 2);
                            ProductSKUEntity productSku = mAllSkuAndEntityMapWithNoLimit.get(productID);
                            if(productSku != null) {
                                onAddBatchClick(productSku.getSKU());
                            }
                        }
                    });
                }
            };
        }
        return new LoadingApplyBillAddOrEditActivityAdapter_MPU(this, mSelectedInfoModel, isEnableAutoFillCountAsStockCount());
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getText(isEditMode() ? R.string.label_apply_for_of_update_loading : R.string.label_Truckloadingapply);
    }

    @Override
    protected void initView_WareHouseBar() {
        super.initView_WareHouseBar();
        // An existing bill keeps its warehouse, so the picker is hidden when editing.
        if(isEditMode()) {
            getView(R.id.llPickWareHouse).setVisibility(View.GONE);
        }
    }

    private boolean isEditMode() {
        // Absent extra means a new bill.
        return getIntent().getBooleanExtra(EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY, false);
    }

    @Override
    protected boolean isEnableAutoFillCountAsStockCount() {
        return CM01_LesseeCM.isEnableAutoFillCountAsStockCount4LoadingApplyBill();
    }

    @Override
    protected boolean isEnablePickVehicleWhenApplyLoading() {
        // Always false when editing, so save_getRequestParams leaves VehicleID unset for edits.
        return !isEditMode() && CM01_LesseeCM.isEnablePickVehicleWhenApplyLoading();
    }

    private void onAddBatchClick(String newProductId){
        // The product ID is normalised first so the same key is used for sending the current batch
        // list and for storing the result.
        final String productId = SelectedInfoModel.getFinalProductID(newProductId);
        final Intent intent = new Intent(mContext, LoadingApplyBillAddOrEditBatchActivity.class);
        intent.putExtra(LoadingApplyBillAddOrEditBatchModel.EXTRA_KEY_STR_PRODUCT_ID, productId);
        intent.putExtra(LoadingApplyBillAddOrEditBatchModel.EXTRA_KEY_JSON_RESULT_LIST,
                mSelectedInfoModel.mLargestProductIDAndBatchItemListMap.get(productId));
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // Any result other than RESULT_OK keeps the stored batch list unchanged.
                if((requestCode != Activity.RESULT_OK)){
                    return;
                }
                // The batch screen returns its own launch intent, so this is the product ID sent
                // above, and the returned list replaces the old one for that product.
                String productId = data.getStringExtra(LoadingApplyBillAddOrEditBatchModel.EXTRA_KEY_STR_PRODUCT_ID);
                mSelectedInfoModel.mLargestProductIDAndBatchItemListMap.put(productId,
                        data.getParcelableArrayListExtra(LoadingApplyBillAddOrEditBatchModel.EXTRA_KEY_JSON_RESULT_LIST));
            }
        });
    }

    @Override
    protected void onSave() {
        if(CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo()) {
            // A batch error stops here, so the base save and the request never run.
            if (mSelectedInfoModel.save_CheckIsBatchInfoHadError(this)) {
                return;
            }
        }
        super.onSave();
    }

    @Override
    protected String save_getRequestApiName() {
        // Edit mode modifies the existing plan; otherwise a new plan is applied for.
        return isEditMode() ? "VehicleCall.LoadVehiclePlan.Modify" : "VehicleCall.LoadVehiclePlan.Apply";
    }

    @Override
    protected AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> loadVehiclePlanDetail) {
        VehicleApplyRequestParams.LoadBillParams vehicleApplyRequestParams = new VehicleApplyRequestParams.LoadBillParams();
        if (isEnablePickVehicleWhenApplyLoading()) {
            vehicleApplyRequestParams.VehicleID = mSelectedVehicle.getVehicleID();
        }

        VehicleLoadingBillEntity vehicleLoadingBillEntity = mSelectedInfoModel.getVehicleLoadingBillEntity();
        // Without a bill entity, warehouse fields and the plan ID stay unset and only the vehicle
        // and detail rows are sent.
        if(vehicleLoadingBillEntity != null) {
            vehicleApplyRequestParams.WarehouseID = vehicleLoadingBillEntity.getWarehouseID();
            vehicleApplyRequestParams.WarehouseName = vehicleLoadingBillEntity.getWarehouseName();
            if(isEditMode()){
                // The plan ID is sent only when editing, which tells the Modify call which plan to
                // change.
                vehicleApplyRequestParams.LoadVehiclePlanID = vehicleLoadingBillEntity.getLoadVehiclePlanID();
            }
        }
        vehicleApplyRequestParams.LoadVehiclePlanDetail = loadVehiclePlanDetail;
        VehicleApplyRequestParams params = new VehicleApplyRequestParams();
        // The bill fields are wrapped as the Parameters of the outer request object.
        params.Parameters = vehicleApplyRequestParams;
        return params;
    }
}
