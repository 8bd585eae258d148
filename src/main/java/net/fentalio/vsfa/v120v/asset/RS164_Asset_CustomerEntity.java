package net.fentalio.vsfa.v120v.asset;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of RS164_Asset_Customer: which customer an asset (MS184) stands at.
 */
public class RS164_Asset_CustomerEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS164_Asset_Customer";

    public void setTID(String value) { this.setValue("TID", value); }

    public static class DAO extends BaseEntityDao<RS164_Asset_CustomerEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(RS164_Asset_CustomerEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<RS164_Asset_CustomerEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
