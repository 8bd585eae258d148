/*
 * Binds one row per use-type entry of a delivery order, each with up to three unit slots showing
 * plan count, unit, price and an editable delivered count. onBind looks up the product record in
 * the shared map and passes it to onBind_ProductItem, which fills or hides each slot through
 * onBind_ProductItemUnit. Typing, the minus button and the plus button all end in the text
 * watcher. The watcher checks the order's single-back flag and asks StockOperationPresentation_MPU
 * to accept the new count. It then stores the count in the unit, recomputes the order total
 * through the listener and refreshes the list.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.NestFullListViewAdapter;
import net.fentalio.vsfa.v003v.component.NestFullViewHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryOrderAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class DeliveryInnerUseTypeListAdapter_MPU extends NestFullListViewAdapter<OrderUseTypeDetailProduct_MPU> {
    private final Context mContext;
    private final NestFullListView mUseTypeListView;
    private final MS92_DeliveryOrderEntity mSelectedOrderEntity;
    /**
     * Product records keyed by the concatenation of order TID, SKU, stock status and use-type key;
     * the edit field's tag is built with the same key.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mUseTypeDetailProductMap;
    /**
     * May be null; each call is guarded, so totals are recomputed only when a listener was given.
     */
    private final DeliveryOrderAdapter_MPU.IDeliveryClickListener mDeliveryClickListener;

    public DeliveryInnerUseTypeListAdapter_MPU(Context context, List<OrderUseTypeDetailProduct_MPU> datas,
                                               NestFullListView useTypeListView, Map<String,
                OrderUseTypeDetailProduct_MPU> mUseTypeDetailProductMap,
                                               MS92_DeliveryOrderEntity selectedOrderEntity,
                                               DeliveryOrderAdapter_MPU.IDeliveryClickListener deliveryClickListener) {
        super(R.layout.vehicle_delivery_usetype_item_mpu, datas);
        mUseTypeListView = useTypeListView;
        mSelectedOrderEntity = selectedOrderEntity;
        this.mUseTypeDetailProductMap = mUseTypeDetailProductMap;
        mContext = context;
        this.mDeliveryClickListener = deliveryClickListener;
    }

    @Override
    public void onBind(int position, OrderUseTypeDetailProduct_MPU orderUseTypeEntity, NestFullViewHolder holder) {
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext, (TextView) holder.getView(R.id.tvUseType), orderUseTypeEntity.getUseTypeKey());
        // The unit slots are filled from this map entry, not from the list item; the list item
        // supplies only the use-type style and the remark.
        OrderUseTypeDetailProduct_MPU orderProductUseTypeEntity = mUseTypeDetailProductMap.get(mSelectedOrderEntity.getTID() + orderUseTypeEntity.getSKU() + orderUseTypeEntity.getStockStatus() + orderUseTypeEntity.getUseTypeKey());
        onBind_ProductItem(position, orderProductUseTypeEntity, holder);

        // A blank or whitespace-only remark hides the whole remark block.
        holder.getView(R.id.layoutRemark).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(orderUseTypeEntity.getRemark()) ? View.GONE : View.VISIBLE);
        ((TextView) (holder.getView(R.id.txvRemark))).setText(orderUseTypeEntity.getRemark());
    }

    /**
     * The layout has exactly three unit slots, and slot i is filled when the item has more than i
     * units. An item with two units shows slots 0 and 1 and hides slot 2; units past the third are
     * not shown.
     */
    private void onBind_ProductItem(int position, final OrderUseTypeDetailProduct_MPU item, NestFullViewHolder holder) {
        View layoutUnit0 = holder.getView(R.id.layoutProductUnit0);
        View layoutUnit1 = holder.getView(R.id.layoutProductUnit1);
        View layoutUnit2 = holder.getView(R.id.layoutProductUnit2);
        View[] subViews = {layoutUnit0, layoutUnit1, layoutUnit2};
        for (int i = 0; i < 3; i++) {
            View currentUnitView = subViews[i];
            if (item.getUnits().size() > i) {
                onBind_ProductItemUnit(currentUnitView, item, item.getUnits().get(i));
                currentUnitView.setVisibility(View.VISIBLE);
            } else {
                currentUnitView.setVisibility(View.GONE);
            }
        }
    }

    private void onBind_ProductItemUnit(View currentUnitView, OrderUseTypeDetailProduct_MPU item, final ProductUnit unit) {
        ((TextView) currentUnitView.findViewById(R.id.txvPlanCount)).setText(NumberUtils.getInt(unit.getProductPlanCount()));
        ((TextView) currentUnitView.findViewById(R.id.txvUnit)).setText(TextUtils.valueOfNoNull(unit.getProductUnit()));
        ((TextView) currentUnitView.findViewById(R.id.txvPrice)).setText(TextUtils.valueOfNoNull(unit.getProductPrice()));

        final EditTextEx edtCount = ((EditTextEx) currentUnitView.findViewById(R.id.edtCount));

        // Watchers from an earlier bind of this reused view are removed first, so the setText
        // below does not run an old watcher against another row's unit.
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(unit.getProductCount())));
        edtCount.setSelection(edtCount.getText().toString().length());
        edtCount.setTag(mSelectedOrderEntity.getTID() + item.getSKU() + item.getStockStatus() + item.getUseTypeKey());
        edtCount.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // Empty or non-numeric input counts as 0. Returning when it equals the stored
                // count also ends the second pass started by the reverting setText calls below.
                int newCount = Utils.obj2int(s.toString(), 0);
                if (Utils.obj2int(unit.getProductCount(), 0) == newCount) return;
                // Counts on a single-back order cannot change: the text goes back to the stored
                // count, and the total and list are refreshed anyway.
                if (mSelectedOrderEntity.isSingleBack()) {
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                    edtCount.setText(Utils.obj2int(unit.getProductCount(), 0) + "");
                    edtCount.setSelection(edtCount.getText().toString().length());
                    if (mDeliveryClickListener != null) {
                        mDeliveryClickListener.totalOrderAmount();
                    }
                    mUseTypeListView.updateUI();
                } else {
                    // The change is applied only while the passed text still equals what the field
                    // shows, so an outdated callback does not override a newer entry.
                    if (!edtCount.getText().toString().equals(s.toString()))
                        return;
                    // Stock is asked to move from the stored count to the new one for this SKU,
                    // stock status and product. For example, with a stored count of 5 and 8 typed,
                    // a true result makes the unit "8". A false result puts the field back to "5",
                    // and that setText re-enters the watcher, where 5 equals 5 and it stops.
                    if (StockOperationPresentation_MPU.getInstance().changeUseCount(item.getSKU(), item.getStockStatus(), unit.getProductID(), unit.getProductCountAsInt(), newCount)) {
                        unit.setProductCount(String.valueOf(newCount));
                        if (mDeliveryClickListener != null) {
                            mDeliveryClickListener.totalOrderAmount();
                        }
                        mUseTypeListView.updateUI();
                    } else {
                        ToastEx.show(mContext.getString(R.string.text_morethan_stock));
                        edtCount.setText(Utils.obj2int(unit.getProductCount(), 0) + "");
                        edtCount.setSelection(edtCount.getText().toString().length());
                    }
                }
            }
        });
        edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A cleared field reads as 0 in the watcher, so with a stored count of 0 no stock
                // change follows.
                if (hasFocus) {
                    //清空0，方便输入
                    if (Utils.obj2int(edtCount.getText().toString().trim(), 0) == 0) {
                        edtCount.setText("");
                    }
                }
            }
        });

        currentUnitView.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedOrderEntity.isSingleBack()) {
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                } else {
                    // Focus is taken before editing, so the focus listener runs first and may
                    // clear a field that shows 0.
                    edtCount.requestFocus();
                    //判断自身的总数和减一的数值
                    if (Utils.obj2int(edtCount, 0) > 0 && Utils.obj2int(unit.getProductCount(), 0) > 0) {
                        edtCount.setText(MathUtils.subtract(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                        edtCount.setSelection(edtCount.getText().toString().length());
                    } else {
                        ToastEx.show("数量不能小于0");
                    }
                }
            }
        });
        currentUnitView.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedOrderEntity.isSingleBack()) {
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                } else {
                    edtCount.requestFocus();
                    // Adds one to the shown count, so "3" becomes "4". The watcher then asks stock
                    // to move from the stored count to 4 and reverts the field if refused.
                    edtCount.setText(MathUtils.add(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            }
        });

    }

}
