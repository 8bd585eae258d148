package net.fentalio.vsfa.v110v.vehicle.loading;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillAddOrEditActivityAdapter;

/**
 * 装车确认(非多单位模式): 凭提货单或直接装车, 录入实装数量后提交 VehicleCall.LoadVehicle.Confirm。
 * 车辆、仓库和送货人来自提货单(直接装车时由上一界面选定)。
 */
public class LoadingAddOrEditActivity extends LoadingBaseAddOrEditActivity {

    @Override
    protected void initView_ListView() {
        super.initView_ListView();
        LoadingApplyBillAddOrEditActivityAdapter adapter = new LoadingApplyBillAddOrEditActivityAdapter(this, mDetailList, mPidStatusAndEntityMapOnline);
        adapter.setOnDeleteUseTypeDetailListener(new LoadingApplyBillAddOrEditActivityAdapter.OnDeleteUseTypeDetailListener() {
            @Override
            public void onUseTypeAdd(VehicleProductDetailEntity detailEntity) {
                mDetailList.add(detailEntity);
            }

            @Override
            public void onUseTypeDelete(VehicleProductDetailEntity entity) {
                mDetailList.remove(entity);
                refreshTotalAmount();
            }
        });
        mListView.setAdapter(mAdapter = adapter);
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getText(R.string.label_VehicleLoading);
    }

    @Override
    protected boolean isEnableAutoFillCountAsStockCount() {
        return CM01_LesseeCM.isEnableAutoFillCountAsStockCount4Loading();
    }

    @Override
    protected boolean isEnablePickVehicleWhenApplyLoading() {
        return false;
    }

    @Override
    protected void pickWareHouse() {
        // 仓库由提货单决定, 装车时不能更换
    }

    @Override
    protected String save_getRequestApiName() {
        return "VehicleCall.LoadVehicle.Confirm";
    }

    @Override
    protected AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList) {
        return getConfirmRequestParams(getVehicleLoadingBillEntity(), needSaveList);
    }

    /**
     * The bill supplies the vehicle, warehouse, delivery person and plan ID of the confirmation.
     */
    static VehicleLoadingBillOfLoadRequestParams getConfirmRequestParams(VehicleLoadingBillEntity bill, List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList) {
        VehicleLoadingBillOfLoadRequestParams.LoadBillParams params = new VehicleLoadingBillOfLoadRequestParams.LoadBillParams();
        if (bill != null) {
            params.BelongAccountID = bill.getAccountID();
            params.BelongPersonID = bill.getPersonID();
            params.BelongPersonName = bill.getPersonName();
            params.LoadVehiclePlanID = bill.getLoadVehiclePlanID();
            params.VehicleID = bill.getVehicleID();
            params.VehicleNumber = bill.getVehicleNumber();
            params.WarehouseID = bill.getWarehouseID();
            params.WarehouseName = bill.getWarehouseName();
        }
        params.LoadVehicleDetail = needSaveList;
        VehicleLoadingBillOfLoadRequestParams requestParams = new VehicleLoadingBillOfLoadRequestParams();
        requestParams.Parameters = params;
        return requestParams;
    }
}
