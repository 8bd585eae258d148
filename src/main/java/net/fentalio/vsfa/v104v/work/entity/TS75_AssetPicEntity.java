/*
 * Reads asset photo links from TS75_AssetPic. getList loads the rows for one rs87_tid through the
 * SQL under sql_get_ts75_photo, and save writes a list back under TABLE_NAME.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 资产照片关联表
 * */
public class TS75_AssetPicEntity extends BaseEntity {
    public static final String TABLE_NAME = "TS75_AssetPic";

    public String getPhotoURL() {
        // PhotoURL is the only value this entity exposes.
        return getValueNoNull("PhotoURL");
    }
    public static class DAO extends BaseEntityDao<TS75_AssetPicEntity>{
        public DAO(Context context){
            super(context);
        }

        public List<TS75_AssetPicEntity> getList(String rs87_tid){
            return super.getListByArgs(R.string.sql_get_ts75_photo ,rs87_tid);
        }

        public void save(List<TS75_AssetPicEntity> list) throws Exception{
            // Any exception from the base save reaches the caller.
            save(TABLE_NAME, list);
        }
    }
}
