/*
 * Fetches a vehicle's stock from the VehicleCall.VSFAData.GetVehicleStock service and caches it in
 * a lazily created shared instance. requestOnline goes through the three-argument
 * requestOnlineOnlyGetJson, which delegates to the four-argument form without asking for totals.
 * That form clears both caches, sends the request, and passes the raw VehicleStocks string and its
 * parsed array to the listener only when the array is non-empty. requestOnline's listener then
 * builds one ProductSKUStockEntity per SKU and stock status, records per-product counts and runs
 * the caller's Runnable. After that, getProductSKUStockEntityList and getVehicleCount read the
 * caches.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>一个抽象的获取车库信息并处理的类,请求参数就是当前车辆ID号,同时请求 GetVehicleStock 接口</b><br/>
 * <p>请求在线车库信息时，需要自行定义回调</p>
 *
 */
public class InterfaceGetVehicleStock {
    private static final String TAG = "InterfaceGetWarehouseStock";
    /**
     * Created on the first getInstance call and then shared, so both caches are common to every
     * caller.
     */
    private static InterfaceGetVehicleStock sSingleInstance;
    /**
     * Maps SKU + stock status + product ID, concatenated without separators, to the count string.
     * For example, SKU "A", status "1" and product "103" give the key "A1103".
     */
    private final Map<String,String> mSKUStatusUPidAndVehicleCountMap = new HashMap<>();
    /**
     * Maps SKU + stock status to its stock entity. The LinkedHashMap keeps requestOnline's
     * insertion order, which follows the iteration of the local SKU map rather than the server's
     * row order.
     */
    private final Map<String,ProductSKUStockEntity> mSKUStatusAndSKUStockEntityMap = new LinkedHashMap<>();

    private InterfaceGetVehicleStock() {}

    public static InterfaceGetVehicleStock getInstance(){
        if(sSingleInstance == null){
            sSingleInstance = new InterfaceGetVehicleStock();
        }
        return sSingleInstance;
    }

    /**
     * Returns a new list of the cached entities, so callers can change the list without touching
     * the cache; the entities themselves are shared.
     */
    public List<ProductSKUStockEntity> getProductSKUStockEntityList() {
        return new ArrayList<>(mSKUStatusAndSKUStockEntityMap.values());
    }

    /**
     * Builds the same concatenated key used when caching, and falls back to 0 through
     * Utils.obj2int's default when no count was recorded.
     */
    public int getVehicleCount(String SKU, String stockStatus, String productID) {
        return Utils.obj2int(mSKUStatusUPidAndVehicleCountMap.get(SKU + stockStatus + productID),0);
    }

    /**
     * Looks the argument up as it is, so it must already be the full SKU + status + product ID
     * key; returns null when absent.
     */
    public String getVehicleCount(String SKU){
        return mSKUStatusUPidAndVehicleCountMap.get(SKU);
    }

