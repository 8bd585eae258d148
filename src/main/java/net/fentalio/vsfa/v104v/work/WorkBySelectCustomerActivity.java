/*
 * Shows the current account's customers in a list so one can be picked for work, then passes the
 * choice to a next activity named in the launching intent. The launching bundle supplies the list
 * type, the customer that has unfinished work and the IDs already worked today. Together these
 * decide which customers load and which status badge each row shows. On each resume the list is
 * reloaded, given the last known location and sorted by distance in the background, while
 * BaiduLocation is asked for a fresh fix. A valid fix updates every distance, re-sorts the list
 * and stops location. The adapter's filtering switches the search tool bar's auto-hide mode, and a
 * local image-download broadcast refreshes the rows.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerItemInfoBarHelper;
import net.fentalio.vsfa.v102v.customer.CustomerSearchDialog;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v107v.order.CustomerNearbyListFromDailyWorkActivity;

public class WorkBySelectCustomerActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener {

    /**
     * 选择完一个门店之后是否要自动关闭本窗口(默认不关闭)
     */
    public static final String EXTRA_KEY_BOL_AUTO_FINISH = "选择好客户后是否自动Finish掉界面.";
    /*上一次保存临时工作的门店ID*/
    public static final String EXTRA_KEY_STR_LAST_WORK_CUSTOMER_ID_KEY = "上次临时保存工作的门店ID key";
    /*上一次保存临时工作的门店Name*/
    public static final String EXTRA_KEY_STR_LAST_WORK_CUSTOMER_NAME_KEY = "上次临时工作的门店ID key";
    /*调用此类要求显示列表的类型KEY*/
    public static final String EXTRA_KEY_STR_LIST_TYPE = "调用此类要求显示列表的类型KEY";
    /*选择一个客户之后需要跳转到下一个Activity的Class.getName()*/
    public static final String EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME = "选择一个客户之后需要跳转到下一个Activity的Class.getName()";
    /*今日已经工作过的门店ID列表，用于显示列表项上的是否已经工作选项*/
    public static final String EXTRA_KEY_STR_LIST_HAD_WORK_CUSTOMER_ID_LIST_KEY = "今日已经工作过的门店ID列表";
    /**
     * When true, the search tool bar hides at the top or bottom of the list. performFiltering sets
     * it false while any filter is active, and sets it back to true when none is.
     */
    protected boolean isAutoHide = true;
    /**
     * Created on first use from either the menu or the tool bar, then reused.
     */
    private CustomerSearchDialog mSearchDialog;
    private CustomerAdapter listAdadpter;
    private LinearLayout mToolsBarLayLinear;
    /**
     * ID of the customer with unfinished work, read from the launching bundle and null when
     * absent. Its row shows the unfinished badge, and while it is set onItemClick refuses every
     * other customer.
     */
    private String lastWorkCustomerId;
    private String lastWorkCustomerName;

    private BaiduLocation mBaiduLocation;
    /**
     * Null until the first valid fix arrives. onResumeNow hands it to each reloaded entity so
     * distances survive a reload.
     */
    private LocationEx mLastValidLocation;
    /**
     * Replaced by a new list on each resume. The sort task reorders it in place, and
     * onReceivedValidLocation walks it.
     */
    private List<CustomerEntity> listdata;
    /**
     * Never null after onCreate, so convertView can call contains on it directly.
     */
    private ArrayList<String> mHadWorkCustomerIdList;

    protected List<CustomerEntity> getListEntity() {
        // valueOfNoNull matters here because a switch on a null String throws
        // NullPointerException, so a missing extra must fall to the default branch instead.
        String listType = TextUtils.valueOfNoNull(BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LIST_TYPE));
        // 列表类型"02"只显示客户类型"02"，"03"只显示客户类型"01"，其余显示全部
        switch (listType) {
            case "02":
                return new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("02");
            case "03":
                return new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("01");
            default:
                return new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("");
        }
    }

    @Override
    public void onClick(View v) {
        // The left button behaves like back. The right button, labelled 新增, opens the nearby list.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;

            case R.id.btnRight:
                Intent intent = new Intent(this, CustomerNearbyListFromDailyWorkActivity.class);
                // Copies the whole launching bundle so the nearby list receives the same extras as
                // this screen.
                intent.putExtras(BundleHelper.getArgs(mActivity));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_customer);

        final TextView txvTitle = (TextView) this.findViewById(R.id.txvTitle);

        findViewById(R.id.btnLeft).setOnClickListener(this);

        getButton(R.id.btnRight).setText("新增");
        getButton(R.id.btnRight).setOnClickListener(this);
        // These extras are read only once, here. convertView and onItemClick use the stored values
        // for the life of the activity.
        lastWorkCustomerId = BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LAST_WORK_CUSTOMER_ID_KEY);
        lastWorkCustomerName = BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LAST_WORK_CUSTOMER_NAME_KEY);
        mHadWorkCustomerIdList = BundleHelper.getArgs(mActivity).getStringArrayList(EXTRA_KEY_STR_LIST_HAD_WORK_CUSTOMER_ID_LIST_KEY);
        if (mHadWorkCustomerIdList == null) {
            mHadWorkCustomerIdList = new ArrayList<>();
        }

        ListView listview = (ListView) this.findViewById(R.id.listview);

        // First load only; onResumeNow loads again and hands the new list to the adapter.
        this.listdata = this.getListEntity();

        this.listAdadpter = new CustomerAdapter(this, this.listdata);
        listview.setAdapter(this.listAdadpter);

        listview.setOnItemClickListener(this);

        // Keeps the title in step with the adapter. total is the unfiltered count and count is the
        // visible count. For example, 12 rows shown out of 40 gives "12/40", while an unfiltered
        // list shows just 40.
        this.listAdadpter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Same list-type switch as getListEntity: "02" is labelled customers, "03"
                // dealers, and anything else all.
                String listType = TextUtils.valueOfNoNull(BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LIST_TYPE));
                String name;
                switch (listType) {
                    case "02":
                        name = "客户";
                        break;
                    case "03":
                        name = "经销商";
                        break;
                    default:
                        name = "全部";
                        break;
                }
                // Without this guard the title would throw before any items are set; with it the
                // title shows 0.
                int total = (listAdadpter.getOriginaItems() == null ? 0 : listAdadpter.getOriginaItems().size());
                int count = listAdadpter.getCount();
                if (count == total)
                    txvTitle.setText(TextUtils.getString(R.string.label_work_customer_list, name, total));
                else
                    txvTitle.setText(TextUtils.getString(R.string.label_work_customer_list, name, count + "/" + total));
            }

            @Override
            public void onInvalidated() {
                // Invalidation redraws the title the same way as a change.
                onChanged();
            }
        });

        // Tapping either the bar or its search button opens the same dialog.
        mToolsBarLayLinear = (LinearLayout) this.findViewById(R.id.V_ToolsBarLinearLayout);
        mToolsBarLayLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        mToolsBarLayLinear.findViewById(R.id.V_btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Auto-hide mode hides the bar whenever the first row is at the top or the last
                // row is reached. For example, 30 items with row 20 first and 10 visible gives 20
                // + 10 == 30, so the bar is hidden.
                if (isAutoHide) {
                    if (firstVisibleItem == 0 || firstVisibleItem + visibleItemCount == totalItemCount) {
                        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    } else {
                        mToolsBarLayLinear.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Filter mode hides the bar only at the bottom of a list longer than the
                    // screen. A list that fits on screen keeps the bar visible, so the active
                    // filter stays reachable.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount != totalItemCount) {
                        mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    } else {
                        mToolsBarLayLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Only set up here; the request starts in onResumeNow. GPS is turned off in the helper,
        // and error toasts appear only when the config flag is on.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);

        // Created here but registered in onResumeNow and unregistered in onPause, so it listens
        // only while the screen is resumed.
        mSyncDownBroadCast = new SyncDownImageCast();
    }

    private SyncDownImageCast mSyncDownBroadCast;

    /**
     * Refreshes the rows when a "down_image_cast" broadcast arrives, so rows that showed a
     * placeholder can load the downloaded file.
     */
    public class SyncDownImageCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            listAdadpter.refresh();
        }
    }

    /**
     * Binds customer rows, collects the filter option lists and filters by search text and by
     * type, level and channel.
     */
    public final class CustomerAdapter extends BaseAdapterEx3<CustomerEntity>
            implements View.OnClickListener {
        /**
         * Distinct, non-blank type, level and channel names in first-seen order. They are filled
         * again whenever the items are set and handed out through getExtraData.
         */
        final LinkedList<String> typeSet = new LinkedList<String>();
        final LinkedList<String> levelSet = new LinkedList<String>();
        final LinkedList<String> ChannelSet = new LinkedList<String>();

        public CustomerAdapter(Context context, List<CustomerEntity> data) {
            super(context, R.layout.work_by_customer_list_item, data);
            setOriginalItems(data);
        }

        @Override
        public void setOriginalItems(List<CustomerEntity> data) {
            // The super call stores the data first, because the loop below reads it back through
            // getOriginaItems.
            super.setOriginalItems(data);
            typeSet.clear();
            levelSet.clear();
            ChannelSet.clear();
            for (CustomerEntity customerEntity : getOriginaItems()) {
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getTypeName()) && !typeSet.contains(customerEntity.getTypeName())) {
                    typeSet.add(customerEntity.getTypeName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getLevelName()) && !levelSet.contains(customerEntity.getLevelName())) {
                    levelSet.add(customerEntity.getLevelName());
                }
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getCustomerChannelName()) && !ChannelSet.contains(customerEntity.getCustomerChannelName())) {
                    ChannelSet.add(customerEntity.getCustomerChannelName());
                }
            }
        }

        @Override
        public void convertView(ViewHolder viewHolder, CustomerEntity customerEntity) {
            ImageView imgCustomerPhone = viewHolder.getImageView(R.id.imgCustomerPhone);
            TextView txvCustomerName = (TextView) viewHolder.getView(R.id.txvCustomerName);
            TextView txvNumber = (TextView) viewHolder.getView(R.id.txvNumber);
            TextView txvShopOwner = (TextView) viewHolder.getView(R.id.txvShopOwner);
            TextView txvOwner = (TextView) viewHolder.getView(R.id.txvOwner);
            TextView txvPhone = (TextView) viewHolder.getView(R.id.txvPhone);

            TextView tvGpsName;
            RelativeLayout layoutGps = (RelativeLayout) viewHolder.getView(R.id.layout_gps);
            tvGpsName = (TextView) viewHolder.getView(R.id.tv_GPSName);

            TextView tvVisitIsCost = (TextView) viewHolder.getView(R.id.tv_visitIsCost);
            // The fee and asset badges show only for flagged customers.
            if (customerEntity.isFee()) {
                tvVisitIsCost.setVisibility(View.VISIBLE);
            } else {
                tvVisitIsCost.setVisibility(View.GONE);
            }

            TextView tvVisitIsAsset = (TextView) viewHolder.getView(R.id.tv_visitIsAsset);
            if (customerEntity.isAsset()) {
                tvVisitIsAsset.setVisibility(View.VISIBLE);
            } else {
                tvVisitIsAsset.setVisibility(View.GONE);
            }

            CustomerItemInfoBarHelper.initView(mContext, viewHolder.convertView, customerEntity);

            TextView tvStatus = (TextView) viewHolder.getView(R.id.tv_status);
            // Made visible first; the status chain further down may hide it again.
            tvStatus.setVisibility(View.VISIBLE);

            // A distance of -1 means unknown. Above 1000 it shows whole kilometres, truncated, so
            // 2750 gives "2 公里". Otherwise it shows whole metres, so 850.6 gives "850 米". Both
            // forms are prefixed by the direction.
            if (customerEntity.getDistance() == -1) {
                viewHolder.getTextView(R.id.tv_distance).setText(R.string.label_todayvisit_unknown_distance);
            } else if (customerEntity.getDistance() > 1000) {
                viewHolder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 公里", customerEntity.getDirection(), (int) (customerEntity.getDistance() / 1000)));
            } else {
                viewHolder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 米", customerEntity.getDirection(), (int) customerEntity.getDistance()));
            }


            // Both the literal "null" and empty mean there is no photo. When the file is not yet
            // on disk, a placeholder shows and a download starts; the broadcast receiver later
            // refreshes the row.
            if (!"null".equals(customerEntity.getCustormerImage()) && !TextUtils.isEmpty(customerEntity.getCustormerImage())) {
                //设置图片路径
                File file = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + customerEntity.getCustormerImage());
                if(file.exists()) {
                    ImageUtils.setImageViewBitmap(imgCustomerPhone, VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + customerEntity.getCustormerImage());
                }else {
                    imgCustomerPhone.setImageResource(R.drawable.ic_default_photo_selector);
                    //向服务器取图片
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, customerEntity.getCustormerImage());
                }
            } else {
                imgCustomerPhone.setImageResource(R.drawable.ic_no_photo_customer_selector);
            }

            // The unfinished customer takes precedence over the worked-today list. The level
            // chosen on the background drawable (4 here, 1 below) selects its look for each state.
            if (customerEntity.getTID().equals(lastWorkCustomerId)) {//若是无完成的工作拜访，直接显示未完成
                tvStatus.setText(R.string.label_unfinish_visited);
                tvStatus.getBackground().setLevel(4);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.label_unfinish_visited));
            } else if (mHadWorkCustomerIdList.contains(customerEntity.getTID())) {
                tvStatus.setText(R.string.label_had_visited);
                tvStatus.getBackground().setLevel(1);
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.label_had_visited));
                tvStatus.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE still reserves the badge's space in the row.
                tvStatus.setVisibility(View.INVISIBLE);
            }

            txvCustomerName.setText(customerEntity.getCustomerName());

            txvNumber.setText(String.format("编号：%s", customerEntity.getCustomerNumber()));
            txvShopOwner.setText(String.format("店主：%s", customerEntity.getContactor()));
            // Shows the logged-in person's name on every row, not a field of the customer.
            txvOwner.setText(String.format("归属：%s", VSfaConfig.getLastLoginEntity().getPersonName()));
            txvPhone.setText(customerEntity.getContactorPhone());

            tvGpsName.setText(customerEntity.getAddress());
            layoutGps.setOnClickListener(this);
            // The tag carries the entity to onClick, which reads it back from the view.
            layoutGps.setTag(customerEntity);
        }

        @Override
        public Object getExtraData() {
            // Order is type, level, channel; whoever reads this depends on that position.
            return new Object[]{typeSet, levelSet, ChannelSet};
        }

        @Override
        public void onClick(View v) {
            CustomerEntity entity = (CustomerEntity) v.getTag();
            switch (v.getId()) {
                case R.id.layout_gps:
                    // Coordinates that cannot be parsed become 0. Any value of 0 or below, for
                    // example "0" or empty, shows the invalid-coordinates toast instead of the
                    // map.
                    if (Utils.obj2double(entity.getLNG(), 0) <= 0 || Utils.obj2double(entity.getLAT(), 0) <= 0) {
                        Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                    } else {
                        MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(entity.getCustomerName()),
                                TextUtils.valueOfNoNull(entity.getLNG()), TextUtils.valueOfNoNull(entity.getLAT()));
                    }
                    break;
            }
        }

        @Override
        protected List<CustomerEntity> performFiltering(List<CustomerEntity> dataSource, CharSequence orginDataSource, final Object... params) {

            // params must hold four Strings in this order: search text, type, level, channel. 全部
            // for any of the last three means that field is not filtered.
            final String filterInputName = (String) params[0];
            final String filterType = (String) params[1];
            final String filterLevel = (String) params[2];
            final String filterChannel = (String) params[3];

            boolean isNeedFilterByInputName = !TextUtils.isEmptyOrOnlyWhiteSpace(filterInputName);

            boolean isNeedFilterByType = !"全部".equals(filterType);
            boolean isNeedFilterByLevel = !"全部".equals(filterLevel);
            boolean isNeedFilterChannel = !"全部".equals(filterChannel);

            // With no criteria, the source list itself is returned and auto-hide is turned back
            // on.
            if (!isNeedFilterByInputName && !isNeedFilterByType && !isNeedFilterByLevel && !isNeedFilterChannel) {
                isAutoHide = true;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WorkBySelectCustomerActivity.this.mToolsBarLayLinear.setVisibility(View.INVISIBLE);
                    }
                });
                return dataSource;
            } else {
                isAutoHide = false;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WorkBySelectCustomerActivity.this.mToolsBarLayLinear.setVisibility(View.VISIBLE);
                    }
                });
            }

            ArrayList<CustomerEntity> resultList = new ArrayList<CustomerEntity>();

            // One builder is cleared and reused per entity. It joins name, number, contact and
            // address, so the text matches as a case-sensitive substring anywhere in that joined
            // string. For example, "A12" matches a name ending in "A" followed by a number
            // starting "12".
            StringBuilder filterText = new StringBuilder();
            for (CustomerEntity dbEntity : dataSource) {
                filterText.delete(0, filterText.length());

                filterText.append(dbEntity.getCustomerName());
                filterText.append(dbEntity.getCustomerNumber());
                filterText.append(dbEntity.getContactor());
                filterText.append(dbEntity.getAddress());

                if (isNeedFilterByInputName && !filterText.toString().contains(filterInputName)) {
                    continue;
                }

                // Type, level and channel must match the selected value exactly.
                if (isNeedFilterByType && !filterType.equals(dbEntity.getTypeName())) {
                    continue;
                }
                if (isNeedFilterByLevel && !filterLevel.equals(dbEntity.getLevelName())) {
                    continue;
                }
                if (isNeedFilterChannel && !filterChannel.equals(dbEntity.getCustomerChannelName())) {
                    continue;
                }

                resultList.add(dbEntity);
            }
            return resultList;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the parent's adapter, so the position refers to the filtered list.
        final CustomerEntity currItem = (CustomerEntity) parent.getAdapter().getItem(position);
        // When called with this TAG, the ID and name are returned with result code 5 and the
        // screen closes without the unfinished-work check.
        if ("CloseCustomerActivity".equalsIgnoreCase(this.getIntent().getStringExtra("TAG"))) {
            Intent intent = this.getIntent();
            intent.putExtra("CustomerId", currItem.getTID());
            intent.putExtra("CustomerName", currItem.getCustomerName());
            this.setResult(5, intent);
            this.finish();
            return;
        }
        // A null or empty lastWorkCustomerId allows any pick.
        if (!TextUtils.isEmpty(lastWorkCustomerId) && !currItem.getTID().equals(lastWorkCustomerId)) {//正在工作的门店不是所选的门店，则不能进行当前工作
            AlertDialogActivity.showOkMessageBox(this, Integer.valueOf(R.string.info_ExistUnFinishedVisitTitle), getString(R.string.info_ExistUnFinishedDailyWorkMsg, lastWorkCustomerName));
            return;
        }

        // Reuses the launching intent, so all of its extras pass on to the next activity along
        // with the selected customer.
        Intent intent = this.getIntent();
        String nextActivityClassName = intent.getStringExtra(EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME);
        try {
            intent.setClass(WorkBySelectCustomerActivity.this, Class.forName(nextActivityClassName));
        } catch (ClassNotFoundException e) {
            // A missing or unknown class name ends in an unchecked exception rather than being
            // ignored.
            throw new RuntimeException(e);
        }

        // Only the ID and name are serialised for the next activity.
        WorkCustomerEntity mWorkCustomer = new WorkCustomerEntity();
        mWorkCustomer.setCustomerID(currItem.getTID());
        mWorkCustomer.setCustomerName(currItem.getCustomerName());

        intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(mWorkCustomer));
        startActivity(intent);

        // Defaults to false, so the list stays open behind the next activity unless the caller
        // asks for it to close.
        boolean shouldClose = this.getIntent().getBooleanExtra(EXTRA_KEY_BOL_AUTO_FINISH, false);
        if (shouldClose) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customer, menu);
        // The menu's search item opens the same dialog as the tool bar, via onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases location again in case the activity is destroyed without the normal pause path.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            if (mSearchDialog == null)
                mSearchDialog = new CustomerSearchDialog(this, this.listAdadpter);
            mSearchDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Location and the receiver are both restarted in onResumeNow, so this pairing must be
        // kept.
        BaiduLocation.closeSilently(mBaiduLocation);
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, final LocationEx locationEx) {
        // setCurrentLocation gives each entity its distance to the new fix before sorting.
        // Location then closes, so each resume takes one valid fix.
        if (listdata != null && listAdadpter != null) {
            mLastValidLocation = locationEx;
            for (CustomerEntity entity : listdata) {
                entity.setCurrentLocation(locationEx);
            }
            onReceivedValidLocationAndSort(listdata, listAdadpter);

            // This refresh runs before the background sort ends; onPostExecute refreshes again
            // once the new order is ready.
            listAdadpter.refresh();
            BaiduLocation.closeSilently(mBaiduLocation);
        }
    }

    /**
     * Sorts a copy of the given list on a background thread, then copies the new order back and
     * refreshes the adapter on the UI thread.
     */
    protected void onReceivedValidLocationAndSort(final List<CustomerEntity> mEntitys, final CustomerAdapter mInnerAdapter) {
        // The background thread sorts only this copy. The caller's list changes only in
        // onPostExecute, on the UI thread.
        final List<CustomerEntity> mSortedEntitys = new ArrayList<>(mEntitys);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An unknown distance of -1 is treated as Double.MAX_VALUE so those customers
                    // sort last. For example, distances 300, -1 and 50 become 50, 300, -1. Equal
                    // values return 0 before that replacement.
                    Collections.sort(mSortedEntitys, new Comparator<CustomerEntity>() {
                        @Override
                        public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                            double leftValue = lhs.getDistance();
                            double rightValue = rhs.getDistance();


                            if (leftValue == rightValue) {
                                return 0;
                            } else {
                                if (leftValue == -1) {
                                    leftValue = Double.MAX_VALUE;
                                }
                                if (rightValue == -1) {
                                    rightValue = Double.MAX_VALUE;
                                }
                                return leftValue > rightValue ? 1 : -1;
                            }
                        }
                    });
                } catch (Exception e) {
                    // If sorting throws, the copy is still written back in onPostExecute.
                    LogEx.e("CustomerSelectListFragment_All", e);
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                // Clears and refills the caller's list in place, so anything holding that list
                // object sees the new order.
                mEntitys.clear();
                mEntitys.addAll(mSortedEntitys);
                mInnerAdapter.refresh();
            }
        }.execute();

    }

    @Override
    public void onResumeNow() {
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter("down_image_cast"));
        // A new list object each resume; later fixes update and sort this one.
        listdata = getListEntity();
        //设置当前位置给item
        for (CustomerEntity entity : listdata) {
            entity.setCurrentLocation(mLastValidLocation);
        }
        onReceivedValidLocationAndSort(listdata, listAdadpter);
        //更新并刷新
        listAdadpter.setOriginalItems(listdata);
        listAdadpter.refresh();

        // The fix arrives through onReceivedValidLocation, with the base precision taken from the
        // GPS config.
        mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), this);

        super.onResumeNow();
    }

    private void showSearchDialog() {
        // Same lazy creation as in onOptionsItemSelected, so the menu and the tool bar share one
        // dialog.
        if (mSearchDialog == null)
            mSearchDialog = new CustomerSearchDialog(this, this.listAdadpter);
        mSearchDialog.show();
    }
}
