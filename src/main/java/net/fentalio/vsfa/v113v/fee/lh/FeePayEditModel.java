/*
 * Extends the add model so it can load and resave an existing fee-pay application. initModelAsync
 * runs the add model's setup first. It then loads the application by the id in the bundle and, if
 * found, its photos and remark. Saving runs SaveAsyncTaskEx, which changes the repeat check so it
 * ignores the record being edited. Before the base save writes new rows, it also queues deletion
 * of the old application, fee-id and picture rows, so an edit replaces rows rather than updating
 * them.
 */
package net.fentalio.vsfa.v113v.fee.lh;

import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS132_FeePlayApplyFeeIDEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;

class FeePayEditModel extends FeePayAddModel{
    public static final String EXTRA_KEY_STR_MS311_ID = "MS311.TID";
    private String mMS311Id;
    protected MS311_FeePlayApplyEntity mMS311_FeePlayApplyEntity;
    protected String mRemark;

    /**
     * This list is separate from the activity's list; FeePayEditActivity copies it in
     * onModelReady.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    public CharSequence getApplyRemark() {
        return mRemark;
    }

    public String getMS311Id() {
        return mMS311Id;
    }

    public MS311_FeePlayApplyEntity getMS311_FeePlayApplyEntity() {
        return mMS311_FeePlayApplyEntity;
    }

    public List<PhotoPanelEntity> getTakedPhotoList() {
        return mTakedPhotoList;
    }

    @Override
    public void initModelAsync(Bundle savedInstanceState) throws Exception {
        super.initModelAsync(savedInstanceState);

        mMS311Id = savedInstanceState.getString(EXTRA_KEY_STR_MS311_ID);
        mMS311_FeePlayApplyEntity = new MS311_FeePlayApplyEntity.DAO(VSfaApplication.getInstance()).getItemByMs311Id(mMS311Id);
        // When no row is found, the id stays set, the list stays empty and the remark stays null,
        // and the activity then reports the error.
        if(mMS311_FeePlayApplyEntity != null) {
            List<TS133_FeePlayApplyPicEntity> picEntityList = new TS133_FeePlayApplyPicEntity.DAO(VSfaApplication.getInstance())
                    .getByMS311Tid(mMS311Id);
            for (TS133_FeePlayApplyPicEntity item : picEntityList) {
                mTakedPhotoList.add(new PhotoPanelEntity(item.getPhotoURL()));
            }
            mRemark = mMS311_FeePlayApplyEntity.getApplyRemark();
        }
    }

    public void save(FeePayEditActivity activity) {
        new SaveAsyncTaskEx(activity, this).execute();
    }

    protected static class SaveAsyncTaskEx extends SaveAsyncTask{
        private static final String TAG = "FeePayEditModel.SaveAsyncTaskEx";

        protected FeePayEditModel mModel;

        public SaveAsyncTaskEx(FeePayEditActivity activity, FeePayEditModel dataModel) {
            super(activity, dataModel);
            mModel = dataModel;
        }

        /**
         * Returns true and stores the exception when the agreement already has a different local
         * application for the month, or when the online check throws KnownException. For example,
         * a local tid "B" while editing "A" counts as a repeat, while a local tid "A" goes on to
         * the online check. Other exception types propagate.
         */
        @Override
        protected boolean checkIsRepeatOnlineSync(FeePayAddActivity activity, String monthId) throws Exception {
            try {
                String ms174Id = activity.requireDataModel().getMs174Id();
                String currentFeePayTid = MS311_FeePlayApplyEntity.DAO.getCurrentFeePayTid4LH(ms174Id, monthId);
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(currentFeePayTid) && !mModel.getMS311Id().equals(currentFeePayTid)) {
                    throw new AsyncGetInterface4.KnownException("此协议本月已举证费用发放申请！");
                }
                // The response is requested only for the exceptions it may raise; the returned
                // value is unused.
                new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                        .setActionName("FeeAgreement.FeePlay.FeePlayRepeatCheck")
                        .addRequestParams("FeeAgreementID", ms174Id)
                        .addRequestParams("MonthId", monthId)
                        .addRequestParams("MS311Id", mModel.getMS311Id())
                        .request(FeePayAddModel.ApiResponse.class);
            }catch(AsyncGetInterface4.KnownException e)
            {
                LogEx.w(TAG, SaveAsyncTask.class.getSimpleName(), "checkIsRepeat", e);
                mLastExceptionMessage = e;
                return true;
            }
            return false;
        }

        public void deleteOldData()
        {
            // This requires a loaded application, since the old TID comes from it.
            String oldMS311Tid = mModel.getMS311_FeePlayApplyEntity().getTID();
            // Each DAO delete's return value becomes upload data, and all three go into the same
            // task id, mTaskId.
            SyncTaskManager.createUploadData(mTaskId, "MS311_FeePlayApply", MS311_FeePlayApplyEntity.DAO.deleteByMs311Id(oldMS311Tid));
            SyncTaskManager.createUploadData(mTaskId, "TS132_FeePlayApplyFeeID", TS132_FeePlayApplyFeeIDEntity.DAO.deleteByMs311Id(oldMS311Tid));
            SyncTaskManager.createUploadData(mTaskId, "TS133_FeePlayApplyPic", TS133_FeePlayApplyPicEntity.DAO.deleteByMs311Id(oldMS311Tid));
        }

        @Override
        protected List<TS133_FeePlayApplyPicEntity> doInBackground_Save2DB(FeePayAddActivity activity, String monthId) throws Exception {
            // Runs before the base save, so the deletions are queued ahead of the new rows in the
            // same task.
            deleteOldData();
            return super.doInBackground_Save2DB(activity, monthId);
        }
    }
}
