/*
 * Lists customers downloaded through InterfaceDownCustomer instead of planned ones, reusing the
 * planned-list fragment and overriding its data source, sorting and counters. getEntitys turns
 * each downloaded customer into TodayVisitItemEntity rows, one per local unplanned visit record,
 * and resolves type, level and channel names through lookup maps. On resume a BaiduLocation
 * request starts unless GPS is hidden. The first valid fix closes it and hands off to the parent
 * handler, and a pause also closes it. Sorting pins the last out-of-line visited customer and then
 * orders by distance. The summary shows only the total row count that getEntitys recorded.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v100v.message.Scm04_Entity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 用于显示已下载到本地的客户列表
 *
 */
public class CustomerListFragment_Downloaded extends CustomerListFragment_Planned implements LocationReceivedListener {
    /**
     * Codes passed to getLessKeyList to fetch the key/value lists for customer type and level
     * names.
     */
    private static final String customerTypeCode = "C205";
    private static final String customerLevelCode = "C206";
    private BaiduLocation mBaiduLocation;
    /**
     * Written by getEntitys and read by reportCustomerCount. It counts rows, not distinct
     * customers.
     */
    private int mDownloadedCustomerCount;

    @Override
    protected List<TodayVisitItemEntity> getEntitys() {
        Scm04_Entity.Dao dao = new Scm04_Entity.Dao(getActivity());
        List<Scm04_Entity> typeList = dao.getLessKeyList(customerTypeCode);
        List<Scm04_Entity> levelList = dao.getLessKeyList(customerLevelCode);

        Map<String, String> mCustomerTypeNameDict = new HashMap<>();
        Map<String, String> mCustomerLevelNameDict = new HashMap<>();
        Map<String, String> mCustomerChannelNameDict = CustomerEntity.CustomerDao.getChannel();
        for (Scm04_Entity entity : typeList) {
            mCustomerTypeNameDict.put(entity.getKey(), entity.getValue());
        }
        for (Scm04_Entity entity : levelList) {
            mCustomerLevelNameDict.put(entity.getKey(), entity.getValue());
        }

        // Local unplanned visit records are grouped by customer ID so that each downloaded
        // customer can be matched in one map lookup.
        List<TodayVisitItemEntity> unPlanedVisitList = new TodayVisitItemEntity.Dao(getActivity()).getUnPlanedVisitEntitys();//获取所有本地拜访历史
        Map<String, List<TodayVisitItemEntity>> unPlanedVisitMap = new HashMap<>();//将所有本地拜访历史按客户分组
        for (TodayVisitItemEntity visitItemEntity : unPlanedVisitList) {
            List<TodayVisitItemEntity> list = unPlanedVisitMap.get(visitItemEntity.getCustomerID());
            // A list is created on the first record for a customer. Lists are never empty once
            // stored, so the isEmpty test adds nothing beyond the null check.
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                unPlanedVisitMap.put(visitItemEntity.getCustomerID(), list);
            }
            list.add(visitItemEntity);
        }
        List<TodayVisitItemEntity> resultList = new ArrayList<>();

        InterfaceDownCustomer downloadCustomers = InterfaceDownCustomer.getInstance();
        List<CustomerEntity> downCustomersList = downloadCustomers.getDownloadedCustomers();
        for (CustomerEntity customer : downCustomersList) {
            TodayVisitItemEntity todayVisitData = new TodayVisitItemEntity();
            todayVisitData.setLocalCustomer(false);//下载的客户为非本地客户
            todayVisitData.setCustomerID(customer.getTID());
            todayVisitData.setCustomerName(customer.getCustomerName());
            todayVisitData.setCustomerNumber(customer.getCustomerNumber());
            todayVisitData.setAddress(customer.getAddress());
            todayVisitData.setContactor(customer.getContactor());
            todayVisitData.setPaymentType(customer.getPaymentType());
            todayVisitData.setLAT(customer.getLAT());
            todayVisitData.setLNG(customer.getLNG());
            todayVisitData.setCustormerCategoryKey(customer.getCustormerCategoryKey());
            todayVisitData.setContactorTel(customer.getContactorTel());
            todayVisitData.setCustormerImage(customer.getCustormerImage());
            todayVisitData.setF11(customer.getF11());
            // Keys that are missing from a lookup map leave the name unset rather than empty.
            if (mCustomerTypeNameDict.containsKey(customer.getCustomerTypeKey())) {
                todayVisitData.setCustomerTypeName(mCustomerTypeNameDict.get(customer.getCustomerTypeKey()));
            }
            if (mCustomerLevelNameDict.containsKey(customer.getCustomerLevelKey())) {
                todayVisitData.setCustomerLevelName(mCustomerLevelNameDict.get(customer.getCustomerLevelKey()));
            }
            if (mCustomerChannelNameDict.containsKey(customer.getChannel())) {
                todayVisitData.setCustomerChannelName(mCustomerChannelNameDict.get(customer.getChannel()));
            }
            // Every downloaded row is marked out-of-line "1". Status display and the sort's
            // last-visit pinning compare this flag.
            todayVisitData.setisOutLine("1");
            todayVisitData.setVisitTypeCustomerGroupID(customer.getVisitCustomerGroupID());
            todayVisitData.setCPRCategoryCustomerGroupID(customer.getCPRCategoryCustomerGroupID());
            todayVisitData.setProductCustomerGroupID(customer.getProductCustomerGroupID());
            // A customer with visit history yields one row per non-null record. Each new entity is
            // filled from the base row's values, then given that record's visit time and status.
            // For example, two records give two rows and add 2 to the count. A customer with no
            // history yields the single base row.
            if (unPlanedVisitMap.containsKey(customer.getTID())) {
                List<TodayVisitItemEntity> list = unPlanedVisitMap.get(customer.getTID());
                for (TodayVisitItemEntity entity : list) {
                    if (entity != null) {
                        TodayVisitItemEntity todayVisitItemEntity = new TodayVisitItemEntity();
                        todayVisitItemEntity.setValues(todayVisitData.getValues());
                        todayVisitItemEntity.setLastVisitTime(entity.getLastVisitTime());
                        todayVisitItemEntity.setVisitStatus(entity.getVisitStatusCodeString());
                        resultList.add(todayVisitItemEntity);
                    }
                }
            } else {
                resultList.add(todayVisitData);
            }
        }
        this.mDownloadedCustomerCount = resultList.size();
        return resultList;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locator is set up before the parent builds the view so that onResume can use it.
        // Error toasts follow the GPS detail setting, and the GPS provider is switched off.
        mBaiduLocation = new BaiduLocation(getActivity());
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.setEnableGps(false);
        return super.onCreateViewEx(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // The location request is released on pause. onResume starts a new one.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onPause();
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx newLocation) {
        // The fix is stored and the locator closed at once, so only one fix is taken per resume.
        // The parent's single-argument handler then takes over.
        mLastValidLocation = newLocation;
        BaiduLocation.closeSilently(mBaiduLocation);
        onReceivedValidLocation(mLastValidLocation);
    }

