/*
 * Hosts today's visit screen: a ViewPager of customer-list fragments for planned, unplanned and,
 * when customers are downloaded and the role has the download menu, downloaded customers. A
 * RadioGroup of tabs is kept in step with the pager. Checking a tab moves the pager, and a page
 * change checks the matching tab, with the group listener detached during the change so the two
 * don't call each other. On resume the activity starts a location request with GPS disabled, sends
 * each fix to the fragments, and stops the request once all of them accept it, or on pause. The
 * title shows the selected route and the current visitor type, and the right button opens customer
 * download only when no visit is left unfinished.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v102v.customer.CustomerDownloadOnlineSettingActivity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.LastVisitState;

public class TodayVisitManagerActivity extends VSfaBaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener,View.OnClickListener,LocationReceivedListener
{
    private Button btnRight;
    private ViewPager mViewPager;
    private RadioGroup mTabGroup;
    protected RadioButton btnPlanned;
    private RadioButton btnHaveDownCustomer;
    protected RadioButton btnUnPlanned;
    protected TextView txvTitle;
    private View mNewCustomerItemView;

    private VisitPageAdapter pagePadater;
    /**
     * The adapter keeps this same list object, so its add and remove calls change this list too.
     */
    protected ArrayList<Class<?>> mStepFragmentClasses;
    /**
     * Used only as an intent extra key; when the extra is present, the screen opens on the
     * unplanned page.
     */
    public static final String INTENT_EXTRA_KEY_NEW_CUSTOMER_ID = "由新增客户传递的客户ID以便直接拜访";
    private BaiduLocation mBaiduLocation;
    /**
     * Set when any fragment rejects a location fix, which keeps the location request open;
     * onResumeNow resets it.
     */
    private boolean isUnFinishedUpdateCurrentLocation = false;

    /**
     * Builds the list once with only two pages; readFromSharesInfo appends the downloaded page
     * later when it applies.
     */
    protected ArrayList<Class<?>> getStepFragmentClasses()
    {
        if (mStepFragmentClasses != null) { return mStepFragmentClasses; }
        mStepFragmentClasses = new ArrayList<Class<?>>();
        mStepFragmentClasses.add(CustomerListFragment_Planned.class);
        mStepFragmentClasses.add(CustomerListFragment_UnPlanned.class);
        return mStepFragmentClasses;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any started activity, including the download settings started with request
        // code 0, trigger a fresh check of downloaded customers; the request and result codes are
        // not inspected.
        readFromSharesInfo();
    }

    //RadioGroup的监听
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Tab-to-page mapping is 0 planned, 1 unplanned, 2 downloaded; it matches the pager
        // because add always places the downloaded class last.
        switch (checkedId)
        {
            case R.id.btnPlanned:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.btnUnPlanned:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.btnHaveDownCustomer:
                mViewPager.setCurrentItem(2, true);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft://返回
                this.onBackPressed();
                break;
            case R.id.btnRight://下载客户
                LastVisitState lastState = new LastVisitState();
                String customerId = lastState.getLastVisitCustomerID();
                String customerType = lastState.getLastVisitCustomerType();
                boolean isOutline = lastState.getLastVisitCustomerIsOutLine();
                // Download is blocked while LastVisitState still holds both a customer ID and a
                // customer type for an unfinished visit.
                if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(customerType)) {
                    //存在未完成的拜访,不允许下载
                    AlertDialogActivity.showOkMessageBox(this,
                            R.string.info_ExistUnFinishedVisitTitle,
                            getString(R.string.info_ExistUnFinishedVisitMsg,
                                    lastState.getLastVisitCustomerName(),
                                    isOutline ? getString(R.string.label_text_OutLine) : getString(R.string.label_text_InLine)));
                } else {
                    //允许下载
                    Intent myIntent = new Intent(this, CustomerDownloadOnlineSettingActivity.class);
                    startActivityForResult(myIntent, 0);
                }
                break;
            case R.id.txvTitle://切换拜访类别
                // With fewer than two visitor types there is nothing to switch to, so no popup is
                // shown.
                if(VSfaConfig.getVisitorTypes().size() < 2) {
                    return;
                }
                DropDownListPopupWindow.show(txvTitle, VSfaConfig.getVisitorTypes(), new DropDownListPopupWindow.DropDownListPopupWindowListener()
                {
                    @Override
                    public void onDropDownItemSelected(View itemView, KeyValueEntity itemEntity)
                    {
                        VSfaConfig.setCurrentVisitorType(itemEntity);
                        refreshTitle();
                    }

                    @Override
                    public int getPopupWindowWidth(View parent)
                    {
                        // Makes the popup two thirds of the title width; for example, a 300 px
                        // title gives a 200 px popup.
                        return parent.getWidth() / 3 * 2;
                    }

                    @Override
                    public int getPopupWindowHorizontalOffset(View parent)
                    {
                        // Offsets the popup by left + width/6 using integer division; with a 300
                        // px title at left 0 the offset is 50, which centres the 200 px popup.
                        return parent.getLeft() + parent.getWidth() / 3 / 2;
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.today_visit);

        //如果登录用户为车销，但是未出车或缺少客户数据的情况，则不继续初始化界面
        if (MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(this))
        {
            // Leaves the views unwired, so mBaiduLocation stays null and onResumeNow skips the
            // location request.
            return;
        }
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        txvTitle = (TextView)this.findViewById(R.id.txvTitle);
        txvTitle.setOnClickListener(this);

        btnRight = (Button)this.findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_text_DownLoad);
        // Hidden at start because page 0 is the planned list; onPageSelected shows the button on
        // later pages.
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewPager1);
        mViewPager.setOnPageChangeListener(this);
        // Keeping every page alive means every fragment exists to receive location fixes and
        // refreshes.
        mViewPager.setOffscreenPageLimit(getStepFragmentClasses().size());
        pagePadater = new VisitPageAdapter(this, getStepFragmentClasses());
        mViewPager.setAdapter(pagePadater);

        mTabGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);

        btnHaveDownCustomer = ((RadioButton) this.findViewById(R.id.btnHaveDownCustomer));
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        // Runs the location request with GPS turned off; error toasts appear only when the
        // GPS-detail setting is on.
        mBaiduLocation.setEnableGps(false);

        btnPlanned = ((RadioButton) this.findViewById(R.id.btnPlanned));
        btnUnPlanned = ((RadioButton) this.findViewById(R.id.btnUnPlanned));

        //读取是否存在已下载客户
        readFromSharesInfo();

        if (getIntent().hasExtra(INTENT_EXTRA_KEY_NEW_CUSTOMER_ID)) {
            mViewPager.setCurrentItem(1, false);
        }

        // May finish the activity when no visitor types are configured.
        refreshTitle();
    }
    public static boolean isHaveDownloadPrivileges(){
        return MenuPermissionConfig.isCurrentRoleHaveMenu("KHXZ01");
    }

    //当前页发生变化
    @Override
    public void onPageSelected(int position)
    {
        //切换选中项时暂时移除监听,避免再次切换页面
        mTabGroup.setOnCheckedChangeListener(null);
        switch (position)
        {
            case 0:
                mTabGroup.check(R.id.btnPlanned);
                // The planned page never shows the download button, the unplanned page shows it
                // only with download privilege, and the downloaded page always shows it.
                btnRight.setVisibility(View.GONE);
                break;
            case 1:
                mTabGroup.check(R.id.btnUnPlanned);
                showRoHiddenDownload();
                break;
            case 2:
                mTabGroup.check(R.id.btnHaveDownCustomer);
                btnRight.setVisibility(View.VISIBLE);
                break;
        }
        mTabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    class VisitPageAdapter extends FragmentPagerAdapter
    {
        private final FragmentActivity mContext;
        private final List<Class<?>> mFragments;

        public VisitPageAdapter(FragmentActivity context, List<Class<?>> arrayList)
        {
            super(context.getSupportFragmentManager());
            mContext = context;
            mFragments = arrayList;
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }

        /**
         * Both methods notify the pager after changing the list; add first removes an existing
         * entry and then appends it, so a class never appears twice.
         */
        public void remove(Class<?> fragment) {
            if (mFragments.contains(fragment)) {
                mFragments.remove(fragment);
            }
            notifyDataSetChanged();
        }

        public void add(Class<?> fragment) {
            if (mFragments.contains(fragment)) {
                mFragments.remove(fragment);
            }
            mFragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page fragment receives the activity's intent extras as its arguments, which is
            // how the new-customer ID reaches it.
            return Fragment.instantiate(mContext, mFragments.get(position).getName(), getIntent().getExtras());
        }
    }

    @Override
    protected void onPause()
    {
        // Stops location updates while paused; onResumeNow starts them again.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object from, LocationEx location)
    {
        if (VSfaConfig.getIsGpsDetail()) {
            ToastEx.show(R.string.info_refresh_current_location);
        }
        List<Fragment> existsFragments = getSupportFragmentManager().getFragments();
        if (null != existsFragments) {
            for (Fragment existsFragment : existsFragments) {
                if (existsFragment == null) {
                    continue;
                }
                // Casts every non-null fragment to CustomerListFragment_Planned; if any fragment
                // returns false, the update is marked unfinished.
                CustomerListFragment_Planned customerListFragment_standard = (CustomerListFragment_Planned) existsFragment;
                if (!customerListFragment_standard.onReceivedValidLocation(location)) {
                    isUnFinishedUpdateCurrentLocation = true;
                }
            }
        }
        // Keeps the request open while any fragment has not accepted a fix, so a later fix can try
        // again.
        if (!isUnFinishedUpdateCurrentLocation) {
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    @Override
    protected void onResumeNow()
    {
        // Skipped when onCreate returned early or when the lessee configuration hides GPS.
        if (mBaiduLocation != null && !CM01_LesseeCM.getGPSIsHidden()) {
            isUnFinishedUpdateCurrentLocation = false;

            GPSConfigEntity gpsConfigEntity = new GPSConfigEntity();
            mBaiduLocation.beginGetLocation(gpsConfigEntity.getBasePrecision(), this);
        }
    }

    @Override
    protected void onWindowFirstShowed() {
        // Opens the context menu for the item view set through setNewCustomerItemView once the
        // window first appears.
        if (mNewCustomerItemView != null) {
            openContextMenu(mNewCustomerItemView);
        }
    }

    public void setNewCustomerItemView(View newCustomerItemView) {
        mNewCustomerItemView = newCustomerItemView;
    }

    public void readFromSharesInfo()
    {
        if(isHaveDownloadPrivileges()) {
            List<CustomerEntity> downloadList = InterfaceDownCustomer.getInstance().getDownloadedCustomers();
            // With nothing downloaded, first leaves page 2 if it is showing, then hides the tab,
            // drops the page and lowers the offscreen limit to the remaining page count.
            if (downloadList.isEmpty()) {
                if (mViewPager.getCurrentItem() > 1) {
                    mViewPager.setCurrentItem(1, true);
                }
                btnHaveDownCustomer.setVisibility(View.GONE);
                //从队列中移除”已下载“界面
                pagePadater.remove(CustomerListFragment_Downloaded.class);
                mViewPager.setOffscreenPageLimit(pagePadater.getCount());
            } else {
                btnHaveDownCustomer.setVisibility(View.VISIBLE);
                // The tab label includes the number of downloaded customers.
                btnHaveDownCustomer.setText(TextUtils.getString(R.string.label_HaveDown, downloadList.size()));
                //当列表中有数据，动态将“已下载”界面加入队列中
                pagePadater.add(CustomerListFragment_Downloaded.class);
                mViewPager.setOffscreenPageLimit(pagePadater.getCount());
            }
            refreshAllFragments();
        }else{
            btnRight.setVisibility(View.GONE);
            btnHaveDownCustomer.setVisibility(View.GONE);
        }
    }

    /**
     * Logs and skips any fragment that fails the cast or throws while refreshing, so the remaining
     * fragments still refresh.
     */
    private void refreshAllFragments() {
        List<Fragment> existsFragments = getSupportFragmentManager().getFragments();
        if (existsFragments == null || existsFragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : existsFragments) {
            try {
                CustomerListFragment_Planned customerListFragmentPlanned = (CustomerListFragment_Planned) fragment;
                customerListFragmentPlanned.refreshFragment();
            } catch (Exception e) {
                LogEx.e(this.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Builds the title as route, "（", visitor type, then a '?' shown as a down-arrow image when
     * there are several types, then "）"; the first pieces are inserted at position 0 in reverse
     * order.
     */
    protected void refreshTitle() {
        if (VSfaConfig.getVisitorTypes().isEmpty()) {
            ToastEx.makeTextAndShowLong(this.getString(R.string.info_WithoutCallerTypeCannotVisit));
            finish();
            return;
        }
        SpannableStringBuilder title = new SpannableStringBuilder();
        if (VSfaConfig.getVisitorTypes().size() > 1) {
            title.append('?');
            title.setSpan(new ImageSpan(this, R.drawable.ic_spinner_down, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Inserting at the front shifts the existing ImageSpan along with its '?', so the arrow
        // stays after the type name.
        title.insert(0, VSfaConfig.getCurrentVisitorTypeName());
        title.insert(0, "（");

        //线路放置在最左侧
        title.insert(0, MS20_Route_Entity.Dao.getCurrentVisitRouteName(CustomerListFragment_RouteSelected.getState().getTodaySelectedRouteId()));
        title.append('）');
        txvTitle.setText(title);
    }

    public void showRoHiddenDownload() {
        if(isHaveDownloadPrivileges()) {
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.GONE);
        }
    }
}
