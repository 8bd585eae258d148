/*
 * Shows a single day's income breakdown. startActivity puts the date under the model's key, the
 * model checks it and loads the data, and onModelReady renders it. The title gets the date, and
 * three record arrays become rows inflated into their container ViewGroups. Between and after
 * these, fixed text views get the formatted ShiJi, BiaoZhun and Total amounts. The three row
 * builders share one cached LayoutInflater and differ only in layout and fields.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;

public class MoneyReportDayDetailActivity extends VSfaBaseActivity3<MoneyReportDayDetailModel> {
    /**
     * Filled on first use by getLayoutInflaterCached and reused for every inflated row.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The date must be in yyyy-MM-dd form. Anything else makes the model throw
     * IllegalArgumentException while loading.
     */
    public static void startActivity(BaseActivity context, String date) {
        Intent intent = new Intent(context, MoneyReportDayDetailActivity.class);
        intent.putExtra(MoneyReportDayDetailModel.EXTRA_KEY_STR_YYYY_MM_DD, date);
        context.startActivity(intent);
    }

    private LayoutInflater getLayoutInflaterCached() {
        if (mLayoutInflater == null)
            mLayoutInflater = getLayoutInflater();
        return mLayoutInflater;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onModelReady() {
        // The title shows the date exactly as the model received it.
        getTextView(R.id.txvTitle).setText(getDataModel().getDate());
        MoneyReportDayDetailModel.ApiResponseData apiResponseData = getDataModel().getApiResponseData();

        // Each record getter decodes JSON again on every call, so each array is decoded once per
        // onModelReady here.
        onModelReady_TiCheng(getViewGroup(R.id.listTiCheng), apiResponseData.getTiChengRecords());
        getTextView(R.id.txvCashAmount).setText(NumberFormatUtils.getPrice(apiResponseData.ShiJi));
        getTextView(R.id.txvFenChengAmount).setText(NumberFormatUtils.getPrice(apiResponseData.BiaoZhun));
        onModelReady_JiFeng(getViewGroup(R.id.listJiFeng), apiResponseData.getJiFengRecords());
        onModelReady_Other(getViewGroup(R.id.listOtherIncome), apiResponseData.getQiTaRecords());
        getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(apiResponseData.Total));
    }

    /**
     * When records are null or empty the method returns before removeAllViews, so whatever the
     * container already holds stays in place. Otherwise it clears the container and adds one
     * inflated row per record, inflated with attachToRoot false and added explicitly.
     */
    private void onModelReady_JiFeng(ViewGroup listJiFeng, MoneyReportDayDetailModel.JiFeng[] jiFengRecords) {
        if (jiFengRecords == null || jiFengRecords.length == 0) {
            return;
        }
        listJiFeng.removeAllViews();
        for (MoneyReportDayDetailModel.JiFeng jiFeng : jiFengRecords) {
            View item = getLayoutInflaterCached().inflate(R.layout.activity_money_report_day_detail_item2, listJiFeng, false);

            ((TextView) item.findViewById(R.id.txvName)).setText(TextUtils.valueOfNoNull(jiFeng.Name));
            ((TextView) item.findViewById(R.id.txvAmount)).setText(String.format("%s%s", (jiFeng.Direction < 0 ? "-" : ""), NumberFormatUtils.getPrice(jiFeng.Coin)));
            ((TextView) item.findViewById(R.id.txvAmount)).setTextColor(jiFeng.Direction < 0 ? 0xff00ff00 : ResourceUtils.getColor(R.color.text_color_red));

            listJiFeng.addView(item);
        }
    }

    /**
     * Follows the same empty-skip and clear-then-add rule as the JiFeng list.
     */
    private void onModelReady_Other(ViewGroup listOtherIncome, MoneyReportDayDetailModel.QiTa[] qiTaRecords) {
        if (qiTaRecords == null || qiTaRecords.length == 0) {
            return;
        }
        listOtherIncome.removeAllViews();
        for (MoneyReportDayDetailModel.QiTa qiTa : qiTaRecords) {
            View item = getLayoutInflaterCached().inflate(R.layout.activity_money_report_day_detail_item3, listOtherIncome, false);

            ((TextView) item.findViewById(R.id.txvName)).setText(TextUtils.valueOfNoNull(qiTa.Remark));
            ((TextView) item.findViewById(R.id.txvCash)).setText(qiTa.IsCash ? "现金" : "月结");
            ((TextView) item.findViewById(R.id.txvAmount)).setText(NumberFormatUtils.getPrice(qiTa.Coin));
            listOtherIncome.addView(item);
        }
    }

    /**
     * Follows the same empty-skip and clear-then-add rule as the other lists.
     */
    private void onModelReady_TiCheng(ViewGroup listTiCheng, MoneyReportDayDetailModel.TiCheng[] tiChengRecords) {
        if (tiChengRecords == null || tiChengRecords.length == 0) {
            return;
        }
        listTiCheng.removeAllViews();
        for (MoneyReportDayDetailModel.TiCheng tiCheng : tiChengRecords) {
            View item = getLayoutInflaterCached().inflate(R.layout.activity_money_report_day_detail_item1, listTiCheng, false);

            ((TextView) item.findViewById(R.id.txvName)).setText(TextUtils.valueOfNoNull(tiCheng.ProductName));
            ((TextView) item.findViewById(R.id.txvCount)).setText(TextUtils.valueOfNoNull(tiCheng.Count));
            ((TextView) item.findViewById(R.id.txvAmount)).setText(NumberFormatUtils.getPrice(tiCheng.BiaoZhun));
            listTiCheng.addView(item);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_money_report_day_detail;
    }
}
