/*
 * Shows two pages in a ViewPager, with a RadioGroup acting as tabs and both kept in step in either
 * direction. The title names the work template parsed from the launching intent's JSON. Each page
 * change tells the previously shown fragment it was unselected and the new one it was selected.
 * Child fragments can set a flag that makes the back press return RESULT_OK with the launching
 * intent.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

public class ManagerDownByOrganizationActivity extends VSfaBaseActivity implements
        RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private RadioGroup radioGroup;
    private ViewPager mViewPager;
    private ManagerDownPagerAdapter mViewPageAdapter;
    /**
     * Index of the page last reported as selected; it starts at 0, matching the pager's first
     * page.
     */
    private int LastPageSelectedIndex;
    /**
     * Only set from outside through setIsHaveAddDownNewOrDeleteOrganzation, and only read when
     * back is pressed.
     */
    private boolean mIsAddNewOrDeleteOrg = false;

    /**
     * The list order sets the page indexes (0 and 1), which must line up with the radio ids in
     * onCheckedChanged and with the child order used by getChildAt in onPageSelected.
     */
    private List<Class<?>> getFragmentClasses() {
        List<Class<?>> list = new ArrayList<>();
        list.add(ManagerDownFragment.class);
        list.add(ManagerSelectOrganizationDownFragment.class);
        return list;
    }

    @Override
    public void onBackPressed() {
        // Without the flag no result is set here, so a caller that started this for a result sees
        // RESULT_CANCELED unless something else set one.
        if (mIsAddNewOrDeleteOrg) {
            setResult(RESULT_OK, getIntent());
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Other ids fall through and leave the pager unchanged.
        switch (checkedId) {
            case R.id.btnDown:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.btnOraganization:
                mViewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_organization_down);
        getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MS137_WorkTemplateEntity mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        getTextView(R.id.txvTitle).setText(String.format("离线下载管理(%s)", mMS137_WorkTemplateEntity == null ? null : mMS137_WorkTemplateEntity.getWorkTemplateName()));
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        mViewPager = (ViewPager) getView(R.id.viewPager);
        // The limit equals the page count (2), so the pager keeps every page's fragment alive
        // rather than destroying the off-screen one.
        mViewPager.setOffscreenPageLimit(getFragmentClasses().size());
        mViewPager.setAdapter(mViewPageAdapter = new ManagerDownPagerAdapter(this, getFragmentClasses()));
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int lastPageSelectedIndex = this.LastPageSelectedIndex;
        if (lastPageSelectedIndex != position) {
            VSfaBaseFragment fragment = mViewPageAdapter.getFragmentInstance(lastPageSelectedIndex);
            if (fragment != null) {
                fragment.performPageUnSelected();
            }
        }
        final VSfaBaseFragment fragmentNow = mViewPageAdapter.getFragmentInstance(position);
        if (fragmentNow != null) {
            // A fragment that is not yet visible is polled every 1 ms on the decor view until it
            // becomes visible, and then it gets performPageSelected once.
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
        this.LastPageSelectedIndex = position;

        // The listener is detached first so that checking the button does not call
        // onCheckedChanged and set the page again.
        radioGroup.setOnCheckedChangeListener(null);
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /***
     * 设置用户是否下载 或者删除组织
     *
     * @param IsHaveAddDownOrDeletAorganzation
     */
    public void setIsHaveAddDownNewOrDeleteOrganzation(boolean IsHaveAddDownOrDeletAorganzation) {
        // Called by the fragments after they delete an organization or add one to the list.
        mIsAddNewOrDeleteOrg = IsHaveAddDownOrDeletAorganzation;
    }
}
