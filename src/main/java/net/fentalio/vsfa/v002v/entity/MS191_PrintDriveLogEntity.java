package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

/**
 * 打印日志 (MS191_PrintDriveLog): one print job with the printer and the phone that printed it.
 */
public class MS191_PrintDriveLogEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS191_PrintDriveLog";

    public static class Dao extends BaseEntityDao<MS191_PrintDriveLogEntity> {
        public Dao(Context context) {
            super(context);
        }

        public String save(MS191_PrintDriveLogEntity entity) {
            return super.save(TABLE_NAME, entity);
        }
    }
}
