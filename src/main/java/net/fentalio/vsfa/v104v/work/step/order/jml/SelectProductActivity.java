/*
 * Lets the user pick products for an order and hands the picks back to the caller as a list of
 * strings, each a SKU joined to a stock status. The static start helpers pack the customer,
 * customer-group codes, item type and already-picked entries into an Intent. initData loads
 * products and brand nodes into shared lists, and initView wraps those lists in a brand adapter
 * and a product adapter. The radio group switches between brand, favorite, gift and search-result
 * panels: the first three rebuild the product adapter's items from its original list, and the
 * result panel filters it by keyword. Save returns the adapter's selection with RESULT_OK, while
 * confirmed back finishes without setting a result.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;

/**
 * Acts as its own listener for button clicks, brand-list item clicks and radio tab changes, so
 * every UI event is routed through the switch statements in the three callbacks.
 */
public class SelectProductActivity extends VSfaBaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String INTENT_KEY_IS_SCAN_PARAM = "isScan";
    public static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";
    public static final String INTENT_KEY_CUSTOMER_ID = "INTENT_KEY_CUSTOMER_ID";
    public static final String INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED = "INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED";
    public static final String INTENT_KEY_CUSTOMER_GROUP_ID_PRICE_DOWNLOADED = "INTENT_KEY_CUSTOMER_GROUP_ID_PRICE_DOWNLOADED";
    public static final String INTENT_KEY_SHOW_PROMOTION = "INTENT_KEY_SHOW_PROMOTION";
    /**
     * Private key, so only the overload of start that takes a product ID can supply a text to
     * search for on open.
     */
    private static final String INTENT_KEY_STR_SEARCH_TEXT = "待检索的文本";
    /**
     * Used in both directions: the caller's already-picked entries come in under this key, and the
     * final picks go out under it in the RESULT_OK Intent.
     */
    public static final String EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST = "INTENT_KEY_SELCTED_PRODUCTS";

    /**
     * Request code used by every start helper, which the calling Fragment should match in its own
     * onActivityResult.
     */
    public static final int INTENT_ADD_PRODUCT = 10000;
    public static final int INTENT_BAR_CODE_NUM = 1;

    /**
     * Builds the launch Intent and always sets the promotion flag to true. The selected list is
     * cast to ArrayList, so the caller must pass an ArrayList or null, or the cast throws
     * ClassCastException.
     */
    public static Intent getStartIntent(Context context, String customerId, List<String> selectedProductIdAndStatusList, int itemType, String customerGroupIdProductDownloaded, String customerGroupIdPriceDownloaded) {
        Intent intent = new Intent(context, SelectProductActivity.class);
        intent.putExtra(INTENT_KEY_CUSTOMER_ID, customerId);
        intent.putExtra(INTENT_KEY_SHOW_PROMOTION, true);
        intent.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        intent.putExtra(SelectProductActivity.INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED, customerGroupIdProductDownloaded);
        intent.putExtra(SelectProductActivity.INTENT_KEY_CUSTOMER_GROUP_ID_PRICE_DOWNLOADED, customerGroupIdPriceDownloaded);
        intent.putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, (ArrayList) selectedProductIdAndStatusList);
        return intent;
    }

    /**
     * Starts the picker from a Fragment so the result is delivered back to that Fragment under
     * INTENT_ADD_PRODUCT.
     */
    public static void start(Fragment context, String customerId, List<String> selectedProductIdAndStatusList, int itemType, String customerGroupIdProductDownloaded, String customerGroupIdPriceDownloaded) {
        Intent intent = getStartIntent(context.getContext(), customerId, selectedProductIdAndStatusList, itemType, customerGroupIdProductDownloaded, customerGroupIdPriceDownloaded);
        context.startActivityForResult(intent, INTENT_ADD_PRODUCT);
    }

    /**
     * Maps the boolean onto the item type: true gives 4 and false gives 1, the two values
     * initData_getProductEntityList accepts.
     */
    public static void start(Fragment context, String customerId, List<String> selectedProductIdAndStatusList, boolean isOtherProduct, String customerGroupIdProductDownloaded, String customerGroupIdPriceDownloaded) {
        start(context, customerId, selectedProductIdAndStatusList, isOtherProduct?4:1, customerGroupIdProductDownloaded, customerGroupIdPriceDownloaded);
    }

    /**
     * Same extras as getStartIntent plus a product ID under the private search key; initView later
     * types that ID into the keyword box, which opens the search-result panel.
     */
    public static void start(Fragment context, String customerId, List<String> selectedProductIdAndStatusList, boolean isOtherProduct, String customerGroupIdProductDownloaded, String customerGroupIdPriceDownloaded, String propductID) {
        Intent intent = new Intent(context.getContext(), SelectProductActivity.class);
        intent.putExtra(INTENT_KEY_CUSTOMER_ID, customerId);
        intent.putExtra(INTENT_KEY_SHOW_PROMOTION, true);
        intent.putExtra(INTENT_KEY_ITEM_TYPE, isOtherProduct?4:1);
        intent.putExtra(SelectProductActivity.INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED, customerGroupIdProductDownloaded);
        intent.putExtra(SelectProductActivity.INTENT_KEY_CUSTOMER_GROUP_ID_PRICE_DOWNLOADED, customerGroupIdPriceDownloaded);
        intent.putExtra(INTENT_KEY_STR_SEARCH_TEXT, propductID);
        intent.putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, (ArrayList) selectedProductIdAndStatusList);
        context.startActivityForResult(intent, INTENT_ADD_PRODUCT);
    }

    private String getCustomerId() {
        return getIntent().getStringExtra(INTENT_KEY_CUSTOMER_ID);
    }
    /**
     * Falls back to 1 when the extra is missing, so a bare Intent still loads products instead of
     * throwing.
     */
    public int getItemType() {
        return getIntent().getIntExtra(INTENT_KEY_ITEM_TYPE, 1);
    }
    /**
     * 获取客户所属的商品的组的组别编码，这样可以根据下载的可售商品来获取方当前客户所能看到的所有商品了。
     * */
    private String getProductCustomerGroupIdDownloaded(){
        return getIntent().getStringExtra(INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED);
    }
    /**
     * 获取客户所属的价格的组的组别编码，这样可以根据下载的可售商品来获取方当前客户所能看到的所有商品的价格了。
     * */
    private String getPriceCustomerGroupIdDownloaded(){
        return getIntent().getStringExtra(INTENT_KEY_CUSTOMER_GROUP_ID_PRICE_DOWNLOADED);
    }

    /**
     * 普通品牌列表
     */
    private final List<ConfigTreeNodeEntity> mProductBrandList = new ArrayList<>();

    /**
     * 品牌列表
     */
    private final List<ConfigTreeNodeEntity> mProductBrandFirstList = new ArrayList<>();
    /**
     * 配置操作用的品牌列表（选中状态会变）
     */
    private final List<ConfigTreeNodeEntity> mSelectedFirstBrandList = new ArrayList<>();

    /**
     * 商品列表
     */
    private final List<ProductEntity> mProductEntities = new ArrayList<>();
    /**
     * 临时记录订单订单中已选择的商品 SKU
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * 普通品牌列表和商品列表的Adapter
     */
    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;
    /**
     * Created in initView, so any search method that runs before initView would hit a null
     * adapter.
     */
    private AddSelectProductAdapter mSellProductAdapter;

    /**
     * UI控件
     */
    private EditText edtKeyWord;
    /**
     * The ListView's tag holds the node keys of the brand row last clicked, and searchBrandProduct
     * reads it as its filter text.
     */
    private ListView lvBrandsOrSeries;
    private Button btnSelectBrand;
    /**
     * Held so the text watcher can switch to the search-result tab whenever the keyword changes.
     */
    private RadioButton rbtnResult;

    /**
     * Fills the shared lists that initView hands to the adapters: products first, then the
     * incoming selection, then all brand nodes, and finally the subset of brands whose keys were
     * saved in VSfaConfig.
     */
    @Override
    protected void initData() {
        mProductEntities.addAll(initData_getProductEntityList());
        // Cleared first so the incoming entries replace any earlier contents instead of being
        // appended after them.
        mSelectedProductSkuAndStatusList.clear();
        ArrayList<String> mTempSelectedProductsSkuAndStatusList = getIntent().getStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
        if(mTempSelectedProductsSkuAndStatusList != null && mTempSelectedProductsSkuAndStatusList.size() > 0) {
            mSelectedProductSkuAndStatusList.addAll(mTempSelectedProductsSkuAndStatusList);
        }
        final List<ConfigTreeNodeEntity> list = new ConfigTreeNodeEntity.Dao(this).getAllBrandNodeList();
        if (list != null && list.size() > 0) {
            mProductBrandFirstList.addAll(list);
        }
        // The saved key list is called with contains without a null check, so VSfaConfig must
        // return a list, even an empty one.
        final List<String> selectedProductBrandList = VSfaConfig.getSelectUsingFirstProductBrandList();
        for (ConfigTreeNodeEntity node : mProductBrandFirstList) {
            if(selectedProductBrandList.contains(node.getNodeKey())){
                mSelectedFirstBrandList.add(node);
            }
        }
        // Runs after the selected brands are known, because the synthetic All row is built from
        // them.
        initShowProductBrand();
    }

    /**
     * Loads products for the customer and both group codes, then drops every item whose ProductID
     * differs from its SKU. For example, items (P1,P1) and (P1,P1-B) leave only the first.
     */
    @SuppressWarnings("ConstantConditions")
    private Collection<ProductEntity> initData_getProductEntityList() {
        final int jmItemType = getItemType();
        if (jmItemType == 1
                || jmItemType == 4) {
            // The iterator's remove is used so items can be dropped during the loop; removing
            // through the collection itself would throw ConcurrentModificationException.
            final Collection<ProductEntity> originItems = new ProductEntity.Dao(this).getCouldOrderProductList(getCustomerId(), getProductCustomerGroupIdDownloaded(), getPriceCustomerGroupIdDownloaded());
            //只保留ProductID与SKU相同的商品
            for (Iterator<ProductEntity> iterator = originItems.iterator(); iterator.hasNext(); ) {
                final ProductEntity next = iterator.next();
                if(!next.getProductID().equals(next.getSKU())){
                    iterator.remove();
                }
            }
            return originItems;
        } else {
            // Any item type other than 1 or 4 aborts loading with this exception.
            throw new RuntimeException("未知的" + getItemType());
        }
    }

    /**
     * Rebuilds the brand list in place. Row 0 is a new All node, named with the label_All string,
     * whose children are the selected first-level brands. The remaining rows are the children of
     * each selected brand in selection order. For example, selected brands A(a1,a2) and B(b1) give
     * [All, a1, a2, b1].
     */
    private void initShowProductBrand() {
        mProductBrandList.clear();
        final ConfigTreeNodeEntity node = new ConfigTreeNodeEntity();
        node.setNodeName(getString(R.string.label_All));
        // A new node may have no child list yet, so a fresh list is made and set back afterwards.
        List<ConfigTreeNodeEntity> nodes = node.getChilds();
        if (nodes == null)
            nodes = new ArrayList<>();
        for (ConfigTreeNodeEntity n : mSelectedFirstBrandList) {
            nodes.add(n);
            final List<ConfigTreeNodeEntity> childs = n.getChilds();
            if (childs != null)
                mProductBrandList.addAll(childs);
        }
        node.setChilds(nodes);
        // Inserted at index 0 after the loop so that the All row stays first and onItemClick
        // position 0 always means All.
        mProductBrandList.add(0, node);
    }

    /**
     * Wires the views, builds both adapters over the lists from initData, clicks brand row 0 to
     * load all brand products, and then checks a tab. Checking a tab fires onCheckedChanged, which
     * runs that tab's search.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.return_choose_product_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_text_AddProduct);
        //显示我的收藏按钮
        findViewById(R.id.btnFavorite).setVisibility(View.VISIBLE);
        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
        rbtnResult = (RadioButton) findViewById(R.id.btnResult);
        // 扫描
        findViewById(R.id.btn_scan_code).setOnClickListener(this);
        // 输入框
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        // The same watcher instance is removed and re-added in onCheckedChanged, so it must be
        // this field and not an anonymous one.
        edtKeyWord.addTextChangedListener(mSearchTextWatch);
        // 品牌对话框按钮
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        // 品牌列表
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setOnItemClickListener(this);
        //品牌列表填充
        lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext, mProductBrandList));
        // 底部保存按钮
        findViewById(R.id.btnSave).setOnClickListener(this);
        //商品列表
        mSellProductAdapter = new AddSelectProductAdapter(mContext, mProductEntities
                , getItemType(), isShowPromotion());
        //传递已选择的商品的 SKU 到商品列表适配器中
        mSellProductAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
        // The product adapter gets the incoming selection, and later reads and the save path go
        // through the adapter's getSelectedProductSkuAndStatusList.
        getListView(R.id.lv_product).setAdapter(mSellProductAdapter);

        //品牌初始显示全部
        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
        // 以下为检索开始
        // 获取是否有待检索文本，传入为商品ID查找此商品
        String searchText = getIntent().getStringExtra(INTENT_KEY_STR_SEARCH_TEXT);
        // With a search text, the result tab is checked first and then the text is set, so the
        // text watcher's search runs on the product ID. Without one, the brand tab is checked and
        // shows all brand products.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(searchText)) {
            //此处有待检索文本,默认选中"搜索结果"按钮，搜索
            ((RadioButton) findViewById(R.id.btnResult)).setChecked(true);
            edtKeyWord.setText(searchText);
        } else {
            //默认选中"商品"按钮，按品牌筛选,第一个品牌是全部，所以搜索的是全部的商品
            ((RadioButton) findViewById(R.id.btnProduct)).setChecked(true);
        }
    }

    /**
     * Defaults to false if missing, but every start helper in this class puts true.
     */
    public boolean isShowPromotion() {
        return getIntent().getBooleanExtra(INTENT_KEY_SHOW_PROMOTION, false);
    }

    /**
     * QrScanHelper.onResult turns the scan result into text, and an empty or blank result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String scanText = TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data));
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(scanText)) {
            // Setting the text fires the watcher, which switches to the search-result tab and
            // filters by the scanned code.
            edtKeyWord.setText(scanText);
            // Moves the cursor to the end of the scanned text so further typing appends to it.
            edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
        }
    }

    /**
     * Back needs a confirm dialog; choosing yes finishes without setResult, so the caller does not
     * receive the current selection.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitWarningMsg)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
    }

    /**
     * Each case sets which brand widgets are visible and then rebuilds the product list for the
     * chosen tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            //通过品牌来搜索
            case R.id.btnProduct:
                hideSoftKeyboard();
                // The watcher is detached while the box is cleared; otherwise clearing would fire
                // afterTextChangedEx and jump straight back to the result tab.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                //显示品牌列表
                btnSelectBrand.setVisibility(View.VISIBLE);
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                //重置品牌列表
                initShowProductBrand();
                //搜索
                searchBrandProduct();
                break;
            //我的收藏
            case R.id.btnFavorite:
                hideSoftKeyboard();
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                // Unlike the brand and gift tabs, this one keeps the keyword text and leaves the
                // watcher attached.
                searchFavoriteProduct();
                break;
            //拿赠品
            case R.id.btnGift:
                hideSoftKeyboard();
                // Same detach, clear and reattach order as the brand tab, for the same reason.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchGiftProduct();
                break;
            //搜索结果
            case R.id.btnResult:
                // Runs the keyword filter on whatever text is already in the box, which may be
                // empty.
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchAllProduct();
                break;
            default:
                break;
        }
    }

    /**
     * The keyboard is hidden before any branch, including save and scan.
     */
    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnSave:
                Intent intent = new Intent();
                // Returns the adapter's selection list and not the activity's copy, so picks made
                // in the list are included.
                intent.putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,mSellProductAdapter.getSelectedProductSkuAndStatusList());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            case R.id.btnSelectBrand:
                // Offers every first-level brand with the current ones pre-checked; items match by
                // node key and not by object identity.
                MessageUtils.showMultiChoiceListDialog(this
                        , getString(R.string.text_label_choosePinpai)
                        , mProductBrandFirstList
                        , mSelectedFirstBrandList
                        , new MessageUtils.OnItemEqualsListener<ConfigTreeNodeEntity>() {
                    @Override
                    public boolean equals(ConfigTreeNodeEntity item1, ConfigTreeNodeEntity item2) {
                        return item1.getNodeKey().equals(item2.getNodeKey());
                    }
                }, new MessageUtils.OnMultiItemsSelectedListener<ConfigTreeNodeEntity>() {
                    @Override
                    public void OnMultiItemsSelected(List<ConfigTreeNodeEntity> items) {
                        // Replaces the selection fully, so a null result leaves no brands selected
                        // and the list shows only All.
                        mSelectedFirstBrandList.clear();
                        final List<String> selectedFirstProductBrandKeyList = new ArrayList<>();


                        if (items != null) {
                            mSelectedFirstBrandList.addAll(items);
                        }
                        for (ConfigTreeNodeEntity entity : mSelectedFirstBrandList){
                            selectedFirstProductBrandKeyList.add(entity.getNodeKey());
                        }
                        // Saves the keys so the next initData restores the same brand choice.
                        VSfaConfig.setSelectUsingFirstProductBrandList(selectedFirstProductBrandKeyList);
                        initShowProductBrand();
                        // Clicks row 0 again so the filter resets to All over the new brand set.
                        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
                    }
                });
                return;
            case R.id.btn_scan_code:
                // Request code 1 is passed on to QrScanHelper, whose onResult decides which
                // results carry scan text.
                QrScanHelper.startForResult(this, 1);
                return;
            default:
                break;
        }
    }

    /**
     * Marks the row, stores all node keys under the clicked node as the list tag, redraws the rows
     * and filters products by that tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        mBrandOrSeriseAdapter.setSelected(position);
        final ConfigTreeNodeEntity item = mBrandOrSeriseAdapter.getItem(position);
        lvBrandsOrSeries.setTag(ITreeNode.NodeUtil.getAllNodeKey(item));
        mBrandOrSeriseAdapter.refresh();
        // The search reads the tag set two lines above, so the tag must be set first.
        searchBrandProduct();
    }

    /**
     * Shows brand rows and highlights either the clicked row or any node already flagged as
     * selected.
     */
    private class SelectBrandOrSeriseAdapter extends BaseAdapterEx2<ConfigTreeNodeEntity> {
        private Context mContext;
        /**
         * -1 means no row is clicked yet, so no position matches it.
         */
        private int mSelectedIndex = -1;

        SelectBrandOrSeriseAdapter(Context context, List<ConfigTreeNodeEntity> dataList) {
            super(context, R.layout.order_choose_brand_or_serise_item, dataList);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ConfigTreeNodeEntity item) {
            TextView tvName = (TextView) convertView.findViewById(R.id.txvName);
            tvName.setText(item.getNodeName());
            // Two rows can be highlighted at once when a node's own select flag is set and a
            // different row was clicked.
            if (mSelectedIndex == position || item.isSelect()) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.text_color_white));
                tvName.setTextColor(mContext.getResources().getColor(R.color.status_color_light_green));
            } else {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color_light_more_gray));
                tvName.setTextColor(mContext.getResources().getColor(R.color.text_color_drak_more_gray));
            }
            return convertView;
        }

        @Override
        protected List<ConfigTreeNodeEntity> performFiltering(List<ConfigTreeNodeEntity> itemList, CharSequence constraint, Object... params) {
            // Only passes filtering on to the base class.
            return super.performFiltering(itemList, constraint, params);
        }

        /**
         * Only stores the index; the caller must refresh the adapter to redraw.
         */
        public void setSelected(int index) {
            mSelectedIndex = index;
        }
    }

    /**
     * A waiting dialog is shown and stays up until the filter listener reports completion.
     */
    private void searchAllProduct() {
        showWaitingDialog(R.string.info_searching);
        // A null Editable becomes an empty string, so the filter never receives null.
        mSellProductAdapter.filter(TextUtils.valueOfNoNull(edtKeyWord.getText()), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                hideWaitingDialog();
            }
        });
    }

    /**
     * Keeps normal products (type "01") whose belong key appears inside the tag text, or all of
     * them when the tag text contains the All label.
     */
    private void searchBrandProduct() {
        // The tag is turned into a string, so the match below is a substring test on that text.
        final String brandOrSeriesText = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        final List<ProductEntity> targetProductList = new LinkedList<>();
        if (mSellProductAdapter.getOriginaItems() != null) {
            //只过滤普通商品,品牌类别
            for (ProductEntity productEntity : mSellProductAdapter.getOriginaItems()) {
                final String productEntityBrandOrSeriesTmpText = TextUtils.valueOfNoNull(productEntity.getProductBelongKey());
                // A blank belong key never matches a brand, because every string contains the
                // empty string.
                if ((brandOrSeriesText.contains(getString(R.string.label_All)) || (brandOrSeriesText.contains(productEntityBrandOrSeriesTmpText) && !TextUtils.isEmptyOrOnlyWhiteSpace(productEntityBrandOrSeriesTmpText)))
                    && "01".equals(productEntity.getProductTypeKey())) {
                    //把选中的商品放在顶部
                    if (mSellProductAdapter.getSelectedProductSkuAndStatusList().contains(productEntity.getSKU() + productEntity.getStockSatus())) {
                        // Selected items are pushed to the front, so they end up in reverse order.
                        // For example, with A and C selected among A, B, C, the list becomes [C,
                        // A, B].
                        targetProductList.add(0, productEntity);
                    } else {
                        targetProductList.add(productEntity);
                    }
                }
            }
        }
        mSellProductAdapter.setItems(targetProductList);
        mSellProductAdapter.refresh();
    }

    /**
     * Matches products against a favorite SKU list; because that list is built empty here, the
     * favorite tab shows an empty list.
     */
    private void searchFavoriteProduct() {
        //收藏商品的SKU列表，当前为空
        final List<String> favoriteSkuList = new ArrayList<>();
        final List<ProductEntity> targetProductList = new LinkedList<>();
        if (mSellProductAdapter.getOriginaItems() != null) {
            for (ProductEntity productEntity : mSellProductAdapter.getOriginaItems()) {
                // Matches on the bare SKU, while the selection check below uses SKU plus stock
                // status.
                if (favoriteSkuList.contains(productEntity.getSKU())) {
                    //把选中的商品放在顶部
                    if (mSellProductAdapter.getSelectedProductSkuAndStatusList().contains(productEntity.getSKU() + productEntity.getStockSatus())) {
                        targetProductList.add(0, productEntity);
                    } else {
                        targetProductList.add(productEntity);
                    }
                }
            }
        }
        mSellProductAdapter.setItems(targetProductList);
        mSellProductAdapter.refresh();
    }

    /**
     * Keeps only gift products, those whose type key is "02", ignoring brand and keyword.
     */
    private void searchGiftProduct() {
        final List<ProductEntity> targetProductList = new LinkedList<>();
        if (mSellProductAdapter.getOriginaItems() != null) {
            //只过滤赠品的商品
            for (ProductEntity productEntity : mSellProductAdapter.getOriginaItems()) {
                // The constant comes first in the equals call, so a null type key simply fails to
                // match.
                if ("02".equals(productEntity.getProductTypeKey())) {
                    //把选中的商品放在顶部
                    if (mSellProductAdapter.getSelectedProductSkuAndStatusList().contains(productEntity.getSKU() + productEntity.getStockSatus())) {
                        targetProductList.add(0, productEntity);
                    } else {
                        targetProductList.add(productEntity);
                    }
                }
            }
        }
        mSellProductAdapter.setItems(targetProductList);
        mSellProductAdapter.refresh();
    }

    /**
     * Any change to the keyword box, whether typed, scanned or set from the start Intent, switches
     * to the result tab and runs the keyword filter.
     */
    private final TextWatcher mSearchTextWatch = new DebounceHelper.TextWatcherEx() {

        @Override
        public void afterTextChangedEx(Editable editable) {
            // Checking the button fires onCheckedChanged only when it was not already checked, so
            // searchAllProduct is also called directly for the case where the result tab is
            // already open.
            rbtnResult.setChecked(true);
            searchAllProduct();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
}
