/*
 * Downloads fresh order data in the background when the screen opens, then lists the locally
 * stored orders and lets the user narrow them by customer-name text, order status and a date
 * range. Sync progress reaches notifyProcess, which posts a message through mHandler so that
 * handleMessage dismisses the dialog and reloads the list on the thread that created the handler.
 * The filter state is kept in three fields: mSelectedOrderStatusId, mSelectedTimeRangeStart and
 * mSelectedTimeRangeEnd. Each control updates these and calls startSearch, which checks the range
 * and passes the values to InnerAdapter, whose performFiltering applies them. onResumeNow reloads
 * every order from the DAO and applies the current filter again.
 */
package net.fentalio.vsfa.v107v.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v104v.work.WorkBySelectCustomerActivity;

public final class OrderListActivity extends VSfaBaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        Handler.Callback, IProgressListener, TextWatcher
{
    private ListView mListView;
    private InnerAdapter mAdapter;
    /**
     * Built at field initialization with this activity as context; onResumeNow and the success
     * branch of handleMessage both reload the full list through getListOrder.
     */
    private final MS30_Order.OrderDao mOrderDao = new MS30_Order.OrderDao(this);
    private TextView tv_time_start;
    private TextView tv_time_end;
    private TextView tv_type;
    private List<KeyValueEntity> mOrderStatusList;

    /**
     * Must run before the sync task starts, because handleMessage and the failure branch of
     * updateNewOrderInfo dismiss mProgressDialog without checking it. The dialog cannot be
     * cancelled by the user.
     */
    private void createDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage("更新信息中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
    }

    /**
     * Built once and cached, so changes to the C025 key values after the first call are not picked
     * up. Entry 0 has a null key, which later means no status filter; every C025 pair follows it.
     */
    private List<KeyValueEntity> getOrderStatusList(){
        if(mOrderStatusList == null){
            mOrderStatusList = new ArrayList<>();
            mOrderStatusList.add(new KeyValueEntity(null, "全部状态"));
            for(Map.Entry<String,String> entry : SCM03_SystemKey.getKeyValues("C025").entrySet()){
                mOrderStatusList.add(new KeyValueEntity(entry.getKey(), entry.getValue()));
            }
        }
        return mOrderStatusList;
    }

    private List<KeyValueEntity> mTimeRange;

    /**
     * Each key is a count of days back from today, read by the time drop-down listener. Key -1
     * clears both bounds. Built once and cached like the status list.
     */
    private List<KeyValueEntity> getTimeRange() {
        if(mTimeRange == null){
            mTimeRange = new ArrayList<>();
            mTimeRange.add(new KeyValueEntity("-1", "全部时间"));
            mTimeRange.add(new KeyValueEntity("0", "仅今日"));
            mTimeRange.add(new KeyValueEntity("1", "一日内"));
            mTimeRange.add(new KeyValueEntity("2", "两日内"));
            mTimeRange.add(new KeyValueEntity("7", "一周内"));
            mTimeRange.add(new KeyValueEntity("30", "一月内"));
        }
        return mTimeRange;
    }

    /**
     * Identifies the sync-finished message that notifyProcess posts and handleMessage consumes.
     */
    private static final int WHAT_MSG_END = 102;

    /**
     * Status 2 reloads the adapter from the DAO. Any other status shows the failure toast and sets
     * isEnableClick to false, which detail screens then receive as the modify flag. The dialog is
     * dismissed in both cases. Returning false lets the Handler's own handleMessage run too, which
     * the plain Handler built in onCreate does nothing with.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == WHAT_MSG_END){
            // msg.obj is the status string that notifyProcess attached.
            String status = TextUtils.valueOfNoNull(msg.obj);
            if(!"2".equals(status)){
                ToastEx.makeTextAndShowLong("更新订单失败");
                isEnableClick = false;
            }else {
                ToastEx.makeTextAndShowLong("更新完毕");
                if(mAdapter != null) {
                    mAdapter.setOriginalItems(mOrderDao.getListOrder());
                    mAdapter.refresh();
                }
            }
            mProgressDialog.dismiss();
        }
        return false;
    }

    @Override
    public void notifyProcess(String taskName, int totalLength, int completeLength) {
        notifyProcess(taskName, totalLength, completeLength, (SyncTaskInfo) null);
    }

    @Override
    public void notifyProcess(String taskName, int totalLength, int completeLength, SyncTaskInfo taskInfo) {
        // A null taskInfo yields an empty array, so the next check returns early.
        Object[] extraInfo = taskInfo == null ? new Object[0] : new Object[]{taskInfo};
        if(extraInfo.length <= 0){
            return;
        }
        String status = ((SyncTaskInfo)extraInfo[0]).getStatus() ;
        // "1": still executing
        if("1".equals(status)){
            return;
        }

        // "2": success, "3": error
        if("2".equals(status) || "3".equals(status)){
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MSG_END;
            msg.obj = status;
            mHandler.sendMessage(msg);
        }
    }

    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreate on the thread running it, before the sync starts, so notifyProcess
     * always has a target.
     */
    private Handler mHandler ;

