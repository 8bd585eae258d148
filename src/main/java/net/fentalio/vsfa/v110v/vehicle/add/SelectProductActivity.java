/*
 * Lets the user pick products for one customer and hands the chosen ones back to the caller as
 * strings, each an SKU followed directly by its stock status. initData loads the product list for
 * the item type from the database and, for types 2 and 3, drops products the caller already had.
 * It also builds the brand tree from the saved first-level brand choices. initView then hands
 * these lists to the adapters, so initData has to run first. A radio group switches between brand,
 * favorite, gift and keyword views, and each view filters the adapter's original items through
 * searchIsNotMatched.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.RS112_Warehouse_ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 选择产品页面
 */
@SuppressWarnings("SameParameterValue")
public class SelectProductActivity extends
        VSfaBaseActivity2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the QR scan; QrScanHelper.onResult in onActivityResult turns the matching
     * result into text.
     */
    public static final int INTENT_BAR_CODE_NUM = 0X01;
    /**
     * Used for both directions: the caller's already-chosen SKU+status keys come in under it, and
     * the final selection goes back under it.
     */
    public static final String EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST = "INTENT_KEY_SELCTED_PRODUCTS";
    public static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";
    /**
     * Only whether this key is present matters for dealer control (initData uses hasExtra). Even a
     * null dealer id stored under it switches dealer filtering on.
     */
    private static final String INTENT_KEY_STR_SELECTED_DEAR_ID = "getSelectedDearId";
    public static final String INTENT_KEY_CUSTOMER_ID = "INTENT_KEY_CUSTOMER_ID";
    /**
     * startWithDealerId and initData must use this same literal key, or the price customer group
     * id never arrives.
     */
    private static final String INTENT_KEY_STR_CUSTOMER_GROUP_ID_03_PRODUCT_PRICE_FINAL = "产品价格客户组id";
    public static final String INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED = "INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED";
    public static final String INTENT_KEY_SHOW_PROMOTION = "INTENT_KEY_SHOW_PROMOTION";

    /**
     * Callers must pass an ArrayList or null, because the list is cast to ArrayList and any other
     * List type throws ClassCastException. The promotion flag is always set true here, whichever
     * start method is used.
     */
    public static Intent getStartIntent(final Context sourceActivity,
                                        final String customerId,
                                        final List<String> selectedProductSkuStatusList,
                                        final int itemType,
                                        final String productCustomerGroupdIdDownloaded) {
        return new Intent(sourceActivity, SelectProductActivity.class).putExtra(INTENT_KEY_CUSTOMER_ID, customerId)
                .putExtra(INTENT_KEY_SHOW_PROMOTION, true)
                .putExtra(INTENT_KEY_ITEM_TYPE, itemType)
                .putExtra(INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED, productCustomerGroupdIdDownloaded)
                .putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST, (ArrayList<String>) selectedProductSkuStatusList);
    }

    /**
     * Maps the boolean to an item type: true gives 4, false gives 3. Both load the full SKU list,
     * but only type 3 also removes products already chosen.
     */
    public static void start(final Fragment fragment,
                             final String customerId,
                             final List<String> selectedProductSkuStatusList,
                             final boolean isShowPromotionType,
                             final String productCustomerGroupdIdDownloaded) {
        start(fragment, customerId, selectedProductSkuStatusList,
                isShowPromotionType ? 4 : 3,
                productCustomerGroupdIdDownloaded);
    }

    public static void start(final Fragment fragment,
                             final String customerId,
                             final List<String> selectedProductSkuStatusList,
                             final int itemType,
                             final String productCustomerGroupdIdDownloaded) {
        // The result comes back to the fragment's onActivityResult under INTENT_ADD_PRODUCT.
        fragment.startActivityForResult(getStartIntent(fragment.getContext(),
                customerId, selectedProductSkuStatusList, itemType, productCustomerGroupdIdDownloaded), INTENT_ADD_PRODUCT);
    }

    /**
     * Same true-to-4, false-to-3 mapping as the Fragment overload, but the result goes to the
     * given listener instead of onActivityResult.
     */
    public static void start(final AvoidOnActivityResultStarter context,
                             final String customerId,
                             final List<String> selectedProductSkuStatusList,
                             final boolean isShowPromotionType,
                             final String productCustomerGroupdIdDownloaded,
                             final AvoidOnActivityResultListener onActivityResultListener) {
        start(context, customerId, selectedProductSkuStatusList,
                isShowPromotionType ? 4 : 3,
                productCustomerGroupdIdDownloaded, onActivityResultListener);
    }

    public static void start(final AvoidOnActivityResultStarter context,
                             final String customerId,
                             final List<String> selectedProductSkuStatusList,
                             final int itemType,
                             final String productCustomerGroupdIdDownloaded,
                             final AvoidOnActivityResultListener onActivityResultListener) {
        // The listener receives the RESULT_OK intent built on Save, or a cancelled result when the
        // user leaves through the back dialog.
        context.startActivityForResult(getStartIntent(context.getContext(),
                customerId, selectedProductSkuStatusList, itemType, productCustomerGroupdIdDownloaded), onActivityResultListener);
    }

    /**
     * Adds a dealer id and a product-price customer group id to the normal intent. When the lessee
     * requires a dealer for orders and this dealer id is blank, searchIsNotMatched rejects every
     * product, so the list shows empty.
     */
    public static void startWithDealerId(final BaseFragment fragment,
                                         final String selectedDealerId,
                                         final String customerId,
                                         final List<String> selectedProductSkuStatusList,
                                         final boolean isShowPromotionType,
                                         final String productCustomerGroupdIdDownloaded,
                                         final String productPriceCustomerGroupdIdFinal,
                                         final AvoidOnActivityResultListener onActivityResultListener) {
        Intent startIntent = getStartIntent(fragment.getContext(), customerId, selectedProductSkuStatusList,
                isShowPromotionType ? 4 : 3, productCustomerGroupdIdDownloaded);
        startIntent.putExtra(INTENT_KEY_STR_SELECTED_DEAR_ID, selectedDealerId);
        startIntent.putExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_03_PRODUCT_PRICE_FINAL, productPriceCustomerGroupdIdFinal);
        fragment.startActivityForResult(startIntent, onActivityResultListener);
    }

    /**
     * The factory id is read only when BuildConfig.IS_DEV_FOR_JMLMF is set and the customer is a
     * JXS customer. In that case a null id hides every product, and otherwise only products the
     * factory holds (checked by SKU) are shown.
     */
    public static void startWithFactoryId(final BaseFragment fragment,
                                          final String selectedFactoryId,
                                          final String customerId,
                                          final List<String> selectedProductSkuStatusList,
                                          final boolean isShowPromotionType,
                                          final String productCustomerGroupdIdDownloaded,
                                          final AvoidOnActivityResultListener onActivityResultListener) {
        Intent startIntent = getStartIntent(fragment.getContext(), customerId, selectedProductSkuStatusList,
                isShowPromotionType ? 4 : 3, productCustomerGroupdIdDownloaded);
        startIntent.putExtra(INTENT_KEY_STR_SELECTED_FACTORY_ID, selectedFactoryId);
        fragment.startActivityForResult(startIntent, onActivityResultListener);
    }

    /**
     * Request code for the Fragment-based start methods.
     */
    public static final int INTENT_ADD_PRODUCT = 10000;
    private static final String INTENT_KEY_STR_SELECTED_FACTORY_ID = "getSelectedFactoryId";


    /**
     * 产品品牌选项节点list
     */
    private final List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();
    /**
     * 品牌系列分类对象
     */
    private final List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<>();
    /**
     * 品牌列表的品牌
     */
    private final List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<>();
    /**
     * 显示的产品列表
     */
    private final List<ProductV1Entity> mProductEntities = new ArrayList<>();
    /**
     * Keys of the form SKU + stock status. The same list object is handed to the adapter in
     * initView.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * Null unless the activity was started through startWithFactoryId.
     */
    private String mSelectedFactoryId;

    /**
     * True when the activity was started through startWithDealerId, whatever dealer value was
     * passed.
     */
    private boolean isNeedCtrlByDealerId;
    private String mSelectedDealerId;
    /**
     * Applied to the adapter in initView only when CM01_LesseeCM.isNeedSelectDealer4Order() is
     * true.
     */
    private String mProductPriceCustomerGroupdIdFinal;

    /**
     * Shows mProductBrandList, with the synthetic "All" node at position 0.
     */
    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;
    /**
     * Holds the original product items and the currently shown filtered items. Every search method
     * rebuilds the shown items from the originals.
     */
    private SelectProductAdapter mSellProductAdapter;

    /**
     * 搜索框
     */
    private EditText edtKeyWord;

    private Button btnSelectBrand;
    /**
     * 品牌或系列
     */
    private ListView lvBrandsOrSeries;
    /**
     * 搜索结果
     */
    private RadioButton rbtnResult;

    /**
     * Cache for isJXS(): -1 means not looked up yet, 1 means yes, 0 means no. This way the
     * customer query runs at most once.
     */
    private int isJXS = -1;

    @Override
    protected void initData() {
        // Stays null for every start method except startWithFactoryId.
        mSelectedFactoryId = getIntent().getStringExtra(INTENT_KEY_STR_SELECTED_FACTORY_ID);

        isNeedCtrlByDealerId = getIntent().hasExtra(INTENT_KEY_STR_SELECTED_DEAR_ID);
        mSelectedDealerId = getIntent().getStringExtra(INTENT_KEY_STR_SELECTED_DEAR_ID);
        mProductPriceCustomerGroupdIdFinal = getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_03_PRODUCT_PRICE_FINAL);

        // Throws for any item type that initData_getProductEntityList does not know.
        mProductEntities.addAll(initData_getProductEntityList());

        mSelectedProductSkuAndStatusList.clear();
        // A missing or empty list leaves the selection empty.
        ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
        if (list != null && list.size() > 0) {
            mSelectedProductSkuAndStatusList.addAll(list);
        }
        // 排除掉已经添加的
        switch (getItemType()) {
            case 2:
            case 3: {
                Iterator<ProductV1Entity> it = mProductEntities.iterator();
                while (it.hasNext()) {
                    ProductV1Entity productEntity = it.next();
                    if (mSelectedProductSkuAndStatusList.contains(productEntity.getSKU() + productEntity.getStockSatus())) {
                        it.remove();
                    }
                }
                // For types 2 and 3 the incoming keys only remove products and are then cleared,
                // so the adapter starts with nothing selected. Types 1, 4 and 18 keep them as
                // preselected items, which the search methods move to the top.
                mSelectedProductSkuAndStatusList.clear();
            }
            break;
            default:
                break;
        }

        // Candidate first-level brands offered in the brand picker dialog.
        List<SCM05_LesseeTreeEntity> pinPaiXiLieFenLeiList = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();
        if (pinPaiXiLieFenLeiList != null && pinPaiXiLieFenLeiList.size() > 0) {
            mPinPaiXiLieFenLeiList.addAll(pinPaiXiLieFenLeiList);
        }

        // Only entries that still exist in mPinPaiXiLieFenLeiList become selected, so saved keys
        // with no matching node are dropped.
        List<String> selectPinPaiList = VSfaConfig.getSelectUsingFirstProductBrandList();
        for (SCM05_LesseeTreeEntity scm05LesseeTreeEntity : mPinPaiXiLieFenLeiList) {
            if (selectPinPaiList.contains(scm05LesseeTreeEntity.getNodeKey())) {
                mSelectedFirstBrandList.add(scm05LesseeTreeEntity);
            }
        }
        // Builds the brand/series list for the selection just restored.
        initShowProductBrand();
    }

    /**
     * Item types 1, 3 and 4 load the full SKU product list, and types 2 and 18 load stock product
     * info. Any other type throws, and a missing extra falls back to type 1 through getItemType.
     */
    private Collection<ProductV1Entity> initData_getProductEntityList() {
        Collection<ProductV1Entity> result;
        switch (getItemType()) {
            case 1:
            case 3:
            case 4: {
                result = (new ProductV1Entity.Dao(this)).getAllSkuAndProductEntityList(getCustomerId(), getProductCustomerGroupIdDownloaded());
            }
            break;
            case 2:
            case 18: {
                result = (new ProductV1Entity.Dao(this)).getStockProductInfoList(getCustomerId(), getProductCustomerGroupIdDownloaded());
            }
            break;
            default: {
                // Stops the activity from starting with an item type that has no product query.
                throw new RuntimeException("未知的" + getItemType());
            }
        }
        return result;
    }

    /**
     * 初始化品牌信息
     */
    private void initShowProductBrand() {
        //默认全部是被选中的
        mProductBrandList.clear();

        // Synthetic root with no node key. Its children are the selected first-level brands, so
        // clicking it covers all of them.
        SCM05_LesseeTreeEntity all = new SCM05_LesseeTreeEntity();
        all.setNodeName(getString(R.string.label_All));
        List<SCM05_LesseeTreeEntity> childs = all.getChilds();
        if (childs == null) {
            childs = new ArrayList<>();
        }

        // Each selected brand is added under "All", and its own children (series) are added to the
        // flat list. Brands with no children only appear through "All".
        for (SCM05_LesseeTreeEntity first : mSelectedFirstBrandList) {
            SCM05_LesseeTreeEntity brand = first;
            // 全选
            childs.add(brand);
            List<SCM05_LesseeTreeEntity> list = brand.getChilds();
            if (null == list) {
                continue;
            }
            // The flat list holds only second-level nodes from the selected brands, in selection
            // order.
            mProductBrandList.addAll(list);
        }
        all.setChilds(childs);
        // "All" must stay at index 0. initView and the brand dialog both click position 0 to show
        // everything.
        mProductBrandList.add(0, all);
    }

    @Override
    protected void initView() {
        // Relies on mProductEntities and mProductBrandList already being filled by initData.
        setContentView(R.layout.add_select_product_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(getResources().getString(
                R.string.label_text_AddProduct));

        findViewById(R.id.btnFavorite).setVisibility(View.VISIBLE);

        ((RadioGroup) findViewById(R.id.radioGroup1))
                .setOnCheckedChangeListener(this);
        rbtnResult = (RadioButton) findViewById(R.id.btnResult);
        findViewById(R.id.btnScanCode).setOnClickListener(this);
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        // Typing in the search box switches to the result tab and runs the keyword filter.
        edtKeyWord.addTextChangedListener(mSearchTextWatch);

        // 品牌或系列
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setOnItemClickListener(this);
        // The adapter holds mProductBrandList itself, so initShowProductBrand can refill it and a
        // refresh picks up the changes.
        mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext,
                mProductBrandList);// 品牌适配器
        lvBrandsOrSeries.setAdapter((mBrandOrSeriseAdapter));

        findViewById(R.id.btnSave).setOnClickListener(this);

        // 品牌
        RadioButton rbtnProduct = (RadioButton) findViewById(R.id.btnProduct);
        rbtnProduct.setChecked(true);

        // Gets the same product list and selection list that initData filled.
        mSellProductAdapter = new SelectProductAdapter(mContext, mProductEntities, getItemType(),
                isShowPromotion());
        mSellProductAdapter.setCustomerId(getCustomerId());
        mSellProductAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
        // Dealer control fields are passed on only when the lessee requires a dealer for orders,
        // matching the check in searchIsNotMatched.
        if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
            mSellProductAdapter.setIsNeedCtrlByDealerId(isNeedCtrlByDealerId);
            mSellProductAdapter.setSelectedDealerId(mSelectedDealerId);
            mSellProductAdapter.setProductPriceCustomerGroupdIdFinal(mProductPriceCustomerGroupdIdFinal);
        }
        // The product adapter must be set before the following performItemClick, because
        // onItemClick ends in searchBrandProduct, which reads mSellProductAdapter.
        getListView(R.id.lv_product).setAdapter(mSellProductAdapter);

        //第一条为全部
        lvBrandsOrSeries.performItemClick(
                mBrandOrSeriseAdapter.getView(0, null, null),
                0, mBrandOrSeriseAdapter.getItemId(0));
    }

    /**
     * Read from the intent on every call; nothing is cached.
     */
    private String getCustomerId() {
        return getIntent().getStringExtra(INTENT_KEY_CUSTOMER_ID);
    }

    private String getProductCustomerGroupIdDownloaded() {
        return getIntent().getStringExtra(INTENT_KEY_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED);
    }

    /**
     * Worked out from the customer id and the downloaded group id on each call. searchIsNotMatched
     * calls it once for every product that reaches the dealer check.
     */
    private String getProductCustomerGroupdIdFinal() {
        return CustomerEntity.CustomerDao.getProductCustomerGroupdIdFinal(getCustomerId()
                , getProductCustomerGroupIdDownloaded());
    }

    /**
     * Only the first call queries the customer; later calls read the cached value.
     */
    private boolean isJXS() {
        if (isJXS == -1) {
            isJXS = CustomerEntity.CustomerDao.isJXS(getCustomerId()) ? 1 : 0;
        }
        return isJXS == 1;
    }


    /**
     * Defaults to 1 when the extra is missing.
     */
    public int getItemType() {
        return getIntent().getIntExtra(INTENT_KEY_ITEM_TYPE, 1);
    }

    /**
     * getStartIntent always puts true, so false only occurs when another caller builds the intent
     * itself.
     */
    public boolean isShowPromotion() {
        return getIntent().getBooleanExtra(INTENT_KEY_SHOW_PROMOTION, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any scan result that is not blank goes into the keyword box. That triggers the search
        // text watcher, which switches to the result tab and filters.
        final String scanText = TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data));
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(scanText)) {
            edtKeyWord.setText(scanText);
            // Moves the cursor to the end of the scanned text.
            edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. Leaving this way never calls setResult, so the
        // caller gets a cancelled result and the selection is discarded.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(
                getResources().getString(R.string.label_warning_infomation))
                .setMessage(
                        getResources().getString(
                                R.string.label_info_ExitWarningMsg))
                .setNegativeButton(getResources().getString(R.string.answer_no),
                        null)
                .setPositiveButton(
                        getResources().getString(R.string.answer_yes),
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 收藏
        // 赠品
        // 品牌
        // 搜索结果
        switch (checkedId) {
            // The favorites view hides brand filtering but keeps any keyword, which
            // searchIsNotMatched does not apply here; only the SKU favorite list filters.
            case (R.id.btnFavorite): {
                hideSoftKeyboard();
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchFavoriteProduct();
                break;
            }
            case (R.id.btnProduct): {
                hideSoftKeyboard();
                // The watcher is detached while the box is cleared. Otherwise clearing would fire
                // afterTextChangedEx and jump straight back to the result tab.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                btnSelectBrand.setVisibility(View.VISIBLE);
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                // Rebuilds the brand list, but the filter tag on lvBrandsOrSeries keeps the last
                // clicked node, so searchBrandProduct reuses that choice.
                initShowProductBrand();
                searchBrandProduct();
                break;
            }
            // The keyword is kept so the filter runs on the current text.
            case (R.id.btnResult): {
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchAllProduct();
                break;
            }

            case (R.id.btnGift): {
                hideSoftKeyboard();
                // Same detach, clear and reattach as the brand tab, so clearing the keyword does
                // not trigger a search.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchGiftProduct();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            // Returns the adapter's selection list rather than the
            // mSelectedProductSkuAndStatusList field.
            case R.id.btnSave: {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,
                        mSellProductAdapter.getSelectedProductSkuAndStatusList());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            break;
            case R.id.btnSelectBrand: {
                //选择品牌
                MessageUtils.showMultiChoiceListDialog(this,
                        getString(R.string.text_label_choosePinpai),
                        mPinPaiXiLieFenLeiList,
                        mSelectedFirstBrandList,
                        new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public boolean equals(SCM05_LesseeTreeEntity oldData, SCM05_LesseeTreeEntity newData) {
                                // Brands are compared by node key, so entries from
                                // mPinPaiXiLieFenLeiList match the preselected ones even when they
                                // are different objects.
                                return oldData.getNodeKey().equals(newData.getNodeKey());
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> selectedItems) {
                                // The new choice replaces the old one and is saved as node keys,
                                // so initData restores it next time.
                                mSelectedFirstBrandList.clear();
                                List<String> list = new ArrayList<>();
                                if (selectedItems != null) {
                                    mSelectedFirstBrandList.addAll(selectedItems);
                                }
                                for (SCM05_LesseeTreeEntity scm05LesseeTreeEntity : mSelectedFirstBrandList) {
                                    list.add(scm05LesseeTreeEntity.getNodeKey());
                                }
                                VSfaConfig.setSelectUsingFirstProductBrandList(list);
                                initShowProductBrand();
                                // Clicks "All" so the product list reflects the newly chosen
                                // brands straight away.
                                lvBrandsOrSeries.performItemClick(
                                        mBrandOrSeriseAdapter.getView(0, null, null),
                                        0, mBrandOrSeriseAdapter.getItemId(0));
                            }
                        });
            }
            break;
            case R.id.btnScanCode:
                QrScanHelper.startForResult(SelectProductActivity.this,
                        INTENT_BAR_CODE_NUM);
                break;
            default:
                break;
        }

    }

