package net.fentalio.vsfa.v102v.customer.jml;

import android.content.Context;
import java.util.List;
import com.sylatia.datasync2.SyncTaskManager;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 客户渠道变更申请（MS317_CustomerChannelModify），审核通过后才改客户的渠道
 */
public class MS317_CustomerChannelModifyEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS317_CustomerChannelModify";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getOldChannel() {
        return getValue("OldChannel");
    }

    public void setOldChannel(String value) {
        setValue("OldChannel", value);
    }

    public String getNewChannel() {
        return getValue("NewChannel");
    }

    public void setNewChannel(String value) {
        setValue("NewChannel", value);
    }

    public String getApplyAccountID() {
        return getValue("ApplyAccountID");
    }

    public void setApplyAccountID(String value) {
        setValue("ApplyAccountID", value);
    }

    public String getApplyPersonID() {
        return getValue("ApplyPersonID");
    }

    public void setApplyPersonID(String value) {
        setValue("ApplyPersonID", value);
    }

    public String getApplyDateTime() {
        return getValue("ApplyDateTime");
    }

    public void setApplyDateTime(String value) {
        setValue("ApplyDateTime", value);
    }

    public String getAuditStatus() {
        return getValue("AuditStatus");
    }

    public void setAuditStatus(String value) {
        setValue("AuditStatus", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<MS317_CustomerChannelModifyEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS317_CustomerChannelModifyEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS317_CustomerChannelModifyEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }

        /**
         * 保存一条渠道变更申请，并放入上传队列
         */
        public static void saveAndUpload(String syncID, String customerID, String oldChannel, String newChannel) {
            MS317_CustomerChannelModifyEntity entity = new MS317_CustomerChannelModifyEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setCustomerID(customerID);
            entity.setOldChannel(oldChannel);
            entity.setNewChannel(newChannel);
            entity.setApplyAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            entity.setApplyPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            entity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
            entity.setAuditStatus("01");
            entity.setIsDelete("0");
            new DAO(VSfaApplication.getInstance()).save(entity);
            SyncTaskManager.createUploadData(syncID, TABLE_NAME, entity.getTID());
        }
    }
}
