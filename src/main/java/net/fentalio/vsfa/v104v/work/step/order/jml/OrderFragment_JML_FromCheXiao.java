/*
 * Runs one order page for the current customer. Users pick products through a separate picker, set
 * prices and counts per row, and the page keeps a running total, saves the order and prints it.
 * Each selection is keyed by a product ID plus a two-character use-type suffix. A product whose
 * ProductID differs from its SKU is treated as the "big" product of that SKU, and its count and
 * price live under its own ID plus the same suffix. initData and restoreFromLastHistory fill the
 * lookup maps and the selection state before the view is built. onSave writes everything to the
 * OrderManager_JML_FromCheXiao and builds header and detail entities only when every row has a
 * count. Printing reads those saved entities back.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.MS02_Person_Entity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS66_SalePromotionEntity;

/**
 * 订货
 */
public class OrderFragment_JML_FromCheXiao extends WorkBaseFragment {

    private final Bundle mProductIdAndPromotionOrderDetailEntityMap = new Bundle();

    private final Bundle mProductIdAndPromotionInfoMap = new Bundle();

    /**
     * Every orderable product for this customer, keyed by ProductID. It is filled in initData and
     * read by nearly every method, so initData must run before any row is drawn or any total is
     * computed.
     */
    private Map<String/*productID*/,ProductEntity> mProductSKUAndEntityMap;
    /**
     * Maps a SKU to the product whose ProductID differs from that SKU, which is the big product of
     * the SKU. If two such products share a SKU, the later one from the DAO list replaces the
     * earlier one.
     */
    private Map<String/*小SKUID*/,ProductEntity/*大产品*/> mSKUAndBigProductIdMap;

    private final Map<String/*SalePromotionID*/, MS66_SalePromotionEntity> mPromotionIdAndEntityMap = new HashMap<>();
    /**
     * Groups promotion TypeA rows by product, so one product can list several promotions. The
     * adapter uses this to show or hide the promotion label.
     */
    private final Map<String/*ProductID*/, List<MS66_SalePromotionEntity.TypeA>> mProductIdAndTypeAEntityMap = new HashMap<>();
    private final Map<String/*SalePromotionID*/, MS66_SalePromotionEntity.TypeA> mPromotionIdAndTypeAEntityMap = new HashMap<>();
    private final Map<String/*SalePromotionID*/, MS66_SalePromotionEntity.TypeB> mPromotionIdAndTypeBEntityMap = new HashMap<>();
    private final Map<String/*SalePromotionID*/, MS66_SalePromotionEntity.WayA> mPromotionIdAndWayAEntityMap = new HashMap<>();
    /**
     * Prices the user has overridden, keyed by productId + use-type suffix. A missing key means
     * the product's standard price (getNewPrice) applies; see getCurrentPrice.
     */
    private final Map<String/*pIdAndStatus*/,BigDecimal> mSelectedProductSkuAndStatusAndPriceMap = new HashMap<>();
    /**
     * Counts keyed by productId + use-type suffix. The listeners store only positive whole counts
     * here, so an empty, zero or invalid entry leaves no key at all.
     */
    private final Map<String/*pIdAndStatus*/,BigDecimal> mSelectedProductSkuAndStatusAndCountMap = new HashMap<>();
    /**
     * Row keys shown in the list, each a productId followed by a two-character use-type suffix.
     * The same list instance is passed to the adapter and to the OrderManager when saving.
     */
    private final ArrayList<String/*pIdAndStatus*/> mSelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * Request code for the barcode scan. onActivityResult matches it separately from the
     * product-picker result, which arrives with code 10000.
     */
    private static final int INTENT_BAR_CODE_NUM = 20000;
    private EditText edSearch;
    private ListViewEx lvOrderList;
    private InnerAdapter mAdapter;
    private TextView txvTotalAmount;
    private TextView txvPrivilegeMoney;
    private EditTextEx edtPrivilegeMoney;

    /**
     * Returns the ProductID of the big product that shares this SKU, or null when the SKU has no
     * big product. Callers append the use-type suffix to build the big product's key.
     */
    private String getBigProductIdBySKU(String skuId){
        ProductEntity bigProduct = mSKUAndBigProductIdMap.get(skuId);
        if(bigProduct == null) return null;
        return bigProduct.getProductID();
    }
    /**
     * 获取商品当前价格--如果用户修改过,优先使用用户修改过的价格,否则使用商品的标准零售价
     */
    private String getCurrentPrice(String pIdAndStatus, ProductEntity product) {
        // For example, with key "P00101" and no override, the product's standard price is
        // formatted. After the user enters 9.5 for that key, the stored 9.5 is formatted instead.
        return mSelectedProductSkuAndStatusAndPriceMap.containsKey(pIdAndStatus)
                ? NumberFormatUtils.getPrice(mSelectedProductSkuAndStatusAndPriceMap.get(pIdAndStatus))
                : NumberFormatUtils.getPrice(product.getNewPrice());
    }

