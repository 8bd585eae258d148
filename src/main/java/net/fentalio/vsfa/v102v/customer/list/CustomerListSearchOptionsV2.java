/*
 * Holds the filter choices for a customer list: free search text, a minimum count of days without
 * a visit, a type, a fee option, marks, channels, owners and dealer IDs. A caller fills it through
 * setters or the add methods. The filtering code then reads each getter and treats a null or blank
 * value as "no filter". Channels are expanded into their whole subtree on read, and dealer IDs are
 * kept lowercase.
 */
package net.fentalio.vsfa.v102v.customer.list;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeKey;

public class CustomerListSearchOptionsV2
{
    /**
     * Source-retention constants for the fee option: "yes" keeps only rows with a fee, "no" keeps
     * only rows without one, and "all" skips the fee filter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FeeOption
    {
        String NO_FEE_ONLY = "no";
        String HAD_FEE_ONLY = "yes";
        String ALL = "all";
    }
    public CustomerListSearchOptionsV2() {
    }

    public CustomerListSearchOptionsV2(String searchText) {
        SearchText = searchText;
    }

    private String SearchText;
    private String mNoVisitDay;
    private String mType;
    /**
     * 是否收费
     */
    private String mFeeOption;
    private List<String> mMarks;
    private List<String> mChannels;
    private List<String> mOwnerList;
    /**
     * Never null and never reassigned, so callers can read it without a null check; an empty list
     * means no dealer filter.
     */
    private final List<String> mDealerIdLowerCaseList = new ArrayList<>();

    /**
     * Lowercases the ID before the duplicate check, so "AB12" and "ab12" are stored once as
     * "ab12"; a null ID throws on toLowerCase.
     */
    public void addDealerId(String dealerId)
    {
        if(mDealerIdLowerCaseList.contains(dealerId.toLowerCase()))
        {
            return;
        }
        mDealerIdLowerCaseList.add(dealerId.toLowerCase());
    }

    /**
     * Creates the owner list on first use and skips exact, case-sensitive duplicates; setOwnerList
     * replaces the whole list, including owners added here.
     */
    public void addSelectedOwner2List(String owner)
    {
        if(mOwnerList == null)
        {
            mOwnerList = new ArrayList<>();
        }
        if(mOwnerList.contains(owner))
            return;

        mOwnerList.add(owner);
    }
    /**
     * A null channel list gives a new empty list, and an empty list is returned as the same
     * instance. Otherwise each selected channel is replaced by itself plus its child keys from the
     * lessee tree, so choosing one parent channel also matches customers in its sub-channels.
     */
    public List<String> getChannelAndChildrenTotalList()
    {
        if(mChannels == null)
        {
            return new ArrayList<>();
        }
        if(mChannels.isEmpty())
        {
            return mChannels;
        }
        List<String> result = new ArrayList<>();
        for (String channel : mChannels)
        {
            result.addAll(SCM05_LesseeTreeKey.getSelfAndChildrenTotalKeyList("C403", channel));
        }
        return result;
    }
    public List<String> getChannels() {
        return mChannels;
    }

    public void setChannels(List<String> channels) {
        mChannels = channels;
    }

    /**
     * Returns the live list, so changes made by a caller alter these options.
     */
    public List<String> getDealerIdLowerCaseList() {
        return mDealerIdLowerCaseList;
    }

    public String getFeeOption() {
        return mFeeOption;
    }

    public void setFeeOption(String feeOption) {
        mFeeOption = feeOption;
    }

    public List<String> getMarks() {
        return mMarks;
    }

    public void setMarks(List<String> marks) {
        mMarks = marks;
    }

    public String getNoVisitDay() {
        return mNoVisitDay;
    }

    public void setNoVisitDay(String noVisitDay) {
        mNoVisitDay = noVisitDay;
    }

    public List<String> getOwnerList() {
        return mOwnerList;
    }

    public void setOwnerList(List<String> ownerList) {
        mOwnerList = ownerList;
    }

    public String getSearchText() {
        return SearchText;
    }

    public void setSearchText(String searchText) {
        SearchText = searchText;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
