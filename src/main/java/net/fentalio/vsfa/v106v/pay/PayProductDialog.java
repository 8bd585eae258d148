/*
 * Shows a dialog listing products that can be narrowed by a pinlei tree dropdown, a fenlei tree
 * dropdown and a hidden use-type dropdown. Each dropdown stores its chosen ids in its TextView's
 * tag. filter() reads the three tags and hands them to InnerAdapter, which rebuilds the visible
 * rows. setCustomerID and setCustomerGroupID must be called before the dialog is created, because
 * onCreate loads the dropdown lists with those ids and then wires the views. Tapping a row passes
 * that product to the single-select listener, while the confirm button passes the checked-product
 * map to the multi-select listener.
 */
package net.fentalio.vsfa.v106v.pay;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ProductListDialog;
import net.fentalio.vsfa.v003v.component.TreeNodeNoLevelLikeList;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;

/**请选择一个产品
 */
public class PayProductDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The field is final, so setLastCheckedList and btnClean change its contents but never replace
     * it. The confirm button hands this same instance to the multi-select listener.
     */
    public final Map<String, ProductEntity> mLastCheckedMap = new HashMap<>();//目前已经选中的产品
    public TextView txvUseType;//用途类型的下拉框
    public List<ProductPinLeiOrFenLeiEntity> pinleiList;//品类列表
    public List<ProductPinLeiOrFenLeiEntity> fenleiList;//分类列表
    public TextView tv_pinlei;//品类下拉框
    public TextView tv_fenlei;//分类下拉框
    /**
     * Both trees are built on the first click of their dropdown and then reused, so each keeps its
     * state between openings.
     */
    public TreePopupWindow<ProductPinLeiOrFenLeiEntity> mPinLeiTree;//品类弹出框
    public TreePopupWindow<ProductPinLeiOrFenLeiEntity> mFengLeiTree;//分类弹出框
    private String mCustomerId;//当前客户Id
    private String mCustomerGroupId;//当前客户集团Id
    /**
     * This is the full, unfiltered source list given to the adapter. filter() narrows what the
     * adapter shows without changing this list.
     */
    private final List<ProductEntity> list;
    private ProductListDialog.OnMultiProductItemSelectListener mOnMultiProductItemSelectedListener;//多项选中回调接口
    private ProductListDialog.OnProductItemSelectedListener mOnProductItemSelectedListener;//单项选中回调接口
    /**
     * Filled by initData in onCreate, so it is empty until the dialog has been created.
     */
    private List<UseTypeNode> mUseTypeNodeList = new ArrayList<>();//用途类型列表
    protected ListView mlistView;
    protected InnerAdapter mAdapter;
    protected Button btnSure;
    protected Button btnClear;
    protected Button btnCancel;

    /**
     * With this constructor, the confirm button reports the checked map and row taps report
     * nothing.
     */
    public PayProductDialog(Context context, List<ProductEntity> list, ProductListDialog.OnMultiProductItemSelectListener multiProductItemSelectListener) {
        super(context);
        this.list = list;
        this.mOnMultiProductItemSelectedListener = multiProductItemSelectListener;
    }

    /**
     * With this constructor, row taps report the tapped product and the confirm button reports
     * nothing, though it still dismisses.
     */
    public PayProductDialog(Context context, List<ProductEntity> list, ProductListDialog.OnProductItemSelectedListener onProductItemSelectedListener) {
        super(context);
        this.list = list;
        this.mOnProductItemSelectedListener = onProductItemSelectedListener;
    }

    /**
     * 已经选中的产品
     *
     * @param map 的产品的Map
     */
    public void setLastCheckedList(Map<String, ProductEntity> map) {
        // The entries are copied into the dialog's own map, so later changes to the caller's map
        // do not reach it.
        mLastCheckedMap.clear();
        mLastCheckedMap.putAll(map);
    }

    /**
     * mAdapter is set in initView, so this only works after the dialog has been created.
     */
    protected void btnClean() {
        this.mLastCheckedMap.clear();
        mAdapter.refresh();
    }

    /**
     * The name/spec text is passed as null, so only the three dropdown tags narrow the list. A
     * null tag counts as that condition being unused.
     */
    private void filter(){
        mAdapter.filter(null,
                TextUtils.valueOfNoNull(tv_pinlei.getTag()),
                TextUtils.valueOfNoNull(tv_fenlei.getTag()),
                TextUtils.valueOfNoNull(txvUseType.getTag())
        );
    }

    protected List<ProductEntity> getProductEntityList() {
        return list;
    }

    /**
     * initData runs inside onCreate and reads mCustomerId and mCustomerGroupId, so they must
     * already be set by then.
     */
    private final void initData(){
        ProductPinLeiOrFenLeiEntity.Dao dao = new ProductPinLeiOrFenLeiEntity.Dao(getContext());
        pinleiList = dao.getPinleiList(mCustomerId, mCustomerGroupId);
        // The DAO order is reversed first, and then the "all" entry is put at index 0. That way
        // initView shows it as the default text.
        Collections.reverse(pinleiList);
        ProductPinLeiOrFenLeiEntity quanbuPinlei = new ProductPinLeiOrFenLeiEntity();//全部品类
        quanbuPinlei.setCodeCategory("C401");
        quanbuPinlei.setName("全部品类");
        pinleiList.add(0, quanbuPinlei);
        fenleiList = dao.getFenleiList(mCustomerId, mCustomerGroupId);
        Collections.reverse(fenleiList);
        ProductPinLeiOrFenLeiEntity quanbuFenlei = new ProductPinLeiOrFenLeiEntity();//全部分类
        quanbuFenlei.setCodeCategory("C402");
        quanbuFenlei.setName("全部分类");
        fenleiList.add(0, quanbuFenlei);

        // Each key/value pair for system key C038 becomes one use-type node, with the key as its
        // ID and the value as its name.
        for (Map.Entry<String, String> entry : SCM03_SystemKey.getKeyValues("C038").entrySet()) {
            mUseTypeNodeList.add(new UseTypeNode(entry));
        }
    }

    /**
     * initView needs pinleiList, fenleiList and mUseTypeNodeList, which initData fills, so it must
     * run after initData.
     */
    public void initView(){
        findViewById(R.id.linear1).setVisibility(View.GONE);
        mlistView = (ListView)findViewById(R.id.lv_review_product);
        mAdapter = new InnerAdapter(getContext(), getProductEntityList());
        mlistView.setOnItemClickListener(this);
        mlistView.setAdapter(mAdapter);

        tv_pinlei = (TextView) findViewById(R.id.tv_pinlei);//品类 下拉框
        tv_pinlei.setOnClickListener(this);
        if (pinleiList.size() > 0)
            tv_pinlei.setText(pinleiList.get(0).getName());
        tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);//分类 下拉框
        tv_fenlei.setOnClickListener(this);
        if (fenleiList.size() > 0)
            tv_fenlei.setText(fenleiList.get(0).getName());

        {//用途类型 下拉框
            txvUseType = (TextView) findViewById(R.id.txvUseType);
            {
                // The use-type dropdown is hidden, so its tag normally stays unset and
                // performFiltering falls back to type key "01".
                txvUseType.setVisibility(View.GONE);
                txvUseType.setOnClickListener(this);
                if (mUseTypeNodeList.size() > 0)
                    txvUseType.setText(mUseTypeNodeList.get(0).getName());
            }
        }

        this.btnSure = (Button) findViewById(R.id.btnSure);
        this.btnClear = (Button) findViewById(R.id.btnClear);
        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        this.btnSure.setOnClickListener(this);
        this.btnClear.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
    }


    /**
     * Every tree selection below clears the tag when the node has no ID and stores the node's ids
     * otherwise. It then calls filter() right away, so the list updates as soon as a choice is
     * made.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                cancel();
                break;
            case R.id.btnClear:
                btnClean();
                break;
            case R.id.btnSure:
                // This passes the map instance itself, not a copy. The dialog is dismissed whether
                // or not a listener is set.
                if (this.mOnMultiProductItemSelectedListener != null)
                    this.mOnMultiProductItemSelectedListener.OnMultiProductItemSelected(this.mLastCheckedMap);
                dismiss();
                break;
            case R.id.txvUseType:
            {
                // A new use-type popup is built on each click, sized to the dialog's decor view,
                // unlike the two reused category trees.
                int screenWidth = getWindow().getDecorView().getWidth();
                int screenHeight= getWindow().getDecorView().getHeight();
                final TreePopupWindow<UseTypeNode> popupWindow
                        = new TreePopupWindow<UseTypeNode>(getContext(), mUseTypeNodeList, screenWidth, screenHeight);
                popupWindow.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<UseTypeNode>() {
                    @Override
                    public void onTreeNodeClick(UseTypeNode selectedNode) {
                        txvUseType.setText(selectedNode.getName());
                        if(selectedNode.getID() == null)
                            txvUseType.setTag(null);
                        else
                            txvUseType.setTag(ITreeNode.NodeUtils.getAllId(selectedNode));
                        filter();

                    }
                });
                popupWindow.showAsDropDown(txvUseType);
                break;
            }
            case R.id.tv_pinlei:
                // The pinlei popup is sized from the decor view's drawn width and height.
                if (mPinLeiTree == null) {
                    int width = getWindow().getDecorView().getWidth();
                    int height = getWindow().getDecorView().getHeight();

                    mPinLeiTree = new TreePopupWindow<ProductPinLeiOrFenLeiEntity>(getContext(), pinleiList, width, height);
                    mPinLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mPinLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity selectedNode) {
                            tv_pinlei.setText(selectedNode.getName());
                            if(selectedNode.getID() == null)
                                tv_pinlei.setTag(null);
                            else
                                tv_pinlei.setTag(ITreeNode.NodeUtils.getAllId(selectedNode));
                            filter();
                        }
                    });
                }
                mPinLeiTree.showAsDropDown(tv_pinlei);
                break;
            case R.id.tv_fenlei:
                if (mFengLeiTree == null) {
                    // The fenlei popup is sized from the window's layout params instead. Those
                    // hold the pixel size set by setLayout in onCreate.
                    int width = getWindow().getAttributes().width;
                    int height = getWindow().getAttributes().height;

                    mFengLeiTree = new TreePopupWindow<ProductPinLeiOrFenLeiEntity>(getContext(), fenleiList, width, height);
                    mFengLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mFengLeiTree.setOnTreeNodeClickListener(new TreePopupWindow.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {
                        @Override
                        public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity selectedNode) {
                            tv_fenlei.setText(selectedNode.getName());
                            if(selectedNode.getID() == null)
                                tv_fenlei.setTag(null);
                            else
                                tv_fenlei.setTag(ITreeNode.NodeUtils.getAllId(selectedNode));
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
        // The order matters here. Lists are loaded before views are bound, and filter() comes last
        // because it reads view tags and needs mAdapter.
        setContentView(R.layout.pay_select_dialog);
        initData();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float padding = getContext().getResources().getDimension(R.dimen.base_unit_size_half);
        Window window = getWindow();
        // The width is the screen width minus the padding on both sides, and the height is 80% of
        // the screen. For example, a 1080x1920 screen with 24px padding gives a 1032x1536 window.
        window.setLayout((int) (dm.widthPixels - (padding * 2)), (int) (dm.heightPixels * 0.8));
        initView();
        filter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog dismisses before the callback runs, even when no single-select listener is
        // set. The product comes from the adapter, so the position refers to the filtered rows.
        if (parent.getId() == R.id.lv_review_product) {
            dismiss();
            if (this.mOnProductItemSelectedListener != null) {
                ProductEntity mProductEntity = (ProductEntity) parent.getAdapter().getItem(position);
                mOnProductItemSelectedListener.OnProductItemSelected(mProductEntity);
            }
        }

    }

    /**
     * The adapter inflates pay_select_dialog_item for each row and filters through
     * performFiltering, with filter() supplying the arguments.
     */
    class InnerAdapter extends BaseAdapterEx<ProductEntity> {

        public InnerAdapter(Context context, List<ProductEntity> list) {
            super(context, R.layout.pay_select_dialog_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup, ProductEntity mProductEntity) {
            // The checkbox is hidden on every bind because selection here happens by tapping the
            // row.
            View checkBox = convertView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_review_name);
            // Name and spec are joined by a space, so a name "Milk" with spec "250ml" shows "Milk
            // 250ml".
            String text = TextUtils.valueOfNoNull(mProductEntity.getProductName()) + " " + TextUtils.valueOfNoNull(mProductEntity.getSpec());
            nameView.setText(text);
            ((TextView) convertView.findViewById(R.id.tv_review_unit)).setText(String.format("单位：%s", TextUtils.valueOfNoNull(mProductEntity.getProductUnit())));
            ((TextView) convertView.findViewById(R.id.tv_review_price)).setText(String.format("价格：%s元", TextUtils.valueOfNoNull(mProductEntity.getNewPrice())));
            ((TextView) convertView.findViewById(R.id.txvDealerName)).setText(mProductEntity.getDealerName());//经销商名称
            return convertView;
        }

        /**
         * sender holds, in order, the name/spec text, the pinlei tag, the fenlei tag and the use
         * type tag, as passed by filter(). A pinlei or fenlei key must equal one of the
         * comma-joined ids of its tag; the use type is a substring test.
         */
        @Override
        protected List<ProductEntity> performFiltering(List<ProductEntity> list, CharSequence charSequence, Object... sender) {
            // The arguments are read by position and cast to String, so the order must match what
            // filter() passes.
            String inputText = (String) sender[0];
            String pinlei = (String) sender[1];
            String fenlei = (String) sender[2];
            String productTypeKey = (String) sender[3];
            // An empty use-type tag defaults to "01". The type test below then keeps only items
            // whose type key is a substring of "01".
            if (TextUtils.isEmptyOrOnlyWhiteSpace(productTypeKey))
                productTypeKey = "01";

            boolean fitlerNameOrSpec = !TextUtils.isEmptyOrOnlyWhiteSpace(inputText);//是否需要使用名称来过滤
            boolean filterProductBelong = !TextUtils.isEmptyOrOnlyWhiteSpace(pinlei);//是否需要使用品类来过滤
            boolean filterProductCategory = !TextUtils.isEmptyOrOnlyWhiteSpace(fenlei);//是否需要使用分类来过滤
            List<ProductEntity> listNew = new ArrayList<>();
            for (ProductEntity item : list) {
                // A condition whose tag is blank passes every item. An active pinlei or fenlei
                // condition rejects any item whose matching key is blank. The pinlei tag is
                // checked against the item's category key, and the fenlei tag against its belong
                // key. For the type test, a tag "01,02" keeps items typed "02" because "01,02"
                // contains "02".
                if ((fitlerNameOrSpec ? (item.getProductName()+item.getSpec()).contains(inputText) : true)
                        && (filterProductBelong ? (TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductCategoryKey()) ? false : ITreeNode.NodeUtils.containsId(pinlei, item.getProductCategoryKey())) : true)
                        && (filterProductCategory ? (TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductBelongKey()) ? false : ITreeNode.NodeUtils.containsId(fenlei, item.getProductBelongKey())) : true)
                        && (productTypeKey.contains(item.getProductTypeKey())))//未选择的过滤条件不参与过滤
                    listNew.add(item);
            }

            return listNew;
        }

    }
    /**
     * Both customer setters only store the id. It takes effect when initData runs in onCreate, so
     * setting it afterwards changes nothing already loaded.
     */
    public void setCustomerID(String customerId) {
        mCustomerId = customerId;
    }
    public void setCustomerGroupID(String customerGroupId) {
        mCustomerGroupId = customerGroupId;
    }

    /**
     * UseTypeNode wraps one key/value entry as a tree node so that TreePopupWindow can list the
     * use types without a separate entity class.
     */
    class UseTypeNode extends TreeNodeNoLevelLikeList
    {
        private final Map.Entry<String, String> mEntity;
        public UseTypeNode(Map.Entry<String, String> useType){
            this.mEntity = useType;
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
