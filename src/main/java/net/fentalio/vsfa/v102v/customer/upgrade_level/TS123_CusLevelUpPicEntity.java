package net.fentalio.vsfa.v102v.customer.upgrade_level;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 客户等级升级申请的举证照片（TS123_CusLevelUpPic）
 */
public class TS123_CusLevelUpPicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS123_CusLevelUpPic";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getMS288ID() {
        return getValue("MS288ID");
    }

    public void setMS288ID(String value) {
        setValue("MS288ID", value);
    }

    public String getPhotoURL() {
        return getValue("PhotoURL");
    }

    public void setPhotoURL(String value) {
        setValue("PhotoURL", value);
    }

    public String getSequence() {
        return getValue("Sequence");
    }

    public void setSequence(String value) {
        setValue("Sequence", value);
    }

    public static class DAO extends BaseEntityDao<TS123_CusLevelUpPicEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(TS123_CusLevelUpPicEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<TS123_CusLevelUpPicEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
