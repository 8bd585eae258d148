/*
 * Requests stock counts for a set of product IDs from the default warehouse through the
 * VehicleCall.VSFAData.GetWarehouseStock service, then hands them to a LoadCallback supplied by
 * the caller. execute sends the IDs as JSON together with a warehouse ID read from the local
 * MS10_Warehouse table. The response's Stocks string is parsed as a JSON array and folded into
 * ProductStockCountMap. The callback receives that map, and getProductStockCountMap also exposes
 * it.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>一个抽象的获取主仓的舒库存的接口, 请求参数是Set&lt;String&gt;类型的,传入产品id集合,
 * 同时请求 VehicleCall.VSFAData.GetWarehouseStock 接口</b><br/>
 *
 */
public class InterfaceGetMainWarehouseStock {
    public interface LoadCallback {
        void loaded(Map<String, String> map);
    }
    /**
     * Keys are ProductID followed directly by the stock status, and values are the count as a
     * string. For example, ProductID "103" with status "1" and Count 566684 gives "1031" ->
     * "566684".
     */
    private final Map<String,String> ProductStockCountMap = new HashMap<>();
    private final Context mContext;
    private final LoadCallback mLoadCallback;

    public InterfaceGetMainWarehouseStock(Context context, LoadCallback loadCallback) {
        mContext = context;
        mLoadCallback = loadCallback;
    }

    /**
     * 开始请求
     * @param productIDs product id set
     */
    public void execute(final Set<String> productIDs) {
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceGetMainWarehouseStock.InterfaceResponse> callback = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceGetMainWarehouseStock.InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceGetMainWarehouseStock.InterfaceResponse json) throws Exception {
                // A null response or a blank Stocks string ends without calling the callback, so
                // the callback fires only after a parsed, non-blank result.
                if (json == null) {
                    return;
                } else if (!json.isResultHadError()) {
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(json.Data.Stocks)){
                        return;
                    }
                    JSONArray stockArray = new JSONArray(json.Data.Stocks);
                    for(int i =0;i<stockArray.length();i++){
                        JSONObject stockObj = stockArray.optJSONObject(i);
                        ProductStockCountMap.put(stockObj.optString("ProductID")+stockObj.optString("StockSatus"), stockObj.optString("Count"));
                    }
                    // The member map itself is passed, so the callback and getProductStockCountMap
                    // see the same contents.
                    mLoadCallback.loaded(ProductStockCountMap);
                } else { //if(!json.isResultHadError())
                    ToastEx.makeTextAndShowShort("主仓库存获取失败");
                }
            }//public void onAsyncGetInterfaceCompleted(InterfaceResponse json)
        }; //callback
        // The warehouse ID is the TID of the local warehouse row that is not deleted, is enabled
        // and is flagged default, passed through TextUtils.valueOfNoNull.
        new AsyncGetInterface<>(mContext,
                "VehicleCall.VSFAData.GetWarehouseStock", callback, InterfaceResponse.class)
                .addRequestParams("listProductID", JsonUtils.toJson(productIDs))
                .addRequestParams("WarehouseID", TextUtils.valueOfNoNull(DBHelper.getString("" +
                        "SELECT TID FROM MS10_Warehouse WHERE IsDelete = 0 AND IsEnabled = 1 AND IsDefault = 1")))
                .setIsShowDialog(false).execute();
    }



    public Map<String,String> getProductStockCountMap(){
        return ProductStockCountMap;
    }

    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams {
            /**
             * 产品Id+库存状态:库存
             * 例如:"![{"ProductID":"103","Count":566684,
             * "StockSatus":"1"},{"ProductID":"102","Count":111595,"StockSatus":"1"},{"ProductID":"105",
             * "Count":211595,"StockSatus":"1"}]"
             */
            String Stocks;
        }
    }
}
