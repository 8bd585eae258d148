package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.TreeNode;

/**
 * Code-table row keyed by KEY, with a display NAME and a ParentID for nesting. The code-category
 * constants select which code list is loaded.
 */
public class ProductPinLeiOrFenLeiEntity extends BaseEntity {
    public static final String FenLeiCodeCategory = "C402";
    public static final String PinLeiCodeCategory = "C401";
    public static final String  ChannelCodeCategory = "C403";
    public static final String  ChainStoreCodeCategory = "C404";

    public String getKey() {
        return getValue("KEY");
    }

    /**
     * Same value as getKey. The tree builder reads the ID through this method.
     */
    public String getID() { return getValue("KEY");}

    public String getName() {
        return getValue("NAME");
    }

    public void setName(String value) {
        setValue("NAME", value);
    }

    public String getParentID() {
        return getValue("ParentID");
    }

    public static class Dao extends BaseEntityDao<ProductPinLeiOrFenLeiEntity> {
        public Dao(Context context) {
            super(context);
        }

        public List<TreeNode> getPinleiList(Map<String, TreeNode> map) {
            return getListByCode(PinLeiCodeCategory, map);
        }

        public List<TreeNode> getFenleiList(Map<String, TreeNode> map) {
            return getListByCode(FenLeiCodeCategory, map);
        }

        public List<TreeNode> getChannelList(Map<String, TreeNode> map) {
            return getListByCode(ChannelCodeCategory, map);
        }

        public List<TreeNode> getChainStoreList(Map<String, TreeNode> map) {
            return getListByCode(ChainStoreCodeCategory, map);
        }

        private List<TreeNode> getListByCode(String codeCategory, Map<String, TreeNode> map) {
            // The flat rows for one code category and language are passed to TreeNode.buildTree,
            // with ParentID linking each node to its parent and the caller's map handed in
            // alongside.
            return TreeNode.buildTree(getList(R.string.getPinleiFenleiList, new Object[]{VSfaConfig.getLanguageCode(), codeCategory}), map, new TreeNode.OnTreeNodeFieldDataExtractListener<ProductPinLeiOrFenLeiEntity>() {
                @Override
                public String getID(ProductPinLeiOrFenLeiEntity entity) {
                    return entity.getID();
                }

                @Override
                public String getName(ProductPinLeiOrFenLeiEntity entity) {
                    return entity.getName();
                }

                @Override
                public String getParentId(ProductPinLeiOrFenLeiEntity entity) {
                    return entity.getParentID();
                }
            });
        }

        /**
         * Filled on first use and kept for the life of this Dao instance. Code-table changes made
         * afterwards are not seen through this instance.
         */
        private Map<String, String> mKeyAndNameMap4FenLei;

        /**
         * Static and uncached: every call runs the query again.
         */
        public static Map<String, String> getKeyAndNameMapByCodeCategory(String codeCategory) {
            return DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_scm05_key_and_name_by_code_category, new String[]{VSfaConfig.getLanguageCode(), codeCategory}));
        }

        public Map<String, String> getKeyAndNameMap4FenLei() {
            if (mKeyAndNameMap4FenLei == null) {
                mKeyAndNameMap4FenLei = getKeyAndNameMapByCodeCategory(FenLeiCodeCategory);
            }
            return mKeyAndNameMap4FenLei;
        }

        public String getBelongNameByBelongKey(String belongKey) {
            // A blank or whitespace-only key yields "未知". A key with no non-blank name in the map
            // is returned as is, so the caller always gets display text.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(belongKey))
                return "未知";
            String belongName = getKeyAndNameMap4FenLei().get(belongKey);
            return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(belongName) ? belongName : belongKey;
        }

        public String getBelongNameByProductId(String productId){
            // A null productId goes through valueOfNoNull before it is bound. With no matching
            // product, the result is handled by the blank-key branch of getBelongNameByBelongKey.
            String productBelongKey = DBHelper.getStringByArgs("SELECT ProductBelongKey FROM MS06_Product WHERE TID=?1",new String[]{TextUtils.valueOfNoNull(productId)});
            return getBelongNameByBelongKey(productBelongKey);
        }
    }

}
