/*
 * A multi-unit variant of the unloading application screen, built on
 * UnloadingBaseAddOrEditActivity_MPU. For each selected SKU stock entry,
 * convertBusinessModel2SubViewModels makes one count row per product unit, and each row is bound
 * to a detail entity obtained from mSelectedInfoModel. Each row's listener writes edits into that
 * entity. onSave walks every entity held in mSelectedInfoModel's map, keeps those with a non-zero
 * count, and posts them with the target warehouse. It sends them to the Modify call or the Apply
 * call, chosen by the edit flag read in onCreate.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading.applybill;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.CommonSkuListAdapter1;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseAddOrEditActivity_MPU;

public class UnloadingApplyBillAddOrEditActivity_MPU extends UnloadingBaseAddOrEditActivity_MPU {

    /**
     * Intent extra key. When the extra is true, onCreate locks the warehouse picker, the title
     * switches to the update label, and onSave sends the Modify call.
     */
    public static final String EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY = "是否是编辑还货单key";
    private boolean isEdit = false;

    @Override
    protected boolean isOldDetailItemNoDeleteAndOnlyHadResetCount() {
        return false;
    }

    @Override
    protected List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(final ProductSKUStockEntity innerModel) {
        // Capacity 3 is only a starting size: the list grows with however many units the unit DAO
        // returns for the SKU, and an empty unit list gives no rows.
        final List<CommonSkuListAdapter1.InnerSubModel> resultList = new ArrayList<>(3);
        final List<ProductUnitEntity> productUnitEntityList = new ProductUnitEntity.Dao().getUnitList(innerModel.getSKU());
        for (ProductUnitEntity productUnitEntity : productUnitEntityList) {
            // 赠品用 "02"，普通商品用 "01"
            final VehicleProductDetailEntity_MPU originBusinessModel = mSelectedInfoModel.getSelectedVehicleProductDetailEntity(innerModel.getSKU(), innerModel.getStockStatus(), innerModel.isGiftProductType() ? "02" : "01", productUnitEntity);
            CommonSkuListAdapter1.InnerSubModel smallPackViewModel = new CommonSkuListAdapter1.InnerSubModel(productUnitEntity.getProductID());
            smallPackViewModel.setLabel1(getString(R.string.label_VehicelStock));
            // Stock for each unit comes from InterfaceGetVehicleStock, keyed by SKU, stock status
            // and the unit's product ID, not from the entity.
            smallPackViewModel.setInfo1(NumberUtils.getInt(InterfaceGetVehicleStock.getInstance().getVehicleCount(innerModel.getSKU(), innerModel.getStockStatus(), productUnitEntity.getProductID())));
            smallPackViewModel.setEndOfLineInfo(productUnitEntity.getUnit());
            // A null or non-numeric FactLoadCount falls back to 0.
            smallPackViewModel.setCount(Utils.obj2int(originBusinessModel.getFactLoadCount(), 0));
            smallPackViewModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
                @Override
                public void onCountChanged(int newCount) {
                    originBusinessModel.setFactLoadCount(NumberUtils.getInt(newCount));
                }
            });
            resultList.add(smallPackViewModel);
        }
        return resultList;
    }

    @Override
    protected String getVehicleID() {
        return TextUtils.valueOfNoNull(VSfaConfig.getVehicleID(this));
    }

    @Override
    protected boolean isEnableAutoFillCountAsStockCount() {
        return CM01_LesseeCM.isEnableAutoFillCountAsStockCount4UnloadingApplyBill();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, before the edit-mode view changes below.
        isEdit = getIntent().getBooleanExtra(EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY, false);
        if (isEdit) {//如果是编辑页面
            getTextView(R.id.edtPickWareHouse).setText(null);
            // Editing locks the warehouse picker, and it needs mTargetWarehouseEntity to be
            // non-null at this point, or it throws a NullPointerException.
            getTextView(R.id.edtPickWareHouse).setHint(mTargetWarehouseEntity.getWarehouseName());
            getView(R.id.llPickWareHouse).setOnClickListener(null);
            getView(R.id.right_indicator).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        // The title follows the edit flag: the update label when editing, the unloading label
        // otherwise.
        return getString(isEdit ? R.string.label_apply_for_of_update_loading : R.string.label_uninstall_of_loading);
    }

    @Override
    public void onSave() {
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> selectedItemList = onSave_getSelectedItems();
        // With nothing to unload, a toast is shown and no request is sent.
        if (selectedItemList.isEmpty()) {
            ToastEx.makeTextAndShowShort(R.string.label_NoUnloadDataMsg);
            return;
        }

        VehicleGiveBackRequestParams.LoadBillParams parameters = new VehicleGiveBackRequestParams.LoadBillParams();
        parameters.UnloadVehiclePlanDetail = selectedItemList;
        // The warehouse is read with no null check, so mTargetWarehouseEntity must be set. The
        // plan ID is copied whether or not the screen is editing.
        parameters.WarehouseID = mTargetWarehouseEntity.getWarehouseID();
        parameters.WarehouseName = mTargetWarehouseEntity.getWarehouseName();
        parameters.UnloadVehiclePlanID = mTargetWarehouseEntity.getUnloadVehiclePlanID();
        VehicleGiveBackRequestParams requestParams = new VehicleGiveBackRequestParams();
        requestParams.Parameters = parameters;
        // The same request shape is posted to Modify when editing and to Apply otherwise, and
        // responses are parsed as AsyncResponseChild.
        AsyncGetInterface<AsyncResponseChild> asyncGetInterface = new AsyncGetInterface<>(this, isEdit ? "VehicleCall.UnloadVehiclePlan.Modify" //编辑卸车明细
                : "VehicleCall.UnloadVehiclePlan.Apply", requestParams, this, AsyncResponseChild.class);
        asyncGetInterface.setDialogMessage(getString(R.string.label_IsSubmitingDataMsg));
        asyncGetInterface.execute();
    }

    private List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> onSave_getSelectedItems() {
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> selectedItemList = new ArrayList<>();
        // Iterates every entity stored in the map, not just the rows currently shown, so counts
        // entered for any unit are included.
        for (VehicleProductDetailEntity_MPU businessModel : mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.values()) {
            // A count that is zero, null or non-numeric becomes 0 and is skipped; for example "5"
            // is kept and "" is dropped.
            if (Utils.obj2int(businessModel.getFactLoadCount(), 0) == 0) { //数量是空，跳过
                continue;
            }
            selectedItemList.add(VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(businessModel));
        }
        return selectedItemList;
    }
}
