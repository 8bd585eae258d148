/*
 * Binds a tree of scoring items to list rows for one form step. Each item is a KpiItemEntity, and
 * nodes without an entity act as collapsible object groups. For each leaf the code picks a row
 * layout and an editor from the item's control type, and writes user input straight back into the
 * entity. Every entity change runs through a DataSetObserver into
 * convertView_WhenKpiEntityDataChanged, which does four things: it stores and commits state
 * through the fragment's CprSetManager, clears siblings whose mutex or precondition rules break,
 * refreshes the MaLi info and reports the score to WorkStepManagerActivity. Photo, door-photo and
 * AI-recognition flows start activities with request codes, and their results reach the adapter
 * through its public onActivityResult. Saved state is restored into every leaf at construction and
 * stored again on save, while performFiltering narrows the rows by value, editability and white
 * lists.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.MultiAutoCompleteTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.listener.OnNoRepeatItemClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.HashBidiMap;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS142_WorkRecordScoreEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CircleNumberItem;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS70_CPRCustomObjectEntity;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_ResultPreview4AutoScoreActivity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;

/**
 * Row adapter for NLevelTreeView. Every node is cast to NLevelTreeNodeEx, and a node whose KPI
 * entity is null is handled as an object (group) row rather than as an editable item.
 */
public class CprSetFragmentListAdapter extends NLevelTreeView.NLevelTreeNodeAdapter {
    /**
     * Always false, so date, time and date-time rows always get the tap-to-open picker from
     * convertView_08 instead of a dropdown.
     */
    private static final boolean isEnableDropdownMode = false;

    /**
     * Filter keys compared against extObj[1] in performFiltering_getFilteringItems; any other
     * value is logged as unsupported and every item is shown.
     */
    public static final String FILTERING_CONSTRAINT_SHOW_ALL = "ShowAll";
    public static final String FILTERING_CONSTRAINT_SHOW_HAD_VALUE_ONLY = "ShowHadValueItemsOnly";
    public static final String FILTERING_CONSTRAINT_SHOW_CAN_EDIT_ONLY = "ShowCanEditItemsOnly";
    public static final String FILTERING_CONSTRAINT_SHOW_CAN_NOT_EDIT_ONLY = "ShowCanNotEditItemsOnly";

    /**
     * Request codes for the generic photo panel and the door-photo panel. onActivityResult
     * dispatches on them, so they must stay distinct from each other and from the AI preview code.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 779;
    private static final int REQUEST_CODE_TAKE_DOOR_PHOTO = 3115;
    /**
     * Used both when starting the AI result preview activity and when routing its result back
     * through onActivityResult.
     */
    public static final int REQUEST_CODE_AI_OCR_RESULT_PREVIEW = 115;
    private final CprSetFragment mCprSetFragment;
    /**
     * Red asterisk appended to the titles of required items, built once on first use by
     * getRequiredSpanString and shared by all rows.
     */
    private SpannableString mRequiredSpanString;
    /**
     * KEY:自定义对象ID,VALUE:图片地址
     */
    private Map<String, String> mCprCutomObjByRs27IdOrCprSetId;
    /**
     * Nodes whose entities onAiOcrFinalSuccessThenFillTheResult overwrites from AI results; the
     * list is supplied by the caller and only iterated here.
     */
    private final List<NLevelTreeView.NLevelTreeNode> mAiAutoFillKpiItemNodeTotalList;

    /**
     * Builds the adapter over the fragment's activity, so the fragment must already be attached.
     * Saved values are restored into every leaf before the first bind, so the initial rows show
     * stored input.
     */
    public CprSetFragmentListAdapter(CprSetFragment contextFragment,
                                     NLevelTreeView treeView,
                                     List<NLevelTreeView.NLevelTreeNode> itemsList,
                                     List<NLevelTreeView.NLevelTreeNode> aiAutoFillKpiItemNodeTotalList) {
        super(contextFragment.getActivity(), treeView, 0, itemsList);
        mCprSetFragment = contextFragment;
        mAiAutoFillKpiItemNodeTotalList = aiAutoFillKpiItemNodeTotalList;

        kpiState_RestoreAll();
    }

    /**
     * Decides whether the user may change node, given the current values of its siblings: the
     * mutex rule is checked first, then the precondition rule. On failure it shows a message box
     * naming the related items and returns false, so the click handlers abort before touching the
     * entity. With one or no KPI siblings there is nothing to compare, and it returns true.
     */
    private boolean checkNodeCondition(NLevelTreeView.NLevelTreeNode node){
        KpiItemEntity item = ((NLevelTreeNodeEx)node).getKpiEntity();
        HashBidiMap<String, String> siblingKpiItemKeyAndNameMap = new HashBidiMap<>();
        Map<String, KpiItemEntity> siblingKpiItemEntityMap = new HashMap<>();
        getNodeSiblingsAsKpiIdAndNameOrEntityMap(node, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap);
        boolean isHideThisCondition = siblingKpiItemKeyAndNameMap.size() <= 1;//同级只有一项时无需校验
        if(isHideThisCondition){
            return true;
        }

        if(!checkNodeConditionMutex(item, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap)){
            StringBuilder logicErrMsgBuilder = new StringBuilder();

            // A mutex entry may be an item ID or an item name. An ID is replaced by its sibling's
            // name, a name that belongs to a sibling is kept, and an entry matching no sibling is
            // left out of the message.
            if(item.getPreConditionMutex()!=null && item.getPreConditionMutex().size()>0){
                for (String conditionItem : item.getPreConditionMutex()) {
                    String value = siblingKpiItemKeyAndNameMap.getValueByKey(conditionItem);
                    if(TextUtils.isEmpty(value)){
                        if(TextUtils.isEmpty(siblingKpiItemKeyAndNameMap.getKeyByValue(conditionItem))){
                            continue;
                        }
                    }else {
                        conditionItem = value;//为名字
                    }
                    // Each related item becomes a grey HTML line, and the whole text is rendered
                    // through Html.fromHtml before being shown.
                    logicErrMsgBuilder.append("<font color='").append("#787878").append("'>").append(conditionItem).append("</font>").append("<br/>");
                }
            }
            logicErrMsgBuilder.append("<br/>").append("<font color='#323232'><b>以上只能选择其一</b></font>");
            showErrorCondition(Html.fromHtml(logicErrMsgBuilder.toString()));
            return false;
        }


        // Reached only when the mutex rule passed. Unlike the mutex message, this one is plain
        // text, and its closing sentence depends on whether the precondition type is "and".
        if(!checkNodeConditionPre(item, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap)){
            KpiItemEntity.PreCondition preCondition = item.getPreCondition();
            StringBuilder logicErrMsgBuilder = new StringBuilder();

            if(preCondition.coditions!=null && preCondition.coditions.size()>0){
                for (String conditionItem : preCondition.coditions) {
                    String value = siblingKpiItemKeyAndNameMap.getValueByKey(conditionItem);
                    if(TextUtils.isEmpty(value)){
                        if(TextUtils.isEmpty(siblingKpiItemKeyAndNameMap.getKeyByValue(conditionItem))){
                            continue;
                        }
                    }else {
                        conditionItem = value;//为名字
                    }
                    logicErrMsgBuilder.append(conditionItem).append("\n");
                }
            }
            if("and".equals(preCondition.type)) {
                logicErrMsgBuilder.append("\n").append("其中每一项分值必须有分值");
            }
            else
            {
                logicErrMsgBuilder.append("\n").append("其中至少有一项有分值");
            }
            showErrorCondition(logicErrMsgBuilder.toString());
            return false;
        }
        return true;
    }

    /**
     * Evaluates a precondition list against the siblings' self scores. Each entry is taken as an
     * ID, or as a name mapped back to its ID; entries matching no sibling are skipped. For "and",
     * any resolved sibling scoring 0 fails the check. For any other type, the first resolved
     * sibling scoring above 0 passes it. If siblings were resolved but none scored, the result is
     * false, and it is true when nothing resolved. Example: type "or", conditions [A, B], where A
     * scores 0 and B scores 2: A sets isMatched to false, then B returns true.
     */
    private boolean checkNodeConditionIfMatchCondition(String conditionType, List<String> coditions,
                                     HashBidiMap<String, String> siblingKpiItemKeyAndNameMap,
                                     Map<String, KpiItemEntity> siblingKpiItemEntityMap){
        //没有找到任何关联项时视为满足
        boolean isMatched = true;
        for (String conditionItem : coditions) {
            if(!siblingKpiItemKeyAndNameMap.containsKey(conditionItem)){
                if(siblingKpiItemKeyAndNameMap.containsValue(conditionItem)){
                    conditionItem = siblingKpiItemKeyAndNameMap.getKeyByValue(conditionItem);
                }else{
                    continue;
                }
            }
            KpiItemEntity conditionRelateItem = siblingKpiItemEntityMap.get(conditionItem);
            // Both maps are filled in the same loop with the same key, so a resolved key normally
            // has an entity; a missing entity counts as score 0.
            double selfScore = conditionRelateItem!=null?conditionRelateItem.getItemSelfScore():0;
            if("and".equals(conditionType)) {//同时满足
                if(selfScore == 0){
                    return false;//不满足
                }
            }
            else//满足其一
            {
                if(selfScore > 0){
                    return true;//可以满足
                }
                isMatched = false;
            }
        }

        return isMatched;
    }
    /**
     * Fails as soon as any other sibling named in the item's mutex list already holds input
     * (isNoInputValue is false). Example: item A with mutex list [A, B, C] and a value in C means
     * A cannot be changed; with nothing in B or C, it passes.
     */
    private boolean checkNodeConditionMutex(KpiItemEntity item,
                                            HashBidiMap<String, String> siblingKpiItemKeyAndNameMap,
                                            Map<String, KpiItemEntity> siblingKpiItemEntityMap){
        List<String> preConditionMutex = item.getPreConditionMutex();
        if(preConditionMutex==null || preConditionMutex.isEmpty()){
            return true;
        }
        // Works on a copy so that removing the item's own ID and name does not alter the entity's
        // list. This lets a mutex group list every member, including the item itself, without
        // blocking that item.
        List<String> preConditionMutexList = new ArrayList<>(preConditionMutex);
        preConditionMutexList.remove(item.getItemID());
        preConditionMutexList.remove(item.getItemName());
        if(preConditionMutexList.isEmpty()){
            return true;
        }
        for (String conditionItem : preConditionMutexList) {
            if(!siblingKpiItemKeyAndNameMap.containsKey(conditionItem)){
                if(siblingKpiItemKeyAndNameMap.containsValue(conditionItem)){
                    conditionItem = siblingKpiItemKeyAndNameMap.getKeyByValue(conditionItem);
                }else{
                    continue;
                }
            }
            KpiItemEntity conditionRelateItem = siblingKpiItemEntityMap.get(conditionItem);
            if(conditionRelateItem!=null && !conditionRelateItem.isNoInputValue())
            {
                return false;
            }
        }
        return true;
    }
    /**
     * An item with a blank type or an empty condition list has no precondition and always passes.
     */
    private boolean checkNodeConditionPre(KpiItemEntity item,
                                          HashBidiMap<String, String> siblingKpiItemKeyAndNameMap,
                                          Map<String, KpiItemEntity> siblingKpiItemEntityMap){
        KpiItemEntity.PreCondition preCondition = item.getPreCondition();
        String type = preCondition.type;
        if(TextUtils.isEmptyOrOnlyWhiteSpace(type)){
            return true;
        }
        List<String> coditions = preCondition.coditions;
        if(coditions==null || coditions.size()==0)
        {
            return true;
        }
        return checkNodeConditionIfMatchCondition(type, coditions, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap);
    }

