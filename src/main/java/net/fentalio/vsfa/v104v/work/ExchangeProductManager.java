/*
 * Turns a product exchange chosen during a customer visit into one header record, in-detail rows
 * for recycled products and out-detail rows for the products given in their place, then updates
 * vehicle stock and queues all three tables for upload. Customer and visit IDs are kept in the
 * inherited key-value store through the setters and are read back when the header is built, so
 * they should be set before save runs. save reads the selections from getNeedSaveData, resolves
 * each SKU to its big and small package rows through the nested SimpleProductInfo DAO, and adjusts
 * a stock map loaded at the start of the call. Selection keys are product IDs with a two-character
 * stock status appended, and per-pair counts are keyed by the recycle key joined with the return
 * key.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS236_ReplaceEntity;
import net.fentalio.vsfa.v104v.work.entity.TS91_ReplaceInDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS92_ReplaceOutDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

/**
 * 此类为 ExchangeProduct 状态管理器
 */
public class ExchangeProductManager extends WorkBaseStateManager<ExchangeProductNeedSaveData>
{
    /**
     * Keys under which the customer and visit IDs are stored through the inherited getString,
     * putString and remove calls.
     */
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";

    /**
     * Creates the manager with only the state name; the second constructor also passes a customer
     * ID to the base class.
     */
    public ExchangeProductManager()
    {
        super("ExchangeProduc");
    }

    public ExchangeProductManager(String customerId)
    {
        super(customerId, "ExchangeProduc");
    }

    /**
     * Returns the stored customer ID, or an empty string when none was set or it was cleared.
     */
    public String getCustomerId()
    {
        return getString(SP_KEY_CUSTOMER_ID, "");
    }

    /**
     * An empty value removes the key rather than storing it, so getCustomerId then falls back to
     * its empty default; commit runs in both branches to persist the change.
     */
    public void setCustomerId(String value)
    {
        if(TextUtils.isEmpty(value))
        {
            remove(SP_KEY_CUSTOMER_ID);
        }
        else
        {
            putString(SP_KEY_CUSTOMER_ID, value);
        }
        commit();
    }

    /**
     * Read by save when the header entity is created; empty if never set.
     */
    public String getVisitId()
    {
        return getString(SP_KEY_VISIT_ID, "");
    }

    /**
     * Same rule as setCustomerId: empty clears the key, anything else is stored, and the change is
     * committed either way.
     */
    public void setVisitId(String value)
    {
        if(TextUtils.isEmpty(value))
        {
            remove(SP_KEY_VISIT_ID);
        }
        else
        {
            putString(SP_KEY_VISIT_ID, value);
        }
        commit();
    }

    /**
     * Returns true on every path that does not throw, including when nothing is saved; a missing
     * product row, or a missing big or small package ID for a positive count, throws a
     * RuntimeException before any exchange row is written, though unpacked stock has already been
     * saved by then.
     */
    @Override
    public Boolean save(Context context,Bundle bundle) throws Exception
    {
        String bigVehicleStockWarehouseID = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());
        // getStockEntity later looks entries up in this map by product ID followed by stock
        // status, and the same map objects are edited and saved at the end.
        Map<String, StockEntity> stockEntityMap = new StockEntity.Dao(context).getSaleProductStockCount(bigVehicleStockWarehouseID);
        //在保存前先将库存中未拆包的数量先保存
        StockOperationPresentation.getInstance().saveUnpackData(stockEntityMap);

        ExchangeProductNeedSaveData exchangeProductNeedSaveData = getNeedSaveData();
        // Nothing to write when there is no saved state, no recycled product or no mapping to
        // returned products; this return happens after the unpacked stock save above.
        if (exchangeProductNeedSaveData == null || exchangeProductNeedSaveData.mSelecedIdStatusList.isEmpty() || exchangeProductNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.isEmpty())
        {
            return true;
        }

