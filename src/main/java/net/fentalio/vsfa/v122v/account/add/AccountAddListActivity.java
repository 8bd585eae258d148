/*
 * Lists account-entry records in a swipe-refresh list that pages from the server, with a web page
 * in a second panel that takes the list's place. The radio buttons choose a status and reload, a
 * button with a blank tag shows the web panel instead, and the search button opens a dialog whose
 * options also reload. Each reload goes through mSmartSwipeRefresh.startRefresh: onRefresh asks
 * AccountAddListModel for page 1 with the current options, onLoadMore asks for the next page, and
 * both copy the model's accumulated rows into mAdapter. Typing in the search box filters the rows
 * already loaded, with no request.
 */
package net.fentalio.vsfa.v122v.account.add;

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

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v122v.account.AccountAddRecordListSearchDialog;
import net.fentalio.vsfa.v122v.account.AccountAddRecordListSearchOptions;
import net.fentalio.vsfa.v122v.account.AccountAddRecordStatusName;

public class AccountAddListActivity extends VSfaBaseActivity3<AccountAddListModel> {

    /**
     * Holds the rows shown in the list, and is the only reference the text filter, item clicks and
     * the swipe loaders share. It is assigned in initDefaultView_ListView, so the text watcher
     * checks it for null.
     */
    private BaseAdapterEx3<AccountAddReviewData> mAdapter;
    /**
     * Drives every server load, so it must exist before onModelReady, a status change, a search or
     * a successful add calls startRefresh.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Null until initDefaultView_WebView runs, which is why back presses and activity results
     * check it first.
     */
    private WebLayout mWebLayout;

    /**
     * Resets the search label to its normal color once a status button takes over from a dialog
     * search.
     */
    private void clearSearchButtonCheckedState()
    {
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
    }

