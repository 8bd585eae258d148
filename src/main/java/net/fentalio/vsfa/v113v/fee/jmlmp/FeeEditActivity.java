/*
 * Reopens a stored fee agreement for editing on top of the inherited add screen. The agreement's
 * id comes from the intent extra "MS_FEE_ID", and its record is loaded once and cached.
 * restoreData rebuilds the inherited selection state: fee flag, fee items and their counts,
 * photos, block, and exchange products and their counts. restoreView then fills the text views
 * from that state and refreshes the adapters, so it has to run after restoreData. Photos missing
 * on the device are queued for download, and a broadcast receiver refreshes the picture list as
 * they arrive; onDestroy unregisters it. Saving deletes the stored agreement before the parent
 * save runs.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS320_BlockEntity;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

public class FeeEditActivity extends FeeAddActivity {

    /**
     * Maps each fee item TID to its entity for the selected fee flag; restoreData fills it before
     * restoreData_FeeItemList looks saved detail rows up in it.
     */
    protected Map<String, MS175_FeeItemEntity> mMS175_TidAndEntityMap;
    /**
     * Cached agreement record; it stays null until getMS174_FeeAgreementEntity first loads it.
     */
    protected MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreData();
        // restoreView reads the fee flag and block info that restoreData sets, so the two calls
        // keep this order.
        restoreView();
    }

    @Override
    protected String getCustomerId() {
        // A non-blank id from the parent wins; only a blank or whitespace-only one falls back to
        // the stored agreement's customer.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerId())) {
            return super.getCustomerId();
        }
        return getMS174_FeeAgreementEntity().getCustomerID();
    }

    @Override
    protected String getCustomerName() {
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerName())) {
            return super.getCustomerName();
        }
        return getMS174_FeeAgreementEntity().getCustomerName();
    }

    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        // The DAO result is cached only when it is non-null, so a missing record is queried again
        // on every call.
        if (mMS174_FeeAgreementEntity != null) {
            return mMS174_FeeAgreementEntity;
        }
        mMS174_FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(this)
                .getItem(getMS174_FeeAgreementTid());
        return mMS174_FeeAgreementEntity;
    }

    protected String getMS174_FeeAgreementTid() {
        // Returns null when the intent carries no such extra.
        return getIntent().getStringExtra("MS_FEE_ID");
    }

    @Override
    protected List<String> getTheSameFeeFlagItemFeeIdListInValidDate() throws ParseException {
        // Besides the customer, the dates read from the start and end date views and the flag key,
        // this agreement's own TID is passed to the query.
        return MS175_FeeItemEntity.DAO.getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP(getCustomerId(), getDBDate(R.id.txvFeeStartDate), getDBDate(R.id.txvFeeEndDate), mSelectedFeeFlag.getKey(), getMS174_FeeAgreementTid());
    }

    protected void restoreData() {
        // Rebuilds the selected flag from the stored key; its display text is looked up in the
        // "C267" key set and is null if that key is absent there.
        mSelectedFeeFlag = new KeyValueEntity(getMS174_FeeAgreementEntity().getFeeFlagKey(), SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey()));

        // getFeeItemList is called twice: once to size the map and once to walk its nodes.
        mMS175_TidAndEntityMap = new HashMap<>(getFeeItemList(mSelectedFeeFlag).size());
        for (NLevelRecyclerTreeView.NLevelTreeNode node : getFeeItemList(mSelectedFeeFlag)) {
            // Every node tag is cast to a fee item entity, so a node with any other tag throws
            // ClassCastException.
            MS175_FeeItemEntity itemEntity = (MS175_FeeItemEntity) node.getTag();
            mMS175_TidAndEntityMap.put(itemEntity.getTID(), itemEntity);
        }

        // The item map built above must be filled before restoreData_FeeItemList runs.
        restoreData_PicList();
        restoreData_FeeItemList();
        KeyValueEntity block = RS140_FeeBlockEntity.DAO.getBlockIdAndNameByFeeId(getMS174_FeeAgreementEntity().getTID());
        // With no block row stored for this agreement, mSelectedCustomerBlockInfo keeps whatever
        // value it already had.
        if (block != null) {
            // In the check work type for a non-local customer, the block info comes from the
            // temporary state; otherwise it is built from the block plus its dealer lookup.
            if (isFromWorkTypeKey_04_检核 && !isLocalCustomer) {
                mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfoTempState().getCustomerBlockInfoByBlockId(block.getKey());
            } else {
                mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfo(block
                        , MS320_BlockEntity.DAO.getDealerIdAndNameByBlockId(block.getKey()));
            }
        }
        restoreData_DuiXianProductList(mSelectedFeeFlag);
    }

    private void restoreData_DuiXianProductList(KeyValueEntity feeFlag) {
        // Both collections are emptied first, so a repeated call does not add the same products
        // twice.
        mSelectedDuiXianProductList.clear();
        mSelectedDuiXianProductTidAndCountValueMap.clear();
        List<TS70_FeeExChangeDtlEntity> exChangeDtlEntityList = new TS70_FeeExChangeDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
        if (exChangeDtlEntityList.isEmpty()) {
            return;
        }
        // Indexes the offered product nodes by TID so that each saved exchange row is matched in
        // one lookup.
        Map<String, NLevelRecyclerTreeView.NLevelTreeNode> duiXianTidAndNodeMap = new HashMap<>();
        for (NLevelRecyclerTreeView.NLevelTreeNode duiXianProductNode : getDuiXianProductItemList(feeFlag)) {
            duiXianTidAndNodeMap.put(((MS177_FeeProductEntity) duiXianProductNode.getTag()).getTID(), duiXianProductNode);
        }
        for (TS70_FeeExChangeDtlEntity exChangeDtlEntity : exChangeDtlEntityList) {
            NLevelRecyclerTreeView.NLevelTreeNode duiXianProductNode = duiXianTidAndNodeMap.get(exChangeDtlEntity.getFeeProductID());
            // Saved rows whose product is not offered under this flag are skipped without an
            // error.
            if (duiXianProductNode == null) {
                continue;
            }
            mSelectedDuiXianProductList.add(duiXianProductNode);
            mSelectedDuiXianProductTidAndCountValueMap.put(exChangeDtlEntity.getFeeProductID(), exChangeDtlEntity.getCount());
        }
    }

    protected void restoreData_FeeItemList() {
        List<TS68_FeeAgreementDtlEntity> feeAgreementDtlEntityList
                = new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
        // Adds to the inherited selection list and count map without clearing them first.
        for (TS68_FeeAgreementDtlEntity feeAgreementDtlEntity : feeAgreementDtlEntityList) {
            MS175_FeeItemEntity item = mMS175_TidAndEntityMap.get(feeAgreementDtlEntity.getFeeItemID());
            if (item == null) {
                continue;
            }
            mSelectedFeeItemList.add(item.getTreeNode());
            mFeeItemIdAndCountValueMap.put(feeAgreementDtlEntity.getFeeItemID(), feeAgreementDtlEntity.getCount());
        }
    }

    protected void restoreData_PicList() {
        // The receiver is registered before any download starts, so an image that finishes early
        // still triggers a refresh.
        SyncServiceDwonCustomerImage.registerReceiver(mActivity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapterPicList != null) {
                    mAdapterPicList.refresh();
                }
            }
        });

        List<TS71_FeeAgreementPicEntity> picList
                = new TS71_FeeAgreementPicEntity.Dao(this).getItemsByMs174Tid(getMS174_FeeAgreementTid());
        for (TS71_FeeAgreementPicEntity feeAgreementPicEntity : picList) {
            // A panel entry is added at once with the expected local path, even when the file is
            // not on the device yet.
            File file = VSfaConfig.getImageSDFile(feeAgreementPicEntity.getPhotoURL());
            mTakedPhotoList.add(new PhotoPanelEntity(file.getAbsolutePath()));
            if (!file.exists()) {
                SyncServiceDwonCustomerImage.startDownloadImage(mActivity, feeAgreementPicEntity.getPhotoURL());
            }
        }
    }

    protected void restoreView() {
        // For example, customer "Acme" gives the title 编辑费用(Acme).
        getTextView(R.id.txvTitle).setText(String.format("编辑费用(%s)", getCustomerName()));
        getTextView(R.id.edtFeeNumber).setText(getMS174_FeeAgreementEntity().getFeeNumber());
        getTextView(R.id.edtFeeName).setText(getMS174_FeeAgreementEntity().getActivityName());
        getTextView(R.id.edtRemark).setText(getMS174_FeeAgreementEntity().getRemark());
        getTextView(R.id.txvFeeSignDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getSingDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeEndDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeFirstPayDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getFirstExChangeDate(), "yyyy-MM-dd"));
        // A null block info leaves the block field with null text.
        getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getBlockName());
        getTextView(R.id.txvFeeFlag).setText(mSelectedFeeFlag == null ? "" : mSelectedFeeFlag.getValue());
        mAdapterPicList.refresh();
        mAdapterFeiYongXingShi.refresh();
        mAdapterDuiXianProduct.refresh();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the parent teardown runs.
        SyncServiceDwonCustomerImage.unregisterReceiver(mActivity);
        super.onDestroy();
    }

    @Override
    protected void onSave() {
        // The stored agreement record is deleted first, and the inherited save then runs.
        MS174_FeeAgreementEntity.DAO.delete(mContext, getMS174_FeeAgreementEntity());
        super.onSave();
    }
}
