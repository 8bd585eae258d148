/*
 * Shows fee agreements for audit in a list that is filtered by status buttons, by a search dialog,
 * or by typed text. A status tap writes its tag into the model's default options. A dialog search
 * passes its own options instead. Either way the options become current and a refresh starts.
 * Refresh reloads page 1 through the model, and load-more appends the next page. Both then hand
 * the model's whole row list to the adapter. Typed text only filters rows already loaded. Tapping
 * a row loads its detail first, then opens the view screen, and an OK result refreshes the list.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.billy.android.swipe.consumer.SlidingConsumer;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v113v.fee.FeeStatusSMRY;

public class FeeAudit01ListActivity extends VSfaBaseActivity3<FeeAudit01ListModel> {

    /**
     * Created at the end of initDefaultView, after the text watcher is registered, which is why
     * the watcher checks it for null.
     */
    protected BaseAdapterEx3<FeeAudit01ListModel.ResponseListItem> mAdapter;
    /**
     * Every reload goes through startRefresh on this, which calls the loader's onRefresh below.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;

    /**
     * Undoes the highlight that onSearchClick puts on the search label, so the label no longer
     * marks a dialog search once a status is chosen.
     */
    private void clearSearchButtonCheckedState(){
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
        getTextView(R.id.txvTitle).setText("费用审核");
        getTextView(R.id.btnRight).setVisibility(View.GONE);

        // The tags must be set before the listener below reads them as status codes.
        initDefaultView_Status();
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // clearCheck in onSearchClick fires this with -1; returning here keeps it from
                // sending a request.
                if(checkedId == -1){
                    return;
                }
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                if(radioButton != null && radioButton.isChecked()) {
                    String status = TextUtils.valueOfNoNull(radioButton.getTag());
                    // The status goes into the shared default options, which then become current.
                    // A status tap after a dialog search therefore drops the dialog's filters; for
                    // example, tapping btn1 requests with the defaults and status "03".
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
        // Filters only the rows already in the adapter; no request is sent.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable editable) {
                if(mAdapter != null)
                    mAdapter.filter(TextUtils.valueOfNoNull(editable));
            }
        });
        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        initDefaultView_ListView();
    }

    private void initDefaultView_ListView() {
        ((RecyclerListView)getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView)getView(android.R.id.list)).setAdapter(mAdapter = new BaseAdapterEx3<FeeAudit01ListModel.ResponseListItem>(mContext, R.layout.work_fee_audit_list_item,null) {
            @Override
            public void convertView(ViewHolder holder, FeeAudit01ListModel.ResponseListItem item) {
                holder.getTextView(R.id.txvCostomerName).setText(TextUtils.valueOfNoNull(item.CustomerName));
                holder.getTextView(R.id.txvStatus).setText(FeeStatusSMRY.getFeeStatusDisplayName(item.FeeStatusKey));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.getDisplayDate()));
                holder.getTextView(R.id.txvInfo1).setText(TextUtils.valueOfNoNull(item.Channel));
                holder.getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(item.PersonName));
                holder.getTextView(R.id.txvInfo2).setText(TextUtils.valueOfNoNull(item.OrgName));
                holder.getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(item.Amount));
            }

            // True if the item text contains the constraint ignoring case, or if
            // HanziToPinyinUtils matches the constraint against the text's pinyin.
            private boolean isMatched(CharSequence constraint, String itemText){
                itemText = TextUtils.valueOfNoNull(itemText);
                String strText = constraint.toString();
                return TextUtils.containsIgnoreCase(itemText,strText)
                       || HanziToPinyinUtils.matchKeyWord2PinYin(itemText,strText,itemText.length());
            }
            @Override
            protected List<FeeAudit01ListModel.ResponseListItem> performFiltering(List<FeeAudit01ListModel.ResponseListItem> originalItems, CharSequence constraint, Object... extras) {
                // A blank constraint returns the full loaded list, so clearing the field shows
                // every row again.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint)) {
                    return originalItems;
                }

                List<FeeAudit01ListModel.ResponseListItem> FilteredList = new ArrayList<>();

                for (FeeAudit01ListModel.ResponseListItem item : originalItems) {
                    // A row is kept if its customer, person or org name matches. Short-circuiting
                    // adds each row at most once, even when several names match.
                    if (isMatched(constraint, item.CustomerName)
                            || isMatched(constraint,item.PersonName)
                            || isMatched(constraint,item.OrgName)
                    ) {
                        FilteredList.add(item);
                    }
                }
                return FilteredList;
            }
        });

        ((RecyclerListView)getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeeAudit01ListModel.ResponseListItem item = mAdapter.getItem(position);
                // A position with no item is ignored.
                if(item == null) return;
                // The detail is requested before the view screen opens. On error, a message box
                // shows the exception text and nothing opens.
                FeeAudit01ViewModel.requestAsync(mContext, item.TID, new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        MessageUtils.showOkMessageBox(mContext,"",ex.getMessage());
                    }
                }, new AsyncGetInterface4.OnRequestSuccessListener<FeeAudit01ViewModel.ApiResponse>() {
                    @Override
                    public void onRequestSuccess(FeeAudit01ViewModel.ApiResponse apiResponse) {
                        openAuditViewActivity();
                    }
                });
            }
        });
        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        getDataModel().requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception ex) {
                                // Ends the loading indicator as failed; the model's rows are left
                                // as they were.
                                ssr.finished(false);
                                ToastEx.showLong(ex.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<FeeAudit01ListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(FeeAudit01ListModel.ApiResponse apiResponse) {
                                ssr.finished(true);
                                // Paging stops only when a page comes back empty. For example, if
                                // page 3 returns zero rows, noMoreData is true and further
                                // load-more is blocked.
                                boolean noMoreData = apiResponse.Data == null || apiResponse.Data.getResponseListItemList() == null || apiResponse.Data.getResponseListItemList().isEmpty();
                                ssr.setNoMoreData(noMoreData);
                                // The model keeps one list object, and refresh redraws the adapter
                                // from it.
                                mAdapter.setOriginalItems(getDataModel().getFeeItemList());
                                mAdapter.refresh();
                            }
                        });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // Refresh always restarts at page 1 with the current options; the model
                        // resets the index and page size.
                        getDataModel().requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(), new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception ex) {
                                ssr.finished(false);
                                ToastEx.showLong(ex.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<FeeAudit01ListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(FeeAudit01ListModel.ApiResponse apiResponse) {
                                ssr.finished(true);
                                // No more data when the first page already holds all TotalCount
                                // rows. For example, TotalCount 8 with 8 rows returned gives true,
                                // while TotalCount 45 with 20 rows gives false.
                                boolean noMoreData = apiResponse.Data != null
                                        && apiResponse.Data.getResponseListItemList() != null
                                        && apiResponse.Data.TotalCount == apiResponse.Data.getResponseListItemList().size();
                                ssr.setNoMoreData(noMoreData);
                                mAdapter.setOriginalItems(getDataModel().getFeeItemList());
                                mAdapter.refresh();
                            }
                        });
                    }
                });
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }

    protected void initDefaultView_Status() {
        // Each tag is the FeeStatus code sent to the server. btn1 carries "03" and btn2 carries
        // "02".
        getView(R.id.btn0).setTag("01");
        getView(R.id.btn1).setTag("03");
        getView(R.id.btn2).setTag("02");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list; requestCode is not checked.
        if (resultCode == RESULT_OK && mSmartSwipeRefresh!=null){
            mSmartSwipeRefresh.startRefresh();
        }
    }

    @Override
    public void onModelReady() {
        // The first load asks for status "01", the same as btn0's tag. With no current options set
        // yet, the model falls back to these defaults.
        getDataModel().getDefaultSearchOptions().setStatus("01");
        // Relies on initDefaultView having already created mSmartSwipeRefresh.
        mSmartSwipeRefresh.startRefresh();
    }

    private void onSearchClick() {
        //将状态按钮全部设置为未选中状态
        getRadioGroup(R.id.radioGroup).clearCheck();
        // The highlighted label marks that the list now follows the dialog's options rather than a
        // status button.
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_secondary));
        //显示搜索对话框
        new FeeAudit01ListSearchDialog(mActivity, getDataModel().getCurrentSearchOptions())
                .setOnEnsureSearchListener(new FeeAudit01ListSearchDialog.OnEnsureSearchListener() {
                    @Override
                    public void onEnsureSearch(FeeAudit01ListSearchOptions searchOptions) {
                        //更新筛选并请求数据
                        requestWithNewOptionsAsync(searchOptions);
                    }
                }).show();
    }


    protected void openAuditViewActivity() {
        // Request code 0; the result comes back through onActivityResult, which refreshes on OK.
        mContext.startActivityForResult(new Intent(mContext, FeeAudit01ViewActivity.class), 0);
    }


    private void requestWithNewOptionsAsync(FeeAudit01ListSearchOptions newOptions) {
        // Stored before the refresh because onRefresh reads the current options from the model.
        getDataModel().setCurrentSearchOptions(newOptions);
        mSmartSwipeRefresh.startRefresh();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_audit_list;
    }

}
