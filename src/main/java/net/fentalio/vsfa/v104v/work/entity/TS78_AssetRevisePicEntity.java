/*
 * Builds rows for the TS78_AssetRevisePic table, each a picture linked to an asset revision record
 * through AssetReviseRecID, by writing string values under fixed column keys. The nested DAO then
 * writes a batch of these entities to that table.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class TS78_AssetRevisePicEntity extends BaseEntity
{
    public static final String TABLE_NAME = "TS78_AssetRevisePic";
	
	public void setTID(String value){
        setValue("TID",value);
    }
    public void setAssetReviseRecID(String value){
        setValue("AssetReviseRecID",value);
    }
    public void setPhotoURL(String value){
        setValue("PhotoURL",value);
    }
    public void setPhotoTypeKey(String value){
        setValue("PhotoTypeKey",value);
    }
    public void setSequence(String value){
        setValue("Sequence",value);
    }
    public void setIsDelete(String value){
        setValue("IsDelete",value);
    }
    public void setPhotoDateTime(String value){//图片拍摄日期
        setValue("PhotoDateTime",value);
    }

    public static class DAO extends BaseEntityDao<TS78_AssetRevisePicEntity>
    {
        public DAO(Context context)
        {
            super(context);
        }

        /**
         * Passes TABLE_NAME to the base save so callers never name the table themselves; any
         * failure in the base class reaches the caller as Exception.
         */
        public void save(List<TS78_AssetRevisePicEntity> items) throws Exception
        {
            save(TABLE_NAME, items);
        }
    }
}
