/*
 * Filters customers for the list adapters using the combined search options, and reports the
 * result count in a toast. performFiltering checks each customer against the criteria in a fixed
 * sequence: minimum days not visited, type, fee, owner, channel, dealer, search text and marks. A
 * customer is kept only if every active criterion passes; blank or empty criteria are skipped.
 * When no criterion is active, the original list is returned unchanged. Subclasses supply row
 * binding through convertView.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseAdapterEx4;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public abstract class CustomerListBaseAdapter extends BaseAdapterEx4<CustomerEntity, CustomerListSearchOptionsV2> {
    public CustomerListBaseAdapter(Context context, int resourceId) {
        this(context, resourceId, null);
    }

    public CustomerListBaseAdapter(Context context, int resourceId, List<CustomerEntity> datas) {
        super(context, resourceId, datas);

        setFilterListener(new Filter.FilterListener() {
            // Held per adapter: the first completed filter always reports the count, and later
            // ones say all are shown when the count equals the unfiltered total.
            boolean isHadFilterOnce = false;

            @Override
            public void onFilterComplete(int count) {
                // After the first filter, a null original list also counts as everything shown.
                if(isHadFilterOnce && (getOriginaItems() == null || count == getOriginaItems().size())){
                    ToastEx.makeTextAndShowShort("已显示全部");
                } else {
                    isHadFilterOnce = true;
                    ToastEx.show(String.format("已筛选出%d条", count));
                }
            }
        });
    }

    @Override
    protected List<CustomerEntity> performFiltering(List<CustomerEntity> originalDatas, CustomerListSearchOptionsV2 filterValue) {
        String nowMoth = filterValue.getSearchText();
        String nonVisitText = filterValue.getNoVisitDay();
        String typeId = filterValue.getType();
        List<String> markIds = filterValue.getMarks();
        List<String> channelIds = filterValue.getChannelAndChildrenTotalList();
        // True only when every criterion is blank or empty and the fee option is "all"; in that
        // case filtering is skipped.
        boolean isJustSearchText = TextUtils.isEmptyOrOnlyWhiteSpace(nowMoth) && TextUtils.isEmptyOrOnlyWhiteSpace(nonVisitText) && TextUtils.isEmptyOrOnlyWhiteSpace(typeId)
                && "all".equals(filterValue.getFeeOption())
                && (filterValue.getOwnerList() == null || filterValue.getOwnerList().isEmpty())
                && (markIds == null || markIds.isEmpty())
                && (channelIds == null || channelIds.isEmpty())
                && TextUtils.isEmptyOrOnlyWhiteSpace(nowMoth)
                && (filterValue.getDealerIdLowerCaseList() == null || filterValue.getDealerIdLowerCaseList().isEmpty());
        if (isJustSearchText) return originalDatas;

        // Parsed once outside the loop, with 0 passed as the fallback value.
        int nonVisitInt = Utils.obj2int(nonVisitText, 0);
        StringBuilder sb = new StringBuilder();

        List<CustomerEntity> result = new ArrayList<>();
        for (CustomerEntity data : originalDatas) {
            // Keeps customers not visited for at least the entered number of days: with 7, a
            // customer at 10 passes and one at 3 is dropped.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(nonVisitText) || Utils.obj2int(data.getNotVisitDayCount(), 0) >= nonVisitInt) {
                // Compares the type key exactly; when a type is chosen, customers with a blank key
                // are dropped.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(typeId) || (!TextUtils.isEmptyOrOnlyWhiteSpace(data.getCustomerTypeKey()) && data.getCustomerTypeKey().equals(typeId))) {
                    //收费
                    {
                        // Fee option "all" skips this check; "yes" keeps only fee customers and
                        // "no" only non-fee ones.
                        if (!"all".equals(filterValue.getFeeOption())) {
                            if ("yes".equals(filterValue.getFeeOption())) {
                                if (!data.isFee()) continue;
                            } else if ("no".equals(filterValue.getFeeOption())) {
                                if (data.isFee()) continue;
                            }
                        }
                    }

                    //责任人
                    {
                        // Passes if the customer matches any one of the selected owners.
                        if (filterValue.getOwnerList() != null && !filterValue.getOwnerList().isEmpty()) {
                            boolean isOwner = false;
                            for (String s : filterValue.getOwnerList()) {
                                if (data.isTheOwnerRemoteMode(s)) {
                                    isOwner = true;
                                    break;
                                }
                            }

                            if (!isOwner) continue;
                        }
                    }

                    //渠道
                    {
                        // When channels are selected, the customer's channel must be non-blank and
                        // in the list.
                        if (channelIds != null && !channelIds.isEmpty() && !(!TextUtils.isEmptyOrOnlyWhiteSpace(data.getChannel()) && channelIds.contains(data.getChannel())))
                            continue;
                    }

                    //经销商
                    {
                        if (filterValue.getDealerIdLowerCaseList() != null && !filterValue.getDealerIdLowerCaseList().isEmpty()) {
                            // Customers without dealer ids are dropped; otherwise one shared id is
                            // enough.
                            if (data.getDealerIdLowerCaseList().isEmpty()) continue;
                            boolean isHadDealerId = false;
                            for (String dealerId : filterValue.getDealerIdLowerCaseList()) {
                                if (data.getDealerIdLowerCaseList().contains(dealerId)) {
                                    isHadDealerId = true;
                                    break;
                                }
                            }

                            if (!isHadDealerId) continue;
                        }
                    }

                    //搜索框半匹配
                    {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(nowMoth)) {
                            // The builder is reused across customers, so it is cleared before each
                            // one.
                            sb.delete(0, sb.length());

                            sb.append(data.getCustomerName());
                            sb.append(data.getCustomerNumber());
                            sb.append(data.getContactor());
                            sb.append(data.getAddress());
                            sb.append(data.getContactorTel());
                            sb.append(data.getContactorPhone());
                            sb.append(Arrays.toString(data.PersonInCharge));

                            // Substring match over the joined fields; e.g. the text "C001" matches
                            // a customer whose number is "C001".
                            if (!sb.toString().contains(nowMoth)) continue;
                        }
                    }

                    //标签全匹配
                    {
                        // The mark step comes last and is the only place a customer is added, so
                        // every earlier check must pass before it is reached.
                        if (markIds != null && !markIds.isEmpty()) {
                            // Marks are stored as comma-separated ids in field F12, and one id in
                            // common with the selection is a match; e.g. "3,7" against [7]
                            // matches.
                            String markValue = data.getValue("F12");

                            if (!TextUtils.isEmpty(markValue)) {
                                boolean isMatcher = false;
                                for (String markId : markValue.split(",")) {
                                    for(String filterMarkId:markIds){
                                        if(markId.equals(filterMarkId)){
                                            isMatcher = true;
                                            break;
                                        }
                                    }
                                    if (isMatcher) break;
                                }

                                if (isMatcher) {
                                    result.add(data);
                                }
                            } else {
                                // A customer with no marks passes only if the selection includes
                                // an empty id.
                                boolean hasEmptyMark = false;
                                for (String markId : markIds) {
                                    if (TextUtils.isEmpty(markId)) {
                                        hasEmptyMark = true;
                                        break;
                                    }
                                }
                                if (!hasEmptyMark) continue;
                                result.add(data);
                            }
                        } else {
                            // With no mark selection, a customer that passed the earlier checks is
                            // added.
                            result.add(data);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public abstract void convertView(BaseAdapterEx3.ViewHolder view, CustomerEntity data);
}
