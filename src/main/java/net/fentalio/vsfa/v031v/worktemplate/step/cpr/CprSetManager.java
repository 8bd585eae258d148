/*
 * Extends the CPR state store with a global AI OCR flag and with saving and restoring of each KPI
 * node's entered values and photos. This lets a CPR screen keep its inputs when the user switches
 * away and back. Both KPI methods build their keys from NLevelTreeNodeEx.getKpiItemGuid, so
 * storing and restoring use the same key.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;

public class CprSetManager extends CprManager {
    public CprSetManager(String moduleName) {
        super(moduleName);
    }
    public boolean getAiOcrAllHadNoResult(){
        // Stored under one fixed key, not scoped to a work step, so each step in this store shares
        // it.
        return getBoolean("AiOcrAllHadNoResult",false);
    }
    public void setAiOcrAllHadNoResult(boolean value){
        putBoolean("AiOcrAllHadNoResult",value).commit();
    }
    //===实现同一个CPR界面切换后再切回来，保持已拍摄图片，或用户已输入的值========vvvv
    public void kpiState_Restore(String alParentRecordID, String workKpiUniqueID, NLevelTreeView.NLevelTreeNode node) {
        // The node must be an NLevelTreeNodeEx; nodes without a KPI entity are skipped.
        KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();
        if (kpiEntity == null) {
            return;
        }
        String key = NLevelTreeNodeEx.getKpiItemGuid(workKpiUniqueID, node);
        List<String> hadInputOrChoiceValues = getStringList(key + ".Data");
        kpiEntity.setHadInputOrChoiceValues(hadInputOrChoiceValues);
        List<PhotoPanelEntity> hadTakedPhotos = null;
        // When photo capture with this control type uses AI auto-scoring and both switches are on,
        // photos come from the visit's last OCR result, or an empty list. Otherwise they come from
        // the stored ".Photos" entry.
        if(kpiEntity.isCapture() && kpiEntity.getControlType() == 4
                && AI_OCR_Manager.isEnableAiOcr4AutoScore() && kpiEntity.getTakePhotoOnlyOptions().isEnableAI()){
            AI_OCR_StateManager.VisitState ai_ocr_stateManager = AI_OCR_StateManager.newVisitStateInstance(mContext, alParentRecordID, 6);
            List<PhotoPanelEntity> ai_result_data = ai_ocr_stateManager.getLastOcrPhotos();
            if(ai_result_data == null) hadTakedPhotos = new ArrayList<>();
            else hadTakedPhotos = ai_result_data;
        }
        if(hadTakedPhotos == null) hadTakedPhotos = getEntityListFromJson(key + ".Photos", PhotoPanelEntity.class);
        kpiEntity.setHadTakedPhotos(hadTakedPhotos);
    }

    public void kpiState_StoreAndNoCommit(String workKpiUniqueID, NLevelTreeView.NLevelTreeNode node) {
        KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();
        if (kpiEntity == null) {
            return;
        }
        String key = NLevelTreeNodeEx.getKpiItemGuid(workKpiUniqueID, node);
        // No commit is called here, so the caller must commit after storing.
        putEntityListAsJson(key + ".Photos", kpiEntity.getHadTakedPhotos());
        putStringList(key + ".Data", kpiEntity.getHadInputOrChoiceValues());
    }
    //===实现同一个CPR界面切换后再切回来，保持已拍摄图片，或用户已输入的值========^^^^
}
