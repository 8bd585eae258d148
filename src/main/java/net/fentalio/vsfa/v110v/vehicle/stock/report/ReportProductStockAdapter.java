/*
 * Binds each stock report product row. It shows the row's status tag and name, builds an HTML
 * summary of the last reported stock and last replenishment for the product's big and small units,
 * and caps each unit's counter at the sum of those two counts. Counter changes are written back
 * into the ReportStockProduct and trigger a deferred row refresh, which runs convert again for
 * that row. Both lookup maps are held by reference from the constructor and keyed by product ID
 * concatenated with status key. In lot mode, tapping either counter passes the item to the
 * lot-detail listener.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ReportProductStockAdapter extends BaseQuickAdapter<ReportStockProduct,BaseViewHolder> {

    /**
     * Last reported count per product ID plus status key, stored as strings and parsed with
     * Utils.obj2int. convert_getLastReport reads it and sets each counter's base maximum.
     */
    private final Map<String, String> mLastReportPidStatusAndCountMap;
    /**
     * Last replenishment count under the same key scheme. convert_getLastSales reads it and adds
     * it on top of the base maximum.
     */
    private final Map<String, String> mLastSalesPidStatusAndCountMap;
    /**
     * May be null. Each click checks it before calling.
     */
    private final OnLotDetailClickListener mOnLotDetailClickListener;

    public ReportProductStockAdapter(ArrayList<ReportStockProduct> data, Map<String, String> lastReportPidStatusAndCountMap, Map<String, String> lastSalesPidStatusAndCountMap, OnLotDetailClickListener onLotDetailClickListener) {
        super(R.layout.report_product_stock_item, data);
        mLastReportPidStatusAndCountMap = lastReportPidStatusAndCountMap;
        mLastSalesPidStatusAndCountMap = lastSalesPidStatusAndCountMap;
        mOnLotDetailClickListener = onLotDetailClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReportStockProduct item) {
        final TextView tvProductStatus = helper.getView(R.id.tvProductStatus);
        // The item's own name is shown first and then replaced by a fixed label for the four known
        // status keys. Any other key hides the tag.
        tvProductStatus.setText(item.getProductStatusName());
        // The tag is made visible again on every bind because the default branch hides it, and a
        // recycled view would otherwise stay hidden.
        tvProductStatus.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(item.getProductStatusKey())) {
            case "01":
                // The background drawable level, 1 to 4, matches the status key and selects the
                // tag's look.
                tvProductStatus.getBackground().setLevel(1);
                tvProductStatus.setText("正常");
                break;
            case "02":
                tvProductStatus.getBackground().setLevel(2);
                tvProductStatus.setText("破损");
                break;
            case "03":
                tvProductStatus.getBackground().setLevel(3);
                tvProductStatus.setText("临期");
                break;
            case "04":
                tvProductStatus.getBackground().setLevel(4);
                tvProductStatus.setText("过期");
                break;
            default:
                tvProductStatus.setVisibility(View.GONE);
                break;

        }
        // Writes the displayed label back into the item. For unknown keys the item keeps its
        // original status name.
        item.setProductStatusName(tvProductStatus.getText().toString());

        helper.setText(R.id.tvProductName, TextUtils.valueOfNoNull(item.getProductNameSmall()));
        final BaseViewHolder holder = helper;

        // Taps on the delete icon go to the adapter's child click listener and are not handled
        // here.
        helper.addOnClickListener(R.id.ivDelete);

        final CounterView cvBigCount = helper.getView(R.id.cvBigCount);
        final CounterView cvSmallCount = helper.getView(R.id.cvSmallCount);

        // Both helpers write into one buffer, and their order matters. getLastReport sets each
        // counter's maximum outright, then getLastSales adds to it. Reversed, the addition would
        // build on whatever maximum a recycled view kept from an earlier item.
        final StringBuilder sb = new StringBuilder();
        convert_getLastReport(item, sb, cvBigCount, cvSmallCount);

        convert_getLastSales(item, sb, cvBigCount, cvSmallCount);

        // Appending an empty string turns the builder into a String. Html.fromHtml then renders
        // its font, bold and break tags.
        helper.setText(R.id.txvInfo, Html.fromHtml(sb + ""));

        // The big-unit block is hidden when the product has a blank big ID. The small-unit views
        // are always shown.
        helper.setVisible(R.id.layoutBigCount, !TextUtils.isEmptyOrOnlyWhiteSpace(item.getProductIDBig()));
        helper.setText(R.id.tvBigUnit, item.getProductUnitNameBig());
        cvBigCount
                .setOnCountChangeListener(new CounterView.onCountChangeListener() {
                    @Override
                    public void onCountChanged(int oldCount, int newCount) {
                        // Stores the new count on the item as a string, so the rebind started by
                        // specialUpdate reads it back at the setCountNoNotify call below.
                        item.setProductCountBig(String.valueOf(newCount));
                        specialUpdate(holder.getAdapterPosition());
                    }
                });
        // Unparsable or missing counts fall back to 0.
        cvBigCount.setCountNoNotify(Utils.obj2int(item.getProductCountBig(), 0));
        // Lot mode is checked on every bind. The else branch clears the click listener so a
        // recycled counter cannot forward a previously bound item.
        if (CM01_LesseeCM.isEnableStockReportLotMode()) {
            cvBigCount.setButtonMode(true);
            cvBigCount.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLotDetailClickListener != null) {
                        mOnLotDetailClickListener.onLotDetailClick(item);
                    }
                }
            });
        } else {
            cvBigCount.setButtonMode(false);
            cvBigCount.setButtonOnClickListener(null);
        }

        final TextView tvSmallUnitView = helper.getView(R.id.tvSmallUnit);
        tvSmallUnitView.setText(item.getProductUnitNameSmall());

        cvSmallCount
                .setOnCountChangeListener(new CounterView.onCountChangeListener() {
                    @Override
                    public void onCountChanged(int oldCount, int newCount) {
                        item.setProductCountSmall(String.valueOf(newCount));
                        specialUpdate(holder.getAdapterPosition());
                    }
                });
        cvSmallCount.setCountNoNotify(Utils.obj2int(item.getProductCountSmall(), 0));
        if (CM01_LesseeCM.isEnableStockReportLotMode()) {
            cvSmallCount.setButtonMode(true);
            cvSmallCount.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLotDetailClickListener != null) {
                        mOnLotDetailClickListener.onLotDetailClick(item);
                    }
                }
            });
        } else {
            cvSmallCount.setButtonMode(false);
            cvSmallCount.setButtonOnClickListener(null);
        }
    }

    /**
     * Example: big ID "P1" with status "01" gives key "P101". If the map holds "5", the big
     * counter's maximum becomes 5, the limit is enabled, lastMaxCountBig is 5, and a bold 5
     * followed by the big unit name is appended. The small unit repeats this with its own ID.
     */
    private void convert_getLastReport(ReportStockProduct item, StringBuilder sb, CounterView cvBigCount, CounterView cvSmallCount) {
        String key = item.getProductIDBig() + item.getProductStatusKey();
        String lastCount = mLastReportPidStatusAndCountMap.get(key);
        int bigLastValue = Utils.obj2int(lastCount);
        cvBigCount.setMaxValue(bigLastValue);
        // A maximum of 0 turns the limit off instead of pinning the counter at zero.
        cvBigCount.setEnableMaxValue(cvBigCount.getMaxValue() > 0);
        item.setLastMaxCountBig(bigLastValue);
        if (bigLastValue > 0) {
            String value = NumberUtils.getInt(bigLastValue);
            String unit = item.getProductUnitNameBig();
            sb.append("<font color=\"#323232\">");
            sb.append("<b>");
            sb.append(value);
            sb.append("</b>");
            sb.append("</font>");
            sb.append(unit);
            sb.append(" ");
        }
        key = item.getProductIDSmall() + item.getProductStatusKey();
        int smallLastValue = Utils.obj2int(mLastReportPidStatusAndCountMap.get(key));
        cvSmallCount.setMaxValue(smallLastValue);
        cvSmallCount.setEnableMaxValue(cvSmallCount.getMaxValue() > 0);
        item.setLastMaxCountSmall(smallLastValue);
        if (smallLastValue > 0) {
            String value = NumberUtils.getInt(smallLastValue);
            String unit = item.getProductUnitNameSmall();
            sb.append("<font color=\"#323232\">");
            sb.append("<b>");
            sb.append(value);
            sb.append("</b>");
            sb.append("</font>");
            sb.append(unit);
            sb.append(" ");
        }
        // The buffer arrives empty from convert, so it is non-empty here only if a count was
        // appended. In that case the header goes in front of the counts; otherwise the header is
        // followed by the fallback text.
        if (sb.length() > 0) {
            sb.insert(0, "<br/>上次库存:");
        } else {
            sb.append("<br/>上次库存:");
            sb.append("无");
        }
    }

    private void convert_getLastSales(ReportStockProduct item, StringBuilder sb, CounterView cvBigCount, CounterView cvSmallCount) {
        // Unlike the report section, this header is always written, after two line breaks.
        sb.append("<br/><br/>上次补货:");
        boolean hasLastSalesB = false;
        String key;

        key = item.getProductIDBig() + item.getProductStatusKey();
        int bigLastValue = Utils.obj2int(mLastSalesPidStatusAndCountMap.get(key));
        // Adds onto the maximum set by convert_getLastReport. For example, a report count of 5 and
        // a sales count of 3 give a maximum of 8, and lastMaxCountBig is overwritten with 8.
        cvBigCount.setMaxValue(cvBigCount.getMaxValue() + bigLastValue);
        cvBigCount.setEnableMaxValue(cvBigCount.getMaxValue() > 0);
        item.setLastMaxCountBig(cvBigCount.getMaxValue());
        if (bigLastValue > 0) {
            hasLastSalesB = true;
            String value = NumberUtils.getInt(bigLastValue);
            String unit = item.getProductUnitNameBig();
            sb.append("<font color=\"#323232\">");
            sb.append("<b>");
            sb.append(value);
            sb.append("</b>");
            sb.append("</font>");
            sb.append(unit);
            sb.append(" ");
        }
        key = item.getProductIDSmall() + item.getProductStatusKey();
        int smallLastValue = Utils.obj2int(mLastSalesPidStatusAndCountMap.get(key));
        cvSmallCount.setMaxValue(cvSmallCount.getMaxValue() + smallLastValue);
        cvSmallCount.setEnableMaxValue(cvSmallCount.getMaxValue() > 0);
        item.setLastMaxCountSmall(cvSmallCount.getMaxValue());
        if (smallLastValue > 0) {
            hasLastSalesB = true;
            String value = NumberUtils.getInt(smallLastValue);
            String unit = item.getProductUnitNameSmall();
            sb.append("<font color=\"#323232\">");
            sb.append("<b>");
            sb.append(value);
            sb.append("</b>");
            sb.append("</font>");
            sb.append(unit);
            sb.append(" ");
        }
        // Fallback text, used only when neither unit had a positive replenishment count.
        if (!hasLastSalesB) {
            sb.append("无");
        }
        sb.append("<br/>");
    }

    /**
     * notifyItemChanged rebinds the row, so convert runs again and recomputes its text and counter
     * maximums from the updated item.
     */
    private void specialUpdate(final int adapterPosition) {
        // NO_POSITION means the row is no longer bound to a position, so there is nothing to refresh.
        if (adapterPosition == RecyclerView.NO_POSITION)
            return;
        // new Handler() uses the calling thread's looper. Posting delays the notify until the
        // counter's change callback has returned, so the adapter is not changed mid-dispatch.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ReportProductStockAdapter.this.notifyItemChanged(adapterPosition);
            }
        });
    }

    /**
     * Implemented by the owner of the adapter. It receives the row's item when a counter is tapped
     * in lot mode.
     */
    public interface OnLotDetailClickListener{
        void onLotDetailClick(ReportStockProduct item);
    }
}
