/*
 * Tabbed activity for adding a customer's special fee agreement. It is launched with customer
 * extras and builds one common-information step plus one step per fee item from the data model.
 * When the model is ready, it hands the model to every attached fragment, sets the title and runs
 * the checks that decide whether adding is allowed. Saving needs the model's checks to pass and a
 * confirmation, and leaving needs a confirmation too.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment3;
import net.fentalio.vsfa.VSfaBaseTabActivity;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;

public class FeeSpecialAddActivity extends VSfaBaseTabActivity<FeeSpecialAddModel> {
    /**
     * Puts the four values into string extras under these keys and passes no result callback.
     */
    public static void startActivityForResult(AvoidOnActivityResultStarter starter, final String workTypeKey, final String customerId, final String customerName, final String customerPhone) {
        Intent intent = new Intent(starter.getContext(), FeeSpecialAddActivity.class);
        intent.putExtra("WorkTypeKey", workTypeKey);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("CustomerName", customerName);
        intent.putExtra("CustomerPhone", customerPhone);
        starter.startActivityForResult(intent, null);
    }

    @Override
    protected void initDefaultView_TitleBar() {
        super.initDefaultView_TitleBar();
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48.0F),0, ScreenUtils.dip2px(52.0F),0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        // A single line, an endless marquee (a repeat limit of -1) and focusability together let a
        // long title scroll. An Android marquee only runs while the TextView is focused or
        // selected.
        getTextView(R.id.txvTitle).setEllipsize(TextUtils.TruncateAt.MARQUEE);
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        getTextView(R.id.txvTitle).setFocusable(true);
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);

        getButton(R.id.btnRight).setText(R.string.label_save);
        getButton(R.id.btnRight).setOnClickListener((v)->
        {
            // Ignores clicks once the activity is finishing.
            if(isFinishing()) return ;
            // save runs only when checkIsOk passes and the user confirms. Answering no or
            // cancelling the dialog changes nothing.
            if(requireDataModel().checkIsOk(this))
            {
                new AlertDialog.Builder(mActivity).setTitle(R.string.label_save).setCancelable(true).setMessage("确认保存？")
                        .setNegativeButton(R.string.answer_no,null).setPositiveButton(R.string.answer_yes,(dialog, which) ->requireDataModel().save(this)).create().show();
            }
        });
    }

    /**
     * The list order is the tab order. Step "01" uses the common fragment, and each fee item adds
     * a step whose ID is the item's TID and whose title is its name, all using the same fee item
     * fragment class. The model's fee item list must be available when this runs.
     */
    @Override
    protected List<WorkStep> initWorkStepConfigList() {
        List<WorkStep> result = new ArrayList<>();
        WorkStep workStepFeeItem;

        workStepFeeItem = new WorkStep(this, null);
        workStepFeeItem.ID = "01";
        workStepFeeItem.Title = "公共信息";
        workStepFeeItem.ClassType = FeeSpecialAddCommonFragment.class;
        result.add(workStepFeeItem);
        for (MS175_FeeItemEntity feeItemEntity : requireDataModel().getFeeItemEntityList()) {
            workStepFeeItem = new WorkStep(this, null);
            workStepFeeItem.ID = feeItemEntity.getTID();
            workStepFeeItem.Title = feeItemEntity.getFeeItemName();
            workStepFeeItem.ClassType = FeeSpecialAddFeeItemFragment.class;
            result.add(workStepFeeItem);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Only the yes answer calls super, so the activity closes only after confirmation.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.answer_no, null, R.string.answer_yes, (dialog, which) -> {
            super.onBackPressed();
        });
    }

    @Override
    public void onModelReady() {
        super.onModelReady();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Every attached fragment is cast to VSfaBaseFragment3. Each one receives the model
            // before its own onModelReady runs, and that is why the fragments leave initModelAsync
            // empty.
            VSfaBaseFragment3 baseFragment = (VSfaBaseFragment3) fragment;
            baseFragment.setDataModel(requireDataModel());
            baseFragment.onModelReady();
            baseFragment.hideWaitingView();
        }
        getTextView(R.id.txvTitle).setText(String.format("新增专属费用协议(%s)", requireDataModel().getCustomerName()));
        onModelReady_checkIsCanAdd();
    }

    /**
     * The checks run in order: local customer, non-empty fee item list, the account block and
     * selected customer block, then the block's dealer. The first one that fails shows an error
     * box and ends the checks.
     */
    protected void onModelReady_checkIsCanAdd() {
        if (!requireDataModel().isLocalCustomer) {
            LogEx.w(TAG, "无法新增专属费用协议,因为", "因为没有可选择的片区列表", "getBlockListFromApi Empty");
            MessageUtils.showErrorMessageBox(this, "无法新增", "公司要求只允许为自己的门店签署专属协议", true);
            return;
        }

        if (requireDataModel().getFeeItemEntityList().isEmpty()) {
            LogEx.w(TAG, "无法继续", "片区品项未绑定陈列项目", "getFeeItemList Empty");
            MessageUtils.showErrorMessageBox(this, "无法继续", "该帐号职位未绑定陈列项目", true);
            return;
        }

        if (requireDataModel().currentAccountBlockIdAndName == null || requireDataModel().mSelectedCustomerBlockInfo == null) {
            MessageUtils.showErrorMessageBox(this, "无法继续", "当前帐号没有所属片区", true);
            return;
        }

        if(requireDataModel().currentAccountBlockDealerIDAndName == null)
        {
            MessageUtils.showErrorMessageBox(this, "无法继续", "当前帐号的片区未绑定经销商", true);
            return;
        }
    }
}
