/*
 * Maps a row of the MS214_SalePut table to typed accessors, each reading or writing the column of
 * the same name through BaseEntity. The status text comes from MS214_SalePutStatus, and the
 * product summary is fetched once from TS87_SalePutProductEntity.DAO and cached. The nested DAO
 * loads single records and lists with SQL held in string resources. The list queries share one
 * query, passing a person account, a state flag, joined state keys and a date range as positional
 * arguments.
 */
package net.fentalio.vsfa.v114v.jmlxlsb;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterOptions;
import net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs.JMLXLSBSH_ListFilterOptions;

public class MS214_SalePutEntity extends BaseEntity {
    /**
     * Table that DAO.save writes to.
     */
    public static final String TABLE_NAME = "MS214_SalePut";
    /**
     *返回主键
     */
    public String getTID() {
        return getValueNoNull("TID");
    }
    public void setTID(String value) {
       setValue("TID", value);
    }


    /**
     *所属机构
     */
    public String getOrgID() {
        return getValueNoNull("OrgID");
    }
    public void setOrgID(String value) {
       setValue("OrgID", value);
    }

    /**
     * 退货人
     */
    public String getPutPersonID() {
        return getValueNoNull("PutPersonID");
    }
    public void setPutPersonID(String value) {
        setValue("PutPersonID", value);
    }

    /**
     * 退货人姓名
     */
    public String getPutPersonName() {
        return getValueNoNull("PutPersonName");
    }
    public void setPutPersonName(String value) {
        setValue("PutPersonName", value);
    }

    /**
     * 退货帐户
     */
    public String getPutAccountID() {
        return getValueNoNull("PutAccountID");
    }
    public void setPutAccountID(String value) {
        setValue("PutAccountID", value);
    }

    /**
     * 审核人ID
     */
    public String getAuditPersonID() {
        return getValueNoNull("AuditPersonID");
    }
    public void setAuditPersonID(String value) {
        setValue("AuditPersonID", value);
    }

    /**
     * 审核人姓名
     */
    public String getAuditPersonName() {
        return getValueNoNull("AuditPersonName");
    }
    public void setAuditPersonName(String value) {
        setValue("AuditPersonName", value);
    }

    /**
     * 审核帐户
     */
    public String getAuditAccountID() {
        return getValueNoNull("AuditAccountID");
    }
    public void setAuditAccountID(String value) {
        setValue("AuditAccountID", value);
    }

    /**
     * 退货时间
     */
    public String getPutDate() {
        return getValueNoNull("PutDate");
    }
    public void setPutDate(String value) {
        setValue("PutDate", value);
    }

    /**
     * 审核时间
     */
    public String getAuditDate() {
        return getValueNoNull("AuditDate");
    }
    public void setAuditDate(String value) {
        setValue("AuditDate", value);
    }

    /**
     * 应退款合计
     */
    public String getSumCoin() {
        return getValueNoNull("SumCoin");
    }
    public void setSumCoin(String value) {
        setValue("SumCoin", value);
    }

    /**
     * 实回款合计
     */
    public CharSequence getFactCoin() {
        // Reads the same kind of stored value as the other getters, but returns it typed as
        // CharSequence while the setter takes a String.
        return getValueNoNull("FactCoin");
    }
    public void setFactCoin(String value) {
        setValue("FactCoin", value);
    }

    /**
     * 删除标记
     */
    public String getIsDelete() {
        return getValueNoNull("IsDelete");
    }
    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    /**
     * 状态
     */
    public String getStatusKey() {
        return getValueNoNull("StatusKey");
    }
    public void setStatusKey(String value) {
        setValue("StatusKey", value);
    }

    public String getStatusDisplayName() {
        // An unknown key yields text such as "未知状态:05", not an exception.
        return MS214_SalePutStatus.getStatusDisplayName(getStatusKey());
    }


