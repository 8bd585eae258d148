/*
 * Saves and restores one KPI leaf's photos and entered values in the CprManager store, under the
 * leaf's GUID plus ".Photos" or ".Data". Both methods return early for nodes with children, so
 * only leaves are handled.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.NLevelTreeNodeEx;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

public class CprSetManager extends CprManager {

    public CprSetManager(String sheetID) {
        super(sheetID);
    }

    public void kpiState_Restore(String cprSetId, NLevelTreeView.NLevelTreeNode node) {
        if (node.getChilds().size() > 0) return;
        KpiItemEntity kpi = ((NLevelTreeNodeEx) node).getKpiEntity();
        String keyCode = NLevelTreeNodeEx.getKpiItemGuid(cprSetId, node);
        // Replaces the leaf's photo and value lists with the stored ones.
        kpi.setHadTakedPhotos(getEntityListFromJson(keyCode + ".Photos", PhotoPanelEntity.class));
        kpi.setHadInputOrChoiceValues(getStringList(keyCode + ".Data"));
    }

    public void kpiState_StoreAndNoCommit(String cprSetId, NLevelTreeView.NLevelTreeNode node) {
        if (node.getChilds().size() > 0) return;
        KpiItemEntity kpi = ((NLevelTreeNodeEx) node).getKpiEntity();
        String keyCode = NLevelTreeNodeEx.getKpiItemGuid(cprSetId, node);
        // Writes the same two keys that kpiState_Restore reads, so a store followed by a restore
        // gives back the leaf's state.
        putEntityListAsJson(keyCode + ".Photos", kpi.getHadTakedPhotos());
        putStringList(keyCode + ".Data", kpi.getHadInputOrChoiceValues());
    }
}
