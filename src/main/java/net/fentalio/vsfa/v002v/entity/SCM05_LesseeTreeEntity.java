/*
 * A tree node entity for ITreeNode2 that stores key, name and parent key as columns. Its children,
 * level and selection flag are held only in fields. The Dao fetches a flat node list for a code
 * category in the current language: the system tree query for product type and stock status, the
 * lessee tree query for C401 to C403. ITreeNode2.NodeUtil.buildTreeStructure then links each flat
 * list into a tree.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.ITreeNode2;

public class SCM05_LesseeTreeEntity extends BaseEntity implements ITreeNode2<SCM05_LesseeTreeEntity> {
    public static class Dao extends BaseEntityDao<SCM05_LesseeTreeEntity> {

        public Dao(Context context) {
            super(context);
        }
        public List<SCM05_LesseeTreeEntity> getProductTypeNodeList() {
            List<SCM05_LesseeTreeEntity> allNodeList = getList(R.string.getSystemTreeNodeListByCodeCategory, VSfaConfig.getLanguageCode(), SCM03_SystemKey.CODE_CATEGORY_PRODUCT_TYPE);
            return ITreeNode2.NodeUtil.buildTreeStructure(allNodeList);
        }

        /**
         * This method and getAllBrandNodeList both pass "C402" and return the same tree.
         */
        public List<SCM05_LesseeTreeEntity> getPinPaiXiLieFenLeiList() {
            return getNodeListByCode("C402");
        }

        public List<SCM05_LesseeTreeEntity> getAllCategoryNodeList() {
            return getNodeListByCode("C401");
        }

        public List<SCM05_LesseeTreeEntity> getAllBrandNodeList() {
            return getNodeListByCode("C402");
        }

        public List<SCM05_LesseeTreeEntity> getAllChannelNodeList() {
            return getNodeListByCode("C403");
        }

        public List<SCM05_LesseeTreeEntity> getProductStockStatusNodeList() {
            List<SCM05_LesseeTreeEntity> allNodeList = getList(R.string.getSystemTreeNodeListByCodeCategory, VSfaConfig.getLanguageCode(), SCM03_SystemKey.CODE_CATEGORY_PRODUCT_STATUS);
            return ITreeNode2.NodeUtil.buildTreeStructure(allNodeList);
        }

        /**
         * Only C401, C402 and C403 are queried. Any other category logs an error and builds from
         * the empty list set up below, so the caller gets no exception, only whatever
         * buildTreeStructure returns for no nodes.
         */
        private List<SCM05_LesseeTreeEntity> getNodeListByCode(String codeCategory) {
            List<SCM05_LesseeTreeEntity> result = new LinkedList<>();
            switch (codeCategory) {
                case "C401":
                case "C402":
                case "C403":
                    result = getList(R.string.getTreeLesseeListByCodeCategory, VSfaConfig.getLanguageCode(), codeCategory);
                    break;
                default:
                    LogEx.e("getNodeListByCode", "使用了暂未配置的节点类型");
                    break;
            }
            return ITreeNode2.NodeUtil.buildTreeStructure(result);
        }
    }

    /**
     * This is null until setChilds is called.
     */
    private List<SCM05_LesseeTreeEntity> mChilds;//暂存子节点
    /**
     * The level is not a column, so it stays 0 until setNodeLevel is called.
     */
    private int mLevel;//节点级别(0是根）
    private boolean isSelect = false;

    @Override
    public List<SCM05_LesseeTreeEntity> getChilds() {
        return mChilds;
    }


    @Override
    public void setChilds(List<SCM05_LesseeTreeEntity> childs) {
        mChilds = childs;
    }


    @Override
    public String getNodeKey() {
        return getValue("NodeKey");
    }

    @Override
    public void setNodeKey(String nodeKey) {
        setValue("NodeKey", nodeKey);
    }

    @Override
    public int getNodeLevel() {
        return mLevel;
    }

    @Override
    public void setNodeLevel(int nodeLevel) {
        mLevel = nodeLevel;
    }

    @Override
    public CharSequence getNodeName() {
        return getValue("NodeName");
    }

    @Override
    public void setNodeName(CharSequence nodeName) {
        // String.valueOf stores a null name as the text "null".
        setValue("NodeName", String.valueOf(nodeName));
    }


    @Override
    public String getParentNodeKey() {
        return getValue("ParentNodeKey");
    }

    @Override
    public void setParentNodeKey(String parentNodeKey) {
        setValue("ParentNodeKey", parentNodeKey);
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    /**
     * A missing name prints as "null", because getNodeName's result goes through String.valueOf.
     */
    @Override
    public String toString() {
        return String.valueOf(getNodeName());
    }
}
