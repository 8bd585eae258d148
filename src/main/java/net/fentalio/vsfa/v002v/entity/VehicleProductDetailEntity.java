/*
 * Wraps one product line of a vehicle stock record in BaseEntity's string key-value store, and
 * most getters and setters read or write one named key. A few values are derived: an empty use
 * type falls back to a value chosen from the product type, the belong key and belong name are
 * loaded on demand and written back into the store, and the comparator name joins three fields.
 * Setting the fact-load count stores the value and then triggers a local broadcast through a
 * debouncer. The static converter groups a list of these entities into a two-level expandable
 * tree, keyed by SKU plus stock status and then by use type, and uses bigPackEntity links to
 * settle duplicates.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.CommonSkuListAdapter1;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;

/**
 * Supplies a timestamp and a derived name through the two comparator interfaces, so lists of these
 * entities and the tree parents built from them can be sorted either way.
 */
public class VehicleProductDetailEntity extends BaseEntity implements TimestampComparator.ITimestampComparator,NameComparator.INameComparator{
    /**
     * Link to a related detail entity; the tree converter reads it when two entities land on the
     * same SKU, status and use type, to decide which one the node keeps.
     */
    private VehicleProductDetailEntity bigPackEntity;
    public static final String ACTION_FACTLOAD_COUNT_CHANGED = "ACTION_FACTLOAD_COUNT_CHANGED";
    /**
     * Transient and created lazily in setFactLoadCount, so a freshly built or deserialized entity
     * has none until the count is first set.
     */
    private transient DebounceHelper mDebounceHelper;
    private boolean isResource = false;
    /**
     * Captured when the object is built and later copied onto the tree parent node that this
     * entity creates.
     */
    private long mTimestamp = System.currentTimeMillis();
    public CommonSkuListAdapter1.InnerModel BindedViewModel;
    public boolean isUserHadChecked;

    public String getActualCount() { return getValueNoNull("ActualCount"); }
    public String getBarcode() { return getValueNoNull("Barcode"); }
    public void setBarcode(String barcode) { setValue("Barcode", barcode); }
    public String getBatch() { return getValueNoNull("Batch"); }
    public void setBatch(String batch) { setValue("Batch", batch); }
    public VehicleProductDetailEntity getBigPackEntity(){ return bigPackEntity;}
    public void setBigPackEntity(VehicleProductDetailEntity bigPackEntity) { this.bigPackEntity = bigPackEntity;}
    public String getCount() { return getValue("Count"); }
    public void setCount(String count) { setValue("Count", count); }

    public String getFactLoadCount() { return getValue("factLoadCount"); }
    /**
     * Stores the count first, then hands the broadcast to this entity's DebounceHelper (built once
     * with 500) instead of sending the Intent directly.
     */
    public void setFactLoadCount(String count) {
        setValue("factLoadCount", count);
        if(mDebounceHelper == null){
            mDebounceHelper = new DebounceHelper(500, new Runnable() {
                @Override
                public void run() {
                    // The Intent carries only the action and no extras, so receivers must read the
                    // counts again from the entities themselves.
                    LocalBroadcastUtils.sendBroadcast(new Intent(ACTION_FACTLOAD_COUNT_CHANGED));
                }
            });
        }
        mDebounceHelper.invoke();
    }

    public String getIsGood() { return getValueNoNull("IsGood"); }
    public void setIsGood(String isGood) { setValue("IsGood", isGood); }
    /**
     * Tests the IsGood field against "1", while isGood() below tests StockSatus against "01"; the
     * two flags are separate.
     */
    public boolean getIsGoodAsBoolean() { return "1".equals(getIsGood());}

    @Override
    public String getName4Comparator() {
        // Example: ProductName "Tea", StockSatus "01" and an empty UseTypeKey on a non-gift
        // product give "Tea" + "01" + "01" = "Tea0101".
        return getProductName() + getStockSatus() + getUseTypeKey();
    }

