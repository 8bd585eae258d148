package net.fentalio.vsfa.v110v.vehicle.loading;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;

/**
 * 装车确认(多单位模式): 按 SKU、用途和单位录入实装数量, 提交 VehicleCall.LoadVehicle.Confirm。
 */
public class LoadingAddOrEditActivity_MPU extends LoadingBaseAddOrEditActivity_MPU {

    @Override
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_getAdapter() {
        return new LoadingAddOrEditActivityAdapter_MPU(this, mSelectedInfoModel, isEnableAutoFillCountAsStockCount());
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
    protected void onSave() {
        if (CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo() && mSelectedInfoModel.save_CheckIsBatchInfoHadError(this)) {
            return;
        }
        super.onSave();
    }

    @Override
    protected String save_getRequestApiName() {
        return "VehicleCall.LoadVehicle.Confirm";
    }

    @Override
    protected AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList) {
        return LoadingAddOrEditActivity.getConfirmRequestParams(mSelectedInfoModel.getVehicleLoadingBillEntity(), needSaveList);
    }
}
