package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS169_RouteUseRecordEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS320_BlockEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;

/**
 * Choosing today's route for the route visit without a work template (MNLSXSL / LXPS): the
 * routes are refreshed from the server, the chosen one is recorded in MS169 with an empty work
 * template and uploaded, and today's visit of that route opens.
 */
public class WorkBySelectRouteListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_list);
        ((TextView) this.findViewById(R.id.txvTitle)).setText("线路选择");
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        this.getListView(R.id.listView).setOnItemClickListener(this);
        this.getListView(R.id.listView).setEmptyView(this.findViewById(android.R.id.empty));
        SyncTaskManager.startDownloadModuleData(this.mContext, "Route", new Runnable() {
            @Override
            public void run() {
                showRouteList();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showRouteList();
            }
        });
    }

    private void showRouteList() {
        List<MS20_Route_Entity> routeEntityList = new MS20_Route_Entity.Dao(mContext).getRouteList();
        for (MS20_Route_Entity route : routeEntityList) {
            route.setCustomerCount(String.valueOf(new WorkCustomerEntity.DAO(mContext).getCustomerListDetailByRouteId(route.getTID()).size()));
        }
        getListView(R.id.listView).setAdapter(new InnerAdapter(mContext, routeEntityList));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MS20_Route_Entity route = (MS20_Route_Entity) parent.getAdapter().getItem(position);
        String batchId = RandomUtils.getRrandomUUID();
        MS169_RouteUseRecordEntity entity = new MS169_RouteUseRecordEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        entity.setRouteID(route.getTID());
        entity.setRouteName(route.getRouteName());
        entity.setRouteType(route.getRouteType());
        entity.setWorkTemplateID("");
        entity.setVisitDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setLineCusCount(route.getCustomerCount());
        MS320_BlockEntity block = new MS320_BlockEntity.DAO(mContext).getItemByRouteID(route.getTID());
        if (block != null) {
            entity.setBlockID(block.getTID());
            entity.setPinXiangID(block.getPinXiangID());
            entity.setDutyGroupID(block.getDutyGroupID());
        }
        new MS169_RouteUseRecordEntity.Dao(this).saveSelectRoute(entity);
        SyncTaskManager.createUploadData(this, batchId, MS169_RouteUseRecordEntity.TABLE_NAME, entity.getTID());
        SyncService.startUploadDataService(this, "RouteSelected", batchId);
        CustomerListFragment_RouteSelected.getState().setTodaySelectedRouteId(route.getTID());

        Intent intent = new Intent(this, TodayVisitManagerActivity_RouteSelected.class);
        intent.putExtra(CustomerListFragment_RouteSelected.EXTRA_KEY_STR_SELECTED_ROUTE_ID, route.getTID());
        intent.putExtra(CustomerListFragment_RouteSelected.EXTRA_KEY_STR_SELECTED_ROUTE_NAME, route.getRouteName());
        startActivity(intent);
        finish();
    }

    class InnerAdapter extends BaseAdapterEx3<MS20_Route_Entity> {

        InnerAdapter(Context context, List<MS20_Route_Entity> routeEntityList) {
            super(context, R.layout.work_by_select_route_list_item, routeEntityList);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, MS20_Route_Entity model) {
            holder.getTextView(R.id.txvRounteName).setText(model.getRouteName());
            holder.getTextView(R.id.txvCustomerCount).setText(String.format("(%s)", model.getCustomerCount()));
            holder.getTextView(R.id.txvVisitDate).setText("");
        }
    }
}
