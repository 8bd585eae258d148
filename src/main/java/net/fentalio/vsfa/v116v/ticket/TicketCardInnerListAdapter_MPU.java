/*
 * Binds award-ticket rows and keeps each row's entered count, its derived award totals and the
 * on-screen stock figures in step. onBind fills a row by its award type key: "01" rows turn a
 * count into money, while "02" and "03" rows turn a count into a product quantity that must pass
 * the stock checks of StockOperationPresentation_MPU, and "03" also totals an added payment. The
 * plus and minus buttons only write the count field; its text watcher then writes the result into
 * the entity and calls the money listener for "01" and "03". Stock views are grouped by SKU in a
 * caller-supplied map, so a change in one row refreshes the stock shown by other attached rows
 * with the same SKU.
 */
package net.fentalio.vsfa.v116v.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NestFullListViewAdapter;
import net.fentalio.vsfa.v003v.component.NestFullViewHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class TicketCardInnerListAdapter_MPU extends NestFullListViewAdapter<AwardCardTypeEntity> {

    private final Context mContext;
    /**
     * Run after a row's money result changes, which happens for types "01" and "03" but not for
     * "02", whose change is only a product quantity.
     */
    private final Runnable mOnTicketMoneyUpdatedListener;
    /**
     * SKU to the stock-count views bound for it; the caller's map is stored as given, so its
     * entries outlive a single bind and are pruned only when a refresh finds a view detached.
     */
    private final Map<String, List<TextView>> mSkuAndStockInfoViewMap;
    /**
     * Read only inside onBind, so changing it affects rows when they are next bound.
     */
    private boolean mEnableDeleteItem;
    /**
     * May stay null; the delete dialog checks it before calling.
     */
    private Runnable1<AwardCardTypeEntity> mOnProductDeleteListener;

    public TicketCardInnerListAdapter_MPU(Context context,
                                          List<AwardCardTypeEntity> mList,
                                          Map<String, List<TextView>> orderSKUAndStockInfoViewMap,
                                          Runnable onTicketMoneyUpdatedListener) {
            super(R.layout.work_ticket_expand_list_item, mList);

        mContext = context;
        mOnTicketMoneyUpdatedListener = onTicketMoneyUpdatedListener;
        mSkuAndStockInfoViewMap = orderSKUAndStockInfoViewMap;
    }

    @Override
    public void onBind(int position, final AwardCardTypeEntity ticket, NestFullViewHolder holder) {
        // The first row has no divider above it.
        holder.getView(R.id.splitline).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        final LinearLayout layoutAction = (LinearLayout) holder.getView(R.id.layoutAction);
        LinearLayout layoutCash2Type = (LinearLayout) holder.getView(R.id.layoutCash2Type);
        final TextView txvProductCount = (TextView) holder.getView(R.id.txvProductCount);
        TextView txvPaySum = (TextView) holder.getView(R.id.txvPaySum);
        TextView txvTicketCount = (TextView) holder.getView(R.id.txvTicketCount);
        TextView txvTicketResult = (TextView) holder.getView(R.id.txvTicketResult);
        final EditTextEx2 edtCount = (EditTextEx2) holder.getView(R.id.edtCount);
        // Holder views are reused, so watchers added for an earlier ticket must go before the
        // field is filled; the setText calls below also run before the new watcher is added, so
        // binding never reserves stock.
        edtCount.clearAllTextChangedListener();

        TextView txvTicketProductName = (TextView) holder.getView(R.id.txvTicketProductName);
        txvTicketProductName.setText(TextUtils.valueOfNoNull(ticket.getProductName()));

        // INVISIBLE rather than GONE keeps the row layout the same whether deletion is enabled or
        // not.
        holder.getView(R.id.ivDelete).setVisibility(mEnableDeleteItem ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.ivDelete).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            if (mOnProductDeleteListener != null) {
                                // The ticket captured by this bind is passed on, even if the
                                // holder is later reused.
                                mOnProductDeleteListener.run(ticket);
                            }
                        })
                        .show();
            }
        });

        // Unknown keys fall to default and leave the reused views as they were.
        switch (TextUtils.valueOfNoNull(ticket.getAwardTypeKey())) {
            case "01":
                layoutAction.setVisibility(View.VISIBLE);
                // Clearing both tags makes a later stock refresh skip this reused view, since a
                // refresh ignores views whose tag is null.
                layoutAction.setTag(null);
                txvProductCount.setTag(null);
                layoutCash2Type.setVisibility(View.GONE);
                txvPaySum.setText(R.string.text_exchange);
                txvTicketResult.setText(R.string.label_Money_unit);
                edtCount.setText(NumberUtils.getInt(ticket.getAwardCount()));
                txvTicketCount.setText(NumberUtils.getPrice(ticket.getAwardSum()));
                break;
            case "02":
                // The stock text is filled before the view is registered under its SKU, so it is
                // current from the first bind.
                updateStockInfo(ticket, txvProductCount, layoutAction);
                otherStockInfoView_BindIt(ticket, txvProductCount, layoutAction);
                layoutCash2Type.setVisibility(View.VISIBLE);
                txvPaySum.setText(R.string.text_exchange);
                txvTicketResult.setText(TextUtils.valueOfNoNull(ticket.getProductUnit()));
                edtCount.setText(NumberUtils.getInt(ticket.getAwardCount()));
                txvTicketCount.setText(NumberUtils.getInt(ticket.getAwardSum()));
                break;
            case "03":
                updateStockInfo(ticket, txvProductCount, layoutAction);
                otherStockInfoView_BindIt(ticket, txvProductCount, layoutAction);
                layoutCash2Type.setVisibility(View.VISIBLE);

                txvPaySum.setText(R.string.text_add_money);
                // Shows the award as the exchange label, then the product quantity in awardSum,
                // then the product unit.
                txvTicketResult.setText(String.format("%s%s%s", VSfaApplication.getInstance().getString(R.string.text_yuan_exchange), NumberUtils.getInt(ticket.getAwardSum()), TextUtils.valueOfNoNull(ticket.getProductUnit())));
                edtCount.setText(NumberUtils.getInt(ticket.getAwardCount()));
                // For "03" the right-hand figure is the money to pay (paySumTotal), not the
                // quantity.
                txvTicketCount.setText(NumberUtils.getPrice(ticket.getPaySumTotal()));
                break;
            default:
                break;
        }

        holder.getView(R.id.btn_big_count_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus moves to the field so the caret placement below applies to it.
                    edtCount.requestFocus();

                    // An empty or unparsable field counts as 0, so the first tap gives 1.
                    int useCount = Utils.obj2int(edtCount.getText(), 0);
                    int newIntCount = useCount + 1;

                    switch (TextUtils.valueOfNoNull(ticket.getAwardTypeKey())) {
                        // Money awards have no stock limit, so the count is raised unchecked.
                        case "01":
                            edtCount.setText(NumberUtils.getInt(Integer.valueOf(newIntCount)));
                            break;
                        case "02":
                        case "03":
                            int oldCount = Utils.obj2int(ticket.getAwardSum(), 0);
                            // The quantity is coefficient times count, truncated by intValue; with
                            // coefficient 6 and a field of 2, oldCount is the 12 already held and
                            // newCount is 18.
                            int newCount = ticket.getCoefficientAsBigDecimal().multiply(new BigDecimal(newIntCount)).intValue();
                            if (StockOperationPresentation_MPU.getInstance().isHadEnoughCount(ticket.getSKU(), "01", ticket.getProductID(), oldCount, newCount)) {
                                // Writing the field fires the watcher, which does the actual stock
                                // change and entity update.
                                edtCount.setText(NumberUtils.getInt(Integer.valueOf(newIntCount)));
                            } else {
                                ToastEx.show("库存数量不足!");
                            }
                            break;
                    }

                    // Keeps the caret after the last digit whether or not the count changed.
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            });

            holder.getView(R.id.btn_count_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtCount.requestFocus();

                    int useCount = Utils.obj2int(edtCount.getText(), 0);
                    // The buttons never push the count below zero; at 0 a tap only moves the
                    // caret.
                    if (useCount > 0) {
                        switch (TextUtils.valueOfNoNull(ticket.getAwardTypeKey())) {
                            case "01":
                                edtCount.setText(NumberUtils.getInt(Integer.valueOf(useCount - 1)));
                                break;
                            case "02":
                            case "03":
                                int oldCount = Utils.obj2int(ticket.getAwardSum(), 0);
                                // A decrease still goes through the same stock check as an
                                // increase, with the lower target quantity.
                                int newCount = ticket.getCoefficientAsBigDecimal().multiply(new BigDecimal(useCount - 1)).intValue();
                                if (StockOperationPresentation_MPU.getInstance().isHadEnoughCount(ticket.getSKU(), "01", ticket.getProductID(), oldCount, newCount)) {
                                    edtCount.setText(NumberUtils.getInt(Integer.valueOf(useCount - 1)));
                                } else {
                                    ToastEx.show("库存数量不足!");
                                }
                                break;
                        }
                    }
                    edtCount.setSelection(edtCount.getText().toString().length());
                }
            });

            edtCount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is parsed with 0.0 as the fallback value, so typed and button-made
                    // changes are handled alike here.
                    BigDecimal bdCount = Utils.obj2BigDecimal(s.toString(), 0.0);
                    switch (TextUtils.valueOfNoNull(ticket.getAwardTypeKey())) {
                        case "01":
                            // Money is coefficient times count; with coefficient 2.5 and a count
                            // of 4 the award sum becomes 10 in price format.
                            BigDecimal bdMoney = ticket.getCoefficientAsBigDecimal().multiply(bdCount);
                            ticket.setAwardCount(NumberUtils.getInt(bdCount));
                            ticket.setAwardSum(NumberUtils.getPrice(bdMoney));
                            txvTicketCount.setText(NumberUtils.getPrice(bdMoney));
                            txvTicketResult.setText(R.string.label_Money_unit);
                            if (mOnTicketMoneyUpdatedListener != null)
                                mOnTicketMoneyUpdatedListener.run();
                            break;
                        default:
                            // oldCount is the count entered before this edit (kept to restore the
                            // field) and newCount is the quantity held before it; changeCount is
                            // the new quantity, coefficient times count truncated.
                            int oldCount = Utils.obj2int(ticket.getAwardCount(), 0);
                            int newCount = Utils.obj2int(ticket.getAwardSum(), 0);
                            int changeCount = ticket.getCoefficientAsBigDecimal().multiply(bdCount).intValue();
                            // The stock call gets the held quantity and the wanted one; only on
                            // success are awardCount and awardSum replaced, so the entity and the
                            // stock record move together.
                            if (StockOperationPresentation_MPU.getInstance().changeUseCount(ticket.getSKU(), "01", ticket.getProductID(), newCount, changeCount)) {
                                ticket.setAwardCount(NumberUtils.getInt(bdCount));
                                ticket.setAwardSum(NumberUtils.getInt(changeCount));
                                // This row's stock text is redrawn first; other rows with the same
                                // SKU follow.
                                updateStockInfo(ticket, txvProductCount, layoutAction);
                                otherStockInfoView_RefreshIt(ticket, txvProductCount, layoutAction);
                            } else {
                                ToastEx.show("库存数量不足!");
                                // Restore the previous count without re-triggering this watcher
                                edtCount.clearAllTextChangedListener();
                                edtCount.setText(NumberUtils.getInt(Integer.valueOf(oldCount)));
                                edtCount.addTextChangedListener(this);
                                edtCount.setSelection(edtCount.getText().toString().length());
                                // Returning skips the display update, so the entity keeps its
                                // earlier count and quantity.
                                return;
                            }

                            // The inner switch only changes what is shown; the stock change is
                            // already done for both types.
                            switch (TextUtils.valueOfNoNull(ticket.getAwardTypeKey())) {
                                case "02":
                                    txvTicketCount.setText(NumberUtils.getInt(Integer.valueOf(changeCount)));
                                    txvTicketResult.setText(TextUtils.valueOfNoNull(ticket.getProductUnit()));
                                    break;
                                case "03":
                                    // The payment total is count times the unit payment; a count
                                    // of 3 with paySum 5 gives 15.
                                    bdMoney = bdCount.multiply(Utils.obj2BigDecimal(ticket.getPaySum(), 0.0));
                                    ticket.setPaySumTotal(NumberUtils.getPrice(bdMoney));
                                    txvTicketCount.setText(NumberUtils.getPrice(bdMoney));
                                    txvTicketResult.setText(String.format("%s%s%s", VSfaApplication.getInstance().getString(R.string.text_yuan_exchange), NumberUtils.getInt(Integer.valueOf(changeCount)), TextUtils.valueOfNoNull(ticket.getProductUnit())));
                                    if (mOnTicketMoneyUpdatedListener != null)
                                        mOnTicketMoneyUpdatedListener.run();
                                    break;
                            }
                            break;
                    }
                }
            });
    }

    /**
     * The view tags link the stock view to its action layout and the layout to this ticket, which
     * is how a refresh finds the entity behind another row's view.
     */
    private void otherStockInfoView_BindIt(AwardCardTypeEntity order, TextView txvProductCount, LinearLayout layoutAction) {
        txvProductCount.setTag(layoutAction);
        layoutAction.setTag(order);

        List<TextView> stockInfoViewSet = mSkuAndStockInfoViewMap.get(order.getSKU());
        if (stockInfoViewSet == null) {
            stockInfoViewSet = new ArrayList<>();
            mSkuAndStockInfoViewMap.put(order.getSKU(), stockInfoViewSet);
        }
        // A reused view bound again to the same SKU is not added twice; one left under an older
        // SKU is filtered out by the SKU check during refresh.
        if (!stockInfoViewSet.contains(txvProductCount)) {
            stockInfoViewSet.add(txvProductCount);
        }
    }

    /**
     * Redraws the stock text of every other attached row that shares this ticket's SKU, after this
     * row changed the held stock.
     */
    private void otherStockInfoView_RefreshIt(AwardCardTypeEntity order, TextView txvProductCount, LinearLayout layoutAction) {
        List<TextView> stockInfoViewSet = mSkuAndStockInfoViewMap.get(order.getSKU());
        if (stockInfoViewSet == null || stockInfoViewSet.isEmpty()) return;

        for (Iterator<TextView> iterator = stockInfoViewSet.iterator(); iterator.hasNext(); ) {
            TextView otherStockInfoView = iterator.next();
            // Below KitKat attachment cannot be queried, so only the handler check decides.
            boolean isAttachedToWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? otherStockInfoView.isAttachedToWindow() : true;
            if (isAttachedToWindow && otherStockInfoView.getHandler() != null) {
                // This row was already redrawn by the caller.
                if (otherStockInfoView == txvProductCount) continue;
                LinearLayout otherProductGoupLayoutAction = (LinearLayout) otherStockInfoView.getTag();
                if (otherProductGoupLayoutAction == null || otherProductGoupLayoutAction == layoutAction)
                    continue;
                AwardCardTypeEntity otherOrderItem = (AwardCardTypeEntity) otherProductGoupLayoutAction.getTag();
                // A reused view may now belong to a different SKU or to a money row, so only views
                // whose current ticket has this SKU are updated.
                if (otherOrderItem == null || otherOrderItem.getSKU() == null
                        || !otherOrderItem.getSKU().equals(order.getSKU()))
                    continue;
                updateStockInfo(otherOrderItem, otherStockInfoView, otherProductGoupLayoutAction);
            } else {
                // Detached views are dropped from the list, so recycled rows do not build up in
                // the map.
                iterator.remove();
            }
        }
    }

    public void setEnableDeleteItem(boolean enable) {
        mEnableDeleteItem = enable;
    }

    public void setOnProductDeleteListener(Runnable1<AwardCardTypeEntity> listener) {
        mOnProductDeleteListener = listener;
    }

    /**
     * Builds the stock text from every unit of the ticket's SKU, e.g. "12box 3bottle" with a unit
     * count per stock lookup, and hides the row's action controls when nothing is in stock.
     */
    private void updateStockInfo(AwardCardTypeEntity ticket, TextView txvProductCount, LinearLayout layoutAction) {
        boolean hasStockInfo = false;
        StringBuilder stockInfo = new StringBuilder();
        List<ProductUnitEntity> productUnitInfo = new ProductUnitEntity.Dao().getUnitList(ticket.getSKU());
        // Units with zero stock are still listed, so each unit always shows a figure.
        for (ProductUnitEntity productUnit : productUnitInfo) {
            int count = StockOperationPresentation_MPU.getInstance().getCount(ticket.getSKU(), "01", productUnit.getProductID());
            if (count > 0) hasStockInfo = true;
            stockInfo.append(count);
            stockInfo.append(TextUtils.valueOfNoNull(productUnit.getUnit()));
            stockInfo.append(" ");
        }
        // Removes the space that follows the last unit.
        if (stockInfo.length() > 0) stockInfo.deleteCharAt(stockInfo.length() - 1);
        txvProductCount.setText(stockInfo);
        // The controls stay visible while the ticket still holds a count above zero, even with no
        // stock left, so the count can still be lowered.
        if (!hasStockInfo && Utils.obj2int(ticket.getAwardCount()) <= 0) {
            layoutAction.setVisibility(View.GONE);
        } else {
            layoutAction.setVisibility(View.VISIBLE);
        }
    }
}
