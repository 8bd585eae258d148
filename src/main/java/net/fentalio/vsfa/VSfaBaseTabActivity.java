package net.fentalio.vsfa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.vsfa.v001v.common.WorkStep;

/**
 * 带标签页的界面: once the model is ready, one tab (and one fragment of its ClassType) per work step of
 * initWorkStepConfigList; the checked tab's fragment is shown.
 */
public abstract class VSfaBaseTabActivity<ModelType extends IBaseModel> extends VSfaBaseActivity3<ModelType> {
    protected final List<WorkStep> mWorkStepConfigList = new ArrayList<>();
    protected RadioGroup mTabGroup;

    @Override
    public int getLayoutResId() {
        return R.layout.vsfa_base_tab_activity;
    }

    @Override
    public void initDefaultView() {
        initDefaultView_TitleBar();
        mTabGroup = (RadioGroup) getView(R.id.radioGroup1);
    }

    protected void initDefaultView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
    }

    protected abstract List<WorkStep> initWorkStepConfigList();

    public List<WorkStep> getWorkStepConfigList() {
        return mWorkStepConfigList;
    }

    @Override
    public void onModelReady() {
        mWorkStepConfigList.clear();
        mWorkStepConfigList.addAll(initWorkStepConfigList());
        mTabGroup.removeAllViews();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            transaction.remove(old);
        }
        for (int i = 0; i < mWorkStepConfigList.size(); i++) {
            WorkStep step = mWorkStepConfigList.get(i);
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setButtonDrawable(null);
            rb.setPadding(24, 16, 24, 16);
            if (step.Title == null) rb.setText(step.TitleResId); else rb.setText(step.Title);
            rb.setTag(step);
            step.TabButton = rb;
            mTabGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Bundle args = new Bundle(BundleHelper.getArgs(this));
            args.putAll(step.Args);
            // each tab's fragment knows its step, as in the visit screen
            args.putString(net.fentalio.vsfa.v001v.common.WorkSuperBaseFragment.ARGUMENTS_EXTRA_KEY_STR_WORK_STEP_ID, step.ID);
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), step.ClassType.getName());
            fragment.setArguments(args);
            transaction.add(R.id.layoutTabContent, fragment, step.ID);
            if (i > 0) transaction.hide(fragment);
        }
        transaction.commitNow();
        mTabGroup.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        if (!mWorkStepConfigList.isEmpty()) mWorkStepConfigList.get(0).TabButton.setChecked(true);
    }

    private void showTab(int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (WorkStep step : mWorkStepConfigList) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(step.ID);
            if (fragment == null) continue;
            if (step.TabButton.getId() == checkedId) transaction.show(fragment); else transaction.hide(fragment);
        }
        transaction.commit();
        for (int i = 0; i < mWorkStepConfigList.size(); i++) {
            if (mWorkStepConfigList.get(i).TabButton.getId() == checkedId) onPageSelected_AutoShowButtonRightWhenAtLastTab(i);
        }
    }

    /** 选中第 position 个标签时调用：到最后一个标签才显示右上角按钮 */
    public void onPageSelected_AutoShowButtonRightWhenAtLastTab(int position) {
        getView(R.id.btnRight).setVisibility(position == mWorkStepConfigList.size() - 1 ? View.VISIBLE : View.GONE);
    }
}
