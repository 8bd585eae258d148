/*
 * Shows summary rows (date, balance, receivable and paid amounts) for one of three terms chosen by
 * a radio group: today, this month or last month. Each term is fetched from the
 * "VehicleCall.VSFAData.TabulatedData" interface with its code as the Term parameter, and the rows
 * are cached in that term's own list. Selecting a term whose cache is non-empty shows it without a
 * request. Tapping a row opens a details screen for that row's date, unless a visiting customer or
 * unuploaded tasks block it for any term other than last month.
 */
package net.fentalio.vsfa.v110v.vehicle.summarizing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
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
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;

public class SummarizingListActivity extends VSfaBaseActivity {
    /**
     * Term codes, sent as the Term request parameter and used to decide which cache a response
     * fills.
     */
    private static final String KEY_TODAY="01";
    private static final String KEY_THISMONTH="02";
    private static final String KEY_LASTMONTH="03";
    /**
     * Each request captures this when it is sent, and its result is stored under that term; the
     * list is shown only if that term is still selected when the response arrives.
     */
    private String lastSelectTermKey =KEY_TODAY;
    /**
     * Per-term caches. An empty list means not loaded, so a term whose answer had zero rows is
     * requested again each time it is selected.
     */
    private List<SummarizingInfoData> todayList = new LinkedList<>();
    private List<SummarizingInfoData> thisMonthList = new LinkedList<>();
    private List<SummarizingInfoData> lastMonthList = new LinkedList<>();
    private InnerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_summarizing_list);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_VehicleSummarizingList);

        // 使用 listView 显示报表List
        mAdapter = new InnerAdapter(this, todayList);
        // Fires on every data change, including the refresh done by InnerAdapter.setOriginalItems,
        // and toasts the current row count; invalidation shows the same message.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ToastEx.show(String.format(getString(R.string.label_Info_loaded_data), NumberUtils.getInt(mAdapter.getCount())));
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_vehicle_summarizing);
        // The empty view stays visible until rows arrive, and again when the selected term has no
        // rows.
        listView.setEmptyView(findViewById(R.id.ll_vehicle_summarizing));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both blocks skip last month. The visiting-customer check runs first, so it wins
                // when both conditions hold, and the row is not opened.
                if(VSfaConfig.isHadVisitingCustomer()&& !KEY_LASTMONTH.equals(lastSelectTermKey))
                {
                    ToastEx.show(getString(R.string.label_Info_delivery_summarizing_msg));
                    return;
                }
                // The button labelled "sure" sits on the negative slot and opens the sync screen;
                // dismissing the dialog leaves the list as it is.
                if(VSfaConfig.hasUnUploadedTask()&& !KEY_LASTMONTH.equals(lastSelectTermKey))
                {
                    new AlertDialog.Builder(mActivity).setMessage(R.string.label_Upload_loacl_data_msg)
                            .setNegativeButton(R.string.label_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(mActivity, SyncTaskManagerActivity.class));
                                }
                            }).create().show();
                    return;
                }
                SummarizingInfoData info=(SummarizingInfoData)parent.getAdapter().getItem(position);
                // The multi-product-units flag picks the details screen; either one gets only the
                // row's OptDateTime as the DateTime extra.
                Intent intent = new Intent(mContext, CM01_LesseeCM.isEnableMultiProductUnitsMode()?SummarizingDetailsActivity_MPU.class:SummarizingDetailsActivity.class);

                intent.putExtra("DateTime", info.OptDateTime);
                startActivity(intent);

            }
        });

        RadioGroup rgb = (RadioGroup) findViewById(R.id.radioGroup1);
        rgb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets lastSelectTermKey before calling refreshOnline, because
                // refreshOnline reads it to choose the term; in the other order the request would
                // go out for the previous term.
                switch (checkedId) {
                    case R.id.rbtn_Ready: {
                        lastSelectTermKey =KEY_TODAY;
                        if (todayList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItems(todayList);
                        }
                        break;
                    }
                    case R.id.rbtn_Already: {
                        lastSelectTermKey =KEY_THISMONTH;
                        if (thisMonthList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItems(thisMonthList);
                        }
                        break;
                    }
                    case R.id.rbtn_Cancellation: {
                        lastSelectTermKey =KEY_LASTMONTH;
                        if (lastMonthList.isEmpty()) {
                            refreshOnline();
                        } else {
                            mAdapter.setOriginalItems(lastMonthList);
                        }
                        break;
                    }
                }

            }
        });
        // Initial load uses the default today key, matching the adapter's initial todayList.
        refreshOnline();
    }

    protected void refreshOnline() {
        // The term is captured when the request is sent, so a late response still fills the right
        // cache. Example: choose this month (request "02"), then switch to last month before it
        // answers; the response fills thisMonthList but does not replace the shown list, because
        // lastSelectTermKey is now "03".
        final String requestTermKey = lastSelectTermKey;
        new AsyncGetInterface<SummarizingInfoPanel>(this, "VehicleCall.VSFAData.TabulatedData", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SummarizingInfoPanel>() {
            @Override
            public void onAsyncGetInterfaceCompleted(SummarizingInfoPanel result) throws Exception {
                // A null result is treated as a network failure; the dialog offers a retry or
                // closes the screen.
                if (result == null) {
                    showNetErrorDialog();
                    return;
                }
                if (!result.isResultHadError()) {
                    // TabulatedQuery is itself a JSON array in text form, parsed here into rows.
                    List<SummarizingInfoData> temp=(List<SummarizingInfoData>) JsonUtils.fromJson((result.Data.TabulatedQuery),
                            new TypeToken<ArrayList<SummarizingInfoData>>() {
                            }.getType());
                    switch (requestTermKey)
                    {
                        case KEY_TODAY:
                        {
                            // The cache is cleared and refilled in place, replacing rows from any
                            // earlier load of this term.
                            todayList.clear();
                            todayList.addAll(temp);
                            // The display changes only if the user is still on this term when the
                            // response arrives.
                            if (KEY_TODAY.equals(lastSelectTermKey)) {
                                mAdapter.setOriginalItems(todayList);
                            }
                            break;
                        }
                        case KEY_THISMONTH:
                        {
                            thisMonthList.clear();
                            thisMonthList.addAll(temp);
                            if (KEY_THISMONTH.equals(lastSelectTermKey)) {
                                mAdapter.setOriginalItems(thisMonthList);
                            }
                            break;
                        }
                        case KEY_LASTMONTH:
                        {
                            lastMonthList.clear();
                            lastMonthList.addAll(temp);
                            if (KEY_LASTMONTH.equals(lastSelectTermKey)) {
                                mAdapter.setOriginalItems(lastMonthList);
                            }
                            break;
                        }
                    }
                } else {
                    // A server-reported error leaves this term's cache as it was, so if it was
                    // still empty the term is requested again the next time it is selected.
                    MessageUtils.showErrorMessageBox(mActivity, "", result.Message, false);
                }
            }
        }, SummarizingInfoPanel.class).addRequestParams("Term", requestTermKey).execute();
    }


    /**
     * Binds one summary row per item using the vehicle_summarizing_item layout.
     */
    private class InnerAdapter extends BaseAdapterEx3<SummarizingInfoData> {


        public InnerAdapter(Context context, List<SummarizingInfoData> originalItems) {
            super(context, R.layout.vehicle_summarizing_item, originalItems);
        }

        @Override
        public void convertView(ViewHolder holder, SummarizingInfoData item) {
            holder.getTextView(R.id.tvDate).setText(mContext.getString(R.string.label_date,TextUtils.valueOfNoNull(item.OptDateTime)));
            // A negative balance uses the arrears label and zero or more uses the surplus label,
            // each with the signed value: -120.5 shows as arrears of getPrice(-120.5), and 0 shows
            // as surplus.
            double CurrentArrears= Utils.obj2double(item.CurrentArrears,0.0d);
            String reCurrentArrears=(CurrentArrears<0)?mContext.getString(R.string.label_arrearages,NumberUtils.getPrice(CurrentArrears)):mContext.getString(R.string.label_surplus,NumberUtils.getPrice(CurrentArrears));
            holder.getTextView(R.id.tvJieyu).setText(TextUtils.valueOfNoNull(reCurrentArrears));
            // The double amounts are turned into text by valueOfNoNull before NumberUtils.getPrice
            // formats them.
            holder.getTextView(R.id.tvYingShou).setText(mContext.getString(R.string.label_yingshou, NumberUtils.getPrice(TextUtils.valueOfNoNull(item.ReceivableMoney))));
            holder.getTextView(R.id.tvShiShou).setText(mContext.getString(R.string.label_shishou,NumberUtils.getPrice(TextUtils.valueOfNoNull(item.PaidMoney))));
        }

        /**
         * The refresh after swapping items redraws the list and triggers the count toast
         * registered in onCreate.
         */
        @Override
        public void setOriginalItems(List<SummarizingInfoData> items) {
            super.setOriginalItems(items);
            refresh();
        }
    }


    /**
     * Response entity for the list request; TabulatedQuery carries the rows as a JSON string.
     */
    public class SummarizingInfoPanel extends AsyncBaseEntity<SummarizingInfoPanel> {
        public String TabulatedQuery;
    }

    /**
     * One summary row per date; OptDateTime is passed to the details screen as the DateTime extra.
     */
    public class SummarizingInfoData {
        public double CurrentArrears ;
        public String OptDateTime ;
        public double PaidMoney ;
        public double ReceivableMoney ;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose one of two options. Retrying
     * requests the term selected at that moment, which may differ from the term that failed;
     * cancelling finishes the activity.
     */
    private void showNetErrorDialog(){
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
                        finish();
                    }
                })
                .create().show();
    }
}
