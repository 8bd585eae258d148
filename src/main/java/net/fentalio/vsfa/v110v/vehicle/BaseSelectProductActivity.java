/*
 * Runs a product picker screen that shows a brand and series list beside a filtered product list,
 * lets the user tick products, and returns them to the caller. It reads two static lists set
 * before launch: the products on offer and those already chosen. If the offer list is missing, the
 * screen closes at once, and onDestroy clears both lists. Every filter change (a brand row, the
 * keyword or a tab) ends in searchProduct, which hands the brand list's tag, the keyword and the
 * radio group's tag to the adapter's filter. Subclasses supply the product adapter, and the ticked
 * products come back under EXTRA_KEY_LST_SELECTED_PRODUCT_ENTITY.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v110v.vehicle.add.SelectBrandOrSeriseAdapter;

/**
 * Registers itself for clicks, item clicks, tab changes and keyword edits; of the TextWatcher
 * methods, only afterTextChanged does any work.
 */
public abstract class BaseSelectProductActivity extends VSfaBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {
    public static final String EXTRA_KEY_LST_SELECTED_PRODUCT_ENTITY = "SelectedProductEntity";
    /**
     * onCreate reads this before anything else and closes the screen when it is null, as static
     * fields are after the process is recreated.
     */
    protected static ArrayList<ProductEntity> sSkuProductEntityListOnline;
    /**
     * Products already picked; initData removes the matching entries from the offer list so they
     * cannot be offered again.
     */
    protected static ArrayList<ProductEntity> sSelectedProductEntityList;
    /**
     * Instance copy of the offer list, given to the product adapter; entries are matched by TID
     * plus stock status.
     */
    private final ArrayList<ProductEntity> mSkuProductEntityListOnline = new ArrayList<>();
    private BaseSelectProductAdapter mAdapter;
    private EditText edtKeyWord;
    private RadioGroup radioGroup1;
    private ListView lvBrandsOrSeries;
    private RadioButton btnResult;
    private Button btnSelectBrand;
    /**
     * 品牌系列分类列表
     */
    private List<SCM05_LesseeTreeEntity> mProductBrandList = new ArrayList<>();
    /**
     * 一级品牌列表
     */
    private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList = new ArrayList<>();
    /**
     * 选中的一级品牌列表
     */
    private List<SCM05_LesseeTreeEntity> mSelectedFirstPinPaiList = new ArrayList<>();
    private SelectBrandOrSeriseAdapter mBrandOrSeriseAdapter;

