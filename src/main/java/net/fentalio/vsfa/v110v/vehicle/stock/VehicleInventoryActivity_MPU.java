/*
 * Shows the stock carried in the vehicle warehouse as a filterable, sortable list, with a running
 * total bar and an option to print the list. On creation the activity builds four dropdown node
 * lists, wires the views, and then either starts a delivery-data download or loads the list at
 * once. A loaded list is always passed through startSearch, which reads the search text and the
 * tags of the four dropdown labels and hands them to InnerAdapter's filter. InnerAdapter keeps a
 * per-SKU unit cache and a count map keyed by SKU plus stock status plus product ID. It uses that
 * map for row text, for the shared ProductTotalInfoHelper totals and for the printed lines. The
 * activity and its adapter share the same mTotalInfo instance, so the bottom bar shows whatever
 * the adapter last accumulated.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.SortTypeHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v007v.print.VehicleInventoryPrintTemplate;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v040v.review.ProductDetailActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;

/**
 * 车辆库存
 */
public class VehicleInventoryActivity_MPU  extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, DownDeliveryDialog.OnDownloadListener {

    private ListView productEntityListView;
    private EditText edtSearch;

    /**
     * Shared with InnerAdapter: the adapter adds counts to it while filtering, and the bottom bar
     * reads it after each filter pass.
     */
    protected final ProductTotalInfoHelper mTotalInfo = new ProductTotalInfoHelper();

    /**
     * Created on first tap of its label and reused after that; the label's tag holds the key text
     * of the picked node and feeds startSearch.
     */
    private TreePopupWindow2<SCM05_LesseeTreeEntity> mPinLeiTree;
    private List<SCM05_LesseeTreeEntity> mPinLeiList;
    private TextView tvPinLei;

    private TreePopupWindow2<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiTree;
    private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList;
    private TextView txvPinPaiXiLieFenLei;

    private TreePopupWindow2<SCM05_LesseeTreeEntity> mTypeTree;
    private List<SCM05_LesseeTreeEntity> mTypeList;
    private TextView tvType;

    private TreePopupWindow2<SCM05_LesseeTreeEntity> mStockStatusTree;
    private List<SCM05_LesseeTreeEntity> mStockStatusList;
    private TextView tvStockStatus;

    private InnerAdapter mAdapter;