    @Override
    public void setName4Comparator(String name4Comparator) {
        //名称总是由产品字段计算得出，无需保存
    }

    /**
     * If the stored key is empty or only whitespace, it queries MS06_Product by TID = SKU and
     * caches the result, so later calls skip the query; an empty result is cached as empty, so the
     * query runs again on every call.
     */
    public String getProductBelongKey() {
        String rtv = getValueNoNull("ProductBelongKey");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(rtv)){
            rtv = DBHelper.getStringByArgs("SELECT ProductBelongKey FROM MS06_Product WHERE TID=?1",new String[]{this.getSKU()});
            setValue("ProductBelongKey",rtv);
        }
        return TextUtils.valueOfNoNull(rtv);
    }
    public String getProductBelongName() {
        String rtv = getValueNoNull("ProductBelongName");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(rtv)){
            // Calls getProductBelongKey, which may run the product query first, then resolves the
            // name with category "C402" and caches it the same way.
            rtv = SCM05_LesseeTreeKey.getValueByKey("C402", this.getProductBelongKey());
            setValue("ProductBelongName",rtv);
        }
        return TextUtils.valueOfNoNull(rtv);
    }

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
    public void setSKU(String sku) { setValue("SKU", sku); }
    public String getSpec() { return getValueNoNull("Spec"); }
    public void setSpec(String spec) { setValue("Spec", spec); }

    public String getStockSatus() { return getValueNoNull("StockSatus"); }

    public void setStockSatus(String stockSatus) { setValue("StockSatus", stockSatus); }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getUseTypeKey() {
        // Example: an empty UseTypeKey with ProductTypeKey "02" gives "02", and with any other
        // type gives "01"; a stored non-blank value is returned unchanged.
        return TextUtils.isEmptyOrOnlyWhiteSpace(getValueNoNull("UseTypeKey")) ? (isGiftProductType() ? "02":"01") :getValueNoNull("UseTypeKey");
    }
    public void setUseTypeKey(String useTypeKey) { setValue("UseTypeKey", useTypeKey); }

    public boolean isGiftProductType() {
        return TextUtils.valueOfNoNull(this.getProductTypeKey()).equals("02");
    }

    public boolean isGood() { return "01".equals(getStockSatus()); }

    public boolean isHadValidPriceAndNotGiftType(){
        return C042.isHadValidPriceAndNotGiftType(this.getUseTypeKey() , this.getProductTypeKey());
    }
    /**
     * A plain field outside the key-value store, so it is not part of the stored column values.
     */
    public boolean isResource() { return isResource;}
    public void setResource(boolean resource) { isResource = resource;}
    ///<editor-fold ↕折叠树↕>
    /**静态方法-将产品列表转换成树结构.(SKU+库存状态)->[UseType]*/
    public static List<NLevelRecyclerTreeView.NLevelTreeNode> convertEntityList2TreeNodeList(List<VehicleProductDetailEntity> srcList){
        // Null or empty input returns null rather than an empty list; otherwise the result holds
        // the level-0 nodes in the order their SKU and status pair first appears.
        if(srcList == null || srcList.isEmpty())
            return null;
        // The grouping key is SKU + status, but the parent ID set below is the SKU alone, so SKU
        // "A1" with statuses "01" and "02" gives two parents that both have ID "A1".
        Map<String,NLevelRecyclerTreeView.NLevelTreeNode> map = new HashMap<>();//Map<SKU+Status,Node>
        List<NLevelRecyclerTreeView.NLevelTreeNode> rtv;
        rtv = new ArrayList<>(srcList.size());//最坏情况全部为唯一产品。即:极少情况
        for (VehicleProductDetailEntity newEntity : srcList) {
            NLevelRecyclerTreeView.NLevelTreeNode parentNode = map.get(newEntity.getSKU() + newEntity.getStockSatus());
            if(parentNode == null){
                parentNode = new NLevelRecyclerTreeView.NLevelTreeNode();
                // The parent's tag, timestamp and comparator name come from the first entity of
                // the group; only the tag can be replaced later.
                parentNode.setTag(newEntity);
                parentNode.setID(newEntity.getSKU());
                parentNode.setName(newEntity.getProductName());
                parentNode.setLevel(0);
                parentNode.setIsExpanded(true);
                parentNode.setTimestamp(newEntity.getTimestamp());
                parentNode.setName4Comparator(newEntity.getName4Comparator());
                rtv.add(parentNode);
                map.put(newEntity.getSKU() + newEntity.getStockSatus(),parentNode);
            }
            // A parent holds at most one child per use type, so a second entity with the same SKU,
            // status and use type is a duplicate that the branches below must resolve.
            String uniqueKey = newEntity.getUseTypeKey();
            if(!parentNode.hasChild(uniqueKey)){
                NLevelRecyclerTreeView.NLevelTreeNode childNode = convertEntityList2TreeNodeList_getChildNode(newEntity);
                parentNode.addChild(childNode);
                continue;//没有重复项
            }
            // The existing child's tag is the entity that currently represents this use type; a
            // child with no tag stops the whole conversion with a RuntimeException.
            VehicleProductDetailEntity oldEntity = (VehicleProductDetailEntity) parentNode.getChild(uniqueKey).getTag();
            if(oldEntity == null){
                throw new RuntimeException();//理论上不可能
            }
            if(newEntity.getBigPackEntity() != null) {
                // The new entity replaces the old one only if its big-pack link is the old entity
                // itself or has the same ProductID; any other big pack is logged and the old tag
                // is kept.
                if(newEntity.getBigPackEntity() != oldEntity && !newEntity.getBigPackEntity().getProductID().equals(oldEntity.getProductID())) {
                    LogEx.e("convertEntityList2TreeNodeList",
                            "使用UseType作为子节点的唯一ID，理论上应该唯一，却发送了重复项！",
                            "发现是自己的Big,则将Node的Tag替换为自己即可，结果偏偏不是自己的Big！意外啊！", "SKU", newEntity.getSKU(), "UseTypeKey", newEntity.getUseTypeKey(), "newEntity", newEntity, "OldEntity",parentNode.getChild(uniqueKey).getTag());
                    continue;
                }
                // Both parent and child tags move to the new entity, but the parent keeps the
                // timestamp and comparator name it copied from the first entity.
                parentNode.setTag(newEntity);//替换Tag为新实体
                parentNode.getChild(uniqueKey).setTag(newEntity);//替换Tag为新实体
            }else if(oldEntity.getBigPackEntity() != null) {
                if(oldEntity.getBigPackEntity() != newEntity && !oldEntity.getBigPackEntity().getProductID().equals(newEntity.getProductID())){
                    LogEx.e("convertEntityList2TreeNodeList",
                            "使用UseType作为子节点的唯一ID，理论上应该唯一，却发送了重复项！",
                            "发现是自己是实体2的Big,则将直接跳过即可.，结果偏偏别人的Big不是自己！意外啊！" ,"SKU", newEntity.getSKU(), "UseTypeKey", newEntity.getUseTypeKey(), "newEntity", newEntity, "OldEntity",parentNode.getChild(uniqueKey).getTag());
                }
            }else
                LogEx.e("convertEntityList2TreeNodeList",
                    "使用UseType作为子节点的唯一ID，理论上应该唯一，却发送了重复项！",
                        "SKU", newEntity.getSKU(), "UseTypeKey", newEntity.getUseTypeKey(), "newEntity", newEntity, "OldEntity",parentNode.getChild(uniqueKey).getTag());
        }
        return rtv;
    }
    /**
     * Builds an expanded level-1 node whose ID is the use type and whose tag is the entity; its
     * display name is the product name.
     */
    public static NLevelRecyclerTreeView.NLevelTreeNode convertEntityList2TreeNodeList_getChildNode(VehicleProductDetailEntity newEntity){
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
