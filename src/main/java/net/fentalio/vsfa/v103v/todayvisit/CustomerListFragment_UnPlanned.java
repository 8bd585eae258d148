/*
 * Lists today's unplanned customers, reusing the planned-visit list screen. It shows only a total
 * count, and orders the list by distance once a valid location arrives. getEntitys records how
 * many customers were loaded for reportCustomerCount. Sorting runs on a background task that locks
 * the shared list, and the adapter is refreshed afterwards on the UI thread.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.view.View;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 今日拜访
 *    非计划拜访客户清单
 */
public class CustomerListFragment_UnPlanned extends CustomerListFragment_Planned {
    /**
     * Set by getEntitys; reportCustomerCount reads it, so it shows the size of the last load.
     */
    private int mCustomerCount;

    @Override
    protected List<TodayVisitItemEntity> getEntitys() {
        List<TodayVisitItemEntity> entitys = new TodayVisitItemEntity.Dao(getActivity()).getUnPlanedEntitys();
        mCustomerCount = entitys.size();
        return entitys;
    }

    @Override
    protected void reportCustomerCount(){
        // The planned, visited and undelivered counters do not apply to unplanned customers, so
        // only the total is shown.
        txv_计划数量.setVisibility(View.GONE);
        txv_拜访数量.setVisibility(View.GONE);
        txv_未配送数量.setVisibility(View.GONE);
        txv_总数量.setVisibility(View.GONE);
        txv_总数量.setVisibility(View.VISIBLE);
        txv_总数量.setText(getString(R.string.label_total_customer_count, NumberUtils.getInt(mCustomerCount)));
    }

    @Override
    protected void onReceivedValidLocationAndSort(final List<TodayVisitItemEntity> mEntitys, final BaseAdapterEx mInnerAdapter) {
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Locks the list object itself, so other code locking on the same list does
                    // not see it half-sorted.
                    synchronized (mEntitys) {
                        //由近及远进行排序
                        Collections.sort(mEntitys, new Comparator<TodayVisitItemEntity>() {
                            // Both values are read once when the comparator is built, so every
                            // comparison in one sort uses the same last-visit snapshot.
                            final String lastCustomerId = mLastVisitState.getLastVisitCustomerID();
                            final boolean isOutLine = mLastVisitState.getLastVisitCustomerIsOutLine();

                            @Override
                            public int compare(TodayVisitItemEntity lhs, TodayVisitItemEntity rhs) {
                                //上次拜访的是线外客户时，将其排在最前
                                if (isOutLine) {
                                    // Only the last-visited customer is lifted, and only when that
                                    // visit was off-route. Any other pair falls through to
                                    // distance.
                                    if (lhs.getCustomerID().equals(lastCustomerId) && !rhs.getCustomerID().equals(lastCustomerId))
                                        return -1;
                                    if (rhs.getCustomerID().equals(lastCustomerId) && !lhs.getCustomerID().equals(lastCustomerId))
                                        return 1;
                                }
                                double distance = lhs.getDistance();
                                double rDistance = rhs.getDistance();
                                if (distance == rDistance)
                                    return 0;
                                // A distance of -1 is ranked as Double.MAX_VALUE, so unknown
                                // distances go last. For example, 120, -1 and 30 sort to 30, 120,
                                // -1. Two -1 values compare equal at the check above.
                                if ((distance == -1 ? Double.MAX_VALUE : distance) > (rDistance == -1 ? Double.MAX_VALUE : rDistance))
                                    return 1;
                                return -1;
                            }
                        });
                    }
                }catch(Exception ex){
                    // A failed sort is only logged; onPostExecute still refreshes the adapter with
                    // the list in whatever order it ended up.
                    LogEx.e(CustomerListFragment_UnPlanned.class.getSimpleName(), ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mInnerAdapter.refresh();
            }
        }.execute();
    }
}