    /**
     * Creates the manager lazily from the work-template JSON in the fragment arguments, using the
     * template's TID. The arguments must carry that JSON, or parsing fails on first use. Later
     * calls reuse the same instance.
     */
    private OrderManager_JML_FromCheXiao getOrderManager(){
        if(mOrderManager == null) {
            MS137_WorkTemplateEntity templateEntity = JsonUtils.fromJson(
                    getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            mOrderManager = new OrderManager_JML_FromCheXiao(templateEntity.getTID());
        }
        return mOrderManager;
    }
    private OrderManager_JML_FromCheXiao mOrderManager;



    /**
     * Builds a promotion text from a TypeA row and the WayA row that shares its SalePromotionID.
     * For example, count 10, unit "箱", wage 0 and a gift of 1 "瓶" of name+spec "水500ml" gives
     * "满10箱，送1瓶“水500ml”".
     */
    protected final String getPromotionInfo(String productUnit, MS66_SalePromotionEntity.TypeA typeA){
        MS66_SalePromotionEntity.WayA wayA = mPromotionIdAndWayAEntityMap.get(typeA.getSalePromotionID());
        StringBuilder sb = new StringBuilder();
        sb.append("满").append(NumberFormatUtils.getInt(typeA.getProductCount())).append(TextUtils.valueOfNoNull(productUnit));
        // A wage that is missing or unparseable is read as 0.0 and uses the plain gift wording.
        // Any other value adds the "加 … 元" part before the gift.
        if(Utils.obj2double(wayA.getWage(), 0.0) == 0.0){
            sb.append("，送").append(NumberFormatUtils.getInt(wayA.getProductCount())).append(wayA.getProductUnit())
                    .append('“').append(wayA.getProductName()).append(wayA.getSpec()).append('”');
        }else{
            sb.append("，加 ").append(wayA.getWage()).append(" 元，送")
                    .append(wayA.getProductCount()).append(wayA.getProductUnit()).append('“')
                    .append(wayA.getProductName()).append(wayA.getSpec()).append('”');

        }
        return sb.toString();
    }

    /**
     * Loads the orderable products for the customer's product and price groups and indexes them by
     * ID and by SKU. It then loads the promotion headers and their TypeA, TypeB and WayA rows for
     * the customer's orig ID into the promotion maps.
     */
    private void initData() {
        List<ProductEntity> allProductList = new ProductEntity.Dao(getActivity()).getCouldOrderProductList(getCustomerID(), getCustomerEntity().getProductCustomerGroupID(), getCustomerEntity().getPriceCustomerGroupID());

        mProductSKUAndEntityMap = new HashMap<>(allProductList.size());
        mSKUAndBigProductIdMap = new HashMap<>();
        for (ProductEntity product : allProductList) {
            mProductSKUAndEntityMap.put(product.getProductID(),product);
            // A product counts as a big product only when its ProductID and SKU differ. Products
            // whose ID equals their SKU appear only in the ID map.
            if(!product.getProductID().equals(product.getSKU())){
                mSKUAndBigProductIdMap.put(product.getSKU(),product);
            }
        }

        // The orig ID comes from a scalar query on the customer. valueOfNoNull is applied before
        // it is passed to every promotion DAO.
        String origID = TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_getOrigIDByCustomerId, new Object[]{getCustomerID()}));

        List<MS66_SalePromotionEntity> promotionList = new MS66_SalePromotionEntity.DAO(getActivity()).getEntityList(origID);
        for (MS66_SalePromotionEntity entity : promotionList) {
            mPromotionIdAndEntityMap.put(entity.getTID(), entity);
        }

        for(MS66_SalePromotionEntity.TypeA typeA : new MS66_SalePromotionEntity.TypeA.DAO(getActivity()).getEntityList(origID)){
            mPromotionIdAndTypeAEntityMap.put(typeA.getSalePromotionID(), typeA);

            // The first TypeA for a product creates its list, and later ones append to it. The
            // SalePromotionID map, by contrast, keeps only the last TypeA per promotion.
            List<MS66_SalePromotionEntity.TypeA> list = mProductIdAndTypeAEntityMap.get(typeA.getProductID());
            if(list == null) {
                mProductIdAndTypeAEntityMap.put(typeA.getProductID(), list = new ArrayList<>());
            }
            list.add(typeA);
        }

        for(MS66_SalePromotionEntity.TypeB typeB : new MS66_SalePromotionEntity.TypeB.DAO(getActivity()).getEntityList(origID)){
            mPromotionIdAndTypeBEntityMap.put(typeB.getSalePromotionID(), typeB);
        }

