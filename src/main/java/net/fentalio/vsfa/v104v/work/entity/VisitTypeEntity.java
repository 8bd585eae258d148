/*
 * Maps the rows of the visit type list query to entities, reading each key and display name from
 * the KEY and NAME columns. The nested Dao runs that query with no arguments.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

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
    
    public static class Dao extends BaseEntityDao<VisitTypeEntity> {

        public Dao(Context context) {
            super(context);
        }
        
        public List<VisitTypeEntity> getEntitys()
        {
            return super.getList(R.string.get_visit_type_list, new Object[0]);
        }
        
    }

}
