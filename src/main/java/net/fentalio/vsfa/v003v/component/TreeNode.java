package net.fentalio.vsfa.v003v.component;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;

/**
 * 树节点: a node with id, name, level, tag (the source object), parent and children.
 */
public class TreeNode {
    private String mID;
    private String mName;
    private int mLevel;
    private Object mTag;
    private TreeNode mParent;
    private boolean mIsExpanded;
    private final List<TreeNode> mChilds = new ArrayList<>();

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public TreeNode getParentNode() {
        return mParent;
    }

    public void setParent(TreeNode parent) {
        mParent = parent;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public List<TreeNode> getChilds() {
        return mChilds;
    }

    public boolean hasChild() {
        return !mChilds.isEmpty();
    }

    /** Adds the nodes as children (addChild: their parent and level set), but none whose id a child has already. */
    public void addChilds(List<TreeNode> childs) {
        if (childs == null) return;
        List<String> ids = new ArrayList<>();
        for (TreeNode child : mChilds) ids.add(child.getID());
        for (TreeNode child : childs)
            if (!ids.contains(child.getID())) {
                addChild(child);
                ids.add(child.getID());
            }
    }

    /** Adds child under this node and sets its parent and level. */
    public void addChild(TreeNode child) {
        child.setParent(this);
        child.setLevel(getLevel() + 1);
        mChilds.add(child);
    }

    @Override
    public String toString() {
        return TextUtils.valueOfNoNull(mName);
    }

    /** Reads a node's id, name and parent id from the source rows of a tree. */
    public interface OnTreeNodeFieldDataExtractListener<T> {
        String getID(T entity);

        String getName(T entity);

        String getParentId(T entity);
    }

    /**
     * Builds the tree of the flat rows: a row whose parent id is blank or unknown is a root. Every node
     * (tag = its row) is also put into idAndNodeMap when it is given. Returns the roots in row order.
     */
    public static <T> List<TreeNode> buildTree(List<T> list, Map<String, TreeNode> idAndNodeMap, OnTreeNodeFieldDataExtractListener<T> listener) {
        Map<String, TreeNode> map = new LinkedHashMap<>();
        Map<TreeNode, String> parentIds = new LinkedHashMap<>();
        if (list != null) {
            for (T item : list) {
                TreeNode node = new TreeNode();
                node.setID(listener.getID(item));
                node.setName(listener.getName(item));
                node.setTag(item);
                map.put(TextUtils.valueOfNoNull(node.getID()), node);
                parentIds.put(node, TextUtils.valueOfNoNull(listener.getParentId(item)));
            }
        }
        List<TreeNode> roots = new ArrayList<>();
        for (Map.Entry<TreeNode, String> entry : parentIds.entrySet()) {
            TreeNode parent = map.get(entry.getValue());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(entry.getValue()) || parent == null || parent == entry.getKey()) {
                roots.add(entry.getKey());
            } else {
                parent.mChilds.add(entry.getKey());
                entry.getKey().setParent(parent);
            }
        }
        for (TreeNode root : roots) {
            root.setLevel(0);
            setChildLevels(root);
        }
        if (idAndNodeMap != null) idAndNodeMap.putAll(map);
        return roots;
    }

    private static void setChildLevels(TreeNode node) {
        for (TreeNode child : node.getChilds()) {
            child.setLevel(node.getLevel() + 1);
            setChildLevels(child);
        }
    }

    /** The ids of node and all its descendants. */
    public static List<String> getAllId(TreeNode node) {
        List<String> ids = new ArrayList<>();
        if (node == null) return ids;
        if (node.getID() != null) ids.add(node.getID());
        for (TreeNode child : node.getChilds()) {
            ids.addAll(getAllId(child));
        }
        return ids;
    }

    /** The names from the root down to node, joined by "/". */
    public static String getFullTreeNodePathDisplayString(TreeNode node) {
        StringBuilder sb = new StringBuilder();
        for (TreeNode temp = node; temp != null; temp = temp.getParent()) {
            if (sb.length() > 0) sb.insert(0, "/");
            sb.insert(0, TextUtils.valueOfNoNull(temp.getName()));
        }
        return sb.toString();
    }

    /**
     * The names from the root down to the row id, walking up with sql: it takes the id as ?1 and gives
     * (parent id, name) of that row.
     */
    public static String getFullTreeNodePathDisplayString(String sql, String id) {
        StringBuilder sb = new StringBuilder();
        List<String> visited = new ArrayList<>();
        String currentId = id;
        while (!TextUtils.isEmptyOrOnlyWhiteSpace(currentId) && !visited.contains(currentId)) {
            visited.add(currentId);
            Cursor cursor = null;
            try {
                cursor = DBHelper.getCursorByArgs(sql, currentId);
                if (cursor == null || !cursor.moveToFirst()) break;
                if (sb.length() > 0) sb.insert(0, "/");
                sb.insert(0, TextUtils.valueOfNoNull(cursor.getString(1)));
                currentId = cursor.getString(0);
            } finally {
                DBHelper.closeSilently(cursor);
            }
        }
        return sb.toString();
    }
}
