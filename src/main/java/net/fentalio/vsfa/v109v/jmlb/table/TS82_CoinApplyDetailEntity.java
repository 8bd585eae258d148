package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;

/**
 * 兑换申请单明细(礼品及数量)
 */
public class TS82_CoinApplyDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS82_CoinApplyDetail";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getApplyID() {
        return this.getValueNoNull("ApplyID");
    }

    public void setApplyID(String applyID) {
        this.setValue("ApplyID", applyID);
    }

    public String getGiftID() {
        return this.getValueNoNull("GiftID");
    }

    public void setGiftID(String giftID) {
        this.setValue("GiftID", giftID);
    }

    public String getGiftCount() {
        return this.getValueNoNull("GiftCount");
    }

    public void setGiftCount(String giftCount) {
        this.setValue("GiftCount", giftCount);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<TS82_CoinApplyDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(List<TS82_CoinApplyDetailEntity> list) {
            try {
                super.save(TABLE_NAME, list);
            } catch (Exception ex) {
                LogEx.w(TABLE_NAME, ex);
                throw new RuntimeException(ex);
            }
        }
    }
}