    /**
     * Returns false only when a customer visit is unfinished or data is not yet uploaded, showing
     * a toast for that reason. Otherwise it opens the delivery download dialog and returns true.
     * The caller then relies on onDownloadSuccess or onDownloadFaild to load the list.
     */
    private boolean checkIsOk() {
        if (VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Had_unfinish_task));
            return false;
        }

        if (VSfaConfig.hasUnUploadedTask()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Had_unsync_data));
            return false;
        }

        DownDeliveryDialog dialog = new DownDeliveryDialog(this, this);
        dialog.show();

        ToastEx.show(getString(R.string.label_info_Refresh_delivery_data));

        return true;
    }

    /**
     * Each list gets a leading "all" node whose key is never set. Picking it in a dropdown clears
     * the label tag, which turns that filter off. onCreate shows index 0 of each list as the
     * label's starting text, so this must run before the labels are set up.
     */
    private void initData() {
        SCM05_LesseeTreeEntity.Dao dao = new SCM05_LesseeTreeEntity.Dao(this);
        mPinPaiXiLieFenLeiList = dao.getPinPaiXiLieFenLeiList();
        SCM05_LesseeTreeEntity pnode = new SCM05_LesseeTreeEntity();
        pnode.setNodeName(getString(R.string.label_allProductBrand));
        mPinPaiXiLieFenLeiList.add(0, pnode);

        mPinLeiList = dao.getAllCategoryNodeList();
        pnode = new SCM05_LesseeTreeEntity();
        pnode.setNodeName(getString(R.string.label_allProductCategory));
        mPinLeiList.add(0, pnode);

        mTypeList = dao.getProductTypeNodeList();
        pnode = new SCM05_LesseeTreeEntity();
        pnode.setNodeName(getString(R.string.label_allProductType));
        mTypeList.add(0, pnode);

        mStockStatusList = dao.getProductStockStatusNodeList();
        pnode = new SCM05_LesseeTreeEntity();
        pnode.setNodeName(getString(R.string.label_allProductStatus));
        mStockStatusList.add(0, pnode);
    }

    /************************
     * 底部统计Bar
     ************************/
    protected void initView_TongJiBar() {
        // Tapping the bar toggles the breakdown of the total count; the state is kept in the tag
        // of txvTotalCount.
        getView(R.id.bottomLine).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setOnClickListener(v -> initView_TongJiBar_toggleTotalCountDetail());
    }

    /**
     * 显示或隐藏合计的构成
     */
    protected void initView_TongJiBar_toggleTotalCountDetail() {
        // The tag "显示中" marks the breakdown as open. The toggle itself is passed as the close
        // callback, so closing from the detail view also resets the tag and the arrow icon.
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag())) {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            mTotalInfo.showTotalCountDetailView(mActivity, getView(R.id.bottomLine), getView(R.id.items_separator_line), this::initView_TongJiBar_toggleTotalCountDetail);
        } else {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                onBackPressed();
                break;
            }
            case R.id.btnRight:
                // Printing needs at least one row in the current filtered view; otherwise a
                // no-product toast is shown.
                if (mAdapter.getCount() > 0) {
                    startPrint();
                } else {
                    ToastEx.show(R.string.label_no_product);
                }
                break;
            case R.id.txvPinLei: {
                if (mPinLeiTree == null) {
                    mPinLeiTree = new TreePopupWindow2<>(this, mPinLeiList);
                    mPinLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });
                    mPinLeiTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity node) {
                            TextView tvPinLei = VehicleInventoryActivity_MPU.this.tvPinLei;
                            tvPinLei.setText(node.getNodeName());
                            // The leading "all" node has a null key, so it clears the tag and the
                            // category filter. Any other node stores the key text of it and its
                            // descendants from getAllNodeKey.
                            if (node.getNodeKey() == null) {
                                tvPinLei.setTag(null);
                            } else {
                                tvPinLei.setTag(ITreeNode2.NodeUtil.getAllNodeKey(node));
                            }

                            // Re-filters at once with the new category tag together with the
                            // current text and the other three tags.
                            startSearch();
                        }
                    });
                }
                mPinLeiTree.showAsDropDown(tvPinLei);
                break;
            }
            case R.id.txvPinPaiXiLieFenLei: {
                if (mPinPaiXiLieFenLeiTree == null) {
                    mPinPaiXiLieFenLeiTree = new TreePopupWindow2<>(this, mPinPaiXiLieFenLeiList);
                    mPinPaiXiLieFenLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });
                    mPinPaiXiLieFenLeiTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity node) {
                            TextView txvPinPaiXiLieFenLei = VehicleInventoryActivity_MPU.this.txvPinPaiXiLieFenLei;
                            txvPinPaiXiLieFenLei.setText(node.getNodeName());
                            // Same scheme as the category dropdown: a null key clears the filter,
                            // otherwise the tag holds the node's combined key.
                            if (node.getNodeKey() == null) {
                                txvPinPaiXiLieFenLei.setTag(null);
                            } else {
                                txvPinPaiXiLieFenLei.setTag(ITreeNode2.NodeUtil.getAllNodeKey(node));
                            }

                            startSearch();
                        }
                    });
                }
                mPinPaiXiLieFenLeiTree.showAsDropDown(txvPinPaiXiLieFenLei);
                break;
            }

            // The view id is spelled txvStockSatus here and in onCreate; it must match the layout
            // id as written.
            case R.id.txvStockSatus: {
                if (mStockStatusTree == null) {
                    mStockStatusTree = new TreePopupWindow2<>(this, mStockStatusList);
                    mStockStatusTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });
                    mStockStatusTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity node) {
                            TextView tvStockStatus = VehicleInventoryActivity_MPU.this.tvStockStatus;
                            tvStockStatus.setText(node.getNodeName());
                            // A null key, from the leading "all status" node, removes the status
                            // filter; otherwise the tag holds the status key text.
                            if (node.getNodeKey() == null) {
                                tvStockStatus.setTag(null);
                            } else {
                                tvStockStatus.setTag(ITreeNode2.NodeUtil.getAllNodeKey(node));
                            }

                            startSearch();
                        }
                    });
                }
                mStockStatusTree.showAsDropDown(tvStockStatus);
                break;
            }
            case R.id.txvType: {
                if (mTypeTree == null) {
                    mTypeTree = new TreePopupWindow2<>(this, mTypeList);
                    mTypeTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });
                    mTypeTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity node) {
                            TextView tvType = VehicleInventoryActivity_MPU.this.tvType;
                            tvType.setText(node.getNodeName());
                            // The type tag is compared against each entity's product type key in
                            // performFiltering.
                            if (node.getNodeKey() == null) {
                                tvType.setTag(null);
                            } else {
                                tvType.setTag(ITreeNode2.NodeUtil.getAllNodeKey(node));
                            }

                            startSearch();
                        }
                    });
                }
                mTypeTree.showAsDropDown(tvType);
                break;
            }
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An account with the "DJHC" menu must have finished a data download first. Otherwise an
        // error box is shown and onCreate returns before setContentView, leaving no list or
        // adapter.
        boolean isAccountHaveBomMenu = MenuPermissionConfig.isAccountHaveMenu("DJHC");
        if (isAccountHaveBomMenu && VSfaConfig.getIsDownloadSuccess() == 0) {
            MessageUtils.showErrorMessageBox(this, getString(R.string.label_Please_update_data)
                    , getString(R.string.label_Hongchong_refresh_data), true);
            return;
        }
        // Must come before the labels below read index 0 of each node list.
        initData();
        setContentView(R.layout.stock_vehicle_inventory);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_vehicleinventory);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRight = ((Button) findViewById(R.id.btnRight));
        btnRight.setText(R.string.label_Print_inventory);
        btnRight.setOnClickListener(this);

        edtSearch = ((EditText)findViewById(R.id.edtSearch));
        // Every keystroke calls startSearch. That call returns early until refresh has created the
        // adapter.
        edtSearch.addTextChangedListener(this);
        edtSearch.setHint(R.string.info_scanorinputecodebar);

        getImageButton(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        getImageButton(R.id.imgBtnMap).setVisibility(View.VISIBLE);
        getImageButton(R.id.imgBtnMap).setImageResource(R.drawable.ic_sort);
        getImageButton(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The three sort choices offered; the key of the chosen one is saved in config and
                // used by refresh when it reads stock.
                List<KeyValueEntity> items = Arrays.asList(new KeyValueEntity[]{
                        SortTypeHelper.SORT_BY_DEFAULT,
                        SortTypeHelper.SORT_BY_NAME,
                        SortTypeHelper.SORT_BY_STOCK_STATUS
                });
                MessageUtils.showSingleChoiceListDialog(
                        mActivity
                        , "请选择排序方式"
                        , items
                        , v.getTag() == null ? new KeyValueEntity(VSfaConfig.getSortTypeKey4VehicleInventory(),"") : (KeyValueEntity)v.getTag()
                        , (item, currentValue) -> {
                            return item.getKey().equals(currentValue.getKey());
                        }
                        , item -> {
                            // A null result, such as a cancelled dialog, leaves the saved sort and
                            // the list unchanged.
                            if (item == null) return;
                            v.setTag(item);
                            VSfaConfig.setSortTypeKey4VehicleInventory(item.getKey());
                            // Reloads the stock in the new order and filters it again.
                            refresh();
                        });
            }
        });


        tvPinLei = (TextView) findViewById(R.id.txvPinLei);
        tvPinLei.setText(mPinLeiList.get(0).getNodeName());
        tvPinLei.setOnClickListener(this);

        txvPinPaiXiLieFenLei = (TextView) findViewById(R.id.txvPinPaiXiLieFenLei);
        txvPinPaiXiLieFenLei.setText(mPinPaiXiLieFenLeiList.get(0).getNodeName());
        txvPinPaiXiLieFenLei.setOnClickListener(this);

        tvType = (TextView) findViewById(R.id.txvType);
        tvType.setText(mTypeList.get(0).getNodeName());
        tvType.setOnClickListener(this);

        tvStockStatus = (TextView) findViewById(R.id.txvStockSatus);
        tvStockStatus.setText(mStockStatusList.get(0).getNodeName());
        tvStockStatus.setOnClickListener(this);

        productEntityListView = (ListView) findViewById(R.id.listView);
        productEntityListView.setOnItemClickListener(this);

        initView_TongJiBar();


        // If checkIsOk returns true, a download dialog is running and the list loads from its
        // callbacks instead. Refreshing here as well would load the list twice.
        if(!checkIsOk()){
            refresh();
        }
    }

    @Override
    public void onDownloadFaild() {
        refresh();
    }

    @Override
    public void onDownloadSuccess() {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the product detail screen, passing the row's SKU under the key "详情主键".
        ProductSKUStockEntity entity = (ProductSKUStockEntity)parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("详情主键", entity.getSKU());
        startActivity(intent);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read from edtSearch in startSearch, so the CharSequence passed here is not
        // used.
        startSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The adapter and its count map are built only on the first call. Later calls reuse that same
     * map and only swap in a fresh item list read with the saved sort key. Totals are cleared
     * before the new items are filtered.
     */
    private void refresh() {
        if(mAdapter == null){
            mAdapter = new InnerAdapter(
                    VehicleInventoryActivity_MPU.this
                    , R.layout.vehicle_stock_item
                    , mTotalInfo
                    , ProductSKUStockEntity.Dao.getSkuStatusUPidAndCountMapInVehicle()
                        );
            // After each filter pass, the total count label is refreshed from mTotalInfo, grouped
            // by unit name.
            mAdapter.setFilterListener(adapter -> getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName()));
            productEntityListView.setAdapter(mAdapter);
        }
        mTotalInfo.clear();
        // The entity map's values become the adapter's original items. The map is read with the
        // current sort key.
        mAdapter.setOriginalItems(new ArrayList<>(ProductSKUStockEntity.Dao.getSkuStatusAndEtityMapInVehicleWithAllType(VSfaConfig.getSortTypeKey4VehicleInventory()).values()));
        startSearch();
    }

    private void startPrint(){
        mAdapter.startPrint();
    }

    private void startSearch() {
        // Guards calls made before onCreate finishes wiring views or before the first refresh
        // creates the adapter.
        if (edtSearch == null || mAdapter == null) return;
        String filter = edtSearch.getText().toString().trim();
        // Null tags become text through valueOfNoNull, so an unset filter reaches performFiltering
        // as an empty value. The category tag is passed as brandKey and the brand/series tag as
        // siteKey.
        String brandKey = TextUtils.valueOfNoNull(tvPinLei.getTag());
        String siteKey = TextUtils.valueOfNoNull(txvPinPaiXiLieFenLei.getTag());
        String typeKey = TextUtils.valueOfNoNull(tvType.getTag());
        String statuKey = TextUtils.valueOfNoNull(tvStockStatus.getTag());
        mAdapter.filter(filter, brandKey, siteKey, typeKey, statuKey);
    }

    private static class InnerAdapter extends BaseAdapterEx<ProductSKUStockEntity> {
        /**
         * Caches the unit list for each SKU for the adapter's lifetime, so getView, filtering and
         * printing query each SKU's units only once.
         */
        private final Map<String, List<ProductUnitEntity>> mSKUAndUnitListMap = new HashMap<>();
        private final ProductTotalInfoHelper mTotalInfo;
        /**
         * Counts keyed by SKU, then stock status, then product ID joined as text; for example SKU
         * "A1", status "02" and product "P9" give the key "A102P9".
         */
        private final Map<String,Integer> mSKUStatusUPidAndCountMapInVehicle;
        private final Map<String,String> mStatusKeyAndNameMap;

        public InnerAdapter(Context context, int resource, ProductTotalInfoHelper totalInfo
                , Map<String, Integer> SKUStatusUPidAndCountMapInVehicle) {
            super(context, resource);
            mTotalInfo = totalInfo;
            mSKUStatusUPidAndCountMapInVehicle = SKUStatusUPidAndCountMapInVehicle;
            // Stock status key to display name, used only for the printed status column.
            mStatusKeyAndNameMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys));

        }

        private List<ProductUnitEntity> getUnitList(String sku) {
            List<ProductUnitEntity> list = mSKUAndUnitListMap.get(sku);
            if (list != null) return list;
            list = new ProductUnitEntity.Dao().getUnitList(sku);
            mSKUAndUnitListMap.put(sku, list);
            return list;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent, ProductSKUStockEntity entity) {
            SpannableStringBuilder mSpanStringBuilder = new SpannableStringBuilder();

            //商品名称
            boolean isProductTypeGive = "02".equals(entity.getProductTypeKey());
            // Product type "02" puts the red "give" label before the SKU name.
            if (isProductTypeGive){
                SpannableString mRedText =  new SpannableString(mContext.getString(R.string.label_text_Give));
                mRedText.setSpan(new ForegroundColorSpan(Color.RED), 0, mRedText.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSpanStringBuilder.append(mRedText);
            }

            SpannableString  mDefaultText = new SpannableString(entity.getSKUName());
            mSpanStringBuilder.append(mDefaultText);
            ((TextView) view.findViewById(R.id.tv_review_name)).setText(mSpanStringBuilder);

            //商品数量
            StringBuilder sb = new StringBuilder();
            // One "  count unit" part per unit of the SKU. A missing map entry is passed through
            // NumberUtils.getInt for display.
            for(ProductUnitEntity entity2 : getUnitList(entity.getSKU())){
                String count = NumberUtils.getInt(mSKUStatusUPidAndCountMapInVehicle
                        .get(entity2.getSKU()+entity.getStockStatus()+ entity2.getProductID()));
                sb.append(String.format("  %s %s",count, entity2.getUnit()));
            }
            ((TextView) view.findViewById(R.id.tv_stock_count)).setText(sb);

            //商品状态
            TextView txvStockStatus= (TextView) view.findViewById(R.id.txvStockStatus);
            // Status keys "01" to "04" pick background drawable levels 1 to 4. Any other value,
            // including null (read as empty text), leaves the level as it is.
            switch (TextUtils.valueOfNoNull(entity.getStockStatus())){
                case "01":
                    txvStockStatus.getBackground().setLevel(1);
                    break;
                case "02":
                    txvStockStatus.getBackground().setLevel(2);
                    break;
                case "03":
                    txvStockStatus.getBackground().setLevel(3);
                    break;
                case "04":
                    txvStockStatus.getBackground().setLevel(4);
                    break;
                default:
                    break;
            }

            return view;
        }

        @Override
        protected List<ProductSKUStockEntity> performFiltering(List<ProductSKUStockEntity> items,
                                                               CharSequence constraint, Object... params) {
            // A blank constraint returns null right away, before totals are cleared or any item is
            // checked.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) return null;
            // Reads five strings from params: search text, category key text, belong key text,
            // type key text and status key text.
            String filter = (String) params[0];
            String brandKey = (String) params[1];
            String siteKey = (String) params[2];
            String typeKey = (String) params[3];
            String statuKey = (String) params[4];

            boolean filterEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(filter);
            boolean brandEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(brandKey);
            boolean siteEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(siteKey);
            boolean typeEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(typeKey);
            boolean statuEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(statuKey);

            // When there is search text, the SKUs matched for it are looked up once per pass. A
            // row whose SKU is in this list is kept without checking the dropdown filters.
            List productList = filterEmpty ? new ArrayList<>() : ProductSKUEntity.Dao.getMatchedSKUList(filter);
            List<ProductSKUStockEntity> filterItems = new ArrayList<>();
            // Totals are rebuilt on every pass. The loop below adds the positive counts of every
            // item it receives before any filter check, so the totals cover all items given, not
            // only the kept rows.
            mTotalInfo.clear();
            for(ProductSKUStockEntity entity : items){
                for(ProductUnitEntity entity2 : getUnitList(entity.getSKU())){
                    Integer count = mSKUStatusUPidAndCountMapInVehicle.get(entity2.getSKU()+entity.getStockStatus()+ entity2.getProductID());
                    // Only positive counts are added; missing and zero entries do not change the
                    // totals.
                    if(count != null && count > 0){
                        mTotalInfo.addCountByProductBelongKeyAndUnitName(entity2.getProductBelongKey(), entity2.getUnit(), count, null);
                    }
                }
                if(!filterEmpty){
                    if(productList.contains(entity.getSKU())){
                        filterItems.add(entity);
                        continue;
                    }
                    // A row not in the matched SKU list must have the search text in its name or
                    // match it by pinyin, called with 7. Otherwise it is dropped.
                    if(!TextUtils.valueOfNoNull(entity.getSKUName()).contains(filter)
                            && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getSKUName()), filter, 7)) {
                        continue;
                    }
                }
                // Each dropdown filter passes when its text is blank. Otherwise the entity's key
                // must be non-blank and occur as a substring of the tag text: category key against
                // brandKey, belong key against siteKey, type key against typeKey.
                if((brandEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getProductCategoryKey()) && brandKey.contains(entity.getProductCategoryKey())))
                        && (siteEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getProductBelongKey()) && siteKey.contains(entity.getProductBelongKey())))
                        && (typeEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getProductTypeKey()) && typeKey.contains(entity.getProductTypeKey())))) {
                    // Status uses the same rule as the other filters: blank statuKey keeps all
                    // rows, otherwise the row's stock status must occur in the status tag text.
                    if(statuEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getStockStatus()) && statuKey.contains(entity.getStockStatus())) ) {
                        filterItems.add(entity);
                    }
                }
            }

            // Shows the number of kept rows after every filter pass.
            ToastEx.show(String.format(mContext.getString(R.string.label_Info_loaded_data), NumberUtils.getInt(filterItems.size())));
            return filterItems;
        }

        public void startPrint(){

            // Works on getItems(), the rows now held by the adapter, so the printout reflects the
            // active filters.
            if(getItems() ==null || getItems().isEmpty()){
                ToastEx.showLong("没有需要打印的内容");
                return;
            }

            VehicleInventoryPrintTemplate mPrintTemplate = new VehicleInventoryPrintTemplate(mContext);
            // Both maker and operator are the last logged-in person; the vehicle number comes from
            // the warehouse name in config.
            mPrintTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            mPrintTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            mPrintTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
            mPrintTemplate.setVehicleNumber(VSfaConfig.getVehicleWarehouseName(mContext));

            List<VehicleInventoryPrintTemplate.Product> mProductList = new ArrayList<>();
            for(ProductSKUStockEntity entity : getItems()){

                // One printed line per unit of each row, with its name, status display name, unit
                // and count.
                for(ProductUnitEntity entity2 : getUnitList(entity.getSKU())){
                    VehicleInventoryPrintTemplate.Product mProduct =  new VehicleInventoryPrintTemplate.Product();
                    mProduct.Name = entity2.getProductName();
                    mProduct.StockSatus = mStatusKeyAndNameMap.get(entity.getStockStatus());
                    mProduct.Unit = entity2.getUnit();
                    mProduct.Count = NumberUtils.getInt(mSKUStatusUPidAndCountMapInVehicle.get(entity2.getSKU()+entity.getStockStatus()+ entity2.getProductID()));

                    // Lines whose count converts to 0 are dropped, so only units with stock are
                    // printed.
                    if (Utils.obj2int(mProduct.Count,0)==0){
                        mProduct = null;
                    }

                    if (mProduct != null) {
                        mProductList.add(mProduct);
                    }
                }

            }

            mPrintTemplate.setProductList(mProductList);
            // The printer call is given the filled template with every non-zero line.
            PrintHelper.Print(mContext, mPrintTemplate);
        }
    }
}
