/*
 * Holds the purchase stock-in form's state and exchanges it with the server. initModelAsync loads
 * suppliers and warehouses with one base-data request and picks defaults, and the pages then set
 * supplier, warehouse, type, date, remark and product counts through the setters. Selected
 * products are kept as SKU-plus-status entries in a list, with counts stored per unit in a map
 * keyed by that entry plus the unit's product ID. save2server turns this state into a save request
 * with one product line per unit that has a non-zero count, and sends it asynchronously with a
 * dialog.
 */
package net.fentalio.vsfa.v117v.stock.add;

import android.os.Bundle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;

public class PurchaseAndStockInAddModel implements IBaseModel {
    private static final String TAG = "PurchaseAndStockInAddModel";

    protected final List<Brand> mBrandList = new ArrayList<>();
    protected Brand mSelectedBrand;
    private String mPaymentPrivilege;
    protected String mRemark;
    protected String mSelectedDate;//yyyy-MM-dd
    /**
     * The key is a selection entry followed by a unit product ID, and the value is the count
     * entered for that unit. Entries are only ever put here, never removed, so a count can remain
     * after its product leaves the list; the save path skips it because it walks the list, not the
     * map.
     */
    protected final Map<String, Integer> mSelectedProductSKUStatusUPidAndCountMap = new HashMap<>();
    /**
     * Each entry is a SKU with a two-character status appended; callers cut off the last two
     * characters to get the SKU back. Duplicates are not prevented here.
     */
    protected final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    protected String mSelectedType = "01";
    protected boolean mNeedInputPrice = false;//是否可修改价格/总价

    protected Warehouse mSelectedWareHouse;
    protected final List<Warehouse> mWarehouseList = new ArrayList<>();

    /**
     * Adds without a duplicate check; callers can use theSelectedProductSkuAndStatusListContains
     * first.
     */
    public void addProductSkuAndStatusToSelectedList(String skuAndStatus){
        mSelectedProductSkuAndStatusList.add(skuAndStatus);
    }

    public List<Brand> getBrandList() {
        return mBrandList;
    }

    public String getPaymentPrivilege() {
        return mPaymentPrivilege;
    }

