/*
 * Shows a paged list of the user's schedule plans and their approval state. ScheduleV2ListModel
 * holds the rows and the page index. A swipe-refresh wrapper around the list drives loading:
 * pull-down asks the model for page 1, pull-up asks it for the next page, and each success hands
 * the model's whole list to the adapter and redraws. The first refresh starts once the model is
 * ready, and another starts whenever the add or detail screen returns RESULT_OK. Adding is refused
 * while the loaded rows already hold a plan for the add screen's default week.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.consumer.SlidingConsumer;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;

public class ScheduleV2ListActivity extends VSfaBaseActivity3<ScheduleV2ListModel> {
    /**
     * Created in initDefaultView_ListView. onModelReady and onActivityResult call startRefresh on
     * it, so the view must be built first.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Starts with null items. It is filled only by the two swipe-refresh success callbacks, which
     * pass it the model's list.
     */
    protected BaseAdapterEx3<ScheduleV2ListModel.ResponseListItem> mAdapter;

    @Override
    public int getLayoutResId()
    {
        return  R.layout.schedule_list;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)getView(R.id.txvTitle)).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_work_schedule));
        getTextView(R.id.BtnRRight1).setText(R.string.label_add);
        getTextView(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check sees only the rows loaded so far, so a matching plan on a page not yet
                // fetched does not block adding.
                if(getDataModel().isDefaultSelectedWeekHadRecord()){
                    MessageUtils.showOkMessageBox(mContext, getString(R.string.label_add), "检测到下一周的排班计划已经存在,计划有变时对其编辑重新提交即可");
                    return;

                }
                Intent intent = new Intent(mContext, ScheduleV2AddActivity.class);
                // The detail screen uses the same request code 0. onActivityResult ignores the
                // code and refreshes on any RESULT_OK.
                mContext.startActivityForResult(intent, 0);
            }
        });
        getTextView(R.id.BtnRRight2).setText("日历");
        getTextView(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ScheduleV2CalendarActivity.class));
            }
        });

        initDefaultView_ListView();
    }

    private void initDefaultView_ListView() {
        ((RecyclerListView)getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        mAdapter = new BaseAdapterEx3<ScheduleV2ListModel.ResponseListItem>(mContext, R.layout.schedule_list_item, null) {
            // A single status helper serves every row. It only styles the status label; the
            // label's text is set separately right after the switch.
            private CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

            @Override
            public void convertView(ViewHolder holder, ScheduleV2ListModel.ResponseListItem item) {
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.getDisplayDate()));
                TextView txvStatus = holder.getTextView(R.id.txvStatus);
                // Sorts the raw approval codes into three label styles: "0" and "3" share one, "1"
                // gets another, and "2", "4" and any other value fall to the default.
                // valueOfNoNull keeps null out of the switch, since switching on a null String
                // throws.
                switch (TextUtils.valueOfNoNull(item.ApprovalStatus)){
                    case "0":
                    case "3":
                        mCustomerListItemStatus.initView_Status(txvStatus, "visiting");
                        break;
                    case "1":
                        mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");
                        break;
                    case "2":
                    case "4":
                    default:
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                }
                txvStatus.setText(ScheduleApprovalStatus.getStatusDisplayName(item.ApprovalStatus));
                // Removes every run of four digits followed by a dash, so a "yyyy-MM-dd HH:mm"
                // value shows as "MM-dd HH:mm".
                holder.getTextView(R.id.txvInfo1).setText(TextUtils.valueOfNoNull(item.ApplyDateTime).replaceAll("\\d{4}-",""));
                // For codes "0" and "3" the second label and value are hidden. Every other code
                // shows them, with the approval time trimmed the same way.
                if("0".equals(item.ApprovalStatus) || "3".equals(item.ApprovalStatus)) {
                    holder.getView(R.id.txvLabel2).setVisibility(View.GONE);
                    holder.getView(R.id.txvInfo2).setVisibility(View.GONE);

                }else{
                    holder.getView(R.id.txvLabel2).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvInfo2).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvInfo2).setText(TextUtils.valueOfNoNull(item.ApprovalDateTime).replaceAll("\\d{4}-",""));
                }
            }
        };
        ((RecyclerListView)getView(android.R.id.list)).setAdapter(mAdapter);
        ((RecyclerListView)getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScheduleV2ListModel.ResponseListItem item = mAdapter.getItem(position);
                // A null item returns early and opens nothing.
                if (item == null) return;

                Intent intent = new Intent(mContext, ScheduleV2DetailActivity.class);
                // The detail screen receives the row's id under the "ID" extra.
                intent.putExtra("ID", item.ms301Tid);
                mContext.startActivityForResult(intent, 0);
            }
        });

        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        ScheduleV2ListModel dataModel = getDataModel();
                        // The model raises its page index only on success, so after an error the
                        // next pull-up asks for the same page again.
                        dataModel.requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception error) {
                                ssr.finished(false);
                                ToastEx.showLong(error.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2ListModel.ApiResponse>() {

                            @Override
                            public void onRequestSuccess(ScheduleV2ListModel.ApiResponse response) {
                                ssr.finished(true);
                                // Load-more stops only when a page comes back with no rows. A
                                // short but non-empty final page leaves loading on until the next
                                // request returns empty.
                                boolean hasNoMore = null == response.Data || null == response.Data.getResponseListItemList() || response.Data.getResponseListItemList().isEmpty();
                                ssr.setNoMoreData(hasNoMore);
                                // By this point the model's own success handler has already
                                // appended the page, so the adapter receives the whole accumulated
                                // list.
                                mAdapter.setOriginalItems(getDataModel().getItemList());
                                mAdapter.refresh();
                            }
                        });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        ScheduleV2ListModel dataModel = getDataModel();
                        // Passes the model's current options back in, so the filters are kept but
                        // reset to page 1 and the default page size.
                        dataModel.requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(), new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception error) {
                                ssr.finished(false);
                                ToastEx.showLong(error.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2ListModel.ApiResponse>() {

                            @Override
                            public void onRequestSuccess(ScheduleV2ListModel.ApiResponse response) {
                                ssr.finished(true);
                                // After a refresh only page 1 is held, so there is no more data
                                // when the server total equals that page's length. For example,
                                // Total 8 with 8 rows stops load-more, while Total 25 with 10 rows
                                // allows it. A missing list leaves load-more enabled.
                                boolean hasNoMore = null != response.Data && null != response.Data.getResponseListItemList() && (response.Data.Total == response.Data.getResponseListItemList().size());
                                ssr.setNoMoreData(hasNoMore);
                                mAdapter.setOriginalItems(getDataModel().getItemList());
                                mAdapter.refresh();
                            }
                        });
                    }
                });
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }

    @Override
    public void onModelReady() {
        // Starts onRefresh above, which loads page 1; this is the screen's first data load.
        mSmartSwipeRefresh.startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a result that arrives before the swipe wrapper exists.
        if(resultCode == RESULT_OK && mSmartSwipeRefresh != null) mSmartSwipeRefresh.startRefresh();
    }
}
