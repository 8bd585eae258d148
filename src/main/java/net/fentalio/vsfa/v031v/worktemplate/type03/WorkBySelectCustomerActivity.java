/*
 * Shows a list of customers for picking one to work at, filters it by typed text or a filter
 * dialog, and reorders it by distance once a location fix arrives. getCustomerList loads the list
 * once, picking the DAO query from the list-type extra, and that same list is given to the adapter
 * as its original items. onCreate builds the views and the location client, onResumeNow refreshes
 * the adapter, sorts and starts locating, and the first usable fix closes the location client and
 * sorts again. Sorting runs on a copy in the background and is written back into the cached list
 * on the UI thread. Tapping a row either returns the customer as a result, blocks with a message
 * while another customer is unfinished, or opens the next screen.
 */
package net.fentalio.vsfa.v031v.worktemplate.type03;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListBaseAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListWithStatusAdapter;

/**
 * 输入:利用PutExtra传入如下参数
 * <ul>
 * <li>Key:{@link #EXTRA_KEY_STR_LIST_TYPE} body:要求显示列表的类型</li>
 * <li>Key:{@link #EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME} body:选择一个客户之后需要跳转到下一个Activity的Class.getName()</li>
 * <li>Key:{@link #EXTRA_KEY_BOL_AUTO_FINISH} body:boolean,选择好客户后是否自动Finish掉界面.</li>
 * <li>Key:{@link #EXTRA_KEY_STR_LIST_HAD_WORK_CUSTOMER_ID_LIST_KEY} body:今日已经工作过的门店ID列表,ArrayList type</li>
 * <li>Key:{@link #EXTRA_KEY_STR_LAST_WORK_CUSTOMER_ID_KEY} body:上次临时保存工作的门店ID,String type</li>
 * <li>Key:{@link #EXTRA_KEY_STR_LAST_WORK_CUSTOMER_NAME_KEY} body:上次临时工作的门店名称,String type</li></ul>
 */
public class WorkBySelectCustomerActivity extends VSfaBaseActivity implements LocationReceivedListener
{
    /**
     * 调用此类要求显示列表的类型KEY
     * <ul>
     * <li>"RS130": {@link CustomerEntity.CustomerDao#getList4PromotionOnly()}</li>
     * <li>其它: {@link CustomerEntity.CustomerDao#getCurrentAccountCustomerList(String)}</li>
     * </ul>
     * String type
     */
    public final static String EXTRA_KEY_STR_LIST_TYPE = "调用此类要求显示列表的类型KEY";
    /**
     * 选择一个客户之后需要跳转到下一个Activity的Class.getName()
     * String type
     */
    public final static String EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME = "选择一个客户之后需要跳转到下一个Activity的Class.getName()";
    /**
     * 选择好客户后是否自动Finish掉界面.
     * boolean type
     */
    public final static String EXTRA_KEY_BOL_AUTO_FINISH = "选择好客户后是否自动Finish掉界面.";
    /**
     * 今日已经工作过的门店ID列表
     * String ArrayList
     */
    public final static String EXTRA_KEY_STR_LIST_HAD_WORK_CUSTOMER_ID_LIST_KEY = "今日已经工作过的门店ID列表";
    /**
     * 上次临时保存工作的门店ID key
     * <p/>
     * String type
     */
    public final static String EXTRA_KEY_STR_LAST_WORK_CUSTOMER_ID_KEY = "上次临时保存工作的门店ID key";
    /**
     * 上次临时工作的门店名称 key
     * <p/>
     * String type
     */
    public final static String EXTRA_KEY_STR_LAST_WORK_CUSTOMER_NAME_KEY = "上次临时工作的门店ID key";
    /**
     * Tag used when the background sort logs an exception.
     */
    private final static String TAG = WorkBySelectCustomerActivity.class.getSimpleName();
    /**
     * Filled on first use by getCustomerList; onPostExecute of the sort later clears and refills
     * this same list object in the new order.
     */
    private List<CustomerEntity> mCustomerList;

