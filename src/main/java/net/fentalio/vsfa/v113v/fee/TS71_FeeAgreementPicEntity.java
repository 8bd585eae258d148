package net.fentalio.vsfa.v113v.fee;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * One row of TS71_FeeAgreementPic: a photo of a fee agreement (MS174), read by agreement or by
 * customer.
 */
public class TS71_FeeAgreementPicEntity extends net.fentalio.vsfa.v104v.work.entity.TS71_FeeAgreementPicEntity {
    public static final String TABLE_NAME = "TS71_FeeAgreementPic";

    public static class Dao extends BaseEntityDao<TS71_FeeAgreementPicEntity> {
        public Dao(Context context) {
            super(context);
        }

        public void save(TS71_FeeAgreementPicEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<TS71_FeeAgreementPicEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }

        public List<TS71_FeeAgreementPicEntity> getAllList() {
            return getListByArgs(R.string.sql_get_ts71_list_all);
        }

        /** The photos of the customer's agreements. */
        public List<TS71_FeeAgreementPicEntity> getList(String customerId) {
            return getListByArgs("SELECT P.* FROM TS71_FeeAgreementPic AS P INNER JOIN MS174_FeeAgreement AS M ON M.TID = P.FeeAgreementID AND M.IsDelete = 0 WHERE P.IsDelete = 0 AND M.CustomerID = ?1 ORDER BY CAST(P.Sequence AS INTEGER)", customerId);
        }

        public List<TS71_FeeAgreementPicEntity> getItemsByMs174Tid(String ms174Tid) {
            return getListByArgs("SELECT * FROM TS71_FeeAgreementPic WHERE IsDelete = 0 AND FeeAgreementID = ?1 ORDER BY CAST(Sequence AS INTEGER)", ms174Tid);
        }
    }
}
