/*
 * Lets the user pick products to add to an order and returns the picked ones to the caller as a
 * parcelable list with RESULT_OK. initData builds the product list from the stock DAO for the
 * visited customer, leaves out product and stock-status pairs that the caller already passed in,
 * and loads the brand tree plus the first-level brands saved in VSfaConfig. initView wires the
 * views, clicks the "All" brand entry and runs a first search. Filter state lives in view tags:
 * the brand list's tag holds node keys, and the radio group's tag holds "02", "03" or null.
 * searchProduct reads those tags and the keyword into the adapter's filter, and the filter
 * listener closes the waiting dialog that the search opened.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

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

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v110v.vehicle.adapter.VehicleSelectOrderProductAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectBrandOrSeriseAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * Serves as its own click, list-item and tab-change listener, so every handler below dispatches on
 * view or checked id.
 */
public class VehicleOrderSelectProductActivity extends VSfaBaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The same key reads the already-chosen list from the launching intent and carries the new
     * picks back in the result intent.
     */
    public static final String INTENT_KEY_OBJLST_SELECTED_PRODUCT_ENTITY_LIST = "ProductData";
    public static final String INTENT_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED = "产品客户组id";
    public static final String INTENT_KEY_STR_CUSTOMER_ID = "拜访的客户ID";

    private RadioButton btnResult;
    private Button btnSelectBrand;
    private ListView lvBrandsOrSeries;
    private RadioGroup radioGroup1;
    private EditText edtKeyWord;
    private ListView lvProducts;

    /**
     * Backs mBrandOrSeriseAdapter: a synthetic "All" entry at index 0, then the children of each
     * selected first-level brand.
     */
    private final List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<SCM05_LesseeTreeEntity>();
    /**
     * Every tree entry from getPinPaiXiLieFenLeiList; offered as the choices in the brand dialog.
     */
    private final List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<SCM05_LesseeTreeEntity>();
    /**
     * Subset of mPinPaiXiLieFenLeiList whose node keys are in the saved config list; replaced
     * whenever the brand dialog confirms.
     */
    private final List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<SCM05_LesseeTreeEntity>();

    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;
    /**
     * Backing list shared with mAdapter; filled in initData, after which rows are toggled in
     * place.
     */
    private final List<OrderProductEntity> mProductEntities = new ArrayList<OrderProductEntity>();
    private VehicleSelectOrderProductAdapter mAdapter;

    private String getCustomerId() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_ID));
    }

    public final String getProductCustomerGroupIdDownloaded() {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_02_PRODUCT_DOWNLOADED));
    }

    @Override
    protected void initData() {
        final List<StockProductEntity> entityList = new StockProductEntity.Dao(this).getAllSaleProductListForCustomer(getCustomerId(), getProductCustomerGroupIdDownloaded());
        final List<String> productStockList = new ArrayList<>();

        // Products the caller already has are matched by product ID concatenated with stock
        // status. For example, "P1" with status "A" gives "P1A", so P1 with another status is
        // still offered.
        final List<OrderProductEntity> productEntities = this.getIntent().getParcelableArrayListExtra(INTENT_KEY_OBJLST_SELECTED_PRODUCT_ENTITY_LIST);
        if (null != productEntities && productEntities.size() > 0) {
            for (OrderProductEntity productEntity : productEntities) {
                productStockList.add(productEntity.getProductID()+productEntity.getStockSatus());
            }
        }
        // Clearing first means a second initData call rebuilds the list instead of appending
        // duplicates.
        mProductEntities.clear();
        for (StockProductEntity entity : entityList) {
            if (!productStockList.contains(entity.getProductID()+entity.getStockSatus())) {
                final OrderProductEntity orderProductEntity = OrderProductEntity.newEntity(entity);
                mProductEntities.add(orderProductEntity);
            }
        }

        final SCM05_LesseeTreeEntity.Dao scm05LesseeTreeEntityDao = new SCM05_LesseeTreeEntity.Dao(this);
        final List<SCM05_LesseeTreeEntity> entities = scm05LesseeTreeEntityDao.getPinPaiXiLieFenLeiList();
        if (entities != null && entities.size() > 0) {
            mPinPaiXiLieFenLeiList.addAll(entities);
        }
        /** 过滤出来符合条件的一级品牌，它们对应的子二级品牌即为 品牌及类别 的筛选条件 */
        final List<String> selectUsingFirstProductBrandList = VSfaConfig.getSelectUsingFirstProductBrandList();
        for (SCM05_LesseeTreeEntity entity : mPinPaiXiLieFenLeiList) {
            // Restores the user's brand choice from the previous session by matching node keys
            // against the saved list.
            if (selectUsingFirstProductBrandList.contains(entity.getNodeKey())) {
                mSelectedFirstBrandList.add(entity);
            }
        }

        initShowProductBrand();
    }

    /**
     * Rebuilds mProductBrandList in place, because the brand adapter holds this same list
     * instance.
     */
    private void initShowProductBrand() {
        mProductBrandList.clear();
        // The head entry's children are set to the selected first-level brands, so clicking "All"
        // gathers node keys across all of them.
        SCM05_LesseeTreeEntity headEntity = new SCM05_LesseeTreeEntity();
        headEntity.setNodeName(getString(R.string.label_All));
        List<SCM05_LesseeTreeEntity> secondBrandList = headEntity.getChilds();
        // A freshly built entity may have no child list yet.
        if(secondBrandList == null) {
            secondBrandList = new ArrayList<>();
        }
        for (SCM05_LesseeTreeEntity modelBrand : mSelectedFirstBrandList) {
            secondBrandList.add(modelBrand);
            final List<SCM05_LesseeTreeEntity> childs = modelBrand.getChilds();
            if(childs != null){
                // Only the second-level children are listed, and the first-level brands appear
                // only under the head entry.
                mProductBrandList.addAll(childs);
            }
        }
        headEntity.setChilds(secondBrandList);
        // Inserted at index 0 so that the position-0 clicks elsewhere always select "All".
        mProductBrandList.add(0, headEntity);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.add_select_product_activity);
        //region 添加顶部返回按钮代码
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_text_AddProduct);
        //endregion
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
        btnResult = (RadioButton) findViewById(R.id.btnResult);
        btnResult.setOnClickListener(this);
        findViewById(R.id.btnScanCode).setOnClickListener(this);
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        // Keyword edits go through mSearchTextWatch, which switches to the Result tab and
        // searches.
        edtKeyWord.addTextChangedListener(mSearchTextWatch);

        //region 管理品牌
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        //end endregion 管理品牌

        //region 选择品牌与品牌类别
        RadioButton favorite = (RadioButton) findViewById(R.id.btnFavorite);
        favorite.setOnClickListener(this);
        favorite.setVisibility(View.VISIBLE);

        RadioButton gift = (RadioButton) findViewById(R.id.btnGift);
        gift.setOnClickListener(this);

        RadioButton produck = (RadioButton) findViewById(R.id.btnProduct);
        produck.setOnClickListener(this);
        produck.setChecked(true);
        Button btnOK = (Button)findViewById(R.id.btnSave);
        btnOK.setText(R.string.label_add);
        btnOK.setOnClickListener(this);

        this.lvBrandsOrSeries = (ListView) this.findViewById(R.id.lv_condition);
        this.lvBrandsOrSeries.setOnItemClickListener(this);
        // Shares mProductBrandList, so rebuilding that list shows after the adapter refreshes.
        mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext, mProductBrandList);
        this.lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter);

        // Shares mProductEntities; the selected flag is stored on each entity, and the save button
        // reads the adapter's selected map.
        mAdapter = new VehicleSelectOrderProductAdapter(this,  mProductEntities);
        mAdapter.setFilterListener(new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // Pairs with showWaitingDialog in searchProduct, so the dialog closes once
                // filtering finishes.
                hideWaitingDialog();
            }
        });
        this.lvProducts = (ListView) this.findViewById(R.id.lv_product);
        this.lvProducts.setAdapter(mAdapter);
        this.lvProducts.setOnItemClickListener(this);

        //默认选择当前品牌为"全部"
        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
        searchProduct();
        //end endregion 选择品牌与品牌类别

    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation and finishes without setting a result, so the caller gets no
        // product list.
        new AlertDialog.Builder(this).setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitWarningMsg)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Result tab: brand and type/favorite tags are cleared, leaving only the keyword to
            // filter.
            case R.id.btnResult:
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                radioGroup1.setTag(null);
                btnSelectBrand.setVisibility(View.GONE);

                searchProduct();
                break;
            case R.id.btnProduct:
                hideSoftKeyboard();
                radioGroup1.setTag(null);
                // The watcher is detached while the text is cleared, so the clear does not fire
                // afterTextChangedEx, which would check the Result tab and search.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                btnSelectBrand.setVisibility(View.VISIBLE);
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                // Rebuilds the brand list, then re-selects "All"; that click runs the search for
                // this tab.
                initShowProductBrand();
                lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
                break;
            case R.id.btnGift:
                hideSoftKeyboard();
                lvBrandsOrSeries.setTag(null);
                // "02" reaches searchProduct as the product-type filter.
                radioGroup1.setTag("02");
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);

                searchProduct();
                break;
            // Unlike the Product and Gift tabs, this tab keeps the keyword text, so it filters
            // together with the "03" favorite tag.
            case R.id.btnFavorite:
                hideSoftKeyboard();
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                radioGroup1.setTag("03");
                btnSelectBrand.setVisibility(View.GONE);

                searchProduct();
                break;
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
            case R.id.btnSave:
                // Result holds the values of the adapter's selected map; the cast works because a
                // new ArrayList is built here.
                List<OrderProductEntity> orderProductEntityList = new ArrayList<>(mAdapter.getSelectOrderProductEntityMap().values());
                Intent data = new Intent();
                data.putParcelableArrayListExtra(INTENT_KEY_OBJLST_SELECTED_PRODUCT_ENTITY_LIST,(ArrayList<OrderProductEntity>)orderProductEntityList);
                setResult(RESULT_OK,data);
                finish();
                break;
            case R.id.btnScanCode:
                //调用扫码程序
                QrScanHelper.startForResult(this, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            edtKeyWord.setText(QrScanHelper.onResult(resultCode, data));
                            // Puts the cursor after the inserted text.
                            edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
                        }
                    }
                });
                break;
            case R.id.btnSelectBrand:
                // Pre-checked items are those in mSelectedFirstBrandList, compared by node key
                // rather than object identity.
                MessageUtils.showMultiChoiceListDialog(this,
                        getString(R.string.text_label_choosePinpai),
                        mPinPaiXiLieFenLeiList,
                        mSelectedFirstBrandList,
                        new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public boolean equals(SCM05_LesseeTreeEntity item1, SCM05_LesseeTreeEntity item2) {
                                return item1.getNodeKey().equals(item2.getNodeKey());
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> entityList) {
                                mSelectedFirstBrandList.clear();

                                List<String> keyList = new ArrayList<>();

                                // Selecting nothing leaves an empty brand list, and only the "All"
                                // entry remains.
                                if (entityList != null) {
                                    mSelectedFirstBrandList.addAll(entityList);
                                }
                                for (SCM05_LesseeTreeEntity entity : mSelectedFirstBrandList) {
                                    keyList.add(entity.getNodeKey());
                                }
                                // Persisted so the next initData restores this choice.
                                VSfaConfig.setSelectUsingFirstProductBrandList(keyList);
                                initShowProductBrand();
                                // The "All" click resets the brand filter and searches with the
                                // new brand set.
                                lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
                            }
                        });


                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        if (parent == lvBrandsOrSeries) {
            // Marks the clicked row and stores its node keys in the list's tag, where
            // searchProduct reads them as the brand filter.
            mBrandOrSeriseAdapter.setSelected(position);
            final SCM05_LesseeTreeEntity item = mBrandOrSeriseAdapter.getItem(position);
            //目的用于给品牌品牌筛选
            lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(item));

            mBrandOrSeriseAdapter.refresh();
            // Refreshes both lists before filtering so the highlight and rows redraw at once.
            mAdapter.refresh();
            searchProduct();
        } else if (parent == lvProducts) {
            OrderProductEntity item = mAdapter.getItem(position);
            // A null item is ignored so a click on a stale position does nothing.
            if (item == null) {
                return;
            }
            // Toggles selection on the entity itself, so the choice stays set while the filter
            // hides and shows rows.
            if (item.isSelected()) {
                item.setSelected(false);
            } else {
                item.setSelected(true);
            }
            mAdapter.refresh();
        }
    }

    private void searchProduct() {
        final String filterBrand = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        final String filterKeyword = TextUtils.valueOfNoNull(edtKeyWord.getText());
        final String tag = TextUtils.valueOfNoNull(radioGroup1.getTag());

        // "03" 为常用商品,其余标签按商品类型筛选
        String filterProductType = "";
        // Splits the tab tag into two filters: "03" gives type "" and favorite "03", "02" gives
        // type "02" and favorite "", and an empty tag leaves both empty.
        String filterProductCollect = "03".equals(tag)?tag:"";
        if (!filterProductCollect.equals(tag))
        {
            filterProductType=tag;
        }
        // Closed by the filter listener set in initView.
        showWaitingDialog(R.string.info_searching);
        mAdapter.filter(filterBrand,//品牌
                        filterKeyword,//关键字
                        filterProductType,//商品类型
                        filterProductCollect//常用商品
        );
    }

    /**
     * Only afterTextChangedEx does work; the other two callbacks are left empty.
     */
    private final TextWatcher mSearchTextWatch = new DebounceHelper.TextWatcherEx() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChangedEx(Editable editable) {
            // Switches to the Result tab first so the keyword search runs without brand or tab
            // filters.
            btnResult.setChecked(true);
            searchProduct();
        }

    };

}
