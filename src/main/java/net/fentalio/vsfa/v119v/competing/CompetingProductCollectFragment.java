/*
 * Builds the fixed set of entry items for a competitor-product collection step, reusing the CPR
 * tree widgets. If the customer already has a valid MS302 record, the list holds only one tip row
 * with no input. Otherwise it holds three required items: a brand multi-choice, a stock-count
 * integer and a photo capture. Each item is a KpiItemEntity configured through string keys and
 * wrapped in an NLevelTreeNodeEx. Their item IDs are the manager's KPI constants, which the
 * manager uses to find the entered values again when saving.
 */
package net.fentalio.vsfa.v119v.competing;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprWidgetType;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.NLevelTreeNodeEx;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;

public class CompetingProductCollectFragment extends CprListSimpleFragment {
    @Override
    protected CprListSimpleManager newStateManagerInstance() {
        // The manager is bound to the current work template's TID.
        return new CompetingProductCollectManager(getMS137_WorkTemplateEntity().getTID());
    }
    @Override
    protected List<NLevelTreeView.NLevelTreeNode> getListViewItemList() {
        List<NLevelTreeView.NLevelTreeNode> rs = new ArrayList<NLevelTreeView.NLevelTreeNode>();
        // Decides between the single tip row and the three entry items, based on the current
        // customer's stored record.
        if(MS302_CompetingProductCusEntity.DAO.isHadValidRecord(getCustomerID())){
            rs.add(getHadOneTipInfo());
        }else{
            rs.add(get竞品品牌());
            rs.add(get库存数量());
            rs.add(get举证照片());
        }
        return rs;
    }
    private NLevelTreeView.NLevelTreeNode getHadOneTipInfo(){
        KpiItemEntity kpiItemEntity = new KpiItemEntity();
        // Empty IDs, control type NONE and not required. This row collects nothing, so the manager
        // has no value to match against it.
        kpiItemEntity.setValue("ItemID" ,"");
        kpiItemEntity.setValue("RS24_TID" ,"");
        kpiItemEntity.setValue("ItemName" ,"检测到已提报,无需再提报");
        kpiItemEntity.setValue("ControlType" ,String.valueOf(CprWidgetType.CONTROL_TYPE_4_NONE.ordinal()));
        kpiItemEntity.setValue("IsRequired" ,"0");
        kpiItemEntity.setValue("IsCapture" ,"0");
        kpiItemEntity.setValue("ItemData" ,"");
        kpiItemEntity.setValue("PhotoTypeKey" ,"");
        return getNLevelTreeNode(kpiItemEntity);
    }
    private NLevelTreeView.NLevelTreeNode get竞品品牌() {
        KpiItemEntity kpiItemEntity = new KpiItemEntity();
        kpiItemEntity.setValue("ItemID" ,CompetingProductCollectManager.KPI_ITEM_JPPP);
        // RS24_TID equals ItemID, so a saved value's RS24ID equals KPI_ITEM_JPPP, and
        // CompetingProductCollectManager.save picks it up as the brand.
        kpiItemEntity.setValue("RS24_TID" ,CompetingProductCollectManager.KPI_ITEM_JPPP);
        kpiItemEntity.setValue("ItemName" ,"选择以下竞品的品牌");
        kpiItemEntity.setValue("ControlType" ,String.valueOf(CprWidgetType.CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST.ordinal()));
        kpiItemEntity.setValue("IsRequired" ,"1");
        kpiItemEntity.setValue("IsCapture" ,"0");
        // The brand options are the values of the "C269" lessee key map, joined by newline, in
        // that map's iteration order.
        kpiItemEntity.setValue("ItemData",
                TextUtils.join("\n",SCM04_LesseeKey.getKeyValues("C269").values()));
        kpiItemEntity.setValue("PhotoTypeKey" ,"");
        return getNLevelTreeNode(kpiItemEntity);
    }

    private NLevelTreeView.NLevelTreeNode get库存数量() {
        KpiItemEntity kpiItemEntity = new KpiItemEntity();
        kpiItemEntity.setValue("ItemID" ,CompetingProductCollectManager.KPI_ITEM_KCSL);
        kpiItemEntity.setValue("RS24_TID" ,CompetingProductCollectManager.KPI_ITEM_KCSL);
        kpiItemEntity.setValue("ItemName" ,"店内库存数量");
        kpiItemEntity.setValue("ControlType" ,String.valueOf(CprWidgetType.CONTROL_TYPE_15_CIRCLE_INT.ordinal()));
        kpiItemEntity.setValue("IsRequired" ,"1");
        kpiItemEntity.setValue("IsCapture" ,"0");
        // Four fixed strings joined by newline, in the same newline-separated format as the brand
        // options.
        kpiItemEntity.setValue("ItemData" ,TextUtils.join("\n", Arrays.asList("-100", "+100", "+200", "+500")));
        kpiItemEntity.setValue("PhotoTypeKey" ,"");
        return getNLevelTreeNode(kpiItemEntity);
    }
    private NLevelTreeView.NLevelTreeNode get举证照片() {
        KpiItemEntity kpiItemEntity = new KpiItemEntity();
        kpiItemEntity.setValue("ItemID" ,CompetingProductCollectManager.KPI_ITEM_JZZP);
        kpiItemEntity.setValue("RS24_TID" ,CompetingProductCollectManager.KPI_ITEM_JZZP);
        kpiItemEntity.setValue("ItemName" ,"举证照片");
        kpiItemEntity.setValue("ControlType" ,String.valueOf(CprWidgetType.CONTROL_TYPE_4_NONE.ordinal()));
        kpiItemEntity.setValue("IsRequired" ,"1");
        // Control type NONE with IsCapture "1" makes this a photo-only item. The manager's save
        // returns null when no photo was collected.
        kpiItemEntity.setValue("IsCapture" ,"1");
        kpiItemEntity.setValue("ItemData" ,"");
        kpiItemEntity.setValue("PhotoTypeKey" ,"");
        return getNLevelTreeNode(kpiItemEntity);
    }

    private NLevelTreeView.NLevelTreeNode getNLevelTreeNode(KpiItemEntity kpiItemEntity) {
        // The node id is the item's ItemID, so the tip row's node has an empty id.
        return new NLevelTreeNodeEx(kpiItemEntity.getItemID())
                .setRS27_CPRObjectGroup_CPRGroupEntity(getFakeRs27())
                .setCprObjectsEntity(getFakeCprObjectsEntity())
                .setKpiEntity(kpiItemEntity)
                .setObjectTypeKey(null)
                .setName(kpiItemEntity.getItemName());
    }

    /**
     * Returns a new empty entity on every call, so no two nodes share one.
     */
    private RS27_CPRObjectGroup_CPRGroupEntity getFakeRs27() {
        return new RS27_CPRObjectGroup_CPRGroupEntity();
    }

    private CprObjectsEntity getFakeCprObjectsEntity() {
        return new CprObjectsEntity();
    }
}
