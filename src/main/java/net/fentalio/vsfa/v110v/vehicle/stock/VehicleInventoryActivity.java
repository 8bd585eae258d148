/*
 * Shows the stock loaded on the sales vehicle as a filterable, sortable list, opens a product's
 * detail screen on tap, and prints the listed stock. onCreate can stop early with an error box
 * when the account has the DJHC menu and the download flag is 0. Otherwise it builds four filter
 * lists, each headed by a name-only "all" node, and wires the views. It then either refreshes from
 * local data or first runs a delivery download, whose success and failure callbacks both refresh.
 * refresh loads warehouse products, merges big-pack and small-pack entries of the same stock
 * status into single rows, and hands them to InnerAdapter. Every search-text change or filter pick
 * calls startSearch, which passes the keyword and the keys held in the filter views' tags to
 * InnerAdapter.performFiltering.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import net.fentalio.framework.exception.LogEx;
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
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.ITreeNode2;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v007v.print.VehicleInventoryPrintTemplate;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v040v.review.ProductDetailActivity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DownDeliveryDialog;

/**
 * 车销 库存管理 车辆库存 查询 Activity
 */
public class VehicleInventoryActivity extends VSfaBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher,DownDeliveryDialog.OnDownloadListener {
    /**
     * Filter labels. Each one's tag holds the key string of the chosen tree node, or null after a
     * keyless node such as the "all" entry is picked. startSearch reads these tags as the filter
     * values.
     */
    private TextView tvPinLei;
    private TextView txvPinPaiXiLieFenLei;
    private TextView tvStockStatus;
    private TextView tvType;
    private ListView productEntityListView;
    private EditText edtSearch;
    /**
     * Created by the first refresh and reused after that; it stays null until then, which
     * startSearch and the print path depend on.
     */
    private InnerAdapter mAdapter;
    /**
     * Filled by initData. Index 0 of each list is a locally made node with only its name set, and
     * its name is the initial text of the matching label.
     */
    private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList;
    private List<SCM05_LesseeTreeEntity> mPinLeiList;
    private List<SCM05_LesseeTreeEntity> mTypeList;
    private List<SCM05_LesseeTreeEntity> mStockStatusList;
    /**
     * Each popup is built on the first click of its label and reused on later clicks, keeping its
     * listeners.
     */
    private TreePopupWindow2<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiTree;
    private TreePopupWindow2<SCM05_LesseeTreeEntity> mPinLeiTree;
    private TreePopupWindow2<SCM05_LesseeTreeEntity> mTypeTree;
    private TreePopupWindow2<SCM05_LesseeTreeEntity> mStockStatusTree;

    /**
     * Sort key passed to the warehouse product query, so ordering comes from the database. The
     * sort dialog changes it and then calls refresh to reload.
     */
    private String mCurrentSortType = "Default";

