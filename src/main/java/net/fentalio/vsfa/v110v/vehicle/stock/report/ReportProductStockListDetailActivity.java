/*
 * Shows one stock report in detail: customer name, date and total from the model, plus one row per
 * grouped SKU. Each row shows the SKU name, a status badge whose drawable level follows the status
 * key, and the SKU's lots with their unit counts. The adapter is built in onModelReady because the
 * rows exist only after the model has loaded them.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ReportProductStockListDetailActivity extends VSfaBaseActivity3<ReportProductStockListDetailModel> {
    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onBackPressed();}});
        getTextView(R.id.txvTitle).setText("单据详情");
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    public void onModelReady() {
        getTextView(R.id.txvCustomerName).setText(TextUtils.valueOfNoNull(getDataModel().getCustomerName()));
        getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(getDataModel().getDateTime()));
        // getDataDetails stays null when the server returned no detail rows.
        getListView(android.R.id.list).setAdapter(new BaseAdapterEx3<ReportProductStockListDetailModel.ProductSKU>(mActivity,R.layout.report_product_stock_list_detail_item
                ,getDataModel().getDataDetails()) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder holder, ReportProductStockListDetailModel.ProductSKU Item) {
                holder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(Item.SKUName));
                final TextView textView = holder.getTextView(R.id.txvStatus);
                textView.setVisibility(View.VISIBLE);
                textView.setText(StockStatusEnum.getStockStatusDisplayName(TextUtils.valueOfNoNull(Item.StockStatusKey)));
                // Status keys "01" to "04" set drawable levels 1 to 4, which pick the badge look;
                // for example, "03" gives level 3. Any other key hides the badge.
                switch (TextUtils.valueOfNoNull(Item.StockStatusKey)){
                    case "01":
                        textView.getBackground().setLevel(1);
                        break;
                    case "02":
                        textView.getBackground().setLevel(2);
                        break;
                    case "03":
                        textView.getBackground().setLevel(3);
                        break;
                    case "04":
                        textView.getBackground().setLevel(4);
                        break;
                    default:
                        textView.setVisibility(View.GONE);
                }
                // Each lot adds two newlines, then, in lot mode, the lot number and four spaces,
                // then "countUnit " for each unit. For example, lot A with 2 box and 5 bag in lot
                // mode gives "\n\nA    2box 5bag ".
                StringBuilder sb = new StringBuilder();
                for (ReportProductStockListDetailModel.ProductLot productLot : Item.getLots()) {
                    sb.append('\n');
                    sb.append('\n');
                    // The lessee setting decides whether lot numbers are shown.
                    if(CM01_LesseeCM.isEnableStockReportLotMode()) {// 批号模式下显示批号
                        sb.append(productLot.getLot());
                        sb.append("    ");
                    }
                    for (ReportProductStockListDetailModel.ProductUnit productUnit : productLot.Units) {
                        sb.append(NumberUtils.getInt(productUnit.Count));
                        sb.append(TextUtils.valueOfNoNull(productUnit.UnitName));
                        sb.append(' ');
                    }
                }
                // When there is at least one lot, the leading two newlines are removed so the
                // first lot starts on the first line; with no lots the builder is empty.
                holder.getTextView(R.id.txvCount).setText(Item.getLots().size()>0?sb.delete(0, 2):sb);
            }
        });
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(getDataModel().getTotalAmount()));

    }

    @Override
    public int getLayoutResId() {
        return R.layout.report_product_stock_list_detail;
    }
}