    /**
     * Runs after node changed. It re-checks every other sibling, and for any sibling whose mutex
     * or precondition no longer holds it clears the value of ring and scored-choice types. Text,
     * number and date types are left untouched, and other types are ignored. The list is refreshed
     * once at the end, and only if something was cleared.
     */
    private void checkNodeConditionWhenTheRelateConditionNode(NLevelTreeView.NLevelTreeNode node){
        List<NLevelTreeView.NLevelTreeNode> siblings = getNodeSiblings(node);
        if(siblings.size() <= 1){
            return;//不需要检查
        }
        boolean isHadAnyInvalid = false;
        for (NLevelTreeView.NLevelTreeNode subNode : siblings) {
            if(subNode == node){
                continue;//忽略掉当前选中的项(因为这都是由这个选中引起的连带)
            }
            // Object nodes among the siblings have no entity and take no part in the cascade.
            KpiItemEntity item = ((NLevelTreeNodeEx) subNode).getKpiEntity();
            if(item == null){
                continue;
            }
            HashBidiMap<String, String> siblingKpiItemKeyAndNameMap = new HashBidiMap<>();
            Map<String, KpiItemEntity> siblingKpiItemEntityMap = new HashMap<>();
            getNodeSiblingsAsKpiIdAndNameOrEntityMap(node, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap);
            boolean isHideThisCondition = siblingKpiItemKeyAndNameMap.size() <= 1;//同级只有一项时无需校验
            if(isHideThisCondition){
                continue;
            }
            if(checkNodeConditionMutex(item, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap) &&
                    checkNodeConditionPre(item, siblingKpiItemKeyAndNameMap, siblingKpiItemEntityMap) )
            {
                continue;
            }

            switch (item.getControlType()) {
                case 1://输入文本框
                case 12://多行输入文本框
                case 6://整型
                case 7://双精度
                case 8://日期
                case 9://时间
                case 10://日期时间
                    break;

                case 18://环数字(和数字对比功能一样,但是设计为了非手输)
                case 15://环整型(和数字对比功能一样,但是设计为了非手输)
                {
                    isHadAnyInvalid = true;
                    // Ring-number items are reset by passing an empty string through the same
                    // setter the text field uses.
                    item.setHadInputOrAddOrRemoveChoiceValue("");
                }
                break;
                case 16://单选有分值(和单选一样,但是设计为了非手输)
                case 17://多选有分值(和多选一样,但是设计为了非手输)
                case 20://单选有分值马力(和单选一样,但是设计为了非手输)
                case 21://多选有分值马力(和多选一样,但是设计为了非手输)
                {
                    isHadAnyInvalid = true;
                    List<String> hadInputOrChoiceValues = item.getHadInputOrChoiceValues();
                    // Loops over a copy because each call takes that value out of the live list
                    // being iterated.
                    for (String choiceValue : new ArrayList<>(hadInputOrChoiceValues)) {
                        item.setHadInputOrAddOrRemoveChoiceValue(choiceValue);//已选中的值再设置一次即为移除
                    }
                }
                break;

                default://不支持,直接忽略
                break;
            }
        }
        if(isHadAnyInvalid){
            refresh();
        }
    }