    /**
     * 审核备注
     */
    public String getAuditRemark() {
        return getValueNoNull("AuditRemark");
    }
    public void setAuditRemark(String value) {
        setValue("AuditRemark", value);
    }

    /**
     * Cached per instance on the first call. Later changes to TID or to product rows are not
     * reflected, and a null result is queried again on the next call.
     */
    private CharSequence mProductCount;
    public CharSequence getProductCount(){
        if(mProductCount == null){
            mProductCount = TS87_SalePutProductEntity.DAO.getProductUnitAndCount(getTID());
        }
        return mProductCount;
    }

    //region DAO
    public static class DAO extends BaseEntityDao<MS214_SalePutEntity>{
        public DAO(Context context) {
            super(context);
        }

        public static String getLastTid(){
            // Returns the TID of the non-deleted row with the greatest PutDate. limit 1 keeps only
            // that one row.
            return DBHelper.getString("" +
                    "SELECT\n" +
                    "\tTID\n" +
                    "FROM\n" +
                    "\tMS214_SalePut AS M\n" +
                    "WHERE\n" +
                    "\tM.IsDelete = 0\n" +
                    "ORDER BY\n" +
                    "\tM.PutDate DESC\n" +
                    "limit 1;",
                    new Object[0]);
        }

        public static String getOrgIdByMs214Id(String tid) {
            // The SQL text comes from a string resource, with tid as its only argument.
            return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_orgid_by_ms214id, tid));
        }

        public MS214_SalePutEntity getItemById(String myTid) {
            // Only the first row is used; the method returns null when the query finds nothing.
            List<MS214_SalePutEntity> list = getListByArgs(R.string.sql_get_sale_put_item, myTid);
            if(list==null || list.isEmpty()){
                return null;
            }else {
                return list.get(0);
            }
        }

        public List<MS214_SalePutEntity> getList() {
            return getListByArgs(R.string.sql_get_sale_put_list);
        }

        public List<MS214_SalePutEntity> getList(JMLXLSB_ListFilterOptions options) {
            List<String> stateKeys = options.getStateKeys();
            // The arguments are passed in order: an empty person account, a "HadValue" flag only
            // when states are chosen ("" means all states), the state keys joined by "','", then
            // the start and end times. For example, ["01","02"] becomes 01','02, the same shape as
            // KEY_0102_正常.
            return getList(R.string.sql_get_ms214list_by_filter_data,
                    "",
                    stateKeys.isEmpty() ? "" : "HadValue",//为空时代表全部状态
                    android.text.TextUtils.join("','", stateKeys),
                    options.getStartDateTime(),
                    options.getEndDateTime()
            );
        }

        public List<MS214_SalePutEntity> getList(JMLXLSBSH_ListFilterOptions options) {
            // Same query and argument order, but it reads the person account, status keys and
            // dates directly from public fields of this options type.
            return getList(R.string.sql_get_ms214list_by_filter_data,
                    options.PersonAccountId,
                    options.StatusKey.isEmpty() ? "" : "HadValue",
                    android.text.TextUtils.join("','", options.StatusKey),
                    options.StartDateTime,
                    options.EndDateTime
            );
        }

        public List<MS214_SalePutEntity> getListForSH(net.fentalio.vsfa.v114v.jmlxlsb.sh2.JMLXLSBSH_ListFilterOptions options) {
            List<String> stateKeys = options.getStateKeys();
            // Same query again, for the sh2 options type, which supplies its values through
            // getters.
            return getList(R.string.sql_get_ms214list_by_filter_data,
                    options.getPersonAccountId(),
                    stateKeys.isEmpty() ? "" : "HadValue",
                    android.text.TextUtils.join("','", stateKeys),
                    options.getStartDateTime(),
                    options.getEndDateTime()
                    );
        }

        public void save(MS214_SalePutEntity mMasterEntity) {
            // Saves the entity into MS214_SalePut through the base DAO.
            super.save(TABLE_NAME, mMasterEntity);
        }
    }
    //endregion
}
