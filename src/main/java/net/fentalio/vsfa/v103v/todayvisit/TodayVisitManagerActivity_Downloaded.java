/*
 * Hosts a two-page swipe screen for visiting customers: a downloaded-customer list and a customer
 * map, with a radio tab bar kept in step with the pager and a title that can switch the current
 * visitor type. onCreate wires the views and builds VisitPageAdapter over the list from
 * getStepFragmentClasses, and the adapter edits that list in place. readFromSharesInfo reshapes
 * the pages by whether any customers have been downloaded, and runs again whenever a started
 * activity returns. onResumeNow starts a location request, onReceivedValidLocation hands the fix
 * to any live CustomerMapFragment, and onPause closes the request. The activity's intent, and so
 * the arguments each page receives, always carries the INTENT_EXTRA_KEY_BOL_IS_MNZGJH flag set to
 * true.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v102v.customer.CustomerDownloadOnlineSettingActivity;
import net.fentalio.vsfa.v104v.work.LastVisitState;

@Deprecated
public class TodayVisitManagerActivity_Downloaded extends VSfaBaseActivity implements
        ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener
        ,LocationReceivedListener
{

    /************由新增客户传递的客户ID以便直接拜访*************/
    public static final String INTENT_EXTRA_KEY_NEW_CUSTOMER_ID = "由新增客户传递的客户ID以便直接拜访";

    public static final String INTENT_EXTRA_KEY_BOL_IS_MNZGJH = "判断是否为给蒙牛定制的主管检核的功能";
    /**
     * Returns the launching intent with the boolean flag under INTENT_EXTRA_KEY_BOL_IS_MNZGJH
     * forced to true; the key is written as a literal equal to that constant, so every caller of
     * getIntent, VisitPageAdapter.getItem included, sees the flag.
     */
    @Override
    public Intent getIntent() {
        final Intent localIntent=super.getIntent();
        @SuppressWarnings("UnnecessaryLocalVariable")
        final Intent newIntent=localIntent!=null?localIntent:new Intent();
        newIntent.putExtra("判断是否为给蒙牛定制的主管检核的功能",true);
        return newIntent;
    }

    /***********拜访标题*********/
    protected TextView txvTitle;
    /*********刷新按钮**********/
    private Button btnRight;
	
	/**********步骤Fragment 集合**********/
    protected ArrayList<Class<?>> mStepFragmentClasses;
    /**
     * Builds the list lazily on first call and returns the same mutable list afterwards;
     * VisitPageAdapter keeps this very list, so its add and remove calls change what later calls
     * return and what setOffscreenPageLimit is given.
     */
    protected ArrayList<Class<?>> getStepFragmentClasses()
    {
        if(mStepFragmentClasses == null)
        {
            mStepFragmentClasses = new ArrayList<Class<?>>();
            mStepFragmentClasses.add(CustomerListFragment_DownloadedTemp.class);//1.今日拜访列表界面
            mStepFragmentClasses.add(CustomerMapFragment.class);//2.地图界面
        }
        return mStepFragmentClasses;
    }

    /****************ViewPager********************/
    private ViewPager mViewPager;
    private VisitPageAdapter pagePadater;
    /****************ViewPager********************/

    private RadioGroup mTabGroup;


    /**
     * Re-checks downloaded customers after any result, such as the return from the download
     * settings screen, because a download can change which pages should exist.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
			
        readFromSharesInfo();
    }

    /**
     * Maps each tab to a pager index with a smooth scroll; onPageSelected detaches this listener
     * while it checks tabs, so those checks do not come back here.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        switch (checkedId)
        {
            case R.id.btnPlanned:
                mViewPager.setCurrentItem(0,true);
                break;
            case R.id.btnHaveDownCustomer:
                mViewPager.setCurrentItem(2,true);
                break;
            case R.id.btnUnPlanned:
                mViewPager.setCurrentItem(1,true);
                break;
        }

    }

    @Override
    public void onPageScrolled(final int i, final float v, final int i2) {

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight://下载数据
                //若存在未完成的拜访则不允许下载数据
                final LastVisitState state = new LastVisitState();
                final String lastVisitCustomerID=state.getLastVisitCustomerID();
                final String lastVisitCustomerType=state.getLastVisitCustomerType();
                final boolean lastVisitCustomerIsOutLine = state.getLastVisitCustomerIsOutLine();
                if(!TextUtils.isEmpty(lastVisitCustomerID) && !TextUtils.isEmpty(lastVisitCustomerType))
                {
                    AlertDialogActivity.showOkMessageBox(this,
                            R.string.info_ExistUnFinishedVisitTitle,
                            getString(R.string.info_ExistUnFinishedVisitMsg
                                    , state.getLastVisitCustomerName()
                                    , lastVisitCustomerIsOutLine?getString(R.string.label_text_OutLine):getString(R.string.label_text_InLine)));
                }
                else
                {
                    // onActivityResult ignores request code 0 and simply reruns
                    // readFromSharesInfo.
                    startActivityForResult(new Intent(this, CustomerDownloadOnlineSettingActivity.class), 0);
                }
                break;
            case R.id.txvTitle:
                // With fewer than two visitor types there is nothing to choose, so a title click
                // does nothing.
                if(VSfaConfig.getVisitorTypes().size() < 2)
                {
                    return;
                }
                DropDownListPopupWindow.show(txvTitle, VSfaConfig.getVisitorTypes(), new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public int getPopupWindowHorizontalOffset(final View anchorView) {
                        // Offsets the popup by a sixth of the anchor width; with
                        // getPopupWindowWidth giving two thirds, the popup is centred, e.g. a 300
                        // px anchor gives left + 50 and width 200, leaving 50 px on each side.
                        return anchorView.getLeft() + anchorView.getWidth() / 3 / 2;
                    }

                    @Override
                    public int getPopupWindowWidth(final View anchorView) {
                        return anchorView.getWidth() / 3 * 2;
                    }

                    @Override
                    public void onDropDownItemSelected(final View anchorView,final KeyValueEntity entity) {
                        // Stores the chosen type, then redraws the title so it shows the new name.
                        VSfaConfig.setCurrentVisitorType(entity);
                        refreshTitle();
                    }
                });
                break;
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_visit_activity);

        //车销未出车或数据未下载时不再继续初始化
        if(MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(this))
        {
            // The layout is set but no listeners, pager or location object are created, so
            // mBaiduLocation stays null and onResumeNow skips its request.
            return;
        }

        findViewById(R.id.btnLeft).setOnClickListener(this);

        txvTitle=(TextView)findViewById(R.id.txvTitle);
        txvTitle.setOnClickListener(this);

        btnRight=(Button)findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_text_DownLoad);

        btnRight.setOnClickListener(this);

		
        mViewPager=(ViewPager)findViewById(R.id.viewPager1);
        mViewPager.setOnPageChangeListener(this);
        // A limit equal to the page count keeps every page alive, so CustomerMapFragment exists to
        // receive location fixes even when it is not shown; readFromSharesInfo resets the limit
        // after changing the list.
        mViewPager.setOffscreenPageLimit(getStepFragmentClasses().size());


        pagePadater=new VisitPageAdapter(this,getStepFragmentClasses());

        mViewPager.setAdapter(pagePadater);
        mTabGroup=(RadioGroup)findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);

        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        // GPS is disabled on this location object, and error toasts follow the detailed GPS
        // setting.
        mBaiduLocation.setEnableGps(false);

        btnPlanned = (RadioButton)findViewById(R.id.btnPlanned);
        btnUnPlanned = (RadioButton)findViewById(R.id.btnUnPlanned);

        // Runs before the new-customer check so the page list is settled before a page index is
        // chosen.
        readFromSharesInfo();

        // A customer ID passed on from customer creation opens the second page directly, without
        // animation.
        if (getIntent().hasExtra(INTENT_EXTRA_KEY_NEW_CUSTOMER_ID)) {
            mViewPager.setCurrentItem(1, false);
        }
        refreshTitle();

        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        findViewById(R.id.radioGroup1).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSelected(final int position) {
        // The listener is removed while checking the tab so that check() does not call
        // onCheckedChanged, which would set the pager item again; only pages 0 and 1 move the tab.
        mTabGroup.setOnCheckedChangeListener(null);
        switch (position)
        {
            case 0://今天拜访
                mTabGroup.check(R.id.btnPlanned);
                break;
            case 1://非计划拜访
                mTabGroup.check(R.id.btnUnPlanned);
                break;

        }
        mTabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(final int i) {

    }
    /**
     * Pager adapter that creates pages from a list of fragment classes shared with the activity;
     * add and remove edit that list and then notify the pager.
     */
    class VisitPageAdapter extends FragmentPagerAdapter
    {
	
        private final FragmentActivity      mContext;
        private final List<Class<?>>        mFragments;

        public VisitPageAdapter(final FragmentActivity mContext,final List<Class<?>> mFragments)
        {
            super(mContext.getSupportFragmentManager());
            this.mContext=mContext;
            this.mFragments=mFragments;
        }
        /**
         * An already present class is moved to the end instead of being listed twice, so after add
         * the list ends with that class.
         */
        public void add(final Class<?> fragmentClass)
        {
            if(mFragments.contains(fragmentClass))
            {
                mFragments.remove(fragmentClass);
            }
            mFragments.add(fragmentClass);
            notifyDataSetChanged();
        }
        public void remove(final Class<?> fragmentClass)
        {
            if(mFragments.contains(fragmentClass))
            {
                mFragments.remove(fragmentClass);
            }
            // Notifies even when the class was absent, so the pager recounts in either case.
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mFragments.size();
        }
        @Override
        public Fragment getItem(final int position) {
            // Each page gets the activity's extras as arguments, including the flag from
            // getIntent; the class is created by name through reflection, so each listed class
            // needs a public no-argument constructor.
            final Bundle bundle=getIntent().getExtras();
            return Fragment.instantiate(mContext,mFragments.get(position).getName(),bundle);
        }

    }

    private BaiduLocation mBaiduLocation;

    @Override
    protected void onPause() {
        // Closes the location request before pausing; onResumeNow opens a new one.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    /**
     * Toasts only in detailed GPS mode, then passes the fix to each live CustomerMapFragment among
     * the activity's fragments, skipping null entries, and closes the location request.
     */
    @Override
    public void onReceivedValidLocation(final Object sender, final LocationEx location) {
        if(VSfaConfig.getIsGpsDetail())
        {
            ToastEx.show(R.string.info_refresh_current_location);
        }
        final List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList != null)
        {
            for(final Fragment _item : fragmentList)
            {
                if(_item == null)
                {
                    continue;
                }
                isUnFinishedUpdateCurrentLocation = true;
                //更新地图界面的当前位置
                if(_item instanceof CustomerMapFragment)
                {
                    ((CustomerMapFragment) _item).setCurrentLocationEx(location);
                }
            }
        }

        if (!isUnFinishedUpdateCurrentLocation)
        {
            BaiduLocation.closeSilently(mBaiduLocation);
        }

        BaiduLocation.closeSilently(mBaiduLocation);
    }

    /**
     * Starts a location request on each resume unless CM01_LesseeCM says GPS is hidden or onCreate
     * stopped early; the flag is cleared first so the handler starts from a fresh state.
     */
    @Override
    protected void onResumeNow() {
        if(mBaiduLocation != null && !CM01_LesseeCM.getGPSIsHidden())
        {
            isUnFinishedUpdateCurrentLocation = false;
            GPSConfigEntity config = new GPSConfigEntity();
            // Accuracy comes from a new GPSConfigEntity's base precision, and this activity
            // receives the result.
            mBaiduLocation.beginGetLocation(config.getBasePrecision(), this);
        }
    }

    private boolean isUnFinishedUpdateCurrentLocation = false;

    /**
     * With no downloaded customers, the pager is moved back to index 1 if it was further along and
     * CustomerListFragment_Downloaded is removed; otherwise CustomerMapFragment is moved to the
     * end of the list. Either way the offscreen limit is reset to the new count.
     */
    public void readFromSharesInfo() {

        if(InterfaceDownCustomer.getInstance().getDownloadedCustomers().isEmpty())
        {
            if(mViewPager.getCurrentItem() > 1)
            {
                mViewPager.setCurrentItem(1,true);
            }
            pagePadater.remove(CustomerListFragment_Downloaded.class);
            mViewPager.setOffscreenPageLimit(pagePadater.getCount());
        }
        else
        {
            pagePadater.remove(CustomerMapFragment.class);
            pagePadater.add(CustomerMapFragment.class);
            mViewPager.setOffscreenPageLimit(pagePadater.getCount());
        }
    }

    private RadioButton btnPlanned;
    private RadioButton btnUnPlanned;
    /**
     * Builds the title as the label, a full-width opening bracket, the current visitor type name,
     * an arrow icon when more than one type exists, and a closing bracket; with no visitor types
     * at all it shows a message and closes the screen, since no visit can be made.
     */
    protected void refreshTitle()
    {
        if(VSfaConfig.getVisitorTypes().isEmpty())
        {
            ToastEx.makeTextAndShowLong(getString(R.string.info_WithoutCallerTypeCannotVisit));
            finish();
            return;
        }

        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(VSfaConfig.getVisitorTypes().size() > 1)
        {
            // A placeholder character carries the ImageSpan over range 0 to 1; inserting the
            // prefix at index 0 afterwards shifts that span along, so the icon ends up just before
            // the closing bracket.
            ssb.append('?');
            //用下拉箭头图标替换占位字符
            final ImageSpan span = new ImageSpan(this, R.drawable.ic_spinner_down, ImageSpan.ALIGN_BASELINE);
            ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.insert(0, getString(R.string.label_ZhuGuanJianHe) + "（" + VSfaConfig.getCurrentVisitorTypeName());
        ssb.append('）');
        txvTitle.setText(ssb);
    }

    /**
     * List page for this screen: every entry from the parent list is marked as not local, and
     * every activity it starts carries the same boolean flag as getIntent.
     */
    public static class CustomerListFragment_DownloadedTemp extends CustomerListFragment_Downloaded
    {
        @Override
        protected List<TodayVisitItemEntity> getEntitys() {
            List<TodayVisitItemEntity> list = super.getEntitys();
            for(final TodayVisitItemEntity item : list)
            {
                item.setLocalCustomer(false);
            }
            return list;
        }

        @Override
        public void startActivity(final Intent intent) {
            intent.putExtra("判断是否为给蒙牛定制的主管检核的功能",true);
            super.startActivity(intent);
        }
    }
}
