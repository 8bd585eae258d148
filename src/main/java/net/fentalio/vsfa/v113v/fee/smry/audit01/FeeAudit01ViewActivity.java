/*
 * Shows one fee agreement read-only for auditing, reusing the screen-building code of
 * FeeEditActivity while taking every piece of data from the static snapshot in
 * FeeAudit01ViewModel. That snapshot must already be loaded, as requestAsync does, before this
 * activity starts. When the agreement's status is "01", an approval bar lets the user pass or
 * reject it, confirmed by a dialog and sent through invokeAuditWebApi. Otherwise a status bar
 * shows the status, maker, time and remark. Once the root layout has a size, the view tree goes
 * through FeeViewActivity.traversalView and photo taps open a full-size viewer.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.smry.FeeEditActivity;
import net.fentalio.vsfa.v113v.fee.smry.FeeViewActivity;
import net.fentalio.vsfa.v113v.fee.smry.TS110_FeeAgreementPromotionEntity;

public class FeeAudit01ViewActivity extends FeeEditActivity {
    /**
     * Each data getter here points the inherited screen-building code at the snapshot that
     * FeeAudit01ViewModel.requestAsync stored, not at any data of this activity's own.
     */
    @Override
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity(){
        return FeeAudit01ViewModel.getMS174_FeeAgreementEntity();
    }
    /**
     * This TID is the AgreementID sent with the audit decision in both button handlers.
     */
    @Override
    protected String getMS174_FeeAgreementTid(){
        return getMS174_FeeAgreementEntity().getTID();
    }

    @Override
    protected TS110_FeeAgreementPromotionEntity getTS110_FeeAgreementPromotionEntity() {
        return FeeAudit01ViewModel.getTS110_FeeAgreementPromotionEntity();
    }

    @Override
    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        return FeeAudit01ViewModel.getTS68_FeeAgreementDtlEntityList();
    }

    @Override
    protected List<TS71_FeeAgreementPicEntity> getTS71_FeeAgreementPicEntityList() {
        return FeeAudit01ViewModel.getTS71_FeeAgreementPicEntityList();
    }

    /**
     * The bar is visible only when isNeedAudit holds. Each button opens a cancelable dialog whose
     * negative button does nothing, so only the positive button sends the request. On success
     * invokeAuditWebApi finishes this activity with RESULT_OK.
     */
    private void initView_AuditBar(){
        getView(R.id.layoutApproval).setVisibility(isNeedAudit()?View.VISIBLE:View.GONE);
        getView(R.id.btnNoPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setCancelable(true)
                        .setMessage("确认不通过？")
                        .setNegativeButton(R.string.answer_no,null)
                        .setPositiveButton("不通过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing false gives status "02", the rejection code.
                                FeeAudit01ViewModel.invokeAuditWebApi(mContext
                                        , getMS174_FeeAgreementTid(), getFeeAuditStatusKey(false));
                            }
                        }).create().show();
        }});
        getView(R.id.btnPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setCancelable(true)
                        .setMessage("确认通过？")
                        .setNegativeButton(R.string.answer_no,null)
                        .setPositiveButton("可以通过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passing true gives status "03", the approval code.
                                FeeAudit01ViewModel.invokeAuditWebApi(mContext
                                        , getMS174_FeeAgreementTid(), getFeeAuditStatusKey(true));
                            }
                        }).create().show();
                }});
    }
    /**
     * The visibility test is the reverse of the approval bar's, so exactly one of the two bars is
     * shown.
     */
    private void initView_StatusInfo(){
        getView(R.id.layoutInfoBar).setVisibility(isNeedAudit() ? View.GONE:View.VISIBLE);
        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        // Builds the maker's name, two spaces, then the stored DB datetime reformatted to the
        // year/month/day hour:minute pattern.
        getTextView(R.id.txvMakeInfo).setText(String.format("%s  %s",
                getMS174_FeeAgreementEntity().getMakerPersonName()
                ,VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(), "yyyy年MM月dd日 HH:mm")));

        // A remark that is empty or only whitespace hides the remark row's parent container and
        // its divider line. Any other remark is written and shown with the divider.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark())) {
            ((View) getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        }else {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status "01" is the only one that counts as waiting for audit. It decides which of the two
     * bars is visible.
     */
    protected boolean  isNeedAudit(){
            return getMS174_FeeAgreementEntity().getFeeStatus().equals("01");
    }

    /**
     * The activity closes with no result set, so the caller gets Android's default canceled
     * result. Only a successful audit call sets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTextView(R.id.txvTitle).setText("费用详情");
        // Both right-hand title buttons are hidden because this screen offers no editing actions.
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
        getButton(R.id.BtnRRight1).setVisibility(View.GONE);

        // Both bars read the agreement entity, so the view model snapshot has to be loaded before
        // onCreate runs.
        initView_AuditBar();
        initView_StatusInfo();

        // The work waits until the root layout has been measured. Setting the grid's listener here
        // replaces any click listener set on gridView1 earlier. A tap at position 2 opens the
        // viewer over mTakedPhotoList at index 2, using each entry's original path.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeeViewActivity.traversalView((ViewGroup) getView(R.id.MainRootLayout));
                ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity data) {
                                ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position,
                                        new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                            @Override
                                            public String getImagePath(PhotoPanelEntity item) {
                                                return item.getOriginalPath();
                                            }
                                        });
                            }
                        });
                return true;
            }
        });
    }

    /**
     * Rebuilds the fee item selection from the agreement's detail rows. Each row's fee item ID
     * finds its tree node in mMS175_TidAndEntityMap. The node goes into mSelectedFeeItemList and
     * the row's count goes into mFeeItemIdAndCountValueMap. If two rows share an ID, the node is
     * added twice and the map keeps the later count.
     */
    @Override
    protected void restoreData_FeeItemList(){
        NLevelRecyclerTreeView.NLevelTreeNode treeNodeEntity;
        for(TS68_FeeAgreementDtlEntity ts68:getTS68_FeeAgreementDtlEntityList()){
            treeNodeEntity = FeeViewActivity.restoreData_FeeItemList_getFeeItemEntity(mMS175_TidAndEntityMap,ts68.getFeeItemID());
            mSelectedFeeItemList.add(treeNodeEntity);
            mFeeItemIdAndCountValueMap.put(ts68.getFeeItemID(),ts68.getCount());
        }
    }
    /**
     * Sets the photo limit to exactly the number of restored pictures, so three restored pictures
     * give a limit of three.
     */
    @Override
    protected void restoreData_PicList(){
        super.restoreData_PicList();
        mImageMaxTakeCount = mTakedPhotoList.size();
    }

    /**
     * The requested layout ID is ignored, and the audit layout is always used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.work_fee_view_smry_audit);
    }

    protected String getFeeAuditStatusKey(boolean isPass){
        //01提交审核 ,02审核失败 ,03审核通过
        return isPass?"03":"02";
    }
}
