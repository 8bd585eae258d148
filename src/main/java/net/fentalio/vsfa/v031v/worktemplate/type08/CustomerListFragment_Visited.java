/*
 * Shows the 已拜访 tab of the template 08 screen. It merges the base class's planned list with the
 * unplanned list, then keeps only customers whose IDs appear in a visited-customer query for this
 * template and the current datetime. A long-press only shows a toast, and the header shows just
 * the visited count from a separate count query.
 */
package net.fentalio.vsfa.v031v.worktemplate.type08;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_Planned;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作模版08主界面中的"已拜访"列表
 */
public class CustomerListFragment_Visited extends CustomerListFragment_Planned
{
    /**
     * Parsed lazily from the fragment arguments' JSON, as in the 全部 tab.
     */
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;

    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        if(mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        // No menu is built; the user only sees that the customer has already been visited.
        ToastEx.show(R.string.info_had_visited);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    protected List<TodayVisitItemEntity> getEntitys()
    {
        // 今日本模版已拜访的客户(计划内与计划外)
        List<String> visitedIds = DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_visited_customer,
                new String[]{"0", "0", getMS137_WorkTemplateEntity().getTID(), VSfaInnerClock.getCurrentDateTime4DB()}));
        // Planned and unplanned rows are merged before filtering, so visited customers from both
        // sources are kept. Each check is a linear contains on the ID list.
        List<TodayVisitItemEntity> entitys = super.getEntitys();
        entitys.addAll(new TodayVisitItemEntity.Dao(getActivity()).getUnPlanedEntitys());
        List<TodayVisitItemEntity> visited = new ArrayList<>();
        for (TodayVisitItemEntity entity : entitys)
        {
            if (visitedIds.contains(entity.getCustomerID())) visited.add(entity);
        }
        return visited;
    }

    @Override
    protected void reportCustomerCount()
    {
        // The plan, undelivered and total counters are hidden, leaving only the visited count.
        txv_计划数量.setVisibility(View.GONE);
        txv_未配送数量.setVisibility(View.GONE);
        txv_总数量.setVisibility(View.GONE);

        txv_拜访数量.setVisibility(View.VISIBLE);
        txv_拜访数量.setText(getString(R.string.label_visited_customer_count,
                DBHelper.getStringByArgs(R.string.get_visited_customer_count_by_worktemplate, new String[]{VSfaInnerClock.getCurrentDateTime4DB(), getMS137_WorkTemplateEntity().getTID()})));
    }
}
