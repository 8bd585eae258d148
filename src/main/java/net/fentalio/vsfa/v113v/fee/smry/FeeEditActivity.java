/*
 * Reopens a saved fee agreement for editing by reusing the add-fee screen it extends and
 * pre-filling it from the database. The agreement id comes from the "MS_FEE_ID" intent extra, and
 * the agreement and its promotion record are read once and cached. onCreate lets the add screen
 * build itself, then restoreData fills the shared photo list, selected-item list and count map,
 * and restoreView writes the stored values into the widgets. Saving deletes the stored agreement
 * before handing off to the add screen's save.
 */
package net.fentalio.vsfa.v113v.fee.smry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

public class FeeEditActivity extends FeeAddActivity {
    /**
     * Cached agreement row, filled lazily by getMS174_FeeAgreementEntity; other code should go
     * through that getter rather than read the field directly.
     */
    protected MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;
    /**
     * Fee items from the add screen's tree, keyed by TID, so detail rows can be matched back to
     * their tree nodes.
     */
    protected Map<String, MS175_FeeItemEntity> mMS175_TidAndEntityMap;
    /**
     * Cached promotion record; getTS110_FeeAgreementPromotionEntity replaces a missing row with an
     * empty entity.
     */
    private TS110_FeeAgreementPromotionEntity mTS110_FeeAgreementPromotionEntity;
    @Override
    protected String getCustomerId(){
        // A blank or whitespace-only value from the add screen (for example "  ") falls back to
        // the customer stored on the agreement.
        return TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerId())?getMS174_FeeAgreementEntity().getCustomerID():super.getCustomerId();
    }
    @Override
    protected String getCustomerName() {
        return TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerName())?getMS174_FeeAgreementEntity().getCustomerName():super.getCustomerName();
    }

    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        if(mMS174_FeeAgreementEntity != null){return mMS174_FeeAgreementEntity;}
        // The database is read only until a non-null row is cached; if getItem returns null, the
        // next call queries again.
        return mMS174_FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(this).getItem(getMS174_FeeAgreementTid());
    }
    protected String getMS174_FeeAgreementTid(){
        return getIntent().getStringExtra("MS_FEE_ID");
    }
    protected TS110_FeeAgreementPromotionEntity getTS110_FeeAgreementPromotionEntity(){
        if(mTS110_FeeAgreementPromotionEntity == null) {
            // The lookup result is assigned inside the condition, so a missing row is replaced by
            // a new empty entity and callers always get a non-null object.
            if ((mTS110_FeeAgreementPromotionEntity = new TS110_FeeAgreementPromotionEntity.DAO(mContext).getByMS174ID(getMS174_FeeAgreementEntity().getTID())) == null) {
                mTS110_FeeAgreementPromotionEntity = new TS110_FeeAgreementPromotionEntity();
            }
        }
        return mTS110_FeeAgreementPromotionEntity;
    }
    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList(){
        // Not cached: every call runs a fresh query for the agreement's detail rows.
        return new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
    }

    protected List<TS71_FeeAgreementPicEntity> getTS71_FeeAgreementPicEntityList(){
        return new TS71_FeeAgreementPicEntity.Dao(this).getItemsByMs174Tid(getMS174_FeeAgreementTid());
    }

    @Override
    protected boolean isHadTheSameItemInValidDate(MS175_FeeItemEntity feeItemEntity) throws ParseException {
        // Both dates are converted from the start and end date text views into database form, so a
        // value that cannot be parsed throws ParseException to the caller.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDate(getCustomerId(),
                feeItemEntity,
                getDBDate(R.id.txvFeeStartDate),
                getDBDate(R.id.txvFeeEndDate)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because restoreData reads the fee item tree and fills
        // lists the parent screen has already set up.
        restoreData();
        restoreView();
    }

    @Override
    protected void onDestroy() {
        // Removes the image-download receiver that restoreData_PicList may have registered, before
        // the activity is torn down.
        SyncServiceDwonCustomerImage.unregisterReceiver(mActivity);
        super.onDestroy();
    }

    @Override
    protected void onSave() {
        // The existing agreement is removed first, so the parent's save writes the edited data in
        // its place instead of adding a second copy.
        MS174_FeeAgreementEntity.DAO.delete(mContext, getMS174_FeeAgreementEntity());
        super.onSave();
    }

    protected void restoreData(){
        // The map has to exist before restoreData_FeeItemList runs, since that method looks up
        // every detail row in it.
        mMS175_TidAndEntityMap = new HashMap<String,MS175_FeeItemEntity>(getFeeItemList().size());
        for(NLevelRecyclerTreeView.NLevelTreeNode node: getFeeItemList() ){
            // Each tree node's tag is cast to a fee item; if two nodes share a TID, the later one
            // replaces the earlier one in the map.
            MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity)node.getTag();
            mMS175_TidAndEntityMap.put(feeItemEntity.getTID(),feeItemEntity);
        }

        restoreData_PicList();
        restoreData_FeeItemList();
    }

    protected void restoreData_FeeItemList() {
        for (TS68_FeeAgreementDtlEntity feeAgreementDtlEntity : getTS68_FeeAgreementDtlEntityList()) {
            // Detail rows whose fee item is no longer in the tree are skipped, so they do not show
            // up when editing.
            if(!mMS175_TidAndEntityMap.containsKey(feeAgreementDtlEntity.getFeeItemID())){continue;}
            MS175_FeeItemEntity feeItemEntity = mMS175_TidAndEntityMap.get(feeAgreementDtlEntity.getFeeItemID());
            mSelectedFeeItemList.add(feeItemEntity.getTreeNode());
            mFeeItemIdAndCountValueMap.put(feeAgreementDtlEntity.getFeeItemID(), feeAgreementDtlEntity.getCount());
        }
    }

    protected void restoreData_PicList() {
        for(TS71_FeeAgreementPicEntity picEntity:getTS71_FeeAgreementPicEntityList()){
            File file = VSfaConfig.getImageSDFile(picEntity.getPhotoURL());
            // The path is added even when the file is not on disk yet, so the grid keeps one slot
            // per stored picture while the download runs.
            mTakedPhotoList.add(new PhotoPanelEntity(file.getAbsolutePath()));//添加进去的是绝对路径
            if(!file.exists()){
                SyncServiceDwonCustomerImage.startDownloadImage(mActivity, picEntity.getPhotoURL());
            }
        }
        // A receiver is registered only when there are photos; when a download broadcast arrives,
        // the photo adapter is refreshed so the new image appears.
        if(mTakedPhotoList.size() > 0) {
            SyncServiceDwonCustomerImage.registerReceiver(mActivity, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mAdapterPicList != null) {
                        mAdapterPicList.refresh();
                    }
                }
            });
        }
    }

    protected void restoreView(){
        getTextView(R.id.txvTitle).setText("编辑费用");

        // Refreshes the photo grid so it shows the paths restoreData added after the adapter was
        // created.
        if(mAdapterPicList != null) {
            mAdapterPicList.refresh();
        }

        getTextView(R.id.txvCustomerName).setText(getCustomerName());
        // The customer cannot be changed while editing: the click handler is removed, the view is
        // disabled and its indicator drawables are cleared.
        getTextView(R.id.txvCustomerName).setOnClickListener(null);
        getTextView(R.id.txvCustomerName).setEnabled(false);
        getTextView(R.id.txvCustomerName).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Dates stored in database form are shown only as year and month.
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(),"yyyy年MM月"));
        getTextView(R.id.txvFeeEndDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(),"yyyy年MM月"));

        // Amount, promoter count, promoter fees and promoter name come from the promotion record;
        // when there is no such row they come from an empty entity.
        getTextView(R.id.edtAmount).setText(NumberUtils.getPrice(getTS110_FeeAgreementPromotionEntity().getDisplayFee()));

        if(mAdapterFeiYongXingShi != null){
            mAdapterFeiYongXingShi.refresh();
        }

        getTextView(R.id.edtPersonCount).setText(NumberUtils.getInt(getTS110_FeeAgreementPromotionEntity().getPromoterCount()));
        getTextView(R.id.edtPersonAmount).setText(NumberUtils.getPrice(getTS110_FeeAgreementPromotionEntity().getPromoterFees()));
        getTextView(R.id.edtChuXiaoName).setText(getTS110_FeeAgreementPromotionEntity().getPromoterName());
    }
}