    public void setPaymentPrivilege(String payMentPrivilege) {
        mPaymentPrivilege = payMentPrivilege;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public Brand getSelectedBrand() {
        return mSelectedBrand;
    }

    public void setSelectedBrand(Brand selectedBrand) {
        mSelectedBrand = selectedBrand;
    }

    public String getSelectedDate() {
        // Lazily fills in today's date from the app's inner clock, in the yyyy-MM-dd form that
        // save2server_getParams parses.
        if (mSelectedDate == null) {
            mSelectedDate = VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd");
        }
        return mSelectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        mSelectedDate = selectedDate;
    }

    public int getSelectedProductCountBySKUStatusUPid(String skuAndStatusAndProductId) {
        Integer value = mSelectedProductSKUStatusUPidAndCountMap.get(skuAndStatusAndProductId);
        // A missing key reads as 0, which both the activity's check and the save path treat as no
        // quantity.
        return value == null ? 0 : value;
    }

    public ArrayList<String> getSelectedProductSkuAndStatusReadOnlyList() {
        // Returns a copy, so callers iterate a snapshot, and changes made to it don't reach the
        // real list.
        return new ArrayList<>(mSelectedProductSkuAndStatusList);
    }

    public String getSelectedType() {
        return mSelectedType;
    }

    public void setSelectedType(String selectedType) {
        mSelectedType = selectedType;
    }

    public Warehouse getSelectedWareHouse() {
        return mSelectedWareHouse;
    }

    public void setSelectedWareHouse(Warehouse warehouse) {
        mSelectedWareHouse = warehouse;
    }

    public List<Warehouse> getWareHouseList() {
        return mWarehouseList;
    }


    @Override
    public void initModelAsync(Bundle savedInstanceStateOrArguments) throws Exception {
        ApiResponse response = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("Purchase.PurchaseNote.GetBaseData")
                .request(ApiResponse.class);
        // A null response leaves both lists empty and nothing selected.
        if (response == null) {
            return;
        }
        if(response.Data.BrandList != null && response.Data.BrandList.size()>0) {
            // addAll appends, so a repeated call adds to whatever an earlier call loaded. The
            // first supplier becomes the default selection.
            mBrandList.addAll(response.Data.BrandList);
            if (mBrandList.size() > 0) mSelectedBrand = mBrandList.get(0);
        }
        if(response.Data.WarehouseList != null && response.Data.WarehouseList.size()>0) {
            mWarehouseList.addAll(response.Data.WarehouseList);
            // prefer the default non-vehicle warehouse, otherwise fall back to the first default vehicle one
            Warehouse IsDefaultVehicle = null;
            // For warehouses [A default vehicle, B default non-vehicle, C default vehicle] this
            // picks B; for [A, C] alone it picks A; when no warehouse is default, nothing is
            // selected.
            for  (Warehouse warehouse : mWarehouseList) {
                if(warehouse.IsDefault == 1){
                    if(warehouse.IsVehicle == 0){
                        mSelectedWareHouse = warehouse;
                        break;
                    }else if(IsDefaultVehicle == null){
                        IsDefaultVehicle = warehouse;
                    }
                }
            }
            if(mSelectedWareHouse == null && IsDefaultVehicle != null){
                mSelectedWareHouse = IsDefaultVehicle;
            }
        }
    }

    public boolean isNeedInputPrice() {
        return mNeedInputPrice;
    }

    public void setNeedInputPrice(boolean needInputPrice) {
        mNeedInputPrice = needInputPrice;
    }

    /**
     * Removes the first matching entry only; that product's unit counts stay in the map.
     */
    public void removeSelectedProductSkuAndStatusFromList(String skuAndStatus) {
        mSelectedProductSkuAndStatusList.remove(skuAndStatus);
    }

    public void save2server(BaseActivity context, AsyncGetInterface4.OnRequestErrorListener errorListener,
                            AsyncGetInterface4.OnRequestSuccessListener<SaveResponse> successListener) {
        // Building the params can throw, for example a ParseException from the date; such
        // exceptions are logged and passed to errorListener, so the caller handles them on the
        // same path as server errors.
        try {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                    .setActionName("Purchase.PurchaseNote.PurchaseNoteSave")
                    .setRequestParams(save2server_getParams())
                    .setOnError(errorListener)
                    .setOnSuccess(successListener)
                    .requestAsyncWithDialog(context, SaveResponse.class);
        } catch (Exception ex) {
            LogEx.w(TAG, "save2server.onRequestError=", ex);
            if (errorListener != null) {
                errorListener.onRequestError(ex);
            }
        }

    }

    protected AsyncGetInterface.RequestBaseParams save2server_getParams() throws ParseException {
        PurchaseInStoreDTO psOrder = new PurchaseInStoreDTO();
        psOrder.TID = null;
        psOrder.InStoreNumber = VSfaConfig.getSerialNumber();
        // Converts the day-only selected date into the full timestamp pattern the request carries.
        psOrder.PurchaseDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss.SSS",
                DateTimeUtils.parseAsCalendar("yyyy-MM-dd", getSelectedDate()));
        // The selected warehouse and supplier are dereferenced directly, so both must be set; the
        // activity's CheckIsHadError checks both before any save.
        psOrder.WarehouseID = getSelectedWareHouse().getTID();
        psOrder.WarehouseName = getSelectedWareHouse().getWarehouseName();
        psOrder.SupplierID = getSelectedBrand().getTID();
        psOrder.SupplierName = getSelectedBrand().getSupplierName();
        psOrder.PurchaseNoteTypeKey = getSelectedType();
        psOrder.Remark = getRemark();
        // Besides building the lines, this call also sets TotalAmount on the order to null.
        psOrder.ProductList = save2server_getParams_getProductList(psOrder);

        SaveRequest saveRequest = new SaveRequest();
        saveRequest.Parameters = new PurchaseNoteMess(psOrder);

        return saveRequest;
    }

