/*
 * Models one code-table row (KEY, NAME, ParentID, CodeCategory) for four code categories, and lets
 * rows form trees through the ITreeNode child and level members. The Dao loads the rows of one
 * category for the current language. It then either hands them to TreeNode.buildTree with a
 * caller's map, or links them itself by ParentID and prunes the branches to those holding keys a
 * customer or customer group may order. It also caches a key-to-name map for the FenLei category
 * and uses it to turn a brand key, or a product's brand key, into a display name.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.TreeNode;

public class ProductPinLeiOrFenLeiEntity extends BaseEntity implements ITreeNode {
    /**
     * CodeCategory values passed with the language code to getPinleiFenleiList to pick which rows
     * load.
     */
    public static final String FenLeiCodeCategory = "C402";
    public static final String PinLeiCodeCategory = "C401";
    public static final String  ChannelCodeCategory = "C403";
    public static final String  ChainStoreCodeCategory = "C404";

    public String getKey() {
        return getValue("KEY");
    }

    /**
     * Same KEY column as getKey, exposed as the tree ID.
     */
    public String getID() { return getValue("KEY");}

    public String getName() {
        return getValue("NAME");
    }

    public void setName(String value) {
        setValue("NAME", value);
    }

    public String getCodeCategory() {
        return getValue("CodeCategory");
    }

    public void setCodeCategory(String value) {
        setValue("CodeCategory", value);
    }

    @Override
    public void setID(String id) {
        setValue("KEY", id);
    }

    /** Child categories, filled by the Dao's tree lists (getPinleiList / getFenleiList). */
    private List<ProductPinLeiOrFenLeiEntity> mChilds;
    /**
     * Depth in the tree, 0 for a root; set by keepUsed or through setLevel.
     */
    private int mLevel;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITreeNode> List<T> getChilds() {
        // Unchecked cast, since callers choose T; the list is null until children are added, or
        // after pruning left none.
        return (List<T>) mChilds;
    }

    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        // Every child must be a ProductPinLeiOrFenLeiEntity, or the cast throws
        // ClassCastException; children are appended after any already held.
        if (mChilds == null) mChilds = new ArrayList<>();
        for (T child : childs) mChilds.add((ProductPinLeiOrFenLeiEntity) child);
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(int level) {
        mLevel = level;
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

        /**
         * 品类(系列) as trees; with a customer or customer group, only the branches holding a category of
         * the products it may order (RS11 by its groups).
         */
        public List<ProductPinLeiOrFenLeiEntity> getPinleiList(String customerId, String customerGroupId) {
            return getTreeListByCode(PinLeiCodeCategory, customerId, customerGroupId, R.string.sql_get_product_category_keys_for_customer);
        }

        /**
         * 分类(品牌) as trees; with a customer or customer group, only the branches holding a brand of the
         * products it may order.
         */
        public List<ProductPinLeiOrFenLeiEntity> getFenleiList(String customerId, String customerGroupId) {
            return getTreeListByCode(FenLeiCodeCategory, customerId, customerGroupId, R.string.sql_get_product_belong_keys_for_customer);
        }

        private List<ProductPinLeiOrFenLeiEntity> getTreeListByCode(String codeCategory, String customerId, String customerGroupId, int usedKeysSqlResId) {
            // Loads every row of the category for the current language; the links below follow the
            // query order, so children keep that order.
            List<ProductPinLeiOrFenLeiEntity> all = getList(R.string.getPinleiFenleiList, new Object[]{VSfaConfig.getLanguageCode(), codeCategory});
            Map<String, ProductPinLeiOrFenLeiEntity> map = new LinkedHashMap<>();
            // Keys are normalised with valueOfNoNull; if two rows share a key, the later row holds
            // the map slot and receives the children.
            for (ProductPinLeiOrFenLeiEntity entity : all) map.put(TextUtils.valueOfNoNull(entity.getKey()), entity);
            List<ProductPinLeiOrFenLeiEntity> roots = new ArrayList<>();
            for (ProductPinLeiOrFenLeiEntity entity : all) {
                ProductPinLeiOrFenLeiEntity parent = map.get(TextUtils.valueOfNoNull(entity.getParentID()));
                // A row whose parent key is not in the category, or points to the row itself,
                // becomes a root.
                if (parent == null || parent == entity) {
                    roots.add(entity);
                } else {
                    if (parent.mChilds == null) parent.mChilds = new ArrayList<>();
                    parent.mChilds.add(entity);
                }
            }
            // Filtering applies when either ID is non-blank; with both blank, usedKeys stays null
            // and keepUsed keeps every node.
            boolean isFiltered = !TextUtils.isEmptyOrOnlyWhiteSpace(customerId) || !TextUtils.isEmptyOrOnlyWhiteSpace(customerGroupId);
            // Both IDs are bound, nulls in their no-null form, to the given query, whose rows
            // become the set of keys in use.
            Set<String> usedKeys = isFiltered ? new HashSet<>(DBHelper.getStringList(DBHelper.getCursorByArgs(usedKeysSqlResId,
                    TextUtils.valueOfNoNull(customerId), TextUtils.valueOfNoNull(customerGroupId)))) : null;
            List<ProductPinLeiOrFenLeiEntity> result = new ArrayList<>();
            for (ProductPinLeiOrFenLeiEntity root : roots) {
                // E.g. root A, not used, with used child B: B is kept, so A stays with B as its
                // only child; a root with no used key anywhere below it is dropped.
                if (keepUsed(root, usedKeys, 0)) result.add(root);
            }
            return result;
        }

        /** Sets the levels and drops the branches without a used key; true when node stays. */
        private static boolean keepUsed(ProductPinLeiOrFenLeiEntity node, Set<String> usedKeys, int level) {
            // The level is set on every visited node, kept or dropped, counting from 0 at the
            // roots.
            node.mLevel = level;
            boolean keep = usedKeys == null || usedKeys.contains(node.getKey());
            if (node.mChilds != null) {
                List<ProductPinLeiOrFenLeiEntity> kept = new ArrayList<>();
                for (ProductPinLeiOrFenLeiEntity child : node.mChilds) {
                    if (keepUsed(child, usedKeys, level + 1)) kept.add(child);
                }
                // A node whose children were all dropped gets null rather than an empty list.
                node.mChilds = kept.isEmpty() ? null : kept;
                keep = keep || !kept.isEmpty();
            }
            return keep;
        }

        public List<TreeNode> getChannelList(Map<String, TreeNode> map) {
            return getListByCode(ChannelCodeCategory, map);
        }

        public List<TreeNode> getChainStoreList(Map<String, TreeNode> map) {
            return getListByCode(ChainStoreCodeCategory, map);
        }

        /** The channel rows (C403) as a flat list, in the code table's order. */
        public List<ProductPinLeiOrFenLeiEntity> getChannelList() {
            // Not built into a tree: ParentID is ignored and no levels are set.
            return getList(R.string.getPinleiFenleiList, new Object[]{VSfaConfig.getLanguageCode(), ChannelCodeCategory});
        }

        /** The chain-store rows (C404) as a flat list, in the code table's order. */
        public List<ProductPinLeiOrFenLeiEntity> getChainStoreList() {
            return getList(R.string.getPinleiFenleiList, new Object[]{VSfaConfig.getLanguageCode(), ChainStoreCodeCategory});
        }

        private List<TreeNode> getListByCode(String codeCategory, Map<String, TreeNode> map) {
            // Linking and filling the map are left to TreeNode.buildTree; the listener only
            // supplies each row's ID, name and parent ID.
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
         * Filled on the first getKeyAndNameMap4FenLei call and kept for the life of this Dao
         * instance.
         */
        private Map<String, String> mKeyAndNameMap4FenLei;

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
            // A blank key gives the literal "未知". A key with no name or a blank name comes back as
            // the key itself, e.g. an unmapped "B7" returns "B7".
            if(TextUtils.isEmptyOrOnlyWhiteSpace(belongKey))
                return "未知";
            String belongName = getKeyAndNameMap4FenLei().get(belongKey);
            return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(belongName) ? belongName : belongKey;
        }

        public String getBelongNameByProductId(String productId){
            // Reads the brand key by TID with no IsDelete or IsEnabled filter; the result then
            // goes through getBelongNameByBelongKey, so a blank result yields "未知".
            String productBelongKey = DBHelper.getStringByArgs("SELECT ProductBelongKey FROM MS06_Product WHERE TID=?1",new String[]{TextUtils.valueOfNoNull(productId)});
            return getBelongNameByBelongKey(productBelongKey);
        }
    }

}
