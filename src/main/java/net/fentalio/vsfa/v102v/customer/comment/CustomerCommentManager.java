/*
 * Handles a customer's open comments during a visit. It reads open comments for a customer, maps
 * status codes to labels and colours, shows a numbered reminder, and tracks which comments the
 * user ticked. Tick state lives in a per-visit State that is cached in a static map, stored as
 * JSON through BaseState and reloaded whenever a State is rebuilt. save2db turns each ticked
 * comment into a log row, marks the comment processed, and queues both for upload under the visit
 * record ID.
 */
package net.fentalio.vsfa.v102v.customer.comment;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class CustomerCommentManager {
    public static final String CUSTOMER_COMMENT_STATUS_01_待处理 = "01";
    public static final String CUSTOMER_COMMENT_STATUS_02_驳回待处理 = "02";
    /** 存储到数据库*/
    public static final String CUSTOMER_COMMENT_STATUS_03_已处理 = "03";
    public static final String CUSTOMER_COMMENT_STATUS_04_已完成 = "04";
    public static final String CUSTOMER_COMMENT_STATUS_05_已取消 = "05";

    /**
     * Returns only undeleted comments in status 01 or 02 for the customer, as filtered by the DAO
     * query.
     */
    public static List<MS258_CusCommentEntity> getCommentList(String customerId) {
        return new MS258_CusCommentEntity.DAO(VSfaApplication.getInstance()).getListByCustomerId(customerId);
    }

    public static CharSequence getStatusDisplayName(String status) {
        // Switching on a null status throws NullPointerException; setTextViewStyle avoids this by
        // first passing the status through valueOfNoNull.
        switch (status) {
            case CUSTOMER_COMMENT_STATUS_01_待处理:
                return "待处理";
            case CUSTOMER_COMMENT_STATUS_02_驳回待处理:
                return "被驳回";
            case CUSTOMER_COMMENT_STATUS_03_已处理:
                return "已处理";
            case CUSTOMER_COMMENT_STATUS_04_已完成:
                return "已完成";
            case CUSTOMER_COMMENT_STATUS_05_已取消:
                return "已取消";
            default:
                // An unknown code is shown after the label, so "99" displays as "未知99".
                return "未知" + status;
        }
    }

    public static void setTextViewStyle(android.widget.TextView textView, String status) {
        textView.setText(CustomerCommentManager.getStatusDisplayName(TextUtils.valueOfNoNull(status)));
        int colorId;
        switch (TextUtils.valueOfNoNull(status)) {
            case CUSTOMER_COMMENT_STATUS_01_待处理:
                colorId = R.color.status_color_light_normal;
                break;
            case CUSTOMER_COMMENT_STATUS_02_驳回待处理:
                colorId = R.color.status_color_light_overdue;
                break;
            case CUSTOMER_COMMENT_STATUS_03_已处理:
                colorId = R.color.status_color_light_blue;
                break;
            // Completed, cancelled and unknown codes share the overdue colour with rejected ones.
            default:
                colorId = R.color.status_color_light_overdue;
                break;
        }
        textView.setTextColor(ResourceUtils.getColor(colorId));
    }

    public static void showReminder(Context context, String customerId) {
        List<MS258_CusCommentEntity> list = CustomerCommentManager.getCommentList(customerId);
        // No dialog is shown when the customer has no open comments.
        if(list.isEmpty()){
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Items are numbered from 1, so two comments give "1. A\n2. B\n".
            sb.append(i+1).append(". ").append(list.get(i).getCommentContent()).append('\n');
        }
        MessageUtils.showOkMessageBox(context,"待处理事项",sb);
    }

    //region 逻辑状态类
    private static final Map<String, State> sVisitRecordIdAndStateMap = new HashMap<>();

    public static void clearVisitState(String visitRecordId){
        sVisitRecordIdAndStateMap.remove(visitRecordId);
    }

    /**
     * Creates and caches the State on first use, so repeated calls for a visit return the same
     * instance and share tick changes.
     */
    public static State getVisitState(String visitRecordId){
        State state = sVisitRecordIdAndStateMap.get(visitRecordId);
        if(state==null){
            state=new State(visitRecordId);
            sVisitRecordIdAndStateMap.put(visitRecordId,state);
        }

        return state;
    }

    public static class State extends BaseState{

        private final String mVisitRecordId;
        private final Map<String,String> mHadCheckedIdAndStatusMap = new HashMap<>();
        public State(String visitRecordId){
            // Stored data is keyed by visit record ID within BaseState's "CustomerCommentManager"
            // store.
            super(VSfaApplication.getInstance(), "CustomerCommentManager");
            mVisitRecordId = visitRecordId;
            // Reloads any ticks saved for this visit, passing an empty map as the fallback when
            // nothing is stored.
            mHadCheckedIdAndStatusMap.putAll(JsonUtils.<HashMap<String,String>>fromJson(
                    getString(visitRecordId,null),new TypeToken<HashMap<String,String>>(){}.getType(),new HashMap<String,String>())
            );
        }
        /**
         * Records the comment's status at the moment it was ticked, which is later written as
         * BeforeStatus; unticking drops the entry.
         */
        public void setChecked(MS258_CusCommentEntity entity,boolean isChecked){
            if(isChecked){
                mHadCheckedIdAndStatusMap.put(entity.getTID(),entity.getStatus());
            }else{
                mHadCheckedIdAndStatusMap.remove(entity.getTID());
            }
            // Each change is committed immediately, so the stored JSON follows the map after every
            // tick.
            putObjectAsJson(mVisitRecordId,mHadCheckedIdAndStatusMap).commit();
        }

        public boolean isChecked(MS258_CusCommentEntity entity){
            return mHadCheckedIdAndStatusMap.containsKey(entity.getTID());
        }

        public void save2db() throws Exception {
            // Nothing is written in the mode checked by isTheCheXiaoMode, or when no comment was
            // ticked.
            if(VSfaConfig.isTheCheXiaoMode()){
                return;
            }
            if(mHadCheckedIdAndStatusMap.isEmpty()){
                return;
            }
            TS105_CusCommentLogEntity.DAO dao = new TS105_CusCommentLogEntity.DAO(VSfaApplication.getInstance());
            int sequence = 0;
            for(Map.Entry<String,String> entry : mHadCheckedIdAndStatusMap.entrySet()){
                String cusCommentID = entry.getKey();
                String beforeStatus = entry.getValue();
                TS105_CusCommentLogEntity entity = new TS105_CusCommentLogEntity();
                // getFixedUUID receives the visit record ID and a counter starting at 0, so three
                // ticked comments use positions 0, 1 and 2.
                entity.setTID(RandomUtils.getFixedUUID(mVisitRecordId, sequence++));
                entity.setIsDelete("0");
                entity.setOptAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
                entity.setOptPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                entity.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                entity.setOptDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                entity.setCusCommentID(cusCommentID);
                entity.setBeforeStatus(beforeStatus);
                // Every logged change ends in status 03, whatever the before status was.
                entity.setAfterStatus(CUSTOMER_COMMENT_STATUS_03_已处理);
                dao.save(entity);
                SyncTaskManager.createUploadData(mVisitRecordId, "TS105_CusCommentLog", entity.getTID());

                // ?1 and ?2 bind to the array below by position: the TID first and the new status
                // second, even though ?2 appears earlier in the SQL.
                String updateStatusSql = "UPDATE " + MS258_CusCommentEntity.TABLE_NAME + " SET "
                        + "Status = ?2 WHERE "
                        + "TID = ?1 AND "
                        + "IsDelete = 0;";
                DBHelper.execSQLByArgs(updateStatusSql, new Object[]{cusCommentID, CUSTOMER_COMMENT_STATUS_03_已处理});
                // The updated comment is queued for upload under the same visit record ID as its
                // log row.
                SyncTaskManager.createUploadData(mVisitRecordId, MS258_CusCommentEntity.TABLE_NAME, cusCommentID);
            }
        }
    }
    //endregion
}
