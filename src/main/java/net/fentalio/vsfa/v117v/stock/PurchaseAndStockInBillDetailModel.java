/*
 * Loads one purchase note's detail for PurchaseAndStockInBillDetailActivity. initModelAsync takes
 * the note ID from the launch extras and sends it as PurchaseNoteID to the
 * Purchase.PurchaseNote.PurchaseNoteDetail action. It keeps the returned PurchaseNoteInfo for the
 * activity to read through getPurchaseNoteDetail. The nested classes give the response's shape:
 * ApiResponse wraps ApiData, which holds one PurchaseNoteInfo with its list of ProductDetail
 * lines.
 */
package net.fentalio.vsfa.v117v.stock;

import android.os.Bundle;

import java.util.List;

import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;

public class PurchaseAndStockInBillDetailModel implements IBaseModel {

    /**
     * Taken from the TID extra and kept so that getPurchaseNoteID can return the ID used for the
     * request.
     */
    private String mPurchaseNoteID;

    /**
     * Stays null unless a response arrives with both Data and PurchaseNoteDetail present.
     */
    private PurchaseNoteInfo mPurchaseNoteDetail;

    public PurchaseNoteInfo getPurchaseNoteDetail() {
        return mPurchaseNoteDetail;
    }

    public String getPurchaseNoteID() {
        return mPurchaseNoteID;
    }

    @Override
    public void initModelAsync(Bundle extras) throws Exception {
        mPurchaseNoteID = extras.getString(PurchaseAndStockInBillDetailActivity.EXTRA_KEY_STR_TABLE_TID);

        // request returns the parsed ApiResponse itself, so this method returns only after the
        // call completes.
        ApiResponse response = new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse>()
                .setActionName("Purchase.PurchaseNote.PurchaseNoteDetail")
                .addRequestParams("PurchaseNoteID", mPurchaseNoteID)
                .request(ApiResponse.class);

        // A response missing any level leaves the previous value in place instead of storing null.
        if(response!=null && response.Data!=null && response.Data.PurchaseNoteDetail!=null){
            mPurchaseNoteDetail = response.Data.PurchaseNoteDetail;
        }
    }

    /**
     * Nothing is saved or restored here, so the detail comes only from initModelAsync.
     */
    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public static class ApiResponse extends AsyncBaseEntity<ApiData> {}

    public static class ApiData {
        public PurchaseNoteInfo PurchaseNoteDetail;
    }

    public static class PurchaseNoteInfo {
        public String PurchaseNumber;//进仓单号 | string | 是 | |
        public String PurchaseNoteTypeKey;//进仓单类型Key | string | 是 | |
        public String PurchaseNoteTypeName;//进仓单类型名称 | string | 是 | |
        public String WarehouseID;//仓库ID | string | 是 | |
        public String WarehouseName;//仓库名称 | string | 是 | |
        public String PurchaseDateTime;//进仓日期 | string | 是 | |
        public String SupplierID;// 供应商ID
        public String SupplierName;// 供应商名称
        public String LastStauts;// 最后一次进出仓状态
        public String LastStautsName;// 最后一次进出仓状态名称
        public String MakerPersonName;// 制单人员
        public String MakerDateTime;// 制单日期
        public String ApprovalPersonName;// 审阅人员名称
        public String ApprovalDateTime;// 审阅日期
        public String Remark;// 备注说明
        public List<ProductDetail> Details;// 商品明细
    }

    public static class ProductDetail {
        public String TID;// 进仓商品表的主键ID
        public String ProductID;// 商品ID
        public String ProductName;
        public String ProductNumber;// 商品代码
        public String ProductTypeKey ;// 类别Key值
        public String ProductTypeName;// 商品类别
        public String ProductCategory;// 商品分类
        public String ProductBelong;// 商品所属
        public String BarCode;// 商品条码
        public String ProductUnitID;// 商品单位ID
        public String ProductUnitName;
        public String Spec;// 商品规格
        public String Weight;// 商品重量
        public String TotalWeight;// 重量合计
        public String Batch;// 批次
        public String ProductionDate;// 生产日期
        /**
         * Kept as text. The activity turns it into an int with NumberUtils.getInt for the rows and
         * with Utils.obj2int and a default of 0 for the totals.
         */
        public String InSum;// 进仓数量

        public String InPrice;// 进仓价格
    }
}