    /**
     * 判断是否符合使用条件
     * @return 若返回true,则表示可以使用
     */
    private boolean checkIsOk(){
        // A customer visit in progress or unsent data blocks the delivery download. Returning
        // false makes onCreate load the list from local data instead.
        if(VSfaConfig.isHadVisitingCustomer()){
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Had_unfinish_task));
            return false;
        }else if(VSfaConfig.hasUnUploadedTask()){
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Had_unsync_data));
            return false;
        }else{
            //更新配送数据
            new DownDeliveryDialog(this,this).show();
            ToastEx.show(getString(R.string.label_info_Refresh_delivery_data));
            return true;
        }
    }
    /**
     * 获取在售产品entity
     *
     * 如果没有真的则取假的
     * @return 在售产品entity
     */
    private List<ProductEntity> getProductEntities(){
        // Rows come back ordered by mCurrentSortType; the merge below keeps that order.
        List<ProductEntity> productList =  new ProductEntity.ProductEntityDao(this).getWarehouseProductList(mCurrentSortType);
        // Keyed by TID followed directly by stock status, with no separator, e.g. TID P1 with
        // status 01 gives P101. The same product in two statuses gets two entries, and a later row
        // with an identical key replaces the earlier one.
        Map<String,ProductEntity> productEntityMap = new HashMap<String,ProductEntity>();
        for(ProductEntity productEntity : productList){
            productEntityMap.put(productEntity.getTID()+productEntity.getStockSatus(),productEntity);
        }
        return initBigOrSmallPackProductData(productEntityMap,productList);
    }

    /**
     * 查询小包装/大包装商品
     * @return 大小包装商品集合
     */
    private List<ProductEntity> initBigOrSmallPackProductData(Map<String,ProductEntity> productEntityMap,
                                                              List<ProductEntity> productEntityList){
        // Both conversion maps are looked up with a product TID. The first finds the record where
        // that product is the small pack; the second finds the record where it is the big pack.
        Map<String,RS06_ProductConvertEntity> productConvertSamllPidMap = new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithSmallPid();
        Map<String,RS06_ProductConvertEntity> productConvertBigPidMap = new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithBigPid();
        // The output keeps the input order. A big pack whose small pack is found in the map is not
        // added as a row of its own.
        ArrayList<ProductEntity> newProductEntityList = new ArrayList<ProductEntity>();
        //遍历所有产品
        for(ProductEntity fromEntity : productEntityList){
            //获取当前产品作为小包装时的转换关系
            RS06_ProductConvertEntity currProductConvertSamllPid = productConvertSamllPidMap.get(fromEntity.getTID());
            // No conversion lists this product as a small pack. The TID equal to SKU case is a
            // standalone product and is kept as is.
            if(currProductConvertSamllPid == null) {
                //>>自己不是别人的小产品
                if(fromEntity.getTID().equals(fromEntity.getSKU())) {
                    //自己没有大包装，我是单独的一个大包装
                    newProductEntityList.add(fromEntity);
                }else {
                    //查询自己是否是其它产品的大包装
                    RS06_ProductConvertEntity productConvert = productConvertBigPidMap.get(fromEntity.getTID());
                    // A big pack whose small-pack partner exists in the same stock status adds
                    // nothing here. That partner is itself in the list and can pick up its big
                    // pack in the else branch below, so one row shows both counts.
                    if(productConvert != null){
                        //如果自己是其它产品的大包装(将自己加入小包装设置中)
                        ProductEntity smallPackProduct = productEntityMap.get(productConvert.getSamllPackProductID()+fromEntity.getStockSatus());
                        if(smallPackProduct == null) {
                            //如果小包装产品的数据是null
                            //从本地查询写死的小产品
                            ProductEntity fake_SmallPackProduct = new ProductEntity.ProductEntityDao(this).getFakeCouldSellProductById(productConvert.getSamllPackProductID());
                            if(fake_SmallPackProduct == null) {
                                //再一次是null则只添加自己
                                LogEx.w("尝试获取虚假的小产品数据失败则直接只显示大包装产品（一般是因为小产品没有分配给此客户）","小产品ID为：",productConvert.getSamllPackProductID());
                                newProductEntityList.add(fromEntity);
                            }else {
                                //补全设置参数
                                fake_SmallPackProduct.setBigPackProductEntity(fromEntity);
                                fake_SmallPackProduct.setProductConvertEntity(productConvert);
                                fake_SmallPackProduct.setStockSatus(fromEntity.getStockSatus());
                                newProductEntityList.add(fake_SmallPackProduct);
                            }
                        }
                    }else {
                        // A product whose TID differs from its SKU but that appears in no
                        // conversion is shown as its own row.
                        newProductEntityList.add(fromEntity);
                    }
                }
            }else {
                //>>自己是别人的小产品
                if(!fromEntity.getTID().equals(fromEntity.getSKU())) {
                    //自己不是SKU却又是别人的小产品(数据异常)
                    LogEx.w(getClass().getSimpleName(),"大小包装关系异常! 自己不是SKU,但是却又是别人的小产品!",fromEntity,currProductConvertSamllPid);
                }
                //将自己的大包装信息加入到自己的产品配置中
                newProductEntityList.add(fromEntity);
                // The row is added before this lookup, so a missing big pack just leaves a row
                // with no big-pack count. Example: big pack TID B1 in status 02 is looked up as
                // B102.
                ProductEntity bigPackProduct = productEntityMap.get(currProductConvertSamllPid.getBigPackProductID()+fromEntity.getStockSatus());
                if(bigPackProduct == null) {continue;}
                fromEntity.setProductConvertEntity(currProductConvertSamllPid);
                fromEntity.setBigPackProductEntity(bigPackProduct);
            }
        }
        return newProductEntityList;
    }

    /**
     * Must run before onCreate sets the labels, because those read index 0 of each list.
     */
    private void initData() {
        SCM05_LesseeTreeEntity.Dao dao = new SCM05_LesseeTreeEntity.Dao(this);

        // Each list gets a name-only "all" node inserted at index 0. Picking it in a popup clears
        // the label's tag when its key is null, which removes that filter.
        mPinPaiXiLieFenLeiList = dao.getPinPaiXiLieFenLeiList();
        SCM05_LesseeTreeEntity lesseeTree = new SCM05_LesseeTreeEntity();
        lesseeTree.setNodeName(getString(R.string.label_allProductBrand));
        mPinPaiXiLieFenLeiList.add(0,lesseeTree);

        mPinLeiList = dao.getAllCategoryNodeList();
        lesseeTree = new SCM05_LesseeTreeEntity();
        lesseeTree.setNodeName(getString(R.string.label_allProductCategory));
        mPinLeiList.add(0,lesseeTree);

        mTypeList = dao.getProductTypeNodeList();
        lesseeTree = new SCM05_LesseeTreeEntity();
        lesseeTree.setNodeName(getString(R.string.label_allProductType));
        mTypeList.add(0,lesseeTree);

        mStockStatusList = dao.getProductStockStatusNodeList();
        lesseeTree = new SCM05_LesseeTreeEntity();
        lesseeTree.setNodeName(getString(R.string.label_allProductStatus));
        mStockStatusList.add(0,lesseeTree);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Print only when the adapter holds rows; startPrint checks again against
                // getItems.
                if(mAdapter.getCount()>0)
                {
                    startPrint();
                }
                else
                {
                    ToastEx.show(R.string.label_no_product);
                }
                break;
            case R.id.txvPinLei:
                // The popup is built once; its dismiss listener does nothing.
                if(mPinLeiTree == null){
                    mPinLeiTree = new TreePopupWindow2<SCM05_LesseeTreeEntity>(this,mPinLeiList);
                    mPinLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mPinLeiTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        @Override
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity newValue) {
                            // Picking a node shows its name. It stores the key string from
                            // ITreeNode2.NodeUtil.getAllNodeKey in the tag, or clears the tag for
                            // a keyless node, then refilters at once.
                            TextView holder = tvPinLei;
                            holder.setText(newValue.getNodeName());
                            if(newValue.getNodeKey() == null){
                                holder.setTag(null);
                            }else {
                                holder.setTag(ITreeNode2.NodeUtil.getAllNodeKey(newValue));
                            }
                            startSearch();
                        }
                    });
                }
                mPinLeiTree.showAsDropDown(tvPinLei);
                break;
            case R.id.txvPinPaiXiLieFenLei:
                // Same pattern as the txvPinLei popup, for txvPinPaiXiLieFenLei.
                if(mPinPaiXiLieFenLeiTree == null){
                    mPinPaiXiLieFenLeiTree = new TreePopupWindow2<SCM05_LesseeTreeEntity>(this,mPinPaiXiLieFenLeiList);
                    mPinPaiXiLieFenLeiTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mPinPaiXiLieFenLeiTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        @Override
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity newValue) {
                            TextView holder = txvPinPaiXiLieFenLei;
                            holder.setText(newValue.getNodeName());
                            if(newValue.getNodeKey() == null){
                                holder.setTag(null);
                            }else {
                                holder.setTag(ITreeNode2.NodeUtil.getAllNodeKey(newValue));
                            }
                            startSearch();
                        }
                    });
                }
                mPinPaiXiLieFenLeiTree.showAsDropDown(txvPinPaiXiLieFenLei);
                break;
            case R.id.txvStockSatus:
                // Same pattern, for the stock-status filter; its tag is matched against each
                // product's stock status.
                if(mStockStatusTree == null){
                    mStockStatusTree = new TreePopupWindow2<SCM05_LesseeTreeEntity>(this,mStockStatusList);
                    mStockStatusTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mStockStatusTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        @Override
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity newValue) {
                            TextView holder = tvStockStatus;
                            holder.setText(newValue.getNodeName());
                            if(newValue.getNodeKey() == null){
                                holder.setTag(null);
                            }else {
                                holder.setTag(ITreeNode2.NodeUtil.getAllNodeKey(newValue));
                            }
                            startSearch();
                        }
                    });
                }
                mStockStatusTree.showAsDropDown(tvStockStatus);
                break;
            case R.id.txvType:
                // Same pattern, for the product-type filter; its tag is matched against each
                // product's type key.
                if(mTypeTree == null){
                    mTypeTree = new TreePopupWindow2<SCM05_LesseeTreeEntity>(this,mTypeList);
                    mTypeTree.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    mTypeTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<SCM05_LesseeTreeEntity>() {
                        @Override
                        public void onTreeNodeClick(SCM05_LesseeTreeEntity newValue) {
                            TextView holder = tvType;
                            holder.setText(newValue.getNodeName());
                            if(newValue.getNodeKey() == null){
                                holder.setTag(null);
                            }else {
                                holder.setTag(ITreeNode2.NodeUtil.getAllNodeKey(newValue));
                            }
                            startSearch();
                        }
                    });
                }
                mTypeTree.showAsDropDown(tvType);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This return comes before setContentView. In this case only the error box is shown, and
        // none of the views or data below are set up.
        if (MenuPermissionConfig.isAccountHaveMenu("DJHC") && VSfaConfig.getIsDownloadSuccess() == 0) {
            MessageUtils.showErrorMessageBox(VehicleInventoryActivity.this, getString(R.string.label_Please_update_data),
                    getString(R.string.label_Hongchong_refresh_data), true);
            return;
        }
        initData();
        setContentView(R.layout.stock_vehicle_inventory);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_vehicleinventory);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_Print_inventory);
        btnRight.setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        edtSearch.setHint(R.string.info_scanorinputecodebar);
        // The map button is reused as the sort button, with the sort icon; the filter button is
        // hidden.
        getImageButton(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        getImageButton(R.id.imgBtnMap).setVisibility(View.VISIBLE);
        getImageButton(R.id.imgBtnMap).setImageResource(R.drawable.ic_sort);
        getImageButton(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog preselects the last choice kept in the button's tag. On first use it
                // preselects an entry built from mCurrentSortType with an empty value, and entries
                // match by key only, so that built entry matches the real option.
                MessageUtils.showSingleChoiceListDialog(mActivity,
                        "请选择排序方式",
                        Arrays.asList(SortTypeHelper.SORT_BY_DEFAULT, SortTypeHelper.SORT_BY_NAME),
                        v.getTag() == null ?
                                new KeyValueEntity(mCurrentSortType, "") :
                                (KeyValueEntity) v.getTag(),
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity assignInCommuneEntity, KeyValueEntity assignInCommuneEntity2) {
                                return assignInCommuneEntity.getKey().equals(assignInCommuneEntity2.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                // A null selection leaves the sort order and the tag unchanged.
                                if (selectedItem == null) {
                                    return;
                                }
                                // The tag keeps the choice for the next opening of the dialog.
                                // refresh reloads from the database, because ordering is applied
                                // by the query rather than by the adapter.
                                v.setTag(selectedItem);
                                mCurrentSortType = selectedItem.getKey();
                                refresh();
                            }
                        });
            }
        });

        tvPinLei = (TextView) findViewById(R.id.txvPinLei);
        // Each label starts on the "all" node's name and with no tag, so no key filter is active
        // at first.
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
        //不能下载配送数据时直接用本地数据刷新
        if(!checkIsOk()) refresh();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter attached to the list and passes its TID to
        // ProductDetailActivity under the extra name shown.
        ProductEntity productEntity = (ProductEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this,
                ProductDetailActivity.class);
        intent.putExtra("详情主键", productEntity.getTID());
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Refilters on every keystroke; startSearch returns early while the adapter does not exist
        // yet.
        startSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * 刷新 无论是同步之前还是同步之后
     */
    private void refresh(){
        // The adapter starts with null items and is reused by every later refresh.
        if(mAdapter == null){
            mAdapter = new InnerAdapter(this,R.layout.vehicle_stock_item,null);
            productEntityListView.setAdapter(mAdapter);
        }
        // Replaces the source rows and then reapplies the current keyword and filter tags, so a
        // reload or re-sort keeps the user's filters.
        mAdapter.setOriginalItems(getProductEntities());
        startSearch();
    }

    @Override
    public void onDownloadSuccess() {
        // Both outcomes refresh. After a failed download, the list shows whatever the local
        // database already holds.
        refresh();
    }

    @Override
    public void onDownloadFaild() {
        refresh();
    }

    private void startPrint()
    {
        // Works from the adapter's getItems, not from the database.
        if(mAdapter.getItems() == null
                || mAdapter.getItems().isEmpty()) {
            ToastEx.showLong("没有需要打印的内容");
            return;
        }
        // Maps stock-status codes to the text printed on each line; a code absent from the map
        // gives null.
        Map<String,String> productStatusMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys,new Object[]{}));

        VehicleInventoryPrintTemplate printTemplate = new VehicleInventoryPrintTemplate(this);
        // The logged-in person is recorded as both maker and operator.
        printTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        printTemplate.setVehicleNumber(VSfaConfig.getVehicleWarehouseName(this));

        List<VehicleInventoryPrintTemplate.Product> productList = new ArrayList<VehicleInventoryPrintTemplate.Product>();
        VehicleInventoryPrintTemplate.Product product;
        for (ProductEntity productEntity : mAdapter.getItems()) {
            product = new VehicleInventoryPrintTemplate.Product();
            String productName = product.Name = productEntity.getProductName();
            product.StockSatus = productStatusMap.get(productEntity.getStockSatus());
            product.Unit = productEntity.getProductUnit();
            product.Count = NumberUtils.getInt(productEntity.getCount());
            // A zero small-pack count drops this line, unless a big pack with a non-zero count
            // takes its place below.
            if(Utils.obj2int(product.Count,0) == 0){
               product = null;
            }
            ProductEntity productBigEntity = productEntity.getBigPackProductEntity();
            // Example: small count 0 and big count 3 print one line with the big pack's unit and
            // 3. Small 5 and big 0 print one line with BigProduct null. Both 0 print nothing for
            // this row.
            if(productBigEntity != null){
                // The big-pack line reuses the small pack's name and stock status but takes its
                // own unit and count.
                VehicleInventoryPrintTemplate.Product bigProduct = new VehicleInventoryPrintTemplate.Product();
                bigProduct.Count = NumberUtils.getInt(productBigEntity.getCount());
                bigProduct.Name = productName;
                bigProduct.StockSatus = productStatusMap.get(productEntity.getStockSatus());
                bigProduct.Unit = productBigEntity.getProductUnit();
                if(Utils.obj2int(bigProduct.Count,0) == 0){
                    bigProduct = null;
                }
                //小包装数量为0时只打印大包装
                if(product == null){
                    product = bigProduct;
                }else {
                    product.BigProduct = bigProduct;
                }
            }
            if(product != null)
                productList.add(product);
        }
        printTemplate.setProductList(productList);
        PrintHelper.Print(this,printTemplate);
    }

    /**
     * 开始查询数据
     */
    private void startSearch() {
        // Returns until both the search box and the adapter exist; the adapter appears only with
        // the first refresh.
        if(edtSearch == null || mAdapter == null){return;}
        String keyword = edtSearch.getText().toString().trim();
        // Tags are turned into strings; performFiltering ignores any filter whose string is empty
        // or only whitespace.
        String pinleiKey = TextUtils.valueOfNoNull(tvPinLei.getTag());
        String txvPinPaiXiLieFenLeiKey = TextUtils.valueOfNoNull(txvPinPaiXiLieFenLei.getTag());
        String typeKey = TextUtils.valueOfNoNull(tvType.getTag());
        String stockStatus = TextUtils.valueOfNoNull(tvStockStatus.getTag());

        // The order here matches the order performFiltering reads its args in: text filter first,
        // then txvPinLei, txvPinPaiXiLieFenLei and type keys, and stock status last.
        mAdapter.filter(keyword,pinleiKey,txvPinPaiXiLieFenLeiKey,typeKey,stockStatus);
    }

    /**
     * Holds the merged product rows. It draws each one with its name, big and small counts, and a
     * stock-status background level, and filters them by text and by the four tree keys.
     */
    private static class InnerAdapter extends BaseAdapterEx<ProductEntity> {

        public InnerAdapter(Context context, int resource, List<ProductEntity> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ProductEntity item) {
            TextView txvReviewName =  (TextView)convertView.findViewById(R.id.tv_review_name);
            TextView cycleCountTextView =  (TextView)convertView.findViewById(R.id.tv_stock_count);
            TextView statusTextView = (TextView) convertView.findViewById(R.id.txvStockStatus);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Product type 02 gets a red label_text_Give prefix before the name.
            if ("02".equals(item.getProductTypeKey())) {
                SpannableString spanString1 = new SpannableString(mContext.getString(R.string.label_text_Give));
                spanString1.setSpan(new ForegroundColorSpan(Color.RED), 0, spanString1.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(spanString1);
            }
            SpannableString spanString2 = new SpannableString(item.getProductName());
            builder.append(spanString2);
            txvReviewName.setText(builder);
            ProductEntity bigPackEntity = item.getBigPackProductEntity();
            // Example: big pack count 2 in box and small count 5 in bottle give "2 box  5 bottle".
            // Without a big pack the text is " 5 bottle", with a leading space.
            cycleCountTextView.setText(String.format("%s %s %s", bigPackEntity != null ? String.format("%s %s ", NumberUtils.getInt(bigPackEntity.getCount()),bigPackEntity.getProductUnit()) : "",
                    NumberUtils.getInt(item.getCount()), item.getProductUnit()));
            // Status codes 01 to 04 set the background drawable's level to 1 to 4. Any other code
            // leaves the level as it was, which on a reused view is what it last showed.
            String level = TextUtils.valueOfNoNull(item.getStockSatus());
            switch (level){
                case "01":
                    statusTextView.getBackground().setLevel(1);
                    break;
                case "02":
                    statusTextView.getBackground().setLevel(2);
                    break;
                case "03":
                    statusTextView.getBackground().setLevel(3);
                    break;
                case "04":
                    statusTextView.getBackground().setLevel(4);
                    break;
            }
            return convertView;
        }

        @Override
        protected List<ProductEntity> performFiltering(List<ProductEntity> originalItems, CharSequence keyword, Object... args) {
            // A blank keyword returns null before any of the filters below are applied.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(keyword))
            {
                return null;
            }
            String textKeyFilter = (String)args[0];
            String textPinLeiKey = (String)args[1];
            String textPinPaiXiLieFenLeiKey = (String)args[2];
            String textTypeKey = (String)args[3];
            String stockStatus = (String)args[4];
            // A filter is active only when its string is non-blank; an inactive filter lets every
            // item through.
            boolean textKeyFilterOfInvalid = TextUtils.isEmptyOrOnlyWhiteSpace(textKeyFilter);
            boolean textPinLeiKeyOfInvalid = TextUtils.isEmptyOrOnlyWhiteSpace(textPinLeiKey);
            boolean textPinPaiXiLieFenLeiKeyOfInvalid = TextUtils.isEmptyOrOnlyWhiteSpace(textPinPaiXiLieFenLeiKey);
            boolean textTypeKeyOfInvalid = TextUtils.isEmptyOrOnlyWhiteSpace(textTypeKey);
            boolean stockStatusKeyOfInvalid = TextUtils.isEmptyOrOnlyWhiteSpace(stockStatus);
            ArrayList<ProductEntity> newItems = new ArrayList<>();
            String TextKeyName;
            String TextKeySpec;
            boolean isValidItem;
            String productCategoryKey, productBelongKey,productTypeKey,stockStatusKey;
            for (ProductEntity item : originalItems) {
                isValidItem = true;
                // The text matches when it is a substring of "name spec" or of the barcode, or
                // when the pinyin matcher accepts the product name with 7 as its third argument.
                if(!textKeyFilterOfInvalid) {
                    TextKeyName = TextUtils.valueOfNoNull(item.getProductName()) + " " + TextUtils.valueOfNoNull(item.getSpec());
                    TextKeySpec = TextUtils.valueOfNoNull(item.getBarCode());
                    if (!TextKeyName.contains(textKeyFilter) && !TextKeySpec.contains(textKeyFilter)
                            && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(item.getProductName()), textKeyFilter, 7)) {
                        isValidItem = false;
                    }
                }
                // Each later filter runs only while the item is still valid. A key filter drops
                // items with a blank key and keeps an item whose key is a substring of the
                // selected tag text, so item key 01 passes a tag text of 0102.
                if(isValidItem && (!textPinLeiKeyOfInvalid)) {
                    productCategoryKey = item.getProductCategoryKey();
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(productCategoryKey) || !textPinLeiKey.contains(productCategoryKey)){
                        isValidItem = false;
                    }
                }
                // Same substring rule, applied to the product's belong key against the
                // txvPinPaiXiLieFenLei tag.
                if(isValidItem && (!textPinPaiXiLieFenLeiKeyOfInvalid)) {
                    productBelongKey = item.getProductBelongKey();
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(productBelongKey) || !textPinPaiXiLieFenLeiKey.contains(productBelongKey)){
                        isValidItem = false;
                    }
                }
                // Same substring rule, applied to the product type key.
                if(isValidItem && (!textTypeKeyOfInvalid)) {
                        productTypeKey = item.getProductTypeKey();
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(productTypeKey) || !textTypeKey.contains(productTypeKey)){
                            isValidItem = false;
                        }
                }
                // Same substring rule, applied to the row's stock status; a fake small-pack row
                // carries its big pack's status here.
                if(isValidItem && (!stockStatusKeyOfInvalid)) {
                        stockStatusKey = item.getStockSatus();
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(stockStatusKey) || !stockStatus.contains(stockStatusKey)){
                            isValidItem = false;
                        }
                }
                if(isValidItem) {
                    newItems.add(item);
                }
            }
            // Shows the number of matching rows as a toast on each filtering run that gets past
            // the blank-keyword check.
            ToastEx.show(String.format(mContext.getString(R.string.label_Info_loaded_data),NumberUtils.getInt(newItems.size())));
            return newItems;
        }
    }
}