    /**
     * Walks the selection list and, for each SKU, every unit from the local unit table, making one
     * line per unit whose count isn't zero; for example, 2 of one unit and 0 of another gives a
     * single line with InSum "2". Price, total, batch and production date are sent as null.
     */
    protected List<PurchaseProduct> save2server_getParams_getProductList(PurchaseInStoreDTO psStoreOrder) {
        List<PurchaseProduct> result = new ArrayList<>();
        int selectedProductCount;
        ProductUnitEntity.Dao productUnitDao = new ProductUnitEntity.Dao();
        for (String productSkuAndStatus : mSelectedProductSkuAndStatusList) {
            String productSku = productSkuAndStatus.substring(0, productSkuAndStatus.length() - 2);
            for (ProductUnitEntity productUnit : productUnitDao.getUnitList(productSku)) {
                String selectedKey = productSkuAndStatus + productUnit.getProductID();
                selectedProductCount = getSelectedProductCountBySKUStatusUPid(selectedKey);
                // Only zero is skipped; any other count, including a negative one, becomes a line.
                if (selectedProductCount == 0) {
                    continue;
                }
                PurchaseProduct psOrderProduct = new PurchaseProduct();
                psOrderProduct.ProductID = productUnit.getProductID();
                psOrderProduct.InSum = String.valueOf(selectedProductCount);
                psOrderProduct.InPrice = null;
                psOrderProduct.TotalSum = null;
                psOrderProduct.Batch = null;
                psOrderProduct.ProductionDate = null;
                result.add(psOrderProduct);
            }
        }
        psStoreOrder.TotalAmount = null;
        return result;
    }

    public void setSelectedProductCountBySKUStatusUPid(String skuAndStatusAndProductId, int count) {
        mSelectedProductSKUStatusUPidAndCountMap.put(skuAndStatusAndProductId, count);
    }

    public boolean theSelectedProductSkuAndStatusListContains(String skuAndStatus) {
        return mSelectedProductSkuAndStatusList.contains(skuAndStatus);
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle outState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Base-data response; initModelAsync reads both lists from its Data field.
     */
    public static class ApiResponse extends AsyncBaseEntity<ApiResponse> {
        public List<Brand> BrandList;
        public List<Warehouse> WarehouseList;

    }

    /**
     * IsVehicle and IsDefault are 0/1 flags that initModelAsync uses to choose the default
     * warehouse; the getters pass the fields through valueOfNoNull before they go into the
     * request.
     */
    public static class Warehouse {
        public String TID;
        public String WarehouseName;

        public int IsVehicle;
        public int IsDefault;
        public Warehouse(Object TID) {
            this.TID = TextUtils.valueOfNoNull(TID);
        }

        public Warehouse() {
        }

        public String getTID() {
            return TextUtils.valueOfNoNull(TID);
        }

        public String getWarehouseName() {
            return TextUtils.valueOfNoNull(WarehouseName);
        }
    }

    public static class Brand {
        public String TID;
        public String SupplierName;

        public Brand(Object TID) {
            this.TID = TextUtils.valueOfNoNull(TID);
        }

        public Brand() {
        }

        public String getSupplierName() {
            return TextUtils.valueOfNoNull(SupplierName);
        }

        public String getTID() {
            return TextUtils.valueOfNoNull(TID);
        }
    }

    /**
     * Nests the order two levels deep, under Parameters and then PurchaseNoteMess.
     */
    public static class SaveRequest extends AsyncGetInterface.RequestBaseParams {
        public PurchaseNoteMess Parameters;
    }

    public class PurchaseNoteMess {
        //action: Purchase.PurchaseNote.PurchaseNoteSave
        //Parameters
        PurchaseInStoreDTO PurchaseNoteMess;

        public PurchaseNoteMess(PurchaseInStoreDTO order) {
            PurchaseNoteMess = order;
        }
    }

    /**
     * This and the other inner, non-static request classes must be created through a model
     * instance, as save2server_getParams does; any field the save path doesn't set stays null.
     */
    public class PurchaseInStoreDTO {
        public String InStoreNumber;
        public String TID;
        public String PurchaseDate;
        public String WarehouseID;
        public String WarehouseName;
        public String PrivilegeRate;
        public String AfterPrivilege;
        public String Payment;
        public String TotalAmount;
        public String SupplierID;
        public String SupplierName;
        public String PurchaseNoteTypeKey;
        public String Remark;
        public String DebtNow;
        public String PaymentNow;
        public String HistoryPrice;
        public String SettlementAccount;
        public List<PurchaseProduct> ProductList;

    }

    public class PurchaseProduct {
        public String ProductID;
        public String ProductionDate;
        public String Batch;
        public String InSum;
        public String InPrice;
        public String TotalSum;
    }

    /**
     * Has no fields of its own, and the activity's success handler doesn't read it.
     */
    public static class SaveResponse extends AsyncBaseEntity<SaveResponse> {

    }
}