    /**
     * The status and time drop-downs and both date pickers each change the filter fields and then
     * call startSearch. btnRight opens order creation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.tv_visittype_searched:
                DropDownListPopupWindow.show(tv_type, getOrderStatusList(), new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public void onDropDownItemSelected(View view, KeyValueEntity itemData) {
                        ((TextView)view).setText(itemData.getValue());
                        // Choosing entry 0 stores its null key, which clears the status filter.
                        mSelectedOrderStatusId = itemData.getKey();
                        startSearch();
                    }
                });
                break;
            case R.id.tv_time_searched :
                DropDownListPopupWindow.show(tv_time_range, getTimeRange(), new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public void onDropDownItemSelected(View view, KeyValueEntity itemData) {
                        ((TextView) view).setText(itemData.getValue());
                        // Example: key 2 gives days = 2. The end bound is formatted as today, then
                        // the calendar moves back two days and is formatted as the start. The end
                        // must be formatted before calendar.add, because add changes the same
                        // Calendar. A key that does not parse falls back to -1 and clears the
                        // range.
                        int days = Utils.obj2int(itemData.getKey(),-1);
                        if(days != -1) {
                            Calendar calendar = VSfaInnerClock.getCurrentCalendar();
                            // setTimeRangeEnd copies the end into an empty start. The next call
                            // overwrites that copy with the real start.
                            setTimeRangeEnd(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
                            calendar.add(Calendar.DATE, -1 * days);

                            setTimeRangeStart(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
                        }else{
                            // Start is cleared first because setTimeRangeStart(null) leaves the
                            // end untouched. Once both are null, no date filtering happens.
                            setTimeRangeStart(null);
                            setTimeRangeEnd(null);
                        }
                        startSearch();
                    }
                });
                break;
            case R.id.btnRight:
                // The build flag chooses between the JML add screen and the customer picker. For
                // the picker, the extra carries OrderAddActivity's class name under the key that
                // names it as the screen to open once a customer is chosen.
                if (BuildConfig.IS_DEV_FOR_JML) {
                    OrderAddActivity_JML_XLSB.start(this);
                } else {
                    Intent intent = new Intent(this, WorkBySelectCustomerActivity.class);
                    intent.putExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()", OrderAddActivity.class.getName());
                    startActivity(intent);
                }
                break;

            // The picker is preloaded with the current end, which may be null. Its yyyy-MM-dd
            // pattern matches the parsing in startSearch and performFiltering. Picking a date
            // relabels the range drop-down as custom, and an empty start is filled with the same
            // date.
            case R.id.tv_time_end:
                DateTimePicker2 picker2End = new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, final String select) {
                        tv_time_range.setText("自定义时间");
                        setTimeRangeEnd(select);
                        startSearch();
                    }
                });
                picker2End.setCalendarStringPattern("yyyy-MM-dd");
                picker2End.setCalendarStringValue(mSelectedTimeRangeEnd);
                picker2End.setPickerType(DateTimePicker2.DateTimePickerType.Date);
                picker2End.show();
                break;
            // Mirrors the end picker: an empty end is filled with the picked start, giving a
            // one-day range.
            case R.id.tv_time_start:
                final DateTimePicker2 picker2Start = new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, final String select) {
                        tv_time_range.setText("自定义时间");
                        setTimeRangeStart(select);
                        startSearch();
                    }
                });
                picker2Start.setCalendarStringPattern("yyyy-MM-dd");
                picker2Start.setCalendarStringValue(mSelectedTimeRangeStart);
                picker2Start.setPickerType(DateTimePicker2.DateTimePickerType.Date);
                picker2Start.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler must exist before updateNewOrderInfo starts the sync, since progress
        // callbacks post through it. The dialog is shown before the layout is set.
        super.onCreate(savedInstanceState);
        mHandler = new Handler(this);
        updateNewOrderInfo();

        setContentView(R.layout.review_order_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_manager_Order);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_add_new);
        btnRight.setOnClickListener(this);
        mAdapter = new InnerAdapter(this, R.layout.review_order_list_item);
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onInvalidated() {
                this.onChanged();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_review_visit);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Each keystroke runs startSearch through onTextChanged. onResumeNow reads the same text
        // when it filters again.
        ed_shopname_searched = ((AutoCompleteTextView) findViewById(R.id.ed_shopname_searched));
        ed_shopname_searched.addTextChangedListener(this);
        findViewById(R.id.im_search).setOnClickListener(this);
        tv_time_start = ((TextView)findViewById(R.id.tv_time_start));
        tv_time_start.setText(R.string.label_time_range_start);
        tv_time_start.setOnClickListener(this);
        tv_time_end = ((TextView)findViewById(R.id.tv_time_end));
        tv_time_end.setText(R.string.label_time_range_end);
        tv_time_end.setOnClickListener(this);
        tv_time_range = ((TextView)findViewById(R.id.tv_time_searched));
        // Both drop-downs start on entry 0, the "all" option, which matches the null filter
        // fields.
        tv_time_range.setText(getTimeRange().get(0).getValue());
        tv_time_range.setOnClickListener(this);
        tv_type = ((TextView)findViewById(R.id.tv_visittype_searched));
        tv_type.setText(getOrderStatusList().get(0).getValue());
        tv_type.setOnClickListener(this);
    }

    /**
     * Sent to detail screens as the modify permission. It starts true, handleMessage sets it false
     * after a failed sync, and this activity never sets it back.
     */
    private boolean isEnableClick = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the adapter, so the position refers to the filtered list on screen.
        MS30_Order order = (MS30_Order) parent.getAdapter().getItem(position);

