/*
 * Runs a product picker screen that lists stock entities, lets the user narrow them by brand,
 * favorite, gift, ticket or keyword tabs, and returns the chosen SKU-plus-status keys. initData
 * loads the entities from the subclass, seeds the adapter's selection from the intent and builds
 * the brand list. initView wires the views and simulates a click on the first brand row, so the
 * list starts from the "All" entry. Every tab search rebuilds the adapter items from its original
 * items and puts already selected entries first. The adapter's selected list is the shared state
 * that Save returns.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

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
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;

public abstract class SelectProductActivity_MPU_Base extends VSfaBaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extra key used both for the incoming selection and for the result returned on Save.
     */
    public static final String EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST = "INTENT_KEY_SELCTED_PRODUCTS";

    protected SelectProductAdapter_MPU_Base mAdapter;
    protected Button btnSelectBrand;
    protected ListView lvBrandsOrSeries;
    protected EditText edtKeyWord;
    protected SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;
    /**
     * Rows of the brand list view: a synthetic "All" entry at index 0, followed by the children of
     * each picked brand.
     */
    protected final List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();
    /**
     * Every brand node from the DAO; these are the choices offered in the brand dialog.
     */
    protected final List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<>();
    /**
     * First-level brands the user has picked; seeded from VSfaConfig and replaced by the brand
     * dialog.
     */
    protected final List<SCM05_LesseeTreeEntity> mSelectedFirstBrandList = new ArrayList<>();
    protected final List<ProductSKUStockEntity> mProductEntities = new ArrayList<>();
    protected RadioButton btnResult;

    protected abstract SelectProductAdapter_MPU_Base initData_getAdapter();

    /**
     * When true, entities the caller already selected are dropped from the list and the selection
     * is emptied, so Save returns only items picked on this screen.
     */
    protected abstract boolean initData_isNeedRemoveOldSelectedItemsAndOnlyReturnNewSelectedItems();

    protected abstract Collection<ProductSKUStockEntity>  initData_getProductEntityList();

    /**
     * Subclasses return true to show the ticket tab, which lists type "03" products.
     */
    protected boolean initView_isNeedShowType03TicketProductTabView(){return false;}

    @Override
    protected void initData() {
        // Entities are loaded before the adapter is created because the subclasses build their
        // adapter on mProductEntities.
        mProductEntities.addAll(initData_getProductEntityList());
        mAdapter = initData_getAdapter();
        // Cleared before copying in the caller's list, so the selection holds only the caller's
        // keys.
        mAdapter.getSelectedProductSkuAndStatusList().clear();

        List<String> alreadySelectedProductSkuAndStatusList = this.getIntent().getStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
        if(alreadySelectedProductSkuAndStatusList != null && alreadySelectedProductSkuAndStatusList.size() > 0){
            mAdapter.getSelectedProductSkuAndStatusList().addAll(alreadySelectedProductSkuAndStatusList);
        }
        // Example: an incoming key "P100A" removes the entity with SKU "P100" and stock status
        // "A", while the same SKU with status "B" stays; the selection is then cleared.
        if(initData_isNeedRemoveOldSelectedItemsAndOnlyReturnNewSelectedItems()) {
            for (Iterator<ProductSKUStockEntity> i = mProductEntities.iterator(); i.hasNext(); ) {
                ProductSKUStockEntity entity = i.next();
                if (mAdapter.getSelectedProductSkuAndStatusList().contains(entity.getSKU() + entity.getStockStatus())) {
                    i.remove();
                }
            }
            mAdapter.getSelectedProductSkuAndStatusList().clear();
        }
        List<SCM05_LesseeTreeEntity> pinpailist = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();
        if(pinpailist != null && pinpailist.size() > 0){
            mPinPaiXiLieFenLeiList.addAll(pinpailist);
        }

        // Restores the brands picked earlier through the brand dialog by matching stored node keys
        // against the DAO list; a stored key with no matching node is ignored.
        List<String> selectUsingFirstProductBrandKeyList = VSfaConfig.getSelectUsingFirstProductBrandList();
        for(SCM05_LesseeTreeEntity entity:mPinPaiXiLieFenLeiList){
            if(selectUsingFirstProductBrandKeyList.contains(entity.getNodeKey())) {
                mSelectedFirstBrandList.add(entity);
            }
        }
        initShowProductBrand();

    }

    /**
     * Rebuilds mProductBrandList; it is called from initData, on the product tab and after the
     * brand dialog. Example: two picked brands with three and two children give six rows, with
     * "All" first, and "All"'s children are the two brands.
     */
    private void initShowProductBrand() {
        mProductBrandList.clear();
        SCM05_LesseeTreeEntity allitem = new SCM05_LesseeTreeEntity();
        allitem.setNodeName(this.getString(R.string.label_All));
        List<SCM05_LesseeTreeEntity> childs = allitem.getChilds();
        if(childs == null){
            childs = new ArrayList<>();
        }
        for(SCM05_LesseeTreeEntity brand:mSelectedFirstBrandList){
            childs.add(brand);
            List<SCM05_LesseeTreeEntity> productlist = brand.getChilds();
            if(productlist != null) {
                mProductBrandList.addAll(productlist);
            }
        }

        allitem.setChilds(childs);
        // "All" must sit at index 0 because initView and the brand dialog simulate a click on row
        // 0 to start from every type "01" product.
        mProductBrandList.add(0,allitem);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.add_select_product_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_text_AddProduct);
        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
        findViewById(R.id.btnTicketProduct).setVisibility(initView_isNeedShowType03TicketProductTabView() ? View.VISIBLE : View.GONE);
        btnResult = (RadioButton) findViewById(R.id.btnResult);
        findViewById(R.id.btnScanCode).setOnClickListener(this);
        edtKeyWord = ((EditText) findViewById(R.id.edt_keywork));
        edtKeyWord.addTextChangedListener(mSearchTextWatch);
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        findViewById(R.id.btnFavorite).setVisibility(View.VISIBLE);
        ((RadioButton) findViewById(R.id.btnProduct)).setChecked(true);
        findViewById(R.id.btnSave).setOnClickListener(this);
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setOnItemClickListener(this);
        mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext,mProductBrandList);
        lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter);

        // mAdapter comes from initData, so initData must have run before this.
        getListView(R.id.lv_product).setAdapter(mAdapter);
        View view0 = mBrandOrSeriseAdapter.getView(0, null, null);//出现的第一个LisView的Item
        // This goes through onItemClick, which stores the "All" node keys in the list view tag and
        // runs searchBrandProduct to fill the product list.
        lvBrandsOrSeries.performItemClick(view0, 0, mBrandOrSeriseAdapter.getItemId(0));//模拟点击第一个Item
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation and then finishes without setting a result, so nothing
        // selected here is returned.
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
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
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Each tab rebuilds the product list from the adapter's original items; the brand list and
        // brand button are shown only on the product tab.
        switch (checkId) {
            case R.id.btnFavorite:
                this.hideSoftKeyboard();
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchFavoriteProduct();
                break;
            case R.id.btnGift:
                this.hideSoftKeyboard();
                // The watcher is detached while clearing the keyword. Otherwise the change would
                // check the result tab and run a keyword search instead of this tab's search.
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);

                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchGiftProduct();
                break;
            case R.id.btnProduct:
                this.hideSoftKeyboard();
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);

                btnSelectBrand.setVisibility(View.VISIBLE);
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                // Rebuilt so the rows match mSelectedFirstBrandList; the tag from the last row
                // click still drives searchBrandProduct.
                initShowProductBrand();
                searchBrandProduct();
                break;
            // Reached from the keyword watcher as well as from a direct tap; the keyword is kept
            // and filtered through the adapter.
            case R.id.btnResult:
                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchAllProduct();
                break;

            case R.id.btnTicketProduct:
                this.hideSoftKeyboard();
                edtKeyWord.removeTextChangedListener(mSearchTextWatch);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(mSearchTextWatch);

                lvBrandsOrSeries.setVisibility(View.GONE);
                btnSelectBrand.setVisibility(View.GONE);
                searchTicketProduct();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        this.hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnSave:
                Intent intent = new Intent();
                // In the subclasses that remove old items, this list holds only items picked on
                // this screen. The cast needs the adapter's list to be an ArrayList.
                intent.putStringArrayListExtra(EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,(ArrayList<String>)mAdapter.getSelectedProductSkuAndStatusList());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnScanCode:
                QrScanHelper.startForResult(SelectProductActivity_MPU_Base.this, new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        // Setting the scanned text fires the keyword watcher, which switches to
                        // the result tab and searches; the cursor is then moved to the end.
                        edtKeyWord.setText(QrScanHelper.onResult(requestCode, data));
                        edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
                    }
                });
                break;
            case R.id.btnSelectBrand:
                MessageUtils.showMultiChoiceListDialog(this, this.getString(R.string.text_label_choosePinpai),
                        mPinPaiXiLieFenLeiList, mSelectedFirstBrandList, new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public boolean equals(SCM05_LesseeTreeEntity item1, SCM05_LesseeTreeEntity item2) {
                                return item1.getNodeKey().equals(item2.getNodeKey());
                            }
                        },new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> items) {
                                mSelectedFirstBrandList.clear();
                                List<String> selectedNodeKeyList = new ArrayList<>();
                                if(items != null) {
                                    mSelectedFirstBrandList.addAll(items);
                                }
                                for(SCM05_LesseeTreeEntity entity:mSelectedFirstBrandList){
                                    selectedNodeKeyList.add(entity.getNodeKey());
                                }

                                // Stored so that the next initData preselects the same brands.
                                VSfaConfig.setSelectUsingFirstProductBrandList(selectedNodeKeyList);
                                initShowProductBrand();
                                // The rebuilt rows are shown starting from "All" again, which
                                // reapplies the brand filter.
                                View view0 = mBrandOrSeriseAdapter.getView(0, null, null);//出现的第一个LisView的Item
                                lvBrandsOrSeries.performItemClick(view0, 0, mBrandOrSeriseAdapter.getItemId(0));//模拟点击第一个Item
                            }
                        });
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.hideSoftKeyboard();
        mBrandOrSeriseAdapter.setSelected(position);
        SCM05_LesseeTreeEntity item = mBrandOrSeriseAdapter.getItem(position);
        // The tag carries the node keys of the clicked row, which searchBrandProduct reads.
        lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(item));
        mBrandOrSeriseAdapter.refresh();
        searchBrandProduct();
    }

    private void searchAllProduct() {
        SelectProductActivity_MPU_Base.this.showWaitingDialog(R.string.info_searching);
        // The keyword filter runs through the adapter's Filter; the waiting dialog shown above is
        // hidden when it completes.
        mAdapter.filter(TextUtils.valueOfNoNull(edtKeyWord.getText()), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count)
            {
                hideWaitingDialog();
            }
        });
    }

    private void searchBrandProduct() {
        // A tag containing the "All" label passes every product; otherwise the product's non-blank
        // belong key must appear as its own "|key\n" line in the tag text, and blank keys pass
        // only under "All".
        String tagChar = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        List<ProductSKUStockEntity> aimList = new LinkedList<ProductSKUStockEntity>();
        if(mAdapter.getOriginaItems() != null){
            for (ProductSKUStockEntity posfe : mAdapter.getOriginaItems()) {
                final String productBelongKey = TextUtils.valueOfNoNull(posfe.getProductBelongKey());
                if ((tagChar.contains(getString(R.string.label_All)) || (tagChar.contains("|" + productBelongKey + "\n")) && !TextUtils.isEmptyOrOnlyWhiteSpace(productBelongKey))
                        && "01".equals(posfe.getProductTypeKey())) {
                    // Selected entries go to the front with add(0), which reverses their order
                    // among themselves. For example, selected A then B in source order end up as
                    // B, A, followed by unselected ones in source order. LinkedList keeps these
                    // front inserts cheap.
                    if(mAdapter.getSelectedProductSkuAndStatusList().contains(posfe.getSKU()+posfe.getStockStatus())){
                        aimList.add(0, posfe);
                    }else{
                        aimList.add(posfe);
                    }
                }
            }
        }

        mAdapter.setItems(aimList);
        mAdapter.refresh();
    }

    private void searchFavoriteProduct() {
        // Favorite SKUs for the logged-in account come from the database. Matching is on SKU
        // alone, so every stock-status row of a favorite SKU is listed, whatever its product type.
        final List<String> favoriteSKUList = DBHelper.getStringList(DBHelper.getCursor(R.string.get_favorite_product_sku, new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()}));
        List<ProductSKUStockEntity> aimList = new LinkedList<ProductSKUStockEntity>();
        if(mAdapter.getOriginaItems() != null){
            for (ProductSKUStockEntity posfe : mAdapter.getOriginaItems()) {
                if (favoriteSKUList.contains(posfe.getSKU())) {
                    if(mAdapter.getSelectedProductSkuAndStatusList().contains(posfe.getSKU()+posfe.getStockStatus())){
                        aimList.add(0, posfe);
                    }else{
                        aimList.add(posfe);
                    }
                }
            }
        }

        mAdapter.setItems(aimList);
        mAdapter.refresh();
    }

    private void searchGiftProduct() {
        List<ProductSKUStockEntity> aimList = new LinkedList<ProductSKUStockEntity>();
        if(mAdapter.getOriginaItems() != null){
            for (ProductSKUStockEntity posfe : mAdapter.getOriginaItems()) {
                // The gift tab lists product type "02" only, with the same selected-first
                // ordering.
                if ("02".equals(posfe.getProductTypeKey())) {
                    if(mAdapter.getSelectedProductSkuAndStatusList().contains(posfe.getSKU()+posfe.getStockStatus())){
                        aimList.add(0, posfe);
                    }else{
                        aimList.add(posfe);
                    }
                }
            }
        }

        mAdapter.setItems(aimList);
        mAdapter.refresh();
    }
    private void searchTicketProduct() {
        List<ProductSKUStockEntity> aimList = new LinkedList<ProductSKUStockEntity>();
        if(mAdapter.getOriginaItems() != null){
            for (ProductSKUStockEntity posfe : mAdapter.getOriginaItems()) {
                // The ticket tab lists type "03" only, with the same selected-first ordering.
                if ("03".equals(posfe.getProductTypeKey())) {
                    if(mAdapter.getSelectedProductSkuAndStatusList().contains(posfe.getSKU()+posfe.getStockStatus())){
                        aimList.add(0, posfe);
                    }else{
                        aimList.add(posfe);
                    }
                }
            }
        }

        mAdapter.setItems(aimList);
        mAdapter.refresh();
    }

    /**
     * Shared watcher that onCheckedChanged detaches and reattaches whenever a tab clears the
     * keyword.
     */
    protected final TextWatcher mSearchTextWatch = new DebounceHelper.TextWatcherEx() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChangedEx(Editable s) {
            // Checking the result tab hides the brand list through onCheckedChanged before the
            // keyword search runs.
            btnResult.setChecked(true);
            searchAllProduct();
        }
    };
}
