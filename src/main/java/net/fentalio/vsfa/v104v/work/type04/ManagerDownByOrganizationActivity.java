/*
 * Hosts a two-page ViewPager whose current page is kept in step with a radio group of tabs.
 * Checking a tab moves the pager, and swiping the pager checks the matching radio button. On each
 * page change, onPageSelected tells the previous fragment it lost selection and tells the new one
 * it gained it, waiting until the new one is visible. Fragments report an added or deleted
 * download through setIsHaveAddDownNewOrDeleteOrganzation, and that flag decides whether back
 * navigation returns RESULT_OK.
 */
package net.fentalio.vsfa.v104v.work.type04;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;

public class ManagerDownByOrganizationActivity extends VSfaBaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * The list order fixes the page indexes: 0 is the download list and 1 is the organization
     * picker. onCheckedChanged and the radio child index in onPageSelected both rely on this
     * order.
     */
    private List<Class<?>> getFragmentClasses()
    {
        List<Class<?>> list = new ArrayList<>();
        list.add(ManagerDownFragment.class);
        list.add(ManagerSelectOrganizationDownFragment.class);
        return list;
    }
    private RadioGroup radioGroup;
    private ManagerDownPagerAdapter mViewPageAdapter;
    /**
     * Index of the page selected before the current change, starting at 0, so the first swipe to
     * page 1 unselects page 0.
     */
    private int LastPageSelectedIndex;
    private  boolean mIsAddNewOrDeleteOrg = false;//true表示当前是否添加了新的下载或者删除了下载


    @Override
    public void onBackPressed() {
        // The result is set only when a fragment has flagged a change, so a plain back press
        // leaves the result unset.
        if(mIsAddNewOrDeleteOrg) {
            setResult(Activity.RESULT_OK,this.getIntent());
        }
        super.onBackPressed();
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each tab id maps to the page index of its fragment in getFragmentClasses.
        switch (i) {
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

        ImageButton btnBack = getImageButton(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        this.radioGroup.setOnCheckedChangeListener(this);

        mViewPager = getView(R.id.viewPager);
        // With the limit equal to the page count, both pages stay created, so getFragmentInstance
        // can return the page being left.
        mViewPager.setOffscreenPageLimit(getFragmentClasses().size());
        mViewPageAdapter = new ManagerDownPagerAdapter(this, getFragmentClasses());
        mViewPager.setAdapter(mViewPageAdapter);

        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void setIsHaveAddDownNewOrDeleteOrganzation(boolean isAddNewOrDeleteOrg)
    {
        this.mIsAddNewOrDeleteOrg = isAddNewOrDeleteOrg;
    }

    @Override
    public void onPageSelected(int i) {

        int lastIndex = LastPageSelectedIndex;
        // Reselecting the same page does not send an unselect to it.
        if(lastIndex!=i) {
            VSfaBaseFragment lastFragment = mViewPageAdapter.getFragmentInstance(lastIndex);
            if(lastFragment!=null) {
                lastFragment.performPageUnSelected();
            }
        }
        final VSfaBaseFragment fragmentNow = mViewPageAdapter.getFragmentInstance(i);
        if(fragmentNow!=null) {
            if (fragmentNow.isVisible()) {
                fragmentNow.performPageSelected();
            }else{
                // Reposts itself every 1 ms until the fragment becomes visible, so
                // performPageSelected runs only on a visible fragment.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentNow.isVisible()) {
                            fragmentNow.performPageSelected();
                        }else{
                            getWindow().getDecorView().postDelayed(this,1);
                        }
                    }
                }, 1);
            }
        }
        LastPageSelectedIndex = i;

        // The listener is detached while the button is checked. Otherwise onCheckedChanged would
        // fire and call setCurrentItem again for the page that was just selected.
        radioGroup.setOnCheckedChangeListener(null);
        ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

}
