/*
 * Lists all pay-detail records with customer, status, pay type and date range, and opens a screen
 * chosen by the tapped record's last pay status. onCreate loads the records and the status node
 * map. If the map is empty it shows a toast and returns before building the list, which leaves
 * adapter null so onResumeNow skips reloading. Otherwise onResumeNow re-reads the records each
 * time the screen returns. The right button starts a new report by opening customer selection and
 * naming PaySubmitActivity as the screen to open next.
 */
package net.fentalio.vsfa.v106v.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v104v.work.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v106v.pay.entity.CM10_PayStatusNodeDef_Entity;
import net.fentalio.vsfa.v106v.pay.entity.TS28_PayDetail_Entity;

/**
 * 费用上报的列表
 */
public class PayListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Status nodes keyed by "CurrentNode". Here the map is only checked for emptiness.
     */
    private Map<String, CM10_PayStatusNodeDef_Entity> payNodeList;
    /**
     * Stays null until onCreate gets past the node check, and onResumeNow tests for that.
     */
    private InnerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_management_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_costreport);
        ((TextView) findViewById(R.id.btnRight)).setText(R.string.labele_costmanager_add);


        TS28_PayDetail_Entity.Dao dao = new TS28_PayDetail_Entity.Dao(this);
        List<TS28_PayDetail_Entity> list = dao.getCostManagemetList();
        // An empty list still gets an adapter, so the reload in onResume can show records added later.
        if (list == null) {
            list = new ArrayList<TS28_PayDetail_Entity>();
        }

        payNodeList = new CM10_PayStatusNodeDef_Entity.Dao(this).getAllNode("CurrentNode");
        // With no status nodes configured, the list is never built and the screen stays empty
        // after the toast.
        if (payNodeList.isEmpty()) {
            ToastEx.makeTextAndShowLong("费用流程配置不完善，请联系管理员");
            return;
        }

        ListView lv_costManagerList = (ListView) findViewById(R.id.lv_costManagerlist);
        adapter = new InnerAdapter(this, R.layout.cost_management_list_item, list);
        lv_costManagerList.setAdapter(adapter);
        lv_costManagerList.setOnItemClickListener(this);
    }

    @Override
    protected void onResumeNow() {
        super.onResumeNow();
        if (adapter != null) {
            List<TS28_PayDetail_Entity> list = (new TS28_PayDetail_Entity.Dao(this)).getCostManagemetList();
            // The re-read list replaces the adapter's items and refresh redraws the rows.
            adapter.setOriginalItems(list);
            adapter.refresh();
        }
    }

    /**
     * Same formatting as the detail screen: both times parsed with "yyyy-MM-dd HH:mm:ss SSS" and
     * joined as "yyyy年MM月dd日~yyyy年MM月dd日". A null input or a parse failure gives an empty string.
     */
    private String getTime(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            return "";
        }

        try {
            Calendar startTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", startTime);
            Calendar endTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", endTime);
            return DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", startTimeCalendar) + "~" + DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", endTimeCalendar);
        } catch (ParseException e) {
            LogEx.e("CostManagementList", e);
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                Intent intent = new Intent(this, WorkBySelectCustomerActivity.class);
                // The extra holds the class name of the screen that customer selection opens next.
                intent.putExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()", PaySubmitActivity.class.getName());
                startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Status "1" opens PaySubmitActivity, "5" opens PayCashSubmitActivity, and any other value
        // opens PayDetailActivity. Each gets the TID under "CostManageMent_TID".
        TS28_PayDetail_Entity entity = (TS28_PayDetail_Entity)parent.getAdapter().getItem(position);
        // 按最后的流程状态打开不同页面
        if (entity.getLastPayStatus().equals("1")) {
            Intent intent = new Intent(this, PaySubmitActivity.class);
            intent.putExtra("CostManageMent_TID", entity.getTID());
            startActivity(intent);
        } else if (entity.getLastPayStatus().equals("5")) {
            Intent intent = new Intent(this, PayCashSubmitActivity.class);
            intent.putExtra("CostManageMent_TID", entity.getTID());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PayDetailActivity.class);
            intent.putExtra("CostManageMent_TID", entity.getTID());
            startActivity(intent);
        }
    }

    private class InnerAdapter extends BaseAdapterEx<TS28_PayDetail_Entity> {

        public InnerAdapter(Context context, int layout, List<TS28_PayDetail_Entity> list) {
            super(context, layout, list);
        }

        /**
         * The status column shows the node name carried on the record itself, not one looked up in
         * payNodeList.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent, TS28_PayDetail_Entity entity) {
            ((TextView) convertView.findViewById(R.id.tv_customerName)).setText(entity.getCustomerName());
            ((TextView) convertView.findViewById(R.id.tv_status)).setText(entity.getCurrentNodeName());
            ((TextView) convertView.findViewById(R.id.tv_costType)).setText(entity.getPayTypeValue());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(getTime(entity.getStartTime(), entity.getEndTime()));
            return convertView;
        }

        @Override
        protected List<TS28_PayDetail_Entity> performFiltering(List<TS28_PayDetail_Entity> originalItems, CharSequence constraint, Object... params) {
            return null;
        }
    }
}
