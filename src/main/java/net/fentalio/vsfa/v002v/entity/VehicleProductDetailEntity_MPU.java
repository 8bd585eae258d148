/*
 * Holds the same key-value product line as VehicleProductDetailEntity, with the same field keys,
 * use-type fallback and debounced fact-load broadcast, but it has no timestamp, comparator or
 * big-pack link. Its tree converter builds three levels instead of two: SKU plus stock status,
 * then use type, then one leaf per entity keyed by ProductID. No input entity is merged or
 * dropped, so every entity in the list appears as its own leaf.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;

public class VehicleProductDetailEntity_MPU extends BaseEntity {
    public static final String ACTION_FACTLOAD_COUNT_CHANGED = "ACTION_FACTLOAD_COUNT_CHANGED";
    /**
     * Transient and created lazily on the first setFactLoadCount call, one per entity.
     */
    private transient DebounceHelper mDebounceHelper;
    private boolean isResource = false;

    public String getActualCount() { return getValueNoNull("ActualCount"); }
    public String getBarcode() { return getValueNoNull("Barcode"); }
    public void setBarcode(String barcode) { setValue("Barcode", barcode); }
    public String getBatch() { return getValueNoNull("Batch"); }
    public void setBatch(String batch) { setValue("Batch", batch); }
    public String getCount() { return getValue("Count"); }
    public void setCount(String count) { setValue("Count", count); }

    public String getFactLoadCount() { return getValue("factLoadCount"); }
    /**
     * Stores the count, then asks the per-entity DebounceHelper (built with 500) to send a
     * broadcast with only the action and no extras.
     */
    public void setFactLoadCount(String count) {
        setValue("factLoadCount", count);
        if(mDebounceHelper == null){
            mDebounceHelper = new DebounceHelper(500, new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastUtils.sendBroadcast(new Intent(ACTION_FACTLOAD_COUNT_CHANGED));
                }
            });
        }
        mDebounceHelper.invoke();
    }

    public String getIsGood() { return getValueNoNull("IsGood"); }
    public void setIsGood(String isGood) { setValue("IsGood", isGood); }
    public boolean getIsGoodAsBoolean() { return "1".equals(getIsGood());}

    /**
     * Returns only the stored value; unlike VehicleProductDetailEntity, an empty key does not
     * trigger a database lookup.
     */
    public String getProductBelongKey() { return getValueNoNull("ProductBelongKey"); }
    public String getProductCategoryKey() { return getValueNoNull("ProductCategoryKey"); }
    public String getProductID() { return getValue("ProductID"); }
    public void setProductID(String productID) { setValue("ProductID", productID); }
    public String getProductName() { return getValueNoNull("ProductName"); }
    public void setProductName(String productName) { setValue("ProductName", productName); }
    public String getProductStockCount() { return getValue("StockCount"); }
    public void setProductStockCount(String productStockCount) { setValue("StockCount", productStockCount); }
    public String getProductTypeKey() { return getValueNoNull("ProductTypeKey"); }
    public void setProductTypeKey(String productType) { setValue("ProductTypeKey", productType); }
    public String getProductUnit() { return getValueNoNull("ProductUnit"); }
    public void setProductUnit(String productName) { setValue("ProductUnit", productName); }
    public String getSKU() { return getValueNoNull("SKU"); }
    public void setSKU(String sku) { setValue("SKU", sku);}
    /**
     * Concatenates four fields with no separator; example: SKU "A1", StockSatus "01", UseTypeKey
     * "02" and ProductID "P9" give "A10102P9".
     */
    public String getSKUStatusUseTypeUPidAsKey() { return getSKU() + getStockSatus() + getUseTypeKey() + getProductID();}
    public String getSpec() { return getValueNoNull("Spec"); }
    public void setSpec(String spec) { setValue("Spec", spec); }
    public String getStockSatus() { return getValueNoNull("StockSatus"); }
    public void setStockSatus(String stockSatus) { setValue("StockSatus", stockSatus); }
    public String getUseTypeKey() {
        // An empty or blank stored use type becomes "02" for gift product type "02" and "01"
        // otherwise.
        return TextUtils.isEmptyOrOnlyWhiteSpace(getValueNoNull("UseTypeKey")) ? (isGiftProductType() ? "02":"01") :getValueNoNull("UseTypeKey");
    }
    public void setUseTypeKey(String useTypeKey) { setValue("UseTypeKey", useTypeKey); }

    public boolean isGiftProductType() {
        return TextUtils.valueOfNoNull(this.getProductTypeKey()).equals("02");
    }

    public boolean isGood() { return "01".equals(getStockSatus()); }

    public boolean isHadValidPriceAndNotGiftType(){
        return  C042.isHadValidPriceAndNotGiftType(this.getUseTypeKey() , this.getProductTypeKey());
    }
    public boolean isResource() { return isResource;}
    public void setResource(boolean resource) { isResource = resource;}
    ///<editor-fold ↕折叠树↕>
    /**静态方法-将产品列表转换成树结构.(SKU+库存状态)->[UseType->[ProductID]]*/
    public static List<NLevelRecyclerTreeView.NLevelTreeNode> convertEntityList2TreeNodeList(List<VehicleProductDetailEntity_MPU> srcList){
        // Null or empty input returns null; otherwise the result holds the level-0 nodes in
        // first-seen order of SKU and status.
        if(srcList == null || srcList.isEmpty())
            return null;
        Map<String,NLevelRecyclerTreeView.NLevelTreeNode> map = new HashMap<>();//Map<SKU+Status,Node>
        List<NLevelRecyclerTreeView.NLevelTreeNode> rtv;
        rtv = new ArrayList<>(srcList.size());//最坏情况全部为唯一产品。即:极少情况
        for (VehicleProductDetailEntity_MPU newEntity : srcList) {
            NLevelRecyclerTreeView.NLevelTreeNode parentNode = map.get(newEntity.getSKU() + newEntity.getStockSatus());
            if(parentNode == null){
                parentNode = new NLevelRecyclerTreeView.NLevelTreeNode();
                parentNode.setTag(newEntity);
                // Unlike the other converter, the parent ID includes the status, so "A1" with "01"
                // and "A1" with "02" get the distinct IDs "A101" and "A102".
                parentNode.setID(newEntity.getSKU() + newEntity.getStockSatus());
                parentNode.setName(newEntity.getProductName());
                parentNode.setLevel(0);
                parentNode.setIsExpanded(true);
                rtv.add(parentNode);
                map.put(newEntity.getSKU() + newEntity.getStockSatus(),parentNode);
            }
            String uniqueKey = newEntity.getUseTypeKey();
            // Reuses the use-type child if one exists, so its tag stays on the first entity that
            // had this use type.
            NLevelRecyclerTreeView.NLevelTreeNode useTypeNode = parentNode.getChild(uniqueKey);
            if(useTypeNode == null){
                useTypeNode = convertEntityList2TreeNodeList_getChildUseTypeNode(newEntity);
                parentNode.addChild(useTypeNode);
            }
            // Every entity adds a new leaf, even when its ProductID repeats, so duplicates appear
            // as sibling leaves that share an ID.
            NLevelRecyclerTreeView.NLevelTreeNode pidNode = convertEntityList2TreeNodeList_getChildProductUnitNode(newEntity);
            useTypeNode.addChild(pidNode);
        }
        return rtv;
    }
    /**
     * Leaf at level 2, identified by ProductID and tagged with the entity it came from.
     */
    private static NLevelRecyclerTreeView.NLevelTreeNode convertEntityList2TreeNodeList_getChildProductUnitNode(VehicleProductDetailEntity_MPU newEntity){
        String itemID = newEntity.getProductID();
        NLevelRecyclerTreeView.NLevelTreeNode node = new NLevelRecyclerTreeView.NLevelTreeNode();
        node.setTag(newEntity);
        node.setID(itemID);
        node.setName(newEntity.getProductName());
        node.setLevel(2);
        node.setIsExpanded(true);
        return node;
    }
    /**
     * Builds an expanded level-1 node whose ID is the use type and whose tag is the entity that
     * created it.
     */
    private static NLevelRecyclerTreeView.NLevelTreeNode convertEntityList2TreeNodeList_getChildUseTypeNode(VehicleProductDetailEntity_MPU newEntity){
        String itemID = newEntity.getUseTypeKey();
        NLevelRecyclerTreeView.NLevelTreeNode node = new NLevelRecyclerTreeView.NLevelTreeNode();
        node.setTag(newEntity);
        node.setID(itemID);
        node.setName(newEntity.getProductName());
        node.setLevel(1);
        node.setIsExpanded(true);
        return node;
    }
    ///</editor-fold>
}
