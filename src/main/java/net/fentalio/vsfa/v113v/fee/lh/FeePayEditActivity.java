/*
 * Reuses the add screen to edit an existing fee-pay application, swapping in FeePayEditModel
 * through getOverrideDataModelClass. After the base onModelReady it stops with an error box if no
 * application loaded. Otherwise it appends the stored photos to the inherited photo list,
 * refreshes the grid and fills the remark. onSave goes to the edit model's async save instead of
 * the add flow. A sync receiver added in initView_PicList and removed in onDestroy refreshes the
 * grid.
 */
package net.fentalio.vsfa.v113v.fee.lh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.IBaseModel4GrandchildrenOverride;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class FeePayEditActivity extends FeePayAddActivity implements IBaseModel4GrandchildrenOverride<FeePayEditModel>{
    @Override
    public Class<FeePayEditModel> getOverrideDataModelClass() {
        return FeePayEditModel.class;
    }

    @Override
    public void initDefaultView() {
        super.initDefaultView();
    }

    @Override
    protected void initView_PicList()
    {
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(mAdapterPicList != null)
                {
                    mAdapterPicList.refresh();
                }
            }
        });
        super.initView_PicList();
    }

    @Override protected void onDestroy()
    {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        super.onModelReady();
        // Both ids are logged so a failed lookup can be traced before the user sees the error box.
        if(requireOverrideDataModel().getMS311_FeePlayApplyEntity() == null)
        {
            LogEx.w(getClass().getSimpleName(), "无法修改兑现因为无法获取其兑现记录", "Ms174Id=", requireOverrideDataModel().getMs174Id(),"MS311Id=", requireOverrideDataModel().getMS311Id());
            MessageUtils.showErrorMessageBox(this, "无法修改兑现", "因为无法获取其兑现记录", true);
            return;
        }

        // addAll appends to whatever the add screen's list already holds.
        mTakedPhotoList.addAll(requireOverrideDataModel().getTakedPhotoList());
        mAdapterPicList.refresh();
        getTextView(R.id.edtRemark).setText(requireOverrideDataModel().getApplyRemark());
    }

    @Override
    protected void onSave() {
        requireOverrideDataModel().save(this);
    }

    @Override
    public FeePayEditModel requireOverrideDataModel() {
        // The cast relies on the model being created from the class that getOverrideDataModelClass
        // returns.
        return (FeePayEditModel) requireDataModel();
    }
}
