/*
 * Holds a tree node with an in-memory selection flag, and a DAO that builds node trees from SQL
 * string resources. Each query binds the current language code first and then one key: a customer
 * ID, a customer group ID, a system code category (C062 or C038), or a lessee code category (C401,
 * C402, C403). The query returns a flat list, which ITreeNode.NodeUtil.buildTreeStructure turns
 * into the returned structure. The three public "all" methods go through getNodeListByCode, which
 * accepts only the three lessee codes it lists.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class ConfigTreeNodeEntity extends TreeNodeEntity<ConfigTreeNodeEntity> {
    /**
     * A plain Java field rather than a column stored with setValue, so the selection lives only on
     * this object.
     */
    private boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        // Returns the node name, so widgets that show items through toString(), such as an
        // ArrayAdapter, display the name.
        return getNodeName();
    }

    public static class Dao extends BaseEntityDao<ConfigTreeNodeEntity> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * getCategoryNodeListByCustomer    方法描述：根据终端id 查询对应产品系列
         *
         * @param CustomerID
         * @return List<ConfigTreeNodeEntity>
         */
        public List<ConfigTreeNodeEntity> getCategoryNodeListByCustomer(String CustomerID) {
            //根据终端id 查询对应产品系列
            return ITreeNode.NodeUtil.buildTreeStructure(getList(R.string.getSeriesListByCustomerID, new Object[]{VSfaConfig.getLanguageCode(), CustomerID}));
        }

        /**
         * getBrandNodeListByCustomer   方法描述：根据终端id 查询对应品牌
         *
         * @param CustomerID
         * @return List<ConfigTreeNodeEntity>
         */
        public List<ConfigTreeNodeEntity> getBrandNodeListByCustomer(String CustomerID) {
            //根据终端id 查询对应品牌
            return ITreeNode.NodeUtil.buildTreeStructure(getList(R.string.getBrandListByCustomerID, new Object[]{VSfaConfig.getLanguageCode(), CustomerID}));
        }

        /**
         * getCategoryNodeListBycustomerGroup   方法描述：根据终端分组查询
         *
         * @param CustomerGroupID
         * @return List<ConfigTreeNodeEntity>
         */
        public List<ConfigTreeNodeEntity> getCategoryNodeListBycustomerGroup(String CustomerGroupID) {
            //根据终端分组查询
            return ITreeNode.NodeUtil.buildTreeStructure(getList(R.string.getSeriesListByCustomerGroupID, new Object[]{VSfaConfig.getLanguageCode(), CustomerGroupID}));
        }

        /**
         * getBrandNodeListBycustomerGroup  方法描述：根据终端分组查询
         *
         * @param CustomerGroupID
         * @return List<ConfigTreeNodeEntity>
         */
        public List<ConfigTreeNodeEntity> getBrandNodeListBycustomerGroup(String CustomerGroupID) {
            //根据终端分组查询
            return ITreeNode.NodeUtil.buildTreeStructure(getList(R.string.getBrandListByCustomerGroupID, new Object[]{VSfaConfig.getLanguageCode(), CustomerGroupID}));
        }

        /**
         * 获取库存状态 树结构
         */
        public List<ConfigTreeNodeEntity> getProductStockStatusNodeList() {
            // Runs the same query as getProductTypeNodeList and differs only in the category code
            // it binds.
            return ITreeNode.NodeUtil.buildTreeStructure(
                    getList(R.string.getSystemTreeNodeListByCodeCategory, new Object[]{VSfaConfig.getLanguageCode(), "C062"}));
        }

        /**
         * 获取产品类型 树结构
         */
        public List<ConfigTreeNodeEntity> getProductTypeNodeList() {
            return ITreeNode.NodeUtil.buildTreeStructure(
                    getList(R.string.getSystemTreeNodeListByCodeCategory, new Object[]{VSfaConfig.getLanguageCode(), "C038"}));
        }

        /**
         * The index only records whether the code is one of the three known ones; its value is not
         * used after the check. For an unknown code an error is logged and the tree is built from
         * an empty list.
         */
        private List<ConfigTreeNodeEntity> getNodeListByCode(String code) {
            //获取当前用户下所有节点
            List<ConfigTreeNodeEntity> list = new LinkedList<>();
            int index = -1;
            // A Java switch on a String throws NullPointerException when the code is null.
            switch (code) {
                case "C401":
                    index = 1;//产品系列   C401
                    break;
                case "C402":
                    index = 0;//产品品牌   C402
                    break;
                case "C403":
                    index = 2;//渠道     C403
                    break;
            }
            if (index == 0 || index == 1 || index == 2) {
                // The category code itself is bound as the second parameter, after the language
                // code.
                list = getList(R.string.getTreeLesseeListByCodeCategory, new Object[]{VSfaConfig.getLanguageCode(), code});
            } else {
                LogEx.e("getNodeListByCode", "使用了暂未配置的节点类型");
            }
            return ITreeNode.NodeUtil.buildTreeStructure(list);
        }

        /**
         * 获取当前用户所有品牌
         */
        public List<ConfigTreeNodeEntity> getAllBrandNodeList() {
            // Brand nodes come from lessee category C402.
            return getNodeListByCode("C402");
        }

        /**
         * 获取当前用户所有系列
         */
        public List<ConfigTreeNodeEntity> getAllCategoryNodeList() {
            // Series nodes come from lessee category C401.
            return getNodeListByCode("C401");
        }

        /**
         * 获取当前用户所有渠道
         */
        public List<ConfigTreeNodeEntity> getAllChannelNodeList() {
            // Channel nodes come from lessee category C403.
            return getNodeListByCode("C403");
        }
    }
}
