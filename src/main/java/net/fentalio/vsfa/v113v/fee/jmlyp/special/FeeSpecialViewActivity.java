/*
 * Read-only detail screen for one special fee record, built on the add screen and using
 * FeeSpecialViewModel. It shows a common tab plus one tab per fee item from the model. After the
 * pager is measured it walks the views to make them read-only and hide editing controls. When the
 * record's status is "01", Edit and Delete buttons appear. Edit opens the edit screen, and a
 * RESULT_OK from it closes this screen with RESULT_OK. Delete asks for confirmation, queues the
 * deletions and starts an upload. The parent's can-add check and last-tab button behaviour are
 * switched off.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.IBaseModel4GrandchildrenOverride;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;

public class FeeSpecialViewActivity extends FeeSpecialAddActivity implements IBaseModel4GrandchildrenOverride<FeeSpecialViewModel> {


    /**
     * Passes the MS355 id under the edit model's key, because FeeSpecialViewModel reads it through
     * FeeSpecialEditModel.initModelAsync.
     */
    public static void startActivityForResult(AvoidOnActivityResultStarter starter, String MS355Id){
        Intent intent = new Intent(starter.getContext(), FeeSpecialViewActivity.class);
        intent.putExtra(FeeSpecialEditModel.INTENT_EXTRA_KEY_STR_MS_355_TID, MS355Id);
        starter.startActivityForResult(intent, null);
    }

    /**
     * Reports FeeSpecialViewModel as the override model class; requireOverrideDataModel casts the
     * data model to that type.
     */
    @Override
    public Class<FeeSpecialViewModel> getOverrideDataModelClass() {
        return FeeSpecialViewModel.class;
    }

    @Override
    protected void onModelReady_checkIsCanAdd() {
        //不需要再检查啦
    }

    @Override
    protected List<WorkStep> initWorkStepConfigList() {
        List<WorkStep> workStepList = new ArrayList<>();

        // The first tab always has the fixed ID "01" and reuses the add screen's
        // common-information fragment.
        WorkStep testWorkStep = new WorkStep(this, null);
        testWorkStep.ID = "01";
        testWorkStep.Title = "公共信息";
        testWorkStep.ClassType = FeeSpecialAddCommonFragment.class;
        workStepList.add(testWorkStep);

        // One tab per fee item in the model's list, with the item's TID as the tab ID and its name
        // as the title. The list is empty if no sub-agreement resolved to a live fee item.
        for(MS175_FeeItemEntity item: requireDataModel().getFeeItemEntityList()) {
            WorkStep feeAgreementWorkStep = new WorkStep(this, null);
            feeAgreementWorkStep.ID = item.getTID();
            feeAgreementWorkStep.Title = item.getFeeItemName();
            feeAgreementWorkStep.ClassType = FeeSpecialEditFeeItemFragment.class;
            workStepList.add(feeAgreementWorkStep);
        }

        return workStepList;
    }

    @Override
    public void onPageSelected_AutoShowButtonRightWhenAtLastTab(int position) {
        //do nothing
    }
    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child result of RESULT_OK, such as one from the
        // edit screen, closes this screen and passes RESULT_OK on.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Finishes directly without calling super, so the parent's back-press handling never runs
        // on this screen.
        finish();
    }

    private void onDeleteClick() {
        new AlertDialog.Builder(mActivity)
                .setTitle("删除")
                .setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes,(dialog, which) -> {
                    // The deletion is queued and the upload started on the UI thread. The toast,
                    // result and finish follow once that call returns.
                    requireOverrideDataModel().deleteAndUpload();
                    ToastEx.showLong("删除完毕！");
                    setResult(RESULT_OK);
                    finish();
                }).create().show();
    }

    private void onEditClick() {
        FeeSpecialEditActivity.startActivityForResult(this, requireOverrideDataModel().getMS355Id());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the image-download receiver before the parent's teardown runs.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        super.onModelReady();

        getTextView(R.id.txvTitle).setText(String.format("专属费用详情(%s)", requireDataModel().getCustomerName()));
        getTextView(R.id.txvTitle).setPadding(getTextView(R.id.txvTitle).getPaddingLeft(),0, ScreenUtils.dip2px(104),0);
        // Only status "01" shows Edit and Delete. Any other status, including an empty one, leaves
        // both buttons as the layout defines them.
        if ("01".equals(requireOverrideDataModel().getFeeStatus())) {
            getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
            getTextView(R.id.btnRight).setText(R.string.label_edit);
            getTextView(R.id.btnRight).setOnClickListener(v -> onEditClick());

            getTextView(R.id.btnRight2).setVisibility(View.VISIBLE);
            getTextView(R.id.btnRight2).setText(R.string.label_delete);
            getTextView(R.id.btnRight2).setTextColor(ResourceUtils.getColorStateList(R.color.warning_button_text_color_selector_secondary));
            getTextView(R.id.btnRight2).setBackgroundResource(R.drawable.warning_button_bg_selector_secondary);
            getTextView(R.id.btnRight2).setOnClickListener(v -> onDeleteClick());
        }

        // The read-only walk is deferred until the pager has a size, so the views inside it are
        // present when the walk runs.
        ViewUtils.runOnSizeReady(getView(R.id.viewPager1), () -> {
            ViewGroup viewGroup = (ViewGroup) getView(R.id.viewPager1);
            traversalView(viewGroup);
            return true;
        });
    }

    @Override
    public FeeSpecialViewModel requireOverrideDataModel() {
        return (FeeSpecialViewModel) requireDataModel();
    }

    /**
     * 设为只读，并隐藏编辑、删除及输入相关的控件
     */
    private void traversalView(ViewGroup viewGroup) {
        // btnLeft and gridView1 are handed to the helper as an id list, and the callback runs for
        // the views the helper visits. Null views are ignored. Delete and edit buttons become
        // INVISIBLE and keep their space, while the input layout is removed from layout with GONE.
        // The collect radio group is hidden together with the sibling just before it (offset -1).
        TraversalViewAndSetToReadOnlyHelper.invoke(viewGroup, Arrays.asList(R.id.btnLeft, R.id.gridView1), (viewItem)->{
            if(viewItem == null) {
                return;
            }
            if(viewItem.getId()==R.id.imgDelete
                    || viewItem.getId()==R.id.btnEditor
                    || viewItem.getId()==R.id.btnDelete){
                viewItem.setVisibility(View.INVISIBLE);
                return;
            } else if(viewItem.getId()==R.id.layoutInput) {
                viewItem.setVisibility(View.GONE);
                return;
            } else if (viewItem.getId() == R.id.radioGroupIsCollect) {
                viewItem.setVisibility(View.GONE);
                ViewUtils.getSiblingView(viewItem, -1).setVisibility(View.GONE);
            }
        });
    }



}
