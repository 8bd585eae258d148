package net.fentalio.vsfa.v119v.competing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.NLevelTreeNodeEx;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CircleNumberItem;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * The items of a simple CPR step (NLevelTreeNodeEx with a KpiItemEntity each): a number with
 * quick steps (circle int), a multiple choice, a plain input, and photos where the item captures
 * them. Values and photos are kept in the step's state manager under each item's key, and put
 * into the items' KpiItemEntity on save.
 */
public class CprListSimpleAdapter extends NLevelTreeView.NLevelTreeNodeAdapter {
    private static final int REQUEST_CODE_TAKE_PHOTO = 26001;

    /** Where the step keeps what was entered, by item key. */
    public interface IStateManager {
        List<PhotoPanelEntity> getHadTakedPhotos(String kpiItemUniqueId);

        void putHadTakedPhotos(String kpiItemUniqueId, List<PhotoPanelEntity> hadTakedPhotos);

        List<String> getHadInputDataStringList(String kpiItemUniqueId);

        void putHadInputDataStringList(String kpiItemUniqueId, List<String> newHadInputValue);

        void commitNow();
    }

    private final Fragment mFragment;
    private final String mWorkStepUniqueID;
    private final IStateManager mStateManager;

    public CprListSimpleAdapter(Fragment fragment, NLevelTreeView treeView, List<NLevelTreeView.NLevelTreeNode> rootList, String workStepUniqueID, IStateManager stateManager) {
        super(fragment.getContext(), treeView, R.layout.work_cpr_simple_list_item, rootList);
        mFragment = fragment;
        mWorkStepUniqueID = workStepUniqueID;
        mStateManager = stateManager;
        restoreFromState(rootList);
    }

    private String getKey(NLevelTreeView.NLevelTreeNode node) {
        return NLevelTreeNodeEx.getKpiItemGuid(mWorkStepUniqueID, node);
    }

    private NLevelTreeNodeEx findNode(List<NLevelTreeView.NLevelTreeNode> nodeList, String key) {
        if (nodeList == null || key == null) return null;
        for (NLevelTreeView.NLevelTreeNode node : nodeList) {
            if (((NLevelTreeNodeEx) node).getKpiEntity() == null) {
                NLevelTreeNodeEx found = findNode(node.getChilds(), key);
                if (found != null) return found;
            } else if (key.equals(getKey(node))) {
                return (NLevelTreeNodeEx) node;
            }
        }
        return null;
    }

    private void restoreFromState(List<NLevelTreeView.NLevelTreeNode> nodeList) {
        for (NLevelTreeView.NLevelTreeNode node : nodeList) {
            KpiItemEntity kpi = ((NLevelTreeNodeEx) node).getKpiEntity();
            if (kpi == null) {
                restoreFromState(node.getChilds());
                continue;
            }
            List<String> values = mStateManager.getHadInputDataStringList(getKey(node));
            if (values != null) kpi.setHadInputOrChoiceValues(new ArrayList<>(values));
            List<PhotoPanelEntity> photos = mStateManager.getHadTakedPhotos(getKey(node));
            if (photos != null) kpi.setHadTakedPhotos(new ArrayList<>(photos));
        }
    }