        if(BuildConfig.IS_DEV_FOR_JML){
            Intent intent = new Intent(this, OrderDetailActivity_JML_XLSB.class);
            intent.putExtra("用于Intent传递的ORDER_ENTITY", order);
            intent.putExtra("用于Intent传递的ORDER_ISENABLEMODIFY", isEnableClick);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("用于Intent传递的ORDER_ENTITY", order);
            intent.putExtra("用于Intent传递的ORDER_ISENABLEMODIFY", isEnableClick);
            startActivity(intent);
        }
    }

    @Override
    protected void onResumeNow() {
        mAdapter.setOriginalItems(mOrderDao.getListOrder());
        mAdapter.filter(ed_shopname_searched.getText().toString(),
                mSelectedOrderStatusId,
                mSelectedTimeRangeStart,
                mSelectedTimeRangeEnd);
        mAdapter.refresh();

        super.onResumeNow();
    }

    private TextView tv_time_range;
    private AutoCompleteTextView ed_shopname_searched;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        startSearch();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    private String mSelectedOrderStatusId;
    private String mSelectedTimeRangeStart;
    /**
     * Stores the start and updates its label. Null restores the placeholder label and leaves the
     * end as it is. A non-null start with no end also becomes the end, so one picked day D filters
     * to the range D to D.
     */
    private void setTimeRangeStart(String selectedTimeRangeStart) {
        this.mSelectedTimeRangeStart = selectedTimeRangeStart;
        if(selectedTimeRangeStart == null){
            tv_time_start.setText(R.string.label_time_range_start);
        }else{
            tv_time_start.setText(selectedTimeRangeStart);
            if(mSelectedTimeRangeEnd == null){
                mSelectedTimeRangeEnd = selectedTimeRangeStart;
                tv_time_end.setText(mSelectedTimeRangeEnd);
            }
        }
    }
    private String mSelectedTimeRangeEnd;
    /**
     * Same rules as setTimeRangeStart with start and end swapped.
     */
    private void setTimeRangeEnd(String selectedTimeRangeEnd){
        this.mSelectedTimeRangeEnd = selectedTimeRangeEnd;
        if(selectedTimeRangeEnd == null){
            tv_time_end.setText(R.string.label_time_range_end);
        }else{
            tv_time_end.setText(selectedTimeRangeEnd);
            if(mSelectedTimeRangeStart == null){
                mSelectedTimeRangeStart = selectedTimeRangeEnd;
                tv_time_start.setText(mSelectedTimeRangeStart);
            }
        }
    }
    /**
     * The range is checked only when both bounds are set. If start is later than end, a toast is
     * shown and the method returns without filtering. A parse error is logged and also stops the
     * search. The four values are passed to filter in the order that performFiltering reads from
     * args.
     */
    public void startSearch() {
        if(mSelectedTimeRangeStart != null && mSelectedTimeRangeEnd != null) {
            try {
                Calendar startDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeStart);
                Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeEnd);
                // before is strict, so equal start and end dates are accepted as a one-day range.
                if(endDate!=null && startDate!=null && endDate.before(startDate)){
                    ToastEx.makeTextAndShowLong("“开始时间”不能晚于“结束时间”");
                    return;
                }
            } catch (ParseException e) {
                LogEx.e(this.getClass().getName(),e);
                return;
            }
        }
        mAdapter.filter(ed_shopname_searched.getText().toString(),mSelectedOrderStatusId, mSelectedTimeRangeStart,mSelectedTimeRangeEnd);
    }

    /**
     * Starts the OnlyDownOrder download asynchronously under a random task id, with this activity
     * as the progress listener. When the task ends, notifyProcess and handleMessage dismiss the
     * dialog. If creating the task throws, the toast is shown and the dialog closed here instead.
     */
    private void updateNewOrderInfo(){
        createDialog();
        try {
            SyncTaskManager.createDownloadDataTask(this,
                    RandomUtils.getRrandomUUID(),
                    "OnlyDownOrder", SyncTaskProcessModes.ASync,this);
        } catch (Exception e) {
            ToastEx.makeTextAndShowLong("更新失败!");
            mProgressDialog.dismiss();
        }
    }


    /**
     * Row binder and filter for MS30_Order items laid out with the layoutId given to the
     * constructor.
     */
    private static final class InnerAdapter extends BaseAdapterEx3<MS30_Order> {

        public InnerAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public CharSequence convertResultToStringEx(MS30_Order order) {
            return order.getCustomerName();
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, MS30_Order model) {
            holder.getTextView(R.id.tv_visitshop_name).setText(model.getCustomerName());
            holder.getTextView(R.id.tv_orderid).setText(String.format("订单金额:%s", NumberFormatUtils.getPrice(model.getTotalSum())));
            holder.getTextView(R.id.tv_lastvisittime).setText(model.getFormatedOrderDateTime("yyyy年MM月dd日 HH:mm:ss"));
            TextView item = (TextView) holder.getView(R.id.tv_visittype);
            // Sets level 1 on the status badge's background drawable before showing the status
            // label.
            item.getBackground().setLevel(1);
            item.setText(model.getOrderStatusValue());
        }

        @Override
        protected List<MS30_Order>performFiltering(List<MS30_Order> originalItems, CharSequence constraint, Object... args) {
            String shopName = (String) args[0];
            String orderStatus = (String) args[1];
            boolean isOrderStatusNotEmpty = orderStatus != null;
            String startDate = (String) args[2];
            String endDate = (String) args[3];
            boolean isStartDateNotEmpty = startDate != null;
            boolean isEndDateNotEmpty = endDate != null;
            // True when the text has any non-whitespace character or any of status, start or end
            // is non-null. When all are absent, the original list is returned as it is.
            boolean isNoFilter = !TextUtils.isEmptyOrOnlyWhiteSpace(shopName)
                    || isOrderStatusNotEmpty  || (isStartDateNotEmpty || isStartDateNotEmpty || isEndDateNotEmpty);
            if (!isNoFilter) {
                return originalItems;
            }

            Calendar dateStart=null;
            Calendar dateEnd = null;

            // A start string that fails to parse leaves dateStart null.
            if (isStartDateNotEmpty) {
                try {
                    dateStart = (DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (isEndDateNotEmpty) {
                try {
                    dateEnd = (DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            List<MS30_Order> searchedItems = new ArrayList<>();

            for (MS30_Order item : originalItems) {
                // Blank text matches every order. Otherwise the customer name must contain the
                // text as a case-sensitive substring.
                if (!(TextUtils.isEmptyOrOnlyWhiteSpace(shopName) || item.getCustomerName().contains(shopName))) {
                    continue;
                }
                if(isOrderStatusNotEmpty){
                    // The status must match the key exactly.
                    if(!item.getOrderStatusKey().equals(orderStatus)){
                        continue;
                    }
                }
                Calendar date;
                try {
                    // Once any criterion is set, an order whose date does not parse is left out.
                    date = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", item.getOrderDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                // Both bounds are inclusive, because before and after are strict. With start and
                // end on day D, an order parsed to day D passes both checks.
                if(isStartDateNotEmpty && date.before(dateStart)){
                    continue;
                }
                if(isEndDateNotEmpty && date.after(dateEnd)){
                    continue;
                }

                searchedItems.add(item);
            }
            return searchedItems;
        }
    }

}
