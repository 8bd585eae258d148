package net.fentalio.vsfa.v113v.fee;

import android.content.Context;

import java.util.List;

import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS177_FeeProduct: a product that a fee item can be paid out (兑现) in.
 */
public class MS177_FeeProductEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS177_FeeProduct";

    public void setTID(String value) { this.setValue("TID", value); }
    public String getPrice() { return this.getValueNoNull("Price"); }
    public String getProductName() { return this.getValueNoNull("ProductName"); }

    /** A tree node for the product pickers: id TID, name ProductName, tag this entity. */
    public NLevelRecyclerTreeView.NLevelTreeNode newTreeNode() {
        return new NLevelRecyclerTreeView.NLevelTreeNode(getTID(), getProductName()).setTag(this);
    }

    public static class DAO extends BaseEntityDao<MS177_FeeProductEntity> {
        public DAO(Context context) {
            super(context);
        }

        public List<MS177_FeeProductEntity> getList() {
            return getEnabledList();
        }

        public List<MS177_FeeProductEntity> getEnabledList() {
            return getListByArgs("SELECT * FROM MS177_FeeProduct WHERE IsDelete = 0 AND IsEnabled = 1 ORDER BY ProductNumber ASC");
        }

        /** Disabled products too, so that agreements made before still show theirs. */
        public List<MS177_FeeProductEntity> getNoDeleteList() {
            return getListByArgs("SELECT * FROM MS177_FeeProduct WHERE IsDelete = 0 ORDER BY ProductNumber ASC");
        }

        public List<MS177_FeeProductEntity> getListByFeeTagKey(String feeTagKey) {
            return getListByArgs("SELECT * FROM MS177_FeeProduct WHERE IsDelete = 0 AND IsEnabled = 1 AND FeeTagKey = ?1 ORDER BY ProductNumber ASC", feeTagKey);
        }

        public void save(MS177_FeeProductEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS177_FeeProductEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
