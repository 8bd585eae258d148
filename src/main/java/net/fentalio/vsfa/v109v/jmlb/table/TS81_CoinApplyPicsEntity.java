package net.fentalio.vsfa.v109v.jmlb.table;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;

/**
 * 兑换申请单照片
 */
public class TS81_CoinApplyPicsEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS81_CoinApplyPics";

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

    public String getApplyPicURL() {
        return this.getValueNoNull("ApplyPicURL");
    }

    public void setApplyPicURL(String applyPicURL) {
        this.setValue("ApplyPicURL", applyPicURL);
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

    public static class DAO extends BaseEntityDao<TS81_CoinApplyPicsEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<TS81_CoinApplyPicsEntity> getPicListByApplyId(int sqlResId, String applyID) {
            return getListByArgs(sqlResId, applyID);
        }

        public void save(List<TS81_CoinApplyPicsEntity> list) {
            try {
                super.save(TABLE_NAME, list);
            } catch (Exception ex) {
                LogEx.w(TABLE_NAME, ex);
                throw new RuntimeException(ex);
            }
        }
    }
}
