/*
 * Validates and saves a stock report taken during a visit. check returns messages to show, where
 * an empty list lets the save go ahead. save turns the need-save data's savable products into
 * MS235_ReportStockEntity rows, writes them through the entity's DAO, and registers the same rows
 * for upload under the visit record id. check reads the raw product list, while save reads
 * getSavableProductDetails, which in lot mode expands each product into one row per lot.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager_NeedSaveData;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 将库存盘点产品进行提报
 */
public class ReportProductStockManager extends WorkBaseStateManager_NeedSaveData<ReportProductStockNeedSaveData> {
    /**
     * Uses "NoWorkTemplateId" as the template id when none is given.
     */
    public ReportProductStockManager() {
        this("NoWorkTemplateId");
    }

    public ReportProductStockManager(String workTemplateId) {
        super(workTemplateId, "ReportProductStockManager");
    }

    /**
     * Messages build up in order. With the brand flag on, the empty-product message goes in first
     * and is returned as is when there is no data or no product. A missing or blank customer id or
     * name replaces all messages with a single one. Otherwise the first product whose big and
     * small counts both parse to zero or less gives the only message. Text that obj2int cannot
     * read counts as 0, so big "" with small "0" fails.
     */
    @Override
    public List<String/* 错误信息*/> check(Context context, Bundle savedInstance) {
        List<String> result = new ArrayList<>();
        if(VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()){
            result.add("产品不能为空！");
        }
        ReportProductStockNeedSaveData data = getNeedSaveData();
        if (data == null) {
            return result;
        }
        ArrayList<ReportStockProduct> products = data.ReportStockProducts;
        if (products.isEmpty()) {
            return result;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(data.CustomerId) || TextUtils.isEmptyOrOnlyWhiteSpace(data.CustomerName)) {
            result = Collections.singletonList("提报客户不能为空!");
            return result;
        }
        if(VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()){
            return null;
        }
        for (ReportStockProduct product : products) {
            if (Utils.obj2int(product.getProductCountBig(), 0) > 0 || Utils.obj2int(product.getProductCountSmall(), 0) > 0) {
                continue;
            }
            // The arguments are numbered in reverse, so the text reads status, then small unit,
            // then small product name, as in "[status] (unit) name".
            result = Collections.singletonList(String.format("产品数量不能为空!\t[%3$s] (%2$s) %1$s", product.getProductNameSmall(), product.getProductUnitNameSmall(), StockStatusEnum.getStockStatusDisplayName(product.getProductStatusKey())));
            return result;
        }
        return result;
    }

    @Override
    public Boolean save(Context context, Bundle savedInstance) throws Exception {
        ReportProductStockNeedSaveData data = getNeedSaveData();
        // Returns false without writing when there is no data or nothing to save, for example in
        // lot mode with no lot entries.
        if (data == null) {
            return false;
        }
        ArrayList<ReportStockProduct> products = data.getSavableProductDetails();
        if (products.isEmpty()) {
            return false;
        }
        // Taken once, so every row of this save shares one batch code and one time.
        String batchCode = VSfaInnerClock.getCurrentDateTime("MMddHHmmss");
        String dateTime = VSfaInnerClock.getCurrentDateTime4DB();
        int index = 0;
        List<MS235_ReportStockEntity> saveData = new ArrayList<>();
        MS235_ReportStockEntity entity;
        for (ReportStockProduct product : products) {
            entity = new MS235_ReportStockEntity();
            // index runs across small and big rows, so each row of one save gets its own number.
            // Two products with big units take 0 and 1, then 2 and 3.
            entity.setTID(RandomUtils.getFixedUUID(getVisitRecordID(savedInstance), index++));

            entity.setIsDelete("0");

            entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            entity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            entity.setCustomerId(data.CustomerId);
            entity.setCustomerName(data.CustomerName);


            entity.setRptType("01"); //报告类型

            entity.setBatch(batchCode); //批次号，生成前端
            entity.setReportDate(dateTime); //提报日期
            entity.setReportDateTime(dateTime); //提报时间

            entity.setUseTypeKey(product.getUseTypeKey());
            entity.setProductStatusKey(product.getProductStatusKey());
            entity.setProductStatusName(product.getProductStatusName());
            entity.setSku(product.getSKU());

            //--大小包处理+小包--
            entity.setPrice(product.getProductPriceSmall()); //产品价格
            entity.setProductId(product.getProductIDSmall()); //产品
            entity.setProductName(product.getProductNameSmall()); //产品名称
            entity.setProductUnitName(product.getProductUnitNameSmall()); //单位
            entity.setProductCount(NumberUtils.getInt(product.getProductCountSmall())); //数量
            // A small-unit row is added for each savable product, even one whose count is zero.
            saveData.add(entity);
            //--大小包处理+大包--
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.getProductIDBig())) {
                // This second row is written only when the product has a non-blank big product id.
                // It repeats the shared fields and takes the big unit's price, id, name, unit and
                // count.
                entity = new MS235_ReportStockEntity();
                entity.setTID(RandomUtils.getFixedUUID(getVisitRecordID(savedInstance), index++));

                entity.setIsDelete("0");

                entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                entity.setPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                entity.setCustomerId(data.CustomerId);
                entity.setCustomerName(data.CustomerName);


                entity.setRptType("01"); //报告类型

                entity.setBatch(batchCode); //批次号，生成前端
                entity.setReportDate(dateTime); //提报日期
                entity.setReportDateTime(dateTime); //提报时间

                entity.setUseTypeKey(product.getUseTypeKey());
                entity.setProductStatusKey(product.getProductStatusKey());
                entity.setProductStatusName(product.getProductStatusName());
                entity.setSku(product.getSKU());

                entity.setPrice(product.getProductPriceBig()); //产品价格
                entity.setProductId(product.getProductIDBig()); //产品
                entity.setProductName(product.getProductNameBig()); //产品名称
                entity.setProductUnitName(product.getProductUnitNameBig()); //单位
                entity.setProductCount(NumberUtils.getInt(product.getProductCountBig())); //数量
                saveData.add(entity);
            }
        }
        // Rows are stored locally first, then the same list goes to the upload queue with table
        // "MS235_ReportStock" and key column "TID".
        new MS235_ReportStockEntity.DAO(context).save(saveData);
        SyncTaskManager.createUploadData(getVisitRecordID(savedInstance), "MS235_ReportStock", "TID", saveData);
        return true;
    }
}
