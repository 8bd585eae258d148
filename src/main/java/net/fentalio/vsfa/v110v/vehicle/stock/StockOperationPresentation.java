/*
 * Keeps an in-memory vehicle stock ledger keyed by product ID joined with stock status, where each
 * entry holds a big-package count, a small-unit count and the scale factor between them. Use and
 * return operations change these counts, opening big packages when small units run short and
 * recording how many were opened for each key; returns fold small units back into opened packages.
 * temporarySave persists both maps through StockProductModel so that a later instance reloads
 * them. saveUnpackData writes the opened-package totals into StockEntity records and resets the
 * unpack counts. A single shared instance is created lazily and dropped by clear.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class StockOperationPresentation {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile StockOperationPresentation sSingleInstance;
    //KEY为skuid+stockstatus
    private final Map<String, StockProductEntity> mSkuStockStatusAndStockEntityMap = new LinkedHashMap<>();
    //已拆包的大包装数量，在保存时一起保存
    private final Map<String, Integer> mProductUnpackAmountCountMap = new HashMap<>();
    /**
     * Persists the two maps between instances; the constructor seeds both maps from it.
     */
    private final StockProductModel mStockProductModel;

    /**
     * Seeds the stock map from saved JSON when present, otherwise from the stock product DAO (see
     * getVehicleStockProductMap); the unpack map starts empty when nothing was saved.
     */
    private StockOperationPresentation() {
        StockOperationPresentation_MPU.initFakeStockProduct();
        mStockProductModel = new StockProductModel(VSfaApplication.getInstance());
        mSkuStockStatusAndStockEntityMap.putAll(mStockProductModel.getVehicleStockProductMap());
        mProductUnpackAmountCountMap.putAll(mStockProductModel.getUnpackCountMap());
    }

    /**
     * With an instance, clears its model and drops the instance, so the next getInstance builds a
     * new one from whatever the model then holds; without one, a fresh model is created only to
     * clear the same store.
     */
    public static void clear() {
        if (sSingleInstance != null && sSingleInstance.mStockProductModel != null) {
            synchronized (StockOperationPresentation.class) {
                sSingleInstance.mStockProductModel.clear();
                sSingleInstance = null;
            }
        } else {
            new StockProductModel(VSfaApplication.getInstance()).clear();
        }
    }

    public static StockOperationPresentation getInstance() {
        if (sSingleInstance == null) {
            synchronized (StockOperationPresentation.class) {
                if (sSingleInstance == null) {
                    sSingleInstance = new StockOperationPresentation();
                }
            }
        }
        return sSingleInstance;
    }

    /**
     * 库存回退
     */
    public StockProductEntity InventoryDataRecovery(boolean isShowToastMessage, String prodcutID, String stockStatus, int bigCount, int onlyCount)  {
        // Adds the returned counts back, then re-forms whole big packages from small units, never
        // more than were recorded as opened for this key, and lowers that record. Example: scale
        // 10, stock of 2 big and 3 small, 2 opened; returning 15 small gives 18 small, and 18/10 =
        // 1 package is re-formed, leaving 3 big, 8 small and 1 opened. Returns the updated entity,
        // or null when the key is absent.
        String Key = prodcutID + stockStatus;
        StockProductEntity stockProduct = mSkuStockStatusAndStockEntityMap.get(Key);
        if (stockProduct == null) {
            if(isShowToastMessage) {
                ToastEx.show("库存中没有当前使用的商品");
            }
            return null;
        }
        int stockBigCount = Utils.obj2int(stockProduct.getBigProductCount(), 0);
        int stockOnlyCount = Utils.obj2int(stockProduct.getProductCount(), 0);
        int stockScaleFactor = Utils.obj2int(stockProduct.getScaleFactor(), 0);
        stockBigCount += bigCount;
        stockOnlyCount += onlyCount;
        int UnpackCount = Utils.obj2int(mProductUnpackAmountCountMap.get(Key), 0);
        int neeHebaoCount = getNeedHeBaoCount(stockOnlyCount, stockScaleFactor);
        neeHebaoCount = Math.min(neeHebaoCount, UnpackCount);
        if (neeHebaoCount > 0) {
            stockBigCount += neeHebaoCount;
            stockOnlyCount -= stockScaleFactor * neeHebaoCount;
            UnpackCount -= neeHebaoCount;
        }
        // Written back even when nothing was re-packed, which can store 0 for a key that had no
        // entry; saveUnpackData skips zero entries.
        mProductUnpackAmountCountMap.put(Key, UnpackCount);
        stockProduct.setBigProductCount(NumberUtils.getInt(stockBigCount));
        stockProduct.setProductCount(NumberUtils.getInt(stockOnlyCount));
        return stockProduct;
    }

    public boolean changeUseStockProductCount(boolean isShowToastMessage,String productID, String stockstatus,
                                              int UnbigCount, int UnonlyCount,
                                              int bigCount, int onlyCount) {
        // The check runs first, with the old quantity counted as returned, so nothing changes when
        // the new quantity does not fit; the old quantity is returned and the new one taken only
        // after the check passes.
        if(!checkStockCount(isShowToastMessage,productID,stockstatus,UnbigCount,UnonlyCount,bigCount,onlyCount)) {
            return false;
        }
        InventoryDataRecovery(isShowToastMessage,productID,stockstatus,UnbigCount,UnonlyCount);
        useStockProductCount(isShowToastMessage,productID,stockstatus,bigCount,onlyCount);
        return true;
    }

    public boolean checkStockCount(boolean isShowToastMessage,String productID, String stockstatus, int bigCount, int onlyCount) {
        // Plain availability check with nothing returned first.
        return checkStockCount(isShowToastMessage,productID,stockstatus,0,0,bigCount,onlyCount);
    }

    public boolean checkStockCount(boolean isShowToastMessage,String productID, String stockstatus,
                                   int UnbigCount, int UnonlyCount,
                                   int needBigCount, int needOnlyCount) {
        // Simulates on local copies what recovery and use would do, without touching the entity or
        // the unpack map. It adds back the old quantity, re-packs up to the opened count, requires
        // enough big packages, then opens enough of the big packages left after the big request to
        // cover the small shortfall. Example: scale 10, 3 big, 4 small, need 1 big and 14 small:
        // the shortfall of 10 opens 1, 3-1-1 ≥ 0, so it passes; needing 25 small would open 3, and
        // 3-1-3 < 0 fails.
        String Key = productID + stockstatus;
        StockProductEntity stockProduct = mSkuStockStatusAndStockEntityMap.get(Key);
        if (stockProduct == null) {
            if(isShowToastMessage) {
                ToastEx.show("库存中没有当前使用的商品");
            }
            return false;
        }
        int bigCount = Utils.obj2int(stockProduct.getBigProductCount(), 0);
        int onlyCount = Utils.obj2int(stockProduct.getProductCount(), 0);
        int ScaleFactor = Utils.obj2int(stockProduct.getScaleFactor(), 0);
        bigCount += UnbigCount;
        onlyCount += UnonlyCount;
        int UnpackCount = Utils.obj2int(mProductUnpackAmountCountMap.get(Key), 0);
        int neeHebaoCount = getNeedHeBaoCount(onlyCount, ScaleFactor);
        neeHebaoCount = Math.min(neeHebaoCount, UnpackCount);
        if (neeHebaoCount > 0) {
            bigCount += neeHebaoCount;
            onlyCount -= neeHebaoCount * ScaleFactor;
        }
        if (bigCount < needBigCount) {
            if(isShowToastMessage) {
                ToastEx.show("大包装库存不足");
            }
            return false;
        }
        int needCaiBaoCount = getNeedCaiBaoCount(needOnlyCount, onlyCount, ScaleFactor);
        // Packages are opened only if every one needed is available; no partial opening is tried,
        // so the small-unit check below then fails.
        if (needCaiBaoCount > 0 && bigCount - needBigCount - needCaiBaoCount >= 0) {
            onlyCount += needCaiBaoCount * ScaleFactor;
        }
        if (onlyCount < needOnlyCount) {
            if(isShowToastMessage) {
                ToastEx.show("小包装库存不足");
            }
            return false;
        }
        return true;
    }

    /**
     * 获取小包装需拆大包装个数
     */
    private int getNeedCaiBaoCount(int needOnlyCount, int onlyCount, int ScaleFactor) {
        // Ceiling of the shortfall over the scale factor. With no shortfall the result is zero or
        // negative, which callers treat as no opening. Example: need 25, have 4, scale 10 gives
        // 21/10 = 2 with remainder 1, so 3. A zero scale factor returns 0 instead of dividing by
        // zero.
        if (ScaleFactor == 0) {
            return 0;
        }
        int cha = needOnlyCount - onlyCount;
        int neeHebaoCount = cha / ScaleFactor;
        if (cha % ScaleFactor > 0) {
            neeHebaoCount++;
        }
        return neeHebaoCount;
    }

    /**
     * 获取小包装需合大包装个数
     */
    private int getNeedHeBaoCount(int onlyCount, int ScaleFactor) {
        // Whole big packages the small units fill, rounded down; a zero scale factor yields 0
        // instead of dividing by zero.
        if (ScaleFactor == 0) {
            return 0;
        }
        return onlyCount / ScaleFactor;
    }

    /**
     * Blank stock status defaults to "01" here; the key-only overload below does no such
     * defaulting.
     */
    public StockProductEntity getStockProduct(String productID, String stockStatus) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(stockStatus)) {
            stockStatus = "01";
        }
        return mSkuStockStatusAndStockEntityMap.get(productID + stockStatus);
    }

    public StockProductEntity getStockProduct(String Key) {
        return mSkuStockStatusAndStockEntityMap.get(Key);
    }

    public List<StockProductEntity> getStockProductList() {
        // The list is new and in the map's insertion order, but its entities are the objects held
        // in the map, so changing them changes the cached stock.
        return new LinkedList<>(mSkuStockStatusAndStockEntityMap.values());
    }

    //将拆包数写入库存：大包装减去拆包数，小包装加上拆包数乘以换算系数
    public void saveUnpackData(Map<String, StockEntity> stockEntityMap) {
        // For each key with a non-zero opened count, subtracts that count from the caller's record
        // for the big product and adds count times scale factor to the record for the small
        // product, saving both through the DAO. Example: 2 opened at scale 12 takes 2 from the big
        // record and adds 24 to the small one.
        int UnpackCount;
        for (Map.Entry<String, Integer> unpackEntry : mProductUnpackAmountCountMap.entrySet()) {
            UnpackCount = Utils.obj2int(unpackEntry.getValue(), 0);
            if (UnpackCount == 0) {
                continue;
            }
            StockProductEntity mStockProductEntity = mSkuStockStatusAndStockEntityMap.get(unpackEntry.getKey());
            if (mStockProductEntity == null) {
                LogEx.e("StockOperationPresentation", "有拆包数但在库存中却找不到对应的大包装商品库存，Key:" + unpackEntry.getKey());
                continue;
            }
            StockEntity.Dao mStockEntitDao = new StockEntity.Dao(VSfaApplication.getInstance());
            int ScaleFactor = Utils.obj2int(mStockProductEntity.getScaleFactor(), 0);
            // The big package's record is looked up by the entity's big product ID with the same
            // stock status; without it the entry is skipped and the small record is left unchanged
            // too.
            StockEntity mStockEntity = stockEntityMap.get(mStockProductEntity.getBigProductID() + mStockProductEntity.getStockSatus());
            if (mStockEntity == null) {
                LogEx.e("StockOperation", "有拆包数但在库存中却找不到对应的大包装商品库存，产品ID:" + mStockProductEntity.getProductID());
                continue;
            } else {
                mStockEntity.setCount(NumberUtils.getInt(Utils.obj2int(mStockEntity.getCount(), 0) - UnpackCount));
                mStockEntitDao.save(mStockEntity);
            }
            StockEntity mStockEntityCaiBao = stockEntityMap.get(mStockProductEntity.getProductID() + mStockProductEntity.getStockSatus());
            // A missing small-unit record is created and also put into the caller's map, so later
            // lookups on that map see it.
            if (mStockEntityCaiBao == null) {
                mStockEntityCaiBao = StockEntity.getEntity();
                mStockEntityCaiBao.setProductID(mStockProductEntity.getProductID());
                mStockEntityCaiBao.setStockSatus(mStockProductEntity.getStockSatus());
                stockEntityMap.put(mStockEntityCaiBao.getProductID() + mStockEntityCaiBao.getStockSatus(), mStockEntityCaiBao);
            }
            mStockEntityCaiBao.setCount(NumberUtils.getInt(Utils.obj2int(mStockEntityCaiBao.getCount(), 0) + UnpackCount * ScaleFactor));
            mStockEntitDao.save(mStockEntityCaiBao);
        }
        // Runs after the loop, so entries skipped for missing records are discarded too; the
        // persisted data is cleared as well.
        mProductUnpackAmountCountMap.clear();
        mStockProductModel.clear();
    }

    public void temporarySave() {
        // Writes both maps as JSON, and an empty map removes its stored key instead. The
        // constructor reads these back, so counts and opened packages carry over to a new
        // instance.
        mStockProductModel.setVehicleStockProductMap(mSkuStockStatusAndStockEntityMap);
        mStockProductModel.setUnpackCountMap(mProductUnpackAmountCountMap);
    }

    /**
     * 使用库存商品，如果小包装不足，优先使用小包装，不够的话就拆大包装；如果大小包装都不足，则返回false
     */
    public boolean useStockProductCount(boolean isShowToastMessage,String productID, String stockstatus, int bigCount, int onlyCount) {
        // After the check passes, opens only as many big packages as the small request exceeds the
        // current small units, adds them to this key's opened count, then subtracts both requested
        // counts. Example: scale 10, 3 big, 4 small; using 1 big and 14 small opens 1, leaving 1
        // big, 0 small and one more opened package.
        String key = productID + stockstatus;
        StockProductEntity stockProduct = mSkuStockStatusAndStockEntityMap.get(key);
        if (stockProduct == null) {
            if(isShowToastMessage) {
                ToastEx.show("库存中没有当前使用的商品");
            }
            return false;
        }
        if(!checkStockCount(isShowToastMessage,productID,stockstatus,bigCount,onlyCount)){return false;}//检查库存是否不足

        int stockBigCount=Utils.obj2int(stockProduct.getBigProductCount(), 0);
        int stockOnlyCount=Utils.obj2int(stockProduct.getProductCount(), 0);
        int scaleFacotr=Utils.obj2int(stockProduct.getScaleFactor(), 0);
        int needCaiBaoCount = getNeedCaiBaoCount(onlyCount, stockOnlyCount, scaleFacotr);
        if(needCaiBaoCount>0) {
            stockBigCount-=needCaiBaoCount;
            stockOnlyCount+=needCaiBaoCount*scaleFacotr;
            int unpackCount=Utils.obj2int(mProductUnpackAmountCountMap.get(key),0);
            mProductUnpackAmountCountMap.put(key, unpackCount + needCaiBaoCount);
        }
        stockOnlyCount-=onlyCount;
        stockProduct.setBigProductCount(NumberUtils.getInt(stockBigCount -= bigCount));
        stockProduct.setProductCount(NumberUtils.getInt(stockOnlyCount));
        return true;
    }


    /**
     * Stores the two maps as JSON strings in a BaseState store named "StockOperationData"; each
     * setter commits at once.
     */
    static class StockProductModel extends BaseState {
        private static final String SP_KEY_STOCK_PRODUCT = "SP_KEY_STOCK_PRODUCT";
        private static final String SP_KEY_UNPACK_COUNT = "SP_KEY_UNPACK_COUNT";

        public StockProductModel(Context context) {
            super(context, "StockOperationData");
        }


        /**
         * Returns an empty map when nothing is stored or the stored text is blank.
         */
        public Map<String, Integer> getUnpackCountMap(){
            Map<String, Integer> unpackCountMap = new HashMap<>();
            String json = getString(SP_KEY_UNPACK_COUNT,"");
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                unpackCountMap.putAll(JsonUtils.fromJson(json, new TypeToken<Map<String, Integer>>() {
                }.getType(), new HashMap<String, Integer>()));
            }
            return unpackCountMap;
        }

        public void setUnpackCountMap(Map<String, Integer> unpackCountMap){
            if(unpackCountMap!=null && !unpackCountMap.isEmpty()){
                putString(SP_KEY_UNPACK_COUNT, JsonUtils.toJson(unpackCountMap));
            }else{
                remove(SP_KEY_UNPACK_COUNT);
            }
            commit();
        }

        public Map<String, StockProductEntity> getVehicleStockProductMap() {
            Map<String, StockProductEntity> vehicleStockProductMap = new LinkedHashMap<>();
            // With nothing stored, the map comes from the stock product DAO; otherwise the saved
            // JSON is used, so the DAO is not read again until the stored value is removed.
            String data = getString(SP_KEY_STOCK_PRODUCT, "");
            if (TextUtils.isEmptyOrOnlyWhiteSpace(data)) {
                vehicleStockProductMap.putAll(new StockProductEntity.Dao(mContext).getVehicleStockProductMap());
            } else {
                vehicleStockProductMap.putAll(JsonUtils.fromJson(data, new TypeToken<Map<String, StockProductEntity>>() {
                }.getType(), new HashMap<String, StockProductEntity>()));
            }
            return vehicleStockProductMap;
        }

        public void setVehicleStockProductMap(Map<String, StockProductEntity> vehicleStockProductMap) {
            if (vehicleStockProductMap != null && !vehicleStockProductMap.isEmpty()) {
                putString(SP_KEY_STOCK_PRODUCT, JsonUtils.toJson(vehicleStockProductMap));
            } else {
                remove(SP_KEY_STOCK_PRODUCT);
            }
            commit();
        }

    }
}
