/*
 * Lists purchase stock-in bills with pull-to-refresh, paging, status tabs, a search dialog and a
 * local text filter. The model owns the search options and the loaded notes. A status tab or the
 * search dialog stores new options in the model and calls startRefresh; the onRefresh loader then
 * reloads with getCurrentSearchOptions, while onLoadMore asks for the next page. After either
 * succeeds, the adapter receives the model's whole note list. Typing in the search box only
 * filters notes already loaded. Tapping a row opens PurchaseAndStockInBillDetailActivity with the
 * note's TID. The add button opens PurchaseAndStockInAddActivity and reloads when it returns
 * RESULT_OK.
 */
package net.fentalio.vsfa.v117v.stock;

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
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillListModel.PurchaseNote;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddActivity;

public class PurchaseAndStockInBillListActivity extends VSfaBaseActivity3<PurchaseAndStockInBillListModel> {

    /**
     * Null until initDefaultView_ListView builds it, which is why the text watcher checks it
     * first. The refresh and load-more callbacks replace its original items with the model's list.
     */
    private BaseAdapterEx3<PurchaseNote> mAdapter;

    /**
     * Undoes the highlight that onSearchClick puts on txvLabel, so the label keeps the accent
     * colour only while dialog options, not a status tab, drive the list.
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
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(mContext, R.string.label_purchase_stock_in_list));
        getTextView(R.id.btnRight).setText(R.string.label_add_new);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });

        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // onSearchClick calls clearCheck, which reports -1 here; returning keeps that from
                // starting a second request beside the dialog's.
                if (checkedId == -1) return;
                RadioButton rdo = group.findViewById(checkedId);
                if(rdo!=null && rdo.isChecked()){
                    // Each radio's tag holds its status value. It is written into the default
                    // options, not the current ones, so picking a tab drops criteria set in the
                    // search dialog and keeps only the defaults plus this status.
                    String status = TextUtils.valueOfNoNull(rdo.getTag());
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
        getEditText(R.id.edtSearch).setHint("请输入单号|名称搜索");
        // Filtering runs in the adapter over notes already loaded; no request is made.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                if(mAdapter!=null){
                    mAdapter.filter(TextUtils.valueOfNoNull(s));
                }
            }
        });

        getImageView(R.id.imgBtnMap).setVisibility(View.GONE);
        getImageView(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        initDefaultView_ListView();
    }

    /**
     * Built in initDefaultView_ListView. onModelReady, requestWithNewOptionsAsync and the
     * add-screen result all reload through its startRefresh, so it must exist before any of them
     * run.
     */
    protected SmartSwipeRefresh mSmartSwipeRefresh;

