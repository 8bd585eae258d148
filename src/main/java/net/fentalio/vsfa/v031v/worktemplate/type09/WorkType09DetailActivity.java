/*
 * Shows the customers of one work task as a searchable list, sorted by visit state and by distance
 * from the device, and opens the visit steps for a tapped customer. onCreate builds the title bar,
 * search bar and list, starts a location request and downloads the task items. The download turns
 * each item's string map into a CustomerEntity, marks its visit state from stored records, then
 * sorts the list. Each later location fix re-sorts the loaded list through a 500 ms debouncer, and
 * each resume recomputes visit states. The list adapter, the last location and the waiting dialog
 * are fields that these callbacks share.
 */
package net.fentalio.vsfa.v031v.worktemplate.type09;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemActionOrInfoBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;

/**
 * Receives location fixes itself through onReceivedValidLocation, passed as the listener when
 * beginGetLocation starts a request.
 */
public class WorkType09DetailActivity extends VSfaBaseActivity implements LocationReceivedListener {
    /**
     * Keys read from the activity's arguments bundle; getWorkTaskId and getTaskStatusKey return an
     * empty string when they are absent.
     */
    public static final String EXTRA_KEY_STR_TASK_ID = "TID";
    public static final String EXTRA_KEY_STR_TASK_STATUS = "Status";
    private CustomerListNearbyAdapter mAdapter;
    private BaiduLocation mBaiduLocation;
    /**
     * Stays null until the first valid fix, so sorting by distance is skipped until then.
     */
    private LocationEx mCurrentLocation;
    /**
     * Set only by the locate button and dismissed either by the debounced re-sort or directly when
     * the list is empty.
     */
    private AlertDialog mLocateWaitingDialog;
    /**
     * Re-sort work that onReceivedValidLocation hands to the debouncer instead of running it
     * directly.
     */
    private DebounceHelper mDebounceRefresh = new DebounceHelper(500, new Runnable() {
        @Override
        public void run() {
            ToastEx.show("定位刷新成功.");
            // With nothing loaded there is nothing to sort, but the dialog below is still
            // dismissed.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                setCustomerLocationAndSort(mAdapter.getOriginaItems());
                mAdapter.refresh();
            }
            // Dismissal is wrapped so that a failure closing the dialog is only logged and does
            // not break the callback.
            try {
                if (mLocateWaitingDialog != null) {
                    mLocateWaitingDialog.dismiss();
                }
            } catch (Throwable e) {
                LogEx.e("WorkWithPersonActivity", "mLocateWaitingDialog.dismiss", e);
            }
        }
    });

    /**
     * Starts one location request, reporting back to this activity.
     */
    private void beginGetLocation() {
        // When GPS is off the user is sent to the settings screen, but the request below is still
        // made, not skipped.
        if (!LocationUtils.checkIfOpenGPS(mContext)) {
            ToastEx.show(R.string.info_NeedOpenGPS);
            LocationUtils.openGpsSetting(mContext);
        }
        // The locator is built once and reused by later calls, and closeSilently is what stops it
        // on pause, on cancel and after a fix.
        if (mBaiduLocation == null) {
            mBaiduLocation = new BaiduLocation(mContext);
            mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
            mBaiduLocation.setEnableGps(true);
            mBaiduLocation.setIsNeedAddress(true);
        }
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
    }

    /**
     * Parses the template JSON from the intent extra again on every call; its TID keys the
     * in-progress visit lookup.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        return JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
    }

    public String getTaskStatusKey() {
        return TextUtils.valueOfNoNull(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_TASK_STATUS));
    }

    public String getWorkTaskId() {
        return TextUtils.valueOfNoNull(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_TASK_ID));
    }

    private void initView_List() {
        // An anonymous adapter subclass hides each row's action or info bar after the normal row
        // binding.
        getListView(R.id.listView).setAdapter(mAdapter = new CustomerListNearbyAdapter(mContext, null) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder holder, CustomerEntity entity) {
                super.convertView(holder, entity);
                CustomerListItemActionOrInfoBar.hideAllView(holder);
            }
        });
        getListView(R.id.listView).setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CustomerEntity item) {
                // task statuses 02 and 04 do not allow visiting
                String taskStatusKey = getTaskStatusKey();
                boolean visitNotAllowed = "02".equals(taskStatusKey) || "04".equals(taskStatusKey);
                if(!visitNotAllowed) {
                    // A visit already in progress for this template blocks opening a different
                    // customer; tapping that same customer falls through and reopens its steps.
                    WorkCustomerEntity visitingWorkCustomerEntity = WorkStepVisitingCustomerState.getVisitingWorkCustomerEntityByMs137Id(getMS137_WorkTemplateEntity().getTID());
                    if (visitingWorkCustomerEntity != null &&
                            !visitingWorkCustomerEntity.getCustomerID().equals(item.getTID()) ) {
                        AlertDialogActivity.showOkMessageBox(mActivity,
                                R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, visitingWorkCustomerEntity.getCustomerName()));
                        return;
                    }
                    // Passes this activity's arguments, the template TID and the tapped customer
                    // to the step manager.
                    WorkStepManagerActivity.start(mContext, BundleHelper.getArgs(mActivity), getMS137_WorkTemplateEntity().getTID(), item);
                }else {
                    ToastEx.makeTextAndShowShort("不允许继续拜访");
                }
            }
        });
        // Keeps the title in step with the adapter by rewriting it with the current count after
        // each change or invalidation.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                getTextView(R.id.txvTitle).setText(String.format("任务项列表(%s)", mAdapter.getCount()));
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });

        getView(R.id.btnLocate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request starts, so a fast fix can find it and
                // dismiss it; cancelling by back press or by the button both stop the locator.
                mLocateWaitingDialog = new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ToastEx.show("定位已取消");
                                BaiduLocation.closeSilently(mBaiduLocation);
                            }
                        })
                        .setMessage("正在定位中……")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastEx.show("定位已取消");
                                BaiduLocation.closeSilently(mBaiduLocation);
                            }
                        }).show();
                beginGetLocation();
            }
        });

        // Redraws rows when the customer image sync broadcasts, so newly downloaded images appear;
        // onDestroy unregisters it.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null)
                    mAdapter.refresh();
            }
        });
    }

    private void initView_SearchBar() {
        ((EditText) findViewById(R.id.edtSearch)).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // Skips filtering when the list has not been set up yet.
                if (mAdapter == null) return;
                String strKeyword = s.toString().trim();
                // Filters with the trimmed text, so input made only of spaces becomes an empty
                // keyword.
                mAdapter.filter(new CustomerListSearchOptionsV2(strKeyword));
            }
        });
        // The map and filter buttons of the shared search bar layout are hidden on this screen.
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);
    }

    private void initView_TitleBar() {

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("任务项列表");
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    /**
     * The list must exist before refresh runs, because the download callback drops its result when
     * the adapter is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_type09_detail);
        initView_TitleBar();
        initView_SearchBar();
        initView_List();
        beginGetLocation();
        refresh();
    }

    /**
     * Unregisters the image sync receiver that initView_List registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SyncServiceDwonCustomerImage.unregisterReceiver(this);
    }

    /**
     * Stops location updates whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    /**
     * Closes the locator after the first valid fix, so each request yields one fix.
     */
    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        BaiduLocation.closeSilently(mBaiduLocation);
        mCurrentLocation = location;
        // The debounced run dismisses the waiting dialog after re-sorting; with an empty list it
        // is dismissed here instead.
        if ((mAdapter != null) && (mAdapter.getCount() > 0)) {
            mDebounceRefresh.invoke();
        } else if (mLocateWaitingDialog != null) {
            mLocateWaitingDialog.dismiss();
        }
    }

    /**
     * Runs only once items are loaded, so that a visit started or finished on the step screens
     * shows up on return, and then asks for a new fix to re-sort.
     */
    @Override
    protected void onResumeNow() {
        if (mAdapter != null && mAdapter.getOriginaItems() != null && mAdapter.getOriginaItems().size() > 0) {
            setCustomerVisitStatus(mAdapter.getOriginaItems());
            mAdapter.refresh();
            beginGetLocation();
        }
    }

    /**
     * Downloads the task's items by WorkTaskID behind a progress message and replaces the
     * adapter's items when the call succeeds.
     */
    private void refresh() {
        new AsyncGetInterface<>(mContext, "VSFA.WorkTask.WorkTaskDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InnerResponseEntity>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InnerResponseEntity result) {
                // A null result is shown as a network error.
                if (result == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                // A 500 code gets its own toast and is checked before the general error flag.
                if (result.ResultCode == 500) {
                    ToastEx.makeTextAndShowLong("服务器500错误!");
                    return;
                }
                // Other errors show the server message in a dialog.
                if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "信息", result.Message);
                    return;
                }

                // Missing or empty data keeps whatever the list showed before.
                if (result.Data == null) {
                    return;
                }
                if (result.Data.WorkTaskItemList == null) {
                    return;
                }
                if (result.Data.WorkTaskItemList.size() == 0) {
                    return;
                }
                if (null == mAdapter) return;

                List<CustomerEntity> innerData = new ArrayList<>(result.Data.WorkTaskItemList.size());
                // Each map is one task item, field name to string value; a null value is read as
                // an empty string.
                for (Map<String, String> innerDataItem : result.Data.WorkTaskItemList) {
                    CustomerEntity customerEntity = new CustomerEntity();
                    for (Map.Entry<String, String> item : innerDataItem.entrySet()) {
                        String value = TextUtils.valueOfNoNull(item.getValue());
                        // These two keys are matched before the "null" test, so they are set even
                        // when their value is the text null; for example "A,B" becomes the array A
                        // and B, and an empty value becomes an array holding one empty string.
                        if (item.getKey().equalsIgnoreCase("PersonInCharge")) {
                            customerEntity.PersonInCharge = value.split(",");
                            continue;
                        } else if (item.getKey().equalsIgnoreCase("CustomerID")) {
                            customerEntity.setTID(value);
                            continue;
                        } else if (value.equalsIgnoreCase("null")) {
                            continue;
                        } else if (value.equalsIgnoreCase("true")) {
                            customerEntity.setValue(item.getKey(), "1");
                            continue;
                        } else if (value.equalsIgnoreCase("false")) {
                            customerEntity.setValue(item.getKey(), "0");
                            continue;
                        }
                        customerEntity.setValue(item.getKey(), value);
                    }
                    innerData.add(customerEntity);
                }
                // The debouncer is stopped before the items are replaced.
                mDebounceRefresh.stop();
                // Visit states are set before sorting because the comparator orders by them first.
                mAdapter.setOriginalItems(setCustomerLocationAndSort(setCustomerVisitStatus(innerData)));
                mAdapter.refresh();
            }
        }, InnerResponseEntity.class).addRequestParams("WorkTaskID", getWorkTaskId()).setDialogMessage("下载数据中...").execute();
    }

    /**
     * Gives each customer the current location, then sorts the same list in place and returns it.
     */
    protected List<CustomerEntity> setCustomerLocationAndSort(List<CustomerEntity> src) {
        // Without a fix or items the list comes back unchanged and unsorted.
        if (mCurrentLocation == null || src == null || src.isEmpty()) {
            return src;
        }
        try {
            for (CustomerEntity customer : src) {
                customer.setCurrentLocation(mCurrentLocation);
            }
            // visiting first, finished last, the rest by distance (unknown distance last)
            Collections.sort(src, new Comparator<CustomerEntity>() {
                @Override
                public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                    if (lhs.getVisitStatusCode() == 1 && rhs.getVisitStatusCode() != 1) {
                        return -1;
                    }
                    if (rhs.getVisitStatusCode() == 1 && lhs.getVisitStatusCode() != 1) {
                        return 1;
                    }
                    if (lhs.getVisitStatusCode() == 3 && rhs.getVisitStatusCode() != 3) {
                        return 1;
                    }
                    if (rhs.getVisitStatusCode() == 3 && lhs.getVisitStatusCode() != 3) {
                        return -1;
                    }

                    // Example among customers in neither state 1 nor 3: distances 120, -1 and 40
                    // sort as 40, 120, -1, since -1 is treated as unknown and moved last.
                    double lhsDistance = lhs.getDistance();
                    double rhsDistance = rhs.getDistance();
                    // Equal raw distances, including two unknown ones, compare as equal before -1
                    // is replaced.
                    if (lhsDistance == rhsDistance) return 0;
                    if (lhsDistance == -1) {
                        lhsDistance = Double.MAX_VALUE;
                    }
                    if (rhsDistance == -1) {
                        rhsDistance = Double.MAX_VALUE;
                    }
                    return lhsDistance > rhsDistance ? 1 : -1;
                }
            });
        } catch (Exception e) {
            // A failure here is only logged; the list is still returned, in whatever order it was
            // left.
            LogEx.e("CustomerListFragment_UnPlanned", e);
        }
        return src;
    }

    /**
     * Sets each customer's visit state in place and returns the same list: 2 by default, 3 when
     * the local records show this task visited it, 1 when it is the customer whose visit is in
     * progress for this template.
     */
    private List<CustomerEntity> setCustomerVisitStatus(List<CustomerEntity> src) {
        List<String> hadVisitedCustomerIdList = new TS103_WorkTaskExecEntity.DAO(mContext).getHadVisitedCustomerIdListByTaskId(getWorkTaskId());
        WorkCustomerEntity visitingWorkCustomerEntity = WorkStepVisitingCustomerState.getVisitingWorkCustomerEntityByMs137Id(getMS137_WorkTemplateEntity().getTID());
        for (CustomerEntity customerEntity : src) {
            // Every entry is first reset to 2, so a later call also clears states left over from
            // an earlier call.
            customerEntity.setVisitStatusCodeString(String.valueOf(2));
            if (hadVisitedCustomerIdList.contains(customerEntity.getTID())) {
                customerEntity.setVisitStatusCodeString(String.valueOf(3));
                // The ID is removed after its first match, so a second entry with the same ID
                // stays 2.
                hadVisitedCustomerIdList.remove(customerEntity.getTID());
            }
            // Checked after the visited test, so the in-progress state overrides 3; clearing the
            // variable marks the in-progress customer as found.
            if (visitingWorkCustomerEntity != null && visitingWorkCustomerEntity.getCustomerID().equalsIgnoreCase(customerEntity.getTID())) {
                customerEntity.setVisitStatusCodeString(String.valueOf(1));
                visitingWorkCustomerEntity = null;
            }
        }
        // An in-progress customer missing from the list is added at the front, so the list passed
        // in must allow adding.
        if (visitingWorkCustomerEntity != null) {
            src.add(0, visitingWorkCustomerEntity.changeWorkCustomer2CustomerEntity());
        }
        return src;
    }

    /**
     * The response type for the detail call; its Data holds the item list that refresh reads.
     */
    protected static class InnerResponseEntity extends AsyncBaseEntity<InnerResponseEntity> {
        public List<Map<String,String>> WorkTaskItemList;
    }
}