        SimpleProductInfo.DAO simpleProductInfoDAO = new SimpleProductInfo.DAO(VSfaApplication.getInstance());
        List<TS91_ReplaceInDetailEntity> tS91ReplaceInDetailEntityList = new ArrayList<>();
        List<TS92_ReplaceOutDetailEntity> tS92ReplaceOutDetailEntityList = new ArrayList<>();
        //序号在所有回收产品间连续编号
        int seq = 0;
        // One header per save call, holding the stored customer and visit IDs; every detail row
        // created below points to its TID.
        MS236_ReplaceEntity ms236ReplaceEntity = MS236_ReplaceEntity.createTableEntity(getCustomerId(), getVisitId());
        // Iterates in the order of the selected list; a recycled product without any returned
        // products is skipped and produces no rows.
        for (String recycleIdStatus : exchangeProductNeedSaveData.mSelecedIdStatusList)
        {
            List<String> returnIdStatusList = exchangeProductNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.get(recycleIdStatus);
            if (returnIdStatusList == null || returnIdStatusList.isEmpty())
                continue;

            // The last two characters are the stock status and the rest is the SKU, so a key
            // SKU1AB gives status AB and SKU SKU1; a key shorter than two characters throws here.
            String recycleStockStatus = recycleIdStatus.substring(recycleIdStatus.length() - 2);

            // Both in-detail rows are created up front so out-detail rows can reference their
            // TIDs, and each takes a seq value even if its total stays zero and it is never saved.
            // Example: one return product with big count 2 and small count 0 gives big in-detail
            // seq 0, small in-detail seq 1, big out-detail seq 2, and only seq 0 and 2 are
            // written.
            TS91_ReplaceInDetailEntity tS91ReplaceInDetailEntityBig = TS91_ReplaceInDetailEntity.createTableEntity(ms236ReplaceEntity.getTID(), seq++);
            TS91_ReplaceInDetailEntity tS91ReplaceInDetailEntitySmall = TS91_ReplaceInDetailEntity.createTableEntity(ms236ReplaceEntity.getTID(), seq++);
            // Running totals over all return products of this recycled product; they become the
            // counts of the two in-detail rows.
            int bigRecycleCount = 0;
            int smallRecycleCount = 0;
            for (String returnIdStatus : returnIdStatusList)
            {
                String returnStockStatus = returnIdStatus.substring(returnIdStatus.length() - 2);
                String returnIdStatusSKU = returnIdStatus.substring(0, returnIdStatus.length() - 2);
                // A return SKU with no product row throws instead of being skipped, which aborts
                // the whole save.
                SimpleProductInfo simpleProductInfo = simpleProductInfoDAO.get(returnIdStatusSKU);
                if (simpleProductInfo == null)
                {
                    LogEx.e("ExchangeProductManager", "获取不到理论上必须能获取到的产品信息 sku=", returnIdStatusSKU, "returnIdStatus=", returnIdStatus);
                    throw new RuntimeException("获取不到理论上必须能获取到的产品信息 sku=" + returnIdStatusSKU);
                }

                // Counts are looked up by the recycle key concatenated with the return key, so the
                // same return product can carry different counts under different recycled
                // products; null or zero means no big out-detail row.
                Integer bigSpecificRecycleCount = exchangeProductNeedSaveData.mSelecedReturnIdStatusAndBigCountMap.get(recycleIdStatus + returnIdStatus);
                if (bigSpecificRecycleCount != null && bigSpecificRecycleCount > 0)
                {
                    // A positive big count needs a big package row for the SKU, since the
                    // out-detail takes its ID, name and unit.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(simpleProductInfo.getBigId()))
                    {
                        LogEx.e("ExchangeProductManager", "获取不到产品必要的大包装信息 SKU=", returnIdStatusSKU, "bigCount=", bigSpecificRecycleCount,"returnIdStatus=", returnIdStatus);
                        throw new RuntimeException("获取不到产品必要的大包装信息 sku=" + returnIdStatusSKU);
                    }
                    bigRecycleCount += bigSpecificRecycleCount;
                    // Each out-detail links to the header and to the big in-detail row, and takes
                    // the next seq value.
                    TS92_ReplaceOutDetailEntity tS92ReplaceOutDetailEntityBig = TS92_ReplaceOutDetailEntity.createTableEntity(ms236ReplaceEntity.getTID(),
                    tS91ReplaceInDetailEntityBig.getTID(), seq++);
                    tS92ReplaceOutDetailEntityBig.setStockSatus(returnStockStatus);
                    tS92ReplaceOutDetailEntityBig.setCount(String.valueOf(bigSpecificRecycleCount));
                    tS92ReplaceOutDetailEntityBig.setProductName(simpleProductInfo.getBigName());
                    tS92ReplaceOutDetailEntityBig.setProductID(simpleProductInfo.getBigId());
                    tS92ReplaceOutDetailEntityBig.setUnit(simpleProductInfo.getBigUnit());
                    tS92ReplaceOutDetailEntityList.add(tS92ReplaceOutDetailEntityBig);
                }

                // Same steps for the small package: counts go to the small total and the
                // out-detail links to the small in-detail row.
                Integer smallSpecificRecycleCount = exchangeProductNeedSaveData.mSelecedReturnIdStatusAndSmallCountMap.get(recycleIdStatus + returnIdStatus);
                if (smallSpecificRecycleCount != null && smallSpecificRecycleCount > 0)
                {
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(simpleProductInfo.getSmallId()))
                    {
                        LogEx.e("ExchangeProductManager", "获取不到产品必要的小包装信息 SKU=", returnIdStatusSKU, "smallCount=", smallSpecificRecycleCount,  "returnIdStatus=", returnIdStatus);
                        throw new RuntimeException("获取不到产品必要的小包装信息 SKU=" + returnIdStatusSKU);
                    }
                    smallRecycleCount += smallSpecificRecycleCount;

                    TS92_ReplaceOutDetailEntity tS92ReplaceOutDetailEntitySmall = TS92_ReplaceOutDetailEntity.createTableEntity(ms236ReplaceEntity.getTID(),
                    tS91ReplaceInDetailEntitySmall.getTID(), seq++);
                    tS92ReplaceOutDetailEntitySmall.setStockSatus(returnStockStatus);
                    tS92ReplaceOutDetailEntitySmall.setCount(String.valueOf(smallSpecificRecycleCount));
                    tS92ReplaceOutDetailEntitySmall.setProductName(simpleProductInfo.getSmallName());
                    tS92ReplaceOutDetailEntitySmall.setProductID(simpleProductInfo.getSmallId());
                    tS92ReplaceOutDetailEntitySmall.setUnit(simpleProductInfo.getSmallUnit());
                    tS92ReplaceOutDetailEntityList.add(tS92ReplaceOutDetailEntitySmall);
                }
            }

