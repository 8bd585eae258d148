/*
 * Shows a product picker dialog over a supplied product list, filtered by the typed name and by
 * three category choices picked from tree popups. Each popup choice is stored as the tag of its
 * label view. setAdapterFilter reads the search text and the three tags and hands them to the list
 * adapter. onCreate fixes the order: load the category lists for the customer, size the window,
 * bind the views and adapter, then apply the first filter. The constructor picks one of two modes:
 * a row tap reports one product, or the confirm button reports the map of checked products.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;

public class ProductListDialog extends BaseDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {
    protected Button btnSure;
    protected CheckBox checkAll;
    protected Button btnClear;
    protected Button btnCancel;
    protected ProductListDialogListViewAdapter mAdapter;
    protected ListView mlistView;
    private EditText edtProductName;
    public TextView tv_pinlei;
    public TextView tv_fenlei;
    public TextView txvUseType;
    /**
     * Category popups created on the first click of their label and reused afterwards.
     */
    public TreePopupWindow<ProductPinLeiOrFenLeiEntity> mPinLeiTree;
    public TreePopupWindow<ProductPinLeiOrFenLeiEntity> mFengLeiTree;


    /**
     * Category entries from the DAO, reversed in initData and headed by a sentinel entry.
     */
    public List<ProductPinLeiOrFenLeiEntity> pinleiList;
    public List<ProductPinLeiOrFenLeiEntity> fenleiList;
    /**
     * Checked products keyed by string. The field is final so the map object never changes:
     * setLastCheckedList and btnClean change only its contents. Confirm hands this same map, not a
     * copy, to the listener.
     */
    public final Map<String, ProductEntity> mLastCheckedMap = new HashMap<>();
    private OnMultiProductItemSelectListener mOnMultiProductItemSelectedListener;
    private final List<ProductEntity> list;
    /**
     * Read once by initData during onCreate, so setCustomerID and setCustomerGroupID take effect
     * only if called before the dialog is first shown.
     */
    private String mCustomerGroupId;
    private String mCustomerId;
    private final int contentViewLayoutID;
    /**
     * Use-type options filled in initData; if it stays empty, initView hides the use-type label.
     */
    private List<UseTypeNode> mUseTypeNodeList=new ArrayList<>();

    public interface OnMultiProductItemSelectListener {
        void OnMultiProductItemSelected(Map<String, ProductEntity> products);
    }

    private OnProductItemSelectedListener mOnProductItemSelectedListener;

    public interface OnProductItemSelectedListener {
        void OnProductItemSelected(ProductEntity product);
    }

    /**
     * Multi-selection mode. The single-product listener stays null, so a row tap closes the dialog
     * without reporting a product.
     */
    public ProductListDialog(Context context, List<ProductEntity> list,
                             OnMultiProductItemSelectListener onMultiProductItemSelectedListener, int contentViewLayoutID) {
        super(context);
        this.list = list;
        this.mOnMultiProductItemSelectedListener = onMultiProductItemSelectedListener;
        this.contentViewLayoutID = contentViewLayoutID;
    }

    /**
     * Single-selection mode. The multi-selection listener stays null, so the confirm button only
     * dismisses.
     */
    public ProductListDialog(Context context, List<ProductEntity> list,
                             OnProductItemSelectedListener productItemSelectedListener, int contentViewLayoutID) {
        super(context);
        this.list = list;
        this.mOnProductItemSelectedListener = productItemSelectedListener;
        this.contentViewLayoutID = contentViewLayoutID;
    }

    /**
     * Copies the given entries into the existing map instead of keeping the caller's map, after
     * dropping the earlier selections.
     */
    public void setLastCheckedList(Map<String, ProductEntity> mLastCheckedMap) {
        this.mLastCheckedMap.clear();
        this.mLastCheckedMap.putAll(mLastCheckedMap);
    }

    public void setCustomerID(String customerID) {
        mCustomerId = customerID;
    }

    public void setCustomerGroupID(String customerGroupID) {
        mCustomerGroupId = customerGroupID;
    }

    /**
     * Window size example: a 1080 by 1920 px screen with a 24 px base_unit_size_half margin gives
     * 1080 - 48 = 1032 px wide and 1920 * 0.8 = 1536 px high. initData runs before initView
     * because initView reads the first entry of each list for the label text. filter comes last
     * because it needs the adapter and all four views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentViewLayoutID);
        initData();
        DisplayMetrics msDisplayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(msDisplayMetrics);
        float leftAndRightMargin = getContext().getResources().getDimension(
                R.dimen.base_unit_size_half);
        getWindow().setLayout(
                (int) (msDisplayMetrics.widthPixels - 2 * leftAndRightMargin),
                (int) (msDisplayMetrics.heightPixels * 0.8d));
        initView();
        filter();
    }

    /**
     * Resets the selection: unchecks the select-all box if present, empties the checked map and
     * asks the adapter to refresh. checkAll is never assigned in this class, so it stays null
     * unless a subclass sets it.
     */
    protected void btnClean() {
        if (checkAll != null) {
            checkAll.setChecked(false);
        }
        mLastCheckedMap.clear();
        mAdapter.refresh();
    }

    private void filter() {
        setAdapterFilter();
    }

    /**
     * Overridable hooks. setListViewOnitemClick builds the adapter through getAdapter, so a
     * subclass can change the adapter or the list shown.
     */
    protected ProductListDialogListViewAdapter getAdapter() {
        return new ProductListDialogListViewAdapter(getContext(),
                getProductEntityList());
    }

    protected List<ProductEntity> getProductEntityList() {
        return this.list;
    }

    /**
     * Each DAO list is reversed, then a sentinel entry with only its code category and name set is
     * inserted at index 0. The sentinel therefore comes first, and initView shows its name as the
     * default label. The use-type sentinel has a null key, so its node ID is null. It is added
     * only when the key lookup returned entries.
     */
    private void initData() {
        ProductPinLeiOrFenLeiEntity.Dao productDao = new ProductPinLeiOrFenLeiEntity.Dao(
                getContext());

        // -------pinlei----------------------------------------
        pinleiList = productDao.getPinleiList(mCustomerId, mCustomerGroupId);
        Collections.reverse(pinleiList);
        ProductPinLeiOrFenLeiEntity pinlei = new ProductPinLeiOrFenLeiEntity();
        pinlei.setCodeCategory("C401");
        pinlei.setName("全部系列");
        pinleiList.add(0, pinlei);

        // -------fenlei----------------------------------------
        fenleiList = productDao.getFenleiList(mCustomerId, mCustomerGroupId);
        Collections.reverse(fenleiList);
        ProductPinLeiOrFenLeiEntity fenlei = new ProductPinLeiOrFenLeiEntity();
        fenlei.setCodeCategory("C402");
        fenlei.setName("全部品牌");
        fenleiList.add(0, fenlei);

        Map<String, String> useTypeMap=SCM03_SystemKey.getKeyValues("C038");
        for (Map.Entry<String, String> entry : useTypeMap.entrySet()) {
            mUseTypeNodeList.add(new UseTypeNode(entry));
        }
        if (!mUseTypeNodeList.isEmpty()) {
            mUseTypeNodeList.add(0, new UseTypeNode(
                    new AbstractMap.SimpleEntry<String, String>(null, "全部")));
        }

    }

    /**
     * Must run after setContentView, since every view is looked up in the contentViewLayoutID
     * layout; it also creates the adapter through setListViewOnitemClick. The name watcher is
     * attached last, so filtering while typing starts only after every view it reads has been
     * found.
     */
    public void initView() {
        // list
        mlistView = (ListView) findViewById(R.id.lv_review_product);
        setListViewOnitemClick();
        // pinlei
        tv_pinlei = (TextView) findViewById(R.id.tv_pinlei);
        tv_pinlei.setOnClickListener(this);
        if (pinleiList.size() > 0) {
            tv_pinlei.setText(pinleiList.get(0).getName());
        }

        // fenlei
        tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
        tv_fenlei.setOnClickListener(this);
        if (fenleiList.size() > 0) {
            tv_fenlei.setText(fenleiList.get(0).getName());
        }

        txvUseType=(TextView) findViewById(R.id.txvUseType);
        txvUseType.setOnClickListener(this);
        if(mUseTypeNodeList.size()>0){
            txvUseType.setText(mUseTypeNodeList.get(0).getName());
        }
        else{
            txvUseType.setVisibility(View.GONE);
        }


        btnSure = (Button) findViewById(R.id.btnSure);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnCancel= (Button) findViewById(R.id.btnCancel);

        btnSure.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Search text Edit
        edtProductName = (EditText) findViewById(R.id.edtProductName);
        edtProductName.setVisibility(View.VISIBLE);
        edtProductName.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the checked map only in multi-selection mode and then dismisses. Cancel
        // calls cancel() rather than dismiss(). Each category choice sets its label text, stores
        // the result of ITreeNode.NodeUtils.getAllId as the label tag (or clears the tag for a
        // node with a null ID) and refilters at once.
        int id = v.getId();
        switch (id) {
            case R.id.btnCancel:
                this.cancel();
                break;
            case R.id.btnSure:
                if (mOnMultiProductItemSelectedListener != null) {
                    mOnMultiProductItemSelectedListener
                            .OnMultiProductItemSelected(mLastCheckedMap);
                }

                this.dismiss();
                break;
            case R.id.btnClear:
                btnClean();
                break;
            case R.id.tv_pinlei:
                // Sized from the decor view's width and height as measured at the first click.
                if (mPinLeiTree == null) {
                    int width = ProductListDialog.this
                            .getWindow().getDecorView().getWidth();
                    int height = ProductListDialog.this
                            .getWindow().getDecorView().getHeight();
                    mPinLeiTree = new TreePopupWindow<>(
                            getContext(), pinleiList, width, height);
                    mPinLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    mPinLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(
                                ProductPinLeiOrFenLeiEntity node) {
                            ProductListDialog.this.tv_pinlei.setText(node.getName());
                            if (node.getID() == null) {
                                ProductListDialog.this.tv_pinlei.setTag(null);
                            } else {
                                ProductListDialog.this.tv_pinlei.setTag(ITreeNode.NodeUtils.getAllId(node));
                            }
                            ProductListDialog.this.filter();
                        }
                    });
                }
                mPinLeiTree
                        .showAsDropDown(ProductListDialog.this.tv_pinlei);
                break;

            case R.id.tv_fenlei:
                // Sized from the window attributes, which hold the width and height given to
                // setLayout in onCreate, instead of the measured decor view.
                if (mFengLeiTree == null) {
                    int width = ProductListDialog.this
                            .getWindow().getAttributes().width;
                    int height = ProductListDialog.this
                            .getWindow().getAttributes().height;

                    mFengLeiTree = new TreePopupWindow<>(
                            getContext(), fenleiList, width, height);
                    mFengLeiTree
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {

                                @Override
                                public void onDismiss() {

                                }
                            });
                    mFengLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(
                                ProductPinLeiOrFenLeiEntity node) {
                            ProductListDialog.this.tv_fenlei.setText(node.getName());
                            if (node.getID() == null) {
                                ProductListDialog.this.tv_fenlei.setTag(null);
                            } else {
                                ProductListDialog.this.tv_fenlei.setTag(ITreeNode.NodeUtils.getAllId(node));
                            }
                            ProductListDialog.this.filter();
                        }
                    });
                }
                mFengLeiTree
                        .showAsDropDown(ProductListDialog.this.tv_fenlei);
                break;
            // Unlike the other two, this popup is built anew on every click and not cached.
            case R.id.txvUseType:
            {
                int width = ProductListDialog.this
                        .getWindow().getDecorView().getWidth();
                int height = ProductListDialog.this
                        .getWindow().getDecorView().getHeight();
                TreePopupWindow<UseTypeNode> treePopupWindow = new TreePopupWindow<>(getContext(), mUseTypeNodeList,width,height);
                treePopupWindow.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<UseTypeNode>() {
                    @Override
                    public void onTreeNodeClick(
                            UseTypeNode node) {
                        txvUseType.setText(node.getName());
                        if (node.getID() == null) {
                            txvUseType.setTag(null);
                        } else {
                            txvUseType.setTag(ITreeNode.NodeUtils.getAllId(node));
                        }
                        filter();
                    }
                });

                treePopupWindow.showAsDropDown(txvUseType);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Only clicks from the product list count. dismiss runs before the listener check, so a
        // row tap closes the dialog in both modes but reports the tapped adapter item only in
        // single-selection mode.
        int parentId = parent.getId();
        if (parentId == R.id.lv_review_product) {
            dismiss();
            if (mOnProductItemSelectedListener != null) {
                Object item = parent.getAdapter().getItem(position);
                mOnProductItemSelectedListener
                        .OnProductItemSelected((ProductEntity) item);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Refilters on every text change of the name field.
        filter();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Does nothing until the adapter exists. Arguments go to the adapter in a fixed order: name
     * text, first category tag, second category tag, use-type tag, each passed through
     * valueOfNoNull.
     */
    protected void setAdapterFilter() {
        if (null != mAdapter) {
            mAdapter.filter(TextUtils.valueOfNoNull(edtProductName.getText()),
                    TextUtils.valueOfNoNull(tv_pinlei.getTag()),
                    TextUtils.valueOfNoNull(tv_fenlei.getTag()),
                    TextUtils.valueOfNoNull(txvUseType.getTag()));
        }
    }

    protected void setListViewOnitemClick() {
        mAdapter = getAdapter();
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(this);
    }

    /**
     * Adapts one key/value entry to a tree node, with the key as its ID and the value as its
     * display name. The sentinel entry has a null key, so choosing it clears the use-type tag.
     */
    class UseTypeNode extends TreeNodeNoLevelLikeList {
        private final Map.Entry<String, String> mEntity;

        public UseTypeNode(Map.Entry<String, String> entity) {
            mEntity = entity;
        }

        @Override
        public CharSequence getID() {
            return mEntity.getKey();
        }

        @Override
        public CharSequence getName() {
            return mEntity.getValue();
        }
    }
}