    /**
     * Shows the record list and hides the web panel; showPersonList does the opposite.
     */
    private void hidePersonList() {
        getView(R.id.layoutWeb).setVisibility(View.GONE);
        getView(R.id.layoutList).setVisibility(View.VISIBLE);

    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_account_add_list;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getView(R.id.txvTitle)).setText(MenuItem.getMenuNameFromArgs(mContext, R.string.label_account_add_list));
        ((TextView) getView(R.id.btnRight)).setText(R.string.label_add_new );
        ((TextView) getView(R.id.btnRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
        ((RadioGroup)getView(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 comes from clearCheck in onSearchClick, so clearing the group starts no
                // request.
                if(checkedId == -1 || getDataModel() == null){
                    return;
                }
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // The change event can also arrive for a button that is not checked, so only a
                // checked button triggers a load.
                if(rb == null || !rb.isChecked()){
                    return;
                }
                // The tag holds the status key: btn1 to btn4 get "01" to "04" below, and a button
                // with no tag gives an empty string here.
                String status =  TextUtils.valueOfNoNull(rb.getTag());
                if(TextUtils.isEmptyOrOnlyWhiteSpace(status)){//全部
                    showPersonList();
                    return;
                }

                // The status goes into the model's default options, which the activity's
                // requestWithNewOptionsAsync then makes current. Any dialog choice held in the
                // current options is therefore dropped and only this status is sent with the
                // default fields.
                hidePersonList();
                getDataModel().getDefaultSearchOptions().setStatus(status);
                requestWithNewOptionsAsync(getDataModel().getDefaultSearchOptions());
                clearSearchButtonCheckedState();
            }
        });
        // The tags are set after the listener is registered, but the listener reads them only when
        // a button is checked.
        getRadioButton(R.id.btn1).setTag("01");
        getRadioButton(R.id.btn2).setTag("02");
        getRadioButton(R.id.btn3).setTag("03");
        getRadioButton(R.id.btn4).setTag("04");
        // Each button's label is looked up from the same key used as its tag, so label and request
        // status always match.
        getRadioButton(R.id.btn1).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn1).getTag())));
        getRadioButton(R.id.btn2).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn2).getTag())));
        getRadioButton(R.id.btn3).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn3).getTag())));
        getRadioButton(R.id.btn4).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn4).getTag())));
        getView(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePersonList();
                onSearchClick();
            }
        });
        getEditText(R.id.edtSearch).setHint("请输入名称搜索");
        // Filters only the rows already in mAdapter. The filter text goes to performFiltering
        // below and the server is not called.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if(mAdapter != null)
                    mAdapter.filter(TextUtils.valueOfNoNull(s));
            }
        });
        // The map and filter buttons are not used on this screen.
        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        initDefaultView_ListView();
        initDefaultView_WebView();

    }

    private void initDefaultView_ListView() {
        ((RecyclerListView)getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView)getView(android.R.id.list)).setAdapter(mAdapter = new BaseAdapterEx3<AccountAddReviewData>(mContext, R.layout.activity_account_add_list_item, null) {
            // One instance is shared by every row the adapter binds.
            private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();
            @Override
            public void convertView(ViewHolder holder, AccountAddReviewData item) {
                holder.getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(item.PersonName));
                // Holders are reused, so the remark row is hidden first and shown again only for a
                // status outside "01" to "03" with a remark that is not blank.
                holder.getView(R.id.layoutRemark).setVisibility(View.GONE);
                holder.getTextView(R.id.txvInfo1).setText(item.OperationName);
                TextView txvStatus = holder.getTextView(R.id.txvStatus);
                // "01" gets the "visiting" style, "02" and "03" get "needDelivered", and any other
                // key, null included, gets "hadVisit".
                switch (TextUtils.valueOfNoNull(item.StatusKey))
                {
                    case "01":
                        mCustomerListItemStatus.initView_Status(txvStatus, "visiting");
                        break;
                    case "02":
                    case "03":
                        mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");
                        break;
                    default:
                        mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(item.Remark))
                        {
                            holder.getView(R.id.layoutRemark).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.txvRemark).setText(TextUtils.valueOfNoNull(item.Remark));
                        }
                        break;
                }
                // The status text comes from the key, whatever style the switch chose.
                txvStatus.setText(AccountAddRecordStatusName.getByKey(item.StatusKey));
                holder.getTextView(R.id.txvPhone).setText(TextUtils.valueOfNoNull(item.Phone));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.MakerDateTime));
                holder.getTextView(R.id.txvSelectOrg).setText(TextUtils.valueOfNoNull(item.DealerName));
                holder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.DutyName));
            }

            // A row matches when the value contains the keyword ignoring case, or when
            // HanziToPinyinUtils matches the keyword as pinyin against the value. A null value is
            // treated as an empty string.
            private boolean isMatched(CharSequence filter,String value){
                value = TextUtils.valueOfNoNull(value);
                String keyword = filter.toString();
                return TextUtils.containsIgnoreCase(value, keyword)
                        //支持拼音搜索
                        || HanziToPinyinUtils.matchKeyWord2PinYin(
                        value, keyword, value.length());
            }

            @Override
            protected List<AccountAddReviewData> performFiltering(List<AccountAddReviewData> orignalItems, CharSequence filter, Object... args) {
                // An empty or blank filter returns the full list unchanged.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(filter)) {
                    return orignalItems;
                }

                List<AccountAddReviewData> filteredArr = new ArrayList<>();

                // Keeps a row if any one of person name, phone, duty name or dealer name matches,
                // in that order, so "138" keeps every row whose phone contains 138.
                for (AccountAddReviewData item : orignalItems) {
                    if(
                            isMatched(filter, item.PersonName)
                                    || isMatched(filter, item.Phone)
                                    || isMatched(filter, item.DutyName)
                                    || isMatched(filter, item.DealerName)
                    ) {
                        filteredArr.add(item);
                    }
                }
                return filteredArr;
            }
        });
        ((RecyclerListView)getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the adapter, so it points into the filtered rows.
                AccountAddReviewData item = (AccountAddReviewData) mAdapter.getItem(position);
                if(item == null){
                    return;
                }
                onApiResponseDataItemClick(item);
            }
        });

        (mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        // The model appends the next page to its list on success, and the adapter
                        // then gets that whole list again.
                        getDataModel().requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception e) {
                                ssr.finished(false);
                                ToastEx.showLong(e.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(AccountAddListModel.ApiResponse apiResponse) {
                                ssr.finished(true);
                                // Here paging stops only when a page comes back with no rows, for
                                // example a page 3 that returns an empty list.
                                boolean isNoMoreData = apiResponse.Data == null
                                        || apiResponse.Data.Rows == null
                                        || apiResponse.Data.Rows.isEmpty();
                                ssr.setNoMoreData(isNoMoreData);
                                mAdapter.setOriginalItems(
                                        getDataModel().getAccountAddReviewDataList());
                                mAdapter.refresh();
                            }
                        });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // Always reloads from page 1 with the current options, which the
                        // activity's requestWithNewOptionsAsync set just before startRefresh.
                        getDataModel().requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(), new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception e) {
                                ssr.finished(false);
                                ToastEx.showLong(e.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<AccountAddListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(AccountAddListModel.ApiResponse apiResponse) {
                                ssr.finished(true);
                                // Here paging stops when the first page already holds every
                                // record: Total 8 with 8 rows sets no-more-data, while Total 25
                                // with 10 rows leaves load-more active.
                                boolean isNoMoreData = apiResponse.Data != null
                                        && apiResponse.Data.Rows != null
                                        && apiResponse.Data.Total == apiResponse.Data.Rows.size();
                                ssr.setNoMoreData(isNoMoreData);
                                mAdapter.setOriginalItems(
                                        getDataModel().getAccountAddReviewDataList());
                                mAdapter.refresh();
                            }
                        });

                    }
                })).getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }

    /**
     * Loads the person-management page from the web service base URL into the web panel; it stays
     * loaded while the list is shown.
     */
    private void initDefaultView_WebView() {
        mWebLayout = findViewById(R.id.webLayout);
        new WebLayoutConfig(this, mWebLayout)
                .setLaunchUrl(ServerConfig.getWebServiceUrl("/H5/Module/PersonManage/PersonManage.dist/#/pages/list/list", null))
                .init();
    }



    @Override
    public void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // Results from pages the web panel opened are passed on to it.
        if (mWebLayout != null) {
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void onAddClick()
    {
        // A new record is only shown after a refresh, which runs when the add screen returns
        // RESULT_OK.
        startActivityForResult(new Intent(mContext, AccountAddActivity.class), new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mSmartSwipeRefresh != null)
                        mSmartSwipeRefresh.startRefresh();
                }
            }
        });
    }

    protected void onApiResponseDataItemClick(AccountAddReviewData item) {
        Intent intent = new Intent(mContext, AccountAddDetailActivity.class);
        // The detail screen gets only the record's TID, under the key "TID".
        intent.putExtra("TID", item.TID);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the web panel's history and closes the screen only when it
        // cannot go back.
        if (mWebLayout != null && mWebLayout.goBack())
            return;
        super.onBackPressed();
    }
    @Override
    public void onModelReady() {
        // Starts the first load once the model exists, because every loader callback calls
        // getDataModel.
        mSmartSwipeRefresh.startRefresh();
    }

    private void onSearchClick(){
        // Clearing the radio buttons sends checkedId -1, so the status listener does nothing, and
        // the label color marks the dialog search as active.
        getRadioGroup(R.id.radioGroup).clearCheck();
        (this.getTextView(R.id.txvLabel)).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_secondary));
        // The dialog starts from the current options. Its confirmed options replace them and
        // reload from page 1.
        new AccountAddRecordListSearchDialog(mActivity, getDataModel().getCurrentSearchOptions())
                .setOnEnsureSearchListener(new AccountAddRecordListSearchDialog.OnEnsureSearchListener() {
                    @Override
                    public void onEnsureSearch(AccountAddRecordListSearchOptions options) {
                        requestWithNewOptionsAsync(options);
                    }
                }).show();
    }

    /**
     * Sets the options in the model before startRefresh, because onRefresh reads
     * getCurrentSearchOptions.
     */
    private void requestWithNewOptionsAsync(AccountAddRecordListSearchOptions defaultSearchOptions) {
        getDataModel().setCurrentSearchOptions(defaultSearchOptions);
        mSmartSwipeRefresh.startRefresh();
    }

    /**
     * Shows the web panel and hides the record list. The "all" status button, whose tag is blank,
     * calls this.
     */
    private void showPersonList() {
        getView(R.id.layoutWeb).setVisibility(View.VISIBLE);
        getView(R.id.layoutList).setVisibility(View.GONE);

    }

}