    /**
     * Loads only while the cache is null, so later calls return the same list. "RS130" uses the
     * promotion query, "02" passes "02", "03" passes "01", and every other value passes an empty
     * string.
     */
    protected List<CustomerEntity> getCustomerList()
    {
        if (mCustomerList == null)
        {
            String customerType = TextUtils.valueOfNoNull(BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LIST_TYPE));
            switch (customerType) {
                case "RS130":
                    mCustomerList = new CustomerEntity.CustomerDao(this).getList4PromotionOnly();
                    break;
                case "02":
                    mCustomerList = new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("02");
                    break;
                case "03":
                    // Example: list type "03" queries with code "01", so the code sent differs
                    // from the extra's value.
                    mCustomerList = new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("01");
                    break;
                // The default label sits directly above case "04" with no statements between them,
                // so unknown types share the "04" body.
                default:
                case "04":
                    mCustomerList = new CustomerEntity.CustomerDao(this).getCurrentAccountCustomerList("");
                    break;
            }
        }
        return mCustomerList;
    }

    /**
     * Picks the label placed in the title; "RS130", "04" and any unknown type all get the same
     * label.
     */
    protected String getCustomerTypeName()
    {
        String customerType = TextUtils.valueOfNoNull(BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LIST_TYPE));
        switch (customerType)
        {
            case "02":
                return "客户";
            case "03":
                return "经销商";
            case "RS130":
            case "04":
            default:
                return "全部";
        }
    }

    /**
     * Reads the extra only while the field is null, so when the extra is absent it is read again
     * on every call and stays null.
     */
    public String getLastWorkCustomerId()
    {
        if (mLastWorkCustomerId == null)
        {
            mLastWorkCustomerId = BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LAST_WORK_CUSTOMER_ID_KEY);
        }
        return mLastWorkCustomerId;
    }

    private String mLastWorkCustomerId;

    /**
     * Parses the template JSON extra again on each call; only the path that opens
     * WorkStepManagerActivity uses it.
     */
    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        return JsonUtils.fromJson(getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
    }

    protected void initView()
    {
        setContentView(R.layout.customer);
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        // The listener is attached before mAdapter is created further down in initView, so early
        // text changes must skip the null adapter.
        getEditText(R.id.edtSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx()
        {
            @Override
            public void afterTextChangedEx(Editable s)
            {
                if (mAdapter == null)
                {
                    return;
                }
                mAdapter.filter(new CustomerListSearchOptionsV2(s.toString()));
            }
        });
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);

        getImageButton(R.id.imgBtnFiltrate).setImageResource(R.drawable.ic_filtrate_dark);
        getImageButton(R.id.imgBtnFiltrate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built on the first tap and reused afterwards; its callback hands
                // the chosen options to the adapter's filter.
                if (mSearchDialog == null)
                {
                    mSearchDialog = new CustomerListSearchDialogV2(mContext, mOptions -> {
                        if (mAdapter != null)
                        {
                            mAdapter.filter(mOptions);
                        }
                    });
                }
                mSearchDialog.show();
            }
        });

        // The adapter receives the cached customer list, the IDs of customers worked today and the
        // last-worked ID.
        mAdapter = new CustomerListWithStatusAdapter(WorkBySelectCustomerActivity.this, getCustomerList(), BundleHelper.getArgs(mActivity).getStringArrayList(EXTRA_KEY_STR_LIST_HAD_WORK_CUSTOMER_ID_LIST_KEY), getLastWorkCustomerId());
        mAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // The title shows the total when no item is filtered out, and otherwise
                // "shown/total", e.g. 3 of 40 items visible gives "3/40".
                int originalItemCount = mAdapter.getOriginaItems() == null ? 0 : (mAdapter.getOriginaItems().size());

                int filtedtemCount = mAdapter.getCount();
                if(filtedtemCount == originalItemCount)
                {
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_work_customer_list, getCustomerTypeName(),originalItemCount));
                }else {
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_work_customer_list, getCustomerTypeName(), filtedtemCount + "/" + originalItemCount));
                }
            }

            @Override
            public void onInvalidated()
            {
                // Invalidation rebuilds the title the same way as a change.
                onChanged();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        // The typed listener hands over the tapped CustomerEntity directly, so no cast from the
        // adapter is needed here.
        listView.setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CustomerEntity item)
            {
                onItemSelected(item);
            }
        });

    }

    private CustomerListBaseAdapter mAdapter;
    private CustomerListSearchDialogV2 mSearchDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();

        // GPS is switched off and error toasts follow the config flag; requesting a fix only
        // starts in onResumeNow.
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the location client before the base teardown; it may already be closed after the
        // first fix.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    private BaiduLocation mBaiduLocation;
    private LocationEx mLastValidLocation;

    private void onItemSelected(final CustomerEntity entity)
    {
        // A caller that sets TAG to "CloseCustomerActivity" gets the ID and name back on the same
        // intent with result code 5, and none of the checks below apply.
        if("CloseCustomerActivity".equalsIgnoreCase(getIntent().getStringExtra("TAG")))
        {
            Intent intent = getIntent();
            intent.putExtra("CustomerId", entity.getTID());
            intent.putExtra("CustomerName", entity.getCustomerName());
            setResult(5, intent);
            finish();
            return;
        }

        // While an unfinished last customer exists, only that customer can be opened; tapping any
        // other shows a message naming the unfinished one and stops.
        if (!TextUtils.isEmpty(getLastWorkCustomerId()) && !entity.getTID().equals(getLastWorkCustomerId()))
        {
            AlertDialogActivity.showOkMessageBox(mContext, Integer.valueOf(R.string.info_ExistUnFinishedVisitTitle), getString(R.string.info_ExistUnFinishedDailyWorkMsg, BundleHelper.getArgs(mActivity).getString(EXTRA_KEY_STR_LAST_WORK_CUSTOMER_NAME_KEY)));
            return;
        }

        WorkCustomerEntity workCustomerEntity = WorkCustomerEntity.changeCustomer2WorkCustomerEntity(entity);
        Intent intent = getIntent();
        String nextIntentClassName = intent.getStringExtra(EXTRA_KEY_STR_NEXT_ACTIVITY_CLASS_NAME);
        // An empty or whitespace-only class name opens WorkStepManagerActivity with the incoming
        // extras and the template's TID.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(nextIntentClassName))
        {
            WorkStepManagerActivity.start(mContext, getIntent().getExtras(), getMS137_WorkTemplateEntity().getTID(), workCustomerEntity);
        } else
        {
            try
            {
                // Reuses the incoming intent, so every original extra is forwarded along with the
                // selected customer's JSON; an unknown class name is rethrown unchecked.
                intent.setClass(mContext, Class.forName(nextIntentClassName));
                intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(workCustomerEntity));
                startActivity(intent);
            } catch (ClassNotFoundException e)
            {
                throw new RuntimeException(e);
            }
        }
        // Runs after either launch path; the extra defaults to false, so the list stays open
        // unless the caller asks otherwise.
        if (getIntent().getBooleanExtra(EXTRA_KEY_BOL_AUTO_FINISH, false))
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        // Pairs with the registration in onResumeNow, so image-sync broadcasts only refresh the
        // list while the screen is in front.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location)
    {
        // A fix that arrives while the list has no items is ignored, and the location client stays
        // open for a later fix.
        if(mAdapter.getOriginaItems() == null || mAdapter == null || mAdapter.isEmpty()){
            return;
        }

        BaiduLocation.closeSilently(mBaiduLocation); //定位只需要一次,所以收到定位之后就关闭监听
        // Stored for the background sort, which reads it when it sets each customer's current
        // location.
        mLastValidLocation = location;
        mAdapter.refilter();
        onReceivedValidLocationAndSort(getCustomerList(), mAdapter);
    }

    /**
     * 假如有一个默认的 客户已工作,那么该客户是第一个,即使自己当前位置不在该客户附近.
     * 然后排列其它客户距离当前位置距离从小到大排列
     */
    protected void onReceivedValidLocationAndSort(final List<CustomerEntity> mEntitys, final CustomerListBaseAdapter mInnerAdapter)
    {
        // Sorting a copy leaves the list the adapter shows untouched while the background thread
        // works.
        final List<CustomerEntity> mSortedEntitys = new ArrayList<>(mEntitys);
        new ParallelAsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params)
            {
                try {
                    // Checked once per sort run; when there is no last-worked customer, nothing is
                    // pinned to the top.
                    final boolean isHadWorkingCustomer = !TextUtils.isEmptyOrOnlyWhiteSpace(getLastWorkCustomerId());
                    final CustomerEntity[] mTheWorkingCustomerEntity = new CustomerEntity[1];
                    //存储所有客户的当前位置
                    for (CustomerEntity customerEntity : mSortedEntitys) {
                        customerEntity.setCurrentLocation(mLastValidLocation);
                    }
                    // The sort reorders a copy; the new order is copied back into the list that
                    // the adapter holds as its original items before the refilter.
                    Collections.sort(mSortedEntitys, new Comparator<CustomerEntity>() {
                        @Override
                        public int compare(CustomerEntity customerEntity1, CustomerEntity customerEntity2) {
                            // The working customer is found as a side effect of comparing: the
                            // first comparison that involves its TID records it. With a single
                            // item no comparison runs, but that item is already first.
                            if (isHadWorkingCustomer && mTheWorkingCustomerEntity[0] == null) {
                                if (customerEntity1.getTID().equals(getLastWorkCustomerId()))
                                    mTheWorkingCustomerEntity[0] = customerEntity1;
                                else if (customerEntity2.getTID().equals(getLastWorkCustomerId()))
                                    mTheWorkingCustomerEntity[0] = customerEntity2;
                            }
                            // A distance of -1 is mapped to Double.MAX_VALUE so it sorts last.
                            // Equality is tested before the mapping, so two -1 values compare as
                            // 0. Example: distances 120, -1, 45 sort to 45, 120, -1.
                            double distance1 = customerEntity1.getDistance();
                            double distance2 = customerEntity2.getDistance();
                            if(distance1 == distance2)
                                return 0;
                            else {
                                if(distance1 == -1) distance1 = Double.MAX_VALUE;
                                if(distance2 == -1) distance2 = Double.MAX_VALUE;
                                return distance1 > distance2?1:-1;
                            }
                        }
                    });
                    // The pinned customer is moved to index 0 whatever its distance.
                    if (isHadWorkingCustomer && mTheWorkingCustomerEntity[0] != null) {
                        mSortedEntitys.remove(mTheWorkingCustomerEntity[0]);
                        mSortedEntitys.add(0, mTheWorkingCustomerEntity[0]);
                    }
                }catch (Exception ex){
                    // After a failure the copy keeps whatever order it had reached, and
                    // onPostExecute still writes it back.
                    LogEx.e(TAG,ex);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid)
            {
                // Runs on the UI thread and changes the caller's list object in place; both
                // callers pass the cached customer list.
                mEntitys.clear();
                mEntitys.addAll(mSortedEntitys);
                // Refiltering makes the adapter rebuild its shown rows from the reordered
                // originals.
                mInnerAdapter.refilter(); //让排过序之后的新的Entity列表数据 显示在列表中
            }
        }.execute();
    }

    @Override
    protected void onResumeNow()
    {
        //注册观察者
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (mAdapter != null)
                {
                    mAdapter.refilter();
                }
            }
        });
        // The adapter gets the cached list again, refilters and sorts straight away, using
        // whatever fix is stored, which is null before the first one.
        mAdapter.setOriginalItems(getCustomerList());
        mAdapter.refilter();
        onReceivedValidLocationAndSort(getCustomerList(), mAdapter);
        //开始定位
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
    }
}
