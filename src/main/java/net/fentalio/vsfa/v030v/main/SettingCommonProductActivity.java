/*
 * Edits the saved list of common products, the list shown in listView1 and written by the save
 * button. onCreate builds mAllConventProduct through conventProductUnit, which feeds the code and
 * name autocompletes and CommonProductSelectDialog. It then fills mAdapterProductEntityList from
 * the bundle or the DAO. Products join the list one at a time through an autocomplete pick plus
 * btnAdd, or in bulk through the dialog, whose result arrives in OnProductItemSelected. Three
 * collections must stay in step: the shown list, the TID-keyed map of products the dialog shows
 * pre-checked, and mLastCheckedList of rows ticked for deletion.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.ProductBarCodeAdapter;
import net.fentalio.vsfa.v104v.work.ProductNameAdapter;

/**
 * The activity is its own click, autocomplete-item and dialog-result listener, so every user
 * action ends up in a method of this class.
 */
public class SettingCommonProductActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonProductSelectDialog.OnReceiverCheckedProductListener {
    /**
     * Passed to QrScanHelper.startForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_BARCODE = 1;
    private InnerListViewAdapter mAdapter;
    private AutoCompleteTextView edtCode;
    private AutoCompleteTextView edtName;
    /**
     * Set by onItemClick from either autocomplete, consumed by btnAdd and cleared by
     * resetInputArea.
     */
    private ProductEntity mSelectedItem;
    /**
     * Filled and emptied by InnerListViewAdapter.onCheckedChanged; btnDelete removes exactly these
     * products.
     */
    private final List<ProductEntity> mLastCheckedList = new ArrayList<ProductEntity>();
    /**
     * Keyed by TID and handed to the dialog as its pre-checked set; btnAdd, delete,
     * showChoiceDialog and OnProductItemSelected keep it in step with the shown list.
     */
    private final Map<String, ProductEntity> mLastDialogCheckedProductEntitys = new HashMap<String, ProductEntity>();
    /**
     * Products offered for selection, filled once per onCreate by conventProductUnit.
     */
    List<ProductEntity> mAllConventProduct = new ArrayList<ProductEntity>();
    /**
     * Every product by TID, used to turn the ids in convert entries back into products.
     */
    Map<String, ProductEntity> mProductIdAndEntityMap = new HashMap<>();
    private ProductEntity.ProductEntityDao entityDao;
    /**
     * Backs the ListView adapter; onCreate may replace it with the DAO result, but only before the
     * adapter is built on it.
     */
    private List<ProductEntity> mAdapterProductEntityList = new ArrayList<ProductEntity>();

    /**
     * 选择常用产品
     *
     * @param selectedList 选中的所有产品
     */
    @Override
    public void OnProductItemSelected(Map<String, ProductEntity> selectedList) {
        // The map is replaced by the dialog's selection, and the list is brought in line with it.
        // Products unchecked in the dialog are removed from the list.
        mLastDialogCheckedProductEntitys.clear();
        // The dialog result replaces the map wholesale, since the dialog returns its full checked
        // set and not a change.
        mLastDialogCheckedProductEntitys.putAll(selectedList);
        // Walks backwards so removing index i does not shift an element that is yet to be checked;
        // with three items, removing index 2 leaves indices 1 and 0 valid.
        for (int i = mAdapterProductEntityList.size() - 1; i >= 0; i--) {
            if (!selectedList.containsKey(mAdapterProductEntityList.get(i).getTID())) mAdapterProductEntityList.remove(i);
        }
        // Copied out of the map first; products already listed keep their position and newly
        // checked ones are appended in the map's iteration order.
        List<ProductEntity> tmplist = new ArrayList<ProductEntity>();
        for (String key :selectedList.keySet()){
            tmplist.add(selectedList.get(key));
        }
        for (ProductEntity entity : tmplist) {
            if (!mAdapterProductEntityList.contains(entity)) mAdapterProductEntityList.add(entity);
        }
        mAdapter.refresh();
    }

