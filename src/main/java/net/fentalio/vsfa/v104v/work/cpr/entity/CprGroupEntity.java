package net.fentalio.vsfa.v104v.work.cpr.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;

/**
 * 今日拜访的关怀分组（RS28）：一个“对象组-CPR 组”（RS27）按客户组配给拜访，
 * 带出现的位置（Place 0/1/2）和采集方式（ModeKey）
 */
public class CprGroupEntity extends RS27_CPRObjectGroup_CPRGroupEntity {

    public String getRS28_TID() {
        return getValue("RS28_TID");
    }

    public String getRS27_TID() {
        return getValue("RS27_TID");
    }

    @Override
    public String getTID() {
        return getRS27_TID();
    }

    public String getPlace() {
        return getValue("Place");
    }

    /**
     * 02 对象可选且必填，03 对象可选，其他为对象整体采集
     */
    public CprCollectMode getModeKey() {
        String modeKey = getValue("ModeKey");
        if ("02".equals(modeKey)) return CprCollectMode.MODE_02_对象可选_必填;
        if ("03".equals(modeKey)) return CprCollectMode.MODE_03_对象可选;
        return CprCollectMode.MODE_01_对象整体;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public static CprGroupEntity fromJson(String json) {
        return JsonUtils.fromJson(json, CprGroupEntity.class);
    }

    public static class DAO extends BaseEntityDao<CprGroupEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * 客户所在的关怀客户组配的关怀分组
         */
        public List<CprGroupEntity> getListByCategoryGroupID(String cprCategoryCustomerGroupID) {
            return getListByArgs(R.string.sql_get_cpr_group_list_by_customer_group, cprCategoryCustomerGroupID);
        }

        /**
         * 客户所属的各客户组配给该账号的关怀分组
         */
        public List<CprGroupEntity> getList(String accountID, String customerID) {
            return getListByArgs(R.string.sql_get_cpr_group_list_by_customer, accountID, customerID);
        }
    }
}
