package net.fentalio.vsfa.v003v.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;

/**
 * 树节点(以Key关联父节点): a node found by its key and linked to its parent by the parent's key.
 */
public interface ITreeNode2<T> {

    List<T> getChilds();

    void setChilds(List<T> childs);

    String getNodeKey();

    void setNodeKey(String nodeKey);

    CharSequence getNodeName();

    void setNodeName(CharSequence nodeName);

    int getNodeLevel();

    void setNodeLevel(int nodeLevel);

    String getParentNodeKey();

    void setParentNodeKey(String parentKey);

    class NodeUtil {
        private static <T extends ITreeNode2> void addChild(ITreeNode2 parentNode, ITreeNode2 childNode) {
            childNode.setNodeLevel(parentNode.getNodeLevel() + 1);
            List<T> childList = parentNode.getChilds();
            if (childList == null) childList = new LinkedList<>();
            childList.add((T) childNode);
            parentNode.setChilds(childList);
        }

        /**
         * Links the flat nodes into trees: nodes with a blank parent key are the roots (level 0), in input
         * order. Nodes whose parent is missing are only logged.
         */
        public static <T extends ITreeNode2> List<T> buildTreeStructure(List<T> nodes) {
            if (nodes == null) return new LinkedList<>();
            List<ITreeNode2> rootNodes = new LinkedList<>();
            Map<String, T> remainNodeMap = new LinkedHashMap<>();
            for (T node : nodes) {
                remainNodeMap.put(node.getNodeKey(), node);
            }
            for (T node : nodes) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(node.getParentNodeKey())) {
                    node.setNodeLevel(0);
                    rootNodes.add(node);
                    remainNodeMap.remove(node.getNodeKey());
                }
            }
            for (ITreeNode2 node : rootNodes) {
                findAndAddChildNode(node, remainNodeMap);
            }
            if (!remainNodeMap.isEmpty()) {
                LogEx.e("buildTreeStructure", "构建树结构数据时出现遗留的节点数据", remainNodeMap.keySet());
            }
            return (List<T>) rootNodes;
        }

        private static <T extends ITreeNode2> void findAndAddChildNode(ITreeNode2 parentNode, Map<String, T> remainNodes) {
            if (remainNodes == null || remainNodes.isEmpty()) return;
            List<String> waitForRemoveNodeKey = new ArrayList<>();
            for (T child : remainNodes.values()) {
                if (TextUtils.valueOfNoNull(parentNode.getNodeKey()).equals(child.getParentNodeKey())) {
                    waitForRemoveNodeKey.add(child.getNodeKey());
                    addChild(parentNode, child);
                }
            }
            for (String key : waitForRemoveNodeKey) {
                remainNodes.remove(key);
            }
            List<T> childList = parentNode.getChilds();
            if (childList == null) return;
            for (T child : childList) {
                findAndAddChildNode(child, remainNodes);
            }
        }

        /**
         * "name|key" lines of the node and all its descendants; a filter tests whether a row's key is in it.
         */
        public static <T extends ITreeNode2> String getAllNodeKey(T node) {
            StringBuilder allNodeKey = new StringBuilder();
            if (node == null) return "";
            allNodeKey.append(node.getNodeName()).append("|").append(node.getNodeKey()).append("\n");
            List<T> childNodes = (List<T>) node.getChilds();
            if (childNodes == null) return allNodeKey.toString();
            for (T childNode : childNodes) {
                allNodeKey.append(getAllNodeKey(childNode));
            }
            return allNodeKey.toString();
        }
    }
}
