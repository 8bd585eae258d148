/*
 * Drives the unloading screen in its multi-unit form, where each SKU and stock status expands into
 * one editable row per unit from the unit table. Row edits write FactLoadCount into entities held
 * by mSelectedInfoModel. On save, each entity in its SKU/status/use-type/unit map with a nonzero
 * count becomes a detail line. Those lines are submitted with vehicle and warehouse fields in one
 * confirm request. The title is set to the unload text and the statistics bar is hidden.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.CommonSkuListAdapter1;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v002v.entity.VehicleUninstallRequestParams;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;

/**
 * 卸车
 * 新增和修改的Activity
 */
public class UnloadingAddOrEditActivity_MPU extends UnloadingBaseAddOrEditActivity_MPU {
    @Override
    protected List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(final ProductSKUStockEntity productSKUStockEntity) {
        List<CommonSkuListAdapter1.InnerSubModel> listModels = new ArrayList<>(3);

        // Builds one row per unit of the SKU.
        List<ProductUnitEntity> productUnitEntities = new ProductUnitEntity.Dao().getUnitList(productSKUStockEntity.getSKU());
        for (final ProductUnitEntity productUnitEntity : productUnitEntities) {
            // The entity for each row comes from mSelectedInfoModel, keyed by SKU, stock status,
            // use type ("02" for gift products, otherwise "01") and unit. Later edits therefore
            // land in the map that onSave_getSelectedItems walks.
            final VehicleProductDetailEntity_MPU vehicleProductDetailEntity = mSelectedInfoModel.getSelectedVehicleProductDetailEntity(productSKUStockEntity.getSKU(),productSKUStockEntity.getStockStatus(),productSKUStockEntity.isGiftProductType()?"02":"01",productUnitEntity);

            CommonSkuListAdapter1.InnerSubModel subModel = new CommonSkuListAdapter1.InnerSubModel(productUnitEntity.getProductID());
            subModel.setLabel1(getString(R.string.label_VehicelStock));
            // Vehicle stock is looked up per SKU, status and the unit's product ID, so each unit
            // row shows its own stock.
            subModel.setInfo1(NumberUtils.getInt(InterfaceGetVehicleStock.getInstance().getVehicleCount(productSKUStockEntity.getSKU(),productSKUStockEntity.getStockStatus(),productUnitEntity.getProductID())));
            // The requested-count label and value appear only when at least one selection was
            // loaded from a bill.
            if(mSelectedInfoModel.mSelectedSkuStatusUseTypeLoadFromBill.size() > 0){
                subModel.setLabel2(getString(R.string.label_text_Application));
                subModel.setInfo2(NumberUtils.getInt(vehicleProductDetailEntity.getCount()));
            }
            subModel.setEndOfLineInfo(productUnitEntity.getUnit());
            // The start value is the entity's FactLoadCount, with 0 as the conversion fallback.
            subModel.setCount(Utils.obj2int(vehicleProductDetailEntity.getFactLoadCount(), 0));
            subModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
                @Override
                public void onCountChanged(int newCount) {
                    vehicleProductDetailEntity.setFactLoadCount(NumberUtils.getInt(newCount));
                }
            });
            listModels.add(subModel);
        }
        return listModels;
    }

    @Override
    protected boolean isEnableAutoFillCountAsStockCount() {
        return CM01_LesseeCM.isEnableAutoFillCountAsStockCount4Unloading();
    }

    @Override
    protected boolean isOldDetailItemNoDeleteAndOnlyHadResetCount() {
        return true;
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(R.string.label_UnloadVehicle);
    }

    @Override
    protected void initView_TongJiBar() {
        // Hides both the bottom line and the statistics layout, so this screen shows no totals.
        getView(R.id.bottomLine).setVisibility(View.GONE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.GONE);
    }

    /**
     * 保存卸车信息
     */
    @Override
    public void onSave() {
        // Details are built first, so an empty selection returns with the no-data message before
        // any header field or request is created.
        List<VehicleUninstallRequestParams.UninstallDetailParams> unInstallDetailList = onSave_getSelectedItems();
        if (unInstallDetailList.isEmpty()) {
            ToastEx.makeTextAndShowShort(R.string.label_NoUnloadDataMsg);
            return;
        }

        VehicleUninstallRequestParams.UninstallParams params = new VehicleUninstallRequestParams.UninstallParams();
        params.UnloadVehicleDetail = unInstallDetailList;
        params.BelongPersonName = VSfaApplication.getInstance().getLoginEntity().getPersonName();
        params.VehicleID = mTargetWarehouseEntity.getVehicleID();
        params.VehicleNumber = mTargetWarehouseEntity.getVehicleNumber();
        params.TargetWarehouseID = mTargetWarehouseEntity.getWarehouseID();
        params.UnloadVehiclePlanID = mTargetWarehouseEntity.getUnloadVehiclePlanID();

        VehicleUninstallRequestParams requestParams = new VehicleUninstallRequestParams();
        requestParams.Parameters = params;
        // Sends the unload confirm call with a submitting dialog, and parses the response into
        // AsyncResponseChild for this activity.
        AsyncGetInterface<?> asyncGetInterface = new AsyncGetInterface(this,
                "VehicleCall.UnloadVehicle.Confirm", requestParams, this, AsyncResponseChild.class);
        asyncGetInterface.setDialogMessage(getString(R.string.label_IsSubmitingDataMsg));
        asyncGetInterface.execute();
    }

    /**
     * Name and ID are copied only when non-empty and Batch is left blank. Count is the
     * FactLoadCount text as stored, sent together with the stock status.
     */
    public VehicleUninstallRequestParams.UninstallDetailParams onSave_getSelectedItem(final VehicleProductDetailEntity_MPU skuModel) {
        VehicleUninstallRequestParams.UninstallDetailParams params = new VehicleUninstallRequestParams.UninstallDetailParams();
        if (!TextUtils.isEmpty(skuModel.getProductName())) {
            params.ProductName = skuModel.getProductName();
        }
        if (!TextUtils.isEmpty(skuModel.getProductID())) {
            params.ProductID = skuModel.getProductID();
        }
        params.Batch = "";
        params.Count = skuModel.getFactLoadCount();//现场数量
        params.StockSatus = skuModel.getStockSatus();
        return params;
    }

    private List<VehicleUninstallRequestParams.UninstallDetailParams> onSave_getSelectedItems() {
        List<VehicleUninstallRequestParams.UninstallDetailParams> uninstallParamList = new ArrayList<>();
        for (final VehicleProductDetailEntity_MPU VehicleProductDetailEntity : mSelectedInfoModel.mSelectedSKUStatusUseTypeUPidAndEntityMap.values()) {
            // Entities whose count converts to 0, using 0 as fallback, are skipped, so untouched
            // units send nothing. For example, "2" adds a line and "0" is dropped.
            if (Utils.obj2int(VehicleProductDetailEntity.getFactLoadCount(),0) == 0) {continue;}
            uninstallParamList.add(onSave_getSelectedItem(VehicleProductDetailEntity));
        }
        return uninstallParamList;
    }
}
