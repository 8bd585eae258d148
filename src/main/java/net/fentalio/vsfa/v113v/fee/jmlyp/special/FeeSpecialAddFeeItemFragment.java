/*
 * Edits one fee item of a special fee agreement: whether it is collected, its period, a count, a
 * monthly redemption plan, the redemption product, optional asset codes and a location
 * description. All entered values live in a per-item agreement model that requireFeeAgreementModel
 * looks up by the id from getMS175FeeItemTid, so several instances can share one
 * FeeSpecialAddModel. onModelReady binds the views and list adapters, then computeDuiXianCount
 * builds the month list, refreshDuiXianPlan fills each month's amount, and
 * refreshDuiXianTotalCount sums them. Date picks and count edits rerun these steps. Text watchers
 * are kept in each EditText's tag and swapped rather than stacked when a view is rebound.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment3;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;

public class FeeSpecialAddFeeItemFragment extends VSfaBaseFragment3<FeeSpecialAddModel> {
    private static final String TAG = "FeeSpecialAddFeeItemFragment";
    /**
     * Lazily filled by getMS175FeeItemTid and then reused as the key for every per-item lookup.
     */
    private String mMS175Id;
    /**
     * Null until onModelReady_ListView_DuiXianPlan runs, which is why refreshDuiXianPlan checks it
     * before refreshing.
     */
    protected BaseAdapterEx3<DuiXianEntity> mAdapterDuiXianPlan;
    /**
     * Displays the model's selected product list; the paths in this fragment leave it holding zero
     * or one node.
     */
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode> mAdapterDuiXianProduct;

    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_add_jml2_special_item;
    }

    @Override
    protected void initModelAsync(Bundle savedInstanceState) {

    }

    /**
     * String.valueOf turns a missing argument into the text "null" rather than null, so the field
     * is still cached after the first call and later lookups use that text as the id.
     */
    public String getMS175FeeItemTid(){
        if(mMS175Id == null){
            mMS175Id = String.valueOf(getArgs().getString("记录当前Fragment所属的WorkStep的ID"));
        }
        return mMS175Id;
    }

    @Override
    public void initDefaultView() {
        // Switching to "collect" records the flag, shows the detail block and reruns the standard
        // lookup, which may seed a default count and rebuild the plan. Switching away only records
        // the flag and hides the block, so earlier entries stay in the model. The check() call in
        // onModelReady fires this listener whenever it changes the selection.
        getRadioGroup(R.id.radioGroupIsCollect).setOnCheckedChangeListener((group, checkedId) ->{
            if(checkedId == R.id.canCollect){
                requireDataModel().setIsNeedAddFeeItem(getMS175FeeItemTid(),true);
                getView(R.id.layoutDetail).setVisibility(View.VISIBLE);
                // The lookup dereferences the item's TID, so getSelectedFeeItem must return an
                // item for this id.
                onFeeItemSelected_checkIsHadTs157(requireDataModel().getSelectedFeeItem(getMS175FeeItemTid()));
            }else if(checkedId == R.id.unCanCollect){
                requireDataModel().setIsNeedAddFeeItem(getMS175FeeItemTid(),false);
                getView(R.id.layoutDetail).setVisibility(View.GONE);
            }
        });
        // Both date fields share one picker handler, which tells start and end apart by view id.
        getTextView(R.id.txvFeeStartDate).setOnClickListener(this::showDateTimePicker);
        getTextView(R.id.txvFeeEndDate).setOnClickListener(this::showDateTimePicker);
        // Each keystroke writes the whole remark to the per-item model, so nothing has to be saved
        // when the fragment leaves.
        getEditText(R.id.edtRemark).addTextChangedListener(new TextWatcher() {
            @Override   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                requireFeeAgreementModel().setRemark(String.valueOf(s));
            }
        });
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        // The empty view takes the place of the plan list while the plan has no months, for
        // example before both dates are chosen.
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(getView(R.id.empty));
    }

    /**
     * A single watcher class serves both the count field and the item remark field; the map it is
     * given decides which value it maintains, keyed by the fee item's TID.
     */
    class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher {
        private MS175_FeeItemEntity mMS175_FeeItemEntity;
        private Map<String,String> mIdAndValueMap;

        @Override   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override   public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Every count edit rebuilds the whole plan, replacing any amounts edited per month. The
            // remark field reuses this watcher, but its edits are only stored.
            mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(),s.toString());
            // This is a reference comparison, not equals: only the model's count map instance
            // triggers a plan rebuild, so remark edits never reset the plan.
            if (mIdAndValueMap == requireFeeAgreementModel().mFeeItemIdAndCountValueMap) {
                refreshDuiXianPlan();
            }
        }

        public void setIdAndValueMap(Map<String, String> idAndValueMap) {
            mIdAndValueMap = idAndValueMap;
        }

        public void setMS175_FeeItemEntity(MS175_FeeItemEntity MS175_FeeItemEntity) {
            mMS175_FeeItemEntity = MS175_FeeItemEntity;
        }
    }

    /**
     * Reuses the watcher stored in the EditText's tag, or creates and stores one on first use. It
     * is detached before setText so loading the stored value does not write back into the map or
     * rebuild the plan, then attached again. The tag must hold only this watcher type, or the cast
     * fails.
     */
    private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity itemEntity, Map<String,String> idAndValueMap, EditText edtText) {
        InnerTextWatcher_KeyWithMS175_FeeItemId lastTextWatcher = (InnerTextWatcher_KeyWithMS175_FeeItemId) edtText.getTag();
        if (lastTextWatcher == null) {
            edtText.setTag(lastTextWatcher = new InnerTextWatcher_KeyWithMS175_FeeItemId());
        } else {
            edtText.removeTextChangedListener(lastTextWatcher);
        }
        lastTextWatcher.setMS175_FeeItemEntity(itemEntity);
        lastTextWatcher.setIdAndValueMap(idAndValueMap);

        // A key missing from the map gives setText(null), so the field shows empty.
        edtText.setText(idAndValueMap.get(itemEntity.getTID()));
        edtText.addTextChangedListener(lastTextWatcher);
    }

    /**
     * Reads the agreement standard for this item, customer and special type. Only the first entry
     * is used: its key is the monthly standard count and its value the monthly maximum, e.g.
     * {"2":"10"} gives standard 2 and cap 10. With no entry a toast is shown and the asset view is
     * left untouched. A negative standard still continues to the asset setup.
     */
    protected void onFeeItemSelected_checkIsHadTs157(MS175_FeeItemEntity itemEntity) {
        Map<String, String> map = TS157_FeeItemAmountEntity.DAO.get4jmlypOnly(itemEntity.getTID(), requireDataModel().getCustomerId(), requireDataModel().getFeeSpecialType());
        if (map == null || map.isEmpty()) {
            ToastEx.showLong("无对应协议标准，无法选择");
        } else {
            //设置 每月标准兑现数量
            String dcdyslKeyString = map.keySet().iterator().next();
            // Stored even when negative (-1 is the fallback), because refreshDuiXianPlan skips
            // building the plan while this value is below zero.
            requireFeeAgreementModel().mSelectedFeeItemStandardCount = Utils.obj2double(dcdyslKeyString, -1);
            if (requireFeeAgreementModel().mSelectedFeeItemStandardCount < 0) {
                ToastEx.showLong("无效的每月标准兑现数量" + requireFeeAgreementModel().mSelectedFeeItemStandardCount);
            } else {
                String dcdyzgslKeyString = map.values().iterator().next();
                // A maximum of zero or below means no cap, since refreshDuiXianPlan only clamps
                // when the maximum is positive.
                requireFeeAgreementModel().mSelectedFeeItemStandardMaxCount = Utils.obj2double(dcdyzgslKeyString, -1);
                // Seeds a count of "1" only when none is stored, so a count entered earlier for
                // this item survives reselection.
                if (!requireFeeAgreementModel().mFeeItemIdAndCountValueMap.containsKey(itemEntity.getTID())) {
                    requireFeeAgreementModel().mFeeItemIdAndCountValueMap.put(itemEntity.getTID(), "1");//默认初始化一个数量
                }
                // If the count watcher is already attached, this setText fires it and rebuilds the
                // plan; the explicit call below covers the case where it is not. Each rebuild
                // starts from scratch, so running twice gives the same plan.
                getEditText(R.id.edtCount).setText(requireFeeAgreementModel().mFeeItemIdAndCountValueMap.get(itemEntity.getTID()));
                refreshDuiXianPlan();
            }
            onFeeItemSelected_initAssetView(itemEntity);
        }
    }

    /**
     * Non-asset items hide the asset block only if it was inflated before, so the ViewStub is not
     * inflated just to be hidden. Asset items get a fresh adapter and fresh listeners on every
     * call, all working on the model's mAssetCodeList.
     */
    protected void onFeeItemSelected_initAssetView(MS175_FeeItemEntity ms175FeeItemEntity) {
        if (!ms175FeeItemEntity.isAsset()) {
            if (mLayoutAsset != null) {
                getAssetLayout().setVisibility(View.GONE);
            }
            return;
        }
        getAssetLayout().setVisibility(View.VISIBLE);
        final EditTextEx edtCode = getAssetLayout().findViewById(R.id.edtCode);
        // The configured asset number length caps what can be typed in the code field.
        edtCode.setMaxLength(ms175FeeItemEntity.getAssetNumberLength());
        final TextView btnAdd = getAssetLayout().findViewById(R.id.btnAdd);
        final TextView btnSure = getAssetLayout().findViewById(R.id.btnSure);
        final View layoutInput = getAssetLayout().findViewById(R.id.layoutInput);
        ListView lsvCodeList = getAssetLayout().findViewById(R.id.listView);
        lsvCodeList.setAdapter(mAssetCodeListAdapter = new BaseAdapterEx3<String>(requireContext(), R.layout.work_fee_add_jml2_asset_item, requireFeeAgreementModel().mAssetCodeList) {
            @Override
            public void convertView(ViewHolder holder, final String item) {
                // Rows are numbered by indexOf + 1, which matches the row position because add and
                // edit keep the codes unique, e.g. "1. AB12".
                holder.getTextView(R.id.txvLabel).setText(String.format("%s. %s", (1 + requireFeeAgreementModel().mAssetCodeList.indexOf(item)), item));
                // Storing the old code in the field's tag puts the confirm button into edit mode
                // for that code.
                holder.getView(R.id.btnEditor).setOnClickListener(v -> {
                    edtCode.setTag(item);
                    edtCode.setText(item);
                    edtCode.setSelection(item.length());
                    btnSure.setText(R.string.label_edit);
                    layoutInput.setVisibility(View.VISIBLE);
                });
                // The delete confirmation removes the code by value and redraws the list.
                holder.getView(R.id.btnDelete).setOnClickListener(v -> new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_delete)
                        .setMessage(item)
                        .setNegativeButton(R.string.label_No, null)
                        .setPositiveButton(R.string.label_Yes, (dialog, which) -> {
                            ToastEx.show(item + " 已删除!");
                            requireFeeAgreementModel().mAssetCodeList.remove(item);
                            mAssetCodeListAdapter.refresh();
                        }).show());
            }
        });
        // The add button only reveals the input area; the confirm handler decides between adding
        // and editing from the field's tag.
        btnAdd.setOnClickListener(v -> layoutInput.setVisibility(View.VISIBLE));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are upper-cased before any check, so duplicate detection ignores case.
                String newCode = edtCode.getText().toString().toUpperCase();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(newCode)) {
                    ToastEx.show("资产编码不能为空!");
                    return;
                }
                // Lengths 4 and 5 are always accepted, along with the configured length. With a
                // configured length of 8, "ABCD" passes and "ABCDEF" is rejected, while the toast
                // names only the configured length.
                if ((newCode.length() != 4 && newCode.length() != 5) && newCode.length() != ms175FeeItemEntity.getAssetNumberLength()) {
                    ToastEx.showLong(String.format("资产编码的长度必须是%s位", ms175FeeItemEntity.getAssetNumberLength()));
                    return;
                }

                // A null tag means add mode; otherwise the tag holds the code that is being
                // edited.
                String oldCode = (String) edtCode.getTag();
                if (oldCode == null) {
                    if (requireFeeAgreementModel().mAssetCodeList.contains(newCode)) {
                        ToastEx.show("资产编码不能重复!");
                        return;
                    }
                    requireFeeAgreementModel().mAssetCodeList.add(newCode);
                } else {
                    // If the edited code is already in the list, an unchanged code just closes the
                    // input. A code that matches another entry shows the duplicate toast and
                    // leaves the input open.
                    if (requireFeeAgreementModel().mAssetCodeList.contains(newCode)) {
                        if (newCode.equals(oldCode)) {
                            resetCodeEditView();
                        } else {
                            ToastEx.show("资产编码不能重复!");
                        }
                        return;
                    }
                    // Replacing at the same index keeps the numbering stable. If the old code is
                    // no longer in the list, the new code is appended instead.
                    int index = requireFeeAgreementModel().mAssetCodeList.indexOf(oldCode);
                    if (index == -1) {
                        requireFeeAgreementModel().mAssetCodeList.add(newCode);
                    } else {
                        requireFeeAgreementModel().mAssetCodeList.remove(index);
                        requireFeeAgreementModel().mAssetCodeList.add(index, newCode);
                    }
                }
                mAssetCodeListAdapter.refresh();
                resetCodeEditView();
            }

            // Returns the input area to add mode by hiding it, restoring the button label and
            // clearing both the text and the edit tag.
            private void resetCodeEditView(){
                layoutInput.setVisibility(View.GONE);
                btnSure.setText(R.string.label_add_new);
                edtCode.setText(null);
                edtCode.setTag(null);
            }
        });
    }

    @Override
    public void onModelReady() {
        // Restores the collect choice; the radio listener reacts to this call when it changes the
        // checked button.
        getRadioGroup(R.id.radioGroupIsCollect).check(requireDataModel().isNeedAddFeeItem(getMS175FeeItemTid()) ? R.id.canCollect : R.id.unCanCollect);
        getTextView(R.id.edtFeeNumber).setText(requireFeeAgreementModel().getFeeNumber());
        getTextView(R.id.txvFeeStartDate).setText(requireFeeAgreementModel().getFeeStartDateAsDisplay());
        getTextView(R.id.txvFeeEndDate).setText(requireFeeAgreementModel().getFeeEndDateAsDisplay());
        getTextView(R.id.edtRemark).setText(requireFeeAgreementModel().getRemark());

        // Order matters: the count field's watcher and the plan adapter must be set up before
        // computeDuiXianCount, so its final refreshDuiXianPlan can redraw an existing adapter.
        onModelReady_ListView_FeiYongXingShi();
        onModelReady_ListView_DuiXianProduct();
        onModelReady_ListView_DuiXianPlan();
        computeDuiXianCount("onModelReady");
    }

    protected void onModelReady_ListView_DuiXianPlan() {
        // The adapter shows the model's mDuiXianPlanList object itself, which computeDuiXianCount
        // clears and refills in place, so a refresh is enough to show a new plan.
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<DuiXianEntity>(requireContext(), R.layout.work_fee_add_jml2_duixian_listitem, requireFeeAgreementModel().mDuiXianPlanList) {
            @Override
            public void convertView(final ViewHolder holder, DuiXianEntity item) {
                holder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));

                // Each row's amount field writes to the month-to-amount map under the row's
                // "yyyy-MM" date.
                initEditTextChangedListener(requireFeeAgreementModel().mSelectedDuiXianMonthAndCountValueMap, item, holder.getEditTextEx(R.id.edtCount));
                holder.getEditText(R.id.edtCount).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.getView(R.id.btnMinus).setOnClickListener(v -> {
                    EditTextEx editTextEx = (EditTextEx) holder.getView(R.id.edtCount);
                    // Unparsable text counts as 0. A result below zero is ignored, e.g. 0.5 minus
                    // 1 leaves the field as it is, while 3 becomes 2 rounded to two places.
                    BigDecimal valueNew = Utils.obj2BigDecimal(editTextEx, 0d).subtract(BigDecimal.ONE);
                    if (valueNew.doubleValue() >= 0) {
                        editTextEx.setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(valueNew, 2));
                    }
                });
                holder.getView(R.id.btnPlus).setOnClickListener(v -> {
                    EditTextEx editTextEx = (EditTextEx) holder.getView(R.id.edtCount);
                    // There is no upper check here, but setText runs the max filter with an empty
                    // destination, so a value above the row maximum is replaced by the maximum and
                    // a toast is shown.
                    BigDecimal valueNew = Utils.obj2BigDecimal(editTextEx, 0d).add(BigDecimal.ONE);
                    editTextEx.setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(valueNew, 2));
                });
                holder.getTextView(R.id.txvMaxAmount).setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(item.getMaxCount(), 2));
            }

            // Watches one row's amount field, keyed by that row's month. A change updates only the
            // map and the total; it does not rebuild the plan.
            class InnerTextWatcher implements TextWatcher {
                private DuiXianEntity mDuiXianEntity;
                private Map<String,String> mIdAndValueMap;
                @Override   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override   public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    mIdAndValueMap.put(mDuiXianEntity.Date,s.toString());
                    refreshDuiXianTotalCount();
                }

                public void setIdAndValueMap(Map<String, String> idAndValueMap) {
                    mIdAndValueMap = idAndValueMap;
                }

                public void setDuiXianEntity(DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }
            }

            // Same tag reuse as the count field, so a recycled row view carries one watcher,
            // retargeted to the new row. The stored value goes through the max filter while the
            // watcher is detached, so an amount above the row maximum is shown clamped but left
            // unchanged in the map.
            private void initEditTextChangedListener( Map<String,String> idAndValueMap,DuiXianEntity item,EditTextEx edtText) {
                InnerTextWatcher lastTextWatcher = (InnerTextWatcher) edtText.getTag();
                if (lastTextWatcher == null) {
                    edtText.setTag(lastTextWatcher = new InnerTextWatcher());
                } else {
                    edtText.removeTextChangedListener(lastTextWatcher);
                }
                lastTextWatcher.setDuiXianEntity(item);
                lastTextWatcher.setIdAndValueMap(idAndValueMap);

                setOnlyOneMaxCountFilterToIt(edtText, item);

                edtText.setDecimalPlaces(2);
                edtText.setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(idAndValueMap.get(item.Date), 2));
                edtText.addTextChangedListener(lastTextWatcher);
            }

            // Keeps exactly one MaxCountFilter per field. An existing one is pointed at the new
            // row and the method returns, leaving the filter array as it was; otherwise the new
            // filter is appended after the filters already present.
            private void setOnlyOneMaxCountFilterToIt(EditText edtText,DuiXianEntity duiXianEntity) {
                InputFilter[] oldInputFilters = edtText.getFilters();
                List<InputFilter> newInputFilterList = new ArrayList<>();
                if (oldInputFilters != null && oldInputFilters.length > 0) {
                    for (InputFilter oldInputFilter : oldInputFilters) {
                        if (oldInputFilter instanceof MaxCountFilter) {
                            ((MaxCountFilter)oldInputFilter).setDuiXianEntity(duiXianEntity);
                            return;
                        }
                        newInputFilterList.add(oldInputFilter);
                    }
                }
                newInputFilterList.add(new MaxCountFilter(duiXianEntity));
                edtText.setFilters(newInputFilterList.toArray(new InputFilter[]{}));
            }
            class MaxCountFilter implements InputFilter {
                private DuiXianEntity mDuiXianEntity;

                public MaxCountFilter(DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source == null){return null;}
                    if (source.length() == 0){return null;}
                    String newValue = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString();
                    double newAmount = Utils.obj2double(newValue, 0);
                    if(newAmount == 0){return null;}
                    double maxCount = mDuiXianEntity.getMaxCount().doubleValue();
                    if (newAmount > maxCount) {
                        String maxCountValue = FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(maxCount, 2);
                        ToastEx.show("已经达到标准上限:" + maxCountValue);
                        return !TextUtils.isEmptyOrOnlyWhiteSpace(dest) ? "" : maxCountValue;
                    }
                    return null;
                }

                public void setDuiXianEntity(DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }
            }
        });
    }

    private void onModelReady_ListView_DuiXianProduct() {
        // Preselects the first available product when none is chosen, so the list never starts
        // empty while products exist.
        if(requireDataModel().getDuiXianProductItemList().size() > 0 && requireFeeAgreementModel().mSelectedDuiXianProductList.isEmpty()){
            requireFeeAgreementModel().mSelectedDuiXianProductList.add(requireDataModel().getDuiXianProductItemList().get(0));
        }
        // The chooser marks the current product as checked by ID, and a choice replaces the whole
        // selection with that single node.
        getView(R.id.txvSelectDuiXianProduct).setOnClickListener((view)->{
            MessageUtils.showSingleChoiceListDialog(requireContext(),
                    "添加兑现物品",
                    requireDataModel().getDuiXianProductItemList(),
                    requireFeeAgreementModel().mSelectedDuiXianProductList.isEmpty()
                            ? null
                            : requireFeeAgreementModel().mSelectedDuiXianProductList.get(0),
                    NLevelRecyclerTreeView.NLevelTreeNode::getName,
                    (o1, o2)-> android.text.TextUtils.equals(o1.getID(),o2.getID()),
                    (selectedItem)->{
                        requireFeeAgreementModel().mSelectedDuiXianProductList.clear();
                        requireFeeAgreementModel().mSelectedDuiXianProductList.add(selectedItem);
                        mAdapterDuiXianProduct.refresh();
                    });
        });
        RecyclerListView rv = (RecyclerListView) getView(R.id.lsvDuiXian);
        rv.setEmptyView(getView(R.id.ll_empty));
        rv.setAdapter(mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(requireContext(), R.layout.work_fee_add_jml2_duixian_product_listitem, requireFeeAgreementModel().mSelectedDuiXianProductList) {
            @Override
            public void convertView(final ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode item) {
                // Product nodes must carry an MS177_FeeProductEntity as their tag, otherwise this
                // cast fails.
                MS177_FeeProductEntity data = (MS177_FeeProductEntity) item.getTag();
                holder.getTextView(R.id.txvName).setText(data.getProductName());
                holder.getView(R.id.imgDelete).setOnClickListener(v -> {
                    new AlertDialog.Builder(requireContext())
                            .setTitle(data.getProductName())
                            .setCancelable(true)
                            .setMessage("确认删除？")
                            .setNegativeButton(R.string.answer_no, null)
                            .setPositiveButton(R.string.answer_yes, (dialog, which) -> {
                                // Removes the node from the model list and redraws this adapter;
                                // the plan is not recomputed.
                                requireFeeAgreementModel().mSelectedDuiXianProductList.remove(item);
                                refresh();
                            }).create().show();
                });
                holder.getTextView(R.id.txvPrice).setText(NumberFormatUtils.getPrice(data.getPrice()));
            }
        });
    }

    private void onModelReady_ListView_FeiYongXingShi() {
        // Binds the header for the fee item selected under this fragment's id; the item must
        // exist, because its fields are read without a null check.
        final MS175_FeeItemEntity itemEntity = requireDataModel().getSelectedFeeItem(getMS175FeeItemTid());
        getTextView(R.id.txvName).setText(itemEntity.getFeeItemName());
        getView(R.id.imgDelete).setVisibility(View.GONE);
        getTextView(R.id.txvRemark).setText(String.format("%s　　%s", itemEntity.getFeeItemNumber(), itemEntity.getRemark()));
        // The new-asset choice is shown only for asset items, and every change is written straight
        // to the model flag.
        getRadioGroup(R.id.radioGroup).setVisibility(itemEntity.isAsset() ? View.VISIBLE : View.GONE);
        getRadioGroup(R.id.radioGroup).check(requireFeeAgreementModel().mIsTheNewAsset ? R.id.btnYes : R.id.btnNo);
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requireFeeAgreementModel().mIsTheNewAsset = (group.getCheckedRadioButtonId() == R.id.btnYes);
            }
        });
        // Shows the saved location description text, or clears it when none is saved for this
        // item.
        getTextView(R.id.txvFeeItemLocationDesc).setText(requireFeeAgreementModel().mFeeItemIdAndPositionInfoValueMap.get(itemEntity.getTID()) != null ? requireFeeAgreementModel().mFeeItemIdAndPositionInfoValueMap.get(itemEntity.getTID()).getValue() : null);
        getView(R.id.layout_fee_item_location_desc).setOnClickListener(v -> onModelReady_ListView_FeiYongXingShi_OnLocationDescClick(itemEntity));
        getTextView(R.id.txvUnit).setText(String.format("(%s)", itemEntity.getUnit()));

        // The item's digit setting chooses the count field's input: 0 allows whole numbers only,
        // anything else allows decimals with that many places.
        final int itemDigits = itemEntity.getDigitsAsNumber();
        ((EditTextEx) getView(R.id.edtCount)).setDecimalPlaces(itemDigits);
        if (itemDigits == 0) {
            ((EditTextEx) getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
            ((EditTextEx) getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            ((EditTextEx) getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
            ((EditTextEx) getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Rounds a stored count to the item's digits before it is shown, so a value kept at
        // another precision is normalised first.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(requireFeeAgreementModel().mFeeItemIdAndCountValueMap.get(itemEntity.getTID()))) {
            requireFeeAgreementModel().mFeeItemIdAndCountValueMap.put(itemEntity.getTID(), FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(requireFeeAgreementModel().mFeeItemIdAndCountValueMap.get(itemEntity.getTID()), itemDigits));
        }

        // Loads the stored count with the watcher detached, so binding alone does not rebuild the
        // plan.
        initEditTextChangedListener_KeyWithMS175_FeeItemId(itemEntity, requireFeeAgreementModel().mFeeItemIdAndCountValueMap, (EditText)getView(R.id.edtCount));
        // The minus and plus buttons go through setText, so each press fires the count watcher and
        // rebuilds the whole plan. Minus stops at 0.
        getView(R.id.btnMinus).setOnClickListener(v -> {
            EditTextEx editTextEx = (EditTextEx) getView(R.id.edtCount);
            BigDecimal valueNew = Utils.obj2BigDecimal(editTextEx, 0d).subtract(BigDecimal.ONE);
            if (valueNew.doubleValue() >= 0) {
                editTextEx.setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(valueNew, itemDigits));
            }
        });
        getView(R.id.btnPlus).setOnClickListener(v -> {
            EditTextEx editTextEx = (EditTextEx) getView(R.id.edtCount);
            BigDecimal valueNew = Utils.obj2BigDecimal(editTextEx, 0d).add(BigDecimal.ONE);
            editTextEx.setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(valueNew, itemDigits));
        });

        initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(getEditText(R.id.edtFeeItemRemark));
        // The remark field reuses the count field's watcher class with the remark map; the
        // identity check in the watcher keeps its edits from touching the plan.
        initEditTextChangedListener_KeyWithMS175_FeeItemId(itemEntity, requireFeeAgreementModel().mFeeItemIdAndRemarkValueMap, getEditText(R.id.edtFeeItemRemark));

        // The cash and product redemption sections are hidden for this item view.
        getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
        getView(R.id.layout_duixian_product).setVisibility(View.GONE);
    }

    /**
     * Offers only the locations that appear both in the C254 key values and in the item's own
     * place list, in the item's order, skipping blank keys and keys missing from C254. Each of the
     * three empty cases stops with its own error box. Choosing nothing removes the saved entry.
     */
    private void onModelReady_ListView_FeiYongXingShi_OnLocationDescClick(final MS175_FeeItemEntity feeItemEntity) {
        Map<String, String> allLocationKeyDescMap = SCM04_LesseeKey.getKeyValues("C254");
        if (allLocationKeyDescMap.size() == 0) {
            MessageUtils.showErrorMessageBox(requireContext(), "SCM04.C254配置为空", "没有获取到有效的“位置描述列表”", false);
            return;
        }

        List<String> selectableLocationKeyList = feeItemEntity.getPlaceInfoConfig();
        if (selectableLocationKeyList.isEmpty()) {
            MessageUtils.showErrorMessageBox(requireContext(), feeItemEntity.getFeeItemName(), "没有配置对应的“位置描述列表”", false);
            return;
        }


        final List<KeyValueEntity> selectableLocationDescKeyValueList = new ArrayList<>();
        for (String selectableLocationKey : selectableLocationKeyList) {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(selectableLocationKey)
                    && allLocationKeyDescMap.containsKey(selectableLocationKey)) {
                selectableLocationDescKeyValueList.add(new KeyValueEntity(selectableLocationKey, allLocationKeyDescMap.get(selectableLocationKey)));
            }
        }
        if (selectableLocationDescKeyValueList.isEmpty()) {
            MessageUtils.showErrorMessageBox(requireContext(), feeItemEntity.getFeeItemName(), "对应的“位置描述列表”，虽有配置，但是最终没有匹配到有效的“列表”", false);
            return;
        }

        final KeyValueEntity lastLocationDescValue = requireFeeAgreementModel().mFeeItemIdAndPositionInfoValueMap.get(feeItemEntity.getTID());
        // Locations are compared by key, so a saved entry is found as checked even when it is a
        // different object.
        MessageUtils.showSingleChoiceListDialog(requireContext(), "选择位置描述", selectableLocationDescKeyValueList, lastLocationDescValue, (o1, o2) -> {
            return o1.getKey().equals(o2.getKey());
        }, item -> {
            if (item == null) {
                requireFeeAgreementModel().mFeeItemIdAndPositionInfoValueMap.remove(feeItemEntity.getTID());
                getTextView(R.id.txvFeeItemLocationDesc).setText(null);
            } else {
                requireFeeAgreementModel().mFeeItemIdAndPositionInfoValueMap.put(feeItemEntity.getTID(), item);
                getTextView(R.id.txvFeeItemLocationDesc).setText(item.getValue());
            }
        });
    }

    /**
     * Both month maps are cleared first, so when a precondition fails the plan shows no amounts
     * and the total becomes 0. The plan is built only when a count exists, the fee item list is
     * not empty and the standard count is not negative.
     */
    private void refreshDuiXianPlan() {
        requireFeeAgreementModel().mSelectedDuiXianMonthAndCountValueMap.clear();
        requireFeeAgreementModel().mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        if(
        !(requireFeeAgreementModel().mFeeItemIdAndCountValueMap.isEmpty() || requireDataModel().getFeeItemEntityList().isEmpty() || requireFeeAgreementModel().mSelectedFeeItemStandardCount < 0)
        ){
            BigDecimal ratio = BigDecimal.ZERO;
            MS175_FeeItemEntity feeItemEntity = requireDataModel().getSelectedFeeItem(getMS175FeeItemTid());
            boolean hasRatioConfig = false;
            // Without a selected item the ratio stays 0 and hasRatioConfig stays false, so the
            // month test below never reads the null item.
            if(feeItemEntity != null){
                ratio = Utils.obj2BigDecimal(feeItemEntity.getConfigObject().getRatio(),0d);
                // The ratio applies only if special months are configured and the ratio is
                // positive.
                hasRatioConfig = (feeItemEntity.getConfigObject().getSpecialMonthList().size() > 0) && ratio.doubleValue() > 0d ;
            }
            //-------------------------allCount----每月标准数量--------------------------
            BigDecimal allCount = Utils.obj2BigDecimal(requireFeeAgreementModel().mFeeItemIdAndCountValueMap.values().iterator().next(), 0d);
            // Base monthly amount is count × standard, using the first value in the count map's
            // iteration order. Example: count 3 with standard 2 gives 6; a maximum of 5 lowers it
            // to 5.
            allCount = allCount.multiply(Utils.obj2BigDecimal(requireFeeAgreementModel().mSelectedFeeItemStandardCount,0d));
            if(requireFeeAgreementModel().mSelectedFeeItemStandardMaxCount > 0){
                BigDecimal maxCount = Utils.obj2BigDecimal(requireFeeAgreementModel().mSelectedFeeItemStandardMaxCount,0d);
                if(allCount.doubleValue() > maxCount.doubleValue()){
                    allCount = maxCount;
                }
            }
            String valueOfTemp;
            for (DuiXianEntity duiXianEntity : requireFeeAgreementModel().mDuiXianPlanList) {
                // The month number comes from the last two characters of the "yyyy-MM" date, e.g.
                // "12" gives 12. If 12 is a special month with ratio 1.5, that month gets 7.5 and
                // the other months get 5.
                if(hasRatioConfig && feeItemEntity.getConfigObject().getSpecialMonthList().contains(Utils.obj2int(duiXianEntity.Date.substring(duiXianEntity.Date.length()-2),-1))){
                    valueOfTemp = FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(allCount.multiply(ratio), 2);
                }else {
                    valueOfTemp = FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(allCount, 2);
                }
                // The same value goes into both maps: the standard map keeps the computed
                // baseline, while the count map is the one the row fields later edit.
                requireFeeAgreementModel().mSelectedDuiXianMonthAndCountValueMap.put(duiXianEntity.Date,valueOfTemp);
                requireFeeAgreementModel().mSelectedDuiXianMonthAndStandardCountValueMap.put(duiXianEntity.Date,valueOfTemp);
            }
            requireFeeAgreementModel().checkDuiXianProductCountIsValid();
        }
        refreshDuiXianTotalCount();
        if(mAdapterDuiXianPlan != null) {
            mAdapterDuiXianPlan.refresh();
        }
    }

    /**
     * Sums every month's amount, counting unparsable text as 0, and shows the total rounded to two
     * places.
     */
    protected void refreshDuiXianTotalCount() {
        BigDecimal totalCount = BigDecimal.ZERO;
        for (Map.Entry<String, String> duiXianItem:requireFeeAgreementModel().mSelectedDuiXianMonthAndCountValueMap.entrySet()) {
            totalCount = totalCount.add(Utils.obj2BigDecimal(duiXianItem.getValue(),0d));
        }
        getTextView(R.id.txvProductCount).setText(FeeSpecialAddModel.NumberFormatUtils_getRoundPoint(totalCount, 2));
    }

    /**
     * Looked up again on every call by this fragment's item id; nothing is held in a field here.
     */
    private FeeSpecialAddFeeItemViewModel requireFeeAgreementModel() {
        return requireDataModel().getNewOrCachedFeeAgreement(getMS175FeeItemTid());
    }

    /**
     * The list is cleared first, and the finally block always runs refreshDuiXianPlan, so a
     * missing date, a bad range or an exception still leaves the plan maps matching the list. An
     * end date before the start clears only the end field's text, not the date stored in the
     * model.
     */
    protected void computeDuiXianCount(String callTag) {
        requireFeeAgreementModel().mDuiXianPlanList.clear();
        try {
            Calendar feeStartDate = requireFeeAgreementModel().getFeeStartDateAsCalendar();
            Calendar feeEndDate = requireFeeAgreementModel().getFeeEndDateAsCalendar();
            if (feeStartDate == null || feeEndDate == null) {
                return;
            }
            if (feeEndDate.before(feeStartDate)) {
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                getTextView(R.id.txvFeeEndDate).setText(null);
                return;
            }
            // Counts the calendar months from start to end, inclusive. Start on the 10th of month
            // 3 and end in month 5 of the same year: 0×12 + 5 − 3 + 1 = 3. A start on or after the
            // 25th drops one month, which gives 2, and a start on the 26th with an end in the same
            // month gives 0 months.
            int feeMonth = (feeEndDate.get(Calendar.YEAR) - feeStartDate.get(Calendar.YEAR)) * 12 + feeEndDate.get(Calendar.MONTH) - feeStartDate.get(Calendar.MONTH) + 1;
            if (feeStartDate.get(Calendar.DAY_OF_MONTH) >= 25) {
                feeMonth--;
            }
            DuiXianEntity duiXianEntity;
            for (int i = 1; i <= feeMonth; i++) {
                duiXianEntity = new DuiXianEntity(requireFeeAgreementModel());
                duiXianEntity.Index = i;
                // Each entry gets a 1-based index, and its "yyyy-MM" date is worked out from that
                // index and the start date.
                duiXianEntity.Date = computeDuiXianList_getDuiXianDateByIndex(i, feeStartDate);
                requireFeeAgreementModel().mDuiXianPlanList.add(duiXianEntity);
            }
        }catch (Exception e){
            LogEx.e(TAG,e);
        }
        finally {
            refreshDuiXianPlan();
        }
    }

    /**
     * Works on a clone so the caller's start calendar is not moved. The offset is index − 1
     * months, or index months when the start day is the 25th or later, so late starts begin one
     * month later. For the late start above, indexes 1 and 2 map to months 4 and 5. On failure the
     * empty string is returned.
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int index, Calendar startCalendar) {
        String dateString = "";
        try{
            Calendar targetCalender = (Calendar) startCalendar.clone();
            if (startCalendar.get(Calendar.DAY_OF_MONTH) >= 25) {
                targetCalender.add(Calendar.MONTH, index);
            } else {
                targetCalender.add(Calendar.MONTH, index - 1);
            }
            dateString = DateTimeUtils.getFormatedDateTime("yyyy-MM", targetCalender);
        }catch (Exception e){
            LogEx.e(TAG,e);
        }
        return dateString;
    }


    protected BaseAdapterEx3<String> mAssetCodeListAdapter;
    protected View mLayoutAsset;

    /**
     * A ViewStub can be inflated only once, so the inflated layout is kept here and reused;
     * mLayoutAsset stays null until the first asset item needs it.
     */
    private View getAssetLayout() {
        if (mLayoutAsset == null) {
            mLayoutAsset = ((ViewStub) getView(R.id.layoutAsset)).inflate();
        }
        return mLayoutAsset;
    }


    /**
     * Parses the view's "yyyy-MM-dd" text and reformats it with time and milliseconds; text in
     * another form raises ParseException.
     */
    protected String getDBDate(int viewId) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",
                DateTimeUtils.parse("yyyy-MM-dd", getTextView(viewId).getText()));
    }

    /**
     * The item's maximum end date is checked for whichever field was tapped, start or end. A later
     * date shows a toast and reopens the picker without changing the model. Otherwise the text and
     * model are updated, any view other than the start field is treated as the end field, and the
     * month list is rebuilt.
     */
    private void showDateTimePicker(final View v) {
        DateTimePicker2 datePicker = new DateTimePicker2(requireContext(), (calendar, outValue) -> {
            MS175_FeeItemEntity feeItemEntity = requireDataModel().getSelectedFeeItem(getMS175FeeItemTid());
            if(feeItemEntity != null ) {
                Calendar maxEndDate = feeItemEntity.getConfigObject().getMaxEndDate();
                if (maxEndDate != null && calendar.after(maxEndDate)) {
                    ToastEx.show(String.format("结束日期不能超过%s", DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", maxEndDate)));
                    showDateTimePicker(v);//出错后重新弹出让用户选中。
                    return;
                }
            }
            ((TextView) v).setText(outValue);
            if (v.getId() == R.id.txvFeeStartDate) {
                requireFeeAgreementModel().setFeeStartDate(calendar);
            } else {//!!! v.getId() == R.id.txvFeeEndDate
                requireFeeAgreementModel().setFeeEndDate(calendar);
            }
            computeDuiXianCount("showDateTimePicker");
        });
        // The picker opens on the date currently shown, parsed with the same "yyyy-MM-dd" pattern
        // it writes back.
        datePicker.setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(((TextView) v).getText()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
    }

    /**
     * Aligns empty or single-line text to the right and wrapped text to the left. The rule is
     * applied on every edit and once on the first layout, because the line count is 0 until the
     * view has been laid out. The layout listener removes itself after that first pass.
     */
    public static void initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override    public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    //noinspection ResourceType
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    //noinspection ResourceType
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    //noinspection ResourceType
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    //noinspection ResourceType
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
    }
}
