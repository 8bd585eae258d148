/*
 * Binds each row of a stock-taking list, showing stock, unit and a status badge for a product,
 * with editable load counts for its big pack and small pack. Each count typed or stepped is
 * written into the caller's map entry, found by product ID plus stock status, and the row's
 * difference (stock minus load count) is redrawn. Every text edit goes through
 * invokeTotalInfoChanged so the owner can recompute totals, and delete asks for confirmation
 * before handing the map entry to a listener. refresh sorts the original items by the configured
 * sort key before the base class refreshes, and each bound item's key must already be present in
 * the map.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class TakeStockListAdapter extends BaseAdapterEx3<VehicleProductDetailEntity> {

    /**
     * Shared with the caller and kept by reference. The key is product ID concatenated with stock
     * status, e.g. "P100" and "02" give "P10002". All count edits land on the entity in this map.
     */
    private final Map<String, VehicleProductDetailEntity> mSelectedSkuStatusAndDetailEntityMap;
    private OnProductDeleteListener mOnProductDeleteListener;
    /**
     * Built on the first call to invokeTotalInfoChanged and reused afterwards.
     */
    private DebounceHelper mDebounceHelper4TotalInfoChanged;
    /**
     * Run by the debounce helper; when unset, edits still go through the helper but nothing is
     * notified.
     */
    private Runnable mOnTotalInfoChangedListener;
    /**
     * Status codes in database order, loaded once on the first StockStatus sort and then reused
     * for this adapter's lifetime.
     */
    private ArrayList<String> mStatusKeyList;

    /**
     * The rows use the unload_list_item layout; the map passed here is the store that later edits
     * and deletes read from.
     */
    public TakeStockListAdapter(Context context, List<VehicleProductDetailEntity> items, Map<String, VehicleProductDetailEntity> selectedSkuStatusAndDetailEntityMap) {
        super(context, R.layout.unload_list_item,items);
        mSelectedSkuStatusAndDetailEntityMap = selectedSkuStatusAndDetailEntityMap;
    }

    @Override
    public void convertView(ViewHolder holder, final VehicleProductDetailEntity item) {
        LinearLayout llOther = (LinearLayout) holder.getView(R.id.llOther);
        LinearLayout llSmall = (LinearLayout) holder.getView(R.id.llsmall);
        LinearLayout llBig = (LinearLayout) holder.getView(R.id.llbig);

        final EditText edtBigCount;
        final EditText edtSmallCount;
        Button btnBigMinus;
        Button btnBigPlus;
        Button btnSmallPlus;
        Button btnSmallMinus;
        ((TextView) holder.getView(R.id.tv_samll_danjia)).setText(R.string.label_ChaYiCount2);
        ((TextView) holder.getView(R.id.tv_big_danjia)).setText(R.string.label_ChaYiCount2);
        ((TextView) holder.getView(R.id.txvKucun)).setText(R.string.label_sell_stock_count_only);
        ((TextView) holder.getView(R.id.llSmallStockStr)).setText(R.string.label_sell_stock_count_only);
        // Resource rows use the "other" section, while normal rows use the big and small stepper
        // sections, so only one set of controls is visible.
        if (item.isResource()) {
            llBig.setVisibility(View.GONE);
            llSmall.setVisibility(View.GONE);
            llOther.setVisibility(View.VISIBLE);
        } else {
            llBig.setVisibility(View.VISIBLE);
            llSmall.setVisibility(View.VISIBLE);
            llOther.setVisibility(View.GONE);
        }
        //产品名称
        ((TextView) holder.getView(R.id.tvProductName)).setText(TextUtils.valueOfNoNull(item.getProductName()));

        // Picks the edit fields and buttons from the visible section so that the watchers and
        // click listeners below attach to the controls the user can see.
        if (!item.isResource()) {
            edtBigCount = (EditText) holder.getView(R.id.edt_big_count);
            edtSmallCount = (EditText) holder.getView(R.id.edt_small_count);
            btnBigMinus = (Button) holder.getView(R.id.btn_big_count_minus);
            btnBigPlus = (Button) holder.getView(R.id.btn_big_count_plus);
            btnSmallPlus = (Button) holder.getView(R.id.btn_small_count_plus);
            btnSmallMinus = (Button) holder.getView(R.id.btn_small_count_minus);
        } else {
            edtBigCount = (EditText) holder.getView(R.id.edt_other_big_count);
            edtSmallCount = (EditText) holder.getView(R.id.edt_other_small_count);
            btnBigMinus = (Button) holder.getView(R.id.btn_other_big_count_minus);
            btnBigPlus = (Button) holder.getView(R.id.btn_other_big_count_plus);
            btnSmallPlus = (Button) holder.getView(R.id.btn_other_small_count_plus);
            btnSmallMinus = (Button) holder.getView(R.id.btn_other_small_count_minus);

        }
        //状态
        TextView txvStatus = ((TextView)holder.getView(R.id.tvProductStatus));
        txvStatus.setVisibility(View.VISIBLE);
        // Status codes "01" to "04" choose background drawable levels 1 to 4; any other code hides
        // the badge.
        switch (TextUtils.valueOfNoNull(item.getStockSatus())){
            case "01":
                txvStatus.getBackground().setLevel(1);
                break;
            case "02":
                txvStatus.getBackground().setLevel(2);
                break;
            case "03":
                txvStatus.getBackground().setLevel(3);
                break;
            case "04":
                txvStatus.getBackground().setLevel(4);
                break;
            default:
                txvStatus.setVisibility(View.GONE);
        }
        //大件
        if (item.getBigPackEntity() == null) {//没有大件时，隐藏
            holder.getView(R.id.llSmallStockStr).setVisibility(View.VISIBLE);
            holder.getView(R.id.llbig).setVisibility(View.GONE);
            holder.getView(R.id.ll_other_bigcount).setVisibility(View.GONE);
            holder.getView(R.id.tvOtherFill).setVisibility(View.VISIBLE);
            holder.getView(R.id.llbigStock).setVisibility(View.GONE);

        } else {
            holder.getView(R.id.ll_other_bigcount).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvOtherFill).setVisibility(View.GONE);
            holder.getView(R.id.llbigStock).setVisibility(View.VISIBLE);
            // Resource rows show their big count in ll_other_bigcount, so llbig is only made
            // visible for normal rows.
            if (!item.isResource()) {
                holder.getView(R.id.llbig).setVisibility(View.VISIBLE);
            }
            //大件库存
            ((TextView) holder.getView(R.id.tvBigCount))
                    .setText(NumberUtils.getInt(TextUtils.valueOfNoNull(item.getBigPackEntity().getProductStockCount())));
            //大件单位
            ((TextView) holder.getView(R.id.tvBigUnit))
                    .setText(TextUtils.valueOfNoNull(item.getBigPackEntity().getProductUnit()));
            //大件差异 = 大件库存 - 取货件数
            int bigCha = Utils.obj2int(item.getBigPackEntity().getProductStockCount(), 0) - Utils.obj2int(item.getBigPackEntity().getFactLoadCount(), 0);
            TextView txvBigCha = (TextView) holder.getView(R.id.edt_big_price);
            if (bigCha > 0)
                txvBigCha.setTextColor(Color.parseColor("#000000"));
            else
                txvBigCha.setTextColor(Color.parseColor("#ff4e4e"));
            txvBigCha.setText("" + bigCha);
            //大件类型的单位
            ((TextView) holder.getView(R.id.tv_big_yuan)).setText(TextUtils.valueOfNoNull(item.getBigPackEntity().getProductUnit()));
            ((TextView) holder.getView(R.id.tv_big_unit)).setText(TextUtils.valueOfNoNull(item.getBigPackEntity().getProductUnit()));
            ((TextView) holder.getView(R.id.tv_other_big_unit)).setText(TextUtils.valueOfNoNull(item.getBigPackEntity().getProductUnit()));
            // INVISIBLE rather than GONE keeps the label's space in the layout, so the row does
            // not shift when a big pack is present.
            holder.getView(R.id.llSmallStockStr).setVisibility(View.INVISIBLE);
            // The tag holds this row's map key. Each bind removes the watcher added by the
            // previous bind of a possibly recycled EditText before adding its own.
            edtBigCount.setTag(item.getProductID() + item.getStockSatus());
            if (edtBigCount.getTag(R.id.edt_big_count) != null) {
                edtBigCount.removeTextChangedListener((DebounceHelper.TextWatcherEx) edtBigCount.getTag(R.id.edt_big_count));
            }

            // Stores the parsed big count on the map entry's big pack and redraws the big
            // difference in this holder's view.
            DebounceHelper.TextWatcherEx bigWatcher = new DebounceHelper.TextWatcherEx() {
                @Override
                public void afterTextChangedEx(Editable s) {
                    String newCount = s.toString();
                    String theTag = edtBigCount.getTag().toString();
                    // A recycled EditText may now carry another row's key, so the map and the
                    // difference view are updated only when the tag still matches this item.
                    if (theTag.equals(item.getProductID() + item.getStockSatus())) {
                        mSelectedSkuStatusAndDetailEntityMap.get(theTag).getBigPackEntity().setFactLoadCount(NumberUtils.getInt(newCount));
                        //大件差异 = 大件库存 - 取货件数
                        int bigCha = Utils.obj2int(item.getBigPackEntity().getProductStockCount(), 0) - Utils.obj2int(mSelectedSkuStatusAndDetailEntityMap.get(theTag).getBigPackEntity().getFactLoadCount(), 0);
                        TextView txvBigCha = (TextView) holder.getView(R.id.edt_big_price);
                        if (bigCha > 0)
                            txvBigCha.setTextColor(Color.parseColor("#000000"));
                        else
                            txvBigCha.setTextColor(Color.parseColor("#ff4e4e"));
                        txvBigCha.setText("" + bigCha);
                    }
                    // Runs even when the tag check fails, so a total refresh is requested for any
                    // text change.
                    invokeTotalInfoChanged();
                }
            };
            edtBigCount.addTextChangedListener(bigWatcher);
            // Saved under the view-id tag key so that the next bind of this EditText can find and
            // remove this exact watcher.
            edtBigCount.setTag(R.id.edt_big_count, bigWatcher);

            // The watcher is attached before the field is filled from the map entry, so the field
            // always shows the stored count for this key rather than a recycled row's text.
            edtBigCount.setText(NumberUtils.getInt(mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).getBigPackEntity().getFactLoadCount()));

        }
        //小件库存
        ((TextView) holder.getView(R.id.tvSmallCount)).setText(
                NumberUtils.getInt(TextUtils.valueOfNoNull(item.getProductStockCount())));
        //小件单位
        ((TextView) holder.getView(R.id.tvSmallUnit)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));
        //小件差异 = 小件库存 - 取货件数
        int smallCha = Utils.obj2int(item.getProductStockCount(), 0) - Utils.obj2int(item.getFactLoadCount(), 0);
        TextView txvCha = (TextView) holder.getView(R.id.edt_small_price);
        if (smallCha > 0)
            txvCha.setTextColor(Color.parseColor("#000000"));
        else
            txvCha.setTextColor(Color.parseColor("#ff4e4e"));
        txvCha.setText("" + smallCha);
        //小件类型的单位
        ((TextView) holder.getView(R.id.tv_small_yuan)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));
        ((TextView) holder.getView(R.id.tv_small_unit)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));
        ((TextView) holder.getView(R.id.tv_other_small_unit)).setText(TextUtils.valueOfNoNull(item.getProductUnit()));

        // Same tag-and-watcher swap as for the big field, so a recycled small field drops the
        // previous row's watcher before this one is added.
        edtSmallCount.setTag(item.getProductID() + item.getStockSatus());
        if (edtSmallCount.getTag(R.id.edt_small_count) != null) {
            edtSmallCount.removeTextChangedListener((DebounceHelper.TextWatcherEx) edtSmallCount.getTag(R.id.edt_small_count));
        }

        DebounceHelper.TextWatcherEx smallWatcher = new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                String newCount = s.toString();
                String theTag = edtSmallCount.getTag().toString();
                if (theTag.equals(item.getProductID() + item.getStockSatus())) {
                    // The small count is stored on the map entity itself, while the big count is
                    // stored on its big pack entity.
                    mSelectedSkuStatusAndDetailEntityMap.get(theTag).setFactLoadCount(NumberUtils.getInt(newCount));
                    //小件差异 = 小件库存 - 取货件数
                    int smallCha = Utils.obj2int(item.getProductStockCount(), 0) - Utils.obj2int(mSelectedSkuStatusAndDetailEntityMap.get(theTag).getFactLoadCount(), 0);
                    TextView txvSmallCha = (TextView) holder.getView(R.id.edt_small_price);
                    if (smallCha > 0)
                        txvSmallCha.setTextColor(Color.parseColor("#000000"));
                    else
                        txvSmallCha.setTextColor(Color.parseColor("#ff4e4e"));
                    txvSmallCha.setText("" + smallCha);
                }
                // Requested on every small-field change, matched or not.
                invokeTotalInfoChanged();
            }
        };
        edtSmallCount.addTextChangedListener(smallWatcher);
        edtSmallCount.setTag(R.id.edt_small_count, smallWatcher);
        // Filled after the watcher is attached, from the map entry for this row's key.
        edtSmallCount.setText(NumberUtils.getInt(mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).getFactLoadCount()));

        //删除
        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation).setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mOnProductDeleteListener != null){
                            mOnProductDeleteListener.onProductDelete(mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()));
                        }
                    }
                }).show();
            }
        });


        // Decrements the big count as text, e.g. "3" becomes "2"; at 0 or less it shows a toast
        // and leaves the value unchanged, so the stepper never goes below zero.
        btnBigMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtBigCount.requestFocus();
                int oldValue = Utils.obj2int(edtBigCount.getText().toString(), 0);
                if (oldValue > 0) {

                    String newCount = MathUtils.subtract(NumberUtils.getInt(edtBigCount.getText().toString()), "1");
                    edtBigCount.setText(newCount);
                    // Moves the cursor to the end of the new text after setText.
                    edtBigCount.setSelection(edtBigCount.getText().toString().length());
                    // Writes the same value the text watcher records, so the map entry is correct
                    // even if the watcher skips this row.
                    mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).getBigPackEntity().setFactLoadCount(NumberUtils.getInt(newCount));
                } else {
                    ToastEx.show(R.string.label_info_CountNotBelowZero);
                }
            }
        });

        // Adds one with no upper bound, e.g. "9" becomes "10", then stores it on the big pack in
        // the map.
        btnBigPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtBigCount.requestFocus();
                String newCount = MathUtils.add(NumberUtils.getInt(edtBigCount.getText().toString()), "1");
                edtBigCount.setText(newCount);
                edtBigCount.setSelection(edtBigCount.getText().toString().length());
                mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).getBigPackEntity().setFactLoadCount(NumberUtils.getInt(newCount));
            }
        });

        // Same as the big plus button, but stores the result on the map entity's own load count.
        btnSmallPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSmallCount.requestFocus();
                String newCount = MathUtils.add(NumberUtils.getInt(edtSmallCount.getText().toString()), "1");
                edtSmallCount.setText(newCount);
                edtSmallCount.setSelection(edtSmallCount.getText().toString().length());
                mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).setFactLoadCount(NumberUtils.getInt(newCount));
            }
        });

        // Same zero floor as the big minus button: "1" becomes "0", and a further press only shows
        // the toast.
        btnSmallMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSmallCount.requestFocus();
                int oldValue = Utils.obj2int(edtSmallCount.getText().toString(), 0);
                if (oldValue > 0) {
                    String newCount = MathUtils.subtract(NumberUtils.getInt(edtSmallCount.getText().toString()), "1");
                    edtSmallCount.setText(newCount);
                    edtSmallCount.setSelection(edtSmallCount.getText().toString().length());
                    mSelectedSkuStatusAndDetailEntityMap.get(item.getProductID() + item.getStockSatus()).setFactLoadCount(NumberUtils.getInt(newCount));
                } else {
                    ToastEx.show(R.string.label_info_CountNotBelowZero);
                }
            }
        });
    }

    /**
     * Builds the helper lazily with a delay argument of 200 and the listener-calling Runnable.
     * Every edit goes through this single instance.
     */
    private void invokeTotalInfoChanged() {
        if (mDebounceHelper4TotalInfoChanged == null) {
            mDebounceHelper4TotalInfoChanged = new DebounceHelper(200, new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the Runnable runs, so setting it after edits have
                    // started still takes effect.
                    if (mOnTotalInfoChangedListener != null)
                        mOnTotalInfoChangedListener.run();
                }
            });
        }
        mDebounceHelper4TotalInfoChanged.invoke();
    }

    /**
     * Sorting the original items in place before the base refresh means that every refresh
     * reapplies the current sort setting.
     */
    @Override
    public void refresh() {
        if(getOriginaItems()!=null) sort(getOriginaItems());
        super.refresh();
    }

    public void setOnProductDeleteListener(OnProductDeleteListener onProductDeleteListener){
        mOnProductDeleteListener = onProductDeleteListener;
    }

    public interface OnProductDeleteListener{
        void onProductDelete(VehicleProductDetailEntity entity);
    }

    public void setOnTotalInfoChangedListener(Runnable onTotalInfoChangedListener) {
        mOnTotalInfoChangedListener = onTotalInfoChangedListener;
    }

    /**
     * The sort key is read from config on each comparison, so the order follows whatever setting
     * is active when the sort runs.
     */
    protected void sort(List<VehicleProductDetailEntity> items) {
        Collections.sort(items, (entity1, entity2) -> {
            switch (VSfaConfig.getSortTypeKey4TakeStock()) {
                // Compares by belong name ignoring case and breaks ties by comparator name, e.g.
                // "drinks" comes before "Snacks" whatever their names.
                case "ProductBelongKey":
                    int result = String.CASE_INSENSITIVE_ORDER.compare(entity1.getProductBelongName(), entity2.getProductBelongName());
                    if (result != 0) {
                        return result;
                    } else {
                        return String.CASE_INSENSITIVE_ORDER.compare(entity1.getName4Comparator(), entity2.getName4Comparator());
                    }
                // Compares by comparator name alone, ignoring case.
                case "Name":
                    return String.CASE_INSENSITIVE_ORDER.compare(entity1.getName4Comparator(), entity2.getName4Comparator());
                case "StockStatus"://库存状态顺序 ASC,产品名称 ASC
                    // The status order comes from the keys of the map built from the SQL query's
                    // cursor, read once and cached.
                    if (mStatusKeyList == null) {
                        mStatusKeyList =
                                new ArrayList<>(DBHelper.getStringMap(
                                        DBHelper.getCursor(R.string.sql_get_stock_statu_keys)).keySet());
                    }
                    // Compares statuses by their position in the cached list. indexOf gives -1 for
                    // a status not in the list, so such rows come before all known statuses; equal
                    // positions fall back to name order.
                    result = Integer.compare(mStatusKeyList.indexOf(entity1.getStockSatus()), mStatusKeyList.indexOf(entity2.getStockSatus()));
                    if (result != 0) {
                        return result;
                    } else {
                        return String.CASE_INSENSITIVE_ORDER.compare(entity1.getName4Comparator(), entity2.getName4Comparator());
                    }
            }
            // Unknown sort keys rank all pairs as equal, and since Collections.sort is stable the
            // current order is kept.
            return 0;
        });
    }
}
