/*
 * Lays out report cards in a container: a personal info card first, then one card per menu config,
 * chosen by the config's menu URL code. Holders are created on demand and cached per MenuConfig.
 * setMenuConfigs detaches the cards currently shown and reattaches cached or new holders in the
 * new order without rebuilding the ones that exist. The container's children are the adapter's
 * items, and getCount and getItem read them directly. refreshCardData asks every shown card to
 * refresh.
 */
package net.fentalio.vsfa.v105v.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseFragment;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v105v.report.distributor.DistributorInfoCardViewHolder;
import net.fentalio.vsfa.v105v.report.master.MasterAttendCardViewHolder;
import net.fentalio.vsfa.v105v.report.master.MasterDeliveryCardViewHolder;
import net.fentalio.vsfa.v105v.report.master.MasterSaleCardViewHolder;
import net.fentalio.vsfa.v105v.report.master.MasterVisitCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalCustomerBalanceCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalIncomeInfoCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalMyCommentCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalMyInfoCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalMyWatchingCustomerCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalSaleInfoCardViewHolder;
import net.fentalio.vsfa.v105v.report.personal.PersonalVistInfoCardViewHolder;

public class CardViewAdapter {
    private ViewGroup mLayoutCardParentContainer;
    private Context mContext;
    private List<MenuConfig> mMenuConfigs;
    /**
     * Kept only so FullWebViewHolder can be built with the fragment.
     */
    private final BaseFragment mFragment;
    /**
     * Created on the first initCardViews and reused afterwards, always placed as the first card.
     */
    private PersonalMyInfoCardViewHolder mMyInfoCardView;
    /**
     * Holders currently attached, in display order; used to detach them on rebuild and to refresh
     * them.
     */
    private List<BaseReportCardViewHolder> mShowCardViews = new ArrayList<>();
    /**
     * Entries are only added and never removed, so a card dropped from the menu keeps its holder
     * and comes back with it if re-added.
     */
    private Map<MenuConfig, BaseReportCardViewHolder> mCardViewMap = new HashMap<>();

    public CardViewAdapter(BaseFragment fragment, ViewGroup layoutCardParentContainer, List<MenuConfig> menuConfigs) {
        mFragment = fragment;
        mContext = fragment.getContext();
        mLayoutCardParentContainer = layoutCardParentContainer;
        mMenuConfigs = menuConfigs;
        initCardViews();
    }

    /**
     * Runs right after addView, so getCount already includes the new card. In an initially empty
     * container the first card gets background level 1, the second level 0, and so on alternately;
     * this step is skipped when the build flag is set.
     */
    private void bindView(View view) {
        mLayoutCardParentContainer.addView(view);
        if(!BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
            view.getBackground().setLevel(getCount() % 2);
        }
    }

    private BaseReportCardViewHolder createCardView(MenuConfig menuConfig)
    {
        BaseReportCardViewHolder value;
        // Known codes map to dedicated cards; any other code goes to the default branch.
        switch (menuConfig.getMenuUrl())
        {
            case "MNZGJH": value = new PersonalMyWatchingCustomerCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "YWYKHQK": value = new PersonalCustomerBalanceCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "YWYXSXX": value = new PersonalSaleInfoCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "YWYBFXX": value = new PersonalVistInfoCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "WDPJ": value = new PersonalMyCommentCardViewHolder(mContext, mLayoutCardParentContainer);
                break;

            case "PSYSRQK": value = new PersonalIncomeInfoCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "PSYPSXX": value = new DistributorInfoCardViewHolder(mContext, mLayoutCardParentContainer);
                break;

            case "ZGBFXX": value = new MasterVisitCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "ZGKQXX": value = new MasterAttendCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "ZGXSXX": value = new MasterSaleCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            case "ZGPSXX": value = new MasterDeliveryCardViewHolder(mContext, mLayoutCardParentContainer);
                break;
            default:
                // For an unknown code, the build flag selects a full web page for the menu URL, or
                // otherwise a simple card titled with the menu name.
                if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao) {
                    value = new FullWebViewHolder(mFragment, mLayoutCardParentContainer, menuConfig.getMenuUrl());
                }
                else {
                    value = new SimpleCardViewHolder(mContext, mLayoutCardParentContainer, menuConfig.getMenuUrl());
                    ((SimpleCardViewHolder)value).setCardTitle(menuConfig.getMenuName());
                }
                break;
        }
        // Cached so that later calls to getCardViewHolder for the same config return this holder.
        mCardViewMap.put(menuConfig, value);
        return value;
    }

    /**
     * Get-or-create: a holder is built only the first time a config is seen.
     */
    public BaseReportCardViewHolder getCardViewHolder(MenuConfig menuConfig){
        BaseReportCardViewHolder value = mCardViewMap.get(menuConfig);
        if(value == null)
            value = createCardView(menuConfig);
        return value;
    }


    public int getCount() {
        return mLayoutCardParentContainer.getChildCount();
    }

    public View getItem(int position){
        return mLayoutCardParentContainer.getChildAt(position);
    }

    public List<MenuConfig> getMenuConfigs() {
        return mMenuConfigs;
    }

    public void setMenuConfigs(List<MenuConfig> menuConfigs){
        mMenuConfigs = menuConfigs;
        initCardViews();
    }

    /**
     * Detaching first matters, because cached holders are reattached below and addView throws
     * IllegalStateException for a view that still has a parent.
     */
    private void initCardViews(){
        for (BaseReportCardViewHolder cardViewHolder : mShowCardViews){
            unbindView(cardViewHolder.getContentView());
        }
        mShowCardViews.clear();
        if(mMyInfoCardView == null)
            mMyInfoCardView = new PersonalMyInfoCardViewHolder(mContext, mLayoutCardParentContainer);
        mShowCardViews.add(mMyInfoCardView);
        bindView(mMyInfoCardView.getContentView());
        for (MenuConfig menuConfig : mMenuConfigs)
        {
            BaseReportCardViewHolder cardViewHolder = getCardViewHolder(menuConfig);
            mShowCardViews.add(cardViewHolder);
            bindView(cardViewHolder.getContentView());
        }
    }

    public void refreshCardData() {
        for (BaseReportCardViewHolder cardViewHolder : mShowCardViews)
        {
            cardViewHolder.refreshViewData();
        }
    }

    /**
     * Removes the view from whatever parent currently holds it, then from the card container.
     */
    private void unbindView(View view) {
        ((ViewGroup)view.getParent()).removeView(view);
        mLayoutCardParentContainer.removeView(view);
    }
}
