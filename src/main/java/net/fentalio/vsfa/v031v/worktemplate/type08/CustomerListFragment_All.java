/*
 * Handles long-presses in the 全部 tab of the template 08 screen. Instead of building a menu, it
 * records the pressed customer and opens the work-step manager for that customer, unless another
 * customer's visit under the same template is unfinished. The template entity is parsed once from
 * the fragment arguments' JSON and cached.
 */
package net.fentalio.vsfa.v031v.worktemplate.type08;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_UnPlanned;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;

/**
 * 工作模版08主界面中的"全部"列表
 */
public class CustomerListFragment_All extends CustomerListFragment_UnPlanned
{
    /**
     * Stays null until the getter first parses it, then is reused.
     */
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        if(mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            // Takes the pressed row's item when not busy, not in the new-customer menu, and the
            // menu info comes from an adapter view. Otherwise it keeps the stored selection,
            // unless none is stored yet.
            if((!isBusy && !isNewCustomerMenu && menuInfo instanceof AdapterView.AdapterContextMenuInfo) || mSelectedVisitItem == null)
            {
                mSelectedVisitItem = (TodayVisitItemEntity) ((BaseAdapterEx3.ViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag()).getTag();
            }
            // The state is keyed by template TID, so the unfinished-visit check sees only visits
            // under this template.
            WorkStepState mWorkStepState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());
            WorkCustomerEntity mSelectedWorkCustomerEntity  = WorkCustomerEntity.changeCustomer2WorkCustomerEntity(mSelectedVisitItem);

            //不允选中的客户不是当前正在拜访的客户，且当前拜访未结束
            String hadVisitingWorkCustomerID = mWorkStepState.getLastVisitCustomerID();
            // Blocks only when a visit is recorded and it belongs to a different customer;
            // pressing the customer already being visited resumes that visit.
            if(!TextUtils.isEmpty(hadVisitingWorkCustomerID)
                    && !mSelectedWorkCustomerEntity.getCustomerID().equals(hadVisitingWorkCustomerID)) {
                AlertDialogActivity.showOkMessageBox(getActivity(),R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, mWorkStepState.getLastVisitCustomerName()));
                return;
            }

            // Forwards this fragment's arguments, which carry the template JSON, to the step
            // manager.
            WorkStepManagerActivity.start(
                    getContext(),
                    BundleHelper.getArgs(this),
                    getMS137_WorkTemplateEntity().getTID(),
                    mSelectedWorkCustomerEntity);

        }finally {
            // Runs on every exit, including the early return, so the next long-press is not
            // treated as busy.
            isBusy = false;
            isNewCustomerMenu = false;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Returning false skips the base class's menu-item handling.
        return false;//不使用基类的菜单功能
    }
}
