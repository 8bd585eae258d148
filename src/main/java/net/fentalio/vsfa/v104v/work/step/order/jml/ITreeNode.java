/*
 * Turns a flat list of nodes, each naming its parent by key, into a forest of root nodes with
 * child lists and depth levels filled in. buildTreeStructure indexes the nodes by key and takes
 * those with a blank parent key as level-0 roots. findAndAddChildNode then walks down from each
 * root, moving matching nodes out of the shared remaining-nodes map into child lists.
 * getAllNodeKey prints a built tree for inspection.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;

public interface ITreeNode<T extends ITreeNode> {

    List<T> getChilds();

    String getNodeKey();

    String getNodeName();

    int getNodeLevel();

    void setChilds( List<T> childs);

    void setNodeKey(String nodeKey);

    void setNodeLevel(int nodeLevel);

    void setNodeName(String nodeName);

    CharSequence getParentNodeKey();

    void setParentNodeKey(String parentKey);

    class NodeUtil {
        /**
         * Sets the child's level to the parent's level plus one, and creates the child list when
         * the parent has none, storing it back with setChilds.
         */
        private static <T extends ITreeNode> void addChild(ITreeNode parentNode, ITreeNode childNode) {
            childNode.setNodeLevel(parentNode.getNodeLevel()+1);
            List<T> childList = parentNode.getChilds();
            if (childList==null) childList = new LinkedList<>();
            childList.add((T) childNode);
            parentNode.setChilds(childList);
        }
        public static <T extends ITreeNode> List<T> buildTreeStructure(List<T> nodes){
            if (nodes==null) return new LinkedList<>();
            List<ITreeNode> invisibleNode = new LinkedList<>();
            // Keyed by node key; when keys repeat, the later node replaces the earlier one in this
            // map.
            Map<String, T> remainNodeMap = new LinkedHashMap<>();
            for(ITreeNode node:nodes){
                remainNodeMap.put(node.getNodeKey(),(T)node);
            }
            for(ITreeNode node:nodes) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(node.getParentNodeKey())) {
                    node.setNodeLevel(0);
                    invisibleNode.add(node);
                    remainNodeMap.remove(node.getNodeKey());
                }
            }
            for(ITreeNode node:invisibleNode){
                findAndAddChildNode(node,remainNodeMap);
            }

            // Nodes still here had no parent reachable from a root, for example a parent key that
            // matches no node, or a loop of nodes naming each other as parents; they are logged
            // and left out of the result.
            if(!remainNodeMap.isEmpty()){
                LogEx.e("buildTreeStructure","构建树结构数据时出现遗留的节点数据,理论上是不应该会出现的");
            }
            return (List<T>)invisibleNode;
        }

        private static <T extends ITreeNode> void findAndAddChildNode(ITreeNode parentNode,Map<String,T> remainNodes){
            if (remainNodes==null || remainNodes.isEmpty()) return;

            // Matches are collected first and removed after the loop, because removing from the
            // map while iterating its values would throw ConcurrentModificationException.
            List<String> waitForRemoveNodeKey = new ArrayList<>();
            for (T child : remainNodes.values()) {
                if (parentNode.getNodeKey().equals(child.getParentNodeKey())) {
                    waitForRemoveNodeKey.add(child.getNodeKey());
                    addChild(parentNode, child);
                }
            }

            for (String allNodeKey : waitForRemoveNodeKey) {
                remainNodes.remove(allNodeKey);
            }

            List<T> childList = parentNode.getChilds();
            if (childList==null) return;
            // Recurses depth-first; once a node is removed from the map it cannot be attached
            // again, so each node ends up under at most one parent.
            for(T child:childList){
                findAndAddChildNode(child,remainNodes);
            }
        }
        /**
         * Writes name|key and a newline for the node, then the same for each child in pre-order: a
         * root A with key 1 and child B with key 2 gives "A|1\nB|2\n".
         */
        public static <T extends ITreeNode> String getAllNodeKey(T node){
            StringBuilder allNodeKey = new StringBuilder();
            allNodeKey.append(node.getNodeName()).append("|").append(node.getNodeKey()).append("\n");
            List<T> childNodes = (List<T>) node.getChilds();
            if (childNodes==null) return allNodeKey.toString();
            for(T childNode:childNodes){
                allNodeKey.append(getAllNodeKey(childNode));
            }
            return allNodeKey.toString();
        }
    }
}
