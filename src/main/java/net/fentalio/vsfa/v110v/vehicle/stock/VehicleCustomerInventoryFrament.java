/*
 * Shows one customer warehouse's stock as a filterable list. When the view is created, initData
 * fills four filter option lists (series, brand, product type, stock status) from local DAOs, each
 * with an "all" node at index 0, and then starts the async stock request.
 * onAsyncGetInterfaceCompleted parses the JSON rows, indexes them by product and status, pairs
 * small-pack rows with their big-pack rows, installs a new adapter and applies the current
 * filters. Each filter TextView keeps its selection in its tag, and startSearch passes the search
 * text and the four tags to the adapter, whose performFiltering checks each row against local
 * product data. The callback uses lv and the filter views, so the response must arrive after
 * onCreateViewEx has assigned them.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.RS53_CustomerWarehouseEntity;

/**
 * Acts as the click listener for the four filter labels and as the completion listener for the
 * stock request started in executeGetCustomerStock.
 */
public class VehicleCustomerInventoryFrament extends VSfaBaseFragment implements View.OnClickListener,AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<VehicleCustomerInventoryFrament.AsyncResponseChild> {
    private EditText edtSearch;
    private ListView lv;
    private TextView txvPinLei;
    private TextView txvPinPaiXiLieFenLei;
    private InnerCustumerAdapter mAdapter;
    private AlertDialog netErrorDialog;
    /**
     * The paired rows shown in the list. Stays null until the first response with non-blank data
     * has been processed.
     */
    private List<CustomerStocks> productEntities;
    private TreeDialog mPinLeiTree, mFenLeiTree,mStockStatusTree,mTypeTree;
    /**
     * Index 0 of each list is the "all" node that initData inserts, and onCreateViewEx reads
     * get(0) for the initial labels.
     */
    private List<TreeNode> fenleiList, pinleiList;
    private List<TreeNode> mTypeList = new ArrayList<>();
    private List<TreeNode> mStockStatusList = new ArrayList<>();
    /**
     * Keyed by ProductID concatenated with StockSatus, so product "P1" with status "01" is stored
     * under "P101". initBigOrSmallPackProductData uses it to find the partner row with the same
     * status.
     */
    private Map<String, CustomerStocks> mCustomerStocksMap = new HashMap<>();
    private TextView tvType;
    private TextView tvStockStatus;

    /**
     * Sends the stock request with warehouseID as its only parameter. The typed result, or null,
     * is handed to thisObj's onAsyncGetInterfaceCompleted. It is static so any context and
     * listener can reuse it, and this fragment calls it from initData and from the retry button.
     */
    public static void executeGetCustomerStock(Context context, String warehouseID, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<VehicleCustomerInventoryFrament.AsyncResponseChild> thisObj) {
       new AsyncGetInterface<>(context, "VehicleCall.VSFAData.GetCustomerStockDetail", thisObj, AsyncResponseChild.class).addRequestParams("warehouseID", warehouseID).execute();
    }

    /**
     * Reads the "CustomerID" extra from the hosting activity's intent, and valueOfNoNull turns a
     * missing extra into a non-null string.
     */
    private String getCustomerID() {
        return TextUtils.valueOfNoNull(getActivity().getIntent().getStringExtra("CustomerID"));
    }


    /**
     * Returns the same list the adapter was built from, not a copy.
     */
    public List<CustomerStocks> getProductEntities() {
        return productEntities;
    }