    @Override
    public void afterTextChanged(Editable s) {
        // Checking the result tab fires onCheckedChanged, which searches if the tab actually
        // changed; the call below then searches with the new text, so typing or scanning always
        // moves to the result tab.
        btnResult.setChecked(true);
        searchProduct();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    private void initData() {
        // Copied into the instance list, so the removals below do not alter the static list.
        if (sSkuProductEntityListOnline != null && sSkuProductEntityListOnline.size() > 0) {
            mSkuProductEntityListOnline.addAll(sSkuProductEntityListOnline);
        }
        if (sSelectedProductEntityList != null && sSelectedProductEntityList.size() > 0) {
            // The key is TID and stock status joined as strings: TID "P9" with status "02" gives
            // "P902", so the same product in another status counts as a separate entry.
            Map<String, ProductEntity> existsPidStatusAndProductEntityMap = new HashMap<>();
            for (ProductEntity productEntity : mSkuProductEntityListOnline) {
                existsPidStatusAndProductEntityMap.put(productEntity.getTID() + productEntity.getStockSatus(), productEntity);
            }
            for (ProductEntity productEntity : sSelectedProductEntityList) {
                // Removes the offer entry that has the same key as the selected product.
                mSkuProductEntityListOnline
                        .remove(existsPidStatusAndProductEntityMap.get(productEntity.getTID() + productEntity.getStockSatus()));
            }
        }
        //选择一级品牌
        mPinPaiXiLieFenLeiList = new SCM05_LesseeTreeEntity.Dao(this).getPinPaiXiLieFenLeiList();
        // Restores the first-level brands chosen last time from saved config, matched by node key.
        List<String> firstPinPaiKeyList = VSfaConfig.getSelectUsingFirstProductBrandList();
        for (SCM05_LesseeTreeEntity node : mPinPaiXiLieFenLeiList) {
            if (firstPinPaiKeyList.contains(node.getNodeKey())) {
                mSelectedFirstPinPaiList.add(node);
            }
        }
        // Needs initView to have run first, because this refreshes the brand adapter and clicks
        // its first row.
        initShowProductBrand();
    }

    private void initShowProductBrand() {
        mProductBrandList.clear();
        // A synthetic "All" node whose children are the chosen first-level brands; it is placed at
        // row 0.
        SCM05_LesseeTreeEntity allBrand = new SCM05_LesseeTreeEntity();
        allBrand.setNodeName(getString(R.string.label_All));
        List<SCM05_LesseeTreeEntity> allBrandChild = allBrand.getChilds();
        if (allBrandChild == null) {
            allBrandChild = new ArrayList<>();
        }
        for (SCM05_LesseeTreeEntity node : mSelectedFirstPinPaiList) {
            allBrandChild.add(node);
            List<SCM05_LesseeTreeEntity> childList = node.getChilds();
            if (childList != null) {
                // Only the children of each chosen brand become rows. With brand A holding 2
                // series and brand B holding 3, the list has 1 + 5 rows.
                mProductBrandList.addAll(childList);
            }
        }
        allBrand.setChilds(allBrandChild);
        mProductBrandList.add(0, allBrand);
        mBrandOrSeriseAdapter.refresh();
        // Simulates a tap on the All row, so onItemClick sets the brand tag and runs a search;
        // getView builds a row view used only for this call.
        lvBrandsOrSeries.performItemClick(mBrandOrSeriseAdapter.getView(0, null, null), 0, mBrandOrSeriseAdapter.getItemId(0));
    }

    private void initView() {
        setContentView(R.layout.add_select_product_activity);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_text_AddProduct);
        findViewById(R.id.btnScanCode).setOnClickListener(this);
        btnSelectBrand = (Button) findViewById(R.id.btnSelectBrand);
        btnSelectBrand.setOnClickListener(this);
        final RadioButton btnProduct = (RadioButton) findViewById(R.id.btnProduct);
        btnProduct.setOnClickListener(this);
        // The product tab is checked before the group listener is attached further down, so this
        // does not trigger onCheckedChanged.
        btnProduct.setChecked(true);
        btnResult = (RadioButton) findViewById(R.id.btnResult);
        btnResult.setOnClickListener(this);
        ((RadioButton) findViewById(R.id.btnGift)).setOnClickListener(this);
        final ButtonEx btnSave = (ButtonEx) findViewById(R.id.btnSave);
        btnSave.setText(R.string.label_add);
        btnSave.setOnClickListener(this);
        lvBrandsOrSeries = (ListView) findViewById(R.id.lv_condition);
        lvBrandsOrSeries.setOnItemClickListener(this);
        lvBrandsOrSeries.setAdapter(mBrandOrSeriseAdapter = new SelectBrandOrSeriseAdapter(mContext, mProductBrandList));
        // The subclass adapter receives the instance list here, before initData fills it.
        mAdapter = initView_getAdapter(mSkuProductEntityListOnline);
        final ListView lv_product = ((ListView) findViewById(R.id.lv_product));
        lv_product.setAdapter(mAdapter);
        lv_product.setOnItemClickListener(this);
        edtKeyWord = (EditText) findViewById(R.id.edt_keywork);
        edtKeyWord.addTextChangedListener(this);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Asks before closing; the negative button only dismisses the dialog, and finishing here
        // sets no result.
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_ExitWarningMsg)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnProduct:
                lvBrandsOrSeries.setVisibility(View.VISIBLE);
                // Rebuilding the brand rows also clicks the All row, which already runs one
                // search.
                initShowProductBrand();
                radioGroup1.setTag(null);
                // The watcher is detached while the keyword is cleared; otherwise afterTextChanged
                // would check the result tab and undo this tab switch.
                edtKeyWord.removeTextChangedListener(this);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(this);
                btnSelectBrand.setVisibility(View.VISIBLE);
                searchProduct();
                break;
            case R.id.btnResult:
                lvBrandsOrSeries.setVisibility(View.GONE);
                // The result tab drops the brand and status filters but keeps the keyword.
                lvBrandsOrSeries.setTag(null);
                radioGroup1.setTag(null);
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
                break;
            case R.id.btnGift:
                lvBrandsOrSeries.setVisibility(View.GONE);
                lvBrandsOrSeries.setTag(null);
                // The adapter's filter matches this tag as a substring of each product's type key.
                radioGroup1.setTag("02");//赠品
                edtKeyWord.removeTextChangedListener(this);
                edtKeyWord.setText(null);
                edtKeyWord.addTextChangedListener(this);
                btnSelectBrand.setVisibility(View.GONE);
                searchProduct();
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
                final Intent intent = new Intent();
                intent.putParcelableArrayListExtra(EXTRA_KEY_LST_SELECTED_PRODUCT_ENTITY,
                        new ArrayList<>(mAdapter.getSelectedPidStatusAndProductEntityMap().values()));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btnScanCode:
                QrScanHelper.startForResult(this, new AvoidOnActivityResultListener(){
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Writing the scanned text into the keyword box triggers afterTextChanged,
                        // which switches to the result tab and searches; the cursor is then moved
                        // to the end of the text.
                        edtKeyWord.setText(QrScanHelper.onResult(resultCode,data));
                        edtKeyWord.setSelection(edtKeyWord.getText().toString().length());
                    }
                });
                break;

            case R.id.btnSelectBrand:
                MessageUtils.showMultiChoiceListDialog(this, getString(R.string.text_label_choosePinpai), mPinPaiXiLieFenLeiList, mSelectedFirstPinPaiList,
                        new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public boolean equals(SCM05_LesseeTreeEntity entity1, SCM05_LesseeTreeEntity entity2) {
                                // Dialog items are compared by node key rather than by object
                                // identity.
                                return entity1.getNodeKey().equals(entity2.getNodeKey());
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public void OnMultiItemsSelected(List<SCM05_LesseeTreeEntity> selectedMultiItemList) {
                                // If the selection is null, the list stays empty and the brand
                                // list shows only the All row.
                                mSelectedFirstPinPaiList.clear();
                                List<String> firstPinPaiKeyList = new ArrayList<>();
                                if (selectedMultiItemList != null) {
                                    mSelectedFirstPinPaiList.addAll(selectedMultiItemList);
                                }
                                for (SCM05_LesseeTreeEntity node : mSelectedFirstPinPaiList) {
                                    firstPinPaiKeyList.add(node.getNodeKey());
                                }
                                // Saves the keys so that initData restores the same brands on the
                                // next launch.
                                VSfaConfig.setSelectUsingFirstProductBrandList(firstPinPaiKeyList);
                                initShowProductBrand();
                            }
                        });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the offer list there is nothing to show. initView must run before initData,
        // because initData refreshes views that initView creates.
        if (sSkuProductEntityListOnline == null){
            LogEx.e(this.getClass().getName(),
                    "启动此界面时onCreate检测到该传递的参数居然==NULL,理论上在添加产品界面被系统杀掉后重新恢复时才可能出现此情况.",
                    "this=",this
                    );
            this.finish();
        }else {
            initView();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static lists so a later launch cannot reuse stale data; that launch must set
        // them again.
        sSkuProductEntityListOnline = null;
        sSelectedProductEntityList = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        // A click on the product list only hides the keyboard; ticking is handled inside the
        // product adapter.
        if (parent == lvBrandsOrSeries) {
            mBrandOrSeriseAdapter.setSelected(position);
            SCM05_LesseeTreeEntity entity = mBrandOrSeriseAdapter.getItem(position);
            // The brand filter is the key string that getAllNodeKey builds for the clicked node,
            // read back in searchProduct.
            lvBrandsOrSeries.setTag(ITreeNode2.NodeUtil.getAllNodeKey(entity));
            mBrandOrSeriseAdapter.refresh();
            mAdapter.refresh();
            searchProduct();
        }
    }

    private void searchProduct() {
        // An empty tag means no filter on that dimension. The values go to filter in the order
        // brand, keyword, status, which performFiltering reads by position.
        String currentBrandOrSeries = TextUtils.valueOfNoNull(lvBrandsOrSeries.getTag());
        String currentKeyWord = TextUtils.valueOfNoNull(edtKeyWord.getText());
        String currentProductStatus = TextUtils.valueOfNoNull(radioGroup1.getTag());
        mAdapter.filter(currentBrandOrSeries, currentKeyWord, currentProductStatus);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Subclasses build the product adapter over the given list; it must be a
     * BaseSelectProductAdapter so that the selection map and the filter exist.
     */
    protected abstract BaseSelectProductAdapter initView_getAdapter(List<ProductEntity> skuProductEntityListOnline);
}
