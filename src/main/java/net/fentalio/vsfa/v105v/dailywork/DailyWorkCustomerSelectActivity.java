/*
 * Builds a Bundle from the MS60 daily work records under the category id in the intent extras,
 * keyed by customer ID with a fixed marker value. setAdapter installs an adapter that passes this
 * Bundle, instead of the activity's extras, as every page's arguments.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v105v.dailywork.entity.MS60_DailyWorkCollectEntity;

public class DailyWorkCustomerSelectActivity extends CustomerSelectActivity {
    public static final int EXTRA_KEY_OF_DAILY_WORK_TYPE_SELECTED_LOGO = 10;
    public static final String EXTRA_BUNEL_OF_DAILYWORKCATEGARYID = "日常工作入口类型categary的id key";

    private  Bundle  getExtraBundlWithDailyWorkHistorySelectedCustomerIdList(){
        Bundle bundle = new Bundle();
        // valueOfNoNull guards against a missing category extra, but the intent must still carry
        // extras.
        String CategoryID = TextUtils.valueOfNoNull(getIntent().getExtras().getString(EXTRA_BUNEL_OF_DAILYWORKCATEGARYID));
        List<MS60_DailyWorkCollectEntity> list = new MS60_DailyWorkCollectEntity.DAO(this).getList(CategoryID);
        for(MS60_DailyWorkCollectEntity entity : list){
            // Repeated customer IDs overwrite one another, so each customer appears once.
            bundle.putString(entity.getCustomerID(),"已完成");
        }
        return bundle;
    }
    public void setAdapter(){
        customerPageAdapter = new DailyWorkCustomerAdapter(this,getStepFragmentClasses(),getExtraBundlWithDailyWorkHistorySelectedCustomerIdList());
        viewPager1.setAdapter(customerPageAdapter);
    }

    public final class DailyWorkCustomerAdapter extends CustomerPageAdapter {
        private final Bundle mArgs;
        public DailyWorkCustomerAdapter(FragmentActivity activity, List<Class<?>> fragmentClassList,Bundle args) {
            super(activity,fragmentClassList);
            mArgs = args;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the prebuilt record Bundle as the page arguments.
            return Fragment.instantiate(mContext, mFragments.get(position).getName(),mArgs);
        }
    }

}
