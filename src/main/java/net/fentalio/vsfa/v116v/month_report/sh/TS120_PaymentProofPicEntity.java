package net.fentalio.vsfa.v116v.month_report.sh;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS120_PaymentProofPic: a photo of a payment proof (MS286).
 */
public class TS120_PaymentProofPicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS120_PaymentProofPic";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getPhotoURL() { return this.getValueNoNull("PhotoURL"); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setMS286ID(String value) { this.setValue("MS286ID", value); }
    public void setPhotoURL(String value) { this.setValue("PhotoURL", value); }
    public void setSequence(String value) { this.setValue("Sequence", value); }

    public static class DAO extends BaseEntityDao<TS120_PaymentProofPicEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(TS120_PaymentProofPicEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS120_PaymentProofPicEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
