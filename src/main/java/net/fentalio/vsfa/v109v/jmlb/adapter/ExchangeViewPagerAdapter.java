/*
 * Two-page pager over the activity's support fragment manager: page 0 is the cash exchange
 * fragment and page 1 is the product exchange fragment.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashFragment;
import net.fentalio.vsfa.v109v.jmlb.ExchangeProductFragment;

public class ExchangeViewPagerAdapter extends FragmentPagerAdapter {
    public ExchangeViewPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the cash page; every other position, which with a count of 2 means only
        // 1, gives the product page.
        if (position == 0){
            return new ExchangeCashFragment();
        }

        return new ExchangeProductFragment();
    }

    @Override
    public int getCount() {
        // Page count must match the positions handled in getItem.
        return 2;
    }
}
