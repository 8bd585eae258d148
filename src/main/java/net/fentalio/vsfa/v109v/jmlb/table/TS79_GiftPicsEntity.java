package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 礼品图片
 */
public class TS79_GiftPicsEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS79_GiftPics";

    public String getTID() {
        return this.getValueNoNull("TID");
    }

    public void setTID(String tID) {
        this.setValue("TID", tID);
    }

    public String getGiftID() {
        return this.getValueNoNull("GiftID");
    }

    public void setGiftID(String giftID) {
        this.setValue("GiftID", giftID);
    }

    public String getGiftPicURL() {
        return this.getValueNoNull("GiftPicURL");
    }

    public void setGiftPicURL(String giftPicURL) {
        this.setValue("GiftPicURL", giftPicURL);
    }

    public String getSequence() {
        return this.getValueNoNull("Sequence");
    }

    public void setSequence(String sequence) {
        this.setValue("Sequence", sequence);
    }

    public String getIsDelete() {
        return this.getValueNoNull("IsDelete");
    }

    public void setIsDelete(String isDelete) {
        this.setValue("IsDelete", isDelete);
    }

    public static class DAO extends BaseEntityDao<TS79_GiftPicsEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<TS79_GiftPicsEntity> getListByArgs(int sqlResId, String giftID) {
            return super.getListByArgs(sqlResId, giftID);
        }
    }
}
