package net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

import java.util.List;

/**
 * An object row of a CPR object group: object1 and, below it, an optional object2, with the MS51 object row and the RS26 relation.
 */
public class CprObjectsEntity extends BaseEntity {

    public String getMS51_TID() {
        return getValue("MS51_TID");
    }

    public String getObject1ID() {
        return getValue("Object1ID");
    }

    public String getObject1Name() {
        return getValue("Object1Name");
    }

    public String getObject1TypeKey() {
        return getValue("Object1TypeKey");
    }

    public String getObject2ID() {
        return getValue("Object2ID");
    }

    public String getObject2Name() {
        return getValue("Object2Name");
    }

    public String getObject2TypeKey() {
        return getValue("Object2TypeKey");
    }

    public String getRS26_TID() {
        return getValue("RS26_TID");
    }

    public static class DAO extends BaseEntityDao<CprObjectsEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The objects of the object group, in their configured order. */
        public List<CprObjectsEntity> getCprObjectEntityList(String cprObjectGroupID) {
            return getListByArgs(R.string.sql_get_cpr_object_list_by_object_group_id, cprObjectGroupID);
        }
    }
}
