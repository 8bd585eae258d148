/*
 * Hosts a two-page pager, an offline list at index 0 and an online list at index 1, kept in step
 * with the title-bar radio group. Checking a radio button moves the pager, and selecting a page
 * checks the matching button and tells that page's fragment it was selected. The work template is
 * parsed once from a JSON intent extra and supplies the title and the TID that keys the
 * unfinished-visit state. The add button opens the customer-add screen only when a network is
 * available and no visit is still open. A scanned QR code hands its customer ID to the online
 * page, which the pager then shows.
 */
package net.fentalio.vsfa.v104v.work.type04;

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

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerDynamicAddActivity;
import net.fentalio.vsfa.v104v.work.WorkStepState;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;

public class WorkType04MainVisitActivity extends VSfaBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private ImageButton imgBtnAdd;
    private ImageButton imgBtnSearch;
    private RadioGroup radioGroup;
    private RadioButton btnOffLine;
    private RadioButton btnOnLine;
    private int mSelectPageIndex = 0;

    private ManagerDownPagerAdapter mManagerDownPagerAdapter;

    /**
     * Fragments report their item counts here; position 0 rewrites the offline label, 1 the online
     * label, and any other position is ignored, so position 1 with count 5 shows the online label
     * followed by "(5)".
     */
    public void changeTitleBarCount(int position, int count) {
        if (position == 0) {
            btnOffLine.setText("离线(" + count + ")");
        } else if (position == 1) {
            btnOnLine.setText("在线(" + count + ")");
        }
    }

    /**
     * The list order fixes the page index, and the radio group's child order, onCheckedChanged and
     * the cast in onScanClick all assume offline first and online second.
     */
    private List<Class<?>> getFragmentClasses() {
        List<Class<?>> classes = new ArrayList<>();
        classes.add(WorkType04OffLineFragment.class);//index0
        classes.add(WorkType04OnLineFragment.class);//index1
        return classes;
    }

    /**
     * Fragments the manager already holds, including ones restored by the system, are matched by
     * the index stored in their arguments (-1 when absent); the adapter is asked to create and
     * cache a fragment only when none matches.
     */
    private VSfaBaseFragment getFragmentInstance(int index) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            int fragmentIndex = fragment.getArguments().getInt("ManagerDownPagerAdapter每一个fragmnt当前位置", -1);
            if (fragmentIndex == index) {
                return (VSfaBaseFragment) fragment;
            }
        }
        return (VSfaBaseFragment) mManagerDownPagerAdapter.getItemAndCache(index);
    }

    private WorkStepState mWorkStepState;

    /**
     * Built on first use from the template TID and then reused for the rest of the activity's
     * life.
     */
    private WorkStepState getLastWorkStepState() {
        if (mWorkStepState != null) return mWorkStepState;
        return mWorkStepState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());
    }

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Parsed from the intent extra only on the first call; a missing or unparsable extra throws,
     * so the title set in initView fails at once when the screen is opened without a template.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        if (mMS137_WorkTemplateEntity == null) throw new RuntimeException("理论上此模块必须从多入口配置打开,可是现在却拿不到MS137WorkTemplate表配置");
        return mMS137_WorkTemplateEntity;
    }

    private void initView() {
        // 标题按钮
        getView(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(getMS137_WorkTemplateEntity().getWorkTemplateName());

        imgBtnAdd = getImageButton(R.id.imgBtnAdd);//标题+号
        imgBtnAdd.setOnClickListener(this);
        // The add button appears only when the system menu configuration grants operation "01" on
        // menu "MD01".
        imgBtnAdd.setVisibility(VSfaConfig.getSystemMenuIsHaveOperationKey("MD01", "01") ? View.VISIBLE : View.GONE);

        btnOffLine = getRadioButton(R.id.btnOffLine);//离线
        btnOnLine = getRadioButton(R.id.btnOnLine);//在线

        imgBtnSearch = getImageButton(R.id.imgBtnSearch);//标题扫码
        imgBtnSearch.setImageResource(R.drawable.ic_qrcode_scan);
        imgBtnSearch.setVisibility(View.VISIBLE);
        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });

        // With the add button gone, the scan button's right margin is cleared so it sits at the
        // edge of the title bar.
        if (imgBtnAdd.getVisibility() == View.GONE) {
            ViewUtils.setMarginRight(imgBtnSearch, 0);
        }

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        mViewPager = (ViewPager) getView(R.id.viewPager);
        // An offscreen limit equal to the page count (2) keeps both fragments created while the
        // other page is shown.
        mViewPager.setOffscreenPageLimit(getFragmentClasses().size());
        mManagerDownPagerAdapter = new ManagerDownPagerAdapter(this, getFragmentClasses());
        mViewPager.setAdapter(mManagerDownPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btnOffLine://离线
                // The pager's onPageSelected then checks this same button again, which does not
                // fire this listener a second time because the checked id is unchanged.
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.btnOnLine://在线
                mViewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft://返回
                this.onBackPressed();
                break;
            case R.id.imgBtnAdd:
                if (!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.makeTextAndShowLong("离线时不能进行门店新增操作");
                    return;
                }
                // A customer ID left in the step state means a visit is still open, so its
                // customer is named in a message instead of opening the add screen; otherwise all
                // current extras, including the template JSON, go to the add screen.
                if ((getLastWorkStepState() != null) && !TextUtils.isEmpty(getLastWorkStepState().getLastVisitCustomerID())) {
                    AlertDialogActivity.showOkMessageBox(this, R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, getLastWorkStepState().getLastVisitCustomerName()));
                } else {
                    Intent intent = new Intent(this, CustomerDynamicAddActivity.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.work_type_04_visit);
        initView();
    }

    /**
     * Checks the radio child at the same position, then calls performPageSelected on the page's
     * fragment, at once if it is visible or else by re-posting a check every 1 ms until it becomes
     * visible.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        mSelectPageIndex = position;

        final VSfaBaseFragment fragmentNow = getFragmentInstance(position);
        if (fragmentNow != null) {
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();
            } else {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();
                        } else {
                            getWindow().getDecorView().postDelayed(this, 1);
                        }
                    }
                }, 1);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Opens the scanner; on a successful result the scan text is turned into QR data, and a null
     * result or a blank customer ID stops the flow, the blank case with a toast.
     */
    private void onScanClick() {
        startActivityForResult(new Intent(mContext, CaptureActivity.class), new AvoidOnActivityResultListener(){
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != RESULT_OK) return;
                QRCode.QRData qrData = QRCode.getQRDataFromJSON(QrScanHelper.onResult(0, resultCode, data));
                if (qrData == null) return;
                if (TextUtils.isEmptyOrOnlyWhiteSpace(qrData.CustomerID)) {
                    ToastEx.show("无效的门店二维码");
                    return;
                }

                ((WorkType04OnLineFragment) getFragmentInstance(1)).startDownloadByCustomerIdAsync(qrData.CustomerID);
                mViewPager.setCurrentItem(1, true);
            }
        });

    }
}
