/*
 * Wraps one cost-type row, held as keyed string values in BaseEntity, and adds typed flag checks
 * on top. Dao.getCostTypes loads every row of the sql_getCosts resource query, binding the current
 * language code from VSfaConfig as its argument.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/// <summary>
/// 〈费用类型〉
/// </summary>
public class CostTypeEntity extends BaseEntity{

    public static class Dao extends BaseEntityDao<CostTypeEntity> {

        public Dao(Context context) {
            super(context);
        }

        public List<CostTypeEntity> getCostTypes() {
            return getList(R.string.sql_getCosts, VSfaConfig.getLanguageCode());
        }
    }

    /**
     * 是否可编辑
     *
     * @return
     */
    public String getIsEdit() {
        return getValue("IsEdit");
    }

    public void setIsEdit(String isEdit) {
        setValue("IsEdit", isEdit);
    }

    /**
     * 键值
     *
     * @return
     */
    public String getKey() {
        return getValue("Key");
    }

    public void setKey(String key) {
        setValue("Key", key);
    }

    /**
     * 是否显示
     *
     * @return
     */
    public String getShowType() {
        return getValue("ShowType");
    }

    public void setShowType(String showType) {
        setValue("ShowType", showType);
    }

    /**
     * 默认值
     *
     * @return
     */
    public String getValue() {
        // This no-argument getValue and the one-argument setValue below read and write the "Value"
        // column. They overload the keyed getValue(String) and setValue(String, String) that all
        // the other accessors here call.
        return getValue("Value");
    }

    public void setValue(String value) {
        setValue("Value", value);
    }

    /**
     * Only the exact string "1" means editable; "0", null or " 1" give false.
     */
    public boolean isEdit() {
        return "1".equals(getValue("IsEdit"));
    }


    /**
     * Unlike isEdit, a blank ShowType counts as shown, so rows default to visible. Only a
     * non-blank value other than "1", such as "0", hides the row.
     */
    public boolean isShow() {
        return TextUtils.isEmptyOrOnlyWhiteSpace(getValue("ShowType")) ||  "1".equals(getValue("ShowType"));
    }

}
