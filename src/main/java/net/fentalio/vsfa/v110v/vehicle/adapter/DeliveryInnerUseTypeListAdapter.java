/*
 * Binds one row for each use type of a product in the selected delivery order. Each row has an
 * editable count field for the big unit and one for the small unit. All rows read and write
 * OrderUseTypeDetailProduct entries in a shared map, keyed by the order's TID plus the product ID,
 * stock status and use type key. The plus and minus buttons only change a field's text. A text
 * watcher then checks the new count through StockOperationPresentation. If the check passes, it
 * stores the count in the map entry, asks the delivery listener to recompute totals and redraws
 * the list. Otherwise it restores the stored count.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.NestFullListViewAdapter;
import net.fentalio.vsfa.v003v.component.NestFullViewHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryOrderAdapter;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;

public class DeliveryInnerUseTypeListAdapter extends NestFullListViewAdapter<OrderUseTypeDetailProduct> {

    /**
     * List view whose updateUI is called after a count is accepted, and after a count is reverted
     * for a single-back order.
     */
    private final NestFullListView mUseTypeListView;
    /**
     * The map instance passed in by the caller, so count changes written here are visible to
     * whoever holds the same map. A row without an entry shows 0 and ignores typed edits.
     */
    private final Map<String, OrderUseTypeDetailProduct> mUseTypeDetailProductMap;
    /**
     * May be null. Every totalOrderAmount call is guarded by a null check.
     */
    private final DeliveryOrderAdapter.IDeliveryClickListener mDeliveryClickListener;
    /**
     * Supplies the TID at the start of every row key and the isSingleBack flag that blocks all
     * count changes.
     */
    private final MS92_DeliveryOrderEntity mSelectedOrderEntity;
    private final Context mContext;

    public DeliveryInnerUseTypeListAdapter(Context context, List<OrderUseTypeDetailProduct> orderUseTypeDetailProducts,
                                           NestFullListView listView, Map<String, OrderUseTypeDetailProduct> orderUseTypeDetailProductMap,
                                           MS92_DeliveryOrderEntity selectedOrderEntity, DeliveryOrderAdapter.IDeliveryClickListener deliveryClickListener) {
        // Rows are inflated from the use type item layout and filled from the given list.
        super(R.layout.vehicle_delivery_usetype_item, orderUseTypeDetailProducts);
        mUseTypeListView = listView;
        mSelectedOrderEntity = selectedOrderEntity;
        mUseTypeDetailProductMap = orderUseTypeDetailProductMap;
        mContext = context;
        mDeliveryClickListener = deliveryClickListener;
    }

    @Override
    public void onBind(int position, final OrderUseTypeDetailProduct item, NestFullViewHolder holder) {
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext, ((TextView) holder.getView(R.id.tvUseType)), item.getUseTypeKey());
        ((TextView) holder.getView(R.id.tv_big_danjia)).setText(R.string.text_order_count);
        //预订量（使用类型的）
        ((TextView) holder.getView(R.id.tv_samll_danjia)).setText(R.string.text_order_count);

        ((TextView) holder.getView(R.id.txvUseTypeAmount)).setVisibility(View.GONE);

        // The key concatenates the parts with no separator. For example, TID "T1", product "P9",
        // stock status "1" and use type "A" give "T1P91A". The result is null when no entry
        // exists, and the bind methods then show 0.
        final OrderUseTypeDetailProduct currentUseTypeProduct = mUseTypeDetailProductMap.get(mSelectedOrderEntity.getTID()
                + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        // The big-unit section is bound only when the item has a non-blank big product ID.
        // Otherwise its three containers are hidden.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID())) {
            onBindBig(item, holder, currentUseTypeProduct);
        }else{
            holder.getView(R.id.llbig).setVisibility(View.GONE);
            holder.getView(R.id.llbigcount).setVisibility(View.GONE);
            holder.getView(R.id.llBigprice).setVisibility(View.GONE);
        }

        // The small-unit section depends on the product ID. Because it is bound after the big
        // section, its visibility setting for the small header label wins when both are present.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductID())) {
            onBindSmall(item, holder, currentUseTypeProduct);
        }else{
            holder.getView(R.id.llsmall).setVisibility(View.GONE);
            holder.getView(R.id.llsmallcount).setVisibility(View.GONE);
            holder.getView(R.id.llsmallprice).setVisibility(View.GONE);
        }
    }
    //大单位
    private void onBindBig(final OrderUseTypeDetailProduct item, NestFullViewHolder holder, OrderUseTypeDetailProduct currentUseTypeProduct) {
        ((TextView) holder.getView(R.id.edt_big_price))
                .setText(NumberUtils.getInt(currentUseTypeProduct == null ? "0" : currentUseTypeProduct.getBigProductPlanCount()));

        ((TextView) holder.getView(R.id.tv_big_yuan)).setText(TextUtils.valueOfNoNull(item.getBigProductUnit()));
        final EditTextEx2 edtCount = (EditTextEx2) holder.getView(R.id.edt_big_count);
        // Listeners are removed before any setText because the view may be reused from another
        // row. Otherwise a leftover watcher could write this text into a different row's entry.
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(currentUseTypeProduct == null ? "0" : currentUseTypeProduct.getBigProductCount())));
        // Hides the small header label. onBindSmall shows it again when the item also has a
        // product ID.
        holder.getView(R.id.tv_samll_danjia).setVisibility(View.INVISIBLE);
        holder.getView(R.id.llbig).setVisibility(View.VISIBLE);
        holder.getView(R.id.llbigcount).setVisibility(View.VISIBLE);
        holder.getView(R.id.llBigprice).setVisibility(View.VISIBLE);
        // The tag carries the row key. The watcher compares it with the key built from this item,
        // so a recycled view now tagged for another item is ignored.
        edtCount.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        final DebounceHelper.TextWatcherEx textWatcher = new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable editable) {
                // Reads the key from the tag at the time of the change rather than from the time
                // of binding.
                final String key = edtCount.getTag().toString();
                if (mUseTypeDetailProductMap.get(key) != null) {
                    if (key.equals(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey())) {
                        // Acts only when the typed value differs from the stored big count. Blank
                        // or non-numeric text counts as 0, so clearing a stored "3" is a change
                        // from 3 to 0.
                        if (Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0) !=
                                Utils.obj2int(editable.toString(), 0)) {
                            // For a single-back order, every change is rejected and the field is
                            // reset to the stored count.
                            if(mSelectedOrderEntity.isSingleBack()){
                                ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                                // Writing back the stored value triggers the watcher again, but
                                // that call sees equal counts at the comparison above and stops.
                                edtCount.setText(""+Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0));
                                edtCount.setSelection(edtCount.getText().toString().length());
                                if (mDeliveryClickListener != null)
                                    mDeliveryClickListener.totalOrderAmount();
                                mUseTypeListView.updateUI();
                            }else {
                                // Drops this call if the field no longer shows the text it was
                                // called with, so only the latest text is applied.
                                if (!edtCount.getText().toString().equals(editable.toString())) return;

                                // Passes the current big and small counts, then the proposed big
                                // count with the small count unchanged. A true result means the
                                // change is allowed.
                                if (StockOperationPresentation.getInstance().changeUseStockProductCount(
                                        false,
                                        mUseTypeDetailProductMap.get(key).getProductID(),
                                        mUseTypeDetailProductMap.get(key).getStockSatus(),
                                        Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0),
                                        Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0),
                                        Utils.obj2int(editable.toString(), 0), Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0))) {
                                    // Stores the raw text, so a cleared field is stored as an
                                    // empty string, which later reads back as 0.
                                    mUseTypeDetailProductMap.get(key).setBigProductCount("" + editable.toString());
                                    if (mDeliveryClickListener != null)
                                        mDeliveryClickListener.totalOrderAmount();
                                    mUseTypeListView.updateUI();
                                } else {
                                    // When the stock check fails, shows the over-stock message and
                                    // puts the stored count back in the field.
                                    ToastEx.show(mContext.getString(R.string.text_morethan_stock));
                                    edtCount.setText("" + Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0));
                                    edtCount.setSelection(edtCount.getText().toString().length());
                                }
                            }
                        }
                    }
                }
            }
        };
        /**
         * 设置焦点改变的监听
         */
        edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus and reads as 0, it is emptied so typing replaces it.
                // The resulting empty text compares as 0 in the watcher.
                if (hasFocus) {
                    if (Utils.obj2int(edtCount.getText().toString().trim(), 0) == 0) {
                        edtCount.setText("");
                    }
                }
            }
        });
        ((TextView) holder.getView(R.id.tv_big_unit)).setText(TextUtils.valueOfNoNull(item.getBigProductUnit()));
        final Button btnCountMinus = (Button) holder.getView(R.id.btn_big_count_minus);
        // Same row key as the edit field, read back on click.
        btnCountMinus.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        btnCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a single-back order, the minus button only shows the message.
                if(mSelectedOrderEntity.isSingleBack()){
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                }else {
                    final String key = btnCountMinus.getTag().toString();
                    edtCount.requestFocus();
                    // Decrements only when both the field check and a stored big count above 0
                    // pass. Otherwise it shows a toast saying the quantity cannot go below 0.
                    if (Utils.obj2int(edtCount, 0) > 0 && mUseTypeDetailProductMap.get(key) != null
                            && Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0) > 0) {
                        // The new text reaches the watcher, which does the stock check and stores
                        // the value.
                        edtCount.setText(MathUtils.subtract(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                        edtCount.setSelection(edtCount.getText().toString().length());
                    } else {
                        ToastEx.show("数量不能小于0");
                    }
                }
            }
        });
        final Button btnCountPlus = (Button) holder.getView(R.id.btn_big_count_plus);
        btnCountPlus.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        btnCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedOrderEntity.isSingleBack()){
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                }else {
                    // The plus button has no limit of its own. The watcher's stock check rejects
                    // counts that are too high and restores the stored value.
                    edtCount.requestFocus();
                    edtCount.setText(MathUtils.add(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            }
        });
        // Same key and lookup as currentUseTypeProduct, so the field is set again from the stored
        // big count, or to "0" when no entry exists.
        final OrderUseTypeDetailProduct sumView = mUseTypeDetailProductMap.get(mSelectedOrderEntity.getTID()
                + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        if (sumView == null) {
            edtCount.setText("0");
        } else {
            edtCount.setText(NumberUtils.getInt(sumView.getBigProductCount()));
        }
        // Keeps the caret at the end of the number.
        edtCount.setSelection(edtCount.getText().toString().length());
        // Added last, so none of the setText calls made during binding reach the watcher.
        edtCount.addTextChangedListener(textWatcher);
    }
    //小单位
    private void onBindSmall(final OrderUseTypeDetailProduct item, NestFullViewHolder holder, OrderUseTypeDetailProduct currentUseTypeProduct) {
        ((TextView) holder.getView(R.id.edt_small_price))
                .setText(NumberUtils.getInt(currentUseTypeProduct == null ? "0" : currentUseTypeProduct.getProductPlanCount()));
        ((TextView) holder.getView(R.id.tv_small_yuan)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));
        // Small-unit field. Its binding follows the same steps as the big-unit field, but reads
        // and writes the entry's product count.
        final EditTextEx2 edtCount = (EditTextEx2) holder.getView(R.id.edt_small_count);
        // Removes watchers left from an earlier binding of this reused view before the text is
        // set.
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(currentUseTypeProduct == null ? "0" : currentUseTypeProduct.getProductCount())));

        // Shows the small header label that onBindBig may have hidden.
        holder.getView(R.id.tv_samll_danjia).setVisibility(View.VISIBLE);
        holder.getView(R.id.llsmall).setVisibility(View.VISIBLE);
        holder.getView(R.id.llsmallcount).setVisibility(View.VISIBLE);
        holder.getView(R.id.llsmallprice).setVisibility(View.VISIBLE);
        // Row key used by the watcher to check that the view still belongs to this item.
        edtCount.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        final DebounceHelper.TextWatcherEx textWatcher = new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable editable) {
                final String key = edtCount.getTag().toString();
                if (mUseTypeDetailProductMap.get(key) != null) {
                    if (key.equals(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey())) {
                        // Compares the typed value with the stored small count. Blank text counts
                        // as 0.
                        if (Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0) !=
                                Utils.obj2int(editable.toString(), 0)) {
                            // For a single-back order, the small count is reset to the stored
                            // value and totals and the list are refreshed.
                            if(mSelectedOrderEntity.isSingleBack()){
                                ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                                edtCount.setText(""+Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0));
                                edtCount.setSelection(edtCount.getText().toString().length());
                                if (mDeliveryClickListener != null)
                                    mDeliveryClickListener.totalOrderAmount();
                                mUseTypeListView.updateUI();
                            }else {
                                // Ignores calls whose text is no longer what the field shows.
                                if (!edtCount.getText().toString().equals(editable.toString())) return;

                                // Passes the current big and small counts, then the big count
                                // unchanged and the proposed small count.
                                if (StockOperationPresentation.getInstance().changeUseStockProductCount(
                                        false,
                                        mUseTypeDetailProductMap.get(key).getProductID(),
                                        mUseTypeDetailProductMap.get(key).getStockSatus(),
                                        Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0),
                                        Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0),
                                        Utils.obj2int(mUseTypeDetailProductMap.get(key).getBigProductCount(), 0), Utils.obj2int(editable.toString(), 0))) {
                                    // Stores the accepted small count as raw text in the shared
                                    // entry, then refreshes totals and the list.
                                    mUseTypeDetailProductMap.get(key).setProductCount("" + editable.toString());
                                    if (mDeliveryClickListener != null)
                                        mDeliveryClickListener.totalOrderAmount();
                                    mUseTypeListView.updateUI();
                                } else {
                                    // When the stock check fails, shows the over-stock message and
                                    // restores the stored small count.
                                    ToastEx.show(mContext.getString(R.string.text_morethan_stock));
                                    edtCount.setText("" + Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0));
                                    edtCount.setSelection(edtCount.getText().toString().length());
                                }
                            }
                        }
                    }
                }
            }
        };
        /**
         * 设置焦点改变的监听
         */
        edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus and reads as 0, it is emptied so typing replaces it.
                if (hasFocus) {
                    if (Utils.obj2int(edtCount.getText().toString().trim(), 0) == 0) {
                        edtCount.setText("");
                    }
                }
            }
        });
        ((TextView) holder.getView(R.id.tv_small_unit)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));
        final Button btnCountMinus = (Button) holder.getView(R.id.btn_small_count_minus);
        btnCountMinus.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        btnCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedOrderEntity.isSingleBack()){
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                }else {
                    // Key for reading the stored small count when deciding whether to decrement.
                    final String key = btnCountMinus.getTag().toString();
                    edtCount.requestFocus();
                    // Decrements only when the field check passes and the stored small count is
                    // above 0. Otherwise it shows a toast saying the quantity cannot go below 0.
                    if (Utils.obj2int(edtCount, 0) > 0 && mUseTypeDetailProductMap.get(key) != null
                            && Utils.obj2int(mUseTypeDetailProductMap.get(key).getProductCount(), 0) > 0) {
                        edtCount.setText(MathUtils.subtract(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                        edtCount.setSelection(edtCount.getText().toString().length());
                    } else {
                        ToastEx.show("数量不能小于0");
                    }
                }
            }
        });
        final Button btnCountPlus = (Button) holder.getView(R.id.btn_small_count_plus);
        btnCountPlus.setTag(mSelectedOrderEntity.getTID() + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        btnCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedOrderEntity.isSingleBack()){
                    ToastEx.show(TextUtils.getString(R.string.info_RetiredSingleNotDistribution));
                }else {
                    // The incremented text goes through the watcher's stock check and is reverted
                    // if the check fails.
                    edtCount.requestFocus();
                    edtCount.setText(MathUtils.add(NumberUtils.getInt(edtCount.getText().toString()), "1"));
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            }
        });
        // Sets the field again from the stored small count, or to "0" when no entry exists, before
        // any watcher is attached.
        final OrderUseTypeDetailProduct sumView = mUseTypeDetailProductMap.get(mSelectedOrderEntity.getTID()
                + item.getProductID() + item.getStockSatus() + item.getUseTypeKey());
        if (sumView == null) {
            edtCount.setText("0");
        } else {
            edtCount.setText(NumberUtils.getInt(sumView.getProductCount()));
        }
        edtCount.setSelection(edtCount.getText().toString().length());
        // Attached after every binding setText, so only user edits and button clicks reach the
        // watcher.
        edtCount.addTextChangedListener(textWatcher);
    }


}
