/*
 * Looks up entries of the tree-shaped dictionary table SCM05_LesseeTreeKey. Each row has a Key, a
 * display Value and a ParentID that points to another row's Key in the same CodeCategory. Every
 * query keeps only rows that are not deleted and are enabled. Five of the six queries bind the
 * language from VSfaConfig, while the path-display query fixes it to 'CN'. Two recursive queries
 * walk the ParentID links down or up from one key, and the others fetch a single value or a whole
 * category through SQL stored as string resources.
 */
package net.fentalio.vsfa.v002v.entity;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.TreeNode;

/**
 * 树结构的复用数据字典
 */
public class SCM05_LesseeTreeKey
{

    /**
     * 品类字典(C401)
     */
    public final static String CODE_CATEGORY_CATEGORY = "C401";

    /**
     * 品牌字典(C402)
     */
    public final static String CODE_CATEGORY_BRAND = "C402";

    /**
     * 渠道字典(C403)
     */
    public final static String CODE_CATEGORY_CHANNEL = "C403";

    /**
     * 连锁字典(C404)
     */
    public final static String CODE_CATEGORY_LIANSUO = "C404";

    /**
     * Hands TreeNode a query that yields the ParentID and Value of the row whose Key is bound as
     * ?1, together with the starting key. The category is written into the SQL text, and the
     * language is always 'CN' here rather than the configured language.
     */
    public static String getFullTreeNodePathDisplayString(String codeCategory,String key){
        return TreeNode.getFullTreeNodePathDisplayString("SELECT\n" +
                "\tParentID,\n" +
                "    Value\n" +
                "FROM\n" +
                "\tSCM05_LesseeTreeKey\n" +
                "WHERE IsDelete = 0\n" +
                "AND IsEnabled = 1\n" +
                "AND LanguageKey = 'CN'\n" +
                "AND CodeCategory = '" + codeCategory + "'\n" +
                "AND Key=?1;", key);
    }

    /**
     * 根据字典类别和Key获取对应的Value
     */
    public static final String getValueByKey(String categoryCode,  String key) {
        // Arguments are bound in the order language, category, key, to match the placeholders of
        // the resource query, and the first column comes back as one string.
        return DBHelper.getStringByArgs(R.string.sql_get_key_value_scm05_v210311, new String[]{VSfaConfig.getLanguageCode(), categoryCode, key});
    }

    public static final List<KeyValueEntity> getKeyValueEntityList(String categoryCode) {
        // Uses the same resource query as getKeyValues with language then category, so any edit to
        // that SQL changes both results; this one maps rows to KeyValueEntity objects.
        return DBHelper.getKeyValueEntityList(DBHelper.getCursor(R.string.sql_getTreeLesseeKeyValues, new Object[]{VSfaConfig.getLanguageCode(), categoryCode}));
    }

    public static final Map<String, String> getKeyValues(String categoryCode) {
        // Same query as getKeyValueEntityList, but the cursor is turned into a string map instead
        // of entity objects.
        return DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_getTreeLesseeKeyValues, new Object[]{VSfaConfig.getLanguageCode(), categoryCode}));
    }

    /**
     * 获取当前节点及其下所有子节点的实体数据Key
     */
    public static List<String> getSelfAndChildrenTotalKeyList(String categoryCode,String key) {
        // The anchor selects the row for the given key, and each recursive step adds rows whose
        // ParentID equals a Key already collected, so the walk goes down the tree. ?1 and ?2 are
        // reused inside the recursion so descendants stay in the same language and category.
        // Example: if A has children B and C, and B has child D, starting at A returns A, B, C and
        // D. An unknown, deleted or disabled key returns an empty list.
        return DBHelper.getStringList(DBHelper.getCursorByArgs("with recursive cnt([Key], ParentID, [Value]) as\n" +
                "                   (\n" +
                "                       select [Key], ParentID, [Value]\n" +
                "                       from SCM05_LesseeTreeKey\n" +
                "                       where IsDelete = 0\n" +
                "                         AND IsEnabled = 1\n" +
                "                         AND LanguageKey = ?1\n" +
                "                         AND CodeCategory = ?2\n" +
                "                         AND [Key] = ?3\n" +
                "                       union all\n" +
                "                       select A.[Key], A.ParentID, A.[Value]\n" +
                "                       from SCM05_LesseeTreeKey A\n" +
                "                                inner join cnt B\n" +
                "                                           on A.IsDelete = 0\n" +
                "                                               AND A.IsEnabled = 1\n" +
                "                                               AND A.LanguageKey = ?1\n" +
                "                                               AND A.CodeCategory = ?2\n" +
                "                                               AND A.ParentID = B.[Key]\n" +
                "                   )\n" +
                "select [key]\n" +
                "from cnt;", new String[]{VSfaConfig.getLanguageCode(),categoryCode, key}));
    }

    /**
     * 获取当前节点及其上所有祖宗节点的实体数据Key和Value
     */
    public static List<KeyValueEntity> getSelfAndParentTotalKeyValueList(String categoryCode,String key) {
        // Mirrors the descendant query but joins on A.Key = B.ParentID, so each step climbs to the
        // parent of the last row found. Example: D with parent B, whose parent is A, yields D, B,
        // A with their Values. The walk stops when a ParentID matches no enabled row in the
        // category.
        return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("with recursive cnt([Key], ParentID, [Value]) as\n" +
                "                   (\n" +
                "                       select [Key], ParentID, [Value]\n" +
                "                       from SCM05_LesseeTreeKey\n" +
                "                       where IsDelete = 0\n" +
                "                         AND IsEnabled = 1\n" +
                "                         AND LanguageKey = ?1\n" +
                "                         AND CodeCategory = ?2\n" +
                "                         AND [Key] = ?3\n" +
                "                       union all\n" +
                "                       select A.[Key], A.ParentID, A.[Value]\n" +
                "                       from SCM05_LesseeTreeKey A\n" +
                "                                inner join cnt B\n" +
                "                                           on A.IsDelete = 0\n" +
                "                                               AND A.IsEnabled = 1\n" +
                "                                               AND A.LanguageKey = ?1\n" +
                "                                               AND A.CodeCategory = ?2\n" +
                "                                               AND A.[Key] = B.ParentID\n" +
                "                   )\n" +
                "select [key],[Value]\n" +
                "from cnt;", new String[]{VSfaConfig.getLanguageCode(),categoryCode, key}));
    }
}
