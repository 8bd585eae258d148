/*
 * Nearby-customer screen used when a visit is started from a work template. On a click it first
 * blocks the selection if this template has an unfinished visit for another customer. The user's
 * own customers then start a visit directly. Other customers must carry the take-over flag and go
 * through the customer detail screen, and a visit starts only if that screen returns OK with the
 * action ACTION_VISIT_NOW. Starting a visit records the customer, opens the work-step flow with
 * this screen's extras, then closes this screen.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 附近门店-拜访工作模板进行新的流程启动引导
 * 从为拜访而进入附近门店
 * */
public class CustomerListNearbyFromRouteVisitActivity extends CustomerListNearbyAbsActivity {
    @Override
    public BaseAdapterEx3<?> getAdapter() {
        // Built once over the shared mAdapterList. The first call comes from initView_ListView,
        // and later calls return the same adapter that the image broadcast refreshes.
        if (mInnerAdapter == null) {
            mInnerAdapter = new CustomerListNearbyAdapter(this, mAdapterList);
        }
        return mInnerAdapter;
    }

    @Override
    public String getTitleName()
    {
        return "附近门店";
    }

    /**
     * The last clicked customer. startVisit reads it, including when called later from the detail
     * screen's result.
     */
    private CustomerEntity mSelectcustomerEntity;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectcustomerEntity = (CustomerEntity) parent.getAdapter().getItem(position);
        LogEx.d(getClass().getSimpleName(), "onCustomerSelected", "json=", JsonUtils.toJson(mSelectcustomerEntity));

        // Without a template id, lastWorkStepState is null and the check is skipped. Choosing the
        // same customer as the unfinished visit passes, so that visit can be resumed.
        WorkStepState lastWorkStepState = getLastWorkStepState();
        if (lastWorkStepState != null && !TextUtils.isEmpty(lastWorkStepState.getLastVisitCustomerID()) && !mSelectcustomerEntity.getTID().equals(lastWorkStepState.getLastVisitCustomerID())) {
            AlertDialogActivity.showOkMessageBox(CustomerListNearbyFromRouteVisitActivity.this,
                    R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, lastWorkStepState.getLastVisitCustomerName()));
            return;
        }
        // Customers whose IsMyCustomer is anything but "1" need the take-over flag before a visit
        // can start.
        if(!"1".equals(mSelectcustomerEntity.getIsMyCustomer())){
            if("1".equals(mSelectcustomerEntity.getIsAbleToTakeOver())){
                CustomerDetailOpenHelper.startForVisit(
                        mContext,
                        mSelectcustomerEntity.getTID(), new AvoidOnActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // Any other result code, or an OK without that action, leaves the
                                // user on this list with nothing started.
                                switch (resultCode) {
                                    case RESULT_OK:
                                        if(data!=null){
                                            String action = data.getAction();
                                            if("ACTION_VISIT_NOW".equals(action)){
                                                startVisit();
                                            }
                                        }
                                        break;
                                }
                            }
                        });
            } else {
                ToastEx.makeTextAndShowLong("不满足抢店条件不能拜访");
            }
        } else {
            startVisit();
        }

    }

    /**
     * Records the selected customer as the visited downloaded customer before opening the
     * work-step flow. The incoming extras are passed on unchanged. Closing this screen afterwards
     * means back does not return to the list.
     */
    private void startVisit(){
        new WorkStepVisitedDownLoadCustomerState().setHadVisitedDownCustomer(mSelectcustomerEntity.getTID(), JsonUtils.toJson(mSelectcustomerEntity));
        WorkStepManagerActivity.start(
                CustomerListNearbyFromRouteVisitActivity.this,
                getIntent().getExtras()/*直接将前端参数传递到后续流程*/,
                mMS137_WorkTemplateEntity_TID,
                mSelectcustomerEntity);

        finish();
    }
}
