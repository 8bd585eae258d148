/*
 * Builds the request body sent for a loading bill. It has a header of account, person, plan,
 * vehicle and warehouse fields under Parameters, plus one detail entry per product. The two
 * newInstance factories copy a product line from either product-detail entity into a detail entry,
 * taking the loaded quantity as the count. All fields are public, so callers fill the header and
 * the detail list directly.
 */
package net.fentalio.vsfa.v002v.entity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

/**
 * 发 LoadBill 时 封装成此对象
 */
public class VehicleLoadingBillOfLoadRequestParams extends AsyncGetInterface.RequestBaseParams {
    /**
     * Not initialized here; the caller must assign a LoadBillParams, otherwise it stays null.
     */
    public LoadBillParams Parameters;

    public static class LoadBillParams {
        public String BelongAccountID;
        public String BelongPersonID;
        public String BelongPersonName;
        public String LoadVehiclePlanID;
        public String VehicleID;
        public String VehicleNumber;
        public String WarehouseID;
        public String WarehouseName;
        /**
         * Not initialized either; the caller supplies the list, and each element can come from
         * newInstance.
         */
        public List<LoadBillDetalParams> LoadVehicleDetail;
    }

    public static class LoadBillDetalParams {
        public String Barcode;
        public String Batch;
        public String Count;
        public String IsGood;
        public String ProductID;
        public String ProductName;
        public String ProductUnit;
        public String Spec;
        public String StockSatus;
        public String UseTypeKey;
        /**
         * Final and starting empty, so callers add batch codes to this list rather than replacing
         * it; newInstance leaves it empty.
         */
        public final List<JsonObject> ProductBatchCodes = new ArrayList<>();

        /**
         * Name, barcode, unit and spec are copied only when TextUtils.isEmpty is false for them,
         * so a value it treats as empty leaves the field null. For example, Spec "500ml" is
         * copied, while a ProductName reported empty leaves ProductName null. Count takes the fact
         * load count, and ProductID, StockSatus and UseTypeKey are copied as returned.
         */
        public static LoadBillDetalParams newInstance(VehicleProductDetailEntity vehicleProductDetailEntity) {
            LoadBillDetalParams LoadBill = new LoadBillDetalParams();
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getProductName())) {
                LoadBill.ProductName = vehicleProductDetailEntity.getProductName();

            }
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getBarcode())) {
                LoadBill.Barcode = vehicleProductDetailEntity.getBarcode();

            }
            LoadBill.Count = vehicleProductDetailEntity.getFactLoadCount();
            LoadBill.ProductID = vehicleProductDetailEntity.getProductID();

            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getProductUnit())) {
                LoadBill.ProductUnit = vehicleProductDetailEntity.getProductUnit();

            }
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getSpec())) {
                LoadBill.Spec = vehicleProductDetailEntity.getSpec();

            }
            // Batch is always sent as an empty string, not taken from the source entity.
            LoadBill.Batch = "";
            LoadBill.StockSatus = vehicleProductDetailEntity.getStockSatus();
            LoadBill.UseTypeKey = vehicleProductDetailEntity.getUseTypeKey();
            return LoadBill;
        }

        /**
         * Same mapping as the overload above, for the _MPU entity. The two must be changed
         * together so that both sources produce the same detail fields.
         */
        public static LoadBillDetalParams newInstance(VehicleProductDetailEntity_MPU vehicleProductDetailEntity) {
            LoadBillDetalParams LoadBill = new LoadBillDetalParams();
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getProductName())) {
                LoadBill.ProductName = vehicleProductDetailEntity.getProductName();
            }
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getBarcode())) {
                LoadBill.Barcode = vehicleProductDetailEntity.getBarcode();

            }
            LoadBill.Count = vehicleProductDetailEntity.getFactLoadCount();
            LoadBill.ProductID = vehicleProductDetailEntity.getProductID();

            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getProductUnit())) {
                LoadBill.ProductUnit = vehicleProductDetailEntity.getProductUnit();

            }
            if (!TextUtils.isEmpty(vehicleProductDetailEntity.getSpec())) {
                LoadBill.Spec = vehicleProductDetailEntity.getSpec();

            }
            LoadBill.Batch = "";
            LoadBill.StockSatus = vehicleProductDetailEntity.getStockSatus();
            LoadBill.UseTypeKey = vehicleProductDetailEntity.getUseTypeKey();
            return LoadBill;
        }
    }
}
