/*
 * Shows a customer's fee agreements as a pull-to-refresh list, fetching data either from a server
 * interface or from a sync task, then rebuilding the list from the local database. A page
 * selection or a pull calls refreshFeeAgreementInfo. For customers who are not local it calls the
 * online interface, saves the six returned JSON arrays through their DAOs and reloads the list.
 * For local customers it starts an async download task whose final status a Handler passes back to
 * the UI thread. InnerAdapter keeps lookup maps keyed by agreement ID, which updateAfterRefresh
 * clears and refills before rebinding rows; onResume and image-download broadcasts also trigger
 * rebinding.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v104v.work.entity.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS74_FeeExChangeRecordEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeStatus;

/**
 * 协议明细信息
 */

public class FeeFragment extends WorkBaseFragment {

    //是否已下载过，下载过后切换页面时不再自动下载
    private boolean isHadDownloaded = false;
    //下拉刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Customer parsed lazily from the fragment arguments; once set it is reused and never parsed
     * again.
     */
    private WorkCustomerEntity mCustomerEntity;

    @Override
    public WorkCustomerEntity getCustomerEntity() {
        // On the first successful call, reads the JSON string stored under the fixed argument key
        // and caches the parsed entity. If the arguments or the key are absent it returns null
        // without caching, so later calls try again.
        if (mCustomerEntity ==null) {
            if (getArguments() == null || !getArguments().containsKey("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)")) {
                return null;
            }
            mCustomerEntity = JsonUtils.fromJson(getArguments().getString("\u5f53\u524d\u9009\u62e9\u5ba2\u6237Entity\u5bf9\u5e94\u7684JSON(\u901a\u5e38\u7528\u4e8e\u4fdd\u5b58\u5728\u7ebf\u9009\u62e9\u5ba2\u6237\u4fdd\u5b58)"), WorkCustomerEntity.class);
        }
        return mCustomerEntity;
    }

    @Override
    public String getCustomerID() {
        // Falls back to an empty string rather than null, so the adapter and the request parameter
        // always receive a String.
        return getCustomerEntity() == null ? "" : getCustomerEntity().getCustomerID();
    }

    /**
     * Created in onCreateViewEx, so it is null until the view exists; every use is guarded for
     * that.
     */
    private InnerAdapter mAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter captures the customer ID once, at view creation, in a final field.
        final View rootView = inflater.inflate(R.layout.work_fee_argeement, container, false);
        ((ListView) rootView.findViewById(R.id.listView)).setAdapter(mAdapter = new InnerAdapter(getContext(), getCustomerID()));

