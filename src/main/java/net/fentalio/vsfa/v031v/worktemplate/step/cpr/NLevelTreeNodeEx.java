package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;

/**
 * A node of the CPR collect tree: an object node (object1 or object2 of a CPR group, with its
 * object type) or, when it carries a KPI item, a KPI leaf under an object.
 */
public class NLevelTreeNodeEx extends NLevelTreeView.NLevelTreeNode {
    private RS27_CPRObjectGroup_CPRGroupEntity mRS27;
    private String mObjectTypeKey;
    private CprObjectsEntity mCprObjectsEntity;
    private KpiItemEntity mKpiEntity;

    public NLevelTreeNodeEx(CharSequence id) {
        super(id);
    }

    /** The key under which a KPI leaf's input is kept: the work step's unique ID and the node's path. */
    public static String getKpiItemGuid(String workKpiUniqueID, NLevelTreeView.NLevelTreeNode node) {
        return workKpiUniqueID + "." + node.getNodeGuid();
    }

    public RS27_CPRObjectGroup_CPRGroupEntity getRS27_CPRObjectGroup_CPRGroupEntity() {
        return mRS27;
    }

    public NLevelTreeNodeEx setRS27_CPRObjectGroup_CPRGroupEntity(RS27_CPRObjectGroup_CPRGroupEntity value) {
        mRS27 = value;
        return this;
    }

    public String getObjectTypeKey() {
        return mObjectTypeKey;
    }

    public NLevelTreeNodeEx setObjectTypeKey(String value) {
        mObjectTypeKey = value;
        return this;
    }

    public CprObjectsEntity getCprObjectsEntity() {
        return mCprObjectsEntity;
    }

    public NLevelTreeNodeEx setCprObjectsEntity(CprObjectsEntity value) {
        mCprObjectsEntity = value;
        return this;
    }

    public KpiItemEntity getKpiEntity() {
        return mKpiEntity;
    }

    public NLevelTreeNodeEx setKpiEntity(KpiItemEntity value) {
        mKpiEntity = value;
        return this;
    }
}
