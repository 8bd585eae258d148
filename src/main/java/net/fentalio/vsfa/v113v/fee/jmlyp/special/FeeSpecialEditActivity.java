/*
 * Edit screen for an existing special-fee agreement, reusing the add screen with
 * FeeSpecialEditModel as its data model. Its steps are a common-information step followed by one
 * edit step per fee item of the model, and its title shows the customer name.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.vsfa.IBaseModel4GrandchildrenOverride;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;

public final class FeeSpecialEditActivity extends FeeSpecialAddActivity implements IBaseModel4GrandchildrenOverride<FeeSpecialEditModel> {
    public static void startActivityForResult(AvoidOnActivityResultStarter target, String id) {
        Intent intent = new Intent(target.getContext(), FeeSpecialEditActivity.class);
        // The agreement ID travels under the "MS_FEE_ID" extra.
        intent.putExtra("MS_FEE_ID", id);
        target.startActivityForResult(intent, null);
    }


    @Override
    protected List<WorkStep> initWorkStepConfigList() {
        List<WorkStep> list = new ArrayList<>();
        WorkStep step1 = new WorkStep(this, null);
        step1.ID = "01";
        step1.Title = "公共信息";
        step1.ClassType = FeeSpecialAddCommonFragment.class;
        list.add(step1);
        // Each fee item becomes a step whose ID is the item TID, so the steps follow the order of
        // getFeeItemEntityList.
        for (MS175_FeeItemEntity entity : requireDataModel().getFeeItemEntityList()) {
            WorkStep step = new WorkStep(this, null);
            step.ID = entity.getTID();
            step.Title = entity.getFeeItemName();
            step.ClassType = FeeSpecialEditFeeItemFragment.class;
            list.add(step);
        }
        return list;
    }
    @Override
    protected void onDestroy() {
        // Unregisters the image download receiver before the base class tears down the screen.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        super.onModelReady();
        TextView txvTitle = getTextView(R.id.txvTitle);
        txvTitle.setText(String.format("编辑专属费用协议(%s)", requireDataModel().getCustomerName()));
    }

    @Override
    public Class<FeeSpecialEditModel> getOverrideDataModelClass() {
        return FeeSpecialEditModel.class;
    }

    @Override
    public FeeSpecialEditModel requireOverrideDataModel() {
        // The cast relies on the data model being the FeeSpecialEditModel named by
        // getOverrideDataModelClass.
        return (FeeSpecialEditModel)requireDataModel();
    }
}