    //转换商品的单位
    //所有产品进行判断  是否有小包装产品ID  有从对照表中拿笔对形态信息
    protected void conventProductUnit() {
        //得到所有产品
        List<ProductEntity> products = entityDao.getProductLists();
        // Must be complete before the second loop, which looks up big- and small-pack partners by
        // id.
        for (ProductEntity product : products) {
            mProductIdAndEntityMap.put(product.getTID(), product);
        }
        //如果SamllPackProductID不为空  根据这个ID去小包装映射表中找到 有  关联  没有正常显示
        Map<String, RS06_ProductConvertEntity> samllMap = new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithSmallPid();
        //如果SamllPackProductID为空  以TID为主键去找大包装到小包装的映射表  是否存在关系  没有正常显示
        Map<String, RS06_ProductConvertEntity> bigMap = new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithBigPid();
        // A product is left out only when its TID differs from its SKU, bigMap has an entry for
        // that TID, and the small-pack product it names exists locally. For example, big pack B
        // whose small pack S is present is skipped, so only S is offered.
        for (ProductEntity productEntity : products) {
            RS06_ProductConvertEntity smallpackEntity = samllMap.get(productEntity.getTID());
            RS06_ProductConvertEntity convertEntity;
            if (smallpackEntity == null) {//未在小到大找到 去大到小找
                // A product whose TID equals its SKU is offered as is, without consulting bigMap.
                if (productEntity.getTID().equals(productEntity.getSKU())) {
                    mAllConventProduct.add(productEntity);
                } else {
                    convertEntity = bigMap.get(productEntity.getTID());
                    if (convertEntity == null) {
                        mAllConventProduct.add(productEntity);
                    } else {
                        // The big-pack product stays visible if its small-pack counterpart is not
                        // among the loaded products.
                        ProductEntity smallPackProduct = mProductIdAndEntityMap.get(convertEntity.getSamllPackProductID());
                        if (smallPackProduct == null) {
                            mAllConventProduct.add(productEntity);
                        }
                    }
                }
            } else {
                // Found in samllMap by TID: the product is offered in any case, and the conversion
                // info is attached only if its big-pack product exists.
                mAllConventProduct.add(productEntity);
                ProductEntity entity = mProductIdAndEntityMap.get(smallpackEntity.getBigPackProductID());
                if (entity == null) {
                    continue;
                }
                productEntity.setProductConvertEntity(smallpackEntity);
                productEntity.setBigPackProductEntity(entity);
            }
        }
    }

