/*
 * Builds or edits an unloading application for the current vehicle, using the selected product
 * list and target warehouse inherited from UnloadingBaseAddOrEditActivity. For each selected
 * product, convertBusinessModel2SubViewModels makes one count row for the big pack, when there is
 * one, and one for the small pack. Each row's listener writes edited counts straight back into the
 * entity's FactLoadCount. onSave then reads those entities, keeps the ones with a count, and posts
 * them with the warehouse. It sends them to the Modify call or the Apply call, depending on the
 * edit flag read in onCreate.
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
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseAddOrEditActivity;

/**
 * 功能：卸载申请单添加界面
 */
public class UnloadingApplyBillAddOrEditActivity extends UnloadingBaseAddOrEditActivity
{
    /**
     * Intent extra key. When the extra is true, the screen edits an existing plan, locks the
     * warehouse, and onSave sends the Modify call with the plan ID.
     */
    public static final String EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY = "是否是编辑还货单key";
    /**
     * Set once in onCreate after super.onCreate, and stays false if the caller omits the extra.
     */
    private boolean isEdit = false;

    @Override
    protected boolean isOldDetailItemNoDeleteAndOnlyHadResetCount() {
        return false;
    }

    @Override
    protected List<CommonSkuListAdapter1.InnerSubModel> convertBusinessModel2SubViewModels(final VehicleProductDetailEntity originBusinessModel, final CommonSkuListAdapter1.InnerModel innerModel) {
        // Capacity 2 matches the most rows this method can add: one big-pack row plus one
        // small-pack row.
        final List<CommonSkuListAdapter1.InnerSubModel> resultList = new ArrayList<CommonSkuListAdapter1.InnerSubModel>(2);
        if(originBusinessModel.getBigPackEntity() != null) {
            final VehicleProductDetailEntity pBig = originBusinessModel.getBigPackEntity();
            CommonSkuListAdapter1.InnerSubModel bigPackViewModel = new CommonSkuListAdapter1.InnerSubModel(pBig.getProductID());
            bigPackViewModel.setLabel1(getString(R.string.label_VehicelStock));
            // The stock figure comes from the entity's own ProductStockCount, converted through
            // NumberUtils.getInt.
            bigPackViewModel.setInfo1(NumberUtils.getInt(pBig.getProductStockCount()));
            bigPackViewModel.setEndOfLineInfo(pBig.getProductUnit());
            // A null or non-numeric FactLoadCount falls back to the default 0, so the row starts
            // at 0.
            bigPackViewModel.setCount(Utils.obj2int(pBig.getFactLoadCount(),0));
            // The listener writes each edit back into the big-pack entity itself, so
            // onSave_getSelectedItems later reads the typed value from the entity rather than from
            // the view model.
            bigPackViewModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
                @Override
                public void onCountChanged(int newCount) {
                    pBig.setFactLoadCount(NumberUtils.getInt(newCount));
                }
            });
            resultList.add(bigPackViewModel);
        }
        // The small-pack row is always added, so a product with a big pack yields [big, small] and
        // one without yields [small].
        CommonSkuListAdapter1.InnerSubModel smallPackViewModel = new CommonSkuListAdapter1.InnerSubModel(originBusinessModel.getProductID());
        smallPackViewModel.setLabel1(getString(R.string.label_VehicelStock));
        smallPackViewModel.setInfo1(NumberUtils.getInt(originBusinessModel.getProductStockCount()));
        smallPackViewModel.setEndOfLineInfo(originBusinessModel.getProductUnit());
        smallPackViewModel.setCount(Utils.obj2int(originBusinessModel.getFactLoadCount(),0));
        smallPackViewModel.setOnCountChangedListener(new CommonSkuListAdapter1.OnCountChangedListener() {
            @Override
            public void onCountChanged(int newCount) {
                originBusinessModel.setFactLoadCount(NumberUtils.getInt(newCount));
            }
        });
        resultList.add(smallPackViewModel);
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
        // Read after super.onCreate, so the view lookups below run against a screen the base class
        // has already set up.
        isEdit = getIntent().getBooleanExtra(EXTRA_BUNDLE_IS_EDIT_DETAIL_BILL_KEY,false);
        if(isEdit) {//如果是编辑页面
            getTextView(R.id.txvTitle).setText(R.string.label_apply_for_of_update_loading);
            getTextView(R.id.edtPickWareHouse).setText(null);
            // In edit mode the warehouse is locked: its name becomes the hint, the picker's click
            // listener is removed and the indicator hidden. mTargetWarehouseEntity must already be
            // non-null here, or this line throws a NullPointerException.
            getTextView(R.id.edtPickWareHouse).setHint(mTargetWarehouseEntity.getWarehouseName());
            getView(R.id.llPickWareHouse).setOnClickListener(null);
            getView(R.id.right_indicator).setVisibility(View.INVISIBLE);
        } else {
            getTextView(R.id.txvTitle).setText(R.string.label_uninstall_of_loading);
        }
    }

    @Override
    public void onSave() {
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> selectedItemList = onSave_getSelectedItems();
        // An empty selection shows a short toast and returns without building or sending any
        // request.
        if(selectedItemList.isEmpty())
        {
            ToastEx.makeTextAndShowShort("没有实际申请产品无法提交!");
            return;
        }

        VehicleGiveBackRequestParams.LoadBillParams parameters = new VehicleGiveBackRequestParams.LoadBillParams();
        // Warehouse fields are filled only when a target warehouse exists, and the plan ID only in
        // edit mode, so a new application carries no plan ID.
        if(mTargetWarehouseEntity != null) {
            parameters.WarehouseID = mTargetWarehouseEntity.getWarehouseID();
            parameters.WarehouseName = mTargetWarehouseEntity.getWarehouseName();
            if(isEdit) {//如果是编辑页面
                parameters.UnloadVehiclePlanID = mTargetWarehouseEntity.getUnloadVehiclePlanID();
            }
        }
        parameters.UnloadVehiclePlanDetail = selectedItemList;
        VehicleGiveBackRequestParams requestParams = new VehicleGiveBackRequestParams();
        requestParams.Parameters = parameters;
        // The same request shape goes to Modify when editing and to Apply otherwise. This activity
        // is passed as the callback, and responses are parsed as AsyncResponseChild.
        AsyncGetInterface<AsyncResponseChild> asyncGetInterface = new AsyncGetInterface<>(this, isEdit ? "VehicleCall.UnloadVehiclePlan.Modify" //编辑卸车明细
                : "VehicleCall.UnloadVehiclePlan.Apply", requestParams, this, AsyncResponseChild.class);
        asyncGetInterface.setDialogMessage(getString(R.string.label_IsSubmitingDataMsg));
        asyncGetInterface.execute();
    }

    private List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> onSave_getSelectedItems() {
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> selectedItemList = new ArrayList<>();
        // Each view model's tag must be a VehicleProductDetailEntity, or the cast on the next line
        // fails.
        for(CommonSkuListAdapter1.InnerModel innerModel : mSelectedSkuViewModelList) {
            VehicleProductDetailEntity businessModel = (VehicleProductDetailEntity) innerModel.getTag();
            VehicleProductDetailEntity bigPackEntity = businessModel.getBigPackEntity();
            // The big pack is added before its small pack, and only when its count parses to more
            // than 0; for example "2" is added, while "0" or null is skipped.
            if(bigPackEntity != null && Utils.obj2int(bigPackEntity.getFactLoadCount(),0) > 0) {
                selectedItemList.add(VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(bigPackEntity));
            }
            // The small pack is kept when its count text is non-empty and the converted value does
            // not equal "0".
            if(!TextUtils.isEmpty(businessModel.getFactLoadCount())//如果有输入数量
                    &&!"0".equals(NumberUtils.getInt(businessModel.getFactLoadCount()))) {//并且不为0
                selectedItemList.add(VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(businessModel));
            }
        }
        return selectedItemList;
    }
}
