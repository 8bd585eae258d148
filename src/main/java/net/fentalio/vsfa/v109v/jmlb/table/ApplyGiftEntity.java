package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 可兑换礼品(礼品目录行; GiftCount 为本次选择或申请的数量)
 */
public class ApplyGiftEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS202_Gift";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getGiftName() {
        return this.getValueNoNull("GiftName");
    }

    public void setGiftName(String giftName) {
        this.setValue("GiftName", giftName);
    }

    public String getPrice() {
        return this.getValueNoNull("Price");
    }

    public void setPrice(String price) {
        this.setValue("Price", price);
    }

    public String getAvaliableStock() {
        return this.getValueNoNull("AvaliableStock");
    }

    public void setAvaliableStock(String avaliableStock) {
        this.setValue("AvaliableStock", avaliableStock);
    }

    public String getGiftCount() {
        return this.getValueNoNull("GiftCount");
    }

    public void setGiftCount(String giftCount) {
        this.setValue("GiftCount", giftCount);
    }

    public static class DAO extends BaseEntityDao<ApplyGiftEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * @param giftType the gift type of the catalogue rows
         */
        public List<ApplyGiftEntity> getList(int sqlResId, String giftType) {
            return getListByArgs(sqlResId, giftType);
        }

        public List<ApplyGiftEntity> getGiftsByApplyId(int sqlResId, String applyID) {
            return getListByArgs(sqlResId, applyID);
        }
    }
}