    private final void emptyInputArea() {
        // Passing null clears both fields.
        edtCode.setText(null);
        edtName.setText(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null barcode returns before super.onActivityResult is reached. Filling edtCode does
        // not set mSelectedItem, so btnAdd still needs a dropdown pick.
        if (requestCode == REQUEST_CODE_SCAN_BARCODE) {
            String barCode = QrScanHelper.onResult(requestCode, resultCode, data);
            if (barCode == null)
                return;
            edtCode.setText(barCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Yes finishes without saving, so edits made since opening are discarded.
        MessageUtils.showQuestionMessageBox(this,
                R.string.info_ensure_exit,
                R.string.label_No,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                R.string.label_Yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingCommonProductActivity.this.finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                onBackPressed();
                return;
            }
            case R.id.btnRight: {

                // An empty list is refused before any confirmation is shown.
                if (mAdapterProductEntityList.isEmpty()) {
                    ToastEx.makeTextAndShowLong("没产生任何数据无法保存！");
                    return;
                }

                MessageUtils.showQuestionMessageBox(this,
                        R.string.info_ensure_save,
                        R.string.label_No,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        R.string.label_Yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Order is the 1-based list position as a string, so the third
                                    // row is saved with order "3".
                                    for (int i = 0; i < mAdapterProductEntityList.size(); i++) {
                                        mAdapterProductEntityList.get(i).setOrder(String.valueOf(i + 1));
                                    }
                                    // finish runs only if saving returns normally; on an exception
                                    // the screen stays open and shows the message.
                                    entityDao.saveCommonProductList(mAdapterProductEntityList);
                                    finish();
                                } catch (Exception ex) {
                                    MessageUtils.showOkMessageBox(SettingCommonProductActivity.this, "出现未知异常，请联系客服", ex.getMessage());
                                    LogEx.e("SettingCommonProductActivity", ex);
                                }
                            }
                        }
                );

                return;
            }
            case R.id.btnAdd: {
                // Does nothing until a product has been picked from a dropdown.
                if (mSelectedItem == null) return;
                // Duplicates are detected by TID; the input is cleared either way.
                for (ProductEntity pro : mAdapterProductEntityList) {
                    if (pro.getTID().equals(mSelectedItem.getTID())) {
                        ToastEx.makeTextAndShowLong("常用产品中已经存在该产品");
                        resetInputArea();
                        return;
                    }
                }
                // Also recorded in the map, so the dialog opens with this product checked.
                mLastDialogCheckedProductEntitys.put(mSelectedItem.getTID(), mSelectedItem);
                mAdapterProductEntityList.add(mSelectedItem);
                mAdapter.refresh();
                resetInputArea();
                return;
            }
            case R.id.btnAllProduct:
                showChoiceDialog();
                return;
            case R.id.btnDelete:
                // Deletion needs at least one ticked row.
                if (mLastCheckedList.isEmpty()) {
                    ToastEx.makeTextAndShowLong(R.string.info_uncheck_unable_delete);
                    return;
                }
                MessageUtils.showQuestionMessageBox(this,
                        R.string.info_ensure_delete,
                        R.string.label_cancel,
                        null,
                        R.string.label_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleted products are collected and removed from mLastCheckedList
                                // only after the loop, because removing from a list inside its own
                                // for-each loop throws ConcurrentModificationException.
                                List<ProductEntity> deletedProducts = new ArrayList<ProductEntity>();
                                for (ProductEntity deleteProductEntity : mLastCheckedList) {
                                    if (mAdapterProductEntityList.contains(deleteProductEntity))
                                        mAdapterProductEntityList.remove(deleteProductEntity);
                                    if (mLastDialogCheckedProductEntitys.containsKey(deleteProductEntity.getTID())) {
                                        mLastDialogCheckedProductEntitys.remove(deleteProductEntity.getTID());
                                    }
                                    deletedProducts.add(deleteProductEntity);
                                }
                                // The refresh comes before mLastCheckedList is pruned, and neither
                                // step is affected by the order.
                                mAdapter.refresh();
                                for (ProductEntity d : deletedProducts) {
                                    if (mLastCheckedList.contains(d)) mLastCheckedList.remove(d);
                                }
                            }
                        }
                );
                return;
            case R.id.im_scan:
                QrScanHelper.startForResult(this, REQUEST_CODE_SCAN_BARCODE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO must exist before conventProductUnit and the load of the common list.
        entityDao = new ProductEntity.ProductEntityDao(this);
        // Runs in both branches, so the selectable products are always reloaded from the DAO
        // rather than from the bundle.
        conventProductUnit();
        // A key is absent when its collection was empty at save time, hence the null checks.
        if (savedInstanceState != null) {
            List<ProductEntity> adapterProductEntityList = savedInstanceState.getParcelableArrayList("mAdapterProductEntityList");
            if (adapterProductEntityList != null && adapterProductEntityList.size() > 0) {
                mAdapterProductEntityList.addAll(adapterProductEntityList);
            }
            List<ProductEntity> lastCheckedList = savedInstanceState.getParcelableArrayList("mLastCheckedList");
            if (lastCheckedList != null && lastCheckedList.size() > 0) {
                this.mLastCheckedList.addAll(lastCheckedList);
            }
            List<ProductEntity> lastCheckedProductListEntitys = savedInstanceState.getParcelableArrayList("mLastCheckedProductListEntitys");
            if (lastCheckedProductListEntitys != null && lastCheckedProductListEntitys.size() > 0) {
                for (ProductEntity productEntity : lastCheckedProductListEntitys) {
                    // The map was saved as a list of its values and is rebuilt by TID.
                    mLastDialogCheckedProductEntitys.put(productEntity.getTID(), productEntity);
                }
            }
        } else {
            //在这里设置已经选择过的常用产品
            mAdapterProductEntityList = entityDao.getCommonProductList();
            // Seeds the dialog map with the stored common products so they appear checked.
            for (ProductEntity p : mAdapterProductEntityList) {
                mLastDialogCheckedProductEntitys.put(p.getTID(), p);
            }
        }
        // The layout is set after the data load, and all view lookups below depend on it.
        this.setContentView(R.layout.setting_common_product);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_setting_set_common_product);

        Button btn = ((Button) findViewById(R.id.btnRight));
        btn.setText(R.string.label_save);
        btn.setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnAllProduct).setOnClickListener(this);
        findViewById(R.id.im_scan).setOnClickListener(this);
        edtCode = (AutoCompleteTextView) findViewById(R.id.edtCode);
        // With a threshold of 1, suggestions appear after the first typed character.
        edtCode.setThreshold(1);
        edtCode.setOnItemClickListener(this);
        // Both autocompletes draw on the same mAllConventProduct list built by conventProductUnit.
        edtCode.setAdapter(new ProductBarCodeAdapter(this, mAllConventProduct));

        edtName = (AutoCompleteTextView) findViewById(R.id.edtName);
        edtName.setThreshold(1);
        edtName.setOnItemClickListener(this);
        edtName.setAdapter(new ProductNameAdapter(this, mAllConventProduct));
        ((ListView) findViewById(R.id.listView1)).setAdapter(mAdapter = new InnerListViewAdapter(this, mAdapterProductEntityList));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item comes from whichever autocomplete fired, and both fields are then filled from
        // it.
        mSelectedItem = (ProductEntity) adapterView.getAdapter().getItem(position);
        setContent(mSelectedItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty collections are not written, which onCreate handles as absent keys.
        if (mAdapterProductEntityList.size() > 0)
            outState.putParcelableArrayList("mAdapterProductEntityList", (ArrayList<ProductEntity>) mAdapterProductEntityList);
        if (mLastCheckedList.size() > 0)
            outState.putParcelableArrayList("mLastCheckedList", (ArrayList<ProductEntity>) mLastCheckedList);
        if (mLastDialogCheckedProductEntitys.size() > 0)
            outState.putParcelableArrayList("mLastCheckedProductListEntitys", new ArrayList<ProductEntity>(mLastDialogCheckedProductEntitys.values()));
    }

    private final void resetInputArea() {
        // Leaves no stale product for the next btnAdd.
        hideSoftKeyboard();
        emptyInputArea();
        mSelectedItem = null;
    }


    private final void setContent(ProductEntity productEntity) {
        // A null product just clears both fields.
        if (productEntity == null) {
            emptyInputArea();
            return;
        }

        edtCode.setText(productEntity.getBarCode());
        // The cursor moves to the end and the dropdown is dismissed, because setText on an
        // AutoCompleteTextView can reopen filtering.
        edtCode.setSelection(edtCode.length());
        edtCode.dismissDropDown();

        // Joins name and spec with a space, so "Tea" and "500ml" give "Tea 500ml"; valueOfNoNull
        // guards missing parts.
        String productName = TextUtils.valueOfNoNull(productEntity.getProductName()) + " " + TextUtils.valueOfNoNull(productEntity.getSpec());
        edtName.setText(productName);
        edtName.setSelection(edtName.length());
        edtName.dismissDropDown();
    }

    private void showChoiceDialog() {
        // The dialog gets the selectable products and this activity as its result listener.
        CommonProductSelectDialog dialog = new CommonProductSelectDialog(SettingCommonProductActivity.this, mAllConventProduct, SettingCommonProductActivity.this);
        // Everything currently listed is put into the map before showing, so the dialog pre-checks
        // it.
        for (ProductEntity productEntity : mAdapterProductEntityList) {
            mLastDialogCheckedProductEntitys.put(productEntity.getTID(), productEntity);
        }
        dialog.setLastCheckedList(mLastDialogCheckedProductEntitys);
        dialog.show();
    }

    /**
     * Rows are CheckBoxes whose ticks mirror mLastCheckedList.
     */
    private class InnerListViewAdapter extends BaseAdapterEx2<ProductEntity> implements CompoundButton.OnCheckedChangeListener {
        public InnerListViewAdapter(Context context, List<ProductEntity> objects) {
            super(context, R.layout.work_cpr_1_select_list_items, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity item) {
            // The row view itself is used as the CheckBox, and its tag carries the row's product
            // for onCheckedChanged.
            CheckBox chk = (CheckBox) convertView;
            chk.setText(item.getProductName());
            chk.setTag(item);
            // The listener is detached while the state is restored, so setChecked on a recycled
            // row does not edit mLastCheckedList.
            chk.setOnCheckedChangeListener(null);
            if (mLastCheckedList != null && mLastCheckedList.contains(item)) {
                chk.setChecked(true);
            } else {
                chk.setChecked(false);
            }
            chk.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The product was attached by getView, so the tick applies to the row's current item
            // even after recycling.
            ProductEntity item = (ProductEntity) buttonView.getTag();
            if (isChecked) {
                if (!mLastCheckedList.contains(item)) mLastCheckedList.add(item);
            } else {
                if (mLastCheckedList.contains(item)) mLastCheckedList.remove(item);
            }
        }
    }
}
