package net.fentalio.vsfa.v117v.stock.edit;

import android.content.Context;

import java.util.List;

import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAdd4AdapterChild;

/**
 * The nested list of a bill product in the edit screen: the add screen's list (the edit model is an add model).
 */
public class PurchaseAndStockInEdit4AdapterChild extends PurchaseAndStockInAdd4AdapterChild {

    public PurchaseAndStockInEdit4AdapterChild(Context context, List<OrderUseTypeDetailProduct_MPU> datas, NestFullListView listView) {
        super(context, datas, listView);
    }
}