            // The recycled product itself is resolved only after its return products, so a failure
            // on a return SKU is reported first.
            String recycleProductId = recycleIdStatus.substring(0, recycleIdStatus.length() - 2);
            SimpleProductInfo recycleSimpleProductInfo = simpleProductInfoDAO.get(recycleProductId);
            if (recycleSimpleProductInfo == null)
            {
                LogEx.e("ExchangeProductManager", "获取不到理论上必须能获取到的产品信息TID=", recycleProductId, "recycleIdStatus=", recycleIdStatus);
                throw new RuntimeException("获取不到理论上必须能获取到的产品信息TID=" + recycleProductId);
            }
            // An in-detail row is added only when its total is positive; its count is the sum of
            // the matching out-detail counts, e.g. big counts 2 and 3 for two return products give
            // an in-detail count of 5 in the recycled product's big package.
            if(bigRecycleCount > 0 )
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(recycleSimpleProductInfo.getBigId()))
                {
                    LogEx.e("ExchangeProductManager", "获取不到产品必要的大包装信息 SKU=", recycleProductId, "bigTotalCount=", bigRecycleCount, "recycleIdStatus=", recycleIdStatus);
                    throw new RuntimeException("获取不到产品必要的大包装信息 sku=" + recycleProductId);
                }
                tS91ReplaceInDetailEntityBig.setCount(String.valueOf(bigRecycleCount));
                tS91ReplaceInDetailEntityBig.setStockSatus(recycleStockStatus);
                tS91ReplaceInDetailEntityBig.setProductName(recycleSimpleProductInfo.getBigName());
                tS91ReplaceInDetailEntityBig.setProductID(recycleSimpleProductInfo.getBigId());
                tS91ReplaceInDetailEntityBig.setUnit(recycleSimpleProductInfo.getBigUnit());
                tS91ReplaceInDetailEntityList.add(tS91ReplaceInDetailEntityBig);
            }
            // Small in-detail mirrors the big one, using the small package row of the recycled
            // product.
            if(smallRecycleCount > 0)
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(recycleSimpleProductInfo.getSmallId()))
                {
                    LogEx.e("ExchangeProductManager", "获取不到产品必要的小包装信息 SKU=", recycleProductId, "smallTotalCount=", smallRecycleCount, "recycleIdStatus=", recycleIdStatus);
                    throw new RuntimeException("获取不到产品必要的小包装信息 sku=" + recycleProductId);
                }
                tS91ReplaceInDetailEntitySmall.setCount(String.valueOf(smallRecycleCount));
                tS91ReplaceInDetailEntitySmall.setStockSatus(recycleStockStatus);
                tS91ReplaceInDetailEntitySmall.setProductName(recycleSimpleProductInfo.getSmallName());
                tS91ReplaceInDetailEntitySmall.setProductID(recycleSimpleProductInfo.getSmallId());
                tS91ReplaceInDetailEntitySmall.setUnit(recycleSimpleProductInfo.getSmallUnit());
                tS91ReplaceInDetailEntityList.add(tS91ReplaceInDetailEntitySmall);
            }
        }

        // If no in-detail or no out-detail row was built, the header is not saved either and
        // nothing is uploaded.
        if(tS91ReplaceInDetailEntityList.isEmpty() || tS92ReplaceOutDetailEntityList.isEmpty())
        {
            return true;
        }

        // Header and both detail lists are written before any stock change.
        new MS236_ReplaceEntity.DAO(context).save(ms236ReplaceEntity);
        new TS91_ReplaceInDetailEntity.DAO(context).save(tS91ReplaceInDetailEntityList);
        new TS92_ReplaceOutDetailEntity.DAO(context).save(tS92ReplaceOutDetailEntityList);


        // Collects each changed stock entity once; the in-detail count serves only as an initial
        // capacity.
        List<StockEntity> saveStockList = new ArrayList<>(tS91ReplaceInDetailEntityList.size());
        for (TS92_ReplaceOutDetailEntity tS92ReplaceOutDetailEntity : tS92ReplaceOutDetailEntityList)
        {
            // Out-detail counts are subtracted from the stock row of the returned product's
            // package ID and status, e.g. stock 10 minus out count 3 leaves 7.
            StockEntity stockEntity = getStockEntity(stockEntityMap, tS92ReplaceOutDetailEntity.getProductID(), tS92ReplaceOutDetailEntity.getStockSatus());
            // getStockEntity returns the shared map instance for a repeated key, and this check
            // keeps it from being listed twice when several rows hit the same product and status.
            if(!saveStockList.contains(stockEntity)) saveStockList.add(stockEntity);
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) - Utils.obj2int(tS92ReplaceOutDetailEntity.getCount(), 0)));
        }
        // In-detail counts are added to the stock row of the recycled product's package ID and the
        // recycled status; a product that is both given and taken back ends with the net change.
        for(TS91_ReplaceInDetailEntity tS91ReplaceInDetailEntity : tS91ReplaceInDetailEntityList)
        {
            StockEntity stockEntity = getStockEntity(stockEntityMap, tS91ReplaceInDetailEntity.getProductID(), tS91ReplaceInDetailEntity.getStockSatus());
            if(!saveStockList.contains(stockEntity)) saveStockList.add(stockEntity);
            stockEntity.setCount(NumberUtils.getInt(Utils.obj2int(stockEntity.getCount(), 0) + Utils.obj2int(tS91ReplaceInDetailEntity.getCount(), 0)));
        }
        // All touched entries, including ones newly created by getStockEntity, are saved in one
        // call.
        new StockEntity.Dao(context).save(saveStockList);

        //上传服务器
        SyncTaskManager.createUploadData(context, getVisitRecordID(bundle), "MS236_Replace", ms236ReplaceEntity.getTID());
        // The header is queued by its TID and each detail list by its TID column, all under the
        // visit record ID read from the bundle.
        SyncTaskManager.createUploadData(context, getVisitRecordID(bundle), "TS91_ReplaceInDetail", "TID", tS91ReplaceInDetailEntityList);
        SyncTaskManager.createUploadData(context, getVisitRecordID(bundle), "TS92_ReplaceOutDetail", "TID", tS92ReplaceOutDetailEntityList);

        return true;

    }

    /**
     * Returns the map entry for product ID plus stock status, creating one with an empty batch and
     * storing it in the map when absent, so later rows with the same key update the same object.
     */
    private StockEntity getStockEntity(Map<String, StockEntity> stockEntityMap, String productID, String stockStatus)
    {
        String stockEntityKey = productID + stockStatus;
        StockEntity stockEntity = stockEntityMap.get(stockEntityKey);
        if(stockEntity == null)
        {
            stockEntity = StockEntity.getEntity();
            stockEntity.setProductID(productID);
            stockEntity.setBatch("");
            stockEntity.setStockSatus(stockStatus);
            stockEntityMap.put(stockEntityKey, stockEntity);
        }
        return stockEntity;
    }

    /**
     * One row from the DAO query below; each getter reads the column alias of the same name.
     */
    public static class SimpleProductInfo extends BaseEntity
    {
        public String getBigId()
        {
            return getValueNoNull("BigId");
        }

        public String getBigName()
        {
            return getValueNoNull("BigName");
        }

        public String getBigUnit()
        {
            return getValueNoNull("BigUnit");
        }

        public String getSmallId()
        {
            return getValueNoNull("SmallId");
        }

        public String getSmallName()
        {
            return getValueNoNull("SmallName");
        }

        public String getSmallUnit()
        {
            return getValueNoNull("SmallUnit");
        }

        public static class DAO extends BaseEntityDao<SimpleProductInfo>
        {
            public DAO(Context context)
            {
                super(context);
            }
            /**
             * Takes the product row whose TID equals the SKU as the small package and joins every
             * row with the same SKU but a different TID as the big package; unit texts come from
             * SCM04_LesseeKey by ProductUnitID.
             */
            public SimpleProductInfo get(String sku)
            {
                List<SimpleProductInfo> list =
                getListByArgs("SELECT\n"+
                "\tB.TID AS BigId,\n"+
                "\tB.ProductUnit AS BigUnit,\n"+
                "\tB.ProductName AS BigName,\n"+
                "\tS.TID AS SmallId,\n"+
                "\tS.ProductUnit AS SmallUnit,\n"+
                "\tS.ProductName AS SmallName\n"+
                "FROM\n"+
                "\t(\n"+
                "\t\tSELECT\n"+
                "\t\t\tProductName,\n"+
                "\t\t\tTID,\n"+
                "\t\t\t(\n"+
                "\t\t\t\tSELECT\n"+
                "\t\t\t\t\tvalue\n"+
                "\t\t\t\tFROM\n"+
                "\t\t\t\t\tSCM04_LesseeKey AS SCM04\n"+
                "\t\t\t\tWHERE\n"+
                "\t\t\t\t\tSCM04. KEY = ProductUnitID\n"+
                "\t\t\t) AS ProductUnit\n"+
                "\t\tFROM\n"+
                "\t\t\t\"MS06_Product\"\n"+
                "\t\tWHERE\n"+
                "\t\t\tTID = SKU\n"+
                "\t\tAND SKU = ?1\n"+
                "\t) AS S\n"+
                        "LEFT JOIN (\n"+
                "\tSELECT\n"+
                "\t\tProductName,\n"+
                "\t\tTID,\n"+
                "\t\t(\n"+
                "\t\t\tSELECT\n"+
                "\t\t\t\tvalue\n"+
                "\t\t\tFROM\n"+
                "\t\t\t\tSCM04_LesseeKey AS SCM04\n"+
                "\t\t\tWHERE\n"+
                "\t\t\t\tSCM04. KEY = ProductUnitID\n"+
                "\t\t) AS ProductUnit\n"+
                "\tFROM\n"+
                "\t\t\"MS06_Product\"\n"+
                "\tWHERE\n"+
                "\t\tTID != SKU\n"+
                "\tAND SKU = ?1\n"+
                        ") AS B", new String[]{sku});
                // No row for the SKU itself gives null; a SKU with no other package row still
                // returns a row without big column values, and with several other rows only the
                // first result is used.
                return list != null && !list.isEmpty() ? list.get(0) : null;
            }
        }
    }
}