// -----------------------------------> 列表点击

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the clicked brand or series and filters products by it.
        hideSoftKeyboard();
        mBrandOrSeriseAdapter.setSelected(position);
        SCM05_LesseeTreeEntity node = mBrandOrSeriseAdapter.getItem(position);
        {
            // Stores the node's keys as text. searchBrandProduct matches a product when this text
            // contains "|" + belong key + "\n", or contains the "All" label.
            lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(node));
        }
        mBrandOrSeriseAdapter.refresh();
        searchBrandProduct();
    }

    /**
     * Keyword search over the adapter's own filter. The waiting dialog closes only in the
     * filter-complete callback.
     */
    private void searchAllProduct() {
        showWaitingDialog(R.string.info_searching);
        // Repeats the factory and dealer settings on the adapter before each filter, because the
        // filter applies them.
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS()) {
            mSellProductAdapter.setIsJXS(true);
            mSellProductAdapter.setSelectedFactoryId(mSelectedFactoryId);
        }
        if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
            mSellProductAdapter.setIsNeedCtrlByDealerId(isNeedCtrlByDealerId);
            mSellProductAdapter.setSelectedDealerId(mSelectedDealerId);
            // Uses the group id worked out from the customer, not the price group id passed in the
            // intent, which initView applies through a different setter.
            mSellProductAdapter.setProductCustomerGroupdIdFinal(getProductCustomerGroupdIdFinal());
        }
        mSellProductAdapter.filter(TextUtils.valueOfNoNull(edtKeyWord.getText()), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                hideWaitingDialog();
            }
        });
    }

    /**
     * 搜索品牌产品
     */
    private void searchBrandProduct() {
        // With no original items the shown list is left as it is.
        if (mSellProductAdapter.getOriginaItems() == null
                || mSellProductAdapter.getOriginaItems().isEmpty()) {
            return;
        }
        String brandIds = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        // A LinkedList keeps the repeated add(0) inserts for selected products cheap.
        List<ProductV1Entity> sellProductEntities = new LinkedList<ProductV1Entity>();
        for (ProductV1Entity productV1Entity : mSellProductAdapter.getOriginaItems()) {
            if (searchIsNotMatched(productV1Entity)) {
                continue;
            }
            String beLongKey = TextUtils.valueOfNoNull(productV1Entity.getProductBelongKey());

            // Matching looks for the key's own "|key\n" line in the tag text. An empty belong key
            // is excluded.
            if (brandIds.contains(getString(R.string.label_All))
                    || (brandIds.contains("|" + beLongKey + "\n") && !TextUtils.isEmptyOrOnlyWhiteSpace(beLongKey))) {
//                只正常产品
//                只显示产品类型为01的产品(产品类型：01：正常产品；02：赠品)
                if (!"01".equals(productV1Entity.getProductTypeKey())) {
                    continue;
                }
                // Selected products go to the front, in reverse scan order. If A and then B are
                // both selected, the list starts B, A, followed by the unselected products in
                // original order.
                if (mSellProductAdapter.getSelectedProductSkuAndStatusList()
                        .contains(productV1Entity.getSKU() + productV1Entity.getStockSatus())) {
                    sellProductEntities.add(0, productV1Entity);
                } else {
                    sellProductEntities.add(productV1Entity);
                }
            }
        }
        // Only the shown items are replaced; the originals stay for later searches.
        mSellProductAdapter.setItems(sellProductEntities);
        mSellProductAdapter.refresh();
    }

    /**
     * 搜索收藏产品
     */
    private void searchFavoriteProduct() {
        if (mSellProductAdapter.getOriginaItems() == null
                || mSellProductAdapter.getOriginaItems().isEmpty()) {
            return;
        }
        // Favorite SKUs for the last logged-in account, read from the database on each switch to
        // this tab.
        List<String> favoriteSkus = DBHelper.getStringList(DBHelper.getCursor(R.string.get_favorite_product_sku, new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()}));

        List<ProductV1Entity> sellProductEntities = new LinkedList<ProductV1Entity>();
        for (ProductV1Entity productV1Entity : mSellProductAdapter.getOriginaItems()) {
            if (searchIsNotMatched(productV1Entity)) {
                continue;
            }

            // Matches by SKU alone, so every stock status of a favorite SKU is shown.
            if (favoriteSkus.contains(productV1Entity.getSKU())) {
                if (mSellProductAdapter.getSelectedProductSkuAndStatusList()
                        .contains(productV1Entity.getSKU() + productV1Entity.getStockSatus())) {
                    sellProductEntities.add(0, productV1Entity);
                } else {
                    sellProductEntities.add(productV1Entity);
                }

            }
        }
        mSellProductAdapter.setItems(sellProductEntities);
        mSellProductAdapter.refresh();
    }

    /**
     * 搜索赠品产品
     */
    private void searchGiftProduct() {
        if (mSellProductAdapter.getOriginaItems() == null
                || mSellProductAdapter.getOriginaItems().isEmpty()) {
            return;
        }
        List<ProductV1Entity> sellProductEntities = new LinkedList<ProductV1Entity>();
        for (ProductV1Entity productV1Entity : mSellProductAdapter.getOriginaItems()) {
            if (searchIsNotMatched(productV1Entity)) {
                continue;
            }

            // Only products whose type key is "02" are listed here.
            if ("02".equals(productV1Entity.getProductTypeKey())) {
                if (mSellProductAdapter.getSelectedProductSkuAndStatusList()
                        .contains(productV1Entity.getSKU() + productV1Entity.getStockSatus())) {
                    sellProductEntities.add(0, productV1Entity);
                } else {
                    sellProductEntities.add(productV1Entity);
                }
            }
        }
        mSellProductAdapter.setItems(sellProductEntities);
        mSellProductAdapter.refresh();
    }

    /**
     * Switching the result radio on triggers onCheckedChanged for the result tab, which also calls
     * searchAllProduct.
     */
    private final TextWatcher mSearchTextWatch = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable s) {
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

    /**
     * Returns true to exclude a product. Two gates apply. In the JXS dev build, a product is
     * excluded when there is no factory or when the factory lacks the SKU. When dealer control is
     * on, a product is excluded when the dealer is blank or the dealer's customer group lacks the
     * SKU.
     */
    private boolean searchIsNotMatched(ProductV1Entity productV1Entity) {
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS()) {
            if (mSelectedFactoryId == null) {
                return true;
            } else {
                if (!RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mSelectedFactoryId, productV1Entity.getSKU())){
                    return true;
                }
            }
        }
        if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
            if (isNeedCtrlByDealerId) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealerId)) {
                    return true;
                }
                if (RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(getProductCustomerGroupdIdFinal(),
                        mSelectedDealerId, productV1Entity.getSKU())) {
                    return true;
                }
            }
        }
        // Products pass when neither gate applies, which covers most builds and lessees.
        return false;
    }
}
