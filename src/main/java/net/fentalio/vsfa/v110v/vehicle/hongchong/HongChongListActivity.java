/*
 * Shows the vehicle's visit records (customer, visit time, amount paid) for one of three terms:
 * today, this month or last month. A radio group picks the term, and each term keeps its own
 * cached list, filled by refreshOnline from the "VehicleCall.VSFAData.VisitList" call. The adapter
 * shows whichever cached list matches the selected term, filtered by the search box text on the
 * customer name or its pinyin. Tapping a row opens a details screen, and any non-cancelled return
 * from it reloads the data. The batch print button is visible only on the today term and hands
 * chosen rows from today's list to HongChongeBatchPrintActivity.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class HongChongListActivity extends VSfaBaseActivity {
    private InnerAdapter mAdapter;
    /**
     * These codes are sent as the "Term" request parameter, and they also decide which cached list
     * a response is stored in.
     */
    private static final String KEY_TODAY = "01"; //当天
    private static final String KEY_THISMONTH = "02"; // 本月
    private static final String KEY_LASTMONTH = "03"; //上月
    /**
     * Each term has its own cache list, and an empty list means "fetch again". A term whose fetch
     * returned no rows is therefore re-fetched every time the user switches back to it.
     */
    private List<HongChongEntity.HongChongInfoData> todayList = new LinkedList<>();
    private List<HongChongEntity.HongChongInfoData> thisMonthList = new LinkedList<>();
    private List<HongChongEntity.HongChongInfoData> lastMonthList = new LinkedList<>();
    /**
     * This is the term that is currently shown. It starts as today to match the radio button
     * checked first, and it is read by refreshOnline and onActivityResult.
     */
    private String lastSelectTermKey = KEY_TODAY;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the details screen with any result other than RESULT_CANCELED, the
        // selected term is reloaded. When today or this month is selected, both of those caches
        // are cleared, so later switching to the other one also fetches fresh data. For example,
        // after returning on today, tapping this month finds thisMonthList empty and calls
        // refreshOnline. Last month's cache is only replaced when its own reload completes.
        if (resultCode != RESULT_CANCELED) {
            switch (lastSelectTermKey) {
                case KEY_TODAY:
                case KEY_THISMONTH:
                    todayList.clear();
                    thisMonthList.clear();
                    break;
            }
            refreshOnline();
        }
    }

    private void onBatchPrintClick() {
        // Offers every loaded today row, not just the rows the search filter shows, as a
        // multi-choice list labelled by customer name. The chosen rows are passed to the batch
        // print screen, which opens nothing for an empty selection.
        MessageUtils.showMultiChoiceListDialog(mContext, "",
                todayList, null, item -> item.CustomerInfoName, null, list -> HongChongeBatchPrintActivity.startActivity(mActivity, list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_hongchong_list);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HongChongListActivity.this.onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_VehicleHongChong_list);

        getTextView(R.id.btnRight).setText("批量打印");
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onBatchPrintClick();
            }
        });

        // The adapter starts on todayList because KEY_TODAY is the initial term. After that,
        // setOriginalItemsAndFilter swaps the backing list whenever the term changes.
        mAdapter = new InnerAdapter(this, todayList);
        // A toast shows the row count after every data change or invalidation, so each reload,
        // term switch or search reports how many rows are now shown.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // 数据发生更新
                ToastEx.show(
                        String.format(getString(R.string.label_Info_loaded_data), NumberUtils.getInt(mAdapter.getCount())));
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lvHongChong);
        listView.setEmptyView(findViewById(R.id.ll_vehicle_HongChong));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnItemClickListenerEx<HongChongEntity.HongChongInfoData>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, HongChongEntity.HongChongInfoData data) {
                // The multi-product-unit details screen is chosen when the lessee mode enables it.
                // Both screens receive the visit id, customer name and start time.
                Intent intent = new Intent(HongChongListActivity.this.mContext, CM01_LesseeCM.isEnableMultiProductUnitsMode() ? HongChongDetailsActivity_MPU.class : HongChongDetailsActivity.class);
                intent.putExtra("visitID", data.TID);
                intent.putExtra("visitName", data.CustomerInfoName);
                intent.putExtra("StartDateTime",data.StartDateTime);
                // The result of this launch comes back through onActivityResult, which decides
                // whether to reload.
                HongChongListActivity.this.startActivityForResult(intent, 0);
            }

        });

        // The first load always fetches the today term, because lastSelectTermKey has not changed
        // yet.
        refreshOnline();


        getEditText(R.id.edtSearch).setHint(R.string.tv_string_inputeshopname);
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // Search re-filters only the list that is currently loaded and never calls the
                // server.
                startSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);

        ((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A term switch first records the new term, so that a fetch started here stores
                // its response in the right list. The term uses its cache when it has one;
                // otherwise it fetches. The current search text is reapplied in both cases.
                switch (checkedId) {
                    case R.id.rbtn_Ready:
                        lastSelectTermKey = KEY_TODAY;
                        if (todayList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItemsAndFilter(todayList, getEditText(R.id.edtSearch).getText().toString().trim());
                        }
                        // Batch printing works only from today's list, so its button is hidden on
                        // the other terms.
                        getView(R.id.btnRight).setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbtn_Already:
                        lastSelectTermKey = KEY_THISMONTH;
                        if (thisMonthList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItemsAndFilter(thisMonthList, getEditText(R.id.edtSearch).getText().toString().trim());
                        }
                        getView(R.id.btnRight).setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_Cancellation:
                        lastSelectTermKey = KEY_LASTMONTH;
                        if (lastMonthList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItemsAndFilter(lastMonthList, getEditText(R.id.edtSearch).getText().toString().trim());
                        }
                        getView(R.id.btnRight).setVisibility(View.GONE);
                        break;
                }

            }
        });

    }


    protected void refreshOnline() {
        // The term is captured when the request starts. If the user switches terms before the
        // response arrives, the data still goes into the list it was requested for, and the
        // adapter is updated only when that term is still selected.
        final String termKey = lastSelectTermKey;
        new AsyncGetInterface<>(this, "VehicleCall.VSFAData.VisitList", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<HongChongEntity.HongChongInfoPanel>() {
            @Override
            public void onAsyncGetInterfaceCompleted(HongChongEntity.HongChongInfoPanel result) throws Exception {
                // A null result is treated as a network failure, and the user can retry or close
                // the screen.
                if (result == null) {
                    showNetErrorDialog();
                } else {
                    if (!result.isResultHadError()) {
                        // The rows arrive as JSON in Data.ListDate and are parsed into a list. The
                        // cached list is then cleared and refilled in place, so the adapter, which
                        // may hold the same list object, sees the new rows.
                        List<HongChongEntity.HongChongInfoData> newData = JsonUtils.fromJson(result.Data.ListDate, new TypeToken<ArrayList<HongChongEntity.HongChongInfoData>>() {
                        }.getType());
                        switch (termKey) {
                            case KEY_TODAY:
                                todayList.clear();
                                todayList.addAll(newData);
                                if (termKey.equals(lastSelectTermKey))
                                    mAdapter.setOriginalItemsAndFilter(todayList, getEditText(R.id.edtSearch).getText().toString().trim());
                                break;
                            case KEY_THISMONTH:
                                thisMonthList.clear();
                                thisMonthList.addAll(newData);
                                if (termKey.equals(lastSelectTermKey))
                                    mAdapter.setOriginalItemsAndFilter(thisMonthList, getEditText(R.id.edtSearch).getText().toString().trim());
                                break;
                            case KEY_LASTMONTH:
                                lastMonthList.clear();
                                lastMonthList.addAll(newData);
                                if (termKey.equals(lastSelectTermKey))
                                    mAdapter.setOriginalItemsAndFilter(lastMonthList, getEditText(R.id.edtSearch).getText().toString().trim());
                                break;
                        }
                    } else {
                        // When the server reports an error, its message is shown and the cached
                        // lists are left as they were.
                        MessageUtils.showErrorMessageBox(mActivity, "", result.Message, false);
                    }
                }
            }
        }, HongChongEntity.HongChongInfoPanel.class).addRequestParams("Term", termKey).execute();
    }

    private void showNetErrorDialog() {
        // The dialog cannot be dismissed without a choice. Retry calls refreshOnline again, which
        // uses the term selected at that moment; cancel closes the screen.
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.label_Net_error_info_message)
                .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshOnline();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HongChongListActivity.this.finish();
                    }
                })
                .create().show();
    }

    private void startSearch() {
        // The text is trimmed here and in every other call site, so leading or trailing spaces
        // never affect matching.
        mAdapter.filter(getEditText(R.id.edtSearch).getText().toString().trim());
    }


    /**
     * The adapter shows customer name, visit time and paid amount, with nulls shown through
     * valueOfNoNull. It filters on the customer name.
     */
    private class InnerAdapter extends BaseAdapterEx3<HongChongEntity.HongChongInfoData> {
        public InnerAdapter(Context context, List<HongChongEntity.HongChongInfoData> list) {
            super(context, R.layout.vehicle_hongchong_list_item, list);
        }

        @Override
        public void convertView(ViewHolder holder, HongChongEntity.HongChongInfoData item) {
            holder.getTextView(R.id.txvCostomerName).setText(TextUtils.valueOfNoNull(item.CustomerInfoName));
            holder.getTextView(R.id.tvxVisitTime).setText(getString(R.string.label_Visit_time) + TextUtils.valueOfNoNull(item.StartDateTime));
            holder.getTextView(R.id.tvxShiShou).setText(NumberUtils.getPrice(TextUtils.valueOfNoNull(item.PaidMoney)));
        }

        @Override
        protected List<HongChongEntity.HongChongInfoData> performFiltering(List<HongChongEntity.HongChongInfoData> originalList, CharSequence passValue, Object... moreValues) {
            String search = (String) passValue;
            final boolean hasSearch = !TextUtils.isEmptyOrOnlyWhiteSpace(search);
            ArrayList<HongChongEntity.HongChongInfoData> dataList = new ArrayList<>();
            for (HongChongEntity.HongChongInfoData temp : originalList) {
                if (!hasSearch || (TextUtils.valueOfNoNull(temp.CustomerInfoName).contains(search)
                        || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(temp.CustomerInfoName), search, 7)
                )) {
                    dataList.add(temp);
                }
            }
            return dataList;
        }

        public void setOriginalItemsAndFilter(List<HongChongEntity.HongChongInfoData> list, CharSequence constraint) {
            // The order matters: the backing list is replaced first, then the current search text
            // is applied to it, then the view is refreshed. Without the filter step, the rows from
            // the previous term's filter could stay on screen.
            super.setOriginalItems(list);
            this.filter(constraint);
            this.refresh();
        }
    }

}