    /**
     * 联网获取车库库存数, 异步
     * @param vehicleID vehicle id
     * @param onGetValidDataListener onGetValidDataListener
     */
    public void requestOnline(final Activity activity, final String vehicleID, final Runnable onGetValidDataListener) {
        requestOnlineOnlyGetJson(activity, vehicleID, new OnGetValidDataListener() {
            @Override
            public void onGetValidData(String Volume, JSONArray vehicleProductStockList) throws JSONException {
                // Local SKU table, loaded with no customer-group or type limits, used both to
                // resolve each returned SKU and to order the final cache.
                Map<String, ProductSKUEntity> SKUEntityMap = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoCusGroupLimitAndNoTypeLimit();
                Map<String, ProductSKUStockEntity> SKUStatusAndSKUStockEntityMap = new HashMap<>();
                Map<String,List<ProductSKUStockEntity>> SKUAndSKUStockListMap = new HashMap<>();
                // getJSONObject and getString throw JSONException on a missing key, which leaves
                // this listener and is caught in the four-argument requestOnlineOnlyGetJson.
                for (int i = 0; i < vehicleProductStockList.length(); i++) {
                    JSONObject jsonObject = vehicleProductStockList.getJSONObject(i);
                    String sku = jsonObject.getString("SKU");
                    String productID = jsonObject.getString("ProductID");
                    String stockStatus = jsonObject.getString("StockSatus"); //注意：接口原文写法是“StockSatus”而不是"StockStatus"
                    String vehicleCount = NumberUtils.getInt(jsonObject.get("Count"));
                    String SKUStatus = sku+stockStatus;

                    // Only the first row for a given SKU and status creates an entity, and later
                    // rows with the same pair but another product ID only add counts. A SKU
                    // missing locally is never inserted, so every row carrying it takes the
                    // continue and records no count either.
                    if(!SKUStatusAndSKUStockEntityMap.containsKey(SKUStatus)){
                        ProductSKUEntity SKUEntity = SKUEntityMap.get(sku);
                        if(SKUEntity == null){
                            //说明仓库或者车库里的SKU在本地产品表居然找不到,理论上不存在才对.
                            LogEx.w(TAG,"说明仓库或者车存里的SKU在本地产品表居然找不到,理论上不存在才对.","SKU=",sku,"productID=",productID,"StockStatus=",stockStatus,jsonObject);
                            continue;
                        }
                        ProductSKUStockEntity SKUStockEntity = new ProductSKUStockEntity(SKUEntity,stockStatus);
                        SKUStatusAndSKUStockEntityMap.put(SKUStatus,SKUStockEntity);
                        List<ProductSKUStockEntity> SKUStockEntityList = SKUAndSKUStockListMap.get(sku);
                        if(SKUStockEntityList == null){
                            SKUStockEntityList = new ArrayList<>();
                            SKUAndSKUStockListMap.put(sku,SKUStockEntityList);
                        }
                        SKUStockEntityList.add(SKUStockEntity);
                    }

                    String vehicleCountKey = sku + stockStatus + productID;
                    // For a repeated SKU + status + product ID, the first count is kept and the
                    // later one is only logged.
                    if(mSKUStatusUPidAndVehicleCountMap.containsKey(vehicleCountKey)){
                        LogEx.e("在线获取库存","出现数据重复!","mSKUStatusUPidAndVehicleCountMap",vehicleCountKey,vehicleCount);
                    }else{
                        mSKUStatusUPidAndVehicleCountMap.put(vehicleCountKey,vehicleCount);
                    }
                }

                // Copies entities into the member cache SKU by SKU, walking the local SKU map, and
                // skips SKUs that had no returned rows.
                for(Map.Entry<String, ProductSKUEntity> SKUEntity : SKUEntityMap.entrySet()){
                    List<ProductSKUStockEntity> SKUStockEntityList = SKUAndSKUStockListMap.get(SKUEntity.getKey());
                    if(SKUStockEntityList==null||SKUStockEntityList.isEmpty()){
                        continue;
                    }
                    for(ProductSKUStockEntity SKUStockEntity:SKUStockEntityList) {
                        mSKUStatusAndSKUStockEntityMap.put(SKUStockEntity.getSKU() + SKUStockEntity.getStockStatus(), SKUStockEntity);
                    }
                }
                // Runs only after both caches are filled, so the Runnable can read them directly.
                onGetValidDataListener.run();

            }
        });
    }


    /**
     * Adapter that requests without volume and weight totals and forwards just the raw string and
     * array; nothing is forwarded when onSuccess is null.
     */
    public void requestOnlineOnlyGetJson(final Activity activity, final String vehicleID, final OnGetValidDataListener onSuccess) {
        requestOnlineOnlyGetJson(activity, vehicleID, false, new OnGetValidDataListener2() {
            @Override
            public void onGetValidData(String Volume, JSONArray vehicleProductStockList, String TotalVolume, String TotalWeight) throws JSONException {
                if (onSuccess != null) {
                    onSuccess.onGetValidData(Volume, vehicleProductStockList);
                }
            }
        });
    }

