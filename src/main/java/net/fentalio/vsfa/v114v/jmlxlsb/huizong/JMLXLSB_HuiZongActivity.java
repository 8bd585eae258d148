package net.fentalio.vsfa.v114v.jmlxlsb.huizong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * The summary of the sales reports of the current month: per product, the cases and the coins
 * reported (TS87 of the MS214 sales reports, PutType 01, not cancelled).
 */
public class JMLXLSB_HuiZongActivity extends VSfaBaseActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, JMLXLSB_HuiZongActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_huizong);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        String endDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
        getTextView(R.id.txvTitle).setText(R.string.title_jml_xlsb_huizong);
        getTextView(R.id.txvSearchOptions).setText(String.format("%s 至 %s", startDate, endDate));
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(new BaseAdapterEx3<Map<String, String>>(mContext, R.layout.jml_xlsb_huizong_item,
                DBHelper.getRowListByArgs(DBHelper.getCursorByArgs("SELECT P.ProductName, P.ProductUnit, SUM(CAST(P.Count AS REAL)) AS Count, SUM(CAST(P.Coin AS REAL)) AS Coin\n" +
                        "FROM TS87_SalePutProduct AS P\n" +
                        "INNER JOIN MS214_SalePut AS M ON M.TID = P.SalePutID AND M.IsDelete = 0 AND M.StatusKey <> '04' AND M.PutType = '01'\n" +
                        "WHERE P.IsDelete = 0 AND substr(M.PutDate, 1, 10) >= ?1 AND substr(M.PutDate, 1, 10) <= ?2\n" +
                        "GROUP BY P.ProductID\n" +
                        "ORDER BY P.ProductName", startDate, endDate))) {
            @Override
            public void convertView(ViewHolder holder, Map<String, String> item) {
                holder.getTextView(R.id.txvProductName).setText(item.get("ProductName"));
                holder.getTextView(R.id.txvProductCount).setText(String.format("%s%s", NumberUtils.getInt(item.get("Count")), item.get("ProductUnit")));
                holder.getTextView(R.id.txvAmount).setText(NumberUtils.getPrice(item.get("Coin")));
            }
        });
    }
}
