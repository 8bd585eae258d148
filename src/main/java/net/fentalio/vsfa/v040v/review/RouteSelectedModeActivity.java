/*
 * Shows the routes from the route DAO in a list, with each row giving the route name and the
 * number of customers found for that route, and opens that route's customer list when a row is
 * tapped. onCreate loads the routes and fills in each entity's customer count before the adapter
 * is built. It then sets up the list's empty view, adapter and click handler. The route TID is
 * passed on under RouteSelectedModeCustomerListActivity.INTENT_EXTRA_KEY_ROUTE_ID, which is the
 * key that activity reads back.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;

public class RouteSelectedModeActivity extends VSfaBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_list);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText("线路列表");
        List<MS20_Route_Entity> routeList = new MS20_Route_Entity.Dao(this).getRouteList();
        // Runs one customer-detail query per route. The count is the size of the returned list,
        // stored as text in the entity so the row can show it directly.
        for(MS20_Route_Entity entity : routeList)
        {
            entity.setCustomerCount(""+(new WorkCustomerEntity.DAO(this).getCustomerListDetailByRouteId(entity.getTID()).size()));
        }
        // The list shows the android.R.id.empty view in its place when the route list has no
        // entries.
        getListView(R.id.listView).setEmptyView(findViewById(android.R.id.empty));
        getListView(R.id.listView).setAdapter(new InnerAdapter(this,routeList));
        getListView(R.id.listView).setOnItemClickListener(new OnItemClickListenerEx<MS20_Route_Entity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS20_Route_Entity routeEntity) {
                Intent intent = new Intent(mContext,RouteSelectedModeCustomerListActivity.class);
                // The route TID is the only data passed to the customer list.
                intent.putExtra(RouteSelectedModeCustomerListActivity.INTENT_EXTRA_KEY_ROUTE_ID,routeEntity.getTID());
                startActivityForResult(intent,1);
            }
        });
    }

    class InnerAdapter extends BaseAdapterEx3<MS20_Route_Entity> {
        public InnerAdapter(Context context, List<MS20_Route_Entity> routeEntityList) {
            super(context, R.layout.work_by_select_route_list_item, routeEntityList);
        }

        @Override
        public void convertView(ViewHolder holder, MS20_Route_Entity obj) {
            holder.getTextView(R.id.txvRounteName).setText(obj.getRouteName());
            holder.getTextView(R.id.txvCustomerCount).setText(String.format("%s",obj.getCustomerCount()));
            // The visit-date field of the row layout is hidden with INVISIBLE rather than GONE, so
            // it keeps its space and the other columns do not shift.
            holder.getTextView(R.id.txvVisitDate).setVisibility(View.INVISIBLE);
        }
    }
}
