/*
 * Shows a non-cancelable dialog that lists products as check boxes, lets the user narrow the list
 * with a pinlei tree and a fenlei tree, and hands the checked products back through
 * OnReceiverCheckedProductListener. The checked set lives in mLastCheckedMap, keyed by product
 * TID. InnerAdapter reads that map when drawing rows and writes it when a box is toggled, and the
 * sure button passes the same map to the listener. Each tree pick stores the chosen node's ids in
 * its TextView's tag, and filter() reads both tags into the adapter's filtering.
 * setLastCheckedList should run before rows are drawn so earlier choices appear checked.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;

/**
 * 选择常用产品的对话框
 *
 */

public class CommonProductSelectDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Checked products keyed by TID, shared by the adapter, the clear button and the listener; the
     * map object is never replaced, only cleared and refilled.
     */
    private final Map<String, ProductEntity> mLastCheckedMap = new HashMap<>();
    /**
     * Full product list from the constructor, kept by reference; the adapter filters over it.
     */
    private final List<ProductEntity> mAdapterDataList;
    private final OnReceiverCheckedProductListener mOnReceiverCheckedProductListener;

    private Button btnSure;
    private Button btnClear;
    private Button btnCancel;
    private InnerAdapter mAdapter;

    private TextView tv_pinlei;
    private List<ProductPinLeiOrFenLeiEntity> pinleiList;
    private TreePopupWindow<ProductPinLeiOrFenLeiEntity> mPinLeiTree;

    private TextView tv_fenlei;
    private List<ProductPinLeiOrFenLeiEntity> fenleiList;
    private TreePopupWindow<ProductPinLeiOrFenLeiEntity> mFengLeiTree;

    /**
     * Passes the ids held in both tags in the order performFiltering reads them: pinlei ids as
     * args[0], fenlei ids as args[1].
     */
    private void filter() {
        String pinType = TextUtils.valueOfNoNull(tv_pinlei.getTag());
        String fentType = TextUtils.valueOfNoNull(tv_fenlei.getTag());
        mAdapter.filter(pinType,fentType);
    }

    /**
     * 初始化品类和分类的列表
     */
    private final void initData() {
        // Each list is loaded with no query arguments, reversed, then given a placeholder head
        // entry that onCreate shows as the initial label.
        ProductPinLeiOrFenLeiEntity.Dao dao = new ProductPinLeiOrFenLeiEntity.Dao(getContext());
        pinleiList = dao.getPinleiList(null, null);
        Collections.reverse(pinleiList);
        ProductPinLeiOrFenLeiEntity entity = new ProductPinLeiOrFenLeiEntity();
        entity.setCodeCategory("C401");
        entity.setName("全部系列");
        // Inserted at index 0 after the reverse so the placeholder stays first.
        pinleiList.add(0, entity);
        fenleiList = dao.getFenleiList(null, null);
        Collections.reverse(fenleiList);
        ProductPinLeiOrFenLeiEntity entity1 = new ProductPinLeiOrFenLeiEntity();
        entity1.setCodeCategory("C402");
        entity1.setName("全部品牌");
        fenleiList.add(0, entity1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                // Hands over the dialog's own map object, so the listener sees the same entries
                // the dialog edits.
                mOnReceiverCheckedProductListener.OnProductItemSelected(mLastCheckedMap);
                dismiss();
                break;
            case R.id.btnClear:
                // Empties the selection and redraws the rows so every visible box unchecks; the
                // listener hears nothing until sure is pressed.
                mLastCheckedMap.clear();
                mAdapter.refresh();
                break;
            case R.id.btnCancel:
                // Closes without calling the listener; toggles made since setLastCheckedList stay
                // in mLastCheckedMap.
                cancel();
                break;
            case R.id.tv_pinlei:
                // The popup is built on first tap, sized to the dialog's decor view, and reused on
                // later taps along with its listeners.
                if (mPinLeiTree == null) {
                    int width = getWindow().getDecorView().getWidth();
                    int height = getWindow().getDecorView().getHeight();
                    mPinLeiTree = new TreePopupWindow<>(getContext(), pinleiList, width, height);
                    mPinLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mPinLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity selectedItem) {
                            TextView tvParent = tv_pinlei;
                            tvParent.setText(selectedItem.getName());
                            // A node without an ID clears the tag, so filter() gets no pinlei ids
                            // from it; otherwise the tag holds the comma-joined ids from getAllId.
                            if (selectedItem.getID() == null) {
                                tvParent.setTag(null);
                            } else {
                                tvParent.setTag(ITreeNode.NodeUtils.getAllId(selectedItem));
                            }
                            filter();
                        }
                    });
                }
                mPinLeiTree.showAsDropDown(tv_pinlei);
                break;
            case R.id.tv_fenlei:
                // Built once like the pinlei popup, but sized from the window's layout attributes,
                // which onCreate set through setLayout.
                if (mFengLeiTree == null) {
                    int width = getWindow().getAttributes().width;
                    int height = getWindow().getAttributes().height;
                    mFengLeiTree = new TreePopupWindow<>(getContext(), fenleiList, width, height);
                    mFengLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mFengLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity selectedItem) {
                            TextView tvParent = tv_fenlei;
                            tvParent.setText(selectedItem.getName());
                            // Same tag rule as the pinlei tree, applied to tv_fenlei.
                            if (selectedItem.getID() == null) {
                                tvParent.setTag(null);
                            } else {
                                tvParent.setTag(ITreeNode.NodeUtils.getAllId(selectedItem));
                            }
                            filter();
                        }
                    });
                }
                mFengLeiTree.showAsDropDown(tv_fenlei);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_common_product_dialog);
        initData();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float marginPixels = getContext().getResources().getDimension(R.dimen.base_unit_size_half);
        // Width is the screen width less a half-unit margin on each side, height 80% of the
        // screen; for example, 1080x1920 with a 16px margin gives 1048x1536.
        getWindow().setLayout((int) (dm.widthPixels - 2 * marginPixels), (int) (dm.heightPixels * 0.8));
        ListView lvReviewProduct = (ListView) findViewById(R.id.lv_review_product);
        // The adapter is created only here, so onClick and filter() depend on onCreate having run.
        lvReviewProduct.setAdapter(mAdapter = new InnerAdapter(getContext(), mAdapterDataList));
        tv_pinlei = (TextView) findViewById(R.id.tv_pinlei);
        tv_pinlei.setOnClickListener(this);
        // get(0) is the placeholder initData always prepends, so the list is never empty at this
        // point.
        tv_pinlei.setText(pinleiList.get(0).getName());
        tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
        tv_fenlei.setOnClickListener(this);
        tv_fenlei.setText(fenleiList.get(0).getName());
        btnSure = (Button) findViewById(R.id.btnSure);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSure.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Copies the entries into the existing map instead of keeping the caller's map; a null
     * argument throws from putAll.
     */
    public void setLastCheckedList(Map<String, ProductEntity> lastCheckedMap) {
        mLastCheckedMap.clear();
        mLastCheckedMap.putAll(lastCheckedMap);
    }

    /**
     * 主对话框的ListView中的产品适配器
     */
    public class InnerAdapter extends BaseAdapterEx<ProductEntity> implements CompoundButton.OnCheckedChangeListener {
        public InnerAdapter(Context context, List<ProductEntity> dataList) {
            super(context, R.layout.work_cpr_1_select_list_items, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity entity) {
            // The row view is cast straight to CheckBox, so the row layout's root must be a
            // CheckBox.
            CheckBox cb = (CheckBox) convertView;
            cb.setText(entity.getProductName());
            cb.setTag(entity);

            // The listener is detached while the state is set from mLastCheckedMap, so this
            // programmatic setChecked on a reused view is not handled as a user toggle.
            cb.setOnCheckedChangeListener(null);
            if (mLastCheckedMap != null && mLastCheckedMap.containsKey(entity.getTID())) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            cb.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The entity comes from the tag set in getView; a TID already present keeps its first
            // entity, and unchecking an absent TID does nothing.
            ProductEntity entity = (ProductEntity) buttonView.getTag();
            if (isChecked) {
                if (!mLastCheckedMap.containsKey(entity.getTID())) {
                    mLastCheckedMap.put(entity.getTID(), entity);
                }
            } else {
                if (mLastCheckedMap.containsKey(entity.getTID())) {
                    mLastCheckedMap.remove(entity.getTID());
                }
            }
        }

        @Override
        protected List<ProductEntity> performFiltering(List<ProductEntity> dataList, CharSequence key,Object... args) {
            String pinType = (String) args[0];
            String fentType = (String) args[1];
            boolean isEmptyPinLei = TextUtils.isEmptyOrOnlyWhiteSpace(pinType);
            boolean isEmptyFenLei = TextUtils.isEmptyOrOnlyWhiteSpace(fentType);
            // With both criteria blank, the source list itself is returned unfiltered.
            if (isEmptyPinLei && isEmptyFenLei) {
                return dataList;
            }
            // Each product key must be one of the comma-joined ids of its own tag. A blank
            // criterion is skipped, and a product with an empty key fails any criterion that is
            // not blank.
            List<ProductEntity> list = new ArrayList<>();
            for (ProductEntity entity : dataList) {
                if ((isEmptyPinLei || (!TextUtils.isEmpty(entity.getProductCategoryKey()) && ITreeNode.NodeUtils.containsId(pinType, entity.getProductCategoryKey())))
                        && (isEmptyFenLei || (!TextUtils.isEmpty(entity.getProductBelongKey()) && ITreeNode.NodeUtils.containsId(fentType, entity.getProductBelongKey())))) {
                    list.add(entity);
                }
            }

            return list;
        }
    }

    /**
     * Receives the dialog's own checked map when sure is pressed.
     */
    public interface OnReceiverCheckedProductListener {
        void OnProductItemSelected(Map<String, ProductEntity> lastCheckedMap);
    }

    /**
     * Back presses and outside taps do not close the dialog; dataList is kept by reference.
     */
    public CommonProductSelectDialog(Context context, List<ProductEntity> dataList, OnReceiverCheckedProductListener onReceiverCheckedProductListener) {
        super(context);
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
        mAdapterDataList = dataList;
        mOnReceiverCheckedProductListener = onReceiverCheckedProductListener;
    }
}
