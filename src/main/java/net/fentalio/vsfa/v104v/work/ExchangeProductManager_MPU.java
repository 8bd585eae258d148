/*
 * Persists the draft of a product exchange for one customer visit and turns it into a replace
 * header with in-detail rows (from recycled products) and out-detail rows (from returned products)
 * when saved. Customer id, visit id and exchange mode are kept under string keys through the
 * inherited storage helpers. The priced draft is kept as JSON with an in-memory cache. save reads
 * the mode first: DIFF routes to save_Diff, which prices each side on its own, while any other
 * value links every out row to an in row of the same package level. Both paths write the header,
 * then the in rows, then the out rows, and then register upload tasks for the same three tables
 * under the visit record id taken from the bundle.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS236_ReplaceEntity;
import net.fentalio.vsfa.v104v.work.entity.TS91_ReplaceInDetailEntity;
import net.fentalio.vsfa.v104v.work.entity.TS92_ReplaceOutDetailEntity;

public class ExchangeProductManager_MPU extends WorkBaseStateManager<ExchangeProductNeedSaveData_MPU>
{
    /**
     * Storage key for the priced draft read by save_Diff; it is kept apart from the inherited
     * need-save data used by the non-DIFF path.
     */
    private static final String SP_KEY_NEED_SAVE_DATA_WITH_PRICE = "NeedSaveDataWithPrice";
    /**
     * Values stored under SP_KEY_EXCHANGE_MODE; save only tests for DIFF, so any other stored
     * value takes the linked, same-price path.
     */
    public static final String EXCHANGE_MODE_PRICE_SAME = "SAME";
    public static final String EXCHANGE_MODE_PRICE_DIFF = "DIFF";
    private static final String SP_KEY_EXCHANGE_MODE = "ExchangeMode";
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";
    /**
     * Lazy cache of the priced draft; null means not yet loaded or cleared, and the next
     * getNeedSaveDataWithPrice then reads storage again.
     */
    private ExchangeProductWithPriceNeedSaveData_MPU mNeedSaveDataWithPrice;
    public ExchangeProductManager_MPU()
    {
        super("ExchangeProduc");
    }

    public ExchangeProductManager_MPU(String tag)
    {
        super(tag,"ExchangeProduc");
    }

    /**
     * Drops the cached priced draft before the base clear, so a later getNeedSaveDataWithPrice
     * goes back to storage instead of returning the old object.
     */
    @Override
    public boolean clear()
    {
        mNeedSaveDataWithPrice = null;
        return super.clear();
    }

    public String getCustomerId()
    {
        return getString(SP_KEY_CUSTOMER_ID, "");
    }

    /**
     * An empty or null value removes the key instead of storing it, so getCustomerId then returns
     * its empty-string default; commit is called in both branches.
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
     * A stored mode wins; without one, the lessee setting ExchangeProductMode is looked up with a
     * build-dependent fallback passed in: DIFF when either IS_DEV_FOR_JMLMP flag is set, otherwise
     * SAME.
     */
    public String getExchangeMode()
    {
        return getString(SP_KEY_EXCHANGE_MODE,
                CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("ExchangeProductMode",
                        BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS?EXCHANGE_MODE_PRICE_DIFF:EXCHANGE_MODE_PRICE_SAME)
        );
    }
    /**
     * Removing the key on empty input lets getExchangeMode fall back to the lessee setting again.
     */
    public void setExchangeMode(String exchangeMode)
    {
        if(TextUtils.isEmpty(exchangeMode))
        {
            remove(SP_KEY_EXCHANGE_MODE);
        }
        else
        {
            putString(SP_KEY_EXCHANGE_MODE,exchangeMode);
        }
        commit();
    }


    /**
     * Returns the cached draft if present; otherwise it caches whatever getObjectFromJson returns,
     * null included, so a null result is looked up again on the next call.
     */
    public ExchangeProductWithPriceNeedSaveData_MPU getNeedSaveDataWithPrice()
    {
        if(mNeedSaveDataWithPrice!=null)return mNeedSaveDataWithPrice;
        mNeedSaveDataWithPrice = getObjectFromJson(SP_KEY_NEED_SAVE_DATA_WITH_PRICE,ExchangeProductWithPriceNeedSaveData_MPU.class);
        return mNeedSaveDataWithPrice;
    }
    /**
     * Keeps the cache and the stored JSON in step: null clears both, anything else replaces both;
     * these writes end with apply rather than the commit used by the other setters.
     */
    public void setNeedSaveDataWithPrice(ExchangeProductWithPriceNeedSaveData_MPU needSaveData)
    {
        if (needSaveData == null)
        {
            mNeedSaveDataWithPrice = null;
            remove(SP_KEY_NEED_SAVE_DATA_WITH_PRICE).apply();
        }
        else
        {
            mNeedSaveDataWithPrice = needSaveData;
            putObjectAsJson(SP_KEY_NEED_SAVE_DATA_WITH_PRICE, needSaveData).apply();
        }
    }
    public String getVisitId()
    {
        return getString(SP_KEY_VISIT_ID, "");
    }

    /**
     * Same rule as setCustomerId: empty input removes the key, so getVisitId returns empty.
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
     * In the non-DIFF path every out row is tied to an in row: for each selected recycled product
     * one in row is prepared per package unit, and each returned unit's count is added to the in
     * row at the same package level. Returns true on every path that does not throw, including
     * when nothing is written.
     */
    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception
    {
        if(EXCHANGE_MODE_PRICE_DIFF.equals(getExchangeMode())){
            return save_Diff(context, bundle);
        }
        ExchangeProductNeedSaveData_MPU needSaveData = getNeedSaveData();
        if(needSaveData==null)return true;//（应对空指针）
        // Both the selection list and the recycle-to-return map must be non-empty; otherwise
        // nothing is written.
        if(needSaveData.mSelecedRecycleIdStatusList.isEmpty() || needSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.isEmpty())return true;

        List<TS91_ReplaceInDetailEntity> detailInEntityList = new ArrayList<>();
        List<TS92_ReplaceOutDetailEntity> detailOutEntityList = new ArrayList<>();

        MS236_ReplaceEntity entity = MS236_ReplaceEntity.createTableEntity(getCustomerId(),getVisitId());
        // One counter numbers in rows and out rows together, so indexes interleave across the two
        // tables; an in row that never receives a count still uses up an index.
        int detailIndex = 0;
        ProductUnitEntity.Dao productUnitDao = new ProductUnitEntity.Dao();
        for (String recycleIdStatus : needSaveData.mSelecedRecycleIdStatusList)
        {
            List<String> returnIdStatusList = needSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.get(recycleIdStatus);
            // A recycled product with no chosen returns yields no rows.
            if(returnIdStatusList == null || returnIdStatusList.isEmpty())continue;

            // Id-status strings end in a two-character stock status, so each must be at least two
            // characters long; for example ABC01 splits into id ABC and status 01.
            String stockStatus = recycleIdStatus.substring(recycleIdStatus.length() - 2);
            String idOfRecycleIdStatus = recycleIdStatus.substring(0, recycleIdStatus.length() - 2);
            // Maps package level to the in row built for that level of this recycled product; if
            // two units share a level, the later one replaces the earlier in the map.
            SparseArray<TS91_ReplaceInDetailEntity> levelAndDetailInMap = new SparseArray<>();
            for (ProductUnitEntity productUnitEntity : productUnitDao.getUnitList(idOfRecycleIdStatus))
            {
                TS91_ReplaceInDetailEntity detailInEntity = TS91_ReplaceInDetailEntity.createTableEntity(entity.getTID(), detailIndex);
                detailInEntity.setStockSatus(stockStatus);
                detailInEntity.setProductName(productUnitEntity.getProductName());
                detailInEntity.setProductID(productUnitEntity.getProductID());
                detailInEntity.setUnit(productUnitEntity.getUnit());
                // Price is the draft's per-unit override when it is non-blank, otherwise the
                // unit's standard price.
                detailInEntity.setPrice(needSaveData.getProductUnitPrice(recycleIdStatus,productUnitEntity));
                levelAndDetailInMap.put(productUnitEntity.getPackageLevelAsInt(), detailInEntity);

                detailIndex++;
            }
            for (String returnIdStatus : returnIdStatusList)
            {
                String idOfReturnIdStatus = returnIdStatus.substring(0, returnIdStatus.length() - 2);
                String stockStatus4Out = returnIdStatus.substring(returnIdStatus.length() - 2);
                for (ProductUnitEntity productUnitEntity : productUnitDao.getUnitList(idOfReturnIdStatus))
                {
                    // Counts are keyed by recycle id-status, return id-status and the returned
                    // unit's product id joined together, e.g. ABC01 + XYZ02 + unit id; missing or
                    // non-positive counts are skipped.
                    Integer replaceU = needSaveData.mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap
                            .get(recycleIdStatus + returnIdStatus + productUnitEntity.getProductID());
                    if(replaceU == null || replaceU <= 0)continue;
                    // A returned unit is matched to the recycled product's in row at the same
                    // package level; if the recycled product has no unit at that level, the count
                    // is dropped.
                    TS91_ReplaceInDetailEntity detailInEntity = levelAndDetailInMap.get(productUnitEntity.getPackageLevelAsInt());
                    if(detailInEntity == null)continue;
                    // Counts accumulate: two returned products each giving 3 at level 1 against
                    // the same recycled product leave that in row with count 6.
                    detailInEntity.setCount(NumberUtils.getInt(Utils.obj2int(detailInEntity.getCount(), 0) + replaceU));
                    if(!detailInEntityList.contains(detailInEntity))//每次递增的时候都有校验
                        detailInEntityList.add(detailInEntity);

                    // The out row references the in row's TID and copies its price, so both sides
                    // of a pair carry the same unit price.
                    TS92_ReplaceOutDetailEntity detailOutEntity = TS92_ReplaceOutDetailEntity.createTableEntity(entity.getTID(),detailInEntity.getTID(),detailIndex);
                    detailOutEntity.setStockSatus(stockStatus4Out);
                    detailOutEntity.setCount(NumberUtils.getInt(replaceU));
                    detailOutEntity.setProductName(productUnitEntity.getProductName());
                    detailOutEntity.setProductID(productUnitEntity.getProductID());
                    detailOutEntity.setUnit(productUnitEntity.getUnit());
                    detailOutEntity.setPrice(detailInEntity.getPrice());
                    detailOutEntityList.add(detailOutEntity);

                    detailIndex++;
                }
            }
        }

        // Nothing is saved unless both sides have at least one row.
        if(detailInEntityList.isEmpty() || detailOutEntityList.isEmpty())return true;
        // The header, in rows and out rows are written in that order before any upload task is
        // registered.
        new MS236_ReplaceEntity.DAO(context).save(entity);
        new TS91_ReplaceInDetailEntity.DAO(context).save(detailInEntityList);
        new TS92_ReplaceOutDetailEntity.DAO(context).save(detailOutEntityList);

        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS236_Replace", entity.getTID());
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "TS91_ReplaceInDetail"
                , "TID", detailInEntityList);
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "TS92_ReplaceOutDetail"
                , "TID", detailOutEntityList);

        return true;
    }

    /**
     * Priced mode: recycled and returned products are recorded independently with their own counts
     * and prices, and header totals come from the draft. It goes ahead when either selection list
     * is non-empty.
     */
    private Boolean save_Diff(Context context, Bundle bundle) throws Exception
    {
        ExchangeProductWithPriceNeedSaveData_MPU needSaveData = getNeedSaveDataWithPrice();
        if(needSaveData == null || (needSaveData.mSelecedRecycleIdStatusList.isEmpty() && needSaveData.mSelecedReturnIdStatusList.isEmpty()))
        {
            return true;
        }

        List<TS91_ReplaceInDetailEntity> detailInEntityList = new ArrayList<>();
        List<TS92_ReplaceOutDetailEntity> detailOutEntityList = new ArrayList<>();

        MS236_ReplaceEntity entity = MS236_ReplaceEntity.createTableEntity(getCustomerId(),getVisitId());
        // Totals come from the draft's own calculations and are formatted as prices; they are not
        // recomputed from the rows built below.
        entity.setReplaceOutTotalSum(NumberFormatUtils.getPrice(needSaveData.getTotalAmount4Return()));
        entity.setReplaceInTotalSum(NumberFormatUtils.getPrice(needSaveData.getTotalAmount4Recycle()));
        entity.setReplaceTotalDiff(NumberFormatUtils.getPrice(needSaveData.getTotalDiffAmount()));

        int index = 0;
        ProductUnitEntity.Dao productUnitDao = new ProductUnitEntity.Dao();
                for (String recycleIdStatus : needSaveData.mSelecedRecycleIdStatusList)
        {
            String stockStatus = recycleIdStatus.substring(recycleIdStatus.length() - 2);
            String idOfRecycleIdStatus = recycleIdStatus.substring(0, recycleIdStatus.length() - 2);

            for (ProductUnitEntity productUnitEntity : productUnitDao.getUnitList(idOfRecycleIdStatus))
            {
                // The count and price maps share keys prefixed 1 for recycled and 2 for returned
                // entries, e.g. 1 + ABC01 + unit id; units with a missing or non-positive count
                // are skipped.
                Integer replaceU = needSaveData.mSelecedListModeSkuStatusUnitIdAndCountMap
                        .get("1" + recycleIdStatus + productUnitEntity.getProductID());
                if(replaceU == null || replaceU <= 0)continue;

                TS91_ReplaceInDetailEntity detailInEntity = TS91_ReplaceInDetailEntity.createTableEntity(entity.getTID(), index);
                detailInEntity.setStockSatus(stockStatus);
                detailInEntity.setProductName(productUnitEntity.getProductName());
                detailInEntity.setProductID(productUnitEntity.getProductID());
                detailInEntity.setUnit(productUnitEntity.getUnit());

                detailInEntity.setCount(String.valueOf(replaceU));

                // Price is read from the draft map with no fallback to the unit's standard price.
                detailInEntity.setPrice(needSaveData.mSelecedListModeSkuStatusUnitIdAndPriceMap
                        .get("1" + recycleIdStatus + productUnitEntity.getProductID()));

                detailInEntityList.add(detailInEntity);

                index++;
            }
        }
        for (String returnIdStatus : needSaveData.mSelecedReturnIdStatusList)
        {
            String stockStatus4Out = returnIdStatus.substring(returnIdStatus.length() - 2);
            String idOfReturnIdStatus = returnIdStatus.substring(0, returnIdStatus.length() - 2);
            for (ProductUnitEntity productUnitEntity : productUnitDao.getUnitList(idOfReturnIdStatus))
            {
                Integer replaceU = needSaveData.mSelecedListModeSkuStatusUnitIdAndCountMap
                        .get("2" + returnIdStatus + productUnitEntity.getProductID());
                if(replaceU == null || replaceU <= 0)continue;

                // Out rows are created with a null in-row TID, so in this mode they are not linked
                // to any in row.
                TS92_ReplaceOutDetailEntity detailOutEntity = TS92_ReplaceOutDetailEntity.createTableEntity(entity.getTID(),null,index);
                detailOutEntity.setStockSatus(stockStatus4Out);
                detailOutEntity.setProductName(productUnitEntity.getProductName());
                detailOutEntity.setProductID(productUnitEntity.getProductID());
                detailOutEntity.setUnit(productUnitEntity.getUnit());

                detailOutEntity.setCount(NumberUtils.getInt(replaceU));

                detailOutEntity.setPrice(needSaveData.mSelecedListModeSkuStatusUnitIdAndPriceMap
                        .get("2" + returnIdStatus + productUnitEntity.getProductID()));
                detailOutEntityList.add(detailOutEntity);

                index++;
            }
        }

        // Unlike the non-DIFF path, a save goes ahead when only one side has rows, so a header may
        // have in rows without out rows or the reverse.
        if(detailInEntityList.isEmpty() && detailOutEntityList.isEmpty())return true;
        new MS236_ReplaceEntity.DAO(context).save(entity);
        new TS91_ReplaceInDetailEntity.DAO(context).save(detailInEntityList);
        new TS92_ReplaceOutDetailEntity.DAO(context).save(detailOutEntityList);

        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS236_Replace", entity.getTID());
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "TS91_ReplaceInDetail"
                , "TID", detailInEntityList);
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "TS92_ReplaceOutDetail"
                , "TID", detailOutEntityList);

        return true;
    }
}
