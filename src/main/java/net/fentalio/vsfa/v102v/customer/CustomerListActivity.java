/*
 * Shows the customer list: each resume reloads customers from the DAO into a filtering adapter,
 * then asks for a location fix, which sets every customer's current location so rows can show
 * distance and direction. Rows show a photo from local storage or start a download for it, and a
 * local broadcast re-renders the rows when a download finishes; that receiver is registered in
 * onResume and unregistered in onPause. On create, if a customer id is stored, a background
 * download task runs behind a blocking progress dialog; its status reaches notifyProcess and is
 * passed through the handler to handleMessage, which reloads the list on success. The toolbar's
 * visibility depends on scroll position and on whether performFiltering found an active filter.
 */
package net.fentalio.vsfa.v102v.customer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.WorkStepVisitedDownLoadCustomerState;

@SuppressWarnings("deprecation")
public class CustomerListActivity extends VSfaBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener, Handler.Callback,IProgressListener {

    /**
     * Extra key for the customer id passed to CustomerDetailActivity; the value is the row tag,
     * which getView sets to the customer's TID.
     */
    public final static String INTENT_EXTRA_KEY_NAME_CUSTOMER_ID = "CUSTOMER_ID";

    private LinearLayout mToolsBarLayLinear;

    protected CustomerAdapter mAdapter;
    /**
     * Built at field initialisation with this activity as context; it is read only through
     * refreshList_getCustomerList, which subclasses can override.
     */
    protected final CustomerEntity.CustomerDao customerDao = new CustomerEntity.CustomerDao(this);

    /**
     * Created lazily by whichever of the toolbar, the search button or the menu item is used
     * first, then reused by all three, so the dialog keeps its state between opens.
     */
    private CustomerSearchDialog mSearchDialog;

    /**
     * True while no filter criterion is active; performFiltering sets it, and the scroll listener
     * uses it to choose between its two hide rules.
     */
    private boolean isAutoHide = true;

    private BaiduLocation mBaiduLocation;
    private ListView listView;

    private ProgressDialog mProgressDialog;
    private TextView txvTitle;
    private SyncDownImageCast mSyncDownBroadCast;

    /**
     * The only message code handleMessage acts on; notifyProcess sends it when a sync task ends.
     */
    private static final int WHAT_MSG_END = 102;
    private Handler mHandler;
    /**
     * Not cancelable, so the user cannot leave the dialog while the download runs; it is dismissed
     * either by handleMessage or by the catch block in updateNewCusomterInfo.
     */
    private void createDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage("更新信息中...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread, because mHandler was created there with this callback. obj
        // holds the status string from notifyProcess: "2" clears the stored customer id, so a
        // later onCreate does not sync again, and reloads the list; "3" or any other value shows
        // the failure toast. The dialog is dismissed in both branches.
        switch (msg.what) {
            case WHAT_MSG_END:
                if (!"2".equals(TextUtils.valueOfNoNull(msg.obj))) {
                    ToastEx.makeTextAndShowLong("更新数据失败");
                }else {
                    ToastEx.makeTextAndShowLong("更新完毕");
                    new WorkStepVisitedDownLoadCustomerState().setGoldCustomerId(null);
                    refreshList();
                }
                mProgressDialog.dismiss();
                break;
        }
        return false;
    }

