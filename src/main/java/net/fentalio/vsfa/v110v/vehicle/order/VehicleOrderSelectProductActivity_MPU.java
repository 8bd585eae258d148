/*
 * Lets the user pick products to add to a vehicle order and returns their SKU-and-status keys to
 * the caller. initData builds the list of sellable products for the customer and the brand tree,
 * and initShowProductBrand turns the saved brands into a left-hand navigation list. The radio
 * tabs, the keyword box, the scan button and navigation clicks all change view tags or the
 * keyword, and then call searchProduct. searchProduct reads those tags and passes them to the
 * product adapter's filter. Tapping a product toggles its key in a selection list that is shared
 * with the adapter, and Save sends that list back in the result intent.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseFragmentAvoidOnResult;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v110v.vehicle.adapter.VehicleSelectOrderProductAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectBrandOrSeriseAdapter;

/**
 * 添加产品相关界面
 */
public class VehicleOrderSelectProductActivity_MPU extends VSfaBaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener
        , RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extra keys; the selection list goes in and comes back out under the same key 48, so
     * the caller reads the result with the key it used to send.
     */
    public final static String INTENT_KEY_STR_CUSTOMER_ID = "拜访的客户ID";
    public final static String INTENT_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED = "产品客户组id";

    public final static String INTENT_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST = "INTENT_KEY_SELCTED_PRODUCTS";

    /**
     * Launches the screen through the fragment's result helper, so the listener receives RESULT_OK
     * with the newly chosen keys after Save, or the default canceled result if the user backs out.
     */
    public static void start(BaseFragmentAvoidOnResult fragment, String strCustomerRecordOrderId, String strCustomerGroupId02ProductDownloaded,ArrayList<String> selectedProductSkuAndStatusList, AvoidOnActivityResultListener listener) {
        Intent intent = new Intent(fragment.getContext(), VehicleOrderSelectProductActivity_MPU.class);
        intent.putExtra(INTENT_KEY_STR_CUSTOMER_ID, strCustomerRecordOrderId);
        intent.putExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED, strCustomerGroupId02ProductDownloaded);
        intent.putStringArrayListExtra(INTENT_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, selectedProductSkuAndStatusList);
        fragment.startActivityForResult(intent, listener);
    }
    /**
     * Tab for keyword search results; the text watcher checks it so that typing leaves the brand
     * or gift tab.
     */
    private RadioButton btnResult;
    private EditText edtKeyWord;
    private ListView lvProducts;
    private RadioGroup radioGroup1;
    private ListView lvBrandsOrSeries;
    private Button btnSelectBrand;

    /**
     * Filters mProductEntities and renders selection state from mSelectedProductSkuAndStatusList,
     * both passed in by reference, so changes to those lists take effect after refresh().
     */
    private VehicleSelectOrderProductAdapter_MPU mAdapter;
    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;

    /**
     * Items shown in the navigation list: the synthetic "All" node at index 0, followed by the
     * child series of each selected brand; rebuilt in place because the navigation adapter holds
     * this list.
     */
    private final List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();

    private final List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<>();//所有品牌树形结果
    private final List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<>();//已选中的品牌集合
    /**
     * Candidate products, each created with status "01".
     */
    private final List<OrderDetailProductEntity_MPU> mProductEntities = new ArrayList<>();
    /**
     * SKU-and-status keys the user has ticked on this screen; it starts empty, toggles on product
     * taps and is returned on Save.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * Visited customer id from the launch intent, used both to load the SKU map and to create each
     * product entry.
     */
    private String getCustomerId() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_ID));
    }
    public final String getProductCustomerGroupIdDownloaded() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED));
    }
    /**
     * Loads products and brands before any filtering. The incoming selection is used only to hide
     * products that are already on the order, and is then cleared so that the result holds only
     * new picks.
     */
    @Override
    protected void initData() {
        Map<String, ProductSKUEntity> productSKUEntityMap = new ProductSKUEntity.Dao().getAllSkuAndEntityMap(getCustomerId(), getProductCustomerGroupIdDownloaded());
        mSelectedProductSkuAndStatusList.clear();
        ArrayList<String> propertyProductSKUList = getIntent().getStringArrayListExtra(INTENT_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
        // Copied only when present, because the caller may pass null or an empty list.
        if (propertyProductSKUList!=null && propertyProductSKUList.size()>0) {
            mSelectedProductSkuAndStatusList.addAll(propertyProductSKUList);
        }

        mProductEntities.clear();
        for (ProductSKUEntity productSKUEntity : productSKUEntityMap.values()) {//将对应的产品状态加进去
            // Example: if the caller passed "A10001", then SKU "A100" with status "01" is left
            // out, and its other statuses are never listed here anyway.
            if (!mSelectedProductSkuAndStatusList.contains(productSKUEntity.getSKU() + "01")) {//跳过已选中的"01"状态产品
                mProductEntities.add(OrderDetailProductEntity_MPU.newInstance(productSKUEntity, "01", getCustomerId(),null));
            }
        }
        // After this clear the list is empty. The adapter created later gets this same instance,
        // so earlier picks are never shown as ticked.
        mSelectedProductSkuAndStatusList.clear();
        //获取品牌数据
        List<SCM05_LesseeTreeEntity> firstProductBrandList = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();
        // A null or empty brand tree leaves the dialog and navigation with only "All".
        if(firstProductBrandList != null && firstProductBrandList.size() > 0) {
            mPinPaiXiLieFenLeiList.addAll(firstProductBrandList);
        }
        //获取已经选择的品牌
        List<String> selectedFirstProductBrandKeyList = VSfaConfig.getSelectUsingFirstProductBrandList();
        // Brands are matched by node key against the keys saved in VSfaConfig; saved keys whose
        // brand is no longer in the tree are dropped.
        for(SCM05_LesseeTreeEntity entity : mPinPaiXiLieFenLeiList) {
            if(selectedFirstProductBrandKeyList.contains(entity.getNodeKey())) {
                mSelectedFirstBrandList.add(entity);
            }
        }

        initShowProductBrand();
    }

    /**
     * Rebuilds mProductBrandList from mSelectedFirstBrandList. The "All" node gets the selected
     * brands as its children, so clicking it filters by every selected brand. Each brand's own
     * children are listed as separate rows. With no brands selected, the list holds only "All".
     */
    private void initShowProductBrand() {
        mProductBrandList.clear();

        //将选择的品牌添加进去
        SCM05_LesseeTreeEntity scm05_lesseeTreeEntity = new SCM05_LesseeTreeEntity();
        scm05_lesseeTreeEntity.setNodeName(getString(R.string.label_All));
        // A fresh entity may have no child list yet, so one is created before the brands are
        // added.
        List<SCM05_LesseeTreeEntity> nodeList = scm05_lesseeTreeEntity.getChilds();
        if(nodeList == null){
            nodeList = new ArrayList<>();
        }
        for(SCM05_LesseeTreeEntity entity : mSelectedFirstBrandList) {
            nodeList.add(entity);
            List<SCM05_LesseeTreeEntity> nodeListTemp = entity.getChilds();
            if(nodeListTemp != null) {
                mProductBrandList.addAll(nodeListTemp);
            }
        }

        scm05_lesseeTreeEntity.setChilds(nodeList);
        // "All" goes first, so position 0, which every caller clicks programmatically, is always
        // this node.
        mProductBrandList.add(0, scm05_lesseeTreeEntity);
    }

    /**
     * Wires the views to the shared lists and then runs an initial search. Checking btnProduct
     * here runs the product branch of onCheckedChanged if the listener sees the change.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.add_select_product_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_text_AddProduct);

        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);

        btnResult = (RadioButton) findViewById(R.id.btnResult);
        btnResult.setOnClickListener(this);

        findViewById(R.id.btnScanCode).setOnClickListener(this);
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        edtKeyWord.addTextChangedListener(mSearchTextWatch);

        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);

        RadioButton btnFavorite = (RadioButton) findViewById(R.id.btnFavorite);
        btnFavorite.setOnClickListener(this);
        btnFavorite.setVisibility(View.VISIBLE);

        ((RadioButton) findViewById(R.id.btnGift)).setOnClickListener(this);
        RadioButton btnProduct = (RadioButton) findViewById(R.id.btnProduct);
        btnProduct.setOnClickListener(this);
        btnProduct.setChecked(true);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setText(R.string.label_add);
        btnSave.setOnClickListener(this);

        //品种导航栏
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setOnItemClickListener(this);
        mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext, mProductBrandList);
        lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter);

        mAdapter = new VehicleSelectOrderProductAdapter_MPU(this, mProductEntities, mSelectedProductSkuAndStatusList);
        // searchProduct shows a waiting dialog before every filter call; this callback closes it
        // once the filter finishes.
        mAdapter.setFilterListener(new Filter.FilterListener()
        {
            @Override
            public void onFilterComplete(int count)
            {
                hideWaitingDialog();
            }
        });

        lvProducts = (ListView) findViewById(R.id.lv_product);
        lvProducts.setAdapter(mAdapter);
        lvProducts.setOnItemClickListener(this);

        // Simulates a tap on "All" so that onItemClick sets the series tag and highlights it; the
        // extra searchProduct below then searches again with the same tags.
        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null)
                , 0
                , mBrandOrSeriseAdapter.getItemId(0));
        searchProduct();
    }

    /**
     * Leaving by Back or the title-bar button never sets a result, so the caller receives none of
     * the picks.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitWarningMsg)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The tags carry the filter state that searchProduct reads: radioGroup1 holds "02" for gifts,
     * "03" for favorites, or null; lvBrandsOrSeries holds the node-key filter or null.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnResult:
            case R.id.btnProduct: {
                // The product and result tabs share the case. The product tab clears the keyword
                // and brings back the brand navigation, while the result tab hides it and searches
                // by keyword alone.
                if (checkedId == R.id.btnProduct) {
                    hideSoftKeyboard();
                    radioGroup1.setTag(null);
                    // The watcher is detached while the text is cleared; otherwise clearing it
                    // would fire afterTextChangedEx, check btnResult and switch tabs.
                    edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                    edtKeyWord.setText(null);
                    edtKeyWord.addTextChangedListener(mSearchTextWatch);
                    btnSelectBrand.setVisibility(View.VISIBLE);
                    lvBrandsOrSeries.setVisibility(View.VISIBLE);
                    // Rebuilds the navigation and taps "All", which sets the series tag and
                    // triggers the search.
                    initShowProductBrand();
                    lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null)
                            , 0
                            , mBrandOrSeriseAdapter.getItemId(0));
                } else {
                    // Series and remark tags are cleared, so results depend on the keyword only.
                    lvBrandsOrSeries.setVisibility(View.GONE);
                    lvBrandsOrSeries.setTag(null);
                    radioGroup1.setTag(null);
                    btnSelectBrand.setVisibility(View.GONE);
                    searchProduct();
                }
                break;
            }
            case R.id.btnGift: {
                hideSoftKeyboard();
                lvBrandsOrSeries.setTag(null);
                // "02" passes through searchProduct unchanged as the remark filter.
                radioGroup1.setTag("02");//赠品
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
                break;
            }
            case R.id.btnFavorite: {
                hideSoftKeyboard();
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                // "03" is moved by searchProduct into the favorite argument. The keyword is kept
                // here, unlike on the gift and product tabs.
                radioGroup1.setTag("03");//收藏
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnScanCode:
            {
                QrScanHelper.startForResult(this, new AvoidOnActivityResultListener()
                {
                    @Override
                    public void onActivityResult(int resultCode, Intent data)
                    {
                        if (resultCode == Activity.RESULT_OK && data != null)
                        {
                            // Putting the scanned text into the box fires the search watcher,
                            // which switches to the result tab and filters by the code.
                            edtKeyWord.setText(QrScanHelper.onResult(resultCode, data));
                            edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
                        }
                    }
                });
                break;
            }
            case R.id.btnSelectBrand:
                    //选择品牌并显示筛选条件
                    MessageUtils.showMultiChoiceListDialog(this, getString(R.string.text_label_choosePinpai), mPinPaiXiLieFenLeiList
                            , mSelectedFirstBrandList, new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                                @Override
                                public boolean equals(SCM05_LesseeTreeEntity item1, SCM05_LesseeTreeEntity item2) {
                                    return item1.getNodeKey().equals(item2.getNodeKey());
                                }
                            }
                            , new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                                @Override
                                public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> selectedItems) {
                                    //获取到选择的结果并保存
                                    mSelectedFirstBrandList.clear();
                                    List<String> selectedFirstProductBrandKeyList = new ArrayList<>();
                                    if(selectedItems != null) {
                                        mSelectedFirstBrandList.addAll(selectedItems);
                                    }
                                    for(SCM05_LesseeTreeEntity entity : mSelectedFirstBrandList) {
                                        selectedFirstProductBrandKeyList.add(entity.getNodeKey());
                                    }
                                    // Keys are saved in VSfaConfig, so initData restores the same
                                    // brand choice the next time the screen opens.
                                    VSfaConfig.setSelectUsingFirstProductBrandList(selectedFirstProductBrandKeyList);
                                    //并显示到上面的筛选条件
                                    initShowProductBrand();
                                    // The navigation list was rebuilt, so "All" is clicked again
                                    // to reset the series filter to the new brand set.
                                    lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null)
                                            , 0
                                            , mBrandOrSeriseAdapter.getItemId(0));
                                }
                            });
                break;
            case R.id.btnSave:
            {
                Intent intent = new Intent();
                // Returns only keys ticked in this session, in tap order; an empty list is
                // returned with RESULT_OK too.
                intent.putStringArrayListExtra(INTENT_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, mSelectedProductSkuAndStatusList);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The same handler serves two lists, told apart by the parent view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        if (parent == lvBrandsOrSeries) {
            mBrandOrSeriseAdapter.setSelected(position);
            SCM05_LesseeTreeEntity entity = mBrandOrSeriseAdapter.getItem(position);
            // The tag holds every node key under the clicked node, and searchProduct passes it to
            // the filter as the series condition.
            lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(entity));
            mBrandOrSeriseAdapter.refresh();
            // The product adapter is refreshed before filtering; its results arrive through the
            // filter listener.
            mAdapter.refresh();
            searchProduct();
        } else if (parent == lvProducts) {
            OrderDetailProductEntity_MPU productEntity = mAdapter.getItem(position);
            // A null item at the tapped position is ignored.
            if(productEntity == null) {
                return;
            }
            String selectedSKUAndStatus = productEntity.getSKUAndStatusAsKey();
            // Toggling keeps each key at most once: a second tap on "A10001" removes it, and the
            // refresh redraws the tick.
            if (mSelectedProductSkuAndStatusList.contains(selectedSKUAndStatus)) {
                mSelectedProductSkuAndStatusList.remove(selectedSKUAndStatus);
            } else {
                mSelectedProductSkuAndStatusList.add(selectedSKUAndStatus);
            }
            mAdapter.refresh();
        }
    }

    /**
     * Runs through DebounceHelper, so a search happens after the typing callback rather than
     * inside each onTextChanged call; the other two callbacks are required by TextWatcher and do
     * nothing.
     */
    private final TextWatcher mSearchTextWatch = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable s) {
            // If this changes the checked tab, onCheckedChanged clears the series and remark tags
            // and searches. The call below then searches again with the same inputs.
            btnResult.setChecked(true);
            searchProduct();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Builds the four filter arguments from the view state. For example, on the favorites tab with
     * keyword "cola", the tag "03" gives filter("", "cola", "", "03"). On the gift tab it gives
     * filter("", "cola", "02", ""). On the product tab with "All" selected, the series tag is set
     * and the remark and favorite arguments are "".
     */
    private void searchProduct() {
        String filterSeriesNodeKey = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        String filterKeyWord = TextUtils.valueOfNoNull(edtKeyWord.getText());
        String filterRemark = TextUtils.valueOfNoNull(radioGroup1.getTag());
        String filterFavoriteProduct;
        boolean isFavoriteStatus = "03".equals(filterRemark);//收藏夹
        if (isFavoriteStatus) {
            filterFavoriteProduct = filterRemark;
            filterRemark = "";
        } else {
            filterFavoriteProduct = "";
        }
        // Shown before the filter call and closed by the filter listener set in initView.
        showWaitingDialog(R.string.info_searching);
        mAdapter.filter(filterSeriesNodeKey, filterKeyWord, filterRemark, filterFavoriteProduct);
    }
}
