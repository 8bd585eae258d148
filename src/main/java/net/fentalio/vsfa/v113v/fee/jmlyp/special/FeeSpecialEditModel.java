/*
 * Loads an existing special fee record and its sub-agreements so they can be edited through the
 * add model's flow. initModelAsync reads the MS355 id from the arguments and fetches the header
 * entity plus four lookups keyed by MS174 id. It puts the header's customer id into the same
 * Bundle and runs the parent initialisation. It then fills the contact, signature, dealer and
 * fee-item selections from the loaded rows. Saving runs the parent save and deleteOnly in one
 * DBHelper transaction. deleteAndUpload calls deleteOnly under a fresh random id and then starts
 * the upload service.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;

class FeeSpecialEditModel extends FeeSpecialAddModel{
    protected MS355_SpecialFeeEntity mMS355Entity;
    protected String mFeeStatus;

    protected String mMS355Id;
    /**
     * Bundle and Intent key for the MS355 id; FeeSpecialViewActivity uses it when it starts the
     * view screen.
     */
    public static final String INTENT_EXTRA_KEY_STR_MS_355_TID = "MS_FEE_ID";
    /**
     * Sub-agreements of this record keyed by MS174 id; mMS174EntityList is a new list built from
     * this map's values.
     */
    protected Map<String, MS174_FeeAgreementEntity> mMS174AndMs174EntityMap;
    protected List<MS174_FeeAgreementEntity> mMS174EntityList;
    protected Map<String, TS68_FeeAgreementDtlEntity> mMS174IdAndTs68FeeItemDetailEntityMap;
    protected Map<String, TS69_FeePaymentDtlEntity> mMS174IdAndTs69DealerIDInfoEntityMap;
    protected Map<String, List<TS70_FeeExChangeDtlEntity>> mMS174IdAndTs70DuiXianProductDetailListEntityMap;
    /**
     * Despite its name this map is keyed by TS68 fee item id and holds the MS174 agreement that
     * owns the item. It is filled only at the end of initModelAsync, so before that, or for an
     * unknown id, getMS174ByFeeItemId returns null.
     */
    protected final Map<String, MS174_FeeAgreementEntity> mMS175IdAndMs174EntityMap = new HashMap<>();

    public String getMS355Id() {
        return mMS355Id;
    }

    public MS174_FeeAgreementEntity getMS174ByFeeItemId(String feeItemId) {
        return mMS175IdAndMs174EntityMap.get(feeItemId);
    }

    /**
     * The lookup maps below stay null until initModelAsync assigns them, so calling these getters
     * earlier throws NullPointerException.
     */
    public TS68_FeeAgreementDtlEntity getTs68ByMS174Id(String ms174Id) {
        return mMS174IdAndTs68FeeItemDetailEntityMap.get(ms174Id);
    }


    public List<TS70_FeeExChangeDtlEntity> getTs70ListByMS174Id(String ms174Id) {
        return mMS174IdAndTs70DuiXianProductDetailListEntityMap.get(ms174Id);
    }
    
    @Override
    public void initModelAsync(Bundle arguments) throws Exception {
        mMS355Id = arguments.getString(INTENT_EXTRA_KEY_STR_MS_355_TID);
        // The record must exist, because the next two lines dereference the result directly.
        mMS355Entity = new MS355_SpecialFeeEntity.DAO(VSfaApplication.getInstance()).getItemById(mMS355Id);
        mFeeNumber = mMS355Entity.getFeeNumber();
        mFeeStatus = mMS355Entity.getFeeStatus();

        mMS174AndMs174EntityMap = new MS174_FeeAgreementEntity.DAO(VSfaApplication.getInstance()).getMS174IdAndEntityMapByMs355Id4jmlyp(mMS355Id);
        mMS174EntityList = new ArrayList<>(mMS174AndMs174EntityMap.values());
        mMS174IdAndTs68FeeItemDetailEntityMap = new TS68_FeeAgreementDtlEntity.DAO(VSfaApplication.getInstance()).getMS174IdAndEntityMapByMs355Id4jmlyp(mMS355Id);
        mMS174IdAndTs69DealerIDInfoEntityMap = new TS69_FeePaymentDtlEntity.DAO(VSfaApplication.getInstance()).getMS174IdAndEntityMapByMs355Id4jmlyp(mMS355Id);
        mMS174IdAndTs70DuiXianProductDetailListEntityMap = new TS70_FeeExChangeDtlEntity.DAO(VSfaApplication.getInstance()).getMS174IdAndEntityListMapByMs355Id4jmlyp(mMS355Id);


        // The header's customer id is written into the caller's Bundle before the parent
        // initialisation, which receives that same Bundle.
        arguments.putString("CustomerId", mMS355Entity.getCustomerID());
        // The parent runs after the maps are loaded and before the block below. Any contact,
        // signature or dealer values it assigns are overwritten whenever at least one
        // sub-agreement exists.
        super.initModelAsync(arguments);

        //初始化子费用申请
        if (mMS174EntityList != null && mMS174EntityList.size() > 0) {
            // The first agreement in the map's value iteration order supplies the contact phone
            // and the signature image path.
            mContactorPhoneOrTel = mMS174EntityList.get(0).getCusBossPhone();
            mHandwritingImagePath = mMS174EntityList.get(0).getCusBossSignature();

            String MS174Id = mMS174EntityList.get(0).getTID();
            // The dealer comes from the TS69 row of that same first agreement. When there is no
            // row, the dealer fields keep their earlier values and only a warning is logged.
            TS69_FeePaymentDtlEntity ts69 = mMS174IdAndTs69DealerIDInfoEntityMap.get(MS174Id);
            if (ts69 != null) {
                mSelectedDealerID = ts69.getDealerID();
                mSelectedDealerName = CustomerEntity.CustomerDao.getCustomerDearName(ts69.getDealerID());
            } else {
                LogEx.w("FeeSpecialAddModel", "无法正常获取该协议对应的经销商名称", "ts69==null", "MS355Id=",getMS355Id() , "mFeeList.size=", mMS174EntityList.size(), "ms174Id=", MS174Id, "mMS174IdAndDetailEntityMap.size=", mMS174IdAndTs69DealerIDInfoEntityMap.size());
            }

            // Each TS68 detail row adds its fee item id to the parent's list of items to add. It
            // also maps that id to its owning agreement through FeeAgreementID. For example, a row
            // with FeeItemID "A" and FeeAgreementID "X" yields A → agreement X, or A → null if X
            // is not in the map.
            for(TS68_FeeAgreementDtlEntity item: mMS174IdAndTs68FeeItemDetailEntityMap.values()){
                mNeedAddMS175IdList.add(item.getFeeItemID());
                mMS175IdAndMs174EntityMap.put(item.getFeeItemID(), mMS174AndMs174EntityMap.get(item.getFeeAgreementID()));
            }
        } else {
            // With no sub-agreements nothing is selected; the method only logs and returns
            // normally.
            LogEx.w("FeeSpecialAddModel", "无法正常获取该专属协议对应的子协议相关信息", "FeeList.empty", "MS355Id=",getMS355Id() , "mFeeList.size=", mMS174EntityList==null?null:mMS174EntityList.size(), "mMS174IdAndDetailEntityMap.size=", mMS174IdAndTs69DealerIDInfoEntityMap.size());
        }
    }

    /**
     * Passes each table's delete-by-MS355 result to SyncTaskManager as upload data under one
     * shared upload id, in the order MS174, RS154, MS355. It does not start any upload itself.
     */
    public void deleteOnly(String uploadId, String ms355Id) {
        SyncTaskManager.createUploadData(uploadId,"MS174_FeeAgreement",MS174_FeeAgreementEntity.DAO.deleteByMs355Id(ms355Id));
        SyncTaskManager.createUploadData(uploadId,"RS154_SpecialFee_Fee",RS154_SpecialFee_FeeEntity.DAO.deleteByMs355Id(ms355Id));
        SyncTaskManager.createUploadData(uploadId,"MS355_SpecialFee",MS355_SpecialFeeEntity.DAO.deleteByMs355Id(ms355Id));
    }

    @Override
    protected String save2db(final BaseActivity context) throws Exception {
        // The id returned by the parent save is passed to deleteOnly as its upload id and is also
        // the value this method returns.
        String uploadId = DBHelper.runInTransaction(unused -> {
            String ms174Id =FeeSpecialEditModel.super.save2db(context);
            //删除费用申请及其子费用申请
            deleteOnly(ms174Id,getMS355Id());
            return ms174Id;
        }, new Void[0]);
        return uploadId;
    }

    @Override
    public FeeSpecialAddFeeItemViewModel getNewOrCachedFeeAgreement(final String feeItemTid){
        // Caches one item view model per fee item id in the parent's map. On a miss it creates an
        // edit-specific FeeSpecialEditFeeItemViewModel, so repeated calls with the same id return
        // the same instance.
        FeeSpecialAddFeeItemViewModel item = mMS175IdAndMs174Map.get(feeItemTid);
        if (item==null){
            mMS175IdAndMs174Map.put(feeItemTid,item = new FeeSpecialEditFeeItemViewModel(this, getSelectedFeeItem(feeItemTid)));
        }
        return item;
    }

    public MS355_SpecialFeeEntity getMS355Entity() {
        return mMS355Entity;
    }

    public String getFeeStatus() {
        return mFeeStatus;
    }

    public void deleteAndUpload(){
        // A new random id keeps these deletions in an upload batch of their own, which is then
        // passed to the upload service under "FeeAgreement".
        String uploadId = RandomUtils.getRrandomUUID();
        deleteOnly(uploadId,getMS355Id());

        SyncService.startUploadDataService(VSfaApplication.getInstance(), "FeeAgreement", uploadId);
    }

}
