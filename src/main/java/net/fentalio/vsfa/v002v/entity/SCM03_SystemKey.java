/*
 * Reads system code lists for one code category in the current language through
 * sql_getSystemKeyValues. The language code is bound before the category, and the rows come back
 * as KeyValueEntity objects or as a String map. The constants name categories that other classes
 * query, such as SCM05_LesseeTreeEntity.
 */
package net.fentalio.vsfa.v002v.entity;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class SCM03_SystemKey {
    public final static String CODE_CATEGORY_PRODUCT_TYPE = "C038";//商品分类：表
    public final static String CODE_CATEGORY_PRODUCT_STATUS = "C062";//商品库存状态：表
    public final static String CODE_CATEGORY_PAYMENT_TYPE = "C102";//付款方式：表
    public static final List<KeyValueEntity> getKeyValueList(String codeCategory) {
        Cursor cursor = DBHelper.getCursor(R.string.sql_getSystemKeyValues, VSfaConfig.getLanguageCode(), codeCategory);
        return DBHelper.getKeyValueEntityList(cursor);
    }
    /**
     * Runs the same query as getKeyValueList, and only the shape of the result differs.
     */
    public static final Map<String, String> getKeyValues(String codeCategory) {
        Cursor cursor = DBHelper.getCursor(R.string.sql_getSystemKeyValues, VSfaConfig.getLanguageCode(), codeCategory);
        return DBHelper.getStringMap(cursor);
    }
}