    @Override
    public void notifyProcess(String messageID, int position, int count, Object... params) {
        // Only params[0] is read, as a SyncTaskInfo. Status "1" is ignored, "2" and "3" are
        // forwarded, and any other status is dropped. Sending through mHandler moves the UI work
        // to the main thread, whichever thread calls this.
        if (params.length <= 0) {
            return;
        }
        SyncTaskInfo info = (SyncTaskInfo)params[0];
        if ("1".equals(info.getStatus())) {
            return;
        }else if ("2".equals(info.getStatus()) || "3".equals(info.getStatus())) {
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_MSG_END;
            msg.obj = info.getStatus();
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft: {
                finish();
                break;
            }
            case R.id.btnRight: {
                Intent _Intent = new Intent(this, CustomerNearbyListActivity_JML.class);
                startActivity(_Intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer);
        mHandler = new Handler(this);
        this.findViewById(R.id.btnLeft).setOnClickListener(this);

        txvTitle = findViewById(R.id.txvTitle);
        Button btnRight = (Button) this.findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_add_new);
        btnRight.setOnClickListener(this);
        // The add button is shown only when the config reports operation key "01" for menu "MD01";
        // otherwise it is removed from the layout.
        if(VSfaConfig.getSystemMenuIsHaveOperationKey("MD01","01")){
            btnRight.setVisibility(View.VISIBLE);
        }else{
            btnRight.setVisibility(View.GONE);
        }

        mAdapter = new CustomerAdapter(this, null);
        // Retitles the screen whenever the adapter changes. For example, with 120 customers loaded
        // and 15 matching, the title shows "15/120"; with no filter, both counts are 120 and the
        // title shows just 120. onInvalidated reuses the same logic.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int originalSize = mAdapter.getOriginaItems().size();
                int filterSize = mAdapter.getCount();
                if(filterSize == originalSize) {
                    txvTitle.setText(TextUtils.getString(R.string.label_customer_list, originalSize));
                }
                else
                {
                    txvTitle.setText(TextUtils.getString(R.string.label_customer_list, filterSize + "/" + originalSize));
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        // Runs after the adapter exists, because a successful sync calls refreshList, which needs
        // mAdapter to be non-null before it does anything.
        updateNewCusomterInfo();
        mToolsBarLayLinear = (LinearLayout) this
                .findViewById(R.id.ToolsBarLinearLayout);
        mToolsBarLayLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchDialog == null) {
                    mSearchDialog = new CustomerSearchDialog(CustomerListActivity.this, mAdapter);
                }
                mSearchDialog.show();
            }

        });
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchDialog == null) {
                    mSearchDialog = new CustomerSearchDialog(CustomerListActivity.this, mAdapter);
                }
                mSearchDialog.show();
            }

        });
        listView = (ListView)this
                .findViewById(R.id.listView);
        listView
                .setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With no filter, the toolbar is hidden at the top of the list and when the last
                // row is visible, and shown in between. For example, with 50 rows, 10 visible and
                // the first visible row at 5, 5+10 is not 50, so it is shown. A list that fits on
                // one screen starts at row 0, so the toolbar stays hidden.
                if(isAutoHide)
                {
                    if(firstVisibleItem == 0 || (firstVisibleItem + visibleItemCount) == totalItemCount)
                    {
                        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mToolsBarLayLinear.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // With a filter active, the toolbar is hidden only at the bottom of a list
                    // longer than the screen. For example, with 8 results all visible, 0+8 equals
                    // 8 but visible equals total, so the toolbar stays visible and the filter
                    // remains reachable.
                    if(
                            (firstVisibleItem + visibleItemCount) == totalItemCount
                                    &&
                                    visibleItemCount != totalItemCount)
                    {
                        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mToolsBarLayLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // GPS is disabled on this locator, and error toasts follow the config. It is started in
        // onResume and closed in onPause or after the first usable fix.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);

        // Created once here; registration is tied to onResume and onPause, so broadcasts are
        // received only while the screen is in the foreground.
        mSyncDownBroadCast = new SyncDownImageCast();
    }

    /**
     * Action name that SyncDownImageCast is registered for in onResume.
     */
    public final static String FILTERDOWNIMAGECAST = "down_image_cast";

    public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-renders the rows, so a photo file that has just been downloaded replaces its
            // placeholder on the next getView.
            mAdapter.refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this,
                CustomerDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_NAME_CUSTOMER_ID,
                (String) view.getTag());
        startActivity(intent);
        // The toolbar is hidden as the detail screen opens; scrolling or filtering shows it again.
        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search: {
                if (mSearchDialog == null) {
                    mSearchDialog = new CustomerSearchDialog(this,mAdapter);
                }
                mSearchDialog.show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops location updates and image broadcasts while paused; onResume restarts both.
        BaiduLocation.closeSilently(mBaiduLocation);
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // getCount is the filtered count, so while it is 0 the fix is ignored and the locator
        // stays open for later fixes. Otherwise the locator closes after this first fix, and every
        // original item gets the location, not just the filtered ones, so distances stay correct
        // when the filter changes.
        if (mAdapter.getCount() == 0)
            return;
        BaiduLocation.closeSilently(mBaiduLocation);
        for (CustomerEntity customer : mAdapter.getOriginaItems()) {
            customer.setCurrentLocation(location);
        }
        mAdapter.refresh();
    }

    @Override
    protected void onResume() {
        // Reloads from the database on every resume, so changes made on the detail or add screens
        // appear on return; then it registers the receiver and requests a fix at the configured
        // base precision.
        refreshList();
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(FILTERDOWNIMAGECAST));
        mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig()
                .getBasePrecision(), this);
        super.onResume();
    }

    protected void refreshList() {
        if (mAdapter != null) {
            mAdapter.setOriginalItems(refreshList_getCustomerList());
            mAdapter.refresh();
        }
    }

    /**
     * Hook for subclasses that need a different customer source; the default returns the DAO's
     * full list.
     */
    protected List<CustomerEntity> refreshList_getCustomerList() {
        return customerDao.getCustomerList();
    }


    /**
     * Filters by a keyword plus type, level and channel values, and collects the distinct values
     * of those three fields from the loaded list for getExtraData.
     */
    public class CustomerAdapter extends BaseAdapterEx<CustomerEntity> implements View.OnClickListener {
        /**
         * Distinct, non-blank type names in first-seen order; uniqueness comes from the contains
         * check in setOriginalItems.
         */
        final LinkedList<String> typeSet = new LinkedList<>();
        final LinkedList<String> levelSet = new LinkedList<>();
        final LinkedList<String> ChannelSet = new LinkedList<>();
        public CustomerAdapter(Context context,
                               List<CustomerEntity> items) {
            super(context, R.layout.work_by_customer_list_item, items);
        }

        @Override
        public Object getExtraData() {
            // Returns the three value lists in the order type, level, channel, so callers must
            // index the array in that order.
            return new Object[]{typeSet, levelSet, ChannelSet};
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                            CustomerEntity customer) {
            // Tag read back by onItemClick as the customer id.
            convertView.setTag(customer.getTID());
            // The entity's own image name takes precedence; the DAO lookup by TID is used only
            // when that name is empty or the literal "null". If the file exists on storage it is
            // shown; otherwise a default picture is set and a download starts, and
            // SyncDownImageCast later re-renders the row. With no name at all, the no-photo
            // drawable is used.
            String imgName = CustomerEntity.CustomerDao.getImageByCustomerID(customer.getTID());
            ImageView customerPhoneImg=( ImageView)convertView.findViewById(R.id.imgCustomerPhone);
            if (("null".equals(customer.getCustormerImage()) || TextUtils.isEmpty(customer.getCustormerImage()))) {
                if (("null".equals(imgName) || TextUtils.isEmpty(imgName))) {
                    customerPhoneImg.setImageResource(R.drawable.ic_no_photo_customer_selector);
                } else {
                    if (VSfaConfig.getImageSDFile(imgName).exists()) {
                        ImageUtils.setImageViewBitmap(customerPhoneImg, VSfaConfig.getImageSDFile(imgName).getAbsolutePath());
                    } else {
                        customerPhoneImg.setImageResource(R.drawable.ic_default_photo_selector);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, imgName);
                    }
                }
            } else {
                if (VSfaConfig.getImageSDFile(customer.getCustormerImage()).exists()) {
                    ImageUtils.setImageViewBitmap(customerPhoneImg, VSfaConfig.getImageSDFile(customer.getCustormerImage()).getAbsolutePath());
                }else {
                    customerPhoneImg.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, customer.getCustormerImage());
                }
            }
            TextView tv_visitIsCost = convertView.findViewById(R.id.tv_visitIsCost);
            if(customer.isFee()){
                tv_visitIsCost.setVisibility(View.VISIBLE);
            }else{
                tv_visitIsCost.setVisibility(View.GONE);
            }

            TextView tv_visitIsAsset = convertView.findViewById(R.id.tv_visitIsAsset);
            if(customer.isAsset()){
                tv_visitIsAsset.setVisibility(View.VISIBLE);
            }else{
                tv_visitIsAsset.setVisibility(View.GONE);
            }
            CustomerItemInfoBarHelper.initView(mContext, convertView, customer);

            ((TextView) convertView.findViewById(R.id.txvCustomerName))
                    .setText(customer.getCustomerName());
            ((TextView) convertView.findViewById(R.id.txvNumber)).setText(String
                    .format("编号：%s", customer.getCustomerNumber()));
            ((TextView) convertView.findViewById(R.id.txvShopOwner)).setText(String
                    .format("店主：%s", customer.getContactor()));
            ((TextView) convertView.findViewById(R.id.txvOwner)).setText(String
                    .format("归属：%s", VSfaConfig.getLastLoginEntity().getPersonName()));
            ((TextView) convertView.findViewById(R.id.txvPhone)).setText(
                    customer.getContactorPhone());
            ((TextView) convertView.findViewById(R.id.tv_GPSName)).setText(
                    customer.getAddress());
            // A distance of -1 means unknown. Values over 1000 m are shown in kilometres rounded
            // to 2 places, so 2345.6 gives int 2345, which is over 1000, and displays 2.35.
            // Exactly 1000 still shows "1000 米", and fractional metres are truncated by the int
            // cast.
            TextView tvDis=(TextView)convertView.findViewById(R.id.tv_distance);
            int distance=(int)customer.getDistance();
            if(customer.getDistance()==-1){
                tvDis.setText(R.string.label_todayvisit_unknown_distance);
            }else if(distance > 1000){
                String str=String.format(Locale.getDefault(),
                        "%s %s 公里",
                        customer.getDirection(),
                        MathUtils.round((double)customer.getDistance()/(double)1000,2));
                tvDis.setText(str);
            }else{
                String str=String.format(Locale.getDefault(),
                        "%s %d 米",
                        customer.getDirection(),
                        distance);
                tvDis.setText(str);
            }

            // The GPS area carries its customer as the tag, and clicks on it go to the adapter's
            // onClick.
            RelativeLayout layGPS=(RelativeLayout) convertView.findViewById(R.id.layout_gps);
            layGPS.setOnClickListener(this);
            layGPS.setTag(customer);

            return convertView;
        }

        @Override
        public void onClick(View view) {
            CustomerEntity item = (CustomerEntity)view.getTag();
            if ((view.getId() == R.id.layout_gps)) {

                // Coordinates are parsed with a default of 0. A zero or negative longitude or
                // latitude counts as invalid and shows a toast instead of opening the map.
                if (Utils.obj2double(item.getLNG(), 0) <= 0 || Utils.obj2double(item.getLAT(), 0) <= 0) {
                    Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                } else {
                    MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(item.getCustomerName()),
                            TextUtils.valueOfNoNull(item.getLNG()), TextUtils.valueOfNoNull(item.getLAT()));
                }
            }
        }

        @Override
        protected List<CustomerEntity> performFiltering(List<CustomerEntity> items,
                                                        CharSequence keyword2, Object... args)
        {
            // args must hold, in order, the keyword, type, level and channel strings; keyword2 is
            // not read. "全部" selects all values for that field.
            String keyword = (String) args[0];
            String customerType = (String) args[1];
            String customerLevel = (String) args[2];
            String customerChannel = (String) args[3];
            boolean isKeywordNotEmpty = !TextUtils.isEmptyOrOnlyWhiteSpace(keyword);
            boolean isCustomerTypeAll = "全部".equals(customerType);
            boolean isCustomerLevelAll = "全部".equals(customerLevel);
            boolean isCustomerChannelALL = "全部".equals(customerChannel);
            // With no criteria set, the input list is returned unchanged and the toolbar hidden.
            // runOnUiThread keeps each visibility change on the main thread, whichever thread
            // filtering runs on.
            if (isKeywordNotEmpty == false
                    && isCustomerTypeAll
                    && isCustomerLevelAll
                    && isCustomerChannelALL) {
                isAutoHide = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    }
                });
                return items;
            }
            isAutoHide = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToolsBarLayLinear.setVisibility(View.VISIBLE);
                }
            });

            List<CustomerEntity> filterItems = new ArrayList<>();
            StringBuffer keywordBuffer = new StringBuffer();

            // The keyword is a case-sensitive substring test against name, number, contact and
            // address joined with no separator, so a match can span two fields. For example, name
            // "AB" and number "12" match "B1". The buffer is cleared and reused for each item.
            for (CustomerEntity item : items) {
               keywordBuffer.delete(0,keywordBuffer.length());
                keywordBuffer.append(item.getCustomerName());
                keywordBuffer.append(item.getCustomerNumber());
                keywordBuffer.append(item.getContactor());
                keywordBuffer.append(item.getAddress());
                if ((isKeywordNotEmpty == false || keywordBuffer.toString().contains(keyword))
                        && (isCustomerTypeAll || customerType.equals(item.getTypeName()))
                        && (isCustomerLevelAll || customerLevel.equals(item.getLevelName()))
                        && (isCustomerChannelALL || customerChannel.equals(item.getCustomerChannelName()))){
                    filterItems.add(item);
                }
            }


            return filterItems;
        }

        /**
         * The base class stores the list first; then the three value lists are rebuilt from it,
         * and a null or empty list leaves them empty.
         */
        @Override
        public void setOriginalItems(List<CustomerEntity> originaItems) {
            super.setOriginalItems(originaItems);
            typeSet.clear();
            levelSet.clear();
            ChannelSet.clear();
            if (originaItems == null || originaItems.size() == 0){
                return;
            }
            for (CustomerEntity customer : originaItems) {
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customer.getTypeName()) && !typeSet.contains(customer.getTypeName())) {
                    typeSet.add(customer.getTypeName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customer.getLevelName()) && !levelSet.contains(customer.getLevelName())) {
                    levelSet.add(customer.getLevelName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customer.getCustomerChannelName()) && !ChannelSet.contains(customer.getCustomerChannelName())) {
                    ChannelSet.add(customer.getCustomerChannelName());
                }
            }
        }
    }
    /**
     * Does nothing when no customer id is stored. Otherwise it shows the dialog and starts an
     * asynchronous "CustomerStores" download under a random task id, with this activity as
     * listener, so completion arrives in notifyProcess. If creating the task throws, a failure
     * toast is shown and the dialog closed. The id is cleared only on success, so a failed update
     * is tried again on a later onCreate.
     */
    private void updateNewCusomterInfo() {
        String customerId = new WorkStepVisitedDownLoadCustomerState().getGoldCustomerId();
        if (TextUtils.isEmpty(customerId))
            return;
        createDialog();
        try {
            SyncTaskManager.createDownloadDataTask(this,RandomUtils.getRrandomUUID(),"CustomerStores", SyncTaskProcessModes.ASync, this);
        }catch (Exception e){
            ToastEx.makeTextAndShowLong("更新客户失败!");
            mProgressDialog.dismiss();
        }
    }
}
