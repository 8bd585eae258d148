package net.fentalio.vsfa.v105v.dailywork;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.WorkStep;

/**
 * 日常工作的分页：每个采集组一页，页的参数为公共参数加上该组自己的参数
 */
public class WorkManagerViewPagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> mCache = new SparseArray<>();
    private final FragmentActivity mContext;
    private final List<WorkStep> mSteps;
    private final Bundle mArgs;

    public WorkManagerViewPagerAdapter(FragmentActivity context, List<WorkStep> steps, Bundle args) {
        super(context.getSupportFragmentManager());
        mContext = context;
        mSteps = steps;
        mArgs = args;
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    public VSfaBaseFragment getFragmentInstance(int index) {
        if (index < 0 || index >= mSteps.size()) return null;
        for (Fragment f : mContext.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments() != null && f.getArguments().getInt("每一个fragmnt当前位置", -1) == index) {
                return (VSfaBaseFragment) f;
            }
        }
        Fragment fragment = mCache.get(index);
        if (fragment == null) mCache.put(index, fragment = getItem(index));
        return (VSfaBaseFragment) fragment;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment cached = mCache.get(index);
        if (cached != null) {
            mCache.remove(index);
            return cached;
        }
        WorkStep step = mSteps.get(index);
        Bundle args = new Bundle(mArgs);
        if (step.Args != null) args.putAll(step.Args);
        args.putInt("每一个fragmnt当前位置", index);
        return Fragment.instantiate(mContext, step.ClassType.getName(), args);
    }
}
