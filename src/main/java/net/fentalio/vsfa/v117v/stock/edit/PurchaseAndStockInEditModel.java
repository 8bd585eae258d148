package net.fentalio.vsfa.v117v.stock.edit;

import android.os.Bundle;

import java.text.ParseException;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailModel;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddModel;

/**
 * The stock-in bill being edited: the add model filled from the bill (PurchaseNoteDetail), and
 * saved again under the bill's TID.
 */
public class PurchaseAndStockInEditModel extends PurchaseAndStockInAddModel {
    private final PurchaseAndStockInBillDetailModel mBillDetailModel = new PurchaseAndStockInBillDetailModel();

    public String getPurchaseNoteID() {
        return mBillDetailModel.getPurchaseNoteID();
    }

    @Override
    public void initModelAsync(Bundle extras) throws Exception {
        super.initModelAsync(extras);
        mBillDetailModel.initModelAsync(extras);
        PurchaseAndStockInBillDetailModel.PurchaseNoteInfo bill = mBillDetailModel.getPurchaseNoteDetail();
        if (bill == null) {
            return;
        }
        for (Brand brand : mBrandList) {
            if (brand.getTID().equalsIgnoreCase(TextUtils.valueOfNoNull(bill.SupplierID))) {
                mSelectedBrand = brand;
            }
        }
        for (Warehouse warehouse : mWarehouseList) {
            if (warehouse.getTID().equalsIgnoreCase(TextUtils.valueOfNoNull(bill.WarehouseID))) {
                mSelectedWareHouse = warehouse;
            }
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(bill.PurchaseNoteTypeKey)) {
            mSelectedType = bill.PurchaseNoteTypeKey;
        }
        if (TextUtils.valueOfNoNull(bill.PurchaseDateTime).length() >= 10) {
            mSelectedDate = bill.PurchaseDateTime.substring(0, 10);
        }
        mRemark = bill.Remark;
        // The bill's lines come back as unit product ids; the screen keys them by SKU and status
        // ("01") plus the unit's product id.
        if (bill.Details != null) {
            ProductUnitEntity.Dao productUnitDao = new ProductUnitEntity.Dao();
            for (PurchaseAndStockInBillDetailModel.ProductDetail detail : bill.Details) {
                ProductUnitEntity productUnit = productUnitDao.getProductEntityByProductId(detail.ProductID);
                if (productUnit == null) {
                    continue;
                }
                String skuAndStatus = productUnit.getSKU() + "01";
                if (!theSelectedProductSkuAndStatusListContains(skuAndStatus)) {
                    addProductSkuAndStatusToSelectedList(skuAndStatus);
                }
                setSelectedProductCountBySKUStatusUPid(skuAndStatus + detail.ProductID, Utils.obj2int(detail.InSum, 0));
            }
        }
    }

    /**
     * As the add model's request, under the bill's TID and number.
     */
    @Override
    protected AsyncGetInterface.RequestBaseParams save2server_getParams() throws ParseException {
        PurchaseInStoreDTO psOrder = new PurchaseInStoreDTO();
        psOrder.TID = getPurchaseNoteID();
        psOrder.InStoreNumber = mBillDetailModel.getPurchaseNoteDetail().PurchaseNumber;
        psOrder.PurchaseDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss.SSS",
                DateTimeUtils.parseAsCalendar("yyyy-MM-dd", getSelectedDate()));
        psOrder.WarehouseID = getSelectedWareHouse().getTID();
        psOrder.WarehouseName = getSelectedWareHouse().getWarehouseName();
        psOrder.SupplierID = getSelectedBrand().getTID();
        psOrder.SupplierName = getSelectedBrand().getSupplierName();
        psOrder.PurchaseNoteTypeKey = getSelectedType();
        psOrder.Remark = getRemark();
        psOrder.ProductList = save2server_getParams_getProductList(psOrder);
        SaveRequest saveRequest = new SaveRequest();
        saveRequest.Parameters = new PurchaseNoteMess(psOrder);
        return saveRequest;
    }
}
