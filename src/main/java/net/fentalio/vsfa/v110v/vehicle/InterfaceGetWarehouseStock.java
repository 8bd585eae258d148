/*
 * Fetches a warehouse's stock rows from a remote interface and keeps them in three maps on one
 * lazily created instance. Per-product counts and vehicle counts are keyed by SKU + StockSatus +
 * ProductID, and SKU stock entities are keyed by SKU + StockSatus. requestOnlineOnlyGetJson clears
 * the maps, runs the async call and handles a null response, an error, empty data or bad JSON;
 * only a non-empty stock array reaches the listener. requestOnline's listener fills the maps and
 * then runs the caller's Runnable, so the getters reflect only the last filled request and are
 * empty between the clear and that callback. The static helpers parseStockJson and
 * convertProductUnit turn the same rows into ProductEntity objects keyed by TID + stock status and
 * link small-pack products to big-pack ones.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceGetWarehouseStock {
    private static final String TAG = "InterfaceGetWarehouseStock";
    private static InterfaceGetWarehouseStock sSingleInstance = null;
    /**
     * Count per SKU + StockSatus + ProductID key, stored as the string NumberUtils.getInt gives;
     * on a duplicate key the first value stays.
     */
    private final Map<String, String> mSKUStatusUPidAndCountMap = new HashMap<>();

    /**
     * VehicleCount per the same key as the count map, with the same first-value-wins rule.
     */
    private final Map<String, String> mSKUStatusUPidAndVehicleCountMap = new HashMap<>();
    /**
     * A LinkedHashMap keeps insertion order, which requestOnline makes follow the local SKU table
     * order.
     */
    private final Map<String, ProductSKUStockEntity> mSKUStatusAndSKUStockEntityMap = new LinkedHashMap<>();

    private InterfaceGetWarehouseStock() {
    }

    /**
     * Expects result keyed by TID + stock status, as parseStockJson builds it. A small-pack
     * product is shown and linked to its big pack when one with the same status is present. A
     * plain SKU product is shown as is, and so is a non-SKU product with no conversion. A big pack
     * whose small product is absent is replaced by the local small product, or shown itself if
     * that lookup fails. A big pack whose small product is present is not added. Example: keys
     * "A1" and "B1" with A small and B big give the list [A], with A linked to B.
     */
    public static List<ProductEntity> convertProductUnit(Context context, Map<String, ProductEntity> result) {
        List<ProductEntity> resultList = new ArrayList<>();
        ArrayList<ProductEntity> rsEntityConvertedList = new ArrayList<>();
        Map<String, RS06_ProductConvertEntity> productConvertMap01 = new RS06_ProductConvertEntity.DAO(context).getAllProductConvertsWithSmallPid();
        Map<String, RS06_ProductConvertEntity> productConvertMap02 = new RS06_ProductConvertEntity.DAO(context).getAllProductConvertsWithBigPid();
        for (ProductEntity productEntity : result.values()) {
            RS06_ProductConvertEntity convertEntity = productConvertMap01.get(productEntity.getTID());
            if (convertEntity != null) {//本产品是别人的小包装产品，关联其大包装产品
                // Only logs the mismatch; the product is still shown.
                if (!productEntity.getTID().equals(productEntity.getSKU())) {
                    LogEx.w(TAG, "大小包装关系异常! 自己不是SKU,但是却又是别人的小产品!", productEntity, convertEntity);
                }
                resultList.add(productEntity);
                // The big pack's key uses this product's stock status, so links are made only
                // within the same status.
                ProductEntity bigPackEntity = result.get(convertEntity.getBigPackProductID() + productEntity.getStockSatus());
                if (bigPackEntity != null) {
                    productEntity.setProductConvertEntity(convertEntity);
                    productEntity.setBigPackProductEntity(bigPackEntity);
                }
            } else {
                if (productEntity.getTID().equals(productEntity.getSKU())) {
                    resultList.add(productEntity);
                } else {//本产品不是SKU，判断其是否为大包装产品
                    RS06_ProductConvertEntity biggerConvertEntity = productConvertMap02.get(productEntity.getTID());
                    if (biggerConvertEntity == null) {
                        resultList.add(productEntity);
                    } else if (result.get(biggerConvertEntity.getSamllPackProductID() + productEntity.getStockSatus()) == null) {//结果中没有对应的小产品
                        ProductEntity smallProductEntity = new ProductEntity.ProductEntityDao(context).getProductDetail(biggerConvertEntity.getSamllPackProductID());//(这个Entity是客户端产品表中产品)
                        if (smallProductEntity == null) {
                            LogEx.w("尝试获取虚假的小产品数据失败则直接只显示大包装产品（一般是因为小产品没有分配给此客户）", "小产品ID为：", biggerConvertEntity.getSamllPackProductID());
                            resultList.add(productEntity);
                        } else {//取本地小产品信息，关联至本大产品，并显示此小产品
                            smallProductEntity.setBigPackProductEntity(productEntity);
                            smallProductEntity.setProductConvertEntity(biggerConvertEntity);
                            // Copies the big pack's status so the key built at the end of the
                            // method matches the big pack's key.
                            smallProductEntity.setStockSatus(productEntity.getStockSatus());
                            rsEntityConvertedList.add(smallProductEntity);
                            resultList.add(smallProductEntity);
                        }
                    }
                }
            }
        }
        // Added after the loop because putting into result while iterating its values would throw
        // ConcurrentModificationException.
        for (ProductEntity rsEntity : rsEntityConvertedList) {
            result.put(rsEntity.getTID() + rsEntity.getStockSatus(), rsEntity);
        }
        return resultList;
    }

    /**
     * Lazily created; every caller shares the same maps.
     */
    public static InterfaceGetWarehouseStock getInstance() {
        if (sSingleInstance == null) {
            sSingleInstance = new InterfaceGetWarehouseStock();
        }
        return sSingleInstance;
    }

    /**
     * Copies each object's non-empty, non-null keys as strings into ContentValues, renaming
     * ProductID to TID. Example: {"ProductID":"P1","StockSatus":"01"} is keyed "P101". A later row
     * with the same key replaces the value but keeps the first row's position in the
     * LinkedHashMap.
     */
    public static Map<String, ProductEntity> parseStockJson(JSONArray stocksArray) throws JSONException {
        Map<String, ProductEntity> stocksMap = new LinkedHashMap<>();
        for (int i = 0; i < stocksArray.length(); i++) {
            JSONObject itemObj = stocksArray.getJSONObject(i);
            ProductEntity item = new ProductEntity();
            //跳过空键和值为null的字段
            ContentValues cv = new ContentValues();
            Iterator<String> iterator = itemObj.keys();
            while (iterator.hasNext()) {
                String key = TextUtils.valueOfNoNull(iterator.next());
                if (!TextUtils.isEmpty(key) && !itemObj.isNull(key)) {
                    String value = TextUtils.valueOfNoNull(itemObj.get(key));
                    if ("ProductID".equals(key)) {//Json中的ProductID对应实体的TID字段
                        cv.put("TID", value);
                    } else {
                        cv.put(key, value);
                    }
                }
            }
            item.setValues(cv, true);
            stocksMap.put(item.getTID() + item.getStockSatus(), item);
        }
        return stocksMap;
    }

    /**
     * The key parts are joined without a separator; a missing key gives 0 through the obj2int
     * default.
     */
    public int getCount(String skuID, String stockStatus, String upid) {
        return Utils.obj2int(mSKUStatusUPidAndCountMap.get(skuID + stockStatus + upid), 0);
    }

    /**
     * Raw stored string, or null when the key is absent.
     */
    public String getCount(String key) {
        return mSKUStatusUPidAndCountMap.get(key);
    }

    public ProductSKUStockEntity getProductSKUStockEntity(String key) {
        return mSKUStatusAndSKUStockEntityMap.get(key);
    }

    /**
     * Returns a new list in map order, so callers cannot change the map through it.
     */
    public List<ProductSKUStockEntity> getProductSKUStockEntityList() {
        return new ArrayList<>(mSKUStatusAndSKUStockEntityMap.values());
    }

    public String getVehicleCount(String key) {
        return mSKUStatusUPidAndVehicleCountMap.get(key);
    }

    public int getVehicleCount(String skuID, String stockStatus, String upid) {
        return Utils.obj2int(mSKUStatusUPidAndVehicleCountMap.get(skuID + stockStatus + upid), 0);
    }

    public void requestOnline(final Activity mContext, final String mWarehouseID, final Runnable onSuccess) {
        requestOnlineOnlyGetJson(mContext, mWarehouseID, new OnGetValidDataListener() {
            @Override
            public void onGetValidData(String stocksStr, JSONArray stockJson) throws JSONException {
                // Iteration order of this local map sets the final order of the stock entities.
                Map<String, ProductSKUEntity> allSkuAndEntityMap = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoLimit();
                Map<String, ProductSKUStockEntity> skuAndStockMap = new HashMap<>();
                Map<String, List<ProductSKUStockEntity>> skuAndStockListMap = new HashMap<>();

                for (int i = 0; i < stockJson.length(); i++) {
                    final JSONObject jsonObject = stockJson.getJSONObject(i);
                    // getString throws JSONException on a missing field; that exception is caught
                    // in the request handler, which shows the JSON error toast, leaves the maps
                    // partly filled and does not run onSuccess.
                    final String mSKU = jsonObject.getString("SKU");
                    final String mProductID = jsonObject.getString("ProductID");
                    final String mStockStatus = jsonObject.getString("StockSatus");
                    final String mCount = NumberUtils.getInt(jsonObject.get("Count"));
                    final String mVehicleCount = NumberUtils.getInt(jsonObject.get("VehicleCount"));

                    // One ProductSKUStockEntity per SKU + status pair, no matter how many product
                    // rows share it.
                    String skuStockKey = mSKU + mStockStatus;

                    //1.每个SKU和StockStatus的组合只对应一个SKUStock
                    if (!skuAndStockMap.containsKey(skuStockKey)) {
                        //2.一个SKU会有多个StockStatus，所以还需要一个用于存放SKU和SKUStock的一对多集合
                        ProductSKUEntity skuEntity = allSkuAndEntityMap.get(mSKU);
                        // A skipped row adds no counts either, because continue also skips the
                        // count step below.
                        if (skuEntity == null) {
                            LogEx.w(TAG, "说明仓库或者车存里的SKU在本地产品表居然找不到,理论上不存在才对.",
                                    "SKU=", mSKU, "productID=", mProductID, "StockStatus=", mStockStatus, jsonObject);
                            continue;
                        }
                        ProductSKUStockEntity skuStockEntity = new ProductSKUStockEntity(skuEntity, mStockStatus);
                        skuAndStockMap.put(skuStockKey, skuStockEntity);

                        List<ProductSKUStockEntity> skuStockEntityList = skuAndStockListMap.get(mSKU);
                        if (skuStockEntityList == null) {
                            skuStockEntityList = new ArrayList<>();
                            skuAndStockListMap.put(mSKU, skuStockEntityList);
                        }
                        skuStockEntityList.add(skuStockEntity);
                    }
                    //3.为此数量集合添加数据
                    String key = mSKU + mStockStatus + mProductID;
                    if (mSKUStatusUPidAndCountMap.containsKey(key)) {
                        LogEx.e("在线获取库存", "出现数据重复!", "mSKUStatusUPidAndCountMap", key, mCount);
                    } else {
                        mSKUStatusUPidAndCountMap.put(key, mCount);
                    }
                    if (mSKUStatusUPidAndVehicleCountMap.containsKey(key)) {
                        LogEx.e("在线获取库存", "出现数据重复!", "mSKUStatusUPidAndVehicleCountMap", key, mVehicleCount);
                    } else {
                        mSKUStatusUPidAndVehicleCountMap.put(key, mVehicleCount);
                    }
                }
                //按本地SKU表的顺序添加库存状态数据，保证数据有序

                for (Map.Entry<String, ProductSKUEntity> entry : allSkuAndEntityMap.entrySet()) {
                    List<ProductSKUStockEntity> skuStockEntityList = skuAndStockListMap.get(entry.getKey());
                    if (skuStockEntityList != null && !skuStockEntityList.isEmpty()) {
                        for (ProductSKUStockEntity skuStockEntity : skuStockEntityList) {
                            mSKUStatusAndSKUStockEntityMap.put(skuStockEntity.getSKU() + skuStockEntity.getStockStatus(), skuStockEntity);
                        }
                    }
                }
                // Runs only after every map is filled.
                onSuccess.run();
            }
        });
    }

    public void requestOnlineOnlyGetJson(final Activity mContext, final String mWarehouseID, final OnGetValidDataListener onSuccess) {
        // Clearing before the blank-ID check means a blank ID or a failed request also leaves the
        // getters empty.
        mSKUStatusAndSKUStockEntityMap.clear();
        mSKUStatusUPidAndCountMap.clear();
        mSKUStatusUPidAndVehicleCountMap.clear();
        // With a blank ID no request is made and the listener is never called.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mWarehouseID)) {
            ToastEx.show(R.string.label_LackRequestParametersMsg);
            return;
        }
        //1.获取仓库数据
        new AsyncGetInterface<AsyncResponseWareHouseEntity>(
                mContext
                , "VehicleCall.VSFAData.GetWarehouseStock"
                , new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseWareHouseEntity>() {
            // The request sends WarehouseID and is parsed into AsyncResponseWareHouseEntity.
            @Override
            public void onAsyncGetInterfaceCompleted(
                    AsyncResponseWareHouseEntity asyncBaseEntity) {
                // A null response offers a retry, which calls this method again and clears the
                // maps again, or a cancel, which sets result code 2 and finishes the activity.
                if (asyncBaseEntity == null) {
                    new AlertDialog.Builder(mContext).setCancelable(false)
                            .setMessage(R.string.label_Net_error_info_message)
                            .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestOnlineOnlyGetJson(mContext, mWarehouseID, onSuccess);
                                }
                            }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mContext.setResult(2);
                            mContext.finish();
                        }
                    }).create().show();
                } else if (asyncBaseEntity.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(asyncBaseEntity.Message);
                } else {
                    try {
                        // An empty Stocks string or an empty array only shows a toast; the
                        // listener is not called.
                        if (TextUtils.isEmpty(asyncBaseEntity.Data.Stocks)) {
                            ToastEx.makeTextAndShowLong(R.string.label_NotGetStockDataMsg);
                        } else {
                            JSONArray stockJson = new JSONArray(asyncBaseEntity.Data.Stocks);
                            if (stockJson.length() == 0) {
                                ToastEx.makeTextAndShowShort(R.string.label_StockCountEmpty);
                            } else {
                                onSuccess.onGetValidData(asyncBaseEntity.Data.Stocks, stockJson);
                            }
                        }
                    } catch (JSONException e) {
                        // Catches bad Stocks JSON and any JSONException thrown from the listener.
                        LogEx.e("获取提货单异常", e);
                        ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.inf_error_json));
                    }
                }
            }
        }, AsyncResponseWareHouseEntity.class).addRequestParams("WarehouseID", mWarehouseID).execute();
    }

    /**
     * Response wrapper whose Data holds the Stocks text.
     */
    protected static class AsyncResponseWareHouseEntity extends AsyncBaseEntity<ResonseWareHouseStock> {
    }

    protected static class ResonseWareHouseStock {
        /**
         * Stock rows as a JSON array in text form, parsed in requestOnlineOnlyGetJson.
         */
        String Stocks;
    }

    // Called with the raw stocks string and its parsed non-empty JSONArray
    public interface OnGetValidDataListener {
        void onGetValidData(String stocksStr, JSONArray stockJson) throws JSONException;
    }
}
