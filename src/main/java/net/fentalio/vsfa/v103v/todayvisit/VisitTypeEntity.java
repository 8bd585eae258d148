package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;

/**
 * A visit type (key and name) that a customer can be visited with; it is handed to the visit
 * screen as JSON, and it decides which work steps that visit has.
 */
public class VisitTypeEntity extends BaseEntity
{
    public String getVisitTypeKey()
    {
        return getValue("KEY");
    }

    public String getVisitTypeName()
    {
        return getValue("NAME");
    }

    public void setVisitTypeName(String value) {
        setValue("NAME", value);
    }

    public String toJson() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : getValues().keySet()) {
            map.put(key, getValue(key));
        }
        return JsonUtils.toJson(map);
    }

    public static VisitTypeEntity fromJson(String json) {
        Map<String, String> map = JsonUtils.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        if (map == null) return null;
        VisitTypeEntity entity = new VisitTypeEntity();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            entity.setValue(entry.getKey(), entry.getValue());
        }
        return entity;
    }

    /** The keys of the work steps that a visit of this type has, in order. */
    public static List<String> getSteps(String visitTypeKey) {
        return DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_visit_type_step_list, visitTypeKey));
    }

    public static class Dao extends BaseEntityDao<VisitTypeEntity> {

        public Dao(Context context) {
            super(context);
        }

        public List<VisitTypeEntity> getEntitys()
        {
            return super.getList(R.string.get_visit_type_list, new Object[0]);
        }

        /** The visit types of the customer's visit group (all types when none are bound). */
        public List<VisitTypeEntity> getEntitys(String customerID)
        {
            return super.getListByArgs(R.string.sql_get_visit_type_list_by_customer, customerID);
        }

        public List<VisitTypeEntity> getEntitysByGroupID(String visitTypeCustomerGroupID)
        {
            return super.getListByArgs(R.string.sql_get_visit_type_list_by_group, visitTypeCustomerGroupID);
        }
    }

}