    /**
     * 联网获取车库库存数, 异步
     * @param vehicleID vehicle id
     * @param onSuccess onSuccess
     */
    public void requestOnlineOnlyGetJson(final Activity mContext, final String vehicleID, final boolean NeedTotalVolumeAndWeight, final OnGetValidDataListener2 onSuccess) {

        // Both caches are emptied before the vehicle ID is checked, so even a rejected call leaves
        // no data from an earlier request.
        mSKUStatusAndSKUStockEntityMap.clear();
        mSKUStatusUPidAndVehicleCountMap.clear();

        if (TextUtils.isEmptyOrOnlyWhiteSpace(vehicleID)) {
            ToastEx.show("请求GetVehicleStock接口时缺少关键参数vehicleID");
            return;
        }

        new AsyncGetInterface<InterfaceGetVehicleStock.AsyncResponseVehicleStock>(mContext, "VehicleCall.VSFAData.GetVehicleStock",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceGetVehicleStock.AsyncResponseVehicleStock>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseVehicleStock asyncResponseProductList) {
                        // 获取产品库存数据
                        if (asyncResponseProductList == null) {
                            // A null response offers two choices. Retry repeats this whole call
                            // with the same arguments, and cancel finishes the activity with
                            // result code 2.
                            new AlertDialog.Builder(mContext).setCancelable(false).setMessage(R.string.label_Net_error_info_message)
                                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestOnlineOnlyGetJson(mContext, vehicleID, NeedTotalVolumeAndWeight, onSuccess);
                                        }
                                    }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mContext.setResult(2);
                                    mContext.finish();
                                }
                            }).create().show();
                            return;
                        }
                        // A server-side error shows the response Message and stops without calling
                        // onSuccess.
                        if (asyncResponseProductList.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(asyncResponseProductList.Message);
                            return;
                        }
                        try {
                            if(TextUtils.isEmptyOrOnlyWhiteSpace(asyncResponseProductList.Data.VehicleStocks )){
                                ToastEx.makeTextAndShowLong(R.string.label_NotGetProductData);
                                return;
                            }
                            JSONArray jsonArrayForVehicleProductStockList = new JSONArray(asyncResponseProductList.Data.VehicleStocks);
                            // An empty array only shows a notice, so onSuccess runs only for a
                            // non-empty array.
                            if (jsonArrayForVehicleProductStockList.length() == 0) {
                                ToastEx.makeTextAndShowShort(R.string.label_NotGetProductData);
                            } else {
                                // The first argument is the raw VehicleStocks text, not a volume,
                                // while Data.Volume and Data.Weight are passed as the two totals.
                                onSuccess.onGetValidData(asyncResponseProductList.Data.VehicleStocks,jsonArrayForVehicleProductStockList,asyncResponseProductList.Data.Volume,asyncResponseProductList.Data.Weight);
                            }
                        } catch (final JSONException e) {
                            // This catches parse failures of VehicleStocks and any JSONException
                            // thrown from onSuccess, including requestOnline's row parsing, and
                            // reports them by toast.
                            LogEx.e("获取车辆库存", e);
                            ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.inf_error_json));
                        }
                    }
                }, InterfaceGetVehicleStock.AsyncResponseVehicleStock.class)
                .addRequestParams("VehicleID", vehicleID)
                .addRequestParams("NeedTotalVolumeAndWeight",NeedTotalVolumeAndWeight)
                .execute();
    }

    public interface OnGetValidDataListener {
        /**
         * 回调
         * @param Volume JsonPath为 /Data/VehicleStocks的节点的原始字符串
         * @param vehicleProductStockList JsonPath为 /Data/VehicleStocks的节点
         */
        void onGetValidData(String Volume, JSONArray vehicleProductStockList) throws JSONException;
    }
    public interface OnGetValidDataListener2 {
        /**
         * 回调
         * @param volume JsonPath为 /Data/VehicleStocks的节点的原始字符串
         * @param vehicleProductStockList JsonPath为 /Data/VehicleStocks的节点
         * @param totalVolume JsonPath为 /Data/Volume的节点
         * @param totalWeight JsonPath为 /Data/Weight的节点
         */
        void onGetValidData(String volume, JSONArray vehicleProductStockList, String totalVolume, String totalWeight) throws JSONException;
    }

    /**
     * Response wrapper whose Data is a ResponseVehicleStock; the callback reads Data, Message and
     * isResultHadError from it.
     */
    private static class AsyncResponseVehicleStock
            extends AsyncBaseEntity<ResponseVehicleStock> {
    }

    /**
     * VehicleStocks is parsed as a JSON array after arrival, while Volume and Weight are handed on
     * to the listener as unparsed strings.
     */
    static class ResponseVehicleStock { //Data里的参数
        String VehicleStocks;
        String Volume;//总体积
        String Weight;//总重量
    }
}
