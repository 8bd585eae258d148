package net.fentalio.vsfa.v117v.stock.add;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v104v.work.InnerModifyUserTypeListAdapter_MPU;

/**
 * The nested list of a bill product: one row per use type with its counts per unit. Edits are
 * reported through InnerModifyUserTypeListListener.
 */
public class PurchaseAndStockInAdd4AdapterChild extends InnerModifyUserTypeListAdapter_MPU {
    private PurchaseAndStockInAddModel mDataModel;

    public PurchaseAndStockInAdd4AdapterChild(Context context, List<OrderUseTypeDetailProduct_MPU> datas, NestFullListView listView) {
        super(context, getPidStatusUseTypeAndDetailMap(datas), datas, listView);
    }

    private static Map<String, OrderUseTypeDetailProduct_MPU> getPidStatusUseTypeAndDetailMap(List<OrderUseTypeDetailProduct_MPU> datas) {
        Map<String, OrderUseTypeDetailProduct_MPU> map = new LinkedHashMap<>();
        if (datas != null) {
            for (OrderUseTypeDetailProduct_MPU item : datas) {
                map.put(OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey(item), item);
            }
        }
        return map;
    }

    public PurchaseAndStockInAddModel getDataModel() {
        return mDataModel;
    }

    public void setDataModel(PurchaseAndStockInAddModel dataModel) {
        this.mDataModel = dataModel;
    }
}
