/*
 * Shows a pageable, pull-to-refresh list of work schedule approval requests and opens the detail
 * screen for a tapped row. Every load goes through the data model. A status radio button or the
 * search dialog sets the model's current search options and then starts the refresh, whose loader
 * asks the model for page 1 and copies the model's item list into the adapter. Pulling up asks for
 * the next page the same way. Typed text only filters rows already loaded, on the device, and
 * never calls the server. The loaders do nothing until the data model exists, and onModelReady
 * starts the first load with status "0,3".
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.consumer.SlidingConsumer;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;

public class ScheduleApprovalListActivity extends VSfaBaseActivity3<ScheduleApprovalListModel> {

    /**
     * Created in initDefaultView_ListView. Every load, whether from a radio tap, the search dialog
     * or a return from the detail screen, goes through its startRefresh, so the loader callbacks
     * below do the actual requests.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Keeps the full loaded list as its original items and shows the filtered subset. After each
     * successful load it is handed the model's whole list again, not just the new page.
     */
    protected BaseAdapterEx3<ScheduleApprovalListModel.ResponseListItem> mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.schedule_approval_list;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_work_schedule_approval));
        getTextView(R.id.btnRight).setVisibility(View.GONE);

        // 状态
        initDefaultView_Status();

        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // clearCheck in onSearchClick fires this listener with -1. Returning here keeps a
                // search started from the dialog from being replaced by a status reload.
                if (checkedId == -1) return;

                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                if (rb != null && rb.isChecked()) {
                    if (getDataModel() == null) return;
                    // The button's tag is the status code sent to the server, so btn0 gives "0,3".
                    // It is written into the default options object, and that object is made
                    // current again before the refresh.
                    String radioText = TextUtils.valueOfNoNull(rb.getTag());
                    getDataModel().getDefaultSearchOptions().setStatus(radioText);

                    requestWithNewOptionsAsync(getDataModel().getDefaultSearchOptions());
                    // Restores the search label's normal color, undoing the highlight that
                    // onSearchClick sets.
                    clearSearchButtonCheckedState();
                }
            }
        });

        // 搜索
        getView(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchClick();
            }
        });
        getEditText(R.id.edtSearch).setHint("可输入名称快速搜索");
        // The debounced watcher filters only the adapter's loaded rows. A blank or whitespace-only
        // query shows all of them again (see performFiltering).
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (mAdapter != null) mAdapter.filter(TextUtils.valueOfNoNull(s));
            }
        });

        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        initDefaultView_ListView();
    }

    /**
     * Wires up the list: the empty view, the adapter with row binding and local filtering, row
     * taps, and the refresh/load-more loader that ties the list to the model.
     */
    private void initDefaultView_ListView() {
        ((RecyclerListView) getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView) getView(android.R.id.list)).setAdapter((mAdapter = new BaseAdapterEx3<ScheduleApprovalListModel.ResponseListItem>(mContext, R.layout.schedule_approval_list_item, null) {

            // One status helper shared by every row to apply a style. The status text is set after
            // it, so the label always comes from ScheduleApprovalStatus.
            private CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

            @Override
            public void convertView(ViewHolder holder, ScheduleApprovalListModel.ResponseListItem item) {
                holder.getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(item.PersonName));
                TextView status = holder.getTextView(R.id.txvStatus);
                // Maps approval codes to one of three styles: "1" uses needDelivered, "0" and "3"
                // use visiting, and any other value uses hadVisit.
                switch (TextUtils.valueOfNoNull(item.ApprovalStatus)) {
                    case "1":
                        mCustomerListItemStatus.initView_Status(status, "needDelivered");
                        break;
                    case "0":
                    case "3":
                        mCustomerListItemStatus.initView_Status(status, "visiting");
                        break;
                    default:
                        mCustomerListItemStatus.initView_Status(status, "hadVisit");
                }

                status.setText(ScheduleApprovalStatus.getStatusDisplayName(item.ApprovalStatus));
                // Removes every four-digit run followed by a dash to drop the year, so a value
                // shaped "yyyy-MM-dd HH:mm" shows as "MM-dd HH:mm". The approval time below is
                // shortened the same way.
                holder.getTextView(R.id.txvInfo1).setText(TextUtils.valueOfNoNull(item.ApplyDateTime).replaceAll("\\d{4}-", ""));
                // Statuses "0" and "3" are grouped as in the switch above and show no approval time.
                if ("0".equals(item.ApprovalStatus) || "3".equals(item.ApprovalStatus)) {
                    holder.getView(R.id.txvLabel2).setVisibility(View.GONE);
                    holder.getView(R.id.txvInfo2).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.txvLabel2).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvInfo2).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.txvInfo2).setText(TextUtils.valueOfNoNull(item.ApprovalDateTime).replaceAll("\\d{4}-", ""));
                }
            }


            @Override
            protected List<ScheduleApprovalListModel.ResponseListItem> performFiltering(List<ScheduleApprovalListModel.ResponseListItem> originalItems, CharSequence text, Object... args) {
                // A blank query returns the original list unchanged, so every loaded row is shown.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(text)) return originalItems;

                List<ScheduleApprovalListModel.ResponseListItem> matched = new ArrayList<>();

                for (ScheduleApprovalListModel.ResponseListItem item : originalItems) {
                    // A row is kept if any one of five texts matches: person, apply time,
                    // approver, approval time, or the formatted plan date range.
                    if (isMatched(text, item.PersonName) || isMatched(text, item.ApplyDateTime) || isMatched(text, item.ApprovalPersonName) || isMatched(text, item.ApprovalDateTime) || isMatched(text, item.getDisplayDate()))
                        matched.add(item);
                }
                return matched;
            }

            private boolean isMatched(CharSequence text, String compareText) {
                compareText = TextUtils.valueOfNoNull(compareText);
                String textString = text.toString();
                // A field matches on a case-insensitive substring, or on a match of the query
                // against the field through HanziToPinyinUtils. Null fields are first turned into
                // non-null text before comparing.
                return TextUtils.containsIgnoreCase(compareText, textString)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(compareText, textString, compareText.length());
            }
        }));

        // 点击事件
        ((RecyclerListView) getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ScheduleApprovalListModel.ResponseListItem item = mAdapter.getItem(position);
                // A null item ends the tap without opening anything.
                if (item == null) return;

                Intent intent = new Intent(mContext, ScheduleApprovalDetailActivity.class);
                // The detail screen gets the record id under "ID". Request code 0 is the only one
                // used, and onActivityResult reloads on RESULT_OK without checking the code.
                intent.putExtra("ID", item.ms301Tid);
                mContext.startActivityForResult(intent, 0);
            }
        });

        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        if (getDataModel() == null) return;
                        // Load-more: the model appends the new page to its own list. On success
                        // the adapter receives the whole list again and refreshes.
                        getDataModel().requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                                    @Override
                                    public void onRequestError(Exception exception) {
                                        ssr.finished(false);
                                        ToastEx.showLong(exception.getMessage());
                                    }
                                },
                                new AsyncGetInterface4.OnRequestSuccessListener<ScheduleApprovalListModel.ApiResponse>() {
                                    @Override
                                    public void onRequestSuccess(ScheduleApprovalListModel.ApiResponse data) {
                                        ssr.finished(true);
                                        // Here the end is reached only when a page comes back with
                                        // no rows. So after a last full page, one more pull is
                                        // still allowed, and it returns empty.
                                        boolean noMoreData = data.Data == null || data.Data.getResponseListItemList() == null || data.Data.getResponseListItemList().isEmpty();
                                        ssr.setNoMoreData(noMoreData);
                                        mAdapter.setOriginalItems(getDataModel().getItemList());
                                        mAdapter.refresh();
                                    }
                                });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        if (getDataModel() == null) return;
                        // Refresh always reloads page 1 of the current options. The model replaces
                        // its list only if the request succeeds.
                        getDataModel().requestWithNewOptionsAsync(mContext,
                                getDataModel().getCurrentSearchOptions()
                                , new AsyncGetInterface4.OnRequestErrorListener() {
                                    @Override
                                    public void onRequestError(Exception exception) {
                                        ssr.finished(false);
                                        ToastEx.showLong(exception.getMessage());
                                    }
                                },
                                new AsyncGetInterface4.OnRequestSuccessListener<ScheduleApprovalListModel.ApiResponse>() {
                                    @Override
                                    public void onRequestSuccess(ScheduleApprovalListModel.ApiResponse data) {
                                        ssr.finished(true);
                                        // After page 1, there is no more data when Total equals
                                        // the number of rows returned. For example, Total 8 with 8
                                        // rows stops paging, while Total 30 with 20 rows keeps it
                                        // on. A missing Data also keeps paging on.
                                        boolean noMoreData = data.Data != null && data.Data.getResponseListItemList() != null && data.Data.Total == data.Data.getResponseListItemList().size();
                                        ssr.setNoMoreData(noMoreData);
                                        mAdapter.setOriginalItems(getDataModel().getItemList());
                                        mAdapter.refresh();
                                    }
                                });

                    }
                });
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }

    /**
     * These tags are the status codes the radio listener sends. "0,3" asks for both codes, which
     * the row binding groups together.
     */
    protected void initDefaultView_Status() {
        getView(R.id.btn0).setTag("0,3");
        getView(R.id.btn1).setTag("1");
        getView(R.id.btn2).setTag("2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen triggers a reload. Leaving the detail screen
        // without that result keeps the loaded list as it is.
        if (RESULT_OK == resultCode) {
            if (mSmartSwipeRefresh != null) mSmartSwipeRefresh.startRefresh();
        }
    }

    @Override
    public void onModelReady() {
        // Sets the status for the first load before refreshing. No current options exist yet, so
        // the model falls back to the default object and the refresh sends "0,3".
        getDataModel().getDefaultSearchOptions().setStatus("0,3");
        mSmartSwipeRefresh.startRefresh();
    }

    private void onSearchClick() {
        // Clearing the radio group fires its listener with -1, which is ignored. The label is
        // tinted to show the list now follows the dialog's criteria.
        getRadioGroup(R.id.radioGroup).clearCheck();
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_secondary));
        new ScheduleApprovalListSearchDialog(mActivity, getDataModel().getCurrentSearchOptions())
                .setOnEnsureSearchListener(new ScheduleApprovalListSearchDialog.OnEnsureSearchListener() {
                    @Override
                    public void onEnsureSearch(ScheduleApprovalSearchOptions searchOptions) {
                        requestWithNewOptionsAsync(searchOptions);
                    }
                }).show();
    }

    private void clearSearchButtonCheckedState() {
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
    }

    /**
     * Setting the options alone loads nothing. startRefresh runs onRefresh, which reads these
     * options back from the model.
     */
    private void requestWithNewOptionsAsync(ScheduleApprovalSearchOptions options) {
        getDataModel().setCurrentSearchOptions(options);
        mSmartSwipeRefresh.startRefresh();
    }


}
