package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS152_IdeaFeePic: a photo of a creative display-stack fee report (MS343).
 */
public class TS152_IdeaFeePicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS152_IdeaFeePic";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getPhotoURL() { return this.getValueNoNull("PhotoURL"); }
    public void setIdeaFeeID(String value) { this.setValue("IdeaFeeID", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setPhotoType(String value) { this.setValue("PhotoType", value); }
    public void setPhotoURL(String value) { this.setValue("PhotoURL", value); }
    public void setSequence(String value) { this.setValue("Sequence", value); }

    public static class DAO extends BaseEntityDao<TS152_IdeaFeePicEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS152_IdeaFeePicEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS152_IdeaFeePicEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
