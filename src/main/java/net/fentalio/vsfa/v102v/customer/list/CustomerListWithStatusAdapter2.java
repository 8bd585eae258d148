/*
 * Binds WorkCustomerEntity rows into a customer list item and filters them. It overrides
 * BaseAdapterEx4's performFiltering, which takes the item list and a CustomerListSearchOptionsV2.
 * Each option that is set narrows the rows by days without a visit, type, fee, owner, channel
 * subtree, dealer and search text, and marks are applied last as a second pass. A filter listener
 * toasts the count of each result. Binding mirrors CustomerListWithStatusAdapter but keys display
 * lookups by customer ID and takes the visit status from the entity alone.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseAdapterEx4;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;

public class CustomerListWithStatusAdapter2 extends BaseAdapterEx4<WorkCustomerEntity, CustomerListSearchOptionsV2> {
    private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

    public CustomerListWithStatusAdapter2(Context context, int itemLayoutId, List<WorkCustomerEntity> originalData) {
        super(context, itemLayoutId, originalData);
        // The flag lives in the anonymous listener, so it persists across filter runs. The first
        // completion always toasts the count; later ones toast "all shown" when the count equals
        // the original size. Example: with 50 items, a first result of 50 toasts "50 filtered", a
        // second result of 50 toasts "all shown", and a result of 12 toasts "12 filtered".
        setFilterListener(new Filter.FilterListener() {
            boolean isHadFilterOnce = false;
            @Override
            public void onFilterComplete(int count) {
                if(isHadFilterOnce && (getOriginaItems() == null || count == getOriginaItems().size())){
                    ToastEx.makeTextAndShowShort("已显示全部");
                }else {
                    isHadFilterOnce = true;
                    ToastEx.show(String.format("已筛选出%d条",count));
                }
            }
        });
    }

    public CustomerListWithStatusAdapter2(Context context, List<WorkCustomerEntity> originalData) {
        // Uses the same customer_item layout as the other status adapter.
        this(context, R.layout.customer_item , originalData);
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder viewHolder, WorkCustomerEntity data) {
        viewHolder.getView(R.id.tv_visitIsCost).setVisibility(data.isFee() ? View.VISIBLE:View.GONE);//"有费用"提示
        viewHolder.getView(R.id.tv_visitIsAsset).setVisibility(data.isAsset() ? View.VISIBLE:View.GONE);//"有资产"提示
        viewHolder.getView(R.id.txvLabelWater).setVisibility(data.isJMLYPShuiZhiFa() ? View.VISIBLE:View.GONE);//"有水指法"提示

        //门店图片
        convertView_setCustomerImage(viewHolder.getImageView(R.id.imgCustomerPhone), data);
        //基本信息
        viewHolder.getTextView(R.id.txvCustomerName).setText(data.getCustomerName());
        convertView_initStatus(data, viewHolder.getTextView(R.id.txvStatus));

        //以下4条信息根据配置表决定显示哪个字段
        viewHolder.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(0, data.getCustomerID()));
        viewHolder.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(1, data.getCustomerID()));
        viewHolder.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(2, data.getCustomerID()));
        viewHolder.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromLocal(3, data.getCustomerID()));


        CustomerListItemLocationBar.convertView(mContext, viewHolder, data);

        CustomerListItemActionOrInfoBar.convertView(mContext, viewHolder, data);
    }

    /**
     * Shows the entity's stored status code without recomputing it. Code 3 shows visited and, when
     * a visit time is present, replaces the label with that time, as in "09:30已拜访". Code 4 shows
     * awaiting delivery, and code 1 shows visiting. Any other code shows the to-visit state for
     * this customer ID.
     */
    private void convertView_initStatus(WorkCustomerEntity data, TextView viewById)
    {
        switch (data.getVisitStatusCode()) {
            case 3://已拜访
                mCustomerListItemStatus.initView_Status(viewById, "hadVisit");
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(data.getLastVisitTimeOnlyHHmm()))
                {
                    viewById.setText(String.format("%s已拜访", data.getLastVisitTimeOnlyHHmm()));
                }
                break;
            case 4:
                mCustomerListItemStatus.initView_Status(viewById, "needDelivered");
                break;
            case 1:
                mCustomerListItemStatus.initView_Status(viewById, "visiting");
                break;
            default:
                mCustomerListItemStatus.initView_Status(viewById, data.getCustomerID(), "needVisit");//待拜访
                break;
        }
    }

    /**
     * Same rule as the other adapter: an empty name or the literal "null" shows the placeholder,
     * and an absent file shows the placeholder and starts a download.
     */
    protected void convertView_setCustomerImage(ImageView imgCustomerPhone, WorkCustomerEntity data) {
        if ("null".equals(data.getCustormerImage()) || TextUtils.isEmpty(data.getCustormerImage())) {
            imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
        } else {
            if (VSfaConfig.getImageSDFile(data.getCustormerImage()).exists()) {
                ImageUtils.setImageViewBitmap(imgCustomerPhone,VSfaConfig.getImageSDFile(data.getCustormerImage()).getAbsolutePath());
            }else
            {
                imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(mContext, data.getCustormerImage());
            }
        }
    }

    @Override
    public Object getExtraData() {
        List<String> typeNameList = new LinkedList<>();
        List<String> levelNameList = new LinkedList<>();
        List<String> channelNameList = new LinkedList<>();
        try {
            if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                for (WorkCustomerEntity item : getOriginaItems())
                {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getTypeName()) && !typeNameList.contains(item.getTypeName()))
                    {
                        typeNameList.add(item.getTypeName());
                    }
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getLevelName()) && !levelNameList.contains(item.getLevelName()))
                    {
                        levelNameList.add(item.getLevelName());
                    }
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getCustomerChannelName()) && !channelNameList.contains(item.getCustomerChannelName()))
                    {
                        channelNameList.add(item.getCustomerChannelName());
                    }
                }
            }
        } catch (Exception e) {
            LogEx.e("getExtraData",  e);
        }
        return new Object[] {typeNameList, levelNameList, channelNameList};
    }

    @Override
    protected List<WorkCustomerEntity> performFiltering(List<WorkCustomerEntity> customers, CustomerListSearchOptionsV2 searchOptions)
    {
        String searchText = searchOptions.getSearchText();
        String noVisitDays = searchOptions.getNoVisitDay();
        String type = searchOptions.getType();
        List<String> marks = searchOptions.getMarks();

        List<String> channelAndChildrenList = searchOptions.getChannelAndChildrenTotalList();

        final boolean _searchText_isEmptyOrOnlyWhiteSpace = TextUtils.isEmptyOrOnlyWhiteSpace(searchText);
        final boolean _noVisitDays_IsAll = TextUtils.isEmptyOrOnlyWhiteSpace(noVisitDays);
        final boolean _type_IsAll = TextUtils.isEmptyOrOnlyWhiteSpace(type);
        final boolean _feeOption_IsAll = CustomerListSearchOptionsV2.FeeOption.ALL.equals(searchOptions.getFeeOption());
        final boolean _owner_IsAll = searchOptions.getOwnerList() == null || searchOptions.getOwnerList().isEmpty();
        final boolean _marks_IsAll = marks == null || marks.isEmpty();
        final boolean _channel_IsAll = channelAndChildrenList == null || channelAndChildrenList.isEmpty();
        final boolean _dealer_did_is_all = searchOptions.getDealerIdLowerCaseList() == null || searchOptions.getDealerIdLowerCaseList().isEmpty();
        if (_noVisitDays_IsAll && _type_IsAll && _feeOption_IsAll
                && _owner_IsAll && _marks_IsAll && _channel_IsAll && _searchText_isEmptyOrOnlyWhiteSpace && _dealer_did_is_all) {
            return customers;
        }
        // The day threshold is parsed with 0 as the fallback. Example: "7" keeps a row whose
        // not-visited count is "10" and drops one with "3".
        final int noVisitDaysCount = Utils.obj2int(noVisitDays,0);
        // One builder is reused across all rows and cleared before each use.
        StringBuilder sb = new StringBuilder();
        ArrayList<WorkCustomerEntity> result = new ArrayList();

        for (WorkCustomerEntity data : customers)
        {
            if (_noVisitDays_IsAll || Utils.obj2int(data.getNotVisitDayCount(),0) >= noVisitDaysCount)//没有拜访天数过滤,或者拜访天数完全符合
            {
                // Type must match the row's customer type key exactly; a blank key never matches a
                // set type.
                if(_type_IsAll || (!TextUtils.isEmptyOrOnlyWhiteSpace(data.getCustomerTypeKey())
                        && data.getCustomerTypeKey().equals(type)))//没有类型过滤,或者类型完全符合
                {
                    // "yes" keeps only rows with a fee, "no" keeps only rows without one, and any
                    // other value passes every row.
                    if (_feeOption_IsAll
                            || (CustomerListSearchOptionsV2.FeeOption.HAD_FEE_ONLY.equals(searchOptions.getFeeOption()) ?
                            data.isFee() : (!CustomerListSearchOptionsV2.FeeOption.NO_FEE_ONLY.equals(searchOptions.getFeeOption()) || !data.isFee())))//yes:只留有费用的;no:只留无费用的;其它:不过滤
                    {
                        // Keeps the row when at least one selected owner passes
                        // isTheOwnerRemoteMode.
                        if (_owner_IsAll || searchOptions.getOwnerList() != null && isContainsOwnerInteract(data, searchOptions.getOwnerList()))
                        {
                            // The list holds the selected channels plus their child channels, so a
                            // row in a sub-channel of a selected parent is kept.
                            if (_channel_IsAll || (!TextUtils.isEmptyOrOnlyWhiteSpace(data.getChannel()) && channelAndChildrenList.contains(data.getChannel())))
                            {
                                if (_dealer_did_is_all || isContainsDeaerId(data, searchOptions.getDealerIdLowerCaseList()))
                                {
                                    if (_searchText_isEmptyOrOnlyWhiteSpace)
                                    {
                                        result.add(data);
                                    } else {
                                        // Search text is a case-sensitive substring test on the
                                        // joined name, number, contact, address and two phone
                                        // fields. Because the fields are joined with no separator,
                                        // a match can span two fields: a name ending "AB" followed
                                        // by number "12" matches "B1".
                                        sb.delete(0, sb.length());
                                        sb.append(data.getCustomerName());
                                        sb.append(data.getCustomerNumber());
                                        sb.append(data.getContactor());
                                        sb.append(data.getAddress());
                                        sb.append(data.getContactorTel());
                                        sb.append(data.getContactorPhone());
                                        if (sb.toString().contains(searchText)) {
                                            result.add(data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Marks are applied as a second pass over rows that passed every other filter. The row's
        // F12 value is split on commas without trimming. The row is kept when any piece is in the
        // selected marks, so "A,B" with marks [B] is kept. A row with no F12 value is kept only
        // when the selection contains an empty mark.
        if(!_marks_IsAll){
            final List<WorkCustomerEntity> markFilterResult = new ArrayList<>();
            for (WorkCustomerEntity originalData : result) {
                if (!TextUtils.isEmpty(originalData.getValue("F12"))) {
                    String[] markStrings = originalData.getValue("F12").split(",");
                    boolean isContains = false;
                    for (String markString : markStrings)
                    {
                        if (marks.contains(markString))
                        {
                            isContains = true;
                            break;
                        }
                    }
                    if (isContains)
                    {
                        markFilterResult.add(originalData);
                    }
                } else {
                    //没有标签的门店,只有选中了空标签时才保留
                    for (String mark : marks) {
                        if (TextUtils.isEmpty(mark)) {
                            markFilterResult.add(originalData);
                            break;
                        }
                    }
                }
            }
            // Replaces the contents in place so the same result list is returned.
            result.clear();
            result.addAll(markFilterResult);
        }
        return result;
    }

    /**
     * Returns true on the first owner for which the customer matches; an empty owner list gives
     * false.
     */
    private boolean isContainsOwnerInteract(WorkCustomerEntity customer, List<String> ownerList) {
        boolean isContainsOwner = false;
        for (String owner : ownerList){
            if (customer.isTheOwnerRemoteMode(owner)){
                isContainsOwner = true;
                break;
            }
        }
        return isContainsOwner;
    }

    /**
     * A customer with no dealer IDs never matches. Otherwise it matches when any selected
     * lowercase dealer ID appears in its own dealer list, and stops at the first hit.
     */
    private boolean isContainsDeaerId(WorkCustomerEntity customer, List<String> dealerIdList) {
        if(customer.getDealerIdLowerCaseList().isEmpty()){
            return false;
        }
        boolean isContainsOwner = false;
        for (String owner : dealerIdList){
            if (customer.getDealerIdLowerCaseList().contains(owner)){
                isContainsOwner = true;
                break;
            }
        }
        return isContainsOwner;
    }
}
