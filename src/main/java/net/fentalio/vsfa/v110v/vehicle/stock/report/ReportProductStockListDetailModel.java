/*
 * Loads the detail of one customer's stock report. It reads the name, time and total from the
 * launch extras, calls the "StockMgt.ReportStock.ReportStockDetail" action with the customer ID,
 * and groups the flat detail rows into SKU, lot and unit levels for display.
 * ReportProductStockListDetailActivity reads the results through the getters once loading is done.
 * Saving and restoring state do nothing, so the data is only filled in by initModelAsync.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class ReportProductStockListDetailModel implements IBaseModel {
    /**
     * These keys are shared with the list screen, which puts values under them when it opens the
     * detail screen.
     */
    public static final String EXTRA_KEY_STR_TABLE_TID = "TID";
    public static final String EXTRA_KEY_STR_TABLE_NAME = "NAME";
    public static final String EXTRA_KEY_STR_TABLE_TIME = "TIME";
    public static final String EXTRA_KEY_STR_TABLE_TOTAL_AMOUNT = "TOTAL_AMOUNT";
    private String mCustomerName;
    private String mDateTime;
    private String mTotalAmount;
    /**
     * Stays null unless the response holds at least one detail row.
     */
    private List<ProductSKU> mDataDetails;

    public String getCustomerName() {
        return mCustomerName;
    }

    public List<ProductSKU> getDataDetails() {
        return mDataDetails;
    }
    public String getDateTime() {
        return mDateTime;
    }
    public String getTotalAmount() {
        return mTotalAmount;
    }

    @Override
    public void initModelAsync(Bundle extrasBundle) throws Exception {
        mCustomerName = extrasBundle.getString(EXTRA_KEY_STR_TABLE_NAME);
        mDateTime = extrasBundle.getString(EXTRA_KEY_STR_TABLE_TIME);
        mTotalAmount = extrasBundle.getString(EXTRA_KEY_STR_TABLE_TOTAL_AMOUNT);
        // The request is built and sent inside initModelAsync; a null result is handled by the
        // check below.
        ApiResponse result = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("StockMgt.ReportStock.ReportStockDetail").addRequestParams("Version","200512")
                .addRequestParams("CustomerID", extrasBundle.getString(EXTRA_KEY_STR_TABLE_TID))
                .request(ApiResponse.class);
        // If any level of the response is null or empty, mDataDetails is left null.
        if(result != null && result.Data!=null
                && result.Data.getApiResponseDataDetailList()!=null
                && !result.Data.getApiResponseDataDetailList().isEmpty()
        ){
            List<ApiResponseDataDetail> ApiResponseDataDetailList = result.Data.getApiResponseDataDetailList();
            mDataDetails = new ArrayList<>(ApiResponseDataDetailList.size());
            // LinkedHashMap keeps SKU groups in the order they first appear, so the rows show in
            // server order.
            Map<String, ProductSKU> productSKUMap = new LinkedHashMap<>();
            for (ApiResponseDataDetail detail : ApiResponseDataDetailList) {
                // The grouping key joins SKU, status and use type, so the same SKU reported under
                // two statuses becomes two rows.
                String key = detail.SKU + detail.ProductStatusKey + detail.UseTypeKey;
                ProductSKU productSKU = productSKUMap.get(key);
                if(productSKU == null){
                    productSKU = new ProductSKU();
                    productSKU.SKU = detail.SKU;
                    productSKUMap.put(key, productSKU);
                    productSKU.StockStatusKey = detail.ProductStatusKey;
                    productSKU.UseTypeKey = detail.UseTypeKey;
                    productSKU.SKUName = detail.ProductName;
                }
                // Both branches add the row's unit to the lot for its lot number; an IsSku of "1"
                // also replaces the SKU name with this row's product name.
                if("1".equalsIgnoreCase(detail.IsSku)){
                    productSKU.SKUName = detail.ProductName;
                    ProductLot productLot = productSKU.getExistOrNewLot(detail.LotNumber);
                    productLot.Units.add(new ProductUnit(detail.ProductUnitName, detail.ProductCount, detail.Price));
                }else{
                    ProductLot productLot = productSKU.getExistOrNewLot(detail.LotNumber);
                    productLot.Units.add(new ProductUnit(detail.ProductUnitName, detail.ProductCount, detail.Price));
                }
            }
            mDataDetails.addAll(productSKUMap.values());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }
    public static class ApiResponseData {
        /**
         * Filled from the response's DeliveredDetail field; the getter gives it to the model under
         * a generic name.
         */
        List<ApiResponseDataDetail> DeliveredDetail;
        public List<ApiResponseDataDetail> getApiResponseDataDetailList() {
            return DeliveredDetail;
        }
    }

    /**
     * One flat server row: a quantity in one unit for one lot of one SKU, with every value kept as
     * a string.
     */
    public static class ApiResponseDataDetail {
        public String SKU;
        public String LotNumber;
        public String ProductName;
        public String IsSku;
        public String ProductStatusKey;
        public String ProductStatusName;
        public String Price;
        public String ProductUnitName;
        public String ProductCount;
        public String UseTypeKey;
    }
    public static class ProductSKU {
        public String SKU;
        /**
         * A HashMap, so getLots returns lots in no set order; a null lot number is a valid key.
         */
        private Map<String, ProductLot> mLotAndItemMap = new HashMap<>() ;
        public String StockStatusKey;
        public String UseTypeKey;
        public String SKUName;
        /**
         * Creates and registers a lot the first time its number is seen, so later rows with the
         * same lot add their units to it.
         */
        public ProductLot getExistOrNewLot(String lot){
            ProductLot existProductLot = mLotAndItemMap.get(lot);
            if(existProductLot == null){
                existProductLot = new ProductLot(lot);
                mLotAndItemMap.put(lot, existProductLot);
            }
            return existProductLot;
        }
        public List<ProductLot> getLots() {
            // Returns a new list, so callers cannot change the lot map through it.
            return new ArrayList<>(mLotAndItemMap.values());
        }
    }
    public static class ProductLot {
        public String LotNumber;
        public final List<ProductUnit> Units = new ArrayList<>();

        public ProductLot(String lotNumber){
            LotNumber = lotNumber;
        }
        public CharSequence getLot(){
            return TextUtils.valueOfNoNull(LotNumber);
        }
    }
    /**
     * Count stays a string and is formatted with NumberUtils.getInt only when displayed.
     */
    public static class ProductUnit {
        public String UnitName;
        public String Count;
        public String Price;

        public ProductUnit(String unitName, String count, String price) {
            UnitName = unitName;
            Count = count;
            Price = price;
        }
    }
}