    @Override
    protected void onReceivedValidLocationAndSort(final List<TodayVisitItemEntity> mEntitys, final BaseAdapterEx mInnerAdapter) {
        // Sorting runs off the UI thread and locks the list so it is not changed mid-sort.
        // onPostExecute refreshes the adapter on the UI thread even if the sort threw and only
        // logged.
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (mEntitys) {
                        Collections.sort(mEntitys, new Comparator<TodayVisitItemEntity>() {
                            // The last-visit ID and flag are read once when the comparator is
                            // built, so every comparison uses the same values.
                            final String lastCustomerId = mLastVisitState.getLastVisitCustomerID();
                            final boolean isOutLine = mLastVisitState.getLastVisitCustomerIsOutLine();

                            @Override
                            public int compare(TodayVisitItemEntity lhs, TodayVisitItemEntity rhs) {
                                // Pinning applies only when the last visit was out-of-line. Every
                                // row carrying that customer ID, which may be several, goes above
                                // all others.
                                if (isOutLine) {
                                    //如果上次拜访离线
                                    if (lhs.getCustomerID().equals(lastCustomerId) && !rhs.getCustomerID().equals(lastCustomerId))//将上次离线拜访的客户置顶于其它排序方式
                                    {
                                        return -1;
                                    }
                                    if (rhs.getCustomerID().equals(lastCustomerId) && !lhs.getCustomerID().equals(lastCustomerId)) {
                                        return 1;
                                    }
                                }

                                // An unknown distance of -1 is treated as Double.MAX_VALUE so that
                                // it sinks to the bottom. For example, 120 against -1 gives -1, so
                                // 120 comes first. Two rows at -1 compare equal.
                                double lhsDistance = lhs.getDistance();
                                double rhsDistance = rhs.getDistance();
                                return lhsDistance == rhsDistance ? 0 :
                                        ((lhsDistance == -1 ? Double.MAX_VALUE : lhsDistance)
                                                > (rhsDistance == -1 ? Double.MAX_VALUE : rhsDistance) ? 1 : -1);
                            }
                        });
                    }
                } catch (Exception ex) {
                    LogEx.e("CustomerListFragment_Downloaded", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mInnerAdapter.refresh();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is skipped when the locator was never created or GPS display is hidden. The
        // required precision comes from GPSConfigEntity.
        if (mBaiduLocation != null && !CM01_LesseeCM.getGPSIsHidden()) {
            mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        }
    }

    @Override
    protected void reportCustomerCount()//更新客户统计信息
    {
        // The planned, visited and undelivered counters do not apply to downloaded customers, so
        // only the total is shown. For example, 5 rows format the label with "5", and zero rows
        // hide the whole info bar.
        txv_计划数量.setVisibility(View.GONE);
        txv_拜访数量.setVisibility(View.GONE);
        txv_未配送数量.setVisibility(View.GONE);
        txv_总数量.setVisibility(View.VISIBLE);
        txv_总数量.setText(getString(R.string.label_total_customer_count, String.valueOf(mDownloadedCustomerCount)));
        if (Utils.obj2int(mDownloadedCustomerCount, 0) > 0) {
            llShowInfo.setVisibility(View.VISIBLE);
        } else {
            llShowInfo.setVisibility(View.GONE);
        }
    }
}
