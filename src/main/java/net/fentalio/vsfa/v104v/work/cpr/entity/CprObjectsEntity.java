package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * 关怀分组的采集对象（对象组下的一级、二级对象）
 */
public class CprObjectsEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS26_CPRObjectGroup_CPRObject";

    public String getMS51_TID() {
        return getValue("MS51_TID");
    }

    public void setMS51_TID(String value) {
        setValue("MS51_TID", value);
    }

    public String getObject1ID() {
        return getValue("Object1ID");
    }

    public void setObject1ID(String value) {
        setValue("Object1ID", value);
    }

    public String getObject1Name() {
        return getValue("Object1Name");
    }

    public void setObject1Name(String value) {
        setValue("Object1Name", value);
    }

    public String getObject1TypeKey() {
        return getValue("Object1TypeKey");
    }

    public void setObject1TypeKey(String value) {
        setValue("Object1TypeKey", value);
    }

    public String getObject2ID() {
        return getValue("Object2ID");
    }

    public void setObject2ID(String value) {
        setValue("Object2ID", value);
    }

    public String getObject2Name() {
        return getValue("Object2Name");
    }

    public void setObject2Name(String value) {
        setValue("Object2Name", value);
    }

    public String getObject2TypeKey() {
        return getValue("Object2TypeKey");
    }

    public void setObject2TypeKey(String value) {
        setValue("Object2TypeKey", value);
    }

    public static class DAO extends BaseEntityDao<CprObjectsEntity> {
        public DAO(Context context) {
            super(context);
        }


        public List<CprObjectsEntity> getCprObjectEntityList(String cprObjectGroupID) {
            return getListByArgs(R.string.sql_get_cpr_object_list_by_object_group, cprObjectGroupID);
        }
    }
}