    @Override
    public void convertView(ViewHolder holder, NLevelTreeView.NLevelTreeNode node) {
        final NLevelTreeNodeEx nodeEx = (NLevelTreeNodeEx) node;
        final KpiItemEntity kpi = nodeEx.getKpiEntity();
        holder.getTextView(R.id.txvName).setText(node.getName());
        holder.getView(R.id.txvRequired).setVisibility(kpi != null && "1".equals(kpi.getIsRequired()) ? View.VISIBLE : View.GONE);
        final EditText edtValue = holder.getEditText(R.id.edtValue);
        if (edtValue.getTag() instanceof TextWatcher) edtValue.removeTextChangedListener((TextWatcher) edtValue.getTag());
        edtValue.setVisibility(View.GONE);
        holder.getView(R.id.layoutCircleInt).setVisibility(View.GONE);
        holder.getView(R.id.txvChoice).setVisibility(View.GONE);
        holder.getView(R.id.btnTakePhoto).setVisibility(kpi != null && "1".equals(kpi.getIsCapture()) ? View.VISIBLE : View.GONE);
        if (kpi == null) return;
        holder.getTextView(R.id.btnTakePhoto).setText(String.format("拍照(%s)", kpi.getHadTakedPhotos().size()));
        holder.getView(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(nodeEx);
            }
        });
        switch (kpi.getControlType()) {
            case KpiItemEntity.CONTROL_TYPE_4_NONE:
                break;
            case KpiItemEntity.CONTROL_TYPE_3_MULTI_CHOICE_LIST:
            case KpiItemEntity.CONTROL_TYPE_11_MULTI_CHOICE_DROP_DOWN_LIST:
            case KpiItemEntity.CONTROL_TYPE_17_CIRCLE_MULTI_CHOICE_LIST:
                holder.getView(R.id.txvChoice).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txvChoice).setText(kpi.getHadInputOrChoiceValues().isEmpty()
                        ? "请选择" : android.text.TextUtils.join("、", kpi.getHadInputOrChoiceValues()));
                holder.getView(R.id.txvChoice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageUtils.showMultiChoiceListDialog(mContext, kpi.getItemName(), kpi.getChoiceArray(), kpi.getHadInputOrChoiceValues(),
                                new MessageUtils.OnItemEqualsListener<String>() {
                                    @Override
                                    public boolean equals(String a, String b) {
                                        return a.equals(b);
                                    }
                                }, new MessageUtils.OnMultiItemsSelectedListener<String>() {
                                    @Override
                                    public void OnMultiItemsSelected(List<String> selectedItemList) {
                                        setValues(nodeEx, selectedItemList);
                                        refresh();
                                    }
                                });
                    }
                });
                break;
            case KpiItemEntity.CONTROL_TYPE_15_CIRCLE_INT:
            case KpiItemEntity.CONTROL_TYPE_18_CIRCLE_DOUBLE:
                holder.getView(R.id.layoutCircleInt).setVisibility(View.VISIBLE);
                List<CircleNumberItem> steps = kpi.getChoiceArrayWhenTypeIsCircleNumber();
                int[] buttonIds = {R.id.btnStep1, R.id.btnStep2, R.id.btnStep3, R.id.btnStep4};
                for (int i = 0; i < buttonIds.length; i++) {
                    View button = holder.getView(buttonIds[i]);
                    if (i >= steps.size()) {
                        button.setVisibility(View.GONE);
                        continue;
                    }
                    final CircleNumberItem step = steps.get(i);
                    button.setVisibility(View.VISIBLE);
                    holder.getTextView(buttonIds[i]).setText(step.Name);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BigDecimal value = Utils.obj2BigDecimal(edtValue.getText().toString(), 0.0).add(Utils.obj2BigDecimal(step.Score, 0.0));
                            if (value.compareTo(BigDecimal.ZERO) < 0) value = BigDecimal.ZERO;
                            edtValue.setText(kpi.getControlType() == KpiItemEntity.CONTROL_TYPE_15_CIRCLE_INT
                                    ? NumberFormatUtils.getInt(value) : NumberFormatUtils.getPrice(value));
                        }
                    });
                }
                bindInput(nodeEx, edtValue);
                break;
            default:
                bindInput(nodeEx, edtValue);
                break;
        }
    }

    private void bindInput(final NLevelTreeNodeEx nodeEx, EditText edtValue) {
        edtValue.setVisibility(View.VISIBLE);
        List<String> values = nodeEx.getKpiEntity().getHadInputOrChoiceValues();
        edtValue.setText(values.isEmpty() ? "" : values.get(0));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<String> newValues = new ArrayList<>();
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(s.toString())) newValues.add(s.toString().trim());
                setValues(nodeEx, newValues);
            }
        };
        edtValue.addTextChangedListener(watcher);
        edtValue.setTag(watcher);
    }

    private void setValues(NLevelTreeNodeEx nodeEx, List<String> values) {
        nodeEx.getKpiEntity().setHadInputOrChoiceValues(new ArrayList<>(values));
        mStateManager.putHadInputDataStringList(getKey(nodeEx), values);
    }

    private void takePhoto(NLevelTreeNodeEx nodeEx) {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.ID = getKey(nodeEx);
        args.Name = String.valueOf(nodeEx.getName());
        args.PhotoList = new ArrayList<>(nodeEx.getKpiEntity().getHadTakedPhotos());
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = 9;
        args.StartMode = 1;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(mFragment, REQUEST_CODE_TAKE_PHOTO, args);
    }

    /** The photos taken for the item, from the photo panel, which returns the item's key as the args' ID. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
        NLevelTreeNodeEx photoNode = args == null ? null : findNode(getOriginaItems(), args.ID);
        if (photoNode == null) {
            return;
        }
        List<PhotoPanelEntity> photos = args.PhotoList == null ? new ArrayList<PhotoPanelEntity>() : args.PhotoList;
        photoNode.getKpiEntity().setHadTakedPhotos(photos);
        mStateManager.putHadTakedPhotos(getKey(photoNode), photos);
        mStateManager.commitNow();
        refresh();
    }

    /** Keeps what was entered (the items already hold it). */
    public void onSave() {
        mStateManager.commitNow();
    }

    public void onSaveInstanceState(Bundle outState) {
        mStateManager.commitNow();
    }
}
