/*
 * Variant of TodayVisitManagerActivity whose pages are a route-selected customer list followed by
 * the unplanned-visit list, built on first call and reused afterwards.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import java.util.ArrayList;

public class TodayVisitManagerActivity_RouteSelected extends TodayVisitManagerActivity {
    @Override
    protected ArrayList<Class<?>> getStepFragmentClasses() {
        if (mStepFragmentClasses == null) {
            mStepFragmentClasses = new ArrayList<>();
            mStepFragmentClasses.add(CustomerListFragment_RouteSelected.class);//1.今日拜访列表界面
            mStepFragmentClasses.add(CustomerListFragment_UnPlanned.class);//2.非计划拜访界面
        }
        return mStepFragmentClasses;
    }
}