        for(MS66_SalePromotionEntity.WayA wayA : new MS66_SalePromotionEntity.WayA.DAO(getActivity()).getEntityList(origID)){
            mPromotionIdAndWayAEntityMap.put(wayA.getSalePromotionID(), wayA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results only when RESULT_OK comes with data. Cancelled or empty returns leave
        // the page unchanged.
        if (resultCode == Activity.RESULT_OK && data!=null) {
            switch (requestCode) {
                case INTENT_BAR_CODE_NUM:
                    // Writing the scanned text into the search box goes through the search
                    // watcher, which opens the product picker filtered by that text. The cursor is
                    // then moved to the end.
                    this.edSearch.setText(QrScanHelper.onResult(requestCode, resultCode, data));
                    edSearch.setSelection(edSearch.getText().toString().length());
                    break;
                case 10000:
                    // Clears the search box so it is empty when the user comes back. The watcher
                    // ignores empty text, so this does not reopen the picker.
                    edSearch.setText(null);
                    ArrayList<String> selectedSkuList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                    // An empty or missing selection keeps the current list rather than wiping it.
                    // A non-empty one fully replaces it, while counts and prices already in the
                    // maps stay keyed as before.
                    if(selectedSkuList!=null && !selectedSkuList.isEmpty()) {
                        mSelectedProductSkuAndStatusList.clear();
                        mSelectedProductSkuAndStatusList.addAll(selectedSkuList);
                        Collections.sort(mSelectedProductSkuAndStatusList, new Comparator<String>() {
                            @Override
                            public int compare(String lSkuAndStatus, String rSkuAndStatus) {
                                // Drops the two-character use-type suffix to get the product ID.
                                // For example, "P00101" becomes "P001".
                                String lp = lSkuAndStatus.substring(0,lSkuAndStatus.length() - 2);
                                String rp = rSkuAndStatus.substring(0,rSkuAndStatus.length() - 2);
                                //这里可能是大产品,在mProductSKUAndEntityMap中不存在,注意这里会null
                                ProductEntity leftProduct = mProductSKUAndEntityMap.get(lp);
                                ProductEntity rightProduct = mProductSKUAndEntityMap.get(rp);

                                // Two keys for the same product, or two unknown products (both
                                // null), compare equal. An unknown product sorts before known
                                // ones, and known products sort by pinyin name.
                                if (leftProduct == rightProduct)
                                    return 0;
                                if(leftProduct == null){
                                    return -1;
                                }
                                if(rightProduct == null){
                                    return 1;
                                }

                                return leftProduct.getProductNamePinYin().compareTo(rightProduct.getProductNamePinYin());
                            }
                        });
                        // Hands the sorted list to the adapter and redraws it, then recomputes the
                        // total so it covers the new rows.
                        mAdapter.setOriginalItems(mSelectedProductSkuAndStatusList);
                        mAdapter.refresh();
                        refreshTotalAmount();
                    }
                    break;
            }
        }
    }
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Data and saved history must be in place before inflating, because the adapter is built
        // from mSelectedProductSkuAndStatusList further down.
        initData();
        restoreFromLastHistory();

        View view =inflater.inflate(R.layout.work_order_jml, container, false);


        view.findViewById(R.id.btn_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrScanHelper.startForResult(OrderFragment_JML_FromCheXiao.this,INTENT_BAR_CODE_NUM);
            }
        });

        // 搜索框
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        // A debounced watcher. Any non-blank search text opens the product picker with the current
        // selection, the customer's groups and the text as a filter.
        edSearch.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s)) {
                    return;
                }
                SelectProductActivity.start(OrderFragment_JML_FromCheXiao.this , getCustomerID(),mSelectedProductSkuAndStatusList, true,getCustomerEntity().getProductCustomerGroupID(),getCustomerEntity().getPriceCustomerGroupID(),s.toString());
            }
        });
        // 选择商品按钮
        view.findViewById(R.id.btn_add_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectProductActivity.start(OrderFragment_JML_FromCheXiao.this, getCustomerID(),mSelectedProductSkuAndStatusList, true,getCustomerEntity().getProductCustomerGroupID(),getCustomerEntity().getPriceCustomerGroupID());
            }
        });

        lvOrderList = (ListViewEx) view.findViewById(R.id.new_lv_order_list);

        lvOrderList.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        // Scrolling hides the soft keyboard. A price field that loses focus this way commits its
        // value through its focus listener.
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter gets the same list instance that the page edits, so row deletions and
        // restores made on the list show after a refresh.
        lvOrderList.setAdapter(mAdapter = new InnerAdapter(getActivity(), mSelectedProductSkuAndStatusList));


        view.findViewById(R.id.linearOrderReamrk).setVisibility(View.GONE);
        txvTotalAmount = (TextView) view.findViewById(R.id.txvTotalAmount);
        txvPrivilegeMoney = (TextView) view.findViewById(R.id.txvPrivilegeMoney);
        txvPrivilegeMoney.setVisibility(View.GONE);
        edtPrivilegeMoney = (EditTextEx) view.findViewById(R.id.edtPrivilegeMoney);
        edtPrivilegeMoney.setVisibility(View.GONE);
        view.findViewById(R.id.llYingshou).setVisibility(View.GONE);
        // Runs only after txvTotalAmount is found, because refreshTotalAmount writes its result
        // into that view.
        refreshTotalAmount();


        view.findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClick();
            }
        });
        return view;
    }

    /**
     * Saves whenever the page is swiped away, so entered counts and prices reach the OrderManager
     * before another page reads it.
     */
    @Override
    public void onPageUnSelected() {
        //翻页时自动保存用户输入的数据
        onSave();
    }

    @Override
    public void onDestroy() {
        // Drops any stamp-download receiver still registered by startPrint before the fragment is
        // torn down.
        SyncServiceDwonCustomerImage.unregisterReceiver(mFragment);

        super.onDestroy();
    }


    private void onPrintClick() {
        // Saves first, so the check and the entity lists below reflect what is on screen right
        // now.
        onSave();

        // The manager's check returns messages, including the per-row errors onSave stored. Any
        // message blocks printing and is shown one per line.
        List<String> errorList = getOrderManager().check(getContext(),getArguments());

        if (errorList != null && errorList.size() > 0) {
            StringBuilder sb=new StringBuilder();
            for(String err:errorList){
                sb.append(err);
                sb.append("\n");
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("无法打印")
                    .setMessage(sb.toString())
                    .show();
            return;
        }

        List<DeliveryOrderEntity_MS92> entities = getOrderManager().getOrderEntityList(getCustomerID());
        List<DeliveryOrderDetailEntity_TS34> detailEntities = getOrderManager().getOrderDetailEntityList(getCustomerID());

        // Header and detail lists exist only when onSave found no row errors. Without them there
        // is nothing to print.
        if (entities == null || entities.isEmpty() || detailEntities == null || detailEntities.isEmpty()) {
            ToastEx.showLong("没有需要打印的内容");
            return;
        }


        // The dialog cannot be dismissed by tapping outside. Printing starts only from the Yes
        // button.
        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setMessage("是否马上打印?")
                .setNeutralButton(R.string.label_No, null)
                .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startPrint();

                    }
                })
                .create()
                .show();
    }

    @Override
    public void onSave() {
        // Before the view exists there are no rows or total to read, so nothing is saved.
        if (getView()==null)return;
        // Reuses the order number already stored for this customer and creates a serial number
        // only when none exists. This keeps repeated saves under one number even though clear()
        // follows.
        String orderNumber = getOrderManager().getOrderNumber(getCustomerID());
        if (TextUtils.isEmptyOrOnlyWhiteSpace(orderNumber)) {
            orderNumber = VSfaConfig.getSerialNumber();
        }
        getOrderManager().clear();
        getOrderManager().setOrderNumber(getCustomerID(), orderNumber);


        // Clearing focus fires the price field's focus listener, which commits a price still being
        // edited into the price map before the map is handed over.
        getView().clearFocus();//提交之前清除焦点

        getOrderManager().setProductIdSelectedList(getCustomerID(), mSelectedProductSkuAndStatusList);
        getOrderManager().setProductIdAndPriceMap(getCustomerID(), mSelectedProductSkuAndStatusAndPriceMap);
        getOrderManager().setProductIdAndCountMap(getCustomerID(), mSelectedProductSkuAndStatusAndCountMap);
        // The selection list and both maps are handed to the manager and committed before
        // validation. Half-filled input is kept even when the checks below fail.
        getOrderManager().commit();

        List<String> errorList = new ArrayList<>();
        // Checks each row against both its small key and the big key with the same suffix. For
        // example, small count missing and big count 2 passes, while both missing adds
        // "“name”:尚未填写数量!".
        for (String pId : mSelectedProductSkuAndStatusList) {
            String productId = pId.substring(0, pId.length()-2);
            String useTypeKey = pId.substring(pId.length() - 2);
            String bigMinProductId = getBigProductIdBySKU(productId)+useTypeKey;
            BigDecimal minPCount = mSelectedProductSkuAndStatusAndCountMap.get(pId);
            boolean minDetailIsNull = minPCount == null || minPCount.intValue() <=0;
            BigDecimal bigPCount = mSelectedProductSkuAndStatusAndCountMap.get(bigMinProductId);
            // Counts are compared through intValue, so a stored value of 0 or below counts as not
            // filled.
            boolean bigDetailIsNull = bigPCount == null || bigPCount.intValue() <=0;

            //大小产品都未填写数量时才报错
            if ( minDetailIsNull && bigDetailIsNull ) {
                errorList.add(String.format("“%s”:尚未填写数量!",mProductSKUAndEntityMap.get(productId).getProductName()));
            }
        }
        getOrderManager().setErrorList(getCustomerID(), errorList);

        // Header and details are rebuilt only when every row passed. Otherwise the error list is
        // stored and the previous entities are left as the manager holds them.
        if (errorList.isEmpty()) {

            //订单主表
            DeliveryOrderEntity_MS92 MS92 = onSave_getMS92();
            MS92.setOrderNumber(orderNumber);
            // The header total is the text currently shown in txvTotalAmount, so it follows the
            // last refreshTotalAmount call.
            MS92.setTotalSum(txvTotalAmount.getText().toString());
            getOrderManager().setOrderEntity(getCustomerID(), new ArrayList<>(Collections.singletonList(MS92)));


            //订单详情
            List<DeliveryOrderDetailEntity_TS34> TS34List = new ArrayList<>(this.mSelectedProductSkuAndStatusList.size());
            DeliveryOrderDetailEntity_TS34 entity;

            //key为 productId+使用类型
            for (String pId : mSelectedProductSkuAndStatusList) {
                // Splits the key into product ID and suffix. For example, "P00101" gives product
                // "P001" and use type "01".
                String productId = pId.substring(0, pId.length()-2);
                String useTypeKey = pId.substring(pId.length() - 2);
                // Each row yields up to two detail lines, one for the small key and one for the
                // big key. getMS34 skips any key with no stored count.
                String bigProductIdBySKU = getBigProductIdBySKU(productId);
                String bigMinProductId = bigProductIdBySKU+useTypeKey;

                //小产品记录
                entity = getMS34(MS92.getTID(), pId);
                if (entity != null) {
                    TS34List.add(entity);
                }
                //大产品记录
                if(bigProductIdBySKU!=null) {
                    // The big product's line is tried only when the SKU has a big product.
                    entity = getMS34(MS92.getTID(), bigMinProductId);
                    if (entity != null) {
                        TS34List.add(entity);
                    }
                }
            }

            getOrderManager().setOrderDetailEntityList(getCustomerID(),TS34List);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves before the state is written, so data entered up to this point reaches the manager.
        onSave();
        super.onSaveInstanceState(outState);
    }

    private DeliveryOrderEntity_MS92 onSave_getMS92(){
        DeliveryOrderEntity_MS92 entity = new DeliveryOrderEntity_MS92();
        // A fresh UUID on each save. Details created in the same save point to this TID through
        // setOrderID.
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setAccountID( VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        //制单人与业务员相同
        entity.setMakerAccountID(entity.getAccountID());
        entity.setMakerPersonName(entity.getPersonName());
        entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setDealerID(null);// 经销商
        entity.setCustomerID(getCustomerID());
        entity.setCustomerName(getCustomerName());
        entity.setVisitID(getVisitRecordID());  //VisitID
        entity.setOrderSource("01");
        entity.setOrderDate(VSfaInnerClock.getCurrentDateTime4DB());


        return entity;
    }


    /**
     * Builds one detail line for a suffixed key, or returns null when the product is unknown or
     * the key has no count. Callers rely on that null to skip keys the user never filled.
     */
    private DeliveryOrderDetailEntity_TS34 getMS34(String orderID, String productID) {
        String productIdBySKU = productID.substring(0, productID.length() - 2);
        String useTypeKey = productID.substring(productID.length() - 2);

        ProductEntity product = mProductSKUAndEntityMap.get(productIdBySKU);

        if(product == null)
            return null;

        if(!mSelectedProductSkuAndStatusAndCountMap.containsKey(productID))          //检查map中不存在count,则丢弃该条数据
            return null;

        BigDecimal count = mSelectedProductSkuAndStatusAndCountMap.get(productID);
        // Uses the overridden price when one exists, else the standard price. Unparseable text
        // becomes 0.0.
        BigDecimal price = Utils.obj2BigDecimal(getCurrentPrice(productID, product), 0.0);

        DeliveryOrderDetailEntity_TS34 entity = new DeliveryOrderDetailEntity_TS34();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setProductUnit(product.getProductUnit());
        entity.setProductID(product.getProductID());
        entity.setPrice(NumberFormatUtils.getPrice(price));
        entity.setSpec(product.getSpec());
        entity.setProductName(product.getProductName());
        entity.setUseTypeKey(useTypeKey);
        entity.setCount(NumberFormatUtils.getInt(count));
        entity.setIsDelete("0");
        // The line sum is filled only for use types with a valid price. For example, count 3 at
        // 12.50 gives 37.50, and other use types get a null sum.
        entity.setSum(C042.isHadValidPrice(useTypeKey) ? NumberFormatUtils.getPrice(count.multiply(price)) : null);
        entity.setOrderID(orderID);
        entity.setStockSatus(product.getStockSatus());
        entity.setRemark(null);

        return entity;
    }

    /**
     * Sums count × current price over all rows, adding each row's big product when there is one.
     * For example, small 2 × 5.00 plus big 1 × 48.00 shows 58.00.
     */
    private void refreshTotalAmount(){
        BigDecimal totalAmount = BigDecimal.ZERO;
        for(String element:this.mSelectedProductSkuAndStatusList){
            String useTypeKey = element.substring(element.length() - 2);
            // Rows whose use type has no valid price add nothing, and neither does their big
            // product.
            if (! C042.isHadValidPrice(useTypeKey)) {
                continue;
            }
            String productId = element.substring(0, element.length()-2);
            totalAmount = totalAmount.add(refreshTotalAmount_getTotalAmount(element,mProductSKUAndEntityMap.get(productId)));
            // The big product's key is its own ID plus the row's suffix, matching the key the big
            // count field writes to.
            ProductEntity bigProduct = mSKUAndBigProductIdMap.get(productId);
            if(bigProduct!=null){
                totalAmount = totalAmount.add(refreshTotalAmount_getTotalAmount(bigProduct.getProductID()+useTypeKey,bigProduct));
            }
        }
        this.txvTotalAmount.setText(NumberFormatUtils.getPrice(totalAmount));
    }

    /**
     * Returns price × count for one key, or zero when the key has no count or its count is not
     * above zero.
     */
    private BigDecimal refreshTotalAmount_getTotalAmount(String pIdAndStatus,ProductEntity p){
        BigDecimal productCount = mSelectedProductSkuAndStatusAndCountMap.get(pIdAndStatus);
        if (productCount != null && productCount.intValue() > 0) {
            BigDecimal productPrice = Utils.obj2BigDecimal(getCurrentPrice(pIdAndStatus, p), 0.0);
            return productPrice.multiply(productCount);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Replaces the page's list and both maps with what the manager stored for this customer.
     * Missing or empty stored data leaves them empty, so no state from an earlier customer
     * remains.
     */
    private void restoreFromLastHistory(){
        OrderManager_JML_FromCheXiao orderManager = getOrderManager();
        mSelectedProductSkuAndStatusList.clear();
        List<String> selectedProductSkuAndStatusList = orderManager.getProductIdSelectedList(getCustomerID());
        if (selectedProductSkuAndStatusList != null && selectedProductSkuAndStatusList.size() > 0) {
            mSelectedProductSkuAndStatusList.addAll(selectedProductSkuAndStatusList);
        }

        mSelectedProductSkuAndStatusAndPriceMap.clear();
        Map<String, BigDecimal> priceMap = orderManager.getProductIdAndPriceMap(getCustomerID());
        if (priceMap != null && priceMap.size() > 0) {
            mSelectedProductSkuAndStatusAndPriceMap.putAll(priceMap);
        }

        mSelectedProductSkuAndStatusAndCountMap.clear();
        Map<String, BigDecimal> countMap = orderManager.getProductIdAndCountMap(getCustomerID());
        if (countMap != null && countMap.size() > 0) {
            mSelectedProductSkuAndStatusAndCountMap.putAll(countMap);
        }
    }

    // region 打印相关方法

    private void startPrint() {
        // Prints at once when no stamp image is configured or the stamp file is already on disk.
        // Otherwise it first downloads the stamp and prints when the download broadcast arrives.
        File imageSDFile = VSfaConfig.getImageSDFile(CM01_LesseeCM.getPrintStamp());
        if (TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getPrintStamp()) || imageSDFile.exists()) {
            PrintHelper.Print(getActivity(), startPrint_getPrintTemplate());
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在加载印章图片...");
        progressDialog.setCancelable(false);
        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SyncServiceDwonCustomerImage.unregisterReceiver(mFragment);
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // The receiver closes the progress dialog, then prints. The Cancel button unregisters it,
        // so a cancelled download does not print.
        SyncServiceDwonCustomerImage.registerReceiver(mFragment, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Stops here when the fragment is no longer attached, since printing needs
                // getActivity and the saved order.
                if (!isAdded()) {
                    return;
                }

                PrintHelper.Print(getActivity(), startPrint_getPrintTemplate());
            }
        });
        // The configured stamp path has its backslashes turned into forward slashes before the
        // download starts.
        SyncServiceDwonCustomerImage.startDownloadImage(getContext(), CM01_LesseeCM.getPrintStamp().replace("\\", "/"));
    }

    /**
     * Looks up the logged-in person's phone number. When the person record is missing it logs the
     * fact and returns the empty-string default through valueOfNoNull.
     */
    private String startPrint_getOptPersonPhone() {
        MS02_Person_Entity person_entity = new MS02_Person_Entity.Dao(getActivity()).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        String OptPersonPhone = "";
        if (person_entity!=null) {
            OptPersonPhone = person_entity.getPhone();
        } else {
            LogEx.e("根据PersonID查找人员信息数据为空","Person_entity对象为NUll");
        }
        return TextUtils.valueOfNoNull(OptPersonPhone);
    }

    /**
     * Fills the print template with customer and operator details, then adds the saved order
     * header and its detail lines. It reads what onSave last stored, not the screen.
     */
    private OrderPrintTemplate startPrint_getPrintTemplate() {
        OrderPrintTemplate template = new OrderPrintTemplate();
        template.setCustomerName(getCustomerName());
        template.setCustomerNumber(getCustomerNumber());
        template.setOptDateTime(VSfaInnerClock.getCurrentDate());
        template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        template.setOptPersonPhone(startPrint_getOptPersonPhone());

        CustomerEntity entity = new CustomerEntity.CustomerDao(getActivity()).getCustomerDetail(getCustomerID());
        if(entity!=null){
            // Phone goes in first and landline is placed before it with a space. For example, tel
            // "0551-1234" and phone "138…" print as "0551-1234 138…".
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getContactorPhone())) {
                template.setCustomerTel(TextUtils.valueOfNoNull(entity.getContactorPhone()));
            }
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getContactorTel())) {
                template.setCustomerTel(TextUtils.valueOfNoNull(entity.getContactorTel())+" " + TextUtils.valueOfNoNull(template.getCustomerTel()));
            }
            template.setCustomerAddress(entity.getAddress());
        }

        List<DeliveryOrderEntity_MS92> dvieryEntities = getOrderManager().getOrderEntityList(getCustomerID());

        // Uses the first saved header. onPrintClick has already confirmed the list is not empty
        // before this runs.
        DeliveryOrderEntity_MS92 ms92 = dvieryEntities.get(0);

        template.setInvoiceNumber(ms92.getOrderNumber());
        template.setTotalSum(NumberFormatUtils.getPrice(ms92.getTotalSum()));


        List<OrderPrintTemplate.Product> printProductList = new ArrayList<>();
        List<DeliveryOrderDetailEntity_TS34> saleEntityList = getOrderManager().getOrderDetailEntityList(getCustomerID());

        for (DeliveryOrderDetailEntity_TS34 ts34 : saleEntityList) {
            boolean willAdd = false;
            OrderPrintTemplate.Product printProduct = new OrderPrintTemplate.Product();
            printProduct.Name = ts34.getProductName();

            printProduct.UseType = C042.getUseTypeLongName(ts34.getUseTypeKey());


            //数量为0的不显示
            String count = NumberFormatUtils.getInt(ts34.getCount());
            // Lines whose count formats to 0 or does not parse are left off the printout.
            if (Utils.obj2int(count, 0) != 0) {
                printProduct.Count = count;
                printProduct.Unit = ts34.getProductUnit();

                // Use types without a valid price print 0 as the price, so their amount is 0 too.
                if (!C042.isHadValidPrice(ts34.getUseTypeKey())) {
                    printProduct.Price = NumberFormatUtils.getPrice("0");
                } else {
                    printProduct.Price = NumberFormatUtils.getPrice(ts34.getPrice());
                }
                // The amount is recomputed from the printed price and count. For example, 12.00 ×
                // 3 prints 36.00.
                printProduct.Amount = NumberFormatUtils.getPrice(Utils.obj2BigDecimal(printProduct.Price, 0.0).multiply(Utils.obj2BigDecimal(count, 0.0)));

                willAdd = true;
            }

            if (willAdd) {
                printProductList.add(printProduct);
            }
        }
        template.setProductList(printProductList);

        return template;
    }

    // endregion

    class InnerAdapter extends BaseAdapterEx3<String> {
        /**
         * Draws each selected key as a row with a small-product part and an optional big-product
         * part. Each part has price and count editors wired to the page's maps.
         */
        public InnerAdapter(Context context, List<String> data) {
            super(context, R.layout.vehicle_order_fragment_list_item, data);
        }

        /**
         * Rows are recycled, so every branch resets text, visibility and listeners for both parts.
         * This stops a reused view from showing or writing the previous row's data.
         */
        @Override
        public void convertView(ViewHolder vh, final String productIdAndStatus) {
            final String productId = productIdAndStatus.substring(0, productIdAndStatus.length() - 2);
            final String useTypeKey = productIdAndStatus.substring(productIdAndStatus.length() - 2);
            final ProductEntity product = mProductSKUAndEntityMap.get(productId);
            TextView tvProductStatus = vh.getTextView(R.id.tvProductStatus);
            C042.setTextViewStyleByUseTypeKey(mContext,tvProductStatus,useTypeKey);

            TextView tvProductName = (TextView) vh.getView(R.id.tvProductName);

            tvProductName.setText(product.getProductName());
            // The promotion label shows only when the product has at least one TypeA promotion.
            List<MS66_SalePromotionEntity.TypeA> typeAList = mProductIdAndTypeAEntityMap.get(productId);
            if(typeAList==null || typeAList.size()==0){
                vh.getView(R.id.tvProductPromotion).setVisibility(View.GONE);
            }else{
                vh.getView(R.id.tvProductPromotion).setVisibility(View.VISIBLE);
            }
            ProductEntity bigProduct = mSKUAndBigProductIdMap.get(productId);


            String bigproductID = null;
            // Without a big product the big section is hidden and its price labels are cleared.
            // Otherwise its standard price and a "元/unit" label are shown, or plain "元" when the
            // unit is blank.
            if(bigProduct==null) {
                vh.getView(R.id.llBig).setVisibility(View.GONE);
                vh.getTextView(R.id.tvBigStandardPrice).setText(null);
                vh.getTextView(R.id.tvBigUnitPrice).setText(null);
            }
            else {
                bigproductID = bigProduct.getProductID()+useTypeKey;
                vh.getView(R.id.llBig).setVisibility(View.VISIBLE);
                vh.getTextView(R.id.tvBigStandardPrice).setText(bigProduct.getNewPrice());
                if(TextUtils.isEmptyOrOnlyWhiteSpace( bigProduct.getProductUnit())) {
                    vh.getTextView(R.id.tvBigUnitPrice).setText("元");
                }else{
                    vh.getTextView(R.id.tvBigUnitPrice).setText(String.format("元/%s",bigProduct.getProductUnit()));
                }
            }
            vh.getTextView(R.id.tvSmallStandardPrice).setText(product.getNewPrice());
            if(TextUtils.isEmptyOrOnlyWhiteSpace( product.getProductUnit())) {
                vh.getTextView(R.id.tvSmallUnitPrice).setText("元");
            }else {
                vh.getTextView(R.id.tvSmallUnitPrice).setText(String.format("元/%s", product.getProductUnit()));
            }
            //删除产品时同时要删除对应的大产品
            final String finalBigproductID = bigproductID;
            // Deleting a row also removes the count and price stored under its big key, so the
            // total and a later save no longer include the big product.
            vh.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(OrderFragment_JML_FromCheXiao.this.getActivity())
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the key from the shared list and both maps,
                                    // recomputes the total, then redraws the adapter.
                                    mSelectedProductSkuAndStatusList.remove(productIdAndStatus);
                                    mSelectedProductSkuAndStatusAndCountMap.remove(productIdAndStatus);
                                    mSelectedProductSkuAndStatusAndPriceMap.remove(productIdAndStatus);

                                    if(finalBigproductID!=null){
                                        mSelectedProductSkuAndStatusAndCountMap.remove(finalBigproductID);
                                        mSelectedProductSkuAndStatusAndPriceMap.remove(finalBigproductID);
                                    }

                                    refreshTotalAmount();
                                    refresh();
                                }
                            })
                            .show();

                }
            });

            //大产品
            {
                // With no big product, the big editors lose their listeners before their text is
                // cleared. That keeps the clear from writing into another key's entry.
                if (bigProduct == null) {
                    vh.getView(R.id.llBigprice).setVisibility(View.GONE);
                    vh.getTextView(R.id.tv_big_unit).setText(null);
                    vh.getEditTextEx(R.id.edt_big_price).setOnFocusChangeListener(null);
                    vh.getEditTextEx(R.id.edt_big_price).setText(null);
                    // Removing old watchers before setText stops the refill from firing a watcher
                    // bound to the key this recycled view showed before.
                    vh.getEditTextEx(R.id.edt_big_count).clearAllTextChangedListener();
                    vh.getEditTextEx(R.id.edt_big_count).setText(null);
                } else {
                    vh.getView(R.id.llBigprice).setVisibility(View.VISIBLE);
                    vh.getTextView(R.id.tv_big_unit).setText(bigProduct.getProductUnit());//null就隐藏
                    vh.getTextView(R.id.tv_big_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(vh.getTextView(R.id.tv_big_unit).getText()) ? View.GONE : View.VISIBLE);
                    // Editable prices apply only to use types with a valid price. Other use types
                    // show a disabled "0" and have no focus listener, so no override can be
                    // stored.
                    if (C042.isHadValidPrice(useTypeKey)) {
                        vh.getEditTextEx(R.id.edt_big_price).setEnabled(true);
                        vh.getEditTextEx(R.id.edt_big_price).setTextColor(ResourceUtils.getColor(R.color.primary_text));
                        vh.getEditTextEx(R.id.edt_big_price).setText(getCurrentPrice(finalBigproductID, bigProduct));
                        vh.getEditTextEx(R.id.edt_big_price).setOnFocusChangeListener(new OnFocusChangeListener4Price(finalBigproductID,bigProduct));
                    } else {
                        vh.getEditTextEx(R.id.edt_big_price).setEnabled(false);
                        vh.getEditTextEx(R.id.edt_big_price).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
                        vh.getEditTextEx(R.id.edt_big_price).setText("0");
                        vh.getEditTextEx(R.id.edt_big_price).setOnFocusChangeListener(null);
                    }
                    vh.getView(R.id.btn_big_count_minus).setOnClickListener(new OnButtonClickListener4CountWhenSubtract(finalBigproductID,vh.getEditTextEx(R.id.edt_big_count)));
                    vh.getView(R.id.btn_big_count_plus).setOnClickListener(new OnButtonClickListener4CountWhenAdd(finalBigproductID,vh.getEditTextEx(R.id.edt_big_count)));
                    // Watchers are removed, the stored count (or nothing) is written, and only
                    // then is the new watcher added, so filling the field does not re-run the
                    // count logic.
                    vh.getEditTextEx(R.id.edt_big_count).clearAllTextChangedListener();
                    vh.getEditTextEx(R.id.edt_big_count).setText(mSelectedProductSkuAndStatusAndCountMap.containsKey(finalBigproductID)
                            ? NumberFormatUtils.getInt(mSelectedProductSkuAndStatusAndCountMap.get(finalBigproductID))
                            : null);
                    vh.getEditTextEx(R.id.edt_big_count).addTextChangedListener(new OnTextChangedListener4Count(finalBigproductID));
                }

            }
            vh.getTextView(R.id.tv_Small_unit).setText(product.getProductUnit());
            vh.getTextView(R.id.tv_Small_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(vh.getTextView(R.id.tv_Small_unit).getText()) ? View.GONE : View.VISIBLE );

            // 商品价格
            if (C042.isHadValidPrice(useTypeKey)) {
                // Same rules as the big price: editable with the current price for use types with
                // a valid price, otherwise disabled at "0".
                vh.getEditTextEx(R.id.edt_Small_price).setEnabled(true);
                vh.getEditTextEx(R.id.edt_Small_price).setTextColor(ResourceUtils.getColor(R.color.primary_text));
                vh.getEditTextEx(R.id.edt_Small_price).setText(getCurrentPrice(productIdAndStatus, product));
                vh.getEditTextEx(R.id.edt_Small_price).setOnFocusChangeListener(new OnFocusChangeListener4Price(productIdAndStatus, product));
            } else {
                vh.getEditTextEx(R.id.edt_Small_price).setEnabled(false);
                vh.getEditTextEx(R.id.edt_Small_price).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
                vh.getEditTextEx(R.id.edt_Small_price).setText("0");
                vh.getEditTextEx(R.id.edt_Small_price).setOnFocusChangeListener(null);
            }



            // 数量
            vh.getView(R.id.btn_Small_count_minus).setOnClickListener(new OnButtonClickListener4CountWhenSubtract(productIdAndStatus,vh.getEditTextEx(R.id.edt_Small_count)));
            vh.getView(R.id.btn_Small_count_plus).setOnClickListener(new OnButtonClickListener4CountWhenAdd(productIdAndStatus,vh.getEditTextEx(R.id.edt_Small_count)));

            // The same detach, fill, attach order as the big count field, here for the small key.
            vh.getEditTextEx(R.id.edt_Small_count).clearAllTextChangedListener();
            vh.getEditTextEx(R.id.edt_Small_count).setText(mSelectedProductSkuAndStatusAndCountMap.containsKey(productIdAndStatus)
                    ? NumberFormatUtils.getInt(mSelectedProductSkuAndStatusAndCountMap.get(productIdAndStatus))
                    : null);
            vh.getEditTextEx(R.id.edt_Small_count).addTextChangedListener(new OnTextChangedListener4Count(productIdAndStatus));


        }


        /**
         * Commits a price edit when its field loses focus. The override is removed first and
         * stored again only if the new value is valid and differs from the standard price, and the
         * total is then refreshed.
         */
        private final class OnFocusChangeListener4Price implements View.OnFocusChangeListener {
            private final ProductEntity mProductEntity;
            private final String pIdAndStatus;

            OnFocusChangeListener4Price(String pIdAndStatus, ProductEntity product) {
                this.pIdAndStatus = pIdAndStatus;
                this.mProductEntity = product;

            }

            /**
             * Returns true when the text should be kept as an override. Empty text resets the
             * field to the standard price, and unparseable text (read as -1) keeps focus on the
             * field. A price equal to the standard returns false, so no override is kept.
             */
            private boolean isPriceValidAndChanged(EditText edt ){
                if (TextUtils.isEmptyOrOnlyWhiteSpace(edt.getText().toString())) {
                    ToastEx.makeTextAndShowLong("价格不能为空!");
                    edt.setText(NumberFormatUtils.getPrice(mProductEntity.getNewPrice()));
                    return false;
                }

                Double price = Utils.obj2double(edt.getText().toString(), -1.00);

                if (price == -1.00) {
                    ToastEx.makeTextAndShowLong(R.string.info_error);
                    edt.requestFocus();
                    return false;
                }
                // Entering the standard price itself stores no override, so the price map holds
                // only real changes.
                if (price == Utils.obj2double(mProductEntity.getNewPrice(), 0.0)) {
                    return false;
                }

                Double minPrice = Utils.obj2double(mProductEntity.getNewMinPrice(), 0.0);
                Double maxPrice = Utils.obj2double(mProductEntity.getNewMaxPrice(), 0.0);

                // A missing or zero min or max means the price cannot be changed. The field is
                // reset to the standard price and no override is kept.
                if (maxPrice == 0.0 || minPrice == 0.0) {
                    if (price != Utils.obj2double(mProductEntity.getNewPrice(), 0.0)) {
                        ToastEx.makeTextAndShowLong(getString(R.string.info_count_can_not_change_price));
                        edt.setText(NumberFormatUtils.getPrice(mProductEntity.getNewPrice()));
                        return false;
                    }
                    return true;
                }

                // Out-of-range prices are clamped in the field and still return true. For example,
                // with min 8 and max 12, typing 5 shows 8.00, and 8.00 is what onFocusChange
                // stores.
                if (price < minPrice) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_lower_minPrice, String.valueOf(minPrice)));
                    edt.setText(NumberFormatUtils.getPrice(minPrice));
                } else if (price > maxPrice) {
                    ToastEx.makeTextAndShowLong(getString(R.string.info_can_not_biger_maxPrice, String.valueOf(maxPrice)));
                    edt.setText(NumberFormatUtils.getPrice(maxPrice));
                }
                return true;
            }
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only losing focus commits. Gaining focus does nothing.
                if (hasFocus)
                    return;
                // Skips work while the hosting activity is finishing, since it would show toasts
                // and touch views being torn down.
                if (((Activity) view.getContext()).isFinishing()) {
                    //Activity正在结束时不再处理
                    return;
                }
                EditText edt = (EditText) view;

                // Removing first means any rejected input falls back to the standard price.
                mSelectedProductSkuAndStatusAndPriceMap.remove(pIdAndStatus);

                if(isPriceValidAndChanged(edt )){
                    mSelectedProductSkuAndStatusAndPriceMap.put(pIdAndStatus, Utils.obj2BigDecimal(edt.getText().toString(), 0.0));
                }
                refreshTotalAmount();
            }
        }

        /**
         * Stores the typed count for one key and refreshes the total after every change, through
         * the finally block.
         */
        private class OnTextChangedListener4Count implements TextWatcher {
            private final String pIdAndStatus;

            public OnTextChangedListener4Count(String pId) {
                this.pIdAndStatus = pId;
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The key is removed before parsing, so empty, invalid, negative or zero input
                    // leaves no count. For example, "3" stores 3, while "" or "0" leave the key
                    // absent.
                    mSelectedProductSkuAndStatusAndCountMap.remove(pIdAndStatus);
                    // Text that is not a whole number is wiped. Clearing the text fires this
                    // watcher again with empty text, which then just removes the key.
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(s.toString()) && Utils.obj2int(s.toString(), -1) == -1 ) {
                        s.clear();
                        s.clearSpans();
                        ToastEx.makeTextAndShowLong(R.string.info_error);
                        return;
                    }
                    // Reaching this line means the text is empty or a whole number. Empty text
                    // becomes 0 here and is dropped by the zero check below.
                    BigDecimal count = Utils.obj2BigDecimal(s, 0.0);
                    if (count.intValue() < 0) {
                        ToastEx.makeTextAndShowShort("数量不允许为负数!");
                        return;
                    }
                    if(count.intValue()==0) return;

                    mSelectedProductSkuAndStatusAndCountMap.put(pIdAndStatus,count);
                } finally {
                    refreshTotalAmount();
                }
            }
        }

        /**
         * Lowers the stored count by one. The text it writes fires the field's count watcher,
         * which re-stores the value and refreshes the total.
         */
        private class OnButtonClickListener4CountWhenSubtract implements View.OnClickListener {
            private final String pIdAndStatus;
            private final EditText edtCount;

            public OnButtonClickListener4CountWhenSubtract(String pIdAndStatus, EditText edt) {
                this.pIdAndStatus = pIdAndStatus;
                this.edtCount = edt;
            }

            @Override
            public void onClick(View v) {
                // With no stored count there is nothing to lower, so it warns and empties the
                // field.
                if (!mSelectedProductSkuAndStatusAndCountMap.containsKey(pIdAndStatus)) {
                    ToastEx.makeTextAndShowShort("数量不允许为负数!");
                    edtCount.setText(null);
                    return;
                }
                //减少数量
                BigDecimal count = mSelectedProductSkuAndStatusAndCountMap.get(pIdAndStatus).subtract(BigDecimal.ONE);
                // Going from 1 to 0 removes the key and empties the field, matching the watcher's
                // rule that zero counts are not stored.
                if (count.intValue() <= 0) {

                    mSelectedProductSkuAndStatusAndCountMap.remove(pIdAndStatus);

                    edtCount.setText(null);
                } else {

                    mSelectedProductSkuAndStatusAndCountMap.put(pIdAndStatus,count);

                    // Writing the new count fires the field's watcher, which parses and stores the
                    // same value again and updates the total.
                    edtCount.setText(NumberFormatUtils.getInt(mSelectedProductSkuAndStatusAndCountMap.get(pIdAndStatus)));
                }
            }
        }

        /**
         * Raises the stored count by one, starting from 0 when there is none. For example, no
         * entry becomes 1 and 4 becomes 5. The text written afterwards goes through the field's
         * count watcher.
         */
        private class OnButtonClickListener4CountWhenAdd implements View.OnClickListener {
            private final String pIdAndStatus;
            private final EditText edtCount;

            public OnButtonClickListener4CountWhenAdd(String pIdAndStatus, EditText edt) {
                this.pIdAndStatus = pIdAndStatus;
                this.edtCount = edt;
            }

            @Override
            public void onClick(View v) {

                //获取当前用户选择的产品的数量
                BigDecimal count = mSelectedProductSkuAndStatusAndCountMap.get(pIdAndStatus);
                if (count == null) {
                    count = BigDecimal.ZERO;
                }
                //增加数量
                count = count.add(BigDecimal.ONE);

                mSelectedProductSkuAndStatusAndCountMap.put(pIdAndStatus,count);
                // Makes the clicked plus button visible.
                v.setVisibility(View.VISIBLE);
                edtCount.setText(NumberFormatUtils.getInt(mSelectedProductSkuAndStatusAndCountMap.get(pIdAndStatus)));

            }
        }

    }
}
