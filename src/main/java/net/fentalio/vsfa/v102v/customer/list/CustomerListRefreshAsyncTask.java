/*
 * Reloads a customer list off the main thread and pushes it into an adapter: onPreExecute shows a
 * non-cancelable progress dialog, doInBackground asks the listener for the new list, stamps the
 * current location on each entry and sorts it by the chosen type, and onPostExecute hides the
 * dialog, sets the adapter's original items and refilters. The activity, adapter and listener are
 * held only weakly, so a task whose screen is gone skips its work. Static helpers provide the
 * sort-type choice dialog and the comparators the task uses.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.SortTypeHelper;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListRefreshAsyncTask  extends AsyncTask<Void, String, List<CustomerEntity>>
{
    protected final WeakReference<GetNewCustomerListListener> mListenerRef;
    /**
     * Runs on the serial executor, so refreshes started close together run one after another in
     * start order.
     */
    public static void refreshAsyncNow(BaseActivity activity, BaseAdapterEx<CustomerEntity> adapter,
                                                 String sortType, LocationEx currentLocation, GetNewCustomerListListener listener)
    {
        new CustomerListRefreshAsyncTask(activity, adapter, sortType, currentLocation, listener).executeOnExecutor(SERIAL_EXECUTOR);
    }
    protected final WeakReference<BaseActivity> mActivityRef;
    protected final WeakReference<BaseAdapterEx<CustomerEntity>> mAdapterRef;
    /**
     * Created in onPreExecute only while the activity is alive; progress messages are written into
     * it.
     */
    protected ProgressDialog mWaitingDialog;
    protected String mCurrentSortType;
    protected LocationEx mCurrentLocation;
    private CustomerListRefreshAsyncTask(BaseActivity activity, BaseAdapterEx<CustomerEntity> adapter,
                                                 String currentSortType, LocationEx currentLocation, GetNewCustomerListListener listener)
    {
        mActivityRef = new WeakReference<>(activity);
        mAdapterRef = new WeakReference<>(adapter);
        mCurrentSortType = currentSortType;
        mCurrentLocation = currentLocation;
        mListenerRef = new WeakReference<>(listener);
    }
    /**
     * Called from doInBackground, so it runs on the worker thread and must not touch views.
     */
    public interface GetNewCustomerListListener
    {
        List<CustomerEntity> getNewCustomerList();
    }

    @Override
    protected List<CustomerEntity> doInBackground(Void... voids)
    {
        BaseActivity activity = mActivityRef.get();
        // Skips the load when the screen is finishing or already collected.
        if(activity == null || activity.isFinishing()) { return null;}
        GetNewCustomerListListener listener = mListenerRef.get();
        // A collected listener also ends the task with no list.
        if(listener == null) {return null;}
        List<CustomerEntity> newCustomerList = listener.getNewCustomerList();
        // Every customer gets the same location object before any sort runs.
        if(mCurrentLocation != null)
        {
            for(CustomerEntity customer : newCustomerList)
            {
                customer.setCurrentLocation(mCurrentLocation);
            }
        }

        switch (mCurrentSortType)
        {
            // Time and Distance match keys offered by showSortTypeChoiceDialog; unmatched keys
            // keep the listener's order.
            case "Default":
                //默认排序时保持原有顺序
                break;
            case "Name":
                // Changes the dialog text through publishProgress, because the dialog belongs to
                // the main thread.
                showWaitingDialog("正在通过名称排序中……");
                sortCustomerByName(newCustomerList);
                break;
            case "Distance":
                showWaitingDialog("正在通过距离排序中……");
                sortCustomerByDistance(newCustomerList);
                break;
            case "Time":
                showWaitingDialog("正在通过新增时间排序中……");
                sortCustomerByAddDate(newCustomerList);
                break;
            default:
                break;
        }
        return newCustomerList;
    }

    protected void hideWaitingDialog()
    {
        if (mWaitingDialog == null) { return; }
        // Dismiss failures, such as after the window is gone, are swallowed.
        try { mWaitingDialog.dismiss(); } catch (Exception ignored) {}
    }

    @Override
    protected void onPostExecute(List<CustomerEntity> customerEntities)
    {
        // Hidden before the liveness check, so the dialog is dismissed even when the adapter
        // update is skipped.
        hideWaitingDialog();
        BaseActivity activity = mActivityRef.get();
        if(activity == null || activity.isFinishing()) { return;}
        BaseAdapterEx<CustomerEntity> adapter = mAdapterRef.get();
        if (adapter != null)
        {
            // Replaces the unfiltered items and reapplies the adapter's current filter to them.
            adapter.setOriginalItems(customerEntities);
            adapter.refilter();
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        BaseActivity activity = mActivityRef.get();
        if(activity == null || activity.isFinishing()) { return;}
        mWaitingDialog = new ProgressDialog(activity);
        mWaitingDialog.setTitle(null);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setOnCancelListener(null);
        mWaitingDialog.setMessage("刷新数据中");
        mWaitingDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        // Shows the latest message passed to showWaitingDialog.
        mWaitingDialog.setMessage(values[0]);
    }

    private void showWaitingDialog(String message)
    {
        publishProgress(message);
    }

    /**
     * Preselects the row whose key equals sortType and reports only the chosen key; a null pick is
     * ignored.
     */
    public static void showSortTypeChoiceDialog(Activity activity, String sortType, MessageUtils.OnSingleItemsSelectedListener<String> onSelected)
    {
        ToastEx.show("请选择排序方式");
        MessageUtils.showSingleChoiceListDialog(activity, "请选择排序方式",
                Arrays.asList(
                        SortTypeHelper.SORT_BY_DEFAULT,
                        new KeyValueEntity("Time", "增店时间排序"),
                        new KeyValueEntity("Distance", SortTypeHelper.getSortTypeName("Distance")),
                        SortTypeHelper.SORT_BY_NAME
                ),
                new KeyValueEntity(sortType, ""),
                new MessageUtils.OnItemEqualsListener<KeyValueEntity>()
                {
                    @Override
                    public boolean equals(KeyValueEntity lhs, KeyValueEntity rhs)
                    {
                        // Compares keys only, so the preselection entry with an empty label still
                        // matches its row.
                        return lhs.getKey().equals(rhs.getKey());
                    }
                },
                new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>()
                {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity entity)
                    {
                        if (entity == null) { return; }
                        onSelected.OnSingleItemsSelected(entity.getKey());
                    }
                });
    }
    public static void sortCustomerByAddDate(List<CustomerEntity> customerList)
    {

        Collections.sort(customerList, new Comparator<CustomerEntity>()
        {
            @Override
            public int compare(CustomerEntity entity1, CustomerEntity entity0)
            {
                // Dates are compared as text after valueOfNoNull, so the order follows their
                // string form.
                String data1 = TextUtils.valueOfNoNull(entity1.getAddDate());
                String data2 = TextUtils.valueOfNoNull(entity0.getAddDate());
                // Arguments are swapped, so the greater date string comes first; equal dates fall
                // back to ascending customer name.
                int dateDiff = data2.compareTo(data1);
                if (0 == dateDiff) //新增日期降序，日期相同时按名称升序
                {
                    return entity1.getCustomerName().compareTo(entity0.getCustomerName());//Name 升序
                }
                else
                {
                    return dateDiff;
                }
            }
        });
    }

    public static void sortCustomerByDistance(List<CustomerEntity> customerList)
    {

        Collections.sort(customerList, new Comparator<CustomerEntity>()
        {
            @Override
            public int compare(CustomerEntity entity1, CustomerEntity entity0)
            {

                // Ascending distance with -1 entries moved to the end; for example 5, -1, 3 sorts
                // to 3, 5, -1.
                double distance1 = entity1.getDistance();
                double distance2 = entity0.getDistance();
                if (distance1 == distance2) { return 0; } //相等的情况
                else if (distance1 == -1){ return 1; } //值等于-1的情况
                else if (distance2 == -1){ return -1; }//值等于-1的情况
                else if (distance1 > distance2){ return 1; }//距离较大的
                else { return -1; }//距离较小的
            }
        });
    }

    public static void sortCustomerByName(List<CustomerEntity> customerList)
    {
        // Ordering rules are those of NameComparator.
        Collections.sort(customerList, new NameComparator());
    }
}