        rootView.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with the customer's ID, name and contact phone.
                // onActivityResult only delegates to super, so the new agreement appears through
                // the reload in onResume.
                FeeAddActivity.startActivityForResult(mFragment,
                        getCustomerID(),
                        getCustomerName(),
                        getCustomerEntity().getContactorPhoneOrTel());
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner is stopped and nothing is fetched; if the context is
                // already null the check is skipped and the refresh goes ahead.
                if(getContext() != null && !NetUtils.checkNetworkIsAvailable(getContext())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                refreshFeeAgreementInfo();
            }
        });

        //向服务注册接收广播
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast from the image download service just rebinds the rows. A picture
                // that convertView started downloading is then found on storage and shown.
                if(mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration made in
        // onCreateViewEx.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        //如果网络不可用，直接返回,加载本地数据
        if(getContext() != null && !NetUtils.checkNetworkIsAvailable(getContext())) return;
        // Only customers who are not local are downloaded automatically, and only until one
        // download has returned agreement data; local customers rely on the database reload in
        // onResume.
        if(!CustomerDetailOpenHelper.isLocalCustomer(getCustomerID())) {
            if(isHadDownloaded) return;
            refreshFeeAgreementInfoOnline();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter from the database each time the fragment resumes, so rows saved by
        // other screens appear without a pull.
        updateAfterRefresh();
    }

    private void refreshFeeAgreementInfo() {
        // Local customers go through the sync task; all others go through the server interface.
        if(!CustomerDetailOpenHelper.isLocalCustomer(getCustomerID())) {
            refreshFeeAgreementInfoOnline();
        } else {
            refreshFeeAgreementInfoLocal();
        }
    }

    private void refreshFeeAgreementInfoLocal() {
        try {
            // The Handler is created on the calling thread, the UI thread when invoked from the
            // refresh listener, so task callbacks reach the views there; what 102 is the only
            // message it acts on.
            final Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 102) {
                        if (null == mSwipeRefreshLayout) return false;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only the status "2" counts as success and reloads the list; "3", the
                        // only other status forwarded, shows the failure toast.
                        if (!"2".equals(TextUtils.valueOfNoNull(msg.obj))) {
                            ToastEx.makeTextAndShowLong("更新失败");
                        } else {
                            updateAfterRefresh();
                            ToastEx.makeTextAndShowLong("更新完毕");

                        }
                    }
                    return false;
                }
            });
            // Each run gets a new random UUID as its task ID and uses the "CustomerVisit" task in
            // asynchronous mode.
            SyncTaskManager.createDownloadDataTask(getActivity(), RandomUtils.getRrandomUUID(), "CustomerVisit", SyncTaskProcessModes.ASync, new IProgressListener() {
                @Override
                public void notifyProcess(String ID, int offset, int limit) {
                }

                @Override
                public void notifyProcess(String ID, int offset, int limit, SyncTaskInfo taskInfo) {
                    if (taskInfo == null) return;
                    // Status "1" is ignored. Only "2" and "3" are forwarded to the Handler,
                    // carrying the status as the message object.
                    if ("1".equals(taskInfo.getStatus())) {
                        return;
                    } else if ("2".equals(taskInfo.getStatus()) || "3".equals(taskInfo.getStatus())) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 102;
                        msg.obj = taskInfo.getStatus();
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            // If creating the task throws, the spinner is stopped and a failure toast is shown.
            mSwipeRefreshLayout.setRefreshing(false);
            ToastEx.makeTextAndShowLong("更新失败!");
        }
    }

    private void refreshFeeAgreementInfoOnline() {
        // Calls "JML.FeeAgreement.Download" with the CustomerID parameter and no progress dialog;
        // the response is deserialized into SearchFeeAgreementChild.
        new AsyncGetInterface<>(getContext(), "JML.FeeAgreement.Download",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchFeeAgreementChild>() {

                    @Override
                    public void onAsyncGetInterfaceCompleted(SearchFeeAgreementChild result) {
                        //关闭下载状态
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A null result ends silently; the spinner has already been stopped above.
                        if(result == null) return;
                        if (result.isResultHadError()) {
                            // Server-side errors are shown in a message box with the returned
                            // Message, and nothing is saved.
                            MessageUtils.showOkMessageBox(getActivity(), "信息", result.Message);
                        } else {
                            try {
                                //返回了协议数据时才保存并刷新
                                if (result.Data.MS174 != null && !("null").equals(result.Data.MS174)) {
                                    // Set before parsing; from then on onPageSelected no longer
                                    // auto-downloads for this fragment instance.
                                    isHadDownloaded = true;
                                    parseJsonObject(result);
                                    updateAfterRefresh();
                                    ToastEx.makeTextAndShowLong("更新完毕");
                                }
                            } catch (Exception ex) {
                                // Parse or save exceptions are logged and shown in a toast
                                // together with the exception message.
                                LogEx.e("搜索费用接口异常", ex);
                                ToastEx.makeTextAndShowLong("数据解析出错:" + ex.getMessage());
                            }
                        }
                    }

                    /***
                     * 解析并保存下载的数据
                     * @param result 接口返回结果
                     */
                    private void parseJsonObject(SearchFeeAgreementChild result) throws Exception {
                        // Each field is a JSON array string, parsed into entity objects and saved
                        // through its DAO in the order MS174, TS68, TS69, TS70, TS71, TS74. An
                        // exception stops the later saves and propagates to the catch in
                        // onAsyncGetInterfaceCompleted.
                        new MS174_FeeAgreementEntity.DAO(getContext()).save(JsonUtils.fromJSONArray(result.Data.MS174,
                                MS174_FeeAgreementEntity.class));
                        new net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity.Dao(getContext()).save(JsonUtils.fromJSONArray(result.Data.TS68,
                                net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity.class));
                        new TS69_FeePaymentDtlEntity.Dao(getContext()).save(JsonUtils.fromJSONArray(result.Data.TS69,
                                TS69_FeePaymentDtlEntity.class));
                        new net.fentalio.vsfa.v104v.work.entity.TS70_FeeExChangeDtlEntity.Dao(getContext()).save(JsonUtils.fromJSONArray(result.Data.TS70,
                                net.fentalio.vsfa.v104v.work.entity.TS70_FeeExChangeDtlEntity.class));
                        new TS71_FeeAgreementPicEntity.Dao(getContext()).save(JsonUtils.fromJSONArray(result.Data.TS71,
                                TS71_FeeAgreementPicEntity.class));
                        new TS74_FeeExChangeRecordEntity.Dao(getContext()).save(JsonUtils.fromJSONArray(result.Data.TS74,
                                TS74_FeeExChangeRecordEntity.class));
                    }

                }, SearchFeeAgreementChild.class
        ).setIsShowDialog(false)
                .addRequestParams("CustomerID", getCustomerID())
                .execute();
    }

    /**
     * The adapter is null until the view is created, so a call from onResume before that does
     * nothing.
     */
    private void updateAfterRefresh() {
        if(mAdapter != null) {
            mAdapter.updateAfterRefresh();
        }
    }

    /**
     * Response wrapper: the base class supplies Message and the error flag, and Data holds the
     * array strings.
     */
    private static class SearchFeeAgreementChild extends AsyncBaseEntity<SearchFeeAgreementPale> {
    }

    /**
     * Each field holds one table's rows as a JSON array string; the field names are the keys read
     * from the response Data.
     */
    private static class SearchFeeAgreementPale {
        String MS174;
        String TS68;
        String TS69;
        String TS70;
        String TS71;
        String TS74;
    }

    /**
     * Intentionally empty: the list is read-only, so there is nothing to save.
     */
    @Override
    public void onSave() {

    }

    /**
     * List adapter over MS174 agreements; rows look up their pictures, details, counts and change
     * markers by the agreement's TID in maps filled by initLocalInfo.
     */
    public static class InnerAdapter extends BaseAdapterEx3<MS174_FeeAgreementEntity> {

        /**
         * Fixed at construction and used for every database query in initLocalInfo.
         */
        protected final String mCustomerID;

        //申请单状态
        protected final Map<String, String> mFeeStatusMap = new HashMap<>();
        //代扣次数
        protected final Map<String, String> mFeeFXCountMap = new HashMap<>();
        //代扣变更情况
        protected final Map<String, String> mFeeFXChangeMap = new HashMap<>();
        //MS174id对应TS71实体
        protected final Map<String, TS71_FeeAgreementPicEntity> mMS174IdAndTS71EntityMap = new HashMap<>();
        //MS174id对应TS68实体
        protected final Map<String, List<net.fentalio.vsfa.v104v.work.entity.TS68_FeeAgreementDtlEntity>> mMS174IdAndTS68EntityListMap = new HashMap<>();

        public InnerAdapter(Context context, String customerId) {
            // Starts with no items; they arrive through setOriginalItems in initLocalInfo.
            super(context, R.layout.work_fee_argeement_list_item, null);
            mCustomerID = customerId;
        }

        protected String getCustomerID() {
            return mCustomerID;
        }

        protected void initLocalInfo() {
            // Maps are only appended to here, so callers clear them first, as updateAfterRefresh
            // does.
            mFeeStatusMap.putAll(FeeStatus.getMap());
            //获取明细的map
            for (TS68_FeeAgreementDtlEntity entity : new TS68_FeeAgreementDtlEntity.Dao(mContext).getTS68DetailListByCustomerId(getCustomerID())) {
                // Groups details by agreement ID; for example, details for agreements A, A and B
                // become A→[d1,d2] and B→[d3].
                List<TS68_FeeAgreementDtlEntity> tempList = mMS174IdAndTS68EntityListMap.get(entity.getFeeAgreementID());
                if (tempList == null) tempList = new ArrayList<>();
                tempList.add(entity);
                // A new list is put only the first time an ID is seen; later entries are added to
                // the same list object in place.
                if (!mMS174IdAndTS68EntityListMap.containsKey(entity.getFeeAgreementID())) {
                    mMS174IdAndTS68EntityListMap.put(entity.getFeeAgreementID(), tempList);
                }
            }
            Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();

            // Two weeks back from the inner clock, formatted like the stored dates and passed as
            // the second argument to both the TS71 and the MS174 getList queries.
            currentCalendar.add(Calendar.WEEK_OF_MONTH, -2);
            String TwoWeekAg = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", currentCalendar);
            for (TS71_FeeAgreementPicEntity entity : new TS71_FeeAgreementPicEntity.Dao(mContext).getList(getCustomerID(), TwoWeekAg)) {
                // When several pictures share an agreement ID, the last one returned overwrites
                // the others, so each agreement keeps one picture.
                mMS174IdAndTS71EntityMap.put(entity.getFeeAgreementID(), entity);
            }

            //按照customerID获取费用map
            mFeeFXCountMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_fee_count_map, new String[]{getCustomerID()})));

            //按照当月和customerID，获取费用变更情况map
            String strDate = DateTimeUtils.getFormatedDateTime("yyyyMMddHHmmss", VSfaInnerClock.getCurrentCalendar()).substring(0, 6);
            // The first six characters of the yyyyMMddHHmmss string are the yyyyMM year and month,
            // so changes are looked up for the current month only.
            mFeeFXChangeMap.putAll(DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_select_fee_change_map, new String[]{getCustomerID(), strDate})));

            List<MS174_FeeAgreementEntity> temp = new MS174_FeeAgreementEntity.DAO(mContext).getList(getCustomerID(), TwoWeekAg);
            for (MS174_FeeAgreementEntity entity : temp) {
                // Strips the "StatuIndex" value from each entity before the items are handed to
                // the adapter.
                entity.getValues().remove("StatuIndex");
            }
            setOriginalItems(temp);
        }

        public void updateAfterRefresh() {
            // All five maps are cleared before reloading, so entries for agreements that
            // disappeared do not remain.
            mMS174IdAndTS71EntityMap.clear();
            mMS174IdAndTS68EntityListMap.clear();
            mFeeStatusMap.clear();
            mFeeFXCountMap.clear();
            mFeeFXChangeMap.clear();

            initLocalInfo();
            // Rebinds the visible rows once the items and maps are filled.
            refresh();
        }

        /**
         * 计算签约进度
         */
        private String compareProgess(MS174_FeeAgreementEntity item) {
            // Counts calendar months inclusively and returns "current/total". Months are 0-based,
            // so a span across years is the rest of the start year, plus the months up to the end
            // month, plus 12 for each full year in between.
            Calendar nowCal, startCal, endCal;
            int nowYear, nowMonth, startYear, startMonth, endYear, endMonth;
            int currentProgess = 0, maxProgess = 0;
            try {
                nowCal = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", VSfaInnerClock.getCurrentDateTime4DB());
                startCal = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getStartDate());
                endCal = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getEndDate());
                nowYear = nowCal.get(Calendar.YEAR);
                nowMonth = nowCal.get(Calendar.MONTH);
                startYear = startCal.get(Calendar.YEAR);
                startMonth = startCal.get(Calendar.MONTH);
                endYear = endCal.get(Calendar.YEAR);
                endMonth = endCal.get(Calendar.MONTH);
                //总的进度等于结束时间的月份-开始时间月份+1
                if (endYear > startYear) {
                    //不同年
                    maxProgess = (11 - startMonth) + 1 + (endMonth + 1) + ((endYear - startYear) - 1) * 12;
                } else {
                    // Same year, for example March (2) to June (5): 5 - 2 + 1 = 4 months; across
                    // years, March (2) to the next February (1): (11 - 2) + 1 + (1 + 1) + 0 = 12.
                    maxProgess = endMonth - startMonth + 1;
                }
                // Before the start the progress is 0, for example "0/4".
                if (nowCal.before(startCal)) {//如果当前时间小于协议开始时间
                    currentProgess = 0;
                } else if (nowCal.before(endCal)) {//当前时间大于协议开始时间，小于协议结束时间
                    // Within the term the current month is counted as well; for example, a start
                    // in November (10) and a current month of February of the next year (1) give
                    // (11 - 10) + 1 + (1 + 1) + 0 = 4.
                    if (nowYear == startYear) {
                        //同年
                        currentProgess = nowMonth - startMonth + 1;
                    } else {
                        //跨年
                        currentProgess = (11 - startMonth) + 1 + (nowMonth + 1) + ((nowYear - startYear) - 1) * 12;
                    }
                } else {//当前时间大于协议结束时间
                    // After the end the progress equals the full count, so the row shows for
                    // example "4/4".
                    if (endYear == startYear) {
                        currentProgess = endMonth - startMonth + 1;
                    } else {
                        //不同年
                        currentProgess = (11 - startMonth) + 1 + (endMonth + 1) + ((endYear - startYear) - 1) * 12;
                    }
                }

            } catch (Exception ex) {
                // Any parse failure of the three dates shows "0/0".
                currentProgess = 0;
                maxProgess = 0;
            }

            return currentProgess + "/" + maxProgess;
        }

        @Override
        public void convertView(ViewHolder holder, final MS174_FeeAgreementEntity item) {
            ImageView imgIV = holder.getImageView(R.id.imgFeePic);
            // Picture for this agreement, looked up by its TID in the map built from TS71.
            TS71_FeeAgreementPicEntity ts71OBJ = mMS174IdAndTS71EntityMap.get(item.getTID());
            if (ts71OBJ != null) {
                // The literal string "null" is treated the same as an empty URL and shows the
                // no-picture image.
                if (("null").equals(ts71OBJ.getPhotoURL()) || TextUtils.isEmpty(ts71OBJ.getPhotoURL()))
                    imgIV.setImageResource(R.drawable.ic_no_pic_selector);
                else if (VSfaConfig.getImageSDFile(ts71OBJ.getPhotoURL()).exists()) {
                    ImageUtils.setImageViewBitmap(imgIV, VSfaConfig.getImageSDFile(ts71OBJ.getPhotoURL()).getAbsolutePath());
                } else {
                    // Shows a placeholder and starts the download; the broadcast registered by the
                    // fragment rebinds the row when it is done.
                    imgIV.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, ts71OBJ.getPhotoURL());
                }
            } else {
                imgIV.setImageResource(R.drawable.ic_no_pic_selector);
            }
            // Tapping the picture opens the same document view as layoutDoc below.
            imgIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeeDocViewActivity.startActivity(mContext, item.getTID());
                }
            });

            holder.getTextView(R.id.txvFeeNumber).setText(item.getFeeNumber());
            TextView txvHadChange = holder.getTextView(R.id.txvHadChangeed);
            // The changed marker appears only for statuses 05 and 07, and only when the current
            // month's change map contains this TID.
            if ("05".equals(item.getFeeStatus())) {//完成状态
                if (mFeeFXChangeMap.containsKey(item.getTID())) {//如果存在ID说明已经变更过
                    txvHadChange.setVisibility(View.VISIBLE);
                } else {
                    txvHadChange.setVisibility(View.GONE);
                }
            } else if ("07".equals(item.getFeeStatus())) {//终止状态
                if (mFeeFXChangeMap.containsKey(item.getTID())) {//如果存在ID说明已经变更过
                    txvHadChange.setVisibility(View.VISIBLE);
                } else {
                    txvHadChange.setVisibility(View.GONE);
                }
            } else {//其余状态都不显示
                txvHadChange.setVisibility(View.GONE);
            }
            try {
                // Reformats both dates as yyyy/MM/dd joined by "-"; if either date fails to parse
                // the field is blanked.
                Calendar startDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getStartDate());
                Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getEndDate());
                String sDate = DateTimeUtils.getFormatedDateTime("yyyy/MM/dd", startDate);
                String eDate = DateTimeUtils.getFormatedDateTime("yyyy/MM/dd", endDate);
                holder.getTextView(R.id.txvFeeDate).setText(String.format("%s-%s", sDate, eDate));
            } catch (Exception ex) {
                holder.getTextView(R.id.txvFeeDate).setText("");
            }
            StringBuilder sb = new StringBuilder();
            // Detail item names are joined with "、", and the trailing separator is cut; for
            // example, [A, B] becomes "A、B".
            List<TS68_FeeAgreementDtlEntity> temp = mMS174IdAndTS68EntityListMap.get(item.getTID());
            //对明细列表是否为空进行判断
            if (temp != null && temp.size() > 0) {
                for (TS68_FeeAgreementDtlEntity entity : temp) {
                    sb.append(entity.getFeeItemName());
                    sb.append("、");
                }
                int lastIndexOf = sb.toString().lastIndexOf("、");
                String substring = sb.toString().substring(0, lastIndexOf);
                holder.getTextView(R.id.txvFeeObject).setText(substring);
            } else {
                holder.getTextView(R.id.txvFeeObject).setText("");
            }

            // The status text comes from the FeeStatus map filled in initLocalInfo.
            holder.getTextView(R.id.txvFeeState).setText(mFeeStatusMap.get(item.getFeeStatus()));
            // Status 01 reuses the 02 color; every other value, including 07, gets the "other"
            // color.
            switch (TextUtils.valueOfNoNull(item.getFeeStatus())) {
                case "02":
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_02));
                    break;
                case "03":
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_03));
                    break;
                case "01":
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_02));
                    break;
                case "04":
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_04));
                    break;
                case "05":
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_05));
                    break;
                default:
                    holder.getTextView(R.id.txvFeeState).setTextColor(ContextCompat.getColor(mContext, R.color.fee_status_color_other));
                    break;
            }
            holder.getTextView(R.id.txvFeeProgress).setText(compareProgess(item));
            // Count for this agreement from the count map, shown as 0 when the TID has no entry.
            holder.getTextView(R.id.txvFeeCount).setText(String.valueOf(Utils.obj2int(mFeeFXCountMap.get(item.getTID()), 0)));

            // Target score rounded to one decimal place.
            holder.getTextView(R.id.txv_FeeScore).setText(NumberFormatUtils.getRoundPoint(item.getTargetSocre(), 1));
            holder.getView(R.id.layout_Detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Agreements with a blank boss signature do not open the detail view and show
                    // a toast instead.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getCusBossSignature())) {
                        ToastEx.showLong("暂不支持查看旧版本费用协议详情");
                    } else {
                        FeeViewActivity.startActivity(mContext, item.getTID());
                    }
                }
            });
            holder.getView(R.id.layoutDoc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeeDocViewActivity.startActivity(mContext, item.getTID());
                }
            });
        }
    }
}
