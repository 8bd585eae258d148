/*
 * Builds the customer list for work template type 07 in three blocks: the customer whose visit is
 * still recorded as in progress, then customers the template has not yet handled, then customers
 * already visited. Visited rows get address, contact and image data from customer JSON saved at
 * visit time. The header counters are computed from these blocks. onCreate hides the add, search
 * and QR buttons and installs an adapter whose rows also show remark lines read from an MS255
 * query.
 */
package net.fentalio.vsfa.v031v.worktemplate.type07;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListWithStatusAdapter2;

public class WorkType07Activity extends CustomerListPlanRouteActivity {

    @Override
    public List<WorkCustomerEntity> getCustomerEntityList() {
        List<WorkCustomerEntity> customerEntityList = new ArrayList<>();
        // A missing ID becomes a non-null string, so both DAO calls below can take it even when no
        // visit is in progress.
        String lastVisitCustomerID = TextUtils.valueOfNoNull(mLastVisitState.getLastVisitCustomerID());
        // Non-null only while the last visited customer is still being visited. That customer is
        // placed first and takes its outline, route and route-plan values from the saved visit
        // state.
        WorkCustomerEntity workCustomerEntity = WorkCustomerEntity.DAO().getVisitingCustomer(lastVisitCustomerID);
        if (workCustomerEntity != null) {
            workCustomerEntity.setIsOutLine(mLastVisitState.getLastVisitCustomerIsOutLine() ? "1" : "0");
            workCustomerEntity.setRouteID(mLastVisitState.getLastVisitRouteID());
            workCustomerEntity.setRoutePlanID(mLastVisitState.getLastVisitPlanRouteID());
            customerEntityList.add(workCustomerEntity);
        }

        List<WorkCustomerEntity> unhandledCustomer = new WorkCustomerEntity.DAO(VSfaApplication.getInstance()).getCustomerList4BuFang(getMS137_WorkTemplateEntityTID(), lastVisitCustomerID);
        // The size is taken before merging, so it counts only the unhandled block, which feeds the
        // plan total.
        int unhandledCustomerCount = unhandledCustomer.size();
        customerEntityList.addAll(unhandledCustomer);

        WorkStepVisitedDownLoadCustomerState mWorkStepVisitedDownLoadCustomerState = new WorkStepVisitedDownLoadCustomerState();
        List<WorkCustomerEntity> handledCustomer = WorkCustomerEntity.DAO().getVisitedCustomerList(getMS137_WorkTemplateEntityTID());
        // The plan total is the unhandled count plus visited in-line customers. For example, 5
        // unhandled and 3 visited with 1 outline gives 计划:7, 线内:2, 已访:3.
        int planCustomerHandledCustomerCount = 0;
        for (WorkCustomerEntity customerState : handledCustomer) {
            if (!customerState.isOutLine()) {
                planCustomerHandledCustomerCount++;
            }
            // Visited rows with no saved JSON keep the values the DAO loaded, and so do rows whose
            // JSON parses to null.
            String customerAsJson = mWorkStepVisitedDownLoadCustomerState.getHadVisitedDownCustomer(customerState.getCustomerID());
            if (TextUtils.isEmpty(customerAsJson)) {
                continue;
            }

            CustomerEntity c = JsonUtils.fromJson(customerAsJson, CustomerEntity.class);
            if (c != null) {
                customerState.setAddress(c.getAddress());
                customerState.setContactor(c.getContactor());
                customerState.setContactorPhone(c.getContactorPhone());
                customerState.setCustormerImage(c.getCustormerImage());
                customerState.setCustomerNumber(c.getCustomerNumber());
            }
        }
        customerEntityList.addAll(handledCustomer);

        // The in-progress customer added first is counted in none of the three labels.
        getTextView(R.id.txvInfo1).setText(String.format(Locale.getDefault(), "计划:%d",unhandledCustomerCount + planCustomerHandledCustomerCount));

        getTextView(R.id.txvInfo2).setText(String.format(Locale.getDefault(), "线内:%d",planCustomerHandledCustomerCount));
        // The in-line count is written, but its label is hidden, so only the plan and visited
        // counts show.
        getTextView(R.id.txvInfo2).setVisibility(View.GONE);

        getTextView(R.id.txvInfo3).setText(String.format(Locale.getDefault(), "已访:%d",handledCustomer.size()));

        return customerEntityList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Customers cannot be added, searched or scanned from this screen.
        getImageButton(R.id.imgBtnAdd).setVisibility(View.GONE);
        getImageButton(R.id.imgBtnSearch).setVisibility(View.GONE);
        getImageButton(R.id.imgBtnQr).setVisibility(View.GONE);
        ((ListView) findViewById(R.id.listView)).setAdapter(mInnerAdapter = new InnerAdapterEx(this, mEntitys));
    }

    public static class InnerAdapterEx extends CustomerListWithStatusAdapter2 {

        /**
         * Rows use the type 07 layout, which provides the txvRemark view filled below.
         */
        public InnerAdapterEx(Context context, List<WorkCustomerEntity> dataList) {
            super(context, R.layout.work_by_customer_list_item_for_work_type_07, dataList);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder viewHolder, WorkCustomerEntity workCustomerEntity) {
            super.convertView(viewHolder, workCustomerEntity);

            //加载各个客户的备注信息，每条一行
            Cursor cursor = DBHelper.getCursorByArgs(R.string.sql_get_ms255_remark_list, new String[]{VSfaInnerClock.getCurrentDateTime4DB(), workCustomerEntity.getCustomerID()});
            // The query runs each time a row is bound, filtered by the current datetime and the
            // row's customer ID. Each returned string is one remark.
            List<String> strList = DBHelper.getStringList(cursor);
            StringBuilder sb=new StringBuilder();
            for (String str:strList){
                sb.append(str);
                sb.append("\n");
            }
            // Drops the trailing newline, so remarks a and b show as two lines with no blank line
            // after them. With no remarks, the text is empty.
            if(sb.length()>0){
                sb.delete(sb.length()-1,sb.length());
            }
            viewHolder.getTextView(R.id.txvRemark).setText(sb);
        }
    }
}
