package net.fentalio.vsfa.v113v.fee.lh;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of TS155_FeeAgreementTagDetail: a fee tag of an agreement line.
 */
public class TS155_FeeAgreementTagDetailEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS155_FeeAgreementTagDetail";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setFeeAgreementDtlID(String value) { this.setValue("FeeAgreementDtlID", value); }
    public void setFeeAgreementID(String value) { this.setValue("FeeAgreementID", value); }
    public void setFeeTagKey(String value) { this.setValue("FeeTagKey", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }

    public static class DAO extends BaseEntityDao<TS155_FeeAgreementTagDetailEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The fee tags that a line can take (SCM04 C267). */
        public static List<KeyValueEntity> getTagKeyAndNameList() {
            return SCM04_LesseeKey.getKeyValueEntityList("C267");
        }

        public void save(TS155_FeeAgreementTagDetailEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS155_FeeAgreementTagDetailEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
