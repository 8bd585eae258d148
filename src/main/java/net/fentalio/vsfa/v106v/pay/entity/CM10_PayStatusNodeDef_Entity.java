/*
 * Wraps one pay status node definition as key-value data whose getters read the current node name
 * and the next node. Its Dao loads these definitions in two ways: as a map for one pay management
 * definition key, or as a single node looked up by the current node name.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class CM10_PayStatusNodeDef_Entity extends BaseEntity
{
    public CM10_PayStatusNodeDef_Entity(){

    }
    /**
     * 当前流程节点名称
     * @return
     */
    public String getCurrentNodeName(){
        return getValue("CurrentNodeName");
    }
    /**
     * 下一个流程节点
     * @return
     */
    public String getNextNode(){
        return getValue("NextNode");
    }

    public static class Dao extends BaseEntityDao<CM10_PayStatusNodeDef_Entity> {
        public Dao(Context context) {
            super(context);
        }

        public Map<String,CM10_PayStatusNodeDef_Entity> getAllNode(String PayManagementDefKey){
            return getMap(PayManagementDefKey,R.string.getAllNode);
        }
        /**
         * Returns null when the query yields no rows, and only the first row when several match.
         */
        public CM10_PayStatusNodeDef_Entity getNodeByNowNode(String currentNodeName){
            List<CM10_PayStatusNodeDef_Entity> list = getList(R.string.getNodeByNowNode,currentNodeName);
            if(list == null || list.isEmpty()){
                return null;
            }
            return list.get(0);
        }
    }
}
