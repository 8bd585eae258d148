/*
 * Shows a paged list of reward applications with status tabs, a local text filter, pull-to-refresh
 * and load-more. A status change, or a screen returning RESULT_OK, leads to startRefresh. The
 * refresh loader asks the model for page one, and load-more asks it for the next page. After
 * either answer the adapter's source list is set to the model's item list and redrawn. Typed text
 * only narrows the rows already loaded. onModelReady starts the first load with status 01.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.app.Activity;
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
import net.fentalio.framework.listener.OnNoRepeatClickListener;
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
import net.fentalio.vsfa.v101v.attendance.promotion.schedule.ScheduleApprovalSearchOptions;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;

public class YouJiangPaiFaListActivity extends VSfaBaseActivity3<YouJiangPaiFaListModel> {

    /**
     * Created in initDefaultView_ListView. onModelReady and requestWithNewOptionsAsync use it
     * without a null check, so they rely on initDefaultView having run.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    protected BaseAdapterEx3<YouJiangPaiFaListModel.ResponseListItem> mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.youjiangpaifa_list;
    }

    /**
     * Undoes the highlight that onSearchClick puts on the label, once a status tab is picked
     * again.
     */
    private void clearSearchButtonCheckedState() {
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_youjiangpaifa));
        getTextView(R.id.btnRight).setText("新申请");
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                // The request code is not checked in onActivityResult, so any RESULT_OK from this
                // screen triggers a refresh.
                startActivityForResult(new Intent(mContext , YouJiangPaiFaAddActivity.class), 1);
            }
        });
        // The tags must be set before the listener below can read them, because a tab's tag
        // becomes the status sent to the server.
        initDefaultView_Status();
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck in onSearchClick calls this listener with -1, which is ignored so no
                // reload happens.
                if (checkedId == -1) return;
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                if (checkedRadioButton != null && checkedRadioButton.isChecked()) {
                    if (getDataModel() == null) return;
                    final String status = TextUtils.valueOfNoNull(checkedRadioButton.getTag());
                    // The status is written into the default options object itself, which then
                    // becomes the current options. The model clones it when the request is built,
                    // so later edits here don't change how the rows already shown are paged.
                    getDataModel().getDefaultSearchOptions().setStatus(status);
                    requestWithNewOptionsAsync(getDataModel().getDefaultSearchOptions());
                    clearSearchButtonCheckedState();
                }
            }
        });
        getView(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        getEditText(R.id.edtSearch).setHint("可输入名称快速搜索");
        // Filtering is local and only narrows the rows already loaded; no request is sent.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // initDefaultView_ListView runs only after this listener is added, so the adapter
                // may not exist yet when text first changes.
                if (mAdapter != null)
                    mAdapter.filter(TextUtils.valueOfNoNull(s));
            }
        });
        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        initDefaultView_ListView();
    }

    private void initDefaultView_ListView() {
        ((RecyclerListView) getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView) getView(android.R.id.list)).setAdapter(mAdapter = new BaseAdapterEx3<YouJiangPaiFaListModel.ResponseListItem>(mContext, R.layout.youjiangpaifa_list_item, null) {
            private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

            @Override
            public void convertView(ViewHolder helper, YouJiangPaiFaListModel.ResponseListItem item) {
                //人员
                helper.getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(item.CustomerName));

                //状态
                TextView txvStatus = helper.getTextView(R.id.txvStatus);
                // Only 01 and 02 get their own style. The codes 03 to 06, any unknown code and a
                // missing status all fall through to the last style.
                switch (TextUtils.valueOfNoNull(item.Status)){
                    case "01":
                        mCustomerListItemStatus.initView_Status(txvStatus, "visiting");
                        break;
                    case "02":
                        mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");
                        break;
                    case "03":
                    case "04":
                    case "05":
                    case "06":
                    default:
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                        break;
                }

                // This is set after initView_Status, so the text shown is the server's status
                // text.
                txvStatus.setText(item.StatusText);
                //门店
                helper.getTextView(R.id.tvCustomerNum).setText(TextUtils.valueOfNoNull(item.CustomerNumber));
                //单据编号
                helper.getTextView(R.id.txvBillNumber).setText(TextUtils.valueOfNoNull(item.RewardNumber));
                //申请时间
                helper.getTextView(R.id.txvInfo1).setText(TextUtils.valueOfNoNull(item.ApplyDateTime).replaceAll("\\d{4}-|:\\d\\d \\d{3}", ""));
                //审核时间
                if("01".contains(TextUtils.valueOfNoNull(item.Status))){
                    helper.getView(R.id.txvLabel2).setVisibility(View.GONE);
                    helper.getView(R.id.txvInfo2).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.txvLabel2).setVisibility(View.VISIBLE);
                    helper.getTextView(R.id.txvInfo2).setVisibility(View.VISIBLE);
                    helper.getTextView(R.id.txvInfo2).setText(TextUtils.valueOfNoNull(item.ApprovalDateTime).replaceAll("\\d{4}-|:\\d\\d \\d{3}", ""));
                }
            }

            // Matches when the data contains the keyword, ignoring case, or when
            // HanziToPinyinUtils matches the keyword against the data over its full length. Null
            // data is compared as an empty string.
            private boolean isMatched(CharSequence keyword, String data) {
                data = TextUtils.valueOfNoNull(data);
                String key = keyword.toString();
                return TextUtils.containsIgnoreCase(data, key)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(data, key, data.length());
            }

            @Override
            protected List<YouJiangPaiFaListModel.ResponseListItem> performFiltering(List<YouJiangPaiFaListModel.ResponseListItem> originalItems, CharSequence constraint, Object... args) {
                // A blank or whitespace-only keyword returns the original list as it is, so every
                // loaded row shows.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) return originalItems;
                List<YouJiangPaiFaListModel.ResponseListItem> filterItems = new ArrayList<YouJiangPaiFaListModel.ResponseListItem>();
                for (YouJiangPaiFaListModel.ResponseListItem item : originalItems) {
                    // A row is kept if any of these five fields matches; the status text is not
                    // searched.
                    if (isMatched(constraint, item.CustomerName) ||
                            isMatched(constraint, item.CustomerNumber) ||
                            isMatched(constraint, item.ApplyDateTime) ||
                            isMatched(constraint, item.RewardNumber) ||
                            isMatched(constraint, item.ApprovalDateTime)
                    )
                    {
                        filterItems.add(item);
                    }
                }
                return filterItems;
            }
        });
        ((RecyclerListView) getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YouJiangPaiFaListModel.ResponseListItem entity = mAdapter.getItem(position);
                if (entity == null) return;
                Intent intent = new Intent(mContext , YouJiangPaiFaDetailActivity.class);
                intent.putExtra("ID", entity.TID);
                // This uses request code 0, but onActivityResult reloads on RESULT_OK whatever the
                // code.
                mContext.startActivityForResult(intent, 0);
            }
        });
        (mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        if (getDataModel() == null) return;
                        getDataModel().requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception error) {
                                // Reports failure to the swipe loader. The model advances its page
                                // number only on success, so the next load-more asks for the same
                                // page again.
                                ssr.finished(false);
                                ToastEx.showLong(error.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<YouJiangPaiFaListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(YouJiangPaiFaListModel.ApiResponse response) {
                                ssr.finished(true);
                                // setNoMoreData(true) is set after the first page that comes back
                                // with no rows or no Records.
                                boolean hasNoMoreData = response.Data == null || response.Data.getResponseListItemList() == null || response.Data.getResponseListItemList().isEmpty();
                                ssr.setNoMoreData(hasNoMoreData);
                                // The model has already appended the new rows to its own list.
                                // Handing that list to the adapter and refreshing redraws them.
                                mAdapter.setOriginalItems(getDataModel().getItemList());
                                mAdapter.refresh();
                            }
                        });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // The refresh reads the model's current options, and the model resets them
                        // to page one before sending.
                        if (getDataModel() == null || ssr == null) return;
                        getDataModel().requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(), new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception error) {
                                ssr.finished(false);
                                ToastEx.showLong(error.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<YouJiangPaiFaListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(YouJiangPaiFaListModel.ApiResponse response) {
                                ssr.finished(true);
                                // Here an empty answer is the first page, so the search has no
                                // rows at all and no-more-data is set straight away.
                                boolean hasNoMoreData = response.Data == null || response.Data.getResponseListItemList() == null || response.Data.getResponseListItemList().isEmpty();
                                ssr.setNoMoreData(hasNoMoreData);
                                mAdapter.setOriginalItems(getDataModel().getItemList());
                                mAdapter.refresh();
                            }
                        });
                    }
                })
        ).getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }

    protected void initDefaultView_Status() {
        // These three codes are the statuses the tabs send to the server.
        getView(R.id.btn0).setTag("01");
        getView(R.id.btn1).setTag("02");
        getView(R.id.btn2).setTag("03");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen returning RESULT_OK reloads the list with the current options, not only the
        // new-application screen.
        if(resultCode == Activity.RESULT_OK) {
            if(mSmartSwipeRefresh != null)
            mSmartSwipeRefresh.startRefresh();
        }
    }

    @Override
    public void onModelReady() {
        // Sets 01 on the default options, which getCurrentSearchOptions falls back to while no
        // other options have been set, so the first refresh loads status 01.
        getDataModel().getDefaultSearchOptions().setStatus("01");
        mSmartSwipeRefresh.startRefresh();
    }

    private void onSearchClick() {
        // clearCheck leaves no tab selected. The listener gets -1 and skips the reload, so
        // pressing search only changes the label colour.
        getRadioGroup(R.id.radioGroup).clearCheck();
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_secondary));
    }

    private void requestWithNewOptionsAsync(ScheduleApprovalSearchOptions options) {
        // Its only caller passes the default options. Making them current lets the next refresh
        // read them through getCurrentSearchOptions.
        getDataModel().setCurrentSearchOptions(options);
        mSmartSwipeRefresh.startRefresh();
    }
}
