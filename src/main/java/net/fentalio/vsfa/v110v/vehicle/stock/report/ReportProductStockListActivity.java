/*
 * Shows a list of stock reports with pull-to-refresh, load-more, a local text filter and category
 * radio buttons, and opens a detail screen for a tapped row or a new-report screen from the right
 * button. Every server request starts from mSmartSwipeRefresh: startRefresh runs onRefresh with
 * the model's current search options, and load-more asks the model for the next page. After each
 * successful response, the adapter's original items are replaced with the model's list and the
 * current filter is applied again. onModelReady and requestWithNewOptionsAsync both use
 * mSmartSwipeRefresh, which is only created in initDefaultView_ListView.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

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
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ReportProductStockListActivity extends VSfaBaseActivity3<ReportProductStockListModel> {

    /**
     * Wraps the list view; it stays null until initDefaultView_ListView runs, which is why
     * onActivityResult checks it before refreshing.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;
    /**
     * Holds the unfiltered items from the last response and shows only those that match the search
     * box.
     */
    protected BaseAdapterEx3<ReportProductStockListModel.ResponseListItem> mAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.report_product_stock_list;
    }

    @Override
    public void initDefaultView()  {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onBackPressed();}});
        getTextView(R.id.txvTitle).setText("库存提报列表");
        getTextView(R.id.btnRight).setText(R.string.label_add_new);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onAddClick();}});
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id of -1 means nothing is selected, so there is no term to apply.
                if(checkedId==-1)
                    return;
                RadioButton radioButton=group.findViewById(checkedId);
                // Ignores ids that do not resolve to a currently checked button in this group.
                if(radioButton==null || !radioButton.isChecked())
                    return;

                // The tag of the chosen button carries the search term sent to the server.
                final String tag = TextUtils.valueOfNoNull(radioButton.getTag());
                // The shared default options object is changed in place and then installed as the
                // current options, so the refresh started next requests with this term.
                getDataModel().getDefaultSearchOptions().setTerm(tag);
                requestWithNewOptionsAsync(getDataModel().getDefaultSearchOptions());
                clearSearchButtonCheckedState();
            }
        });
        getEditText(R.id.edtSearch).setHint("可输入名称快速检索");
        // Filtering runs only on items already loaded and sends no request; the null check covers
        // text events that arrive before the adapter is built.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                if(mAdapter != null) {
                    mAdapter.filter(TextUtils.valueOfNoNull(s));
                }
            }
        });
        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        initDefaultView_ListView();
    }
    private void clearSearchButtonCheckedState(){
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.secondary_text));
    }
    private void initDefaultView_ListView() {
        ((RecyclerListView)getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView)getView(android.R.id.list)).setAdapter((mAdapter = new BaseAdapterEx3<ReportProductStockListModel.ResponseListItem>(mContext,
                R.layout.report_product_stock_list_item,
                null){
            @Override
            public void convertView(ViewHolder holder, ReportProductStockListModel.ResponseListItem item) {
                holder.getTextView(R.id.txvCostomerName).setText(TextUtils.valueOfNoNull(item.CustomerName));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.ReportDateTime));
                holder.getTextView(R.id.txvStatus).setText(NumberUtils.getPrice(item.TotalAmount));
                holder.getTextView(R.id.txvStatus).setVisibility(View.GONE);
            }
            // A row matches when the field contains the keyword ignoring case, or when
            // HanziToPinyinUtils matches the keyword against the field as pinyin, so Latin letters
            // can find Chinese customer names.
            private final boolean isMatched(CharSequence constraint, String sourcePropertyString){
                sourcePropertyString = TextUtils.valueOfNoNull(sourcePropertyString);
                final String keyword = constraint.toString();
                return TextUtils.containsIgnoreCase(sourcePropertyString, keyword)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(sourcePropertyString, keyword, sourcePropertyString.length());
            }
            @Override
            protected List<ReportProductStockListModel.ResponseListItem> performFiltering(List<ReportProductStockListModel.ResponseListItem> originalData, CharSequence constraint, Object... args) {
                // For a blank or whitespace-only constraint the original list itself is returned,
                // so every loaded item is shown.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(constraint)){
                    return originalData;
                }else{
                    List<ReportProductStockListModel.ResponseListItem> result = new ArrayList<>();
                    for (ReportProductStockListModel.ResponseListItem item : originalData) {
                        // The raw TotalAmount string is searched, not the formatted price, so
                        // typing "12" matches an amount such as "12.50" and also any date
                        // containing 12.
                        if(isMatched(constraint, item.CustomerName) || isMatched(constraint, item.ReportDateTime) || isMatched(constraint, item.TotalAmount)){
                            result.add(item);
                        }
                    }
                    return result;
                }
            }
        }));
        ((RecyclerListView)getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportProductStockListModel.ResponseListItem item=mAdapter.getItem(position);
                // If the adapter has no item at this position, the tap is ignored.
                if(item==null){return;}
                Intent intent=new Intent(mContext,ReportProductStockListDetailActivity.class);
                // The detail screen gets the customer ID, name and report time, under the keys its
                // model reads back in initModelAsync.
                intent.putExtra(ReportProductStockListDetailModel.EXTRA_KEY_STR_TABLE_TID, item.CustomerID);
                intent.putExtra(ReportProductStockListDetailModel.EXTRA_KEY_STR_TABLE_NAME, item.CustomerName);
                intent.putExtra(ReportProductStockListDetailModel.EXTRA_KEY_STR_TABLE_TIME, item.ReportDateTime);
                startActivity(intent);
            }
        });
        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false);
        mSmartSwipeRefresh.setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
            @Override
            public void onLoadMore(final SmartSwipeRefresh ssr) {
                // Load-more reuses the options stored in the model and adds nothing new here.
                getDataModel().requestNextPageAsync(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception exp) {
                        ssr.finished(false);
                        ToastEx.showLong(exp.getMessage());
                    }
                }, new AsyncGetInterface4.OnRequestSuccessListener<ReportProductStockListModel.ApiResponse>() {
                    @Override
                    public void onRequestSuccess(ReportProductStockListModel.ApiResponse response) {
                        ssr.finished(true);
                        // Load-more stops as soon as a page comes back missing or empty; for
                        // example, a page with 0 items sets noMoreData to true.
                        boolean noMoreData = response.Data == null || response.Data.getResponseListItemList() == null || response.Data.getResponseListItemList().isEmpty();
                        ssr.setNoMoreData(noMoreData);
                        // refilter keeps the text typed in the search box applied to the new data.
                        mAdapter.setOriginalItems(getDataModel().getListItemResponseList());
                        mAdapter.refilter();
                    }
                });
            }

            @Override
            public void onRefresh(final SmartSwipeRefresh ssr) {
                // A refresh reloads from the first request using the current options, which the
                // radio buttons and onModelReady set.
                getDataModel().requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(), new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception exp) {
                        ssr.finished(false);
                        ToastEx.showLong(exp.getMessage());
                    }
                }, new AsyncGetInterface4.OnRequestSuccessListener<ReportProductStockListModel.ApiResponse>() {
                    @Override
                    public void onRequestSuccess(ReportProductStockListModel.ApiResponse response) {
                        ssr.finished(true);
                        // Load-more is turned off when the first response already holds every row.
                        // With TotalCount 8 and 8 items it is turned off; with TotalCount 30 and
                        // 20 items it stays on. A null Data leaves it on.
                        boolean noMoreData = response.Data != null
                                && response.Data.getResponseListItemList() != null
                                && response.Data.TotalCount == response.Data.getResponseListItemList().size();
                        ssr.setNoMoreData(noMoreData);

                        mAdapter.setOriginalItems(getDataModel().getListItemResponseList());
                        mAdapter.refilter();
                    }
                });
            }
        });
        mSmartSwipeRefresh.getSwipeConsumer().as(SlidingConsumer.class).setDrawerExpandable(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the new-report screen reloads the list; backing out leaves the
        // list unchanged. The request code is not checked.
        if(resultCode == RESULT_OK && mSmartSwipeRefresh != null){
            mSmartSwipeRefresh.startRefresh();
        }
    }
    protected void onAddClick() {
        startActivityForResult(new Intent(mContext,ReportProductStockActivity.class), 0);
    }

    @Override
    public void onModelReady() {
        // The report type is set on the current options before the first refresh, so the first
        // request already includes it.
        getDataModel().getCurrentSearchOptions().setRptType("01");
        mSmartSwipeRefresh.startRefresh();
    }
    private void requestWithNewOptionsAsync(ReportProductStockListSearchOptions options) {
        // Installs the given options as the current ones; then the refresh uses them.
        getDataModel().setCurrentSearchOptions(options);
        mSmartSwipeRefresh.startRefresh();
    }
}
