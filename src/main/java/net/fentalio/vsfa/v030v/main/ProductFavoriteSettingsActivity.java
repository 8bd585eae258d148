/*
 * Lets the user pick products that are not favorites yet and append them to the favorites list.
 * initData loads those products and the brand tree, narrowed to the top-level brands saved in
 * VSfaConfig, and initView wires the lists and runs a first search. Every search reads three
 * filters: the brand row's node keys kept as the brand list's tag, the keyword text, and a
 * product-type code kept as the radio group's tag. Each tab switch, brand click or keyword change
 * rewrites these and calls searchProduct. Save renumbers all favorites, writes them and queues
 * them for upload.
 */
package net.fentalio.vsfa.v030v.main;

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

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v010v.login.LoginEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v110v.vehicle.adapter.VehicleSelectOrderProductAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectBrandOrSeriseAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

public class ProductFavoriteSettingsActivity extends VSfaBaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private Button btnSelectBrand;
    private EditText edtKeyWord;
    private RadioGroup radioGroup1;
    private ListView lvBrandsOrSeries;
    private ListView lvProducts;
    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;
    private VehicleSelectOrderProductAdapter mOrderProductAdapter;
    private RadioButton btnResult;

    /**
     * Rows of the brand list: a synthetic "All" node first, then the children of every selected
     * top-level brand.
     */
    private List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();//品牌列表
    /**
     * Full brand/series classification list from the database; these are the choices offered in
     * the brand dialog.
     */
    private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList=new ArrayList<>();
    /**
     * Top-level brands the user chose; restored from saved node keys in initData and replaced from
     * the brand dialog.
     */
    private List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<>();
    /**
     * Backing list for the product adapter.
     */
    private List<OrderProductEntity> mOrderProductEntityLists= new ArrayList<>();


    //初始化数据
    @Override
    protected void initData() {
        mOrderProductEntityLists.clear();
        // Only products that are not already favorites are loaded, so the list offers only new
        // ones to add.
        for(StockProductEntity entity:new StockProductEntity.Dao(this).getAllNotFavoriteProductList()){
            mOrderProductEntityLists.add(OrderProductEntity.newEntity(entity));
        }
        mPinPaiXiLieFenLeiList = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();
        List<String> selectUsingFirstProductBrandList = VSfaConfig.getSelectUsingFirstProductBrandList();
        if (selectUsingFirstProductBrandList != null) {
            for (SCM05_LesseeTreeEntity entity : mPinPaiXiLieFenLeiList) {
                // A saved key with no matching node in the loaded tree is skipped.
                if (selectUsingFirstProductBrandList.contains(entity.getNodeKey())) {
                    mSelectedFirstBrandList.add(entity);
                }
            }
        }
        initShowProductBrand();
    }
    /**
     * The "All" node gets the selected brands as its children, so choosing it filters on every key
     * under them. Example: brands A (series a1, a2) and B (series b1) give the rows All, a1, a2,
     * b1.
     */
    private void initShowProductBrand(){
        mProductBrandList.clear();
        /*添加品牌列表*/
        SCM05_LesseeTreeEntity entity = new SCM05_LesseeTreeEntity();
        entity.setNodeName(getString(R.string.label_All));
        List<SCM05_LesseeTreeEntity> childs = entity.getChilds();
        if (childs == null) {
            childs = new ArrayList<>();
        }
        for (SCM05_LesseeTreeEntity entity1 : mSelectedFirstBrandList) {
            childs.add(entity1);
            List<SCM05_LesseeTreeEntity> childs1 = entity1.getChilds();
            if (childs1 != null) {
                mProductBrandList.addAll(childs1);
            }
        }
        entity.setChilds(childs);
        // Inserted at index 0 after the loop, so "All" is always the first row, the row initView
        // and the product tab select.
        mProductBrandList.add(0, entity);
    }

    //初始化界面
    @Override
    protected void initView() {
        setContentView(R.layout.add_select_product_activity);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_text_AddProduct);
        findViewById(R.id.btnScanCode).setOnClickListener(this);
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        RadioButton btnProduct = (RadioButton) findViewById(R.id.btnProduct);
        btnProduct.setOnClickListener(this);
        {
            // Checked before radioGroup1 gets its listener at the end of initView, so this does
            // not call onCheckedChanged; the first search comes from the calls at the end.
            btnProduct.setChecked(true);
            findViewById(R.id.btnGift).setOnClickListener(this);
        }
        btnResult = (RadioButton) findViewById(R.id.btnResult);
        btnResult.setOnClickListener(this);
        Button mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnSave.setText(R.string.label_add);
        mBtnSave.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        /*品牌列表*/
        mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(this, mProductBrandList);
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter);
        lvBrandsOrSeries.setOnItemClickListener(this);
        mOrderProductAdapter = new VehicleSelectOrderProductAdapter(this, mOrderProductEntityLists);
        // Closes the waiting dialog that searchProduct opens, once the adapter's filter completes.
        mOrderProductAdapter.setFilterListener(new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                hideWaitingDialog();
            }
        });
        lvProducts = (ListView) findViewById(R.id.lv_product);
        lvProducts.setAdapter(mOrderProductAdapter);
        lvProducts.setOnItemClickListener(this);
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        edtKeyWord.addTextChangedListener(mTextWatchCode);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
        // Simulates a tap on the "All" row so onItemClick sets the brand tag and selects that row;
        // searchProduct then runs with the tag in place.
        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
        searchProduct();
    }

    /**
     * Request code for the scanner started from btnScanCode.
     */
    public static final int INTENT_BAR_CODE_NUM = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码后得到的条码
        if (resultCode == RESULT_OK && data != null) {
            // Writing the scanned code into the keyword box fires the text watcher, which switches
            // to the result tab and searches; the caret is then moved to the end.
            String result = QrScanHelper.onResult(requestCode, resultCode, data);
            edtKeyWord.setText(result);
            edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
        }
    }

    /**
     * Keyword watcher; only afterTextChangedEx does any work.
     */
    private final TextWatcher mTextWatchCode = new DebounceHelper.TextWatcherEx() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChangedEx(Editable s) {
            //输入关键字后切换到搜索结果并搜索
            btnResult.setChecked(true);
            // Checking btnResult calls onCheckedChanged when the tab actually changes, which
            // searches as well; if the result tab was already on, this call is the only search.
            searchProduct();
        }
    };

    /**
     * Appends the chosen products after the existing favorites and renumbers the whole list.
     * Example: 3 existing favorites and 2 selected products give orders "0" to "4", the new ones
     * getting "3" and "4". Every favorite is saved and queued again, not only the new ones.
     */
    public void addProducttoFavorite() {
        ProductFavoriteEntity_MS221.Dao dao = new ProductFavoriteEntity_MS221.Dao(this);
        Map<String, OrderProductEntity> selectOrderProductEntityMap = mOrderProductAdapter.getSelectOrderProductEntityMap();
        List<ProductFavoriteEntity_MS221> allProductFavoriteList = dao.getAllProductFavoriteList();
        for(OrderProductEntity entity:selectOrderProductEntityMap.values()){
            LoginEntity lastLoginEntity = VSfaConfig.getLastLoginEntity();
            // Each new favorite is keyed by product ID and stamped with the last logged-in
            // account.
            ProductFavoriteEntity_MS221 productFavoriteEntity = new ProductFavoriteEntity_MS221(entity.getProductID());
            productFavoriteEntity.setAccountID(lastLoginEntity.getAccountID());
            allProductFavoriteList.add(productFavoriteEntity);
        }
        String logID = RandomUtils.getRrandomUUID();
        for(int i =0;i<allProductFavoriteList.size();i++){
            ProductFavoriteEntity_MS221 productFavoriteEntity = allProductFavoriteList.get(i);
            productFavoriteEntity.setOrder(String.valueOf(i));
            dao.save(productFavoriteEntity);
            // All rows share one logID, so the single upload service started below carries them
            // together.
            SyncTaskManager.createUploadData(this,logID,"MS221_AccountOftenProduct",productFavoriteEntity.getTID());
        }
        SyncService.startUploadDataService(this, "ProductFavorite",logID);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; "yes" finishes without calling addProducttoFavorite, so the
        // picks are discarded.
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitWarningMsg)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.btnProduct:
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                // The brand list is rebuilt and the "All" row is selected again, so the brand tag
                // matches the row shown as selected.
                initShowProductBrand();
                mBrandOrSeriseAdapter.setSelected(0);
                lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(mBrandOrSeriseAdapter.getItem(0)));
                mBrandOrSeriseAdapter.refresh();
                radioGroup1.setTag(null);
                // The watcher is detached while the keyword is cleared; otherwise clearing it
                // would switch to the result tab and start an extra search.
                edtKeyWord.removeTextChangedListener(mTextWatchCode);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mTextWatchCode);
                btnSelectBrand.setVisibility(View.VISIBLE);
                searchProduct();
                break;
            case R.id.btnGift:
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                // Type code used as the filter while the gift tab is on; the product and result
                // tabs clear it.
                radioGroup1.setTag("02");
                edtKeyWord.removeTextChangedListener(mTextWatchCode);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mTextWatchCode);
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
                break;

            // The result tab keeps the keyword and drops the brand and type filters, so it
            // searches on text alone.
            case R.id.btnResult:
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                radioGroup1.setTag(null);
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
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
                QrScanHelper.startForResult(this, INTENT_BAR_CODE_NUM);
                break;
            case R.id.btnSelectBrand:
                //选择品牌
                MessageUtils.showMultiChoiceListDialog(this, getString(R.string.text_label_choosePinpai), mPinPaiXiLieFenLeiList, mSelectedFirstBrandList, new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                    @Override
                    public boolean equals(SCM05_LesseeTreeEntity o, SCM05_LesseeTreeEntity o2) {
                        return o.getNodeKey().equals(o2.getNodeKey());
                    }
                }, new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                    @Override
                    public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> selectedItems) {
                        mSelectedFirstBrandList.clear();
                        List<String> mUsingFirstProductBrandList = new ArrayList<>();
                        if (selectedItems != null) {
                            mSelectedFirstBrandList.addAll(selectedItems);
                        }
                        for (SCM05_LesseeTreeEntity entity : mSelectedFirstBrandList) {
                            mUsingFirstProductBrandList.add(entity.getNodeKey());
                        }
                        // Persisted so initData restores the same brands the next time the screen
                        // opens.
                        VSfaConfig.setSelectUsingFirstProductBrandList(mUsingFirstProductBrandList);
                        initShowProductBrand();
                        mBrandOrSeriseAdapter.refilter();
                    }
                });
                break;

            case R.id.btnSave:
                // Saves before finishing, bypassing the exit confirmation in onBackPressed.
                addProducttoFavorite();
                finish();
                break;


        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        // Brand row: the tag gets every node key under the clicked node, for "All" the keys under
        // all selected brands.
        if (parent == lvBrandsOrSeries) {
            mBrandOrSeriseAdapter.setSelected(position);
            SCM05_LesseeTreeEntity seriseAll = mBrandOrSeriseAdapter.getItem(position);
            lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(seriseAll));
            mBrandOrSeriseAdapter.refresh();
            mOrderProductAdapter.refresh();
            searchProduct();
        } else if (parent == lvProducts) {
            // Product row: flips the row's selected flag, then redraws the list.
            if (mOrderProductAdapter.getItem(position).isSelected()) {
                mOrderProductAdapter.getItem(position).setSelected(false);
            } else {
                mOrderProductAdapter.getItem(position).setSelected(true);
            }
            mOrderProductAdapter.refresh();
        }
    }

    private void searchProduct() {
        // The dialog closes in the filter listener set in initView; each filter value passes
        // through TextUtils.valueOfNoNull because the tags can be null.
        showWaitingDialog(R.string.info_searching);
        String productBrandKey = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        String productSearchText = TextUtils.valueOfNoNull(edtKeyWord.getText());
        String productTypeKey = TextUtils.valueOfNoNull(radioGroup1.getTag());
        mOrderProductAdapter.filter(
                productBrandKey,
                productSearchText,
                productTypeKey,
                null);
    }
}