    /**
     * The intent's "WarehouseID" extra takes priority. Only when it is blank is the warehouse
     * looked up from the customer ID through the RS53 DAO.
     */
    private String getWarehouseID(){
        String warehouseID = getActivity().getIntent().getStringExtra("WarehouseID");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(warehouseID)){
            warehouseID = RS53_CustomerWarehouseEntity.DAO.getWarehouseID(getCustomerID());
        }
        return TextUtils.valueOfNoNull(warehouseID);
    }

    /**
     * Builds the display list in input order, folding big-pack rows into small-pack rows. Each row
     * is handled by the first case that matches. (1) It is a small pack with a conversion, or it
     * is unknown locally: it is kept, and a small pack gets its big-pack row of the same status
     * attached. (2) Its ID equals its SKU: it is kept. (3) It has no big-pack conversion: it is
     * kept. (4) A small row with the same status exists: nothing is added here. (5) It falls back
     * to a synthesized zero-count small row, or keeps the big row if no small product can be
     * found.
     */
    private List<CustomerStocks> initBigOrSmallPackProductData(Map<String, CustomerStocks> mCustomerStocksMap,List<CustomerStocks> customerStocks) {
        Map<String, RS06_ProductConvertEntity> allProductConverts = new RS06_ProductConvertEntity.DAO(getActivity()).getAllProductConvertsWithSmallPid();
        Map<String, RS06_ProductConvertEntity> allProductConvertsWithBigPid = new RS06_ProductConvertEntity.DAO(getActivity()).getAllProductConvertsWithBigPid();
        List<CustomerStocks> productEntities = new ArrayList<>();
        ProductEntity.ProductEntityDao productEntityDao = new ProductEntity.ProductEntityDao(getActivity());
        for (CustomerStocks customerStock : customerStocks) {
            ProductEntity product = productEntityDao.getProductDetail(customerStock.getProductID());
            RS06_ProductConvertEntity productConvertEntity = allProductConverts.get(customerStock.getProductID());
            // A row with a small-pack conversion, or with no local product, is always kept. The
            // else branch dereferences product, so the null check must stay in this condition.
            if(productConvertEntity != null || product == null){
                productEntities.add(customerStock);
                if(productConvertEntity != null) {
                    // For example, small pack S1 with status "01" whose conversion names big pack
                    // B1 looks up "B101". When no such big row came back, the small row is still
                    // shown, just without a big-pack count.
                    CustomerStocks bigPackProductStock = mCustomerStocksMap.get(productConvertEntity.getBigPackProductID() + customerStock.getStockSatus());
                    if(bigPackProductStock == null) continue;
                    customerStock.setBigCustomerStocks(bigPackProductStock);
                }
            }else{
                //若一个产品编号不等于SKU则说明是大包装产品则需要把数据变成小包装产品的数据,此时要的到所有RS06_ProductConvert数据
                //,若从小包装ProductID无法在RS06_ProductConvert表中获得数据，则说明分配了一个大包装的数据则要在product表中将小包装的产品信息找出来，放进去
                if(customerStock.getProductID().equals(product.getSKU())){
                    // The product ID matches the product's SKU, so the row is treated as a plain
                    // product and kept unchanged.
                    productEntities.add(customerStock);
                    continue;
                }
                // The product ID differs from its SKU, so this checks whether the row is the big
                // side of a conversion.
                RS06_ProductConvertEntity convertEntity = allProductConvertsWithBigPid.get(customerStock.getProductID());
                if (convertEntity == null) {
                    productEntities.add(customerStock);
                    continue;
                }
                // If a small-pack row with the same status was returned, this big row adds nothing
                // itself. When the small ID also has a conversion entry, that small row attaches
                // this one in the first branch.
                CustomerStocks smallStock = mCustomerStocksMap.get(convertEntity.getSamllPackProductID() + customerStock.getStockSatus());
                if (smallStock == null) {//若小包装产品数据为NULL,
                    // With no small-pack row in the response, the small product is fetched through
                    // getFakeCouldSellProductById so a placeholder row can carry the big-pack
                    // count.
                    ProductEntity smallProduct = productEntityDao.getFakeCouldSellProductById(convertEntity.getSamllPackProductID());
                    if(smallProduct ==null){
                        LogEx.w("尝试获取虚假的小产品数据失败则直接只显示大包装产品（一般是因为小产品没有分配给此客户）","小产品ID为：",convertEntity.getSamllPackProductID());
                        productEntities.add(customerStock);
                        continue;
                    }
                    // The synthesized row takes the small product's SKU, name and unit, copies
                    // warehouse, status and type from the big row, and gets a count of 0. getView
                    // then shows the big count followed by "0" and the small unit.
                    CustomerStocks stock = new CustomerStocks();
                    stock.setWarehouseID(customerStock.getWarehouseID());
                    stock.setProductID(smallProduct.getSKU());
                    stock.setBigCustomerStocks(customerStock);
                    stock.setCount(0);
                    stock.setProductName(smallProduct.getProductName());
                    stock.setStockSatus(customerStock.getStockSatus());
                    stock.setProductUnit_Text(smallProduct.getProductUnit());
                    stock.setProductUnitID(smallProduct.getProductUnitID());
                    stock.setProductTypeKey(customerStock.getProductTypeKey());
                    stock.setProductType_Text(customerStock.getProductType_Text());
                    // This row replaces the big row in the list. The big row stays reachable only
                    // through getBigCustomerStocks.
                    productEntities.add(stock);
                }
            }
        }
        return productEntities;
    }

    /**
     * Fills the four option lists and then starts the stock request. Each list gets an extra first
     * node that has only a name set, and the filter labels start from it. The DAO lists must
     * support add(0, …).
     */
    private void initData() {
        ProductPinLeiOrFenLeiEntity.Dao dao = new ProductPinLeiOrFenLeiEntity.Dao(getActivity());
        pinleiList = dao.getPinleiList(null);
        TreeNode node = new TreeNode();
        node.setName(getString(R.string.label_AllSeries));
        pinleiList.add(0,node);
        fenleiList = dao.getFenleiList(null);
        TreeNode allBrandNode = new TreeNode();
        allBrandNode.setName(getString(R.string.label_AllBrand));
        fenleiList.add(0,allBrandNode);

        SCM05_LesseeTreeEntity.Dao lesseeTreeDao = new SCM05_LesseeTreeEntity.Dao(getActivity());
        List<SCM05_LesseeTreeEntity> productTypeNodeList = lesseeTreeDao.getProductTypeNodeList();
        // The list is cleared first, so running initData again rebuilds the options instead of
        // appending duplicates.
        mTypeList.clear();
        if(!productTypeNodeList.isEmpty()) {
            TreeNode typeNode;
            for (SCM05_LesseeTreeEntity typeEntity : productTypeNodeList) {
                typeNode = new TreeNode();
                typeNode.setID(typeEntity.getNodeKey());
                // String.valueOf turns a null node name into the text "null" rather than failing.
                typeNode.setName(String.valueOf(typeEntity.getNodeName()));
                mTypeList.add(typeNode);
            }
        }
        TreeNode treeNode = new TreeNode();
        treeNode.setName(getString(R.string.label_allProductType));
        mTypeList.add(0,treeNode);

        List<SCM05_LesseeTreeEntity> productStockStatusNodeList = lesseeTreeDao.getProductStockStatusNodeList();
        mStockStatusList.clear();
        if(!productStockStatusNodeList.isEmpty()) {
            TreeNode stockTreeNode;
            for (SCM05_LesseeTreeEntity productStockStatusEntity : productStockStatusNodeList) {
                stockTreeNode = new TreeNode();
                stockTreeNode.setID(productStockStatusEntity.getNodeKey());
                stockTreeNode.setName(String.valueOf(productStockStatusEntity.getNodeName()));
                mStockStatusList.add(stockTreeNode);
            }
        }
        TreeNode statusNode = new TreeNode();
        statusNode.setName(getString(R.string.label_allProductStatus));
        mStockStatusList.add(0,statusNode);

        // Only starts the request. The rows arrive later in onAsyncGetInterfaceCompleted.
        executeGetCustomerStock(getActivity(), getWarehouseID(), this);
    }

    /**
     * A null result means the request itself failed, and the retry dialog is shown. A result
     * flagged with an error only shows its message and leaves the list as it was. Blank data shows
     * a try-again toast and an empty adapter. Otherwise the rows are parsed, indexed, paired and
     * displayed.
     */
    @Override
    public void onAsyncGetInterfaceCompleted(AsyncResponseChild result) throws Exception {
        if (result == null) {
            showNetErrorDialog();
            return;
        }
        if (!result.isResultHadError()) {
            List<CustomerStocks> customerStocks;
            String dataStr = result.Data.CustomerStocks;
            if(TextUtils.isEmptyOrOnlyWhiteSpace(dataStr)){
                ToastEx.makeTextAndShowLong(R.string.info_PleaseTryAgainLater);
                // A fresh adapter with no list replaces whatever was shown before, and mAdapter is
                // updated, so later searches act on the empty adapter.
                lv.setAdapter(mAdapter = new InnerCustumerAdapter(getActivity(), R.layout.vehicle_stock_item, null));
                return;
            }
            customerStocks = JsonUtils.fromJson(dataStr, new TypeToken<ArrayList<CustomerStocks>>() {
            }.getType());
            // fromJson may yield null for unparseable text, and an empty list keeps the pairing
            // step and the adapter working.
            if (customerStocks == null) customerStocks = new ArrayList<>();
            if(!customerStocks.isEmpty()){
                for (CustomerStocks customerStock : customerStocks) {
                    // Two rows with the same product and status share a key, so the later one wins
                    // in the map. Both still go through pairing.
                    mCustomerStocksMap.put(customerStock.getProductID()+customerStock.getStockSatus(), customerStock);
                }
            }
            productEntities = initBigOrSmallPackProductData(mCustomerStocksMap,customerStocks);
            lv.setAdapter(mAdapter = new InnerCustumerAdapter(getActivity(), R.layout.vehicle_stock_item, productEntities));
            // Filters the user has already chosen, or text already typed, are applied to the new
            // data at once.
            startSearch();
        } else {
            ToastEx.makeTextAndShowLong(result.Message);
        }
    }

    /**
     * Each dialog is built on first click and reused afterwards, so it keeps the option list it
     * was created with. Every choice updates the label text and tag and re-runs startSearch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txvPinLei:
                if (mPinLeiTree == null) {
                    mPinLeiTree = new TreeDialog(getActivity(), getString(R.string.text_label_chooseXilie), pinleiList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode node) {
                            txvPinLei.setText(node.getName());
                            // A node without a tag clears the series filter. Otherwise the tag
                            // becomes the id list from TreeNode.getAllId, which performFiltering
                            // matches id by id.
                            if(node.getTag() == null){
                                txvPinLei.setTag(null);
                            }else {
                                txvPinLei.setTag(TreeNode.getAllId(node));
                            }
                            startSearch();
                        }
                    });
                }
                mPinLeiTree.show();
                break;
            case R.id.txvPinPaiXiLieFenLei:
                if (mFenLeiTree == null) {
                    mFenLeiTree = new TreeDialog(getActivity(), getString(R.string.text_label_choosePinpai), fenleiList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode node) {
                            txvPinPaiXiLieFenLei.setText(node.getName());
                            // Same rule as the series label: no node tag clears the brand filter,
                            // otherwise the id list from getAllId is stored.
                            if(node.getTag() == null){
                                txvPinPaiXiLieFenLei.setTag(null);
                            }else {
                                txvPinPaiXiLieFenLei.setTag(TreeNode.getAllId(node));
                            }
                            startSearch();
                        }
                    });
                }
                mFenLeiTree.show();
                break;
            case R.id.txvStockSatus:
                if (mStockStatusTree == null) {
                    mStockStatusTree = new TreeDialog(getActivity(), getString(R.string.text_label_chooseStatu), mStockStatusList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode node) {
                            // A null node is ignored, so the label and the filter stay as they
                            // were.
                            if(node == null){
                                return;
                            }
                            tvStockStatus.setText(node.getName());
                            // Type and status store the single node ID. performFiltering tests it
                            // with a plain contains, not against an id list.
                            tvStockStatus.setTag(node.getID());
                            startSearch();
                        }
                    });
                }
                mStockStatusTree.show();
                break;
            case R.id.txvType:
                if (mTypeTree == null) {
                    mTypeTree = new TreeDialog(getActivity(), getString(R.string.text_label_chooseType), mTypeList, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode node) {
                            // Same null guard as for stock status. The chosen node's ID becomes
                            // the type filter.
                            if(node == null){
                                return;
                            }
                            tvType.setText(node.getName());
                            tvType.setTag(node.getID());
                            startSearch();
                        }
                    });
                }
                mTypeTree.show();
                break;
        }
    }

    /**
     * initData must run before the labels are set, because the labels read index 0 of the lists it
     * fills. The map and filter buttons of the shared layout are hidden here.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();

        View view = inflater.inflate(R.layout.stock_customer_inventory, container, false);
        view.findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        view.findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setHint(R.string.info_scanorinputecodebar);
        // Only afterTextChangedEx re-runs the search. The two standard TextWatcher callbacks are
        // left empty.
        edtSearch.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                startSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txvPinLei = (TextView) view.findViewById(R.id.txvPinLei);
        // Index 0 is the "all" node from initData, so each label starts by showing the unfiltered
        // choice with no tag.
        txvPinLei.setText(pinleiList.get(0).getName());
        txvPinLei.setOnClickListener(this);

        txvPinPaiXiLieFenLei = (TextView) view.findViewById(R.id.txvPinPaiXiLieFenLei);
        txvPinPaiXiLieFenLei.setText(fenleiList.get(0).getName());
        txvPinPaiXiLieFenLei.setOnClickListener(this);

        tvType = (TextView) view.findViewById(R.id.txvType);
        tvType.setText(mTypeList.get(0).getName());
        tvType.setOnClickListener(this);

        tvStockStatus = (TextView) view.findViewById(R.id.txvStockSatus);
        tvStockStatus.setText(mStockStatusList.get(0).getName());
        tvStockStatus.setOnClickListener(this);

        lv = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    /**
     * The dialog is created once and shown again on later failures. It cannot be cancelled, so the
     * user must retry, which repeats the request with the same warehouse lookup, or cancel, which
     * finishes the hosting activity.
     */
    private void showNetErrorDialog() {
        if (netErrorDialog == null) {
            netErrorDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
                    .setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeGetCustomerStock(getActivity(),getWarehouseID(), VehicleCustomerInventoryFrament.this);
                        }
                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create();
        }
        netErrorDialog.show();
    }

    /**
     * Collects the trimmed search text and the four label tags. Null tags become non-null strings
     * through valueOfNoNull. Before the first adapter exists, nothing happens.
     */
    private void startSearch() {
        String searchKey = edtSearch.getText().toString().trim();
        String pinleiID = TextUtils.valueOfNoNull(txvPinLei.getTag());
        String fenleiID = TextUtils.valueOfNoNull(txvPinPaiXiLieFenLei.getTag());
        String typeKey = TextUtils.valueOfNoNull(tvType.getTag());
        String stockStatusKey = TextUtils.valueOfNoNull(tvStockStatus.getTag());
        // The values are passed in the order performFiltering reads them: text, series ids, brand
        // ids, type, then status.
        if (mAdapter != null) mAdapter.filter(searchKey,pinleiID,fenleiID,typeKey,stockStatusKey);
    }

    /**
     * Binds the generic response wrapper to GetCustomerStockResponse so the request can build a
     * typed result.
     */
    public static class AsyncResponseChild extends AsyncBaseEntity<GetCustomerStockResponse> {
    }

    public static class GetCustomerStockResponse {
        /**
         * A JSON array of stock rows carried as one string. The completion callback parses it with
         * Gson into CustomerStocks.
         */
        public String CustomerStocks;
    }

    /**
     * One stock row. Its public field names are the JSON keys read by Gson, and a small-pack row
     * may point to its big-pack row through bigCustomerStocks.
     */
    public class CustomerStocks {
        public String ProductID;
        public String WarehouseID;
        public String ProductName;
        public String ProductNumber;
        public String StockSatus;
        public String ProductTypeKey;
        public String ProductType_Text;
        public String ProductUnit_Text;
        public String ProductUnitID;
        /**
         * A primitive, so a row missing from the JSON reads as 0. Synthesized small rows set it to
         * 0 explicitly.
         */
        public int Count;
        /**
         * Set only during pairing. It always points to a row of the same stock status as this one.
         */
        public CustomerStocks bigCustomerStocks;

        public CustomerStocks getBigCustomerStocks() {
            return bigCustomerStocks;
        }

        public void setBigCustomerStocks(CustomerStocks bigCustomerStocks) {
            this.bigCustomerStocks = bigCustomerStocks;
        }

        public int getCount() {
            return Count;
        }

        public void setCount(int count) {
            Count = count;
        }

        public String getProductID() {
            return ProductID;
        }

        public void setProductID(String productID) {
            ProductID = productID;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String productName) {
            ProductName = productName;
        }

        public String getProductNumber() {
            return ProductNumber;
        }

        public void setProductNumber(String productNumber) {
            ProductNumber = productNumber;
        }

        public String getProductTypeKey() {
            return ProductTypeKey;
        }

        public void setProductTypeKey(String productTypeKey) {
            ProductTypeKey = productTypeKey;
        }

        public String getProductType_Text() {
            return ProductType_Text;
        }

        public void setProductType_Text(String productType_Text) {
            ProductType_Text = productType_Text;
        }

        public String getProductUnit_Text() {
            return ProductUnit_Text;
        }

        public void setProductUnit_Text(String productUnit_Text) {
            ProductUnit_Text = productUnit_Text;
        }

        public String getStockSatus() {
            return StockSatus;
        }

        public void setStockSatus(String stockSatus) {
            StockSatus = stockSatus;
        }

        public String getWarehouseID() {
            return WarehouseID;
        }

        public void setWarehouseID(String warehouseID) {
            WarehouseID = warehouseID;
        }

        public void setProductUnitID(String productUnitID) {
            ProductUnitID = productUnitID;
        }
    }

    /**
     * Renders rows as name, count text and a status badge, and filters them against local product
     * data and the four selections.
     */
    private static class InnerCustumerAdapter extends BaseAdapterEx<CustomerStocks> {

        public InnerCustumerAdapter(Context context, int resource, List<CustomerStocks> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent, CustomerStocks customerStock) {
            TextView statusView = (TextView) itemView.findViewById(R.id.txvStockStatus);
            TextView numberView = (TextView) itemView.findViewById(R.id.tv_stock_count);
            TextView nameView = (TextView) itemView.findViewById(R.id.tv_review_name);

            SpannableStringBuilder spannableStr = new SpannableStringBuilder();
            if("02".equals(TextUtils.valueOfNoNull(customerStock.getProductTypeKey()))){
                SpannableString supplie = new SpannableString("("+mContext .getString(R.string.label_Gift)+")");
                // The span covers the whole parenthesized label, so only the prefix is red and the
                // product name keeps the default color.
                supplie.setSpan(new ForegroundColorSpan(Color.RED),0,supplie.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStr.append(supplie);
            }
            SpannableString productName = new SpannableString(TextUtils.valueOfNoNull(customerStock.getProductName()));
            spannableStr.append(productName);
            nameView.setText(spannableStr);

            CustomerStocks bigCustomerStocks = customerStock.getBigCustomerStocks();
            numberView.setText(String.format("%s%s%s",
                    bigCustomerStocks == null ? "" : NumberUtils.getInt(bigCustomerStocks.getCount())+TextUtils.valueOfNoNull(bigCustomerStocks.getProductUnit_Text())+" ",
                    NumberUtils.getInt(customerStock.getCount()),TextUtils.valueOfNoNull(customerStock.getProductUnit_Text())));

            // Statuses "01" to "04" select background drawable levels 1 to 4. Any other status
            // leaves the level untouched.
            switch (TextUtils.valueOfNoNull(customerStock.getStockSatus())) {
                case "01":
                    statusView.getBackground().setLevel(1);
                    break;
                case "02":
                    statusView.getBackground().setLevel(2);
                    break;
                case "03":
                    statusView.getBackground().setLevel(3);
                    break;
                case "04":
                    statusView.getBackground().setLevel(4);
                    break;
            }
            return itemView;
        }

        @Override
        protected List<CustomerStocks> performFiltering(List<CustomerStocks> list, CharSequence constraint, Object... results) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)){
                return null;
            }
            String searchText    = (String) results[0];
            String pinLei        = (String) results[1];
            String pinPai        = (String) results[2];
            // "[a, b]" becomes ", a, b, " once here, not for every row, so each id is matched whole.
            String pinLeiIds     = pinLei.replace("[", ", ").replace("]", ", ");
            String pinPaiIds     = pinPai.replace("[", ", ").replace("]", ", ");
            // Type and status are single keys taken straight from the label tags, with no padding,
            // so unlike the id lists they are matched with plain contains.
            String type          = (String) results[3];
            String stockStatus   = (String) results[4];

            boolean isSearchEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(searchText);
            boolean isPinLeiEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(pinLei);
            boolean isPinPaiEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(pinPai);
            boolean istypeEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(type);
            boolean isStockStatusEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(stockStatus);
            List<CustomerStocks> result = new ArrayList<>();
            for (CustomerStocks i : list) {
                // A new DAO and a product lookup are made for every row on every search, so search
                // cost grows with list size.
                ProductEntity.ProductEntityDao productEntityDao = new ProductEntity.ProductEntityDao(mContext);
                ProductEntity productEntity = productEntityDao.getProductDetail(i.getProductID());
                if(productEntity == null){
                    continue;
                }
                if(!isSearchEmpty){
                    // The text test is a case-sensitive contains on name plus unit, barcode or
                    // product number. If none of these matches, the pinyin matcher is tried on the
                    // name before the row is skipped.
                    String allName = TextUtils.valueOfNoNull(productEntity.getProductName()) + " " + TextUtils.valueOfNoNull(productEntity.getProductUnit());
                    String barcode = TextUtils.valueOfNoNull(productEntity.getBarCode());
                    String searchId = TextUtils.valueOfNoNull(productEntity.getProductNumber());

                    if (!(allName.contains(searchText)
                            ||barcode.contains(searchText)
                            ||searchId.contains(searchText)
                            || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(productEntity.getProductName()),searchText,7))) {
                        continue;
                    }
                }

                // A filter left empty lets every row through. Otherwise the row's key must be
                // non-empty and occur inside the selected value. For category and brand it must be
                // one of the ids of the list TreeNode.getAllId built from the chosen node, "[a, b]".
                if ((isPinLeiEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(productEntity.getProductCategoryKey()) && pinLeiIds.contains(", " + productEntity.getProductCategoryKey() + ", ")))
                        && (isPinPaiEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(productEntity.getProductBelongKey()) && pinPaiIds.contains(", " + productEntity.getProductBelongKey() + ", ")))
                        && (istypeEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(i.getProductTypeKey()) && type.contains(i.getProductTypeKey())))
                        && (isStockStatusEmpty || (!TextUtils.isEmptyOrOnlyWhiteSpace(i.getStockSatus()) && stockStatus.contains(i.getStockSatus())))
                ){
                    // Rows keep their original order in the result.
                    result.add(i);
                }
            }
            // A toast reports how many rows matched on every filtering run, including the one that
            // follows each data load.
            ToastEx.show("找到 "+result.size()+" 条数据");
            return result;
        }
    }
}