    private void initDefaultView_ListView() {
        ((RecyclerListView) getView(android.R.id.list)).setEmptyView(getView(android.R.id.empty));
        ((RecyclerListView) getView(android.R.id.list)).setAdapter(mAdapter = new BaseAdapterEx3<PurchaseNote>(mContext,R.layout.activity_purchase_stock_list_item,null){
            // One status helper serves every row the adapter binds.
            private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();
            @Override
            public void convertView(ViewHolder holder, PurchaseNote item) {
                holder.getTextView(R.id.txvBillNumber).setText(TextUtils.valueOfNoNull(item.PurchaseNumber));

                TextView txvStatus = holder.getTextView(R.id.txvStatus);
                int status;
                // Same mapping as the detail screen: "4"→0 uses "visiting" and "1"→1 uses
                // "needDelivered". "2"→3, "3"→2 and any other value→-1 all fall to "hadVisit". The
                // text is then replaced by LastStautsName.
                switch (TextUtils.valueOfNoNull(item.LastStauts)){
                    case "1":status = 1;break;
                    case "2":status = 3;break;
                    case "3":status = 2;break;
                    case "4":status = 0;break;
                    default:status = -1;
                }
                switch (status){
                    case 0:mCustomerListItemStatus.initView_Status(txvStatus, "visiting");break;
                    case 1:mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");break;
                    default:mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");break;
                }
                txvStatus.setText(TextUtils.valueOfNoNull(item.LastStautsName));

                holder.getTextView(R.id.txvType).setText(TextUtils.valueOfNoNull(item.PurchaseNoteTypeName));
                // Case-insensitive key "01" gets the primary text colour and ic_shop_in as the top
                // drawable; any other key gets the warning colour and ic_return.
                holder.getTextView(R.id.txvType).setTextColor(ResourceUtils.getColor(
                        "01".equalsIgnoreCase(TextUtils.valueOfNoNull(item.PurchaseNoteTypeKey)) ?
                                R.color.primary_text :
                                R.color.warning_button_text_color_secondary) );
                holder.getTextView(R.id.txvType).setCompoundDrawablesWithIntrinsicBounds(0,
                        "01".equalsIgnoreCase(TextUtils.valueOfNoNull(item.PurchaseNoteTypeKey)) ?
                                R.drawable.ic_shop_in :
                                R.drawable.ic_return,
                        0, 0);

                holder.getTextView(R.id.txvWarehouseName).setText(TextUtils.valueOfNoNull(item.WarehouseName));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.PurchaseDateTime));
                holder.getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(item.SupplierName));
            }

            // True when the keyword occurs in the text ignoring case, or when HanziToPinyinUtils
            // matches it against the text across its full length. A null field passes through
            // valueOfNoNull first.
            private boolean isMatched(CharSequence constraint,String text) {
                text = TextUtils.valueOfNoNull(text);
                String keyword = constraint.toString();
                return TextUtils.containsIgnoreCase(text,keyword)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(text,keyword,text.length());
            }


