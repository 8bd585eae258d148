package net.fentalio.vsfa.v117v.stock.edit;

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
public class PurchaseAndStockInEdit4AdapterChild extends InnerModifyUserTypeListAdapter_MPU {
    private PurchaseAndStockInEditModel mDataModel;

    public PurchaseAndStockInEdit4AdapterChild(Context context, List<OrderUseTypeDetailProduct_MPU> datas, NestFullListView listView) {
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

    public PurchaseAndStockInEditModel getDataModel() {
        return mDataModel;
    }

    public void setDataModel(PurchaseAndStockInEditModel dataModel) {
        this.mDataModel = dataModel;
    }
}
