/*
 * Reads lessee-defined code lists, following the same pattern as SCM03_SystemKey but through the
 * lessee SQL resources. Each method binds the current language code before the category.
 */
package net.fentalio.vsfa.v002v.entity;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class SCM04_LesseeKey {//企业自定义的枚举类

    public static final List<KeyValueEntity> getKeyValueEntityList(String codeCategory) {
        Cursor cursor = DBHelper.getCursor(R.string.sql_getLesseeKeyValues, VSfaConfig.getLanguageCode(), codeCategory);
        return DBHelper.getKeyValueEntityList(cursor);
    }
    public static final Map<String, String> getKeyValues(String codeCategory) {
        Cursor cursor = DBHelper.getCursor(R.string.sql_getLesseeKeyValues,VSfaConfig.getLanguageCode() , codeCategory);
        return DBHelper.getStringMap(cursor);
    }
    /**
     * Fetches one value as a String, binding language, category and code key in that order.
     */
    public static final String getLesseeValueByCodeCategoryAndKey(String codeCategory,String codeKey) {
        String languageCode = VSfaConfig.getLanguageCode();
        return DBHelper.getStringByArgs(R.string.sql_getLesseeValueByCodeCategoryAndKey,languageCode , codeCategory,codeKey);
    }
}
