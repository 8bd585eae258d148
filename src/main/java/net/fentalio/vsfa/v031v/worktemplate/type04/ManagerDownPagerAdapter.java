/*
 * Supplies pager pages from a list of fragment classes. Each page is created with the activity's
 * intent extras plus its position under ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION. getFragmentInstance
 * lets callers reach a page before the pager builds it: it looks for an attached fragment with
 * that position, or else creates one into mCache. getItem then hands that cached fragment to the
 * pager once instead of making a second one.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.fentalio.vsfa.VSfaBaseFragment;

public class ManagerDownPagerAdapter extends FragmentPagerAdapter {
    private List<Class<?>> mFragments;
    private FragmentActivity mContext;
    public final static String ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION = "ManagerDownPagerAdapter每一个fragmnt当前位置";
    /**
     * Fragments created ahead of the pager, keyed by position; getItem removes each one as it
     * returns it.
     */
    private final SparseArray<Fragment> mCache = new SparseArray<>();

    public ManagerDownPagerAdapter(FragmentActivity context, List<Class<?>> fragments) {
        super(context.getSupportFragmentManager());
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public VSfaBaseFragment getFragmentInstance(int location) {
        // Out-of-range positions return null, and a match is found by the stored position
        // argument.
        if (location < 0 || location >= getCount()) {
            return null;
        }
        List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getArguments().getInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, -1) == location) {
                    return (VSfaBaseFragment) fragment;
                }
            }
        }
        return (VSfaBaseFragment) getItemAndCache(location);
    }

    @Override
    public Fragment getItem(int location) {
        Fragment result = this.mCache.get(location);
        if (result != null) {
            this.mCache.remove(location);
            return result;
        }
        // Each page gets the activity's extras, or an empty Bundle when there are none, with its
        // own position added.
        Bundle args = mContext.getIntent().getExtras() != null ? mContext.getIntent().getExtras() : new Bundle();
        args.putInt(ARGUMENTS_EXTRA_KEY_FRAGMENT_LOCATION, location);
        return Fragment.instantiate(mContext, mFragments.get(location).getName(), args);
    }

    public Fragment getItemAndCache(int location) {
        Fragment fragment = this.mCache.get(location);
        if (fragment == null) {
            this.mCache.put(location, getItem(location));
        }
        return this.mCache.get(location);
    }

}
