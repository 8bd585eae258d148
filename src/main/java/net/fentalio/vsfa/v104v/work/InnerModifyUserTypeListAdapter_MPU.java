/*
 * Binds one row per use-type entry of a product inside a nested list. Each row has a use-type
 * label that deletes the entry after confirmation, up to three unit sub-layouts with price and
 * count editors, and a remark field that can be shown or hidden. Price, count and remark edits are
 * written straight into the bound entry and its ProductUnit objects. Price changes, and count
 * changes on priced non-gift entries, call the registered listener so an outer view can recompute
 * the order total. A deletion removes the entry from both the adapter's data list and the map
 * given at construction, so both must hold the same entry objects.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.NestFullListViewAdapter;
import net.fentalio.vsfa.v003v.component.NestFullViewHolder;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class InnerModifyUserTypeListAdapter_MPU extends NestFullListViewAdapter<OrderUseTypeDetailProduct_MPU>
{
    private final NestFullListView mUseTypeListView;
    /**
     * Shared with the caller and keyed by OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey.
     * Deletions here remove entries from the caller's own map.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap;
    private final Context mContext;
    private InnerModifyUserTypeListListener mOnTotalAmountListener;
    /**
     * Read only while a row is being bound, so a change takes effect on rows bound afterwards.
     */
    private boolean isNeedCheckPrice = true;
    /**
     * Defaults to false, so the remark layout stays hidden unless the caller enables it.
     */
    private boolean isShowRemark;

    public boolean isNeedCheckPrice() {
        return isNeedCheckPrice;
    }

    public void setNeedCheckPrice(boolean needCheckPrice) {
        isNeedCheckPrice = needCheckPrice;
    }

    public boolean isShowRemark() {
        return isShowRemark;
    }

    public void setShowRemark(boolean isShowRemark) {
        this.isShowRemark = isShowRemark;
    }

    public InnerModifyUserTypeListAdapter_MPU(Context context, Map<String, OrderUseTypeDetailProduct_MPU> allProductMap, List<OrderUseTypeDetailProduct_MPU> datas, NestFullListView listView)
    {
        // datas is the list the rows are drawn from, and the list that the delete action later
        // removes from through getDatas().
        super(R.layout.vehicle_order_modify_list_usertype_item_mpu,datas);
        mContext = context;
        mPidStatusUseTypeAndDetailMap = allProductMap;
        mUseTypeListView = listView;
    }

    @Override
    public void onBind(int position, OrderUseTypeDetailProduct_MPU item, NestFullViewHolder viewHolder) {
        // The first row hides its top separator, so a line is drawn only between rows.
        if(position == 0)
            viewHolder.getView(R.id.topLine).setVisibility(View.GONE);
        else
            viewHolder.getView(R.id.topLine).setVisibility(View.VISIBLE);

        onBind_UseType(item,viewHolder);
        onBind_ProductItem(position,item,viewHolder);
        onBind_Remark(item,viewHolder);
    }

    private void onBind_ProductItem(int position,final OrderUseTypeDetailProduct_MPU item,final NestFullViewHolder viewHolder) {
        final View[] layoutProductUnits = new View[] {
                viewHolder.getView(R.id.layoutProductUnit0),
                viewHolder.getView(R.id.layoutProductUnit1),
                viewHolder.getView(R.id.layoutProductUnit2)};
        // The layout has three fixed unit slots. For example, an item with two units fills slots 0
        // and 1 and hides slot 2. Units past the third are not shown.
        for (int i = 0; i < layoutProductUnits.length; i++)
        {
            final View layoutProductUnit = layoutProductUnits[i];
            if(item.getUnits().size() > i)
            {
                final ProductUnit unit = item.getUnits().get(i);
                onBind_ProductItemUnit(viewHolder,layoutProductUnit,position,item,unit);
                layoutProductUnit.setVisibility(View.VISIBLE);
            }else{
                layoutProductUnit.setVisibility(View.GONE);
            }
        }
    }

    private void onBind_ProductItemUnit(final NestFullViewHolder viewHolder,final View layoutProductUnit,int position,final OrderUseTypeDetailProduct_MPU item,final ProductUnit unit) {
        ((TextView) layoutProductUnit.findViewById(R.id.txvUnit)).setText(String.format("%s:", TextUtils.valueOfNoNull(unit.getProductUnit())));
        final PriceEditView edtPrice = layoutProductUnit.findViewById(R.id.edtPrice);

        // Price limits are enforced only when all four conditions hold. Clearing the adapter's
        // check flag turns them off for every row.
        edtPrice.setEnablePriceLimit(isNeedCheckPrice()
                && unit.isEnablePriceLimits()
                && item.isHadValidPriceAndNotGiftType()
                && item.isNotTeJiaAndNeedCtrlPrice());
        // A missing or unparsable limit falls back to 0.0.
        edtPrice.setMaxPrice(Utils.obj2double(unit.getMaxPrice(),0.0));
        edtPrice.setMinPrice(Utils.obj2double(unit.getMinPrice(),0.0));
        edtPrice.setProductName(unit.getProductName());
        // A new listener is set on every bind, so a recycled price view writes into the unit now
        // bound and not into an earlier one.
        edtPrice.setOnPriceChangeListener(new PriceEditView.onPriceChangeListener() {
            @Override
            public void onPriceChanged(double price) {
                unit.setProductPrice(NumberUtils.getPrice(price));
                if(mOnTotalAmountListener != null)
                    mOnTotalAmountListener.totalOrderAmount();
            }
        });

        // Gift entries and entries without a valid price show 0 and cannot be edited. The unit's
        // stored price is not touched here.
        if(item.isHadValidPriceAndNotGiftType())
        {
            edtPrice.setEnabled(true);
            edtPrice.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(unit.getProductPrice())));
        }
        else
        {
            edtPrice.setPriceTextNoNotify("0");
            edtPrice.setEnabled(false);
        }

        final EditTextEx2 edtCount = (EditTextEx2) layoutProductUnit.findViewById(R.id.edtCount);
        edtCount.setTag(OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey(item));
        // Old watchers are removed before setText. Otherwise filling a recycled field would fire a
        // previous row's watcher and overwrite that row's unit count.
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(unit.getProductCount())));
        edtCount.setSelection(edtCount.getText().length());
        // Each edit stores the parsed count in the unit. The list refresh and total recalculation
        // run only for entries with a valid, non-gift price.
        edtCount.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                unit.setProductCount(NumberUtils.getInt(s.toString()));
                if (item.isHadValidPriceAndNotGiftType())
                {
                    mUseTypeListView.updateUI();
                    if (mOnTotalAmountListener != null)
                        mOnTotalAmountListener.totalOrderAmount();
                }
            }
        });
        layoutProductUnit.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoftKeyboardUtils.hideAndClearFocus(mContext, viewHolder.getConvertView());
                // The new count is one less than Utils.obj2int of the field, with 0 as the
                // fallback. For example, 0 becomes -1 and the click returns, so the minus button
                // never drives the count below zero.
                int count = Utils.obj2int(edtCount, 0)-1;
                if (count < 0) return;
                // The unit is updated directly. The following setText also reaches the count
                // watcher, which stores the value again and triggers the total refresh.
                unit.setProductCount(NumberUtils.getInt(String.valueOf(count)));
                edtCount.setText(NumberUtils.getInt(Integer.valueOf(count)));
            }
        });
        layoutProductUnit.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoftKeyboardUtils.hideAndClearFocus(mContext, viewHolder.getConvertView());
                // No upper bound is applied, unlike the minus button's floor of zero.
                String count = NumberUtils.getInt(Utils.obj2int(edtCount, 0)+1);
                unit.setProductCount(NumberUtils.getInt(String.valueOf(count)));
                edtCount.setText(count);
            }
        });
    }

    private void onBind_Remark(OrderUseTypeDetailProduct_MPU item,NestFullViewHolder viewHolder) {
        viewHolder.getView(R.id.layoutRemark).setVisibility(isShowRemark() ? View.VISIBLE : View.GONE);

        TextView txvRemark = (TextView)viewHolder.getView(R.id.etRemark);
        // The active watcher is kept in the view's tag so the next bind can remove it. Without
        // this, a recycled field would collect watchers that write into stale entries.
        TextWatcher oldWatcher = (TextWatcher) txvRemark.getTag();
        if(oldWatcher != null) {
            txvRemark.removeTextChangedListener(oldWatcher);
        }
        // The text is set before the new watcher is added, so loading the stored remark does not
        // write it back.
        txvRemark.setText(item.getRemark());
        TextWatcher newWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke copies the full text into the item.
                item.setRemark(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        txvRemark.setTag(newWatcher);
        txvRemark.addTextChangedListener(newWatcher);
    }

    private void onBind_UseType(OrderUseTypeDetailProduct_MPU item,NestFullViewHolder viewHolder) {
        TextView tvUseType = (TextView) viewHolder.getView(R.id.tvUseType);
        tvUseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SoftKeyboardUtils.hideAndClearFocus(mContext, viewHolder.getConvertView());
                new AlertDialog.Builder(mContext).setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The use type used to build the key is read from the clicked
                                // view's tag, not from the item.
                                String oldUseType = (String)v.getTag();
                                // The list entry is found through the map before the map entry is
                                // removed. Reversing the two steps would leave the object in the
                                // list.
                                getDatas().remove(mPidStatusUseTypeAndDetailMap.get(OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey(item, oldUseType)));
                                mPidStatusUseTypeAndDetailMap.remove(OrderUseTypeDetailProduct_MPU.getPidStatusUseTypeAsKey(item, oldUseType));
                                // The list is refreshed first, then totals are recomputed without
                                // the deleted entry.
                                mUseTypeListView.updateUI();
                                if (mOnTotalAmountListener != null)
                                    mOnTotalAmountListener.totalOrderAmount();
                            }
                        }).show();
            }
        });
        // The style is chosen by the use-type key, while the visible text is the use-type name.
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext,tvUseType,item.getUseTypeKey());
        tvUseType.setText(item.getUseType());
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setOnInnerModifyUserTypeListListener(InnerModifyUserTypeListListener listener) {
        mOnTotalAmountListener = listener;
    }

    public interface InnerModifyUserTypeListListener {
        void totalOrderAmount();
    }
}
