/*
 * Adapter for product rows: each InnerModel shows a status badge, its name, a delete button and up
 * to three InnerSubModel unit rows, each with a count editor. Typing, minus and plus all write the
 * count straight into the InnerSubModel, which notifies its OnCountChangedListener only when the
 * value actually changes. Delete asks for confirmation, then hands the item to
 * OnItemDeleteListener and refreshes. The two sort methods reorder the item list with a timestamp
 * or name comparator and refresh. Rows are recycled, so every bind replaces the listeners left on
 * the reused views.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class CommonSkuListAdapter1 extends BaseAdapterEx3<CommonSkuListAdapter1.InnerModel> {
    /**
     * Uses the default row layout with no initial items. Constructors that take a layout id need a
     * layout with the same view ids.
     */
    public CommonSkuListAdapter1(Context context) {
        super(context, R.layout.common_sku_list_item_1, null);
    }

    public CommonSkuListAdapter1(Context context, int resource) {
        super(context, resource);
    }

    public CommonSkuListAdapter1(Context context, int resource, List<InnerModel> items) {
        super(context, resource, items);
    }

    public CommonSkuListAdapter1(Context context, List<InnerModel> items) {
        super(context, R.layout.common_sku_list_item_1, items);
    }

    @Override
    public void convertView(ViewHolder viewHolder, final InnerModel item) {
        viewHolder.getTextView(R.id.txvStatus).setText(StockStatusEnum.getStockStatusDisplayName(item.getStatusKey()));
        // Made visible first because a recycled row may have hidden the badge on an earlier bind.
        viewHolder.getTextView(R.id.txvStatus).setVisibility(View.VISIBLE);
        // Keys "01" to "04" choose background drawable levels 1 to 4, so "03" gives level 3. Any
        // other key, including null (turned into a value by valueOfNoNull), hides the badge.
        switch (TextUtils.valueOfNoNull(item.getStatusKey())){
            case "01":
                viewHolder.getTextView(R.id.txvStatus).getBackground().setLevel(1);
                break;
            case "02":
                viewHolder.getTextView(R.id.txvStatus).getBackground().setLevel(2);
                break;
            case "03":
                viewHolder.getTextView(R.id.txvStatus).getBackground().setLevel(3);
                break;
            case "04":
                viewHolder.getTextView(R.id.txvStatus).getBackground().setLevel(4);
                break;
            default:
                viewHolder.getTextView(R.id.txvStatus).setVisibility(View.GONE);
                break;
        }
        viewHolder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.getName()));

        //----------------delete
        viewHolder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter never removes the item itself. Without a listener,
                                // confirming does nothing, and any removal from the list is left
                                // to the listener before refresh() redraws.
                                if(mOnItemDeleteListener != null) {
                                    mOnItemDeleteListener.onItemDelete(item);
                                    refresh();
                                }
                            }
                        })
                        .show();
            }
        });
        //----------------product
        final View[] productUnitViews = {viewHolder.getView(R.id.layoutProductUnit0),viewHolder.getView(R.id.layoutProductUnit1),viewHolder.getView(R.id.layoutProductUnit2)};
        List<InnerSubModel> productUnitList = item.getChildren();
        for (int i = 0; i < productUnitViews.length; i++) {
            View productUnitView = productUnitViews[i];
            if(productUnitList.size() > i) {
                productUnitView.setVisibility(View.VISIBLE);
                convertView_InitSubView(productUnitView, productUnitList.get(i));
            }else{
                productUnitView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one unit slot. Its ViewHolder is cached in the view's tag so later binds reuse it
     * instead of looking the views up again.
     */
    private void convertView_InitSubView(View productUnitView, final InnerSubModel productUnit) {
        //---init
        final ViewHolder viewHolder;
        if(productUnitView.getTag() == null){
            viewHolder = new ViewHolder(productUnitView, null);
            productUnitView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) productUnitView.getTag();
        }
        //------------
        //---Info1
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productUnit.getLabel1()) || TextUtils.isEmptyOrOnlyWhiteSpace(productUnit.getInfo1())){
            viewHolder.getView(R.id.layoutInfo1).setVisibility(View.INVISIBLE);
        }else{
            viewHolder.getView(R.id.layoutInfo1).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txvLabel1).setText(TextUtils.valueOfNoNull(productUnit.getLabel1()));
            viewHolder.getTextView(R.id.txvInfo1).setText(TextUtils.valueOfNoNull(productUnit.getInfo1()));
        }
        //---Info2
        if(TextUtils.isEmptyOrOnlyWhiteSpace(productUnit.getLabel2()) || TextUtils.isEmptyOrOnlyWhiteSpace(productUnit.getInfo2())){
            viewHolder.getView(R.id.layoutInfo2).setVisibility(View.INVISIBLE);
        }else{
            viewHolder.getView(R.id.layoutInfo2).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txvLabel2).setText(TextUtils.valueOfNoNull(productUnit.getLabel2()));
            viewHolder.getTextView(R.id.txvInfo2).setText(TextUtils.valueOfNoNull(productUnit.getInfo2()));
        }
        //---
        final EditTextEx2 edtCount = ((EditTextEx2) viewHolder.getView(R.id.edtCount));
        // Watchers from the previous bind must be removed before setText. Otherwise the recycled
        // view's old watcher would write this count into the sub-model that was bound before.
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(productUnit.getCount()));
        edtCount.setSelection(edtCount.getText().length());
        // The debounced watcher parses the text, and empty or non-numeric text becomes 0.
        edtCount.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                productUnit.setCount(Utils.obj2int(s,0));
            }
        });
        // When the field gains focus and its value is 0, the text is cleared so the user can type
        // without deleting the zero first. This listener is set, not added, so each bind replaces
        // the previous one.
        edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(Utils.obj2double(edtCount.getText().toString(),0d) == 0d){
                        edtCount.setText("");
                    }
                }
            }
        });
        productUnitView.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and focus cleared before the current text is read. For
                // text "0" the result is -1, which shows a toast and leaves the count unchanged.
                SoftKeyboardUtils.hideAndClearFocus(mContext, edtCount);
                int value = Utils.obj2int(edtCount, 0) - 1;
                if (value < 0) {
                    ToastEx.show(R.string.label_info_CountNotBelowZero);
                    return;
                }
                // The model is updated before setText. The watcher then sends the same value,
                // which setCount ignores as unchanged.
                productUnit.setCount(value);
                edtCount.setText(NumberUtils.getInt(value));
            }
        });
        productUnitView.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtils.hideAndClearFocus(mContext, edtCount);
                // Plus has no upper limit.
                int value = Utils.obj2int(edtCount, 0) + 1;
                productUnit.setCount(value);
                edtCount.setText(NumberUtils.getInt(value));
            }
        });
        viewHolder.getTextView(R.id.txvUnit).setText(productUnit.getEndOfLineInfo());
    }
    //----------------------
    //region sort
    public void sortByTimestamp() {
        // Sorts the list getItems() returns and refreshes. An empty or null list does nothing.
        if(getItems() != null && getItems().size() > 0){
            Collections.sort(getItems(), new TimestampComparator());
            refresh();
        }
    }
    public void sortByName() {
        if(getItems() != null && getItems().size() > 0){
            Collections.sort(getItems(), new NameComparator());
            refresh();
        }
    }
    //endregion
    //----------------------
    public static class InnerModel implements TimestampComparator.ITimestampComparator, NameComparator.INameComparator{
        private String mId;//id_define
        private String mName;//name
        private String mName4Comparator;//name_comparator
        private String mStatusKey;//sku_status_key
        private Object mTag;//tag
        /**
         * Keyed tags live apart from the single mTag; putTag and getTag(int) use only this array.
         */
        private final SparseArray<Object> mTags = new SparseArray<>();
        private final List<InnerSubModel> mChildren= new ArrayList<>();
        private long mTimestamp = System.currentTimeMillis();//timestamp
        public void addChild(InnerSubModel child){
            mChildren.add(child);
        }
        public void addChildren(Collection<InnerSubModel> children){
            mChildren.addAll(children);
        }
        public InnerSubModel getChild(int idx){
            return mChildren.get(idx);
        }
        public List<InnerSubModel> getChildren(){
            // Returns the internal list itself, so changes a caller makes show up on the next
            // bind.
            return mChildren;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        @Override
        public String getName4Comparator() {
            // When no comparator name is set, falls back to the display name, with null turned
            // into a value by valueOfNoNull.
            return mName4Comparator == null ? TextUtils.valueOfNoNull(getName()):mName4Comparator;
        }

        @Override
        public void setName4Comparator(String name4Comparator) {
            mName4Comparator = name4Comparator;
        }

        public String getStatusKey() {
            return mStatusKey;
        }

        public void setStatusKey(String statusKey) {
            mStatusKey = statusKey;
        }

        /**
         * The cast is unchecked, so a wrong TagType only fails with ClassCastException where the
         * caller assigns the result.
         */
        @SuppressWarnings("unchecked")
        public <TagType> TagType getTag() {
            return (TagType) mTag;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }

        @SuppressWarnings("unchecked")
        public <TagType> TagType getTag(int key) {
            return (TagType) mTags.get(key);
        }
        @Override
        public long getTimestamp(){
            return mTimestamp;
        }
        @Override
        public void setTimestamp(long timestamp){
            mTimestamp = timestamp;
        }
        public void putTag(int key,Object value) {
            mTags.put(key,value);
        }
            }
    /**
     * One unit line of a product. The product id is fixed at construction, while the labels, info
     * texts and count can change.
     */
    public static class InnerSubModel {
        private final String mProductID;//id_define
        private CharSequence mLabel1;
        private CharSequence mInfo1;
        private CharSequence mLabel2;
        private CharSequence mInfo2;
        private CharSequence mEndOfLineInfo;
        private int mCount;//count
        private OnCountChangedListener mOnCountChangedListener;
        public InnerSubModel(String productID){
            mProductID = productID;
        }
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Setting an equal value returns early, so the listener fires only on a real change.
            // This also stops the echo from the text watcher.
            if(mCount == count) return;
            mCount = count;
            if(mOnCountChangedListener != null) mOnCountChangedListener.onCountChanged(count);
        }

        public CharSequence getEndOfLineInfo() {
            return mEndOfLineInfo;
        }

        public void setEndOfLineInfo(CharSequence endOfLineInfo) {
            mEndOfLineInfo = endOfLineInfo;
        }

        public CharSequence getInfo1() {
            return mInfo1;
        }

        public void setInfo1(CharSequence info1) {
            mInfo1 = info1;
        }

        public CharSequence getInfo2() {
            return mInfo2;
        }

        public void setInfo2(CharSequence info2) {
            mInfo2 = info2;
        }

        public CharSequence getLabel1() {
            return mLabel1;
        }

        public void setLabel1(CharSequence label1) {
            mLabel1 = label1;
        }

        public CharSequence getLabel2() {
            return mLabel2;
        }

        public void setLabel2(CharSequence label2) {
            mLabel2 = label2;
        }

        public String getProductID() {
            return mProductID;
        }

        public void setOnCountChangedListener(OnCountChangedListener onCountChangedListener) {
            mOnCountChangedListener = onCountChangedListener;
        }
    }
    public interface OnCountChangedListener{
        void onCountChanged(int newCount);
    }
    /**
     * Holds one delete listener; setting a new one replaces the old one.
     */
    private OnItemDeleteListener mOnItemDeleteListener;
    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        mOnItemDeleteListener = onItemDeleteListener;
    }
    public interface OnItemDeleteListener{
        void onItemDelete(InnerModel item);
    }
        }