            @Override
            protected List<PurchaseNote> performFiltering(List<PurchaseNote> list, CharSequence constraint, Object... filterParams) {
                // An empty or whitespace-only query returns the input list unfiltered.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(constraint))return list;
                List<PurchaseNote> result = new ArrayList<>();
                for (PurchaseNote item : list){
                    // A note is kept if its number, warehouse name or supplier name matches; e.g.
                    // query "wh" keeps a note whose WarehouseName is "Main WH" through the
                    // case-insensitive containment check.
                    if(isMatched(constraint,item.PurchaseNumber)
                            || isMatched(constraint,item.WarehouseName)
                            || isMatched(constraint,item.SupplierName)){
                        result.add(item);
                    }
                }
                return result;
            }
        });
        ((RecyclerListView) getView(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PurchaseNote purchaseNote = (PurchaseNote) mAdapter.getItem(position);
                // Taps where getItem yields null are ignored.
                if(purchaseNote == null)return;
                onPurchaseNoteItemClick(purchaseNote);
            }
        });

        mSmartSwipeRefresh = SmartSwipeRefresh.scaleMode(getView(android.R.id.list), false)
                .setDataLoader(new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
                    @Override
                    public void onLoadMore(final SmartSwipeRefresh ssr) {
                        getDataModel().requestNextPageAsync(mContext,new AsyncGetInterface4.OnRequestErrorListener() {
                            @Override
                            public void onRequestError(Exception ex) {
                                // On error the loader ends unsuccessfully and the message is
                                // toasted; the adapter keeps what it already shows.
                                ssr.finished(false);
                                ToastEx.showLong(ex.getMessage());
                            }
                        }, new AsyncGetInterface4.OnRequestSuccessListener<PurchaseAndStockInBillListModel.ApiResponse>() {
                            @Override
                            public void onRequestSuccess(PurchaseAndStockInBillListModel.ApiResponse apiResponse) {
                                ssr.finished(true);
                                // Paging stops once a page comes back missing or empty.
                                ssr.setNoMoreData(apiResponse.Data == null
                                        || apiResponse.Data.PurchaseNoteList == null
                                        || apiResponse.Data.PurchaseNoteList.isEmpty());
                                mAdapter.setOriginalItems(getDataModel().getPurchaseNoteList());
                                mAdapter.refresh();
                            }
                        });
                    }

                    @Override
                    public void onRefresh(final SmartSwipeRefresh ssr) {
                        // Reloads with the current options. Here TotalCount decides the end of
                        // data: e.g. TotalCount 20 with 20 notes returned disables load-more,
                        // while 20 of 45 leaves it on. A response without Data or without a list
                        // also leaves it on.
                        getDataModel().requestWithNewOptionsAsync(mContext, getDataModel().getCurrentSearchOptions(),new AsyncGetInterface4.OnRequestErrorListener() {
                                    @Override
                                    public void onRequestError(Exception ex) {
                                        ssr.finished(false);
                                        ToastEx.showLong(ex.getMessage());
                                    }
                                }, new AsyncGetInterface4.OnRequestSuccessListener<PurchaseAndStockInBillListModel.ApiResponse>() {
                                    @Override
                                    public void onRequestSuccess(PurchaseAndStockInBillListModel.ApiResponse apiResponse) {
                                        ssr.finished(true);
                                        ssr.setNoMoreData(
                                                apiResponse.Data != null && apiResponse.Data.PurchaseNoteList != null
                                                        && apiResponse.Data.TotalCount == apiResponse.Data.PurchaseNoteList.size());
                                        mAdapter.setOriginalItems(getDataModel().getPurchaseNoteList());
                                        mAdapter.refresh();
                                    }
                                });
                    }
                });
        mSmartSwipeRefresh
                .getSwipeConsumer()
                .as(SlidingConsumer.class)
                .setDrawerExpandable(true);
    }


    @Override
    public void onModelReady() {
        // The first load goes through the same onRefresh path as a pull, using whatever options
        // the model holds at that point.
        mSmartSwipeRefresh.startRefresh();
    }



    /**
     * Only a RESULT_OK return reloads; any other result leaves the list as it is.
     */
    private void onAddClick() { startActivityForResult(new Intent(mContext,PurchaseAndStockInAddActivity.class),new AvoidOnActivityResultListener() {
        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if(resultCode == Activity.RESULT_OK && mSmartSwipeRefresh != null){
                mSmartSwipeRefresh.startRefresh();
            }
        }
    }); }

    protected void onPurchaseNoteItemClick(PurchaseNote item) {
        Intent intent = new Intent(mContext, PurchaseAndStockInBillDetailActivity.class);
        // The TID becomes the PurchaseNoteID that the detail model sends in its request.
        intent.putExtra(PurchaseAndStockInBillDetailActivity.EXTRA_KEY_STR_TABLE_TID, item.TID);
        startActivity(intent);
    }

    private void onSearchClick() {
        // Clearing the radio group leaves no tab selected, and its listener exits on -1. txvLabel
        // stays highlighted until a tab is picked again. The dialog starts from the current
        // options, and confirming makes its options current and reloads.
        getRadioGroup(R.id.radioGroup).clearCheck();
        getTextView(R.id.txvLabel).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_secondary));
        new PurchaseAndStockInBillListSearchDialog(mActivity,getDataModel().getCurrentSearchOptions())
                .setOnEnsureSearchListener(new PurchaseAndStockInBillListSearchDialog.OnEnsureSearchListener() {
                    @Override
                    public void onEnsureSearch(PurchaseAndStockInBillListSearchOptions options) {
                        requestWithNewOptionsAsync(options);
                    }
                })
                .show();
    }

    private void requestWithNewOptionsAsync(PurchaseAndStockInBillListSearchOptions options) {
        // Options go into the model before startRefresh because onRefresh reads
        // getCurrentSearchOptions.
        getDataModel().setCurrentSearchOptions(options);
        mSmartSwipeRefresh.startRefresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_list;
    }
}
