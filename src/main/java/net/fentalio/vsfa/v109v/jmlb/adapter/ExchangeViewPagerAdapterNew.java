/*
 * Single-page pager over the activity's support fragment manager that always shows the cash
 * exchange fragment.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashFragmentNew;

public class ExchangeViewPagerAdapterNew extends FragmentPagerAdapter {
    public ExchangeViewPagerAdapterNew(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
        // Position is ignored; with a count of 1 only position 0 is ever requested.
        return new ExchangeCashFragmentNew();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
