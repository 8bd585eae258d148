/*
 * Shows a tree picker of channels, loading the channel tree from the local product category store
 * on the first call and reusing it afterwards. The same call also fills a key-to-node map, which
 * is used to find the node to preselect.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;

//我的渠道数据格式
public class TreeDialog4Channel {
    private List<TreeNode> mTreeNodeList;
    private Map<String, TreeNode> mTreeNodeMap;
    public void show(Context context, String selectedNodeKey, TreeDialog.OnTreeNodeClickListener onItemClickListener){
        // The null check makes the data load once per instance; getChannelList fills mTreeNodeMap
        // as it builds the list.
        if (mTreeNodeList == null) {
            mTreeNodeMap = new HashMap<>();
            ProductPinLeiOrFenLeiEntity.Dao pinLeiDao = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());
            mTreeNodeList = pinLeiDao.getChannelList(mTreeNodeMap);//渠道
        }
        TreeDialog treeDialog = new TreeDialog(context, "请选择", this.mTreeNodeList, onItemClickListener);
        treeDialog.setClickMode(TreeDialog.ClickMode.Normal);
        // A key with no match in the map passes null here.
        treeDialog.show(mTreeNodeMap.get(selectedNodeKey));
    }
}
