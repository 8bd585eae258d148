/*
 * Shows a customer picker: a radio group is kept in step with a ViewPager whose first page is
 * always the full customer list, with a downloaded-customers page appended when the user holds
 * download privileges. onResumeNow resets the pending flag and starts a location request. Each
 * valid fix is pushed to every attached CustomerSelectListFragment_All, and the request is closed
 * once they all accept it, or in onPause. Fragments call reportCustomerCount back with their
 * visible and total counts, which rewrites the radio labels. An OK result from the download
 * settings screen reruns readFromSharesInfo.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v102v.customer.CustomerDownloadOnlineSettingActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitManagerActivity;

/**
 * 日常工作的客户选择Activity
 */
@Deprecated
public class CustomerSelectActivity extends VSfaBaseActivity implements View.OnClickListener,   ViewPager.OnPageChangeListener ,
        RadioGroup.OnCheckedChangeListener ,LocationReceivedListener
{
    /**
     * Extra names for the chosen customer's TID and name, written by the list fragment into the
     * intent it forwards to the next activity.
     */
    public static final String EXTRA_KEY_STR_CUSTOMER_ID = "接收“选择客户的客户界面”传递过来的CUSTOMER_ID";
    public static final String EXTRA_KEY_STR_CUSTOMER_NAME = "接收“选择客户的界面”传递过来的CUSTOMER_NAME";

    /**
     * Int extra: 1 shows the customer title, 2 shows the dealer title, and 2 also makes the list
     * fragment load only category "01" customers.
     */
    public static final String EXTRA_KEY_STR_LIST_TYPE = "调用此类要求显示列表的类型KEY";
    /**选择一个客户之后需要跳转到下一个Activity的Class.getName()*/
    public static final String EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME = "选择一个客户之后需要跳转到下一个Activity的Class.getName()";

    private Button btnRight;
    private RadioButton btnCurrentCustomer;
    /**
     * 当日已下载客户
     */
    private RadioButton btnHaveDoneCustomer;

    private RadioGroup radioGroup1;
    protected ViewPager viewPager1;
    protected CustomerPageAdapter customerPageAdapter;
    /**
     * Set when any list fragment rejects a fix because its list is not built yet, which keeps the
     * location request open for later fixes; it is only cleared in onResumeNow.
     */
    private boolean isUnFinishedUpdateCurrentLocation = false;
    private BaiduLocation mBaiduLocation;

    /**
     * The launching intent's extras, also handed as arguments to every page created by
     * CustomerPageAdapter.getItem.
     */
    private Bundle bundle;

    /**
     * Returns a new mutable list on each call, so the adapter owns a list that add() can extend.
     */
    protected final ArrayList<Class<?>> getStepFragmentClasses() {
        ArrayList<Class<?>> list = new ArrayList<Class<?>>();
        list.add(CustomerSelectListFragment_All.class);
        return list;
    }

    @Override    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, including from the download settings screen started with request code 0,
        // rereads the downloaded customers and re-adds their page.
        if (resultCode == RESULT_OK) {
            readFromSharesInfo();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Page 0 is the full list; page 1 exists only when readFromSharesInfo added the downloaded
        // page.
        switch (checkedId) {
            case R.id.btnCurrentCustomer:
                viewPager1.setCurrentItem(0, true);
                break;
            case R.id.btnHaveDoneCustomer://当日已下载客户
                viewPager1.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                Intent intent = new Intent(this, CustomerDownloadOnlineSettingActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailywork_customer_select);
        findViewById(R.id.btnLeft).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.txvTitle);
        titleView.setText("选择客户");
        // Requires the launching intent to carry extras; a missing list type reads as 0 and keeps
        // the default title.
        bundle =getIntent().getExtras();
        int listType = bundle.getInt(EXTRA_KEY_STR_LIST_TYPE);
        switch (listType){
            case 1:
                titleView.setText(R.string.title_order_add_selected_customer);//选择客户
                break;
            case 2:
                titleView.setText(R.string.title_order_add_selected_dealer);//选择经销商
                break;
                default: break;
        }
        titleView.setOnClickListener(this);

        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_download);
        btnRight.setOnClickListener(this);

        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
        btnCurrentCustomer = (RadioButton) findViewById(R.id.btnCurrentCustomer);
        btnHaveDoneCustomer = (RadioButton) findViewById(R.id.btnHaveDoneCustomer);

        viewPager1 =  (ViewPager) findViewById(R.id.viewPager1);
        viewPager1.setOnPageChangeListener(this);
        viewPager1.setCurrentItem(0);

        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);//更新位置
        // The adapter must exist before readFromSharesInfo, which appends a page to it.
        customerPageAdapter = new CustomerPageAdapter(this,getStepFragmentClasses());
        viewPager1.setAdapter(customerPageAdapter);

        readFromSharesInfo();
    }

    @Override    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override    public void onPageSelected(int position) {
        // Detaching the listener stops check() from firing onCheckedChanged, which would call
        // setCurrentItem again while the page is already changing.
        radioGroup1.setOnCheckedChangeListener(null);
        switch (position){
            case 0: radioGroup1.check(R.id.btnCurrentCustomer);break;
            case 1: radioGroup1.check(R.id.btnHaveDoneCustomer);break;
            default:
                break;
        }
        radioGroup1.setOnCheckedChangeListener(this);
    }

    @Override    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override    public void onReceivedValidLocation(Object source,LocationEx location) {
        if (VSfaConfig.getIsGpsDetail()){
            ToastEx.show(R.string.info_refresh_current_location);
        }
        // instanceof also matches subclasses, and null entries are skipped because the fragment
        // manager's list can hold them.
        List<Fragment> fragments =  getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof CustomerSelectListFragment_All) {
                    if(!((CustomerSelectListFragment_All) fragment).onReceivedValidLocation(this ,location)){
                        isUnFinishedUpdateCurrentLocation =  true;
                    }
                }
            }
        }
        // The request stays open while any fragment still needs a fix.
        if(!isUnFinishedUpdateCurrentLocation){
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    @Override
    protected void onResumeNow() {
        isUnFinishedUpdateCurrentLocation =  false;
        GPSConfigEntity mGpsEntity = new GPSConfigEntity();
        mBaiduLocation.beginGetLocation(mGpsEntity.getBasePrecision(),this);
    }

    private final void readFromSharesInfo() {
        // Runs on create and after each OK result; add() moves an existing entry to the end, so
        // the downloaded page appears once.
        if(TodayVisitManagerActivity.isHaveDownloadPrivileges()) {
            InterfaceDownCustomer interfaceDownCustomer = InterfaceDownCustomer.getInstance();
            List<CustomerEntity> downloadList = interfaceDownCustomer.getDownloadedCustomers();
            btnHaveDoneCustomer.setVisibility(View.VISIBLE);
            // Uses the raw download count until the downloaded fragment reports its own filtered
            // count.
            btnHaveDoneCustomer.setText(TextUtils.getString(R.string.label_HaveDown, downloadList.size()));

            customerPageAdapter.add(CustomerSelectListFragment_Downloaded.class);
            // Keeps every page alive so each list fragment stays attached and can receive location
            // fixes.
            viewPager1.setOffscreenPageLimit(customerPageAdapter.getCount());
        }else{
            btnRight.setVisibility(View.GONE);
            btnHaveDoneCustomer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: count 5, totalCount 12 formats "5/12" into the label; equal counts format just 12.
     * Pages other than the downloaded one update the current-customer label.
     */
    protected void reportCustomerCount(Fragment fragment, int count, int totalCount) {
        if (fragment instanceof CustomerSelectListFragment_Downloaded) {
            if (count == totalCount) {
                btnHaveDoneCustomer.setText(TextUtils.getString(R.string.label_HaveDown, totalCount));
            } else {
                btnHaveDoneCustomer.setText(TextUtils.getString(R.string.label_HaveDown, count + "/" + totalCount));
            }
        } else {
            if (count == totalCount) {
                btnCurrentCustomer.setText(TextUtils.getString(R.string.label_UnPlanned, totalCount));
            } else {
                btnCurrentCustomer.setText(TextUtils.getString(R.string.label_UnPlanned, count + "/" + totalCount));
            }
        }
        showRoHiddenDown();
    }

    public class CustomerPageAdapter extends FragmentPagerAdapter {
        protected final FragmentActivity mContext;
        protected final List<Class<?>> mFragments;
        public CustomerPageAdapter(FragmentActivity activity, List<Class<?>> fragmentClassList) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mFragments = fragmentClassList;
        }

        /**
         * Example: [All, Downloaded] plus add(Downloaded) removes the entry and appends it again,
         * so the count stays 2.
         */
        public void add(Class<?> clazz) {
            if (mFragments.contains(clazz)) {
                mFragments.remove(clazz);
            }
            mFragments.add(clazz);
            notifyDataSetChanged();
        }
        @Override        public int getCount() {
            return mFragments.size();
        }
        @Override        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // each page receives the activity's extras bundle as arguments.
            return Fragment.instantiate(mContext, mFragments.get(position).getName(),bundle);
        }
    }

    /**
     * Visibility of the download button and the downloaded tab depends only on the privilege
     * check, and is applied again on each count report.
     */
    public void showRoHiddenDown() {
        if (TodayVisitManagerActivity.isHaveDownloadPrivileges()) {
            btnRight.setVisibility(View.VISIBLE);
            btnHaveDoneCustomer.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.GONE);
            btnHaveDoneCustomer.setVisibility(View.GONE);
        }
    }

}