    @Override
    public void convertView(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node) {
        // Rows alternate colour by tree depth: even levels use the item colour and odd levels use
        // the group colour.
        if (node.getLevel() % 2 == 0) {
            viewHolder.convertView.setBackgroundResource(R.color.items_bg_color);
        } else {
            viewHolder.convertView.setBackgroundResource(R.color.groups_bg_color);
        }

        //默认隐藏图标
        viewHolder.getImageView(android.R.id.icon).setVisibility(View.GONE);

        // Object rows and leaf rows use different layouts (see getItemViewType), so the holder
        // always contains the views each branch expects.
        CprWidgetType itemWidgetType = getItemWidgetType(node);
        if(itemWidgetType == CprWidgetType.Object)
        {
            convertView_WhenTypeIsObject(viewHolder, node);
        }else
        {
            convertView_WhenTypeIsNonObject(viewHolder, node, itemWidgetType);
        }
    }
    /**
     * Binds a plain EditText editor, and only the first stored value is shown. Old text watchers
     * are cleared before setText, and the new watcher is added after it, so rebinding a recycled
     * view never writes the displayed text into this entity or into the entity of a previous row.
     */
    private void convertView_01(ViewHolder viewHolder, final KpiItemEntity item, int inputType, int textHintId, Integer maxTextLength){
        viewHolder.getEditTextEx(android.R.id.input).clearAllTextChangedListener();
        // Turns focus back on, because convertView_08 and convertView_15 switch it off and the
        // view may have been recycled from such a row.
        viewHolder.getEditTextEx(android.R.id.input).setFocusable(true);
        viewHolder.getEditTextEx(android.R.id.input).setFocusableInTouchMode(true);
        // Drops the picker click handler a recycled date row may carry; date types install it
        // again straight after this call.
        viewHolder.getEditTextEx(android.R.id.input).setOnClickListener(null);
        viewHolder.getEditTextEx(android.R.id.input).setMaxLength(maxTextLength);
        viewHolder.getEditTextEx(android.R.id.input).setInputType(inputType);
        viewHolder.getEditTextEx(android.R.id.input).setHint(textHintId);
        if(item.getHadInputOrChoiceValues().size()>0){
            viewHolder.getEditTextEx(android.R.id.input).setText(item.getHadInputOrChoiceValues().get(0));
        }else{
            viewHolder.getEditTextEx(android.R.id.input).setText(null);
        }
        viewHolder.getEditTextEx(android.R.id.input).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is written into the entity at once, with no condition check.
                item.setHadInputOrAddOrRemoveChoiceValue(s.toString());
            }
        });
    }
    /**
     * Binds a radio or checkbox style list: each choice is a CheckedTextView row, checked when the
     * entity's values contain it. A click passes the choice to
     * setHadInputOrAddOrRemoveChoiceValue, which toggles it (setting a chosen value again removes
     * it), and then only the grid's own adapter is redrawn.
     */
    private void convertView_02(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node, int itemViewLayoutId, int numColumns){
        final KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)node).getKpiEntity();
        viewHolder.getGridView(android.R.id.list).setVisibility(View.VISIBLE);
        viewHolder.getGridView(android.R.id.list).setNumColumns(numColumns);
        viewHolder.getGridView(android.R.id.list).setAdapter(new BaseAdapterEx3<String>(mContext, itemViewLayoutId, kpiEntity.getChoiceArray()) {
            @Override
            public void convertView(ViewHolder viewHolder, String item) {
                viewHolder.getCheckedTextView(android.R.id.text1).setText(item);
                viewHolder.getCheckedTextView(android.R.id.text1).setChecked(kpiEntity.getHadInputOrChoiceValues().contains(item));
            }
        });
        viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rules are checked against the siblings' values before the change; a failed
                // check shows the message and leaves the entity as it was.
                if(!checkNodeCondition(node)){
                    return;//
                }
                kpiEntity.setHadInputOrAddOrRemoveChoiceValue(String.valueOf(parent.getItemAtPosition(position)));
                ((BaseAdapterEx3)parent.getAdapter()).refresh();
            }
        }));
    }
    /**
     * Binds a dropdown-style field that opens a single- or multi-choice dialog when tapped.
     * Multiple values are shown joined by a comma and two spaces. Unlike the grid editors, this
     * path runs no checkNodeCondition, and it replaces the whole value list through
     * setHadInputOrChoiceValues instead of toggling.
     */
    private void convertView_05(ViewHolder viewHolder, final KpiItemEntity kpiEntity, final boolean isEnableMultiChoice){
        final MultiAutoCompleteTextView et = viewHolder.getMultiAutoCompleteTextView(android.R.id.input);
        et.setHint(isEnableMultiChoice?R.string.info_kpi_input_type_hint_multi_choice:R.string.info_kpi_input_type_hint_single_choice);
        et.setBackgroundResource(0);
        et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
        if(isEnableMultiChoice){
            et.setText(android.text.TextUtils.join(",  ", kpiEntity.getHadInputOrChoiceValues()));
        }else{
            et.setText(kpiEntity.getHadInputOrChoiceValues().size()>0? kpiEntity.getHadInputOrChoiceValues().get(0) : null);
        }
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEnableMultiChoice){
                    MessageUtils.showMultiChoiceListDialog(mContext,
                            kpiEntity.getItemName(),
                            kpiEntity.getChoiceArray(),
                            kpiEntity.getHadInputOrChoiceValues(),
                            new MessageUtils.OnItemEqualsListener<String>() {
                                @Override
                                public boolean equals(String s1, String s2) {
                                    return s1.equals(s2);
                                }
                            },
                            new MessageUtils.OnMultiItemsSelectedListener<String>(){
                                @Override
                                public void OnMultiItemsSelected(List<String> selectedItems) {
                                    kpiEntity.setHadInputOrChoiceValues(selectedItems);
                                    et.setText(selectedItems==null?null:android.text.TextUtils.join(",  ", selectedItems));
                                }
                            }
                    );
                }else
                {
                    final String checkedItem = kpiEntity.getHadInputOrChoiceValues().size() > 0 ? kpiEntity.getHadInputOrChoiceValues().get(0) : null;
                    MessageUtils.showSingleChoiceListDialog(mContext,
                            kpiEntity.getItemName(),
                            kpiEntity.getChoiceArray(),
                            checkedItem,
                            new MessageUtils.OnItemEqualsListener<String>() {
                                @Override
                                public boolean equals(String s1, String s2) {
                                    return s1.equals(s2);
                                }
                            },
                            new MessageUtils.OnSingleItemsSelectedListener<String>(){
                                @Override
                                public void OnSingleItemsSelected(String selectedItem) {
                                    // A blank selection clears the value. Any other selection is
                                    // stored as a one-element ArrayList, because
                                    // Collections.singletonList alone is immutable.
                                    if(TextUtils.isEmptyOrOnlyWhiteSpace(selectedItem)){
                                        kpiEntity.setHadInputOrChoiceValues(null);
                                        et.setText(null);
                                    }else{
                                        kpiEntity.setHadInputOrChoiceValues(new ArrayList<>(Collections.singletonList(selectedItem)));
                                        et.setText(selectedItem);
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * 处理时间类型的选择
     * @param viewHolder 视图持有对象,基本在getView里面进行配置
     * @param kpiEntity KPI项对象的实体数据
     * @param pickerType 弹出的时间选择控件的类型,取值范围为Date(日期选择),Time(时间选择),DateTime(日期与时间选择)三种
     */
    private void convertView_08(ViewHolder viewHolder, final KpiItemEntity kpiEntity, final DateTimePicker2.DateTimePickerType pickerType){
        // The field takes no focus, so no keyboard opens. A tap opens DateTimePicker2, seeded with
        // the current first value parsed using the pattern that matches the picker type.
        viewHolder.getEditTextEx(android.R.id.input).setFocusable(false);
        viewHolder.getEditTextEx(android.R.id.input).setFocusableInTouchMode(false);
        viewHolder.getEditTextEx(android.R.id.input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String datetimePattern;
                switch (pickerType){
                    case Date:
                        datetimePattern = "yyyy-MM-dd";
                        break;
                    case Time:
                        datetimePattern = "HH:mm";
                        break;
                    case DateTime:
                        datetimePattern = "yyyy-MM-dd HH:mm";
                        break;
                    default:
                        // Only Date, Time and DateTime are handled; any other picker type throws
                        // when the field is tapped.
                        throw new RuntimeException();
                }

                new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener(){
                    @Override
                    public void onDateTimePicked(Calendar calendar, String datetimePattern) {
                        ((EditText)v).setText(datetimePattern);
                    }
                })
                        .setCalendarStringValue(kpiEntity.getHadInputOrFirstChoiceValuesOrNull())
                        .setCalendarStringPattern(datetimePattern)
                        .setPickerType(pickerType)
                        .show();
            }
        });
    }

    /**
     * 弹窗网页控件
     * @param viewHolder 组件视图Holder
     * @param kpiEntity 当前KPI项
     */
    private void convertView_13(ViewHolder viewHolder, final KpiItemEntity kpiEntity){
        //隐藏照片墙
        viewHolder.getView(android.R.id.list).setVisibility(View.GONE);
        // Reuses the photo button and its image as the launcher for the pop-up page, with the grid
        // and the photo count hidden.
        viewHolder.getImageView(R.id.imgTakePhoto).setVisibility(View.VISIBLE);
        viewHolder.getImageView(R.id.imgTakePhoto).setImageResource(R.drawable.ic_click_cloud);

        //隐藏原有的照相的数量显示
        viewHolder.getView(R.id.txvPhotoCount).setVisibility(View.GONE);

        viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.VISIBLE);

        viewHolder.getView(R.id.btnTakePhoto).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no URL can be taken from the item data, the raw item data is shown in a
                // long toast and nothing opens.
                String url = kpiEntity.getUrlFromItemData();
                if(url==null){
                    ToastEx.makeTextAndShowLong("无法正确解析待弹窗网页地址:\n"+kpiEntity.getItemData());
                    return;
                }
                try {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // The item's URL goes through ServerConfig.getWebServiceUrl and is passed to
                    // WebActivity under the extra "url".
                    intent.putExtra("url", ServerConfig.getWebServiceUrl(mContext, url));
                    mContext.startActivity(intent);
                }catch (Exception ex){
                    LogEx.e("网页弹窗其它异常", kpiEntity);
                }
            }
        }));
    }
    /**
     * 显示内嵌网页控件
     * @param viewHolder 组件视图Holder
     * @param kpiEntity 当前KPI项
     */
    private void convertView_14(ViewHolder viewHolder, final KpiItemEntity kpiEntity){
        // Loads the item data itself as page content when it yields no URL, and loads the URL
        // otherwise. A WebLayoutConfig is created and initialised only while the WebLayout has
        // none, that is on its first bind, and that first bind also passes the launch URL. Later
        // binds of the recycled view call loadUrl or loadData directly.
        try {
            WebLayout wb = (WebLayout)viewHolder.getView(android.R.id.content);
            String url = kpiEntity.getUrlFromItemData();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(url)){
                if (wb.getWebLayoutConfig() == null) {
                    WebLayoutConfig config = new WebLayoutConfig(mCprSetFragment, wb);
                    config.init();
                }
                wb.loadData(kpiEntity.getItemData());
            }else{
                if (wb.getWebLayoutConfig() == null) {
                    WebLayoutConfig config = new WebLayoutConfig(mCprSetFragment, wb)
                            .setLaunchUrl(ServerConfig.getWebServiceUrl(mContext, url));
                    config.init();
                } else {
                    wb.loadUrl(ServerConfig.getWebServiceUrl(mContext, url));
                }
            }
        }catch (Exception ex){
            LogEx.e("内嵌网页其它异常", kpiEntity);
        }
    }

    /**
     * Binds a ring-number editor for types 15 and 18. The value is built only by tapping grid
     * cells, each a CircleNumberItem carrying a Symbol and a Score, and it is shown in the
     * read-only text field above the grid.
     */
    private void convertView_15(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node){
        final KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)node).getKpiEntity();

        viewHolder.getEditTextEx(android.R.id.input).clearAllTextChangedListener();
        // The text is set while no watcher is attached, so the bind itself does not write back
        // into the entity.
        viewHolder.getEditTextEx(android.R.id.input).setText(kpiEntity.getHadInputOrChoiceValues().size() > 0 ? kpiEntity.getHadInputOrChoiceValues().get(0) : null);
        viewHolder.getEditTextEx(android.R.id.input).setInputType(InputType.TYPE_NULL);
        // Ring values are entered only through the grid below. TYPE_NULL input and no focus keep the
        // keyboard away, and a tap on the field empties it; the watcher passes that on to the
        // entity.
        viewHolder.getEditTextEx(android.R.id.input).setMaxLength(9);
        viewHolder.getEditTextEx(android.R.id.input).setFocusable(false);
        viewHolder.getEditTextEx(android.R.id.input).setFocusableInTouchMode(false);
        viewHolder.getEditTextEx(android.R.id.input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)v).setText(null);
                ToastEx.show("值已清空");
            }
        });
        viewHolder.getEditTextEx(android.R.id.input).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                kpiEntity.setHadInputOrAddOrRemoveChoiceValue(s.toString());
            }
        });

        viewHolder.getGridView(android.R.id.list).setVisibility(View.VISIBLE);
        // Cells show only their names and none stays checked; the running value lives in the text
        // field.
        viewHolder.getGridView(android.R.id.list).setAdapter(new BaseAdapterEx3<CircleNumberItem>(mContext, R.layout.work_cpr_set_list_item_16_select_item_single, kpiEntity.getChoiceArrayWhenTypeIsCircleNumber()) {
            @Override
            public void convertView(ViewHolder viewHolder, CircleNumberItem item) {
                viewHolder.getCheckedTextView(android.R.id.text1).setText(item.Name);
            }
        });
        viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(0, new OnItemClickListenerEx<CircleNumberItem>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CircleNumberItem item) {
                if(!checkNodeCondition(node)){
                    return;//
                }
                // The cell's score is read as a BigDecimal, with 0 when it cannot be converted.
                BigDecimal change = Utils.obj2BigDecimal(item.Score, 0.0);
                // A "=" cell sets the value to its score and marks the entity. The next non-"="
                // cell clears the mark and also just sets its own score. Otherwise a cell adds its
                // score to the current value. Example: current 3, tap +2 gives 5; tap =10 gives
                // 10; tap +2 gives 2; tap +2 again gives 4.
                if(item.Symbol.equals("=")){
                    kpiEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = true;
                }else{
                    if(kpiEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol){
                        //上一次点击为=,需要重置
                        kpiEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = false;
                    }else{
                        if(kpiEntity.getHadInputOrChoiceValues().size() > 0) {
                            change = Utils.obj2BigDecimal(kpiEntity.getHadInputOrChoiceValues().get(0), 0.0)
                                    .add(change);//注意这里是add,不是简单的setValue
                        }
                    }
                }
                // Type 15 stores NumberUtils.getInt of the total and type 18 stores
                // NumberUtils.getPrice of it.
                if(kpiEntity.getControlType() == 15){
                    kpiEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getInt(change));
                }else{
                    kpiEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getPrice(change));
                }

                // A total of zero or below displays "0". Because the watcher added above is on
                // this same field, setting the text also passes the displayed text back to the
                // entity.
                if(Utils.obj2double(kpiEntity.getHadInputOrChoiceValues().get(0), 0.0) <= 0){
                    viewHolder.getEditText(android.R.id.input).setText("0");
                }else
                {
                    // For the builds flagged by these BuildConfig fields, the displayed value goes
                    // through NumberUtils.getRoundPoint with 1.
                    if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS || BuildConfig.IS_DEV_FOR_JMLMF){
                        viewHolder.getEditText(android.R.id.input).setText(NumberUtils.getRoundPoint(kpiEntity.getHadInputOrChoiceValues().get(0),1));
                    }else{
                        viewHolder.getEditText(android.R.id.input).setText(kpiEntity.getHadInputOrChoiceValues().get(0));
                    }
                }
            }
        }));
    }

    /**
     * Binds a scored single or multi choice grid with auto-fit columns and a clear button, using
     * the same click flow as convertView_02. For the MaLi types it is called with layout 0, and
     * convertView_MaLi then swaps in its own adapter while keeping the click listener installed
     * here.
     */
    private void convertView_16(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node, int itemViewLayoutId, int numColumns){
        final KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)node).getKpiEntity();
        viewHolder.getGridView(android.R.id.list).setVisibility(View.VISIBLE);
        viewHolder.getGridView(android.R.id.list).setNumColumns(numColumns);
        viewHolder.getGridView(android.R.id.list).setAdapter(new BaseAdapterEx3<String>(mContext, itemViewLayoutId, kpiEntity.getChoiceArray()) {
            @Override
            public void convertView(ViewHolder viewHolder, String item) {
                viewHolder.getCheckedTextView(android.R.id.text1).setText(item);
                viewHolder.getCheckedTextView(android.R.id.text1).setChecked(kpiEntity.getHadInputOrChoiceValues().contains(item));
            }
        });
        viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!checkNodeCondition(node)){
                    return;//
                }
                kpiEntity.setHadInputOrAddOrRemoveChoiceValue(String.valueOf(parent.getItemAtPosition(position)));
                ((BaseAdapterEx3)parent.getAdapter()).refresh();
            }
        }));

        //清空按钮
        viewHolder.getCheckedTextView(R.id.txvClean).setTag(viewHolder.getGridView(android.R.id.list).getAdapter());
        viewHolder.getCheckedTextView(R.id.txvClean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection by setting each chosen value again, which removes it. The
                // loop runs over a copy because the live list shrinks, and no condition check runs
                // on a clear.
                List<String> arrayListForClone = new ArrayList<>();
                arrayListForClone.addAll(kpiEntity.getHadInputOrChoiceValues());
                for (String item : arrayListForClone) {
                    kpiEntity.setHadInputOrAddOrRemoveChoiceValue(item);
                }
                ((BaseAdapterEx3)v.getTag()).refresh();
            }
        });
    }

    /**
     * 初始化门头照相GridView组件
     * @param viewHolder 组件视图Holder
     * @param kpiEntity 当前KPI项
     */
    private void convertView_InitDoorPhoto(ViewHolder viewHolder, final KpiItemEntity kpiEntity){
        // Binds the door-photo row: a single-cell grid holding either an add icon or the photo
        // kept on WorkStepManagerActivity, which owns the door photo instead of the KPI entity.
        // The cast requires the fragment to be hosted by WorkStepManagerActivity.
        viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.GONE);
        viewHolder.getGridView(android.R.id.list).setVisibility(View.VISIBLE);
        viewHolder.getGridView(android.R.id.list).setNumColumns(3);
        final List<PhotoPanelEntity> photos = new ArrayList<>(1);
        TS05_BLLPicEntity takedDoorPhotoEntity = ((WorkStepManagerActivity) mCprSetFragment.getActivity()).getTakedDoorPhotoEntity();
        if(takedDoorPhotoEntity == null){
            photos.add(new PhotoPanelEntity());
        }else{
            // The stored picture's URL and timestamp feed the single thumbnail.
            photos.add(new PhotoPanelEntity(takedDoorPhotoEntity.getPhotocURL(), takedDoorPhotoEntity.getPhotoDateTime()));
        }
        viewHolder.getGridView(android.R.id.list).setAdapter(new BaseAdapterEx3<PhotoPanelEntity>(mContext, R.layout.work_cpr_set_list_item_04_only_image, photos) {
            @Override
            public void convertView(ViewHolder viewHolder, PhotoPanelEntity photo) {
                if(photo.getOriginalPath() == null)//没有照片时显示添加图标
                {
                    viewHolder.getImageView(android.R.id.icon).setImageResource(R.drawable.ic_add_image);
                }else
                {
                    ImageUtils.setImageViewBitmap(viewHolder.getView(android.R.id.icon), photo.getOriginalPath());
                }
            }
        });
        viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity photo) {
                if(photo.getOriginalPath() == null){
                    takeDoorPhoto();
                    return;
                }
                // Tapping an existing photo offers "view large". For a required item the second
                // choice is retake instead of delete, so a required door photo can be replaced but
                // never removed.
                new AlertDialog.Builder(mContext)
                        .setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图", kpiEntity.isRequired() ? "重拍" : "删除")),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0://查看大图
                                                ShowBigPicActivity.showImage(mContext, photos, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                                    @Override
                                                    public String getImagePath(PhotoPanelEntity item) {
                                                        return item.getOriginalPath();
                                                    }
                                                });
                                                break;
                                            case 1://删除or重拍
                                                if (kpiEntity.isRequired()) {
                                                    takeDoorPhoto();
                                                } else {
                                                    ((WorkStepManagerActivity) mCprSetFragment.getActivity()).setTakedDoorPhotoEntity(null);
                                                    CprSetFragmentListAdapter.this.refresh();
                                                }
                                                break;
                                        }
                                    }
                                }
                        )

                        .show();
            }

            // Opens the photo panel for exactly one shot, starting from an empty list. The result
            // comes back under REQUEST_CODE_TAKE_DOOR_PHOTO and onActivityResult turns it into a
            // TS05_BLLPicEntity.
            private void takeDoorPhoto(){
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = kpiEntity.getItemID();
                photoPanelArgs.Name = kpiEntity.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = 1;//最大拍照数量限制为1
                // Photos are saved in the parent directory of the image file resolved for the
                // user's save path.
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.PhotoList = null;
                photoPanelArgs.addWaterMark("03", mCprSetFragment.getCustomerName());
                photoPanelArgs.addWaterMark("04", mCprSetFragment.getCustomerNumber());
                photoPanelArgs.addWaterMark("05", mCprSetFragment.getAddress());
                photoPanelArgs.addWaterMark("DISTANCE", mCprSetFragment.getDistance());
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.DefaultStartFrontCamera = CM01_LesseeCM.isTakeDoorPhotoDefaultStartFrontCamera();
                PhotoPanelActivity.openPhotoPanel(mCprSetFragment, REQUEST_CODE_TAKE_DOOR_PHOTO, photoPanelArgs);
            }
        }));
    }

    /**
     * Sets up the shared photo area of a leaf row. Items without capture hide the button, and type
     * 4 also hides its grid. Type 4 with capture gets an inline thumbnail grid. Any other type
     * gets a button that opens the panel with the current photos, plus a count badge.
     */
    private void convertView_InitTakePhotoView(ViewHolder viewHolder, KpiItemEntity item, NLevelTreeView.NLevelTreeNode node){
        if(!item.isCapture()){
            viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.GONE);
            if(item.getControlType() == 4) {//只拍照
                viewHolder.getGridView(android.R.id.list).setVisibility(View.GONE);
            }
            return;
        }

        if(item.getControlType() == 4){//只拍照
            convertView_InitTakePhotoView_WhenTypeIs4None(viewHolder, item, node);
            return;
        }
        viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.btnTakePhoto).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                // The node GUID is the key that onActivityResult_setPhotos matches to decide which
                // item receives the returned photos; the first node with that GUID wins.
                photoPanelArgs.ID = node.getNodeGuid();
                photoPanelArgs.Name = item.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.PhotoList = item.getHadTakedPhotos();
                photoPanelArgs.addWaterMark("03", mCprSetFragment.getCustomerName());
                photoPanelArgs.addWaterMark("04", mCprSetFragment.getCustomerNumber());
                photoPanelArgs.addWaterMark("05", mCprSetFragment.getAddress());
                photoPanelArgs.addWaterMark("DISTANCE", mCprSetFragment.getDistance());
                PhotoPanelActivity.openPhotoPanel(mCprSetFragment, REQUEST_CODE_TAKE_PHOTO, photoPanelArgs);
            }
        }));
        viewHolder.getImageView(R.id.imgTakePhoto).setVisibility(View.VISIBLE);
        viewHolder.getImageView(R.id.imgTakePhoto).setImageResource(R.drawable.ic_take_photo);
        viewHolder.getTextView(R.id.txvPhotoCount).setVisibility(View.VISIBLE);
        viewHolder.getTextView(R.id.txvPhotoCount).setText(String.valueOf(item.getHadTakedPhotos().size()));
    }

    /**
     * Binds the inline thumbnail grid for photo-only items: the existing photos plus one trailing
     * empty add cell while the count is below the item's maximum. Example: a maximum of 3 with 2
     * photos gives 3 cells, the last one an add cell; with 3 photos there is no add cell.
     */
    private void convertView_InitTakePhotoView_WhenTypeIs4None(ViewHolder viewHolder, final KpiItemEntity item, final NLevelTreeView.NLevelTreeNode node){
        viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.GONE);
        viewHolder.getGridView(android.R.id.list).setVisibility(View.VISIBLE);
        viewHolder.getGridView(android.R.id.list).setNumColumns(3);
        // Works on a copy so the empty add placeholder never enters the entity's photo list.
        final List<PhotoPanelEntity> photos = new ArrayList<>(item.getHadTakedPhotos());
        if(photos.size() < item.getTakePhotoOnlyOptions().getImageMaxTakeCount()){
            photos.add(new PhotoPanelEntity());
        }
        viewHolder.getGridView(android.R.id.list).setAdapter(new GridViewPhotosAdapter(mContext, item, photos));
        viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity p) {
                // With AI scoring enabled for the item, every cell tap opens the AI preview
                // instead. An empty cell opens it in take mode; a photo cell passes that photo's
                // path for review.
                boolean isEnableAiOcr = AI_OCR_Manager.isEnableAiOcr4AutoScore() && item.getTakePhotoOnlyOptions().isEnableAI();
                if(isEnableAiOcr){
                    onAiOcrButtonClick(node, item, p.getOriginalPath()==null, p.getOriginalPath());
                    return;
                }
                if(p.getOriginalPath() == null){
                    takePhoto();
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图", "删除")),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0://查看大图
                                                ShowBigPicActivity.showImage(mContext, photos, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                                    @Override
                                                    public String getImagePath(PhotoPanelEntity item) {
                                                        return item.getOriginalPath();
                                                    }
                                                });
                                                break;
                                            case 1://删除
                                                // Removes the photo from the entity's own list, not
                                                // from the local copy, and rebuilds the rows so the
                                                // grid reflects it.
                                                item.getHadTakedPhotos().remove(p);
                                                CprSetFragmentListAdapter.this.refresh();
                                                break;
                                        }
                                    }
                                }
                        )

                        .show();
            }
            // Requires a location fix before shooting when the lessee setting forces it; otherwise
            // the camera opens at once.
            private void takePhoto(){
                if(CM01_LesseeCM.isEnableTakePhotoForceLocate()){
                    takePhotoNeedLocateFirst();
                }else {
                    takePhotoBatchMode();
                }
            }

            // Null when the fragment is hosted by any other activity. Callers then use 0, 0 as the
            // centre of the valid range and skip the distance watermark.
            private WorkStepManagerActivity.WorkCustomerArgs getCustomerEntity(){
                return mCprSetFragment.requireActivity() instanceof WorkStepManagerActivity ?
                        ((WorkStepManagerActivity) mCprSetFragment.requireActivity()).getCustomerEntity() :
                        null;
            }
            /**
             * 直接打开相机拍照
             */
            private void takePhotoBatchMode(){
                PhotoPanelArgs photoPanelArgs = takePhoto_getPhotoPanelArgs();
                photoPanelArgs.addWaterMark("05", mCprSetFragment.getAddress());
                photoPanelArgs.addWaterMark("DISTANCE", mCprSetFragment.getDistance());
                PhotoPanelActivity.openPhotoPanel(mCprSetFragment, REQUEST_CODE_TAKE_PHOTO, photoPanelArgs);
            }

            // Read lazily from the template config and cached per click listener. While the config
            // object is null it stays null and is looked up again on each call.
            private MS137_WorkTemplateEntity.GpsConfig mGpsConfig;
            private MS137_WorkTemplateEntity.GpsConfig getGPSConfig() {
                if (mGpsConfig == null) {
                    if (mCprSetFragment.getMS137_WorkTemplateEntity().getConfigObjectAsObject() != null) {
                        mGpsConfig = mCprSetFragment.getMS137_WorkTemplateEntity().getConfigObjectAsObject().GPS;
                    }
                }
                return mGpsConfig;
            }
            /**
             * 点击后自动定位(需要GPS定位成功后才开始拍照)
             */
            private void takePhotoNeedLocateFirst(){
                // Throws when the template has no GPS config, instead of falling back to the plain
                // camera.
                if(getGPSConfig() == null){
                    throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
                }
                // With GPS disabled in the template, the code falls back to plain capture without
                // a location.
                if (!getGPSConfig().IsEnabled()) {
                    takePhotoBatchMode();
                    return;
                }
                //拍照准备
                ValidLocationPicker picker = new ValidLocationPicker(mContext);
                picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                picker.setIsNeedAddress(true);
                picker.setIsEnableCancel(true);
                picker.setIsForceNeedGps(false);
                picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
                picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
                // The centre of the valid range is the customer's coordinates, each falling back
                // to 0. They are passed longitude first to LocationUtils.newLocation.
                double lat0 = 0;//有效范围中心点的纬度
                if (getCustomerEntity() != null) {
                    lat0 = Utils.obj2double(getCustomerEntity().LAT, 0.0);
                }
                double lng0 = 0;//有效范围中心点的经度
                if (getCustomerEntity() != null) {
                    lng0 = Utils.obj2double(getCustomerEntity().LNG, 0.0);
                }
                picker.setValidDistance(LocationUtils.newLocation(lng0, lat0), getGPSConfig().getVisitValidDistance());
                picker.setLocationPickerListener(new ValidLocationReceivedListener() {
                    @Override
                    public void onLocateFaild(LocationEx location) {
                        // A null location goes through the no-GPS handling type; a location that
                        // was obtained but rejected goes through the invalid-distance type.
                        if(location == null){
                            onGpsException(getGPSConfig().getVisitNoGPSType(), null);
                        }else {
                            onGpsException(getGPSConfig().getVisitInValidDistanceType(), location);
                        }
                    }
                    @Override
                    public void onLocateSuccess(LocationEx location) {
                        takePhotoWithNewLocationMode(location);
                    }
                    // Handles the type configured in the template: 1 blocks the photo with a
                    // toast; 2 takes the photo anyway with whatever location there is, which may
                    // be null; any other value is only logged, and no camera opens.
                    private void onGpsException(int type, LocationEx gps) {
                        switch (type) {
                            case 1:
                                LogEx.w("拍照定位失败了", TextUtils.getString(R.string.info_can_not_take_photo_invalid_gps), gps);
                                ToastEx.makeTextAndShowShort(R.string.info_can_not_take_photo_invalid_gps);
                                return;
                            case 2:
                                takePhotoWithNewLocationMode(gps);
                                return;
                        }
                        LogEx.w("拍照定位失败了","无效的处理类型=",type);
                    }
                });
                MessageUtils.showDialogSafely(picker);
            }

            // Uses the fresh fix for the GPS field and the address watermark, in place of the
            // address and distance stored on the fragment.
            private void takePhotoWithNewLocationMode(LocationEx gps){
                PhotoPanelArgs photoPanelArgs = takePhoto_getPhotoPanelArgs();
                photoPanelArgs.GPS = gps;
                photoPanelArgs.addWaterMark("05",
                        gps != null ?
                                gps.getAddress() :
                                null
                );
                if (getCustomerEntity() != null) {
                    double distance = LocationUtils.getDistance(gps,
                            getCustomerEntity().LAT,
                            getCustomerEntity().LNG);
                    // A negative result or 2147483647.0 (Integer.MAX_VALUE as a double) skips the
                    // watermark. Beyond 1000 m the distance is shown in whole kilometres,
                    // truncated. Example: 2350 m becomes 2 km, and 850 m stays 850 m.
                    if(distance >= 0 && distance!=2147483647.0){
                        if(distance > 1000){//超过1000米时以公里显示
                            photoPanelArgs.addWaterMark("DISTANCE", String.format(Locale.getDefault(), "距离差 %d 公里", (int)(distance/1000)));
                        }else{
                            photoPanelArgs.addWaterMark("DISTANCE", String.format(Locale.getDefault(), "距离差 %d 米", (int) distance));
                        }
                    }
                }
                PhotoPanelActivity.openPhotoPanel(mCprSetFragment, REQUEST_CODE_TAKE_PHOTO, photoPanelArgs);
            }

            // Builds the arguments shared by both capture paths. The photo limit and the
            // front-camera default come from the item's photo-only options, whereas the generic
            // capture button takes its limit from VSfaConfig.
            private PhotoPanelArgs takePhoto_getPhotoPanelArgs(){
                PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
                photoPanelArgs.ID = node.getNodeGuid();
                photoPanelArgs.Name = item.getItemName();
                photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
                photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                photoPanelArgs.addWaterMark("03", mCprSetFragment.getCustomerName());
                photoPanelArgs.addWaterMark("04", mCprSetFragment.getCustomerNumber());
                photoPanelArgs.PhotoList = item.getHadTakedPhotos();
                photoPanelArgs.MaxPhotoTakeCount = item.getTakePhotoOnlyOptions().getImageMaxTakeCount();
                photoPanelArgs.StartMode = 1;
                photoPanelArgs.DefaultStartFrontCamera = item.getTakePhotoOnlyOptions().isDefaultStartFrontCamera();
                return photoPanelArgs;
            }
        }));

        // With AI enabled, the header button becomes an AI launcher that opens the preview without
        // a specific photo, and the count badge is hidden.
        if(AI_OCR_Manager.isEnableAiOcr4AutoScore() && item.getTakePhotoOnlyOptions().isEnableAI()){
            viewHolder.getImageView(R.id.imgTakePhoto).setImageResource(R.drawable.ic_ai);
            viewHolder.getView(R.id.txvPhotoCount).setVisibility(View.GONE);

            viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnTakePhoto).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAiOcrButtonClick(node, item, false, null);
                }
            }));
        }
    }

    /**
     * Replaces the adapter set by convertView_16 with one over the choices, possibly trimmed to a
     * white list. Choices for which IsTheMaxMaLi holds get background level 1. When AI OCR
     * disables manual MaLi editing for this item, the header button only shows a toast. Unless
     * every AI photo came back with no result, grid clicks also go through a guard.
     */
    private void convertView_MaLi(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node, int itemViewLayoutId) {
        final KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();

        viewHolder.getGridView(android.R.id.list).setAdapter(new BaseAdapterEx3<String>(mContext, itemViewLayoutId, convertView_MaLi_getItems(kpiEntity)) {
            @Override
            public void convertView(ViewHolder viewHolder, String item) {
                viewHolder.getCheckedTextView(android.R.id.text1).setText(item);
                viewHolder.getCheckedTextView(android.R.id.text1).setChecked(kpiEntity.getHadInputOrChoiceValues().contains(item));
                //最高码力时切换背景状态
                viewHolder.getCheckedTextView(android.R.id.text1).getBackground().setLevel(isMaxMaLi(item) ? 1 : 0);
            }
            // Answers only under WorkStepManagerActivity; any other context, or an empty item
            // list, returns false, and the other-context case also logs an error.
            private boolean isMaxMaLi(String item){
                if(getOriginaItems() == null || getOriginaItems().isEmpty()){
                    return false;
                }
                if(mContext instanceof WorkStepManagerActivity){
                    return MS170_CustomerDimEntity.SingleVisitCache.getInstance().IsTheMaxMaLi((WorkStepManagerActivity) mContext, MaLiUtils.getMaLiString(kpiEntity.getItemName(), item));
                }
                LogEx.e("isMaxMaLi", "检测CPR指标项最高码力将其设置为淡蓝色的功能,理论上只在拜访步骤里开启,但是现在监测到异常情况", mContext.getClass());
                return false;
            }
        });


        // Points the clear button at the replacement adapter, so clearing redraws the grid that is
        // actually on screen.
        viewHolder.getCheckedTextView(R.id.txvClean).setTag(viewHolder.getGridView(android.R.id.list).getAdapter());

        //禁止手动编辑码力项时显示禁用编辑图标
        if(AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem() && AI_OCR_Manager.isNotInDisableMaLiWhiteList(kpiEntity.getItemName())) {
            // Once every AI photo has returned no result, the icon signals that manual editing is
            // open, and the grid keeps convertView_16's listener unchanged.
            if (mCprSetFragment.getStateManager().getAiOcrAllHadNoResult())
            {
                viewHolder.getImageView(R.id.imgTakePhoto).setImageResource(R.drawable.ic_disable_edit_reopen);
                viewHolder.getView(R.id.txvPhotoCount).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnTakePhoto).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastEx.show("可手动操作");
                    }
                }));
            }else
            {
                viewHolder.getImageView(R.id.imgTakePhoto).setImageResource(R.drawable.ic_disable_edit);
                viewHolder.getView(R.id.txvPhotoCount).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnTakePhoto).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnTakePhoto).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastEx.show("只需用AI拍照自动识别,无需手动操作");
                    }
                }));

                // Captures convertView_16's listener so the guard can pass allowed clicks on to
                // it.
                final AdapterView.OnItemClickListener onItemClickListener = viewHolder.getGridView(android.R.id.list).getOnItemClickListener();
                viewHolder.getGridView(android.R.id.list).setOnItemClickListener(new OnNoRepeatItemClickListener(0, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String itemName = TextUtils.valueOfNoNull(parent.getAdapter().getItem(position));
                        // A click gets through only when re-enabling recognised items is
                        // configured and the CPRItemValue stored in TS124_AIOCRResultCPR for this
                        // visit and item name contains the clicked choice text. The test is a
                        // substring match: a stored "A,B" lets "A" through. Every other click only
                        // shows a toast.
                        if (onItemClickListener != null && AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem_ReEnableSuccessItem() && TextUtils.valueOfNoNull(DBHelper.getStringByArgs("select CPRItemValue\n" +
                                "from TS124_AIOCRResultCPR\n" +
                                "where IsDelete = 0\n" +
                                "  and WorkRecordID = ?1\n" +
                                "  and CPRItemName = ?2\n" +
                                ";", new String[]{mCprSetFragment.getVisitRecordID(), kpiEntity.getItemName()})).contains(itemName)){
                            onItemClickListener.onItemClick(parent, view, position, id);
                        }else{
                            ToastEx.show("请使用AI拍照自动识别,无需手动操作");
                        }
                    }
                }));
            }
        }
    }
    @SuppressWarnings("SpellCheckingInspection")
    private List<String> convertView_MaLi_getItems(KpiItemEntity kpiEntity) {
        // Hiding switched off, no choices, or no non-empty white list for the item name all return
        // the entity's own list rather than a copy. Otherwise only the white-listed choices are
        // kept, in their original order. Example: choices [X, Y, Z] with white list [Z, X] give
        // [X, Z].
        List<String> chioces = kpiEntity.getChoiceArray();
        if(!AI_OCR_Manager.isEnableAiOcrAndHideAllMaLiItem()){
            return chioces;
        }
        if (chioces == null || chioces.isEmpty()) {
            return chioces;
        }

        //只保留白名单内的选项
        List<String> validChoices = AI_OCR_Manager.getMaLiKpiItemNoHideWhiteListConfig().get(kpiEntity.getItemName());
        if(validChoices == null || validChoices.isEmpty()){
            return chioces;
        }

        List<String> list = new ArrayList<>(chioces);
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            if(!validChoices.contains(item)){
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Central change handler. It first stores and commits this node's state, then clears siblings
     * that the change made invalid, refreshes the MaLi info for MaLi items and reports the item's
     * self score. The score is keyed by the group ID plus the item ID.
     */
    private void convertView_WhenKpiEntityDataChanged(NLevelTreeView.NLevelTreeNode node, String cause){
        //保存状态
        CprSetManager stateManager = mCprSetFragment.getStateManager();
        stateManager.kpiState_StoreAndNoCommit(mCprSetFragment.getWorkStepUniqueID(), node);
        stateManager.commit();

        KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();
        checkNodeConditionWhenTheRelateConditionNode(node);
        if(MaLiUtils.isMaLiKpiItem(kpiEntity)){
            mCprSetFragment.refreshMaLiInfo();
        }
        // Scores are reported only to WorkStepManagerActivity. The cause text is "cprset." plus
        // the trigger name plus the item name, for example "cprset.onChanged" followed by the
        // name.
        if(mCprSetFragment.getActivity() instanceof WorkStepManagerActivity){
            ((WorkStepManagerActivity) mCprSetFragment.getActivity()).reportScore(getGroupId(node)+kpiEntity.getItemID(), kpiEntity.getItemSelfScore(), "cprset."+cause+kpiEntity.getItemName());
        }
    }

    private void convertView_WhenTypeIsNonObject(ViewHolder viewHolder, final NLevelTreeView.NLevelTreeNode node, CprWidgetType cprWidgetType) {
        // Leaf rows show the item name as the title, with the red asterisk when the item is
        // required.
        final KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)node).getKpiEntity();
        viewHolder.getTextView(android.R.id.title).setText(kpiEntity.getItemName());
        if(kpiEntity.isRequired()){
            viewHolder.getTextView(android.R.id.title).append(getRequiredSpanString());
        }
        // Both a change and an invalidation of the entity run the same handler, tagged with which
        // of the two fired. The observer is set again on every bind with the node being bound.
        kpiEntity.setDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                convertView_WhenKpiEntityDataChanged(node, "onChanged");
            }

            @Override
            public void onInvalidated() {
                convertView_WhenKpiEntityDataChanged(node, "onInvalidated");
            }
        });

        //照相区域的通用处理
        convertView_InitTakePhotoView(viewHolder, kpiEntity, node);

        // Dispatches on the widget type derived from the control type number. The same type chose
        // the inflated layout, so each helper finds the views it needs.
        switch (cprWidgetType)
        {
            case CONTROL_TYPE_1_TEXT://输入文本框CONTROL_TYPE_1_TEXT
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, 200);
                break;
            case CONTROL_TYPE_12_MULTILINE_TEXT://多行输入文本框CONTROL_TYPE_12_MULTILINE_TEXT
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.info_kpi_input_type_hint_text, 200);
                break;
            case CONTROL_TYPE_6_INT://整型CONTROL_TYPE_6_INT
                // A limit of 9 digits keeps integer input at or below 999,999,999, which is within
                // int range.
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_CLASS_NUMBER, R.string.info_kpi_input_type_hint_number, 9);
                break;
            case CONTROL_TYPE_7_DOUBLE://双精度CONTROL_TYPE_7_DOUBLE
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, 12);
                break;

            case CONTROL_TYPE_8_DATE://日期CONTROL_TYPE_8_DATE
                // Date and time rows first bind as non-editable text with the watcher attached;
                // convertView_08 then turns focus off and adds the picker click.
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_NULL, R.string.info_kpi_input_type_hint_date, 200);
                if (!isEnableDropdownMode)
                {
                    convertView_08(viewHolder, kpiEntity, DateTimePicker2.DateTimePickerType.Date);
                }
                break;
            case CONTROL_TYPE_9_TIME://时间CONTROL_TYPE_9_TIME
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_NULL, R.string.info_kpi_input_type_hint_time, 200);
                if (!isEnableDropdownMode)
                {
                    convertView_08(viewHolder, kpiEntity, DateTimePicker2.DateTimePickerType.Time);
                }
                break;
            case CONTROL_TYPE_10_DATETIME://日期时间CONTROL_TYPE_10_DATETIME
                convertView_01(viewHolder, kpiEntity, InputType.TYPE_NULL, R.string.info_kpi_input_type_hint_datetime, 200);
                if (!isEnableDropdownMode)
                {
                    convertView_08(viewHolder, kpiEntity, DateTimePicker2.DateTimePickerType.DateTime);
                }
                break;
            case CONTROL_TYPE_19_DOOR_PHOTO://门头照CONTROL_TYPE_19_DOOR_PHOTO
                convertView_InitDoorPhoto(viewHolder, kpiEntity);
                break;
            case CONTROL_TYPE_13_WEB_POPUP://弹窗网页CONTROL_TYPE_13_WEB_POPUP
                convertView_13(viewHolder, kpiEntity);
                break;
            case CONTROL_TYPE_14_WEB_EMBED://内嵌网页CONTROL_TYPE_14_WEB_EMBED
                convertView_14(viewHolder, kpiEntity);
                break;
            case CONTROL_TYPE_2_SINGLE_CHOICE_LIST://单选questionRadio
                convertView_02(viewHolder, node,
                        R.layout.simple_list_item_single_choice,
                        1);
                break;
            case CONTROL_TYPE_3_MULTI_CHOICE_LIST://多选questionCheckbox
                convertView_02(viewHolder, node,
                        R.layout.simple_list_item_multiple_choice,
                        1);
                break;
            case CONTROL_TYPE_5_SINGLE_CHOICE_DROP_DOWN_LIST://下拉单选
                convertView_05(viewHolder, kpiEntity, false);
                break;
            case CONTROL_TYPE_11_MULTI_CHOICE_DROP_DOWN_LIST://下拉多选
                convertView_05(viewHolder, kpiEntity, true);
                break;
            case CONTROL_TYPE_15_CIRCLE_INT://环整型(和数字对比功能一样,但是设计为了非手输)
            case CONTROL_TYPE_18_CIRCLE_DOUBLE://环数字(和数字对比功能一样,但是设计为了非手输)
                convertView_15(viewHolder, node);
                break;
            case CONTROL_TYPE_16_CIRCLE_SINGLE_CHOICE_LIST://单选有分值(和单选一样,但是设计为了非手输)
                convertView_16(viewHolder, node, R.layout.work_cpr_set_list_item_16_select_item_single, GridView.AUTO_FIT);
                break;
            case CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST://多选有分值(和多选一样,但是设计为了非手输)
                convertView_16(viewHolder, node, R.layout.work_cpr_set_list_item_16_select_item_multi, GridView.AUTO_FIT);
                break;
            case CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI://单选有分值马力(和单选一样,但是设计为了非手输)
                // convertView_MaLi replaces this adapter straight away, so the layout argument 0
                // is never used for cells.
                convertView_16(viewHolder, node, 0, GridView.AUTO_FIT);
                convertView_MaLi(viewHolder, node, R.layout.work_cpr_set_list_item_16_select_item_single);
                break;
            case CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI://多选有分值马力(和多选一样,但是设计为了非手输)
                convertView_16(viewHolder, node, 0, GridView.AUTO_FIT);
                convertView_MaLi(viewHolder, node, R.layout.work_cpr_set_list_item_16_select_item_multi);
                break;
            default:
                break;
        }
    }
    /**
     * Binds an object row. The title is prefixed with a minus or plus marker for the expansion
     * state, and the summary lists the children's values. While the row is collapsed, a check icon
     * shows when any descendant has input, and the summed descendant score shows when it is not 0.
     */
    private void convertView_WhenTypeIsObject(ViewHolder viewHolder, NLevelTreeView.NLevelTreeNode node) {
        viewHolder.getTextView(android.R.id.title).setText((node.isExpanded() ? "[－] " : "[＋] ") + node.getName());
        viewHolder.getTextView(android.R.id.summary).setText(convertView_WhenTypeIsObject_getSummaryInfo(node));
        if(node.isExpanded()){
            viewHolder.getImageView(R.id.icon_show_check).setVisibility(View.GONE);
            viewHolder.getTextView(R.id.txvScore).setVisibility(View.GONE);
        }else {
            viewHolder.getImageView(R.id.icon_show_check).setVisibility(findObjectTreeNodeIsHadInputValue((NLevelTreeNodeEx) node) ? View.VISIBLE : View.GONE);
            double score = findObjectTreeNodeScore((NLevelTreeNodeEx) node);
            // The score is formatted by MS142_WorkRecordScoreEntity.DAO.getDisplayScore and
            // suffixed with 分.
            viewHolder.getTextView(R.id.txvScore).setText(String.format("%s分", MS142_WorkRecordScoreEntity.DAO.getDisplayScore(BigDecimal.valueOf(score))));
            viewHolder.getTextView(R.id.txvScore).setVisibility(score!=0?View.VISIBLE:View.GONE);
        }
        //所有子项都不能编辑时显示标识
        viewHolder.getImageView(R.id.imagePoint).setVisibility(convertView_WhenTypeIsObject_isAllChildCanNotEdit((NLevelTreeNodeEx) node) ? View.VISIBLE : View.GONE);

        //处理对象图片
        if (((NLevelTreeNodeEx) node).getObjectTypeKey().equals("05")) {
            viewHolder.getImageView(android.R.id.icon).setVisibility(View.VISIBLE);
            // The image URL is looked up by the object node's ID in a map that is loaded once for
            // the adapter.
            String imageURL = getCprCutomObjIdAndPicUrlMap().get(node.getID().toString());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(imageURL)) {
                // A local copy is shown when it exists, with an error image if it cannot be
                // decoded. Otherwise a placeholder is shown and a download starts, so the picture
                // only appears on a later bind once the file exists.
                if (VSfaConfig.getImageSDFile(imageURL).exists()) {
                    if (!ImageUtils.setImageViewBitmap(viewHolder.getImageView(android.R.id.icon), VSfaConfig.getImageSDFile(imageURL).getAbsolutePath())) {
                        viewHolder.getImageView(android.R.id.icon).setImageResource(R.drawable.pic_error);
                    }
                } else {
                    viewHolder.getImageView(android.R.id.icon).setImageResource(R.drawable.ic_default_photo_selector);
                    //开始下载图片
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, imageURL);
                }
            }else{
                viewHolder.getImageView(android.R.id.icon).setImageResource(R.drawable.ic_default_photo_selector);
            }
        } else {
            viewHolder.getImageView(android.R.id.icon).setVisibility(View.GONE);
        }
    }

    /**
     * 给浓缩整个对象CPR子控件的一些关键预览信息
     * @param node CPR对象节点数据
     * @return 文本内容,支持HTML格式化
     */
    private CharSequence convertView_WhenTypeIsObject_getSummaryInfo(NLevelTreeView.NLevelTreeNode node) {
        // Without any valued leaf the summary shows "--"; otherwise the lines are joined with HTML
        // breaks and rendered.
        List<CharSequence> summaryItems = new ArrayList<>();
        findObjectChildNodeSummaryInfoList(node, node, summaryItems);
        if(summaryItems.isEmpty()){
            return "--";
        }
        return Html.fromHtml(android.text.TextUtils.join("<br/>",summaryItems));
    }

    /**
     * 判断点评对象下的所有子项是否都为不能编辑的
     * @param objectNode 点评对象节点
     * @return true 所有子项都为不能编辑的
     */
    private boolean convertView_WhenTypeIsObject_isAllChildCanNotEdit(NLevelTreeNodeEx objectNode) {
        // Recursive. An object counts as all-locked only when each child does, and an object with
        // no children counts as locked. A leaf counts as locked only if it is a MaLi type not in
        // the disable white list. Both the AI switch and the lessee icon switch must be on, or the
        // answer is false.
        if (!AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem()) {
            return false;
        }

        //图标显示开关
        if(!CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ShowCprObjAllChildCanNotEditIcon")){
            return false;
        }

        CprWidgetType itemWidgetType = getItemWidgetType(objectNode);
        if (itemWidgetType == CprWidgetType.Object) {
            //往下继续找
            for (NLevelTreeView.NLevelTreeNode child : objectNode.getChilds()) {
                if(!convertView_WhenTypeIsObject_isAllChildCanNotEdit((NLevelTreeNodeEx) child)){
                    return false;
                }
            }
            return true;
        }
        switch (itemWidgetType){
            case CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI://单选有分值马力
            case CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI://多选有分值马力
                return AI_OCR_Manager.isNotInDisableMaLiWhiteList(objectNode.getKpiEntity().getItemName());
        }
        return false;
    }

    private void findObjectChildNodeSummaryInfoList(
            NLevelTreeView.NLevelTreeNode objectNode,
            NLevelTreeView.NLevelTreeNode node,
            List<CharSequence> summaryItems){
        // Walks depth-first through the object's subtree. Each leaf with at least one value adds
        // one HTML line: single-value types show the first value, and multi-choice types show the
        // number chosen. Text types 1 and 12 are not summarised. Example: object "A", item "A1",
        // value "3" gives 1:<font color="#323232">3</font>.
        if (getItemWidgetType(node) == CprWidgetType.Object) {
            //递归子集
            for (NLevelTreeView.NLevelTreeNode cprCustomObjectNode : node.getChilds()) {
                findObjectChildNodeSummaryInfoList(objectNode, cprCustomObjectNode, summaryItems);
            }
            return;
        }

        KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();

        if (kpiEntity.getHadInputOrChoiceValues().size() <= 0) {
            //都没有值,直接忽略
            return;
        }

        switch (kpiEntity.getControlType()) {
            case 6://整型
            case 7://双精度
            case 8://日期
            case 9://时间
            case 10://日期时间
            case 2://单选questionRadio
            case 5://下拉单选
            case 15://环整型
            case 18://环数字
            case 16://单选有分值
            case 20://单选有分值马力
                String formatString = "%s:<font color=\"%s\">%s</font>";
                summaryItems.add(String.format(formatString, findObjectChildNodeSummaryInfoList_getSimpleItemName(objectNode.getName(), kpiEntity.getItemName()), "#323232", kpiEntity.getHadInputOrChoiceValues().get(0)));
                break;
            case 11://下拉多选
            case 3://多选questionCheckbox
            case 17://多选有分值
            case 21://多选有分值马力
                formatString = "%s:已选<font color=\"%s\">%s</font>个";
                summaryItems.add(String.format(formatString, findObjectChildNodeSummaryInfoList_getSimpleItemName(objectNode.getName(), kpiEntity.getItemName()), "#323232", kpiEntity.getHadInputOrChoiceValues().size()));
                break;
            default:
                //不支持的,或者没有意义的都丢掉
                break;
        }
    }
    private CharSequence findObjectChildNodeSummaryInfoList_getSimpleItemName(CharSequence objectName, String fullItemName) {
        // Shortens item names by removing the object's name. Every occurrence is removed, so
        // object "AB" and item "AB-AB" give "-". The full name is kept when the object name does
        // not occur in it or when nothing would be left.
        if (!fullItemName.contains(objectName)) {
            return fullItemName;
        }
        String value = fullItemName.replace(objectName, "");
        if (value.length() > 0) {
            return value;
        }
        return fullItemName;
    }

    /** 比较是否 能给操作者编辑的数据*/
    private boolean findObjectTreeNodeIsCanEdit(NLevelTreeNodeEx node, String filterType) {
        // An object matches when any descendant matches, checked recursively.
        if (getItemWidgetType(node) == CprWidgetType.Object) {
            for (NLevelTreeView.NLevelTreeNode nodeChild : node.getChilds()) {
                if (findObjectTreeNodeIsCanEdit((NLevelTreeNodeEx) nodeChild, filterType)) {
                    return true;
                }
            }
            return false;
        }
        return findObjectTreeNodeIsCanEdit_LeafNode(node, filterType);
    }
    /**
     * Only MaLi leaves can match. For the can-edit filter a leaf matches when it is in the disable
     * white list, and for the can-not-edit filter when it is not. Any other filter on a MaLi leaf
     * throws, while non-MaLi leaves never match.
     */
    private boolean findObjectTreeNodeIsCanEdit_LeafNode(NLevelTreeNodeEx node, String filterType) {
        KpiItemEntity kpiEntity = node.getKpiEntity();
        CprWidgetType itemWidgetType = getItemWidgetType(node);
        switch (itemWidgetType){
            case CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI://单选有分值马力
            case CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI://多选有分值马力
                if (FILTERING_CONSTRAINT_SHOW_CAN_EDIT_ONLY.equals(filterType)) {
                    return !AI_OCR_Manager.isNotInDisableMaLiWhiteList(kpiEntity.getItemName());
                }
                if (FILTERING_CONSTRAINT_SHOW_CAN_NOT_EDIT_ONLY.equals(filterType)) {
                    return AI_OCR_Manager.isNotInDisableMaLiWhiteList(kpiEntity.getItemName());
                }
                throw new RuntimeException("不支持的筛选选项" + filterType);
        }
        return false;
    }

    /**是否有值(对象节点只要有任一子项有值即为有值)*/
    private boolean findObjectTreeNodeIsHadInputValue(NLevelTreeNodeEx node) {
        // An object counts as having a value as soon as any descendant has one.
        if (getItemWidgetType(node) == CprWidgetType.Object) {
            for (NLevelTreeView.NLevelTreeNode nodeChild : node.getChilds()) {
                if (findObjectTreeNodeIsHadInputValue((NLevelTreeNodeEx) nodeChild)) {
                    return true;
                }
            }
            return false;
        }
        return findObjectTreeNodeIsHadInputValue_LeafNode(node);
    }

    private boolean findObjectTreeNodeIsHadInputValue_LeafNode(NLevelTreeNodeEx node) {
        // A leaf has a value when it holds photos, when it is a door-photo item and the activity
        // holds a door photo, or when any stored value is non-blank. Photos are checked first,
        // even for door-photo items. Example: values [" ", ""] count as no value.
        KpiItemEntity kpiEntity = node.getKpiEntity();
        if (kpiEntity.getHadTakedPhotos().size() > 0) {
            return true;
        }

        if(getItemWidgetType(node) == CprWidgetType.CONTROL_TYPE_19_DOOR_PHOTO)
        {
            if(!(mCprSetFragment.getActivity() instanceof WorkStepManagerActivity)){
                return false;
            }
            return ((WorkStepManagerActivity)mCprSetFragment.getActivity()).getTakedDoorPhotoEntity() != null;
        }

        List<String> hadInputOrChoiceValues = kpiEntity.getHadInputOrChoiceValues();
        if(hadInputOrChoiceValues==null || hadInputOrChoiceValues.size()<=0)
        {
            return false;
        }
        boolean isInValidvalue = true;
        for(String value:hadInputOrChoiceValues)
        {
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value))
            {
                isInValidvalue = false;
                break;
            }
        }
        return !isInValidvalue;
    }
    /**获取总分*/
    private double findObjectTreeNodeScore(NLevelTreeNodeEx node) {
        // Adds up the self scores of the leaves in the subtree; object nodes contribute no score
        // of their own.
        if (getItemWidgetType(node) == CprWidgetType.Object) {
            double allScore = 0;
            for (NLevelTreeView.NLevelTreeNode nodeChild : node.getChilds()) {
                allScore += findObjectTreeNodeScore((NLevelTreeNodeEx) nodeChild);
            }
            return allScore;
        }

        KpiItemEntity kpiEntity = node.getKpiEntity();
        return kpiEntity.getItemSelfScore();
    }


    private Map<String, String> getCprCutomObjIdAndPicUrlMap() {
        // Loaded on the first object-row bind and kept for the adapter's lifetime, so later
        // changes in the table are not picked up here.
        if (mCprCutomObjByRs27IdOrCprSetId == null) {
            mCprCutomObjByRs27IdOrCprSetId = MS70_CPRCustomObjectEntity.DAO.getCprCutomObjIdAndPicMapByRs27IdOrCprSetId(mCprSetFragment.getWorkStepUniqueID());
        }
        return mCprCutomObjByRs27IdOrCprSetId;
    }
    /**
     * Joins the IDs of up to two ancestors. No parent gives "", a parent only gives the parent ID,
     * and a grandparent gives the grandparent ID followed by the parent ID. Example: grandparent
     * "G1" and parent "P2" give "G1P2".
     */
    private String getGroupId(NLevelTreeView.NLevelTreeNode node){
        //由上两级父节点的ID组成分组ID
        return node.getParentNode() == null ? "" : node.getParentNode().getParentNode() == null ? (String) node.getParentNode().getID() : node.getParentNode().getParentNode().getID().toString() + node.getParentNode().getID();
    }
    private int getItemControlLayoutResourceId(int position) {
        // Uses the layout of the row's widget type, matching getItemViewType, so a recycled
        // convertView always has the children this type expects.
        CprWidgetType cprWidgetType = getItemWidgetType(getItem(position));
        return cprWidgetType.LayoutResourceId;
    }
    /**
     * Gives each widget type its own view type so ListView only recycles rows that share a layout;
     * getViewTypeCount must cover every value returned.
     */
    @Override
    public int getItemViewType(int position) {
        CprWidgetType cprWidgetType = getItemWidgetType(getItem(position));
        return CprWidgetType.getItemViewType(cprWidgetType);
    }

    /**
     * The control type number indexes CprWidgetType.values() by ordinal, so the enum order must
     * follow that numbering. A number outside the enum throws ArrayIndexOutOfBoundsException. A
     * null entity marks an object node.
     */
    private CprWidgetType getItemWidgetType(NLevelTreeView.NLevelTreeNode node) {
        KpiItemEntity kpiItemEntity = ((NLevelTreeNodeEx)node).getKpiEntity();
        if(kpiItemEntity == null) {
            return CprWidgetType.Object;
        }
        return CprWidgetType.values()[kpiItemEntity.getControlType()];
    }
    /**
     * Top-level nodes take the adapter's unfiltered original items as their siblings, so hidden
     * rows still take part in rule checks.
     */
    private List<NLevelTreeView.NLevelTreeNode> getNodeSiblings(NLevelTreeView.NLevelTreeNode node){
        NLevelTreeView.NLevelTreeNode directParentNode = node.getParentNode();
        if(directParentNode!=null){
            return directParentNode.getChilds();
        }
        return getOriginaItems();
    }
    /**
     * Fills both maps keyed by item ID and skips object nodes. Example: siblings A (id "1", name
     * "Gloss") and B (id "2", name "Size") give {1↔Gloss, 2↔Size} and {1→A, 2→B}.
     */
    private void getNodeSiblingsAsKpiIdAndNameOrEntityMap(NLevelTreeView.NLevelTreeNode node,
                                                          HashBidiMap<String, String> siblingKpiItemKeyAndNameMap,
                                                          Map<String, KpiItemEntity> siblingKpiItemEntityMap){
        List<NLevelTreeView.NLevelTreeNode> siblings = getNodeSiblings(node);
        for (NLevelTreeView.NLevelTreeNode subNode : siblings) {
            KpiItemEntity kpiItemEntity = ((NLevelTreeNodeEx) subNode).getKpiEntity();
            if(kpiItemEntity == null){
                continue;
            }
            siblingKpiItemEntityMap.put(kpiItemEntity.getItemID(), kpiItemEntity);
            siblingKpiItemKeyAndNameMap.put(kpiItemEntity.getItemID(),kpiItemEntity.getItemName());
        }
    }

    private SpannableString getRequiredSpanString() {
        if (mRequiredSpanString == null) {
            mRequiredSpanString = new SpannableString("*");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added next to the asterisk from turning red.
            mRequiredSpanString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mRequiredSpanString;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to reuse; binding is then handed to the
        // base adapter's four-argument getView with the node at that position.
        if (convertView == null) {
            convertView = mInflater.inflate(getItemControlLayoutResourceId(position), parent, false);
        }
        getView(position, convertView, parent, getItem(position));
        return convertView;
    }
    /**
     * Must be at least the number of distinct values getItemViewType can return, as ListView
     * requires.
     */
    @Override
    public int getViewTypeCount() {
        return CprWidgetType.getItemViewTypeCount();
    }

    /**
     * Restores saved values into every leaf, then refreshes the MaLi info once for all of them.
     */
    private void kpiState_RestoreAll(){
        CprSetManager manager = mCprSetFragment.getStateManager();
        kpiState_RestoreAll(getOriginaItems(), manager);
        mCprSetFragment.refreshMaLiInfo();
    }
    /**
     * Any node with children is treated as a container and recursed into. Leaves are restored
     * using the visit record ID and the work step ID.
     */
    private void kpiState_RestoreAll(List<NLevelTreeView.NLevelTreeNode> nodeTotalList, CprSetManager manager){
        for (NLevelTreeView.NLevelTreeNode node : nodeTotalList) {
            if (node.getChilds().size() == 0) {
                manager.kpiState_Restore(mCprSetFragment.getVisitRecordID(), mCprSetFragment.getWorkStepUniqueID(), node);
            }else{
                kpiState_RestoreAll(node.getChilds(), manager);
            }
        }
    }
    /**
     * Stores every leaf without committing, then commits once at the end.
     */
    private void kpiState_StoreAll(){
        CprSetManager manager = mCprSetFragment.getStateManager();
        kpiState_StoreAll(getOriginaItems(), manager);
        manager.commit();
    }
    private void kpiState_StoreAll(List<NLevelTreeView.NLevelTreeNode> nodeTotalList, CprSetManager manager){
        for (NLevelTreeView.NLevelTreeNode node : nodeTotalList) {
            if (node.getChilds().size() == 0) {
                manager.kpiState_StoreAndNoCommit(mCprSetFragment.getWorkStepUniqueID(), node);
            }else{
                kpiState_StoreAll(node.getChilds(), manager);
            }
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, including the AI preview's result. Returned
     * photos are matched to their item by node GUID. A door photo becomes a TS05_BLLPicEntity with
     * a new UUID, the inner clock's current time and photo type "04", and it is kept on
     * WorkStepManagerActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // A missing or empty photo list returns early and leaves the existing photos and
                // the rows untouched.
                if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
                    return;
                }
                onActivityResult_setPhotos(getOriginaItems(), photoPanelArgs);
                refresh();
                break;
            case REQUEST_CODE_TAKE_DOOR_PHOTO:
                photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (photoPanelArgs.PhotoList==null || photoPanelArgs.PhotoList.isEmpty()) {
                    return;
                }
                // Only the first returned photo is kept.
                PhotoPanelEntity doorPhoto = photoPanelArgs.PhotoList.get(0);
                TS05_BLLPicEntity entity = new TS05_BLLPicEntity();
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setIsDelete("0");//不删除
                entity.setPhotocURL(doorPhoto.getOriginalPath());
                entity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                entity.setPhotoType("04");
                ((WorkStepManagerActivity) mCprSetFragment.getActivity()).setTakedDoorPhotoEntity(entity);
                refresh();
                break;
            case REQUEST_CODE_AI_OCR_RESULT_PREVIEW:
                // The AI preview result is handed to the OnAiOcrSuccessListener wrapper, which
                // also stores the photos and fills the AI results.
                onAiOcrTakePhotoButtonClick_onActivityResult(resultCode, data);
                return;
        }
    }
    /**
     * Searches depth-first for the leaf whose node GUID equals the ID in the returned arguments,
     * and a null ID compares as an empty string. The first match gets the photo list and the
     * search stops. If nothing matches, it returns false and nothing changes.
     */
    private boolean onActivityResult_setPhotos(List<NLevelTreeView.NLevelTreeNode> nodeTotalList, PhotoPanelArgs photoPanelArgs){
        for (NLevelTreeView.NLevelTreeNode node : nodeTotalList) {
            NLevelTreeNodeEx nodeEnx = (NLevelTreeNodeEx)node;
            KpiItemEntity kpiEntity = nodeEnx.getKpiEntity();
            if(kpiEntity==null){
                if( onActivityResult_setPhotos(node.getChilds(), photoPanelArgs) ) {
                    return true;
                }
                continue;
            }
            String foundError = TextUtils.valueOfNoNull(photoPanelArgs.ID);
            String foundSource = nodeEnx.getNodeGuid();
            if (foundError.equals(foundSource)) {
                kpiEntity.setHadTakedPhotos(photoPanelArgs.PhotoList);
                return true;
            }
        }
        return false;
    }

    /**
     * AI识别菜单上方按钮
     */
    private void onAiOcrButtonClick(NLevelTreeView.NLevelTreeNode node, KpiItemEntity item, boolean isTakeMode, String checkOcrResultImageUrl) {
        // Before opening the preview, it records which work steps should receive the AI result:
        // the item's cross-step list, or only this step. It then builds panel arguments as the
        // generic capture button does and opens the preview in edit mode. Take mode is used when
        // requested, or when the visit has no OCR record yet.
        if(item.getTakePhotoOnlyOptions().isEnableAI()) {
            AI_OCR_StateManager.VisitState state = AI_OCR_StateManager.newVisitStateInstance(mContext, mCprSetFragment.getVisitRecordID(), 6);
            if(item.getTakePhotoOnlyOptions().isEnableAcrossFillAiResult()) {
                state.setNeedFillAiResultWorkStepKeyList(item.getAcrossFillAiResultWorkStepKeyList());//设置跨步骤识别结果
            }else{
                state.setNeedFillAiResultWorkStepKeyList(Collections.singletonList(mCprSetFragment.getWorkStepUniqueID()));//设置非跨步骤识别结果
            }
        }

        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.ID = node.getNodeGuid();
        photoPanelArgs.Name = item.getItemName();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.PhotoList = item.getHadTakedPhotos();
        photoPanelArgs.addWaterMark("03", mCprSetFragment.getCustomerName());
        photoPanelArgs.addWaterMark("04", mCprSetFragment.getCustomerNumber());
        photoPanelArgs.addWaterMark("05", mCprSetFragment.getAddress());
        photoPanelArgs.addWaterMark("DISTANCE", mCprSetFragment.getDistance());
        CprSetFragment fragment = mCprSetFragment;
        AI_OCR_ResultPreview4AutoScoreActivity.startWithEditMode(fragment, fragment.getVisitRecordID(),
                photoPanelArgs, isTakeMode || !AI_OCR_StateManager.isTheVisitHadOcrRecord(fragment.getVisitRecordID(), 6),
                checkOcrResultImageUrl,
                REQUEST_CODE_AI_OCR_RESULT_PREVIEW);
    }

    /**
     * Opens the visit's AI details read-only, and shows a toast instead when none exist.
     */
    public void onAiOcrButtonClick4ResultPreview() {
        if (!AI_OCR_StateManager.isTheVisitHadOcrRecord(mCprSetFragment.getVisitRecordID(), 6)) {
            ToastEx.show("没有AI自动识别详情");
            return;
        }
        AI_OCR_ResultPreview4AutoScoreActivity.startWithReadOnlyMode(mCprSetFragment.requireContext(),
                mCprSetFragment.getVisitRecordID(),
                null);
    }

    /**
     * Completion within one step: photo errors are marked first, then this step's AI-fill items
     * are filled from the result.
     */
    public void onAiOcrFinalSuccess(AI_OCR_Result result, KpiItemEntity kpiEntity) {
        LogEx.d(getClass().getSimpleName(),"onAiOcrFinalSuccess", "KpiName=", kpiEntity.getItemName());
        onAiOcrFinalSuccess_CheckIsHadError(result, kpiEntity);
        onAiOcrFinalSuccessThenFillTheResult(result);
    }
    /**
     * Completion across steps. It counts the recognised codes as the comma-separated parts of all
     * result values and shows the count in a toast. It then marks photo errors and flags every
     * target step's state for review. This step's items are not filled here. Example: values "a,b"
     * and "c" give 3.
     */
    public void onAiOcrFinalSuccessAndNeedCrossWorkStep(AI_OCR_Result result, KpiItemEntity kpiEntity) {
        LogEx.d(getClass().getSimpleName(),"onAiOcrFinalSuccessAndNeedCrossWorkStep","KpiName=", kpiEntity.getItemName());
        int barcodeCount = 0;
        for (String key : result.getMap().keySet()) {
            //noinspection DataFlowIssue
            String value = result.getString(key);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value)){
                barcodeCount += TextUtils.fastSplit(',', value).length;
            }
        }
        if(result.size()>0){
            ToastEx.makeTextAndShowShort(String.format("AI识别到 %d 个条码", barcodeCount));
        }else{
            ToastEx.makeTextAndShowShort("AI没有识别到结果");
        }
        onAiOcrFinalSuccess_CheckIsHadError(result, kpiEntity);
        for (String workStepKey : kpiEntity.getAcrossFillAiResultWorkStepKeyList()) {
            mCprSetFragment.getStateManager().setErrorList4Ai(workStepKey, Collections.singletonList("需核查自动识别的结果详情"));
        }
    }
    /**
     * Fills each AI-fill item as follows. A non-blank result value is split on commas into a
     * mutable list. Failing that, the count from paiMianCprNameAndCountMap is used. Failing that,
     * MaLi items are cleared, and so are items whose key holds a blank value. Items missing from
     * the result keep their value. Every item then goes through the normal change handler. A null
     * result is replaced by the last stored total result.
     */
    public void onAiOcrFinalSuccessThenFillTheResult(AI_OCR_Result result) {
        AI_OCR_StateManager.VisitState state = AI_OCR_StateManager.newVisitStateInstance(mContext, mCprSetFragment.getVisitRecordID(), 6);
        if(result == null){
            result = state.getLastTotalAiOcrResult();
        }

        Map<String, Integer> paiMianCprNameAndCountMap = state.getPaiMianCprNameAndCountMap();
        StringBuilder paiMianDetail = new StringBuilder();
        int maLiTotalCount = 0;
        for (NLevelTreeView.NLevelTreeNode node : mAiAutoFillKpiItemNodeTotalList) {
            KpiItemEntity item = ((NLevelTreeNodeEx) node).getKpiEntity();
            boolean isMaLiKpiItem = MaLiUtils.isMaLiKpiItem(item);
            String ocrResult = result.getString(item.getItemName());
            // The else branches below, broken up by comments, chain as else-if, so exactly one of
            // the fill or clear cases applies to each item.
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(ocrResult)) {
                List<String> list = new ArrayList<>(Arrays.asList(TextUtils.fastSplit(',', ocrResult)));
                if(isMaLiKpiItem) {
                    maLiTotalCount += list.size();
                }
                item.setHadInputOrChoiceValues(list);
            }
            else

            //结果里包含排面数
            if (paiMianCprNameAndCountMap != null && paiMianCprNameAndCountMap.containsKey(item.getItemName())) {
                Integer paimian = paiMianCprNameAndCountMap.get(item.getItemName());
                item.setHadInputOrChoiceValues(new ArrayList<>(Collections.singletonList(TextUtils.valueOfNoNull(paimian))));
                paiMianDetail.append('\n').append(item.getItemName()).append(":").append(Utils.obj2int(paimian));
            }
            else
            //码力指标项没有识别结果时清空
            if(isMaLiKpiItem){
                item.setHadInputOrChoiceValues(null);
            }
            else
            if(ocrResult!=null){
                item.setHadInputOrChoiceValues(null);
                LogEx.w("onAiOcrFinalSuccessThenFillTheResult", "当不是码力控件时,得看情况清空,数据能找到,但是为空字符串的情况，可以清空", item.getItemName());
            }else{
                LogEx.d("onAiOcrFinalSuccessThenFillTheResult", "当不是码力控件时,又完全找不到匹配的数据项时,不要清空,防止滥清空非码力控件值", item.getItemName());
            }

            //走正常的数据变化流程,刷新关联数据
            convertView_WhenKpiEntityDataChanged(node, "onAiOcr");
        }
        LogEx.d("onAiOcrFinalSuccessThenFillTheResult", "paiMianCprNameAndCountMap", JsonUtils.toJson(paiMianCprNameAndCountMap), "maLiTotalCount=", maLiTotalCount, "paiMianDetail=", paiMianDetail, "result.size=", result.size());
        // Toast priority: the MaLi code count, then the paiMian detail, then the size of the
        // result, and otherwise the no-result message.
        if(maLiTotalCount > 0){
            ToastEx.makeTextAndShowShort(String.format("AI识别到 %d 个条码", maLiTotalCount));
        }else if(paiMianDetail.length() > 0){
            ToastEx.makeTextAndShowLong("AI识别结果:"+paiMianDetail.toString());
        }else
        if(result.size()>0){
            ToastEx.makeTextAndShowShort(String.format("AI识别到 %d 项内容",result.size()));
        }else{
            ToastEx.makeTextAndShowShort("AI没有识别到结果");
        }

        // Filters again, then switches the list to items with values whenever anything was
        // recognised.
        refilter();
        if(result.size()>0
        || paiMianDetail.length()>0){
            //有结果时切换为只显示有值的项
            mCprSetFragment.performListAdapterFilterHadValueOnly();
        }
    }
    /**
     * Resets the all-no-result flag on every call, which locks manual MaLi editing again. When the
     * result carries errors, each photo's errors are looked up by its path and stored on the photo
     * as newline-joined text.
     */
    public void onAiOcrFinalSuccess_CheckIsHadError(AI_OCR_Result result, KpiItemEntity kpiEntity) {
        mCprSetFragment.getStateManager().setAiOcrAllHadNoResult(false);
        if(!result.isHadError()){
            //无错可判
            return;
        }

        boolean isAllNoResult = true;
        boolean isHadAnyError = false;
        String errorNoResult = TextUtils.getString(R.string.info_ai_ocr_no_result);

        for (PhotoPanelEntity photo : kpiEntity.getHadTakedPhotos()) {
            List<String> errors = result.getErrors(photo.getOriginalPath());
            if(errors.isEmpty()){
                isAllNoResult = false;
                continue;
            }
            String error = android.text.TextUtils.join("\n",errors.toArray(new String[0]));
            if( CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("AiOcrAllNoResultThenDisableUserInput") &&
                error.contains(errorNoResult)){
                isAllNoResult = false;
            }
            photo.setErrorInfo(error);
            isHadAnyError = true;
        }

        // A set flag is what lets convertView_MaLi accept manual clicks; the message box asks for
        // manual scoring.
        if(isAllNoResult){
            mCprSetFragment.getStateManager().setAiOcrAllHadNoResult(true);
            MessageUtils.showOkMessageBox(mCprSetFragment.getActivity(), "全部照片无法识别", "请手动进行评分(包括已禁止手动评分的条码)");
        }else if(isHadAnyError){
            ToastEx.makeTextAndShowShort("部分照片无法识别,请手动评分!");
        }

        //刷新筛选
        refilter();
    }
    /**
     * Finds the first leaf with AI enabled, depth-first, and hands the result to the matching
     * completion handler. Only that one item is used, even if more items have AI enabled.
     */
    private boolean onAiOcrTakePhotoButtonClick_FindAiOcrKpiItem(List<NLevelTreeView.NLevelTreeNode> nodeTotalList, AI_OCR_Result result){
        //递归查找开启了AI识别的指标项
        for (NLevelTreeView.NLevelTreeNode node : nodeTotalList) {
            KpiItemEntity kpiEntity = ((NLevelTreeNodeEx) node).getKpiEntity();
            if(kpiEntity == null){
                if(onAiOcrTakePhotoButtonClick_FindAiOcrKpiItem(node.getChilds(), result)) {
                    return true;
                }
                continue;
            }
            if(kpiEntity.getTakePhotoOnlyOptions().isEnableAI()){
                if(kpiEntity.getTakePhotoOnlyOptions().isEnableAcrossFillAiResult()){
                    onAiOcrFinalSuccessAndNeedCrossWorkStep(result, kpiEntity);
                }else{
                    onAiOcrFinalSuccess(result, kpiEntity);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the result in an OnAiOcrSuccessListener. On RESULT_OK it stores the returned photos on
     * their item, runs the listener's base onActivityResult and redraws. Its onAiOcrSuccess passes
     * any result to the AI-enabled item.
     */
    public void onAiOcrTakePhotoButtonClick_onActivityResult(int resultCode, Intent data) {
        new OnAiOcrSuccessListener(){
            @Override
            public void onActivityResult(int resultCode, Intent data){
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // With no items there is nothing to update, so both callbacks return early.
                if(CprSetFragmentListAdapter.this.getOriginaItems() == null){
                    return;
                }
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                CprSetFragmentListAdapter.this.onActivityResult_setPhotos(CprSetFragmentListAdapter.this.getOriginaItems(), photoPanelArgs);
                super.onActivityResult(resultCode, data);
                CprSetFragmentListAdapter.this.refresh();
            }

            @Override
            public void onAiOcrSuccess(AI_OCR_Result result) {
                if(CprSetFragmentListAdapter.this.getOriginaItems() == null){
                    return ;
                }
                CprSetFragmentListAdapter.this.onAiOcrTakePhotoButtonClick_FindAiOcrKpiItem(CprSetFragmentListAdapter.this.getOriginaItems(), result);
            }
        }.onActivityResult(resultCode, data);
    }

    /**
     * Both save hooks persist every leaf through the state manager; the bundle is left unused.
     */
    public void onSave() {
        kpiState_StoreAll();
    }
    public void onSaveInstanceState(Bundle outState) {
        kpiState_StoreAll();
    }

    /**
     * Selects nodes by the filter key in extObj[1], then removes MaLi and non-MaLi items that the
     * AI settings hide; constraint plays no part. extObj needs at least two elements.
     */
    @Override
    protected List<NLevelTreeView.NLevelTreeNode> performFiltering(List<NLevelTreeView.NLevelTreeNode> allOriginaItems, CharSequence constraint, Object... extObj) {
        return performFiltering_hideBlackListMaLiItems(allOriginaItems, performFiltering_getFilteringItems(allOriginaItems, extObj));
    }
    private List<NLevelTreeView.NLevelTreeNode> performFiltering_getFilteringItems(List<NLevelTreeView.NLevelTreeNode> allOriginaItems, Object...extObj){
        if (FILTERING_CONSTRAINT_SHOW_ALL.equals(extObj[1])) {
            return allOriginaItems;
        } else if (FILTERING_CONSTRAINT_SHOW_HAD_VALUE_ONLY.equals(extObj[1])) {
            // Only top-level nodes are tested; a kept object keeps all of its children.
            List<NLevelTreeView.NLevelTreeNode> filterRet = new ArrayList<>();
            for (NLevelTreeView.NLevelTreeNode node : allOriginaItems) {
                if (findObjectTreeNodeIsHadInputValue((NLevelTreeNodeEx) node)) {
                    filterRet.add(node);
                }
            }
            return filterRet;
        }else if(FILTERING_CONSTRAINT_SHOW_CAN_EDIT_ONLY.equals(extObj[1])
                || FILTERING_CONSTRAINT_SHOW_CAN_NOT_EDIT_ONLY.equals(extObj[1])){
            // The editability filters apply only while AI disables MaLi editing; otherwise every
            // item is shown.
            if(!AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem()){
                return allOriginaItems;
            }
            List<NLevelTreeView.NLevelTreeNode> filterRet = new ArrayList<>();
            for (NLevelTreeView.NLevelTreeNode node : allOriginaItems) {
                if (findObjectTreeNodeIsCanEdit((NLevelTreeNodeEx) node, (String) extObj[1])) {
                    filterRet.add(node);
                }
            }
            return filterRet;
        }
        LogEx.e(getClass().getSimpleName(), "不支持的检索条件", extObj);
        return allOriginaItems;
    }
    /**
     * Removes MaLi leaves that are not in the hide white list and other leaves flagged for hiding,
     * recursively, and drops objects left with no children. When handed the adapter's original
     * list it copies it first, but children lists are not copied, so removals change each object's
     * own children list.
     */
    private List<NLevelTreeView.NLevelTreeNode> performFiltering_hideBlackListMaLiItems(List<NLevelTreeView.NLevelTreeNode> allOriginaItems, List<NLevelTreeView.NLevelTreeNode> filterRet) {
        if(!AI_OCR_Manager.isEnableAiOcrAndHideAllMaLiItem()){
            return filterRet;
        }
        if(filterRet == null || filterRet.isEmpty() ){
            return filterRet;
        }
        if(allOriginaItems == filterRet){
            filterRet = new ArrayList<>(allOriginaItems);
        }
        for (Iterator<NLevelTreeView.NLevelTreeNode> iterator = filterRet.iterator(); iterator.hasNext(); ) {
            NLevelTreeView.NLevelTreeNode node = iterator.next();
            CprWidgetType itemWidgetType = getItemWidgetType(node);
            if (itemWidgetType == CprWidgetType.Object){
                //递归子集
                List<NLevelTreeView.NLevelTreeNode> list = performFiltering_hideBlackListMaLiItems(allOriginaItems, node.getChilds());
                // An object whose children list ends up empty, or was empty to begin with, is
                // removed as well.
                if(list.isEmpty())
                {
                    iterator.remove();
                }
                continue;
            }
            KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)node).getKpiEntity();
            switch (itemWidgetType){
                case CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI://单选有分值马力
                case CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI://多选有分值马力
                    if(AI_OCR_Manager.isNotInHideMaLiWhiteList(kpiEntity.getItemName())){
                        iterator.remove();
                    }
                    break;
                default:
                    if(AI_OCR_Manager.isCprNotMaLiItemNeedHide(kpiEntity.getItemName())){
                        iterator.remove();
                    }
                    break;
            }
        }
        return filterRet;
    }

    /**
     * 直接提示错误弹窗
     * @param errorMsg 错误信息
     */
    private void showErrorCondition(CharSequence errorMsg){
        // Shows a modal OK box that accepts either plain text or HTML-spanned text.
        MessageUtils.showOkMessageBox(mContext, "提示", errorMsg);
    }
}
