/*
 * Drives the product search bar of a sell screen. Typed text, scanned barcodes and the product
 * picker's result all end in add(), which turns vehicle products into order detail rows and
 * records each one as a productID plus stock-status key in the selected list it shares with its
 * caller. initView_SearchBar must run before anything else, because it binds the views and builds
 * the search adapter that search, onBack and onBarCodeScanned use. Prices for new rows come from a
 * per-customer pricing map that is loaded on first use. The host fragment has to forward activity
 * results and back presses here.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.MS182_ProductLastSalesPriceEntity;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.SellGroupEntity;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;

public class SellFragment_SearchBar
{
    private final SellFragment mSellFragment;
    private EditText edSearch;
    private final SellGroupEntity m销售清单GroupEntity;
    private final ArrayList<String> mSelectedProductSkuAndStatusList;
    private View rlSearchResult;
    private SearchResultAdapter mSearchResultAdapter;
    private Map<String, CustomerGroupProductPriceEntity> mCustomerProductPricing;
    /**
     * Request code for the scanner; the picker's result is matched separately under 10000 in
     * onActivityResult.
     */
    private static final int INTENT_BAR_CODE_NUM = 20000;

    public SellFragment_SearchBar(final SellFragment sellFragment, final SellGroupEntity g销售清单GroupEntity,ArrayList<String> selectedProductSkuAndStatusList)
    {
        mSellFragment = sellFragment;
        m销售清单GroupEntity = g销售清单GroupEntity;
        mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }

    /**
     * Null or empty input returns before any view is touched. Each product is inserted at index 0
     * of the group, so the last product in the argument ends up first. The fragment is notified
     * once after the whole batch, and the success toast appears only when exactly one product was
     * added.
     */
    private void add(ProductV1Entity ... selectedProducts)
    {
        if(selectedProducts == null || 0 == selectedProducts.length)
            return;
        rlSearchResult.setVisibility(View.GONE);
        edSearch.setText(null);
        edSearch.clearFocus();
        for (ProductV1Entity productEntity : selectedProducts)
        {
            mSelectedProductSkuAndStatusList.add(productEntity.getProductID() + productEntity.getStockSatus());
            m销售清单GroupEntity.addSubItem(0, getNeedAddOrderDetailProductEntity(productEntity, productEntity.getStockSatus()));
        }
        mSellFragment.onAddSellProductCompleted();
        if(selectedProducts.length == 1)
            ToastEx.showLong(String.format(Locale.getDefault(), "添加“%s”成功.", selectedProducts[0].getProductName()));
    }

    /**
     * Each key has the same productID plus status form used by the vehicle map, and is resolved
     * through that map before the varargs add is called.
     */
    private void add(List<String> newSelectedSkuAndStatusList)
    {
        if (newSelectedSkuAndStatusList == null || newSelectedSkuAndStatusList.isEmpty())
            return;
        List<ProductV1Entity> selectedProducts = new ArrayList<>(newSelectedSkuAndStatusList.size());
        for(String id : newSelectedSkuAndStatusList)
            selectedProducts.add(mSellFragment.getSkuStatusAndEtityMapInVehicle().get(id));
        add(selectedProducts.toArray(new ProductV1Entity[0]));
    }


    /**
     * Builds keys by appending the status "01" to each return-sale product ID; for example,
     * product "A1" becomes "A101". A key is kept only when it is not already selected and exists
     * in the vehicle map, so nothing is added when every product is already present.
     */
    public void addFromReturnSalesAsMoney()
    {
        final List<String> returnSellList = addFromReturnSales_getReturnSalesProductSkuList();
        if (returnSellList == null || returnSellList.isEmpty()) return;
        List<String> addableList = new ArrayList<>();
        for (String sku : returnSellList)
        {
            String skuAndStatus = sku + "01";
            if(!mSelectedProductSkuAndStatusList.contains(skuAndStatus) &&
                    mSellFragment.getSkuStatusAndEtityMapInVehicle().containsKey(skuAndStatus))
                addableList.add(skuAndStatus);
        }
        if(addableList.isEmpty()) return;
        add(addableList);
    }

    /**
     * 获取退货中用途类型为"01"的商品ID列表
     * @return 商品ID列表，不可用时为null
     */
    private List<String> addFromReturnSales_getReturnSalesProductSkuList()
    {
        // Returns null when resale is disabled, when getMs32 is null, or when the new small list
        // is empty. Otherwise it returns product IDs taken only from sub-items whose use type key
        // is "01".
        ReturnSalesManager returnSalesManager = mSellFragment.getStateManager(ReturnSalesManager.class);
        if(!returnSalesManager.isEnableReSales())return null;
        if(returnSalesManager.getMs32() == null)return null;
        List<OrderDetailProductEntity> returnSellList = returnSalesManager.getNewSmallList();
        if(returnSellList == null || returnSellList.size() <= 0)return null;
        List<String> productSKUList = new ArrayList<>();
        for (OrderDetailProductEntity product : returnSellList)
        {
            final List<OrderUseTypeDetailProduct> orderUseTypeProducts = product.getSubItems();
            if(orderUseTypeProducts == null|| orderUseTypeProducts.isEmpty())continue;
            for (OrderUseTypeDetailProduct useTypeProduct : orderUseTypeProducts)
            {
                if(!"01".equals(useTypeProduct.getUseTypeKey())) continue;
                productSKUList.add(useTypeProduct.getProductID());
            }
        }
        return productSKUList;
    }

    /**
     * 每客户商品定价信息Map（key=ProductID+shelfLifeType），缓存
     */
    private Map<String, CustomerGroupProductPriceEntity> getCustomerProductPricing()
    {
        // Loaded from the DAO once and then reused for the life of this object, using the
        // fragment's customer ID and final price group ID at that moment.
        if (mCustomerProductPricing == null)
        {
            mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(mSellFragment.getContext())
                    .getPricingByGropId(
                            mSellFragment.getCustomerID(), mSellFragment.getProductPriceCustomerGroupdIdFinal());
        }
        return mCustomerProductPricing;
    }

    public OrderDetailProductEntity getNeedAddOrderDetailProductEntity(ProductV1Entity productEntity, String shelfLifeType)
    {
        // Looks up pricing twice, under the small and the big product ID, each suffixed with the
        // shelf-life type. For product "P1" with big product "B1" and type "01", the keys are
        // "P101" and "B101". A missing key yields null for that argument.
        OrderDetailProductEntity detailItem = OrderDetailProductEntity.newEntity(productEntity,
                getCustomerProductPricing().get(productEntity.getProductID() + shelfLifeType),
                getCustomerProductPricing().get(productEntity.getBigProductID() + shelfLifeType),
                shelfLifeType);
        // Every new detail starts with exactly one use-type sub-item.
        detailItem.addSubItem(getNeedAddOrderUseTypeDetailProduct(productEntity, detailItem));
        return detailItem;
    }

    private OrderUseTypeDetailProduct getNeedAddOrderUseTypeDetailProduct(ProductV1Entity productEntity, OrderDetailProductEntity detailItem)
    {
        OrderUseTypeDetailProduct orderUseTypeDetailProduct;
        // Gift products get use type "02" and all others get "01".
        if(productEntity.isGiftProductType())
            orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance("02", UseTypeHelper.getUseTypeLongName("02"), detailItem);
        else
            orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance("01", UseTypeHelper.getUseTypeLongName("01"), detailItem);
        // The suggestion prices must be copied before the two setters below replace the product
        // prices; reversing the order would store the final prices as suggestions.
        orderUseTypeDetailProduct.setSuggestionPrice(orderUseTypeDetailProduct.getProductPrice());
        orderUseTypeDetailProduct.setBigSuggestionPrice(orderUseTypeDetailProduct.getBigProductPrice());

        //建议价保留原价格，实际价格改为最终销售价格
        orderUseTypeDetailProduct.setProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice4Small(mSellFragment.getCustomerID(), detailItem));
        orderUseTypeDetailProduct.setBigProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice4Big(mSellFragment.getCustomerID(), detailItem));
        return orderUseTypeDetailProduct;
    }


    public void initView_SearchBar(View rootView)
    {
        // Hides the keyboard before opening the scanner, whose result returns under
        // INTENT_BAR_CODE_NUM.
        rootView.findViewById(R.id.btnScanCode).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoftKeyboardUtils.hide(mSellFragment,mSellFragment.getView());
                QrScanHelper.startForResult(mSellFragment,INTENT_BAR_CODE_NUM);
            }
        });
        edSearch = (EditText) rootView.findViewById(R.id.edSearch);

        edSearch.addTextChangedListener(mSearchTextWatcher);
        edSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Re-running the adapter refresh on focus updates the result list for rows added
                // since the last search.
                if (hasFocus && mSearchResultAdapter != null)
                    mSearchResultAdapter.refresh();
            }
        });
        rootView.findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoftKeyboardUtils.hide(mSellFragment,mSellFragment.getView());
                // Passes the current selected list and the downloaded customer group ID; the
                // chosen keys come back under request code 10000.
                SelectProductActivity.start(mSellFragment, mSellFragment.getCustomerID(), mSelectedProductSkuAndStatusList, 2,
                        mSellFragment.getProductCustomerGroupIdDownloaded());
            }
        });

        rlSearchResult = rootView.findViewById(R.id.rlSearchResult);
        ListView lvSearchResult = (ListView)rootView.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(rootView.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductV1Entity>()
        {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ProductV1Entity entity)
            {
                add(entity);
            }
        });
        // The adapter gets its own list copied from the vehicle map's values as they are at this
        // call.
        mSearchResultAdapter = new SearchResultAdapter(mSellFragment.getActivity(),new ArrayList<ProductV1Entity>(mSellFragment.getSkuStatusAndEtityMapInVehicle().values()));
        lvSearchResult.setAdapter(mSearchResultAdapter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results and results without data are ignored for both request codes.
        if (null == data || resultCode != Activity.RESULT_OK) return;
        switch (requestCode)
        {
            case 10000:
                // The extra is read as a list of productID plus status keys and handed to the list
                // version of add.
                add(data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS"));
                break;
            case INTENT_BAR_CODE_NUM:
                String result = QrScanHelper.onResult(requestCode, resultCode, data);
                onBarCodeScanned(TextUtils.valueOfNoNull(result));
                break;
        }
    }

    public boolean onBack()
    {
        // Despite its name, hasEditText is true when the search text is empty.
        boolean hasEditText = edSearch.getText().toString().equals("");
        boolean noShowSearch = rlSearchResult.getVisibility() == View.GONE;
        // Returns true only when there is nothing to clear. Otherwise it empties the field, hides
        // the panel and returns false, so one press leaves the search state and the next press
        // returns true.
        if(hasEditText && noShowSearch)
        {
            return true;
        }
        edSearch.setText("");
        rlSearchResult.setVisibility(View.GONE);
        return false;
    }

    public void onBarCodeScanned(final String barCode)
    {
        // The watcher is detached while the field is set, so the edit does not start a second
        // search without a listener. The explicit search below runs with a listener instead.
        edSearch.removeTextChangedListener(mSearchTextWatcher);
        edSearch.setText(barCode);
        // Moves the cursor to the end of the scanned text.
        edSearch.setSelection(edSearch.getText().toString().length());
        edSearch.addTextChangedListener(mSearchTextWatcher);
        search(barCode, new Filter.FilterListener()
        {
            @Override
            public void onFilterComplete(final int count)
            {
                // With no match, the barcode is compared with the small and big barcodes of every
                // selected product. A hit shows a duplicate toast and hides the panel; with no hit
                // the panel stays open on its empty view. Exactly one match is added at once. Two
                // or more matches are left on screen for the user to pick.
                switch (count)
                {
                    case 0:
                        for (String skuAndStatus : mSelectedProductSkuAndStatusList)
                        {
                            ProductV1Entity entity = mSellFragment.getSkuStatusAndEtityMapInVehicle().get(skuAndStatus);
                            if (entity != null && (barCode.equals(entity.getBarCode()) || barCode.equals(entity.getBigBarCode())))
                            {
                                ToastEx.showLong(String.format(Locale.getDefault(), "“%s”不能重复添加!", entity.getProductName()));
                                rlSearchResult.setVisibility(View.GONE);
                                return;
                            }
                        }
                        return;
                    case 1:
                        add(mSearchResultAdapter.getItems().get(0));
                        return;
                }
            }
        });
    }


    private void search(String s, Filter.FilterListener filterListener)
    {
        // Blank or whitespace-only text hides the panel without filtering.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(s))
            rlSearchResult.setVisibility(View.GONE);
        else
        {
            rlSearchResult.setVisibility(View.VISIBLE);
            // The adapter is given the current selected list before each filter. The text is
            // trimmed, so " 123 " is searched as "123". The listener may be null when the search
            // comes from typing.
            mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
            mSearchResultAdapter.filter(s.trim(), filterListener);
        }
    }

    private TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChangedEx(final Editable s)
        {
            // Typed text always searches without a listener, so typing only filters the list and
            // never adds a product automatically, unlike a scan.
            search(s.toString(), null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    };
}
