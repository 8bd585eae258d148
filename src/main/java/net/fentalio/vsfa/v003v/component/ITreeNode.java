package net.fentalio.vsfa.v003v.component;

import java.util.List;

/**
 * 树节点: a node with id, name, level and its children.
 */
public interface ITreeNode {

    <T extends ITreeNode> List<T> getChilds();

    <T extends ITreeNode> void addChilds(List<T> childs);

    CharSequence getID();

    void setID(String id);

    int getLevel();

    void setLevel(int level);

    CharSequence getName();

    void setName(String name);

    class NodeUtils {
        /**
         * The ids of node and all its descendants, joined by ','; a filter tests whether a row's id is in it.
         */
        public static String getAllId(ITreeNode node) {
            StringBuilder sb = new StringBuilder();
            appendAllId(node, sb);
            return sb.toString();
        }

        /** Whether id, not empty, is one of the ids that getAllId joined into allIds. */
        public static boolean containsId(String allIds, String id) {
            return !id.isEmpty() && ("," + allIds + ",").contains("," + id + ",");
        }

        private static void appendAllId(ITreeNode node, StringBuilder sb) {
            if (node == null) return;
            if (node.getID() != null) {
                if (sb.length() > 0) sb.append(',');
                sb.append(node.getID());
            }
            List<ITreeNode> childs = node.getChilds();
            if (childs == null) return;
            for (ITreeNode child : childs) {
                appendAllId(child, sb);
            }
        }
    }
}
