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
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v003v.component.NestFullListViewAdapter;
import net.fentalio.vsfa.v003v.component.NestFullViewHolder;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 一个商品的各用途行（非多单位）：每行有小包装、大包装的数量和价格，可填备注，点用途名称可删除该行
 */
public class InnerModifyUserTypeListAdapter extends NestFullListViewAdapter<OrderUseTypeDetailProduct> {
    private final NestFullListView mUseTypeListView;
    private final Map<String, OrderUseTypeDetailProduct> mPidStatusUseTypeAndDetailMap;
    private final Context mContext;
    private InnerModifyUserTypeListListener mOnTotalAmountListener;
    private boolean isNeedCheckPrice = true;
    private boolean isShowRemark;

    public InnerModifyUserTypeListAdapter(Context context, Map<String, OrderUseTypeDetailProduct> allProductMap, List<OrderUseTypeDetailProduct> datas, NestFullListView listView) {
        super(R.layout.vehicle_order_modify_list_usertype_item, datas);
        mContext = context;
        mPidStatusUseTypeAndDetailMap = allProductMap;
        mUseTypeListView = listView;
    }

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

    @Override
    public void onBind(int position, OrderUseTypeDetailProduct item, NestFullViewHolder viewHolder) {
        viewHolder.getView(R.id.topLine).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        onBind_UseType(item, viewHolder);
        onBind_Unit(viewHolder, item, false);
        onBind_Unit(viewHolder, item, true);
        onBind_Remark(item, viewHolder);
    }

    /**
     * 小包装或大包装一栏：单位、价格、数量；大包装没有单位时不显示
     */
    private void onBind_Unit(final NestFullViewHolder viewHolder, final OrderUseTypeDetailProduct item, final boolean isBig) {
        View layoutUnit = viewHolder.getView(isBig ? R.id.layoutBigUnit : R.id.layoutSmallUnit);
        String unitName = isBig ? item.getBigProductUnit() : item.getProductUnit();
        if (isBig && TextUtils.isEmptyOrOnlyWhiteSpace(unitName)) {
            layoutUnit.setVisibility(View.GONE);
            return;
        }
        layoutUnit.setVisibility(View.VISIBLE);
        ((TextView) layoutUnit.findViewById(R.id.txvUnit)).setText(String.format("%s:", TextUtils.valueOfNoNull(unitName)));

        final PriceEditView edtPrice = layoutUnit.findViewById(R.id.edtPrice);
        edtPrice.setEnablePriceLimit(isNeedCheckPrice() && !"02".equals(item.getUseTypeKey()));
        edtPrice.setOnPriceChangeListener(new PriceEditView.onPriceChangeListener() {
            @Override
            public void onPriceChanged(double price) {
                if (isBig) item.setBigProductPrice(NumberUtils.getPrice(price));
                else item.setProductPrice(NumberUtils.getPrice(price));
                if (mOnTotalAmountListener != null)
                    mOnTotalAmountListener.totalOrderAmount();
            }
        });
        // 赠品（用途 02）不计价
        if ("02".equals(item.getUseTypeKey())) {
            edtPrice.setPriceTextNoNotify("0");
            edtPrice.setEnabled(false);
        } else {
            edtPrice.setEnabled(true);
            edtPrice.setPriceTextNoNotify(NumberUtils.getPrice(TextUtils.valueOfNoNull(isBig ? item.getBigProductPrice() : item.getProductPrice())));
        }

        final EditTextEx2 edtCount = (EditTextEx2) layoutUnit.findViewById(R.id.edtCount);
        edtCount.clearAllTextChangedListener();
        edtCount.setText(NumberUtils.getInt(TextUtils.valueOfNoNull(isBig ? item.getBigProductCount() : item.getProductCount())));
        edtCount.setSelection(edtCount.getText().length());
        edtCount.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (isBig) item.setBigProductCount(NumberUtils.getInt(s.toString()));
                else item.setProductCount(NumberUtils.getInt(s.toString()));
                mUseTypeListView.updateUI();
                if (mOnTotalAmountListener != null)
                    mOnTotalAmountListener.totalOrderAmount();
            }
        });
        layoutUnit.findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtils.hideAndClearFocus(mContext, viewHolder.getConvertView());
                int count = net.fentalio.framework.utils.Utils.obj2int(edtCount, 0) - 1;
                if (count < 0) return;
                edtCount.setText(NumberUtils.getInt(Integer.valueOf(count)));
            }
        });
        layoutUnit.findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardUtils.hideAndClearFocus(mContext, viewHolder.getConvertView());
                edtCount.setText(NumberUtils.getInt(net.fentalio.framework.utils.Utils.obj2int(edtCount, 0) + 1));
            }
        });
    }

    private void onBind_Remark(final OrderUseTypeDetailProduct item, NestFullViewHolder viewHolder) {
        viewHolder.getView(R.id.layoutRemark).setVisibility(isShowRemark() ? View.VISIBLE : View.GONE);
        TextView txvRemark = (TextView) viewHolder.getView(R.id.etRemark);
        TextWatcher oldWatcher = (TextWatcher) txvRemark.getTag();
        if (oldWatcher != null) {
            txvRemark.removeTextChangedListener(oldWatcher);
        }
        txvRemark.setText(item.getRemark());
        TextWatcher newWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.setRemark(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        txvRemark.setTag(newWatcher);
        txvRemark.addTextChangedListener(newWatcher);
    }

    private void onBind_UseType(final OrderUseTypeDetailProduct item, final NestFullViewHolder viewHolder) {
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
                                // 键与各页面放入 Map 时相同：产品ID+库存状态+用途
                                String key = item.getProductID() + item.getStockSatus() + item.getUseTypeKey();
                                getDatas().remove(item);
                                mPidStatusUseTypeAndDetailMap.remove(key);
                                mUseTypeListView.updateUI();
                                if (mOnTotalAmountListener != null)
                                    mOnTotalAmountListener.totalOrderAmount();
                            }
                        }).show();
            }
        });
        UseTypeHelper.setTextViewStyleByUseTypeKey(mContext, tvUseType, item.getUseTypeKey());
        tvUseType.setText(item.getUseType());
    }

    public void setOnInnerModifyUserTypeListListener(InnerModifyUserTypeListListener listener) {
        mOnTotalAmountListener = listener;
    }

    public interface InnerModifyUserTypeListListener {
        void totalOrderAmount();
    }
}
