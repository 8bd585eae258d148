/*
 * Hosts a two-tab visit screen whose pages are an online and an offline customer fragment, held in
 * a swipeable pager and mirrored by a radio-button tab bar. The work template that drives the
 * title and options is parsed once from a JSON intent extra and cached. Tab clicks move the pager,
 * and page changes check the matching tab and tell that page's fragment it was selected. A header
 * button opens the nearby-customer list when the device is online and no visit is left unfinished.
 * A QR scan with a customer ID hands that ID to the online fragment and switches to its page.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.ViewPagerEx;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromRouteVisitActivity;

public class WorkType04MainVisitActivity extends VSfaBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "WorkType04MainVisitActivity";
    private ViewPagerEx mViewPager;
    private ImageButton imgBtnAdd;
    private RadioButton btnOffLine;
    private RadioButton btnOnLine;
    private RadioGroup radioGroup;
    private ManagerDownPagerAdapter mManagerDownPagerAdapter;
    private int mSelectPageIndex = 0;
    private ImageButton imgBtnSearch;
    /**
     * Updates a tab label with a count for that page, e.g. position 0 with total 12 gives
     * "在线(12)"; positions other than 0 and 1 change nothing.
     */
    public void changeTitleBarCount(int position, int total) {
        if(position == 0) {
            btnOnLine.setText("在线" + "(" + total + ")");
        } else if(position == 1) {
            btnOffLine.setText("离线" + "(" + total + ")");
        }
    }

    /**
     * Built lazily by getLastWorkStepState and then reused for the activity's lifetime.
     */
    private WorkStepState mWorkStepState;

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Page order is fixed here: index 0 is the online page and index 1 the offline page, matching
     * the radio children and the ids in onCheckedChanged.
     */
    private List<Class<?>> getFragmentClasses()
    {
        List<Class<?>> list = new ArrayList<>();
        list.add(WorkType04OnLineFragment.class);
        list.add(WorkType04OffLineFragment.class);
        return list;
    }

    /**
     * Prefers a fragment already in the fragment manager whose int argument under that key equals
     * the position. The default of -1 keeps fragments without the key from matching page 0 or 1.
     * Only when none matches does it ask the adapter for the item.
     */
    private VSfaBaseFragment getFragmentInstance(int position)
    {
        for(Fragment fragmentNow : getSupportFragmentManager().getFragments()) {
            if(fragmentNow.getArguments().getInt("ManagerDownPagerAdapter每一个fragmnt当前位置", -1) == position)
            {
                return (VSfaBaseFragment)fragmentNow;
            }
        }
        return (VSfaBaseFragment)mManagerDownPagerAdapter.getItemAndCache(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_type_04_visit);
        initView();

        //在可以Visiable时执行
        ViewUtils.runOnSizeReady(radioGroup, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                onPageSelected(0);
                return true;
            }
        });
    }

    private WorkStepState getLastWorkStepState()
    {
        if(mWorkStepState != null)
        {
            return mWorkStepState;
        }
        // The step state is keyed by the template's TID, so the template must be parseable before
        // the first add-button check.
        return mWorkStepState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());
    }

    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        if(mMS137_WorkTemplateEntity==null)
        {
            // Parsed only on the first call, then cached in the field.
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        if(mMS137_WorkTemplateEntity==null)
        {
            // Failing fast here means every caller can rely on a non-null template.
            throw new RuntimeException("理论上此模块必须从多入口配置打开,可是现在却拿不到MS137WorkTemplate表配置");
        }
        return mMS137_WorkTemplateEntity;
    }

    private void initView() {
        getView(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(getMS137_WorkTemplateEntity().getWorkTemplateName());
        imgBtnAdd = getImageButton(R.id.imgBtnAdd);
        imgBtnAdd.setOnClickListener(this);
        // The add button exists only for roles with customer-add permission.
        imgBtnAdd.setVisibility(MenuPermissionConfig.isCurrentRoleHadCustomerAddPermission() ? View.VISIBLE:View.GONE);
        btnOffLine = getRadioButton(R.id.btnOffLine);
        btnOnLine = getRadioButton(R.id.btnOnLine);
        imgBtnSearch = getImageButton(R.id.imgBtnSearch);
        imgBtnSearch.setImageResource(R.drawable.ic_qrcode_scan);

        imgBtnSearch.setVisibility(View.VISIBLE);
        imgBtnSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });

        if(imgBtnAdd.getVisibility()==View.GONE)
        {
            // With the add button gone, the scan button's right margin is zeroed.
            ViewUtils.setMarginRight(imgBtnSearch, 0);
        }

        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        mViewPager = (ViewPagerEx)getView(R.id.viewPager);
        // With a limit equal to the page count (2), both fragments stay alive, so
        // getFragmentInstance and the scan handler can usually find them in the fragment manager.
        mViewPager.setOffscreenPageLimit(getFragmentClasses().size());
        mViewPager.setAdapter(mManagerDownPagerAdapter = new ManagerDownPagerAdapter(this, getFragmentClasses()));
        mViewPager.addOnPageChangeListener(this);

        // This template option hides the tab bar and disables swiping, which leaves the user on
        // the online page.
        if(getMS137_WorkTemplateEntity().getConfigObjectAsObject().isDisableOfflineListAndHideTabBar())
        {
            radioGroup.setVisibility(View.GONE);
            mViewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.btnOffLine:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.btnOnLine:
                mViewPager.setCurrentItem(0, true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.imgBtnAdd:
                // Adding a store needs the network, so the check runs before anything else.
                if(!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.makeTextAndShowLong("离线时不能进行门店新增操作");
                    return;
                }
                // A recorded last-visit customer ID means a visit is still open, so a dialog
                // naming that customer is shown and navigation is blocked.
                if(null != getLastWorkStepState()
                        && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID()))
                {
                    AlertDialogActivity.showOkMessageBox(this, (Integer) R.string.info_ExistUnFinishedVisitTitle
                            , getString(R.string.info_ExistUnFinishedWorkMsg, getLastWorkStepState().getLastVisitCustomerName()));
                    return;
                }
                Intent intent = new Intent(this, CustomerListNearbyFromRouteVisitActivity.class);
                // The activity's own arguments are passed on to the nearby-customer list.
                intent.putExtras(BundleHelper.getArgs(this));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
        // Records the current page index.
        mSelectPageIndex = position;
        final VSfaBaseFragment fragmentNow = getFragmentInstance(position);
        if(fragmentNow != null) {
            if (fragmentNow.isVisible()) {
                LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentNow.hashCode()), "Now=", fragmentNow.getClass().getSimpleName(), "performPageSelected", "isVisible=true");
                fragmentNow.performPageSelected();
            } else {
                LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentNow.hashCode()), "fragmentNow=", fragmentNow.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "当前界面居然还不可见?!");
                //将Selected()推迟到可见时执行
                getWindow().getDecorView().postDelayed(new Runnable() {
                    int totalCount = 1;

                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentNow.hashCode()), "Now=", fragmentNow.getClass().getSimpleName(), "performPageSelected", "isVisible=true", "经过等待终于等到界面可见了", "totalCount=", totalCount);
                            fragmentNow.performPageSelected();
                        } else {
                            if (totalCount++ <= 5) {
                                LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentNow.hashCode()), "Now=", fragmentNow.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "界面还是不可见,继续等待", "totalCount=", totalCount);
                                // Posting this same Runnable keeps totalCount across retries.
                                getWindow().getDecorView().postDelayed(this, totalCount * 100);
                            } else {
                                LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentNow.hashCode()), "Now=", fragmentNow.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "等了3次界面还是不可见!!!", "totalCount=", totalCount);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void onScanClick() {
        Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
        // The result is delivered through a callback instead of onActivityResult.
        startActivityForResult(openCameraIntent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                // The first callback argument is compared to RESULT_OK, so cancelled scans or
                // scans without data are ignored.
                if(requestCode == Activity.RESULT_OK && data != null) {
                    String qrText = QrScanHelper.onResult(0,requestCode,data);
                    QRCode.QRData qrData = QRCode.getQRDataFromJSON(qrText);
                    // Text that does not parse to QR data is dropped silently; only a parsed code
                    // without a customer ID gets the toast.
                    if(null == qrData) return;
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(qrData.CustomerID))
                    {
                        ToastEx.show("无效的门店二维码");
                        return;
                    }

                    // The first online fragment found receives the customer ID, and the pager then
                    // moves to that fragment's page. If no online fragment exists, the scan result
                    // is discarded.
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for(int i = 0, count = fragmentList.size();i<count;i++)
                    {
                        Fragment fragment = fragmentList.get(i);
                        if(fragment instanceof WorkType04OnLineFragment)
                        {
                            WorkType04OnLineFragment fragmentNow = (WorkType04OnLineFragment)fragment;
                            fragmentNow.startDownloadByCustomerIdAsync(qrData.CustomerID);
                            // The target index is looked up in the page list rather than
                            // hard-coded, so it follows any change in page order.
                            mViewPager.setCurrentItem(getFragmentClasses().indexOf(WorkType04OnLineFragment.class), true);
                            return;
                        }
                    }
                }
            }
        });
    }
}
