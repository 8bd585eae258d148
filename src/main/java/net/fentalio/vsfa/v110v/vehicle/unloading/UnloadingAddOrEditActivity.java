/*
 * Drives the unloading screen for products that may carry a separate big-pack entity. Each
 * selected product becomes one or two editable count rows, and edits on those rows write straight
 * back into the product entities as FactLoadCount. Deleting a row that came from the original
 * document only zeroes its counts. On save, the selected view models are walked again, each entity
 * with a nonzero count becomes a detail line, and those lines are submitted with vehicle and
 * warehouse fields from mTargetWarehouseEntity as one confirm request.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading;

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
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v002v.entity.VehicleUninstallRequestParams;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 卸车
 * 新增和修改的Activity
 */
public class UnloadingAddOrEditActivity extends UnloadingBaseAddOrEditActivity {
    /**
     * Produces the child rows for one product, so the list holds one or two items. The big-pack
     * row comes first when getBigPackEntity is non-null, then the product's own row follows. Each
     * row shows vehicle stock and requested count as integers and the unit as trailing text. It
     * starts from the current FactLoadCount, with 0 as the conversion fallback.
     */
    @Override
    protected List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(final VehicleProductDetailEntity vehicleProductDetailEntity, final CommonSkuListAdapter1.InnerModel ParentInnerModel) {
        List<CommonSkuListAdapter1.InnerSubModel> listModels = new ArrayList<>(2);
        if (vehicleProductDetailEntity.getBigPackEntity() != null) {
            final VehicleProductDetailEntity bigPackEntity = vehicleProductDetailEntity.getBigPackEntity();

            CommonSkuListAdapter1.InnerSubModel subModel = new CommonSkuListAdapter1.InnerSubModel(bigPackEntity.getProductID());
            subModel.setLabel1(getString(R.string.label_VehicelStock));
            subModel.setInfo1(NumberUtils.getInt(bigPackEntity.getProductStockCount()));
            subModel.setLabel2(getString(R.string.label_text_Application));
            subModel.setInfo2(NumberUtils.getInt(bigPackEntity.getCount()));
            subModel.setEndOfLineInfo(bigPackEntity.getProductUnit());
            subModel.setCount(Utils.obj2int(bigPackEntity.getFactLoadCount(), 0));
            // The listener closes over bigPackEntity, so edits on this row change only the
            // big-pack count, which onSave_getSelectedItems reads later.
            subModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
                @Override
                public void onCountChanged(int newCount) {
                    bigPackEntity.setFactLoadCount(NumberUtils.getInt(newCount));
                }
            });
            listModels.add(subModel);
        }

        CommonSkuListAdapter1.InnerSubModel subModel = new CommonSkuListAdapter1.InnerSubModel(vehicleProductDetailEntity.getProductID());
        subModel.setLabel1(getString(R.string.label_VehicelStock));
        subModel.setInfo1(NumberUtils.getInt(vehicleProductDetailEntity.getProductStockCount()));
        subModel.setLabel2(getString(R.string.label_text_Application));
        subModel.setInfo2(NumberUtils.getInt(vehicleProductDetailEntity.getCount()));
        subModel.setEndOfLineInfo(vehicleProductDetailEntity.getProductUnit());
        subModel.setCount(Utils.obj2int(vehicleProductDetailEntity.getFactLoadCount(), 0));
        // This listener writes into the product entity itself, kept apart from the big-pack count
        // set above.
        subModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
            @Override
            public void onCountChanged(int newCount) {
                vehicleProductDetailEntity.setFactLoadCount(NumberUtils.getInt(newCount));
            }
        });
        listModels.add(subModel);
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
    public void onItemDelete(CommonSkuListAdapter1.InnerModel innerModel) {
        VehicleProductDetailEntity vehicleProductDetailEntity = (VehicleProductDetailEntity) innerModel.getTag();
        // Items taken from the original document are never removed. The matching selected entity
        // is found by product ID concatenated with stock status; for example "P1" and "01" give
        // the key "P101". Its own and big-pack counts are set to "0", every child row is reset to
        // 0, and the method returns before the base delete runs.
        if(vehicleProductDetailEntity.isResource()){
            VehicleProductDetailEntity sourceEntity = mSelectedPidStatusAndEntityMap.get(vehicleProductDetailEntity.getProductID() + vehicleProductDetailEntity.getStockSatus());
            if(sourceEntity != null){
                sourceEntity.setFactLoadCount("0");
                if (sourceEntity.getBigPackEntity() != null) {
                    sourceEntity.getBigPackEntity().setFactLoadCount("0");
                }
                List<CommonSkuListAdapter1.InnerSubModel> subModels = innerModel.getChildren();
                for (CommonSkuListAdapter1.InnerSubModel subModel : subModels) {
                    subModel.setCount(0);
                }
                ToastEx.showLong("原始单据中产品只能清空不能删除");
                return;
            }else{
                // A resource item with no entry under that key is treated as an inconsistent
                // state. It fails with an unchecked exception rather than falling through to a
                // normal delete.
                throw new RuntimeException("理论上能删除的,肯定有记录才对!为啥拿不到数据呢?");
            }
        }
        // Only items not taken from the document reach the base class deletion.
        super.onItemDelete(innerModel);
    }

    /**
     * 保存卸车信息
     */
    @Override
    public void onSave() {
        VehicleUninstallRequestParams.UninstallParams params = new VehicleUninstallRequestParams.UninstallParams();
        if(mTargetWarehouseEntity != null) {
            params.UnloadVehiclePlanID = mTargetWarehouseEntity.getUnloadVehiclePlanID();
        }
        params.BelongPersonName = VSfaApplication.getInstance().getLoginEntity().getPersonName();
        params.VehicleID = mTargetWarehouseEntity.getVehicleID();
        params.VehicleNumber = mTargetWarehouseEntity.getVehicleNumber();
        params.TargetWarehouseID = mTargetWarehouseEntity.getWarehouseID();

        // Details are gathered after the header fields. An empty list stops the save with a
        // message, so no request is sent.
        params.UnloadVehicleDetail = onSave_getSelectedItems();
        if (params.UnloadVehicleDetail.isEmpty()) {
            ToastEx.makeTextAndShowShort(getString(R.string.label_NoUnloadDataMsg));
            return;
        }

        VehicleUninstallRequestParams requestParams = new VehicleUninstallRequestParams();
        requestParams.Parameters = params;
        // The request names the unload confirm call and shows a progress dialog with the
        // submitting text. It delivers the response to this activity, parsed as
        // AsyncResponseChild.
        AsyncGetInterface<?> asyncGetInterface = new AsyncGetInterface(this,
                "VehicleCall.UnloadVehicle.Confirm", requestParams, this, AsyncResponseChild.class);
        asyncGetInterface.setDialogMessage(getString(R.string.label_IsSubmitingDataMsg));
        asyncGetInterface.execute();
    }

    /**
     * Maps one entity to a detail line. Name and ID are copied only when non-empty, and Batch is
     * always blank. Count passes the FactLoadCount text through unchanged.
     */
    public VehicleUninstallRequestParams.UninstallDetailParams onSave_getSelectedItem(final VehicleProductDetailEntity skuModel) {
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
        for (CommonSkuListAdapter1.InnerModel model : mSelectedSkuViewModelList) {
            VehicleProductDetailEntity skuModel = (VehicleProductDetailEntity) model.getTag();
            if (skuModel.getBigPackEntity() != null) {
                VehicleProductDetailEntity bigPackEntity = skuModel.getBigPackEntity();
                // The big-pack count is compared as a number, so only a value above 0 produces a
                // line. For example, "3" adds a line, while "0" does not.
                if (Utils.obj2int(bigPackEntity.getFactLoadCount(), 0) > 0) {
                    uninstallParamList.add(onSave_getSelectedItem(bigPackEntity));
                }
            }
            // The base count is compared as text instead, skipping only an empty value or exactly
            // "0". A product with big-pack "3" and base "0" therefore yields a single line.
            if (!TextUtils.isEmpty(skuModel.getFactLoadCount()) && !"0".equals(skuModel.getFactLoadCount())) {
                uninstallParamList.add(onSave_getSelectedItem(skuModel));
            }
        }
        return uninstallParamList;
    }
}
