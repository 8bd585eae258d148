/*
 * An abstract list screen that loads vehicle loading bills from the remote call
 * "VehicleCall.VSFAData.GetloadVehiclePlan" and shows them through InnerAdapter. onCreate runs
 * initData, then initView, then requestOnline, and subclasses supply the call arguments through
 * requestOnline_getArgs. Each change in the status radio group stores a status code in
 * mSelectedBillStatus and reloads the list. The JSON array in the response is parsed into entities
 * and handed to the adapter, whose data set observer rewrites the title with the shown and total
 * counts. The search dialog is given the same adapter, which supplies the choice lists through
 * getExtraData and filters rows in performFiltering.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v003v.component.VehicleLoadingBillSearchDialog;

import org.json.JSONArray;

public abstract class LoadingBaseListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {

    protected InnerAdapter mInnerListAdapter;
    protected VehicleLoadingBillSearchDialog mSearchDialog;
    /**
     * Starts at "01", the code the rbtn_Ready branch also sets.
     */
    protected String mSelectedBillStatus = "01";
    protected Map<String, String> mBillStatus;
    /**
     * Loads the "C053" key/value map on the first call and caches it, so later calls return the
     * same map without another lookup.
     */
    protected Map<String, String> getBillStatus(){
        if(mBillStatus == null)
        {
            mBillStatus = SCM03_SystemKey.getKeyValues("C053");
        }
        return mBillStatus;
    }

    protected void initView() {
        setContentView(R.layout.vehicle_loading_list);
        initView_TitleBar();
        // Every checked change sets the code and then calls requestOnline, so switching tabs
        // reloads from the server. An id other than the three buttons keeps the previous code but
        // still triggers a reload.
        getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener((RadioGroup group, int checkedId)->{
            if(checkedId == R.id.rbtn_Ready){
                mSelectedBillStatus = "01";
            }else if(checkedId == R.id.rbtn_Already) {
                mSelectedBillStatus = "02";
            }else if(checkedId == R.id.rbtn_Cancellation) {
                mSelectedBillStatus = "03";
            }
            requestOnline();
        });
        // The button captions are the map values for "01" to "03"; a missing key gives a null
        // caption.
        getTextView(R.id.rbtn_Ready).setText(getBillStatus().get("01"));
        getTextView(R.id.rbtn_Already).setText(getBillStatus().get("02"));
        getTextView(R.id.rbtn_Cancellation).setText(getBillStatus().get("03"));

        findViewById(R.id.btnSearch).setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View view) {
                // Routed through onSearchClick so subclasses can override what the search button
                // does.
                onSearchClick();
            }
        });
        initView_ListView();
    }

    protected void initView_ListView() {
        mInnerListAdapter = new InnerAdapter(this);
        // Recomputes the title on each adapter change. With 10 loaded bills and 3 left after
        // filtering, the title gets "3/10"; with no filter it gets the plain count 10.
        mInnerListAdapter.registerDataSetObserver(new DataSetObserver() {
                 @Override
                 public void onChanged() {
                     // A null original list counts as zero items.
                     int originaSize = mInnerListAdapter.getOriginaItems() == null ? 0 : mInnerListAdapter.getOriginaItems().size();
                     int filteredSize = mInnerListAdapter.getCount();
                     if(filteredSize == originaSize)
                     {
                         getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_apply_bill_of_lading, originaSize));
                     }
                     else
                     {
                         getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_apply_bill_of_lading,
                                 filteredSize + "/" + originaSize));
                     }
                 }

             @Override
             public void onInvalidated() {
                 // Invalidation is treated like a change, so the title stays in step either way.
                 onChanged();
             }});
        // ListView shows the android.R.id.empty view while the adapter reports zero rows.
        getListView(R.id.listView).setEmptyView(findViewById(android.R.id.empty));
        getListView(R.id.listView).setAdapter(mInnerListAdapter);
        getListView(R.id.listView).setOnItemClickListener(this);
    }
    protected void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                onBackPressed();
            }
        });
        // This is the initial title; the adapter observer replaces it whenever the adapter reports
        // a change.
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this,R.string.label_apply_bill_of_lading));
        // The list has no right-hand action, so that button is hidden.
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads; any other result leaves the current list as it is.
        if(resultCode == Activity.RESULT_OK)
        {
            requestOnline();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so subclass setup happens before the views are built. initView must
        // come before requestOnline because the response callback writes into mInnerListAdapter.
        initData();
        initView();
        requestOnline();
    }

    protected void onSearchClick() {
        // The dialog is built once around the adapter and reused; later opens call refreshData
        // instead of rebuilding it.
        if(mSearchDialog == null)
        {
            mSearchDialog = new VehicleLoadingBillSearchDialog(mContext, mInnerListAdapter);
        }
        else
        {
            mSearchDialog.refreshData();
        }
        mSearchDialog.show();
    }

    /**
     * Subclasses build the JSON arguments sent with each list request.
     */
    protected abstract JsonObject requestOnline_getArgs();

    protected void requestOnline() {
        // With no network, only a toast is shown and no request is made, so the list keeps its old
        // rows.
        if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext()))
        {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        new AsyncGetInterface<>(mContext, "VehicleCall.VSFAData.GetloadVehiclePlan", requestOnline_getArgs() ,
                (LoadingBaseListActivity.AsyncResponseChild child) -> {
            // A null response is reported as a network error. An error flag or a missing Data
            // shows the server Message in a dialog instead.
            if(child == null)
            {
                ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                return;
            }
            else if(child.isResultHadError() || child.Data == null)
            {
                MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), child.Message);
                return;
            }
            try {
                // An empty plan string only toasts and leaves the previous rows in the adapter.
                if(TextUtils.isEmpty(child.Data.LoadVehiclePlans))
                {
                    ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetDataMsg));
                    return;
                }
                JSONArray array = new JSONArray(child.Data.LoadVehiclePlans);
                List<VehicleLoadingBillEntity> list = new ArrayList<>();
                // An empty array still sets an empty list, so bills from the previously selected
                // status are cleared.
                if(array.length() <= 0) {
                    mInnerListAdapter.setOriginalItems(list);
                    mInnerListAdapter.refresh();
                    return;
                }
                for(int i=0; i < array.length(); i++)
                {
                    // If any element fails to convert, control jumps to the catch before
                    // setOriginalItems, so the adapter keeps its old data.
                    list.add(JsonUtils.fromJSONObject(array.getJSONObject(i), VehicleLoadingBillEntity.class));
                }
                mInnerListAdapter.setOriginalItems(list);
                mInnerListAdapter.refresh();
            } catch (Exception e) {
                LogEx.e("获取提货单异常", e);
                ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
            }
        } , LoadingBaseListActivity.AsyncResponseChild.class) .execute();
    }

    /**
     * An empty hook that runs before initView; subclasses may override it.
     */
    protected void initData() {

    }

    @SuppressWarnings("unused")
    public static class AsyncResponseChild extends AsyncBaseEntity<ResponseData> {
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class ResponseData {
        public String TID;
        // Holds a JSON array string that requestOnline parses into VehicleLoadingBillEntity rows.
        public String LoadVehiclePlans;
    }

    public class InnerAdapter extends BaseAdapterEx<VehicleLoadingBillEntity>
    {
        public InnerAdapter(Context context)
        {
            // Starts with no items; rows arrive only when requestOnline sets them.
            super(context, R.layout.vehicle_loading_list_item, null);
        }

        /**
         * Returns a two-element array: the distinct non-blank person names, then the distinct
         * non-blank vehicle numbers, each in first-seen order. For example, names A, B, A give [A,
         * B]. On an exception, the error is logged and the values collected so far are returned.
         */
        @Override
        public Object getExtraData() {
            List<String> lstSellers = new LinkedList<>();
            List<String> lstCustomers = new LinkedList<>();
            try
            {
                if(getOriginaItems() != null && getOriginaItems().size() > 0) {
                    for (VehicleLoadingBillEntity item : getOriginaItems())
                    {
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getPersonName()) && !lstSellers.contains(item.getPersonName()))
                            lstSellers.add(item.getPersonName());
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getVehicleNumber()) && !lstCustomers.contains(item.getVehicleNumber()))
                            lstCustomers.add(item.getVehicleNumber());
                    }
                }
            }
            catch (Exception ex)
            {
                LogEx.e("getExtraData", ex);
            }
            return new Object[]{lstSellers, lstCustomers};
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, VehicleLoadingBillEntity item) {
            TextView txvBillNumber = convertView.findViewById(R.id.txvBillNumber);
            TextView tvState = convertView.findViewById(R.id.tvState);
            TextView txvVehicleNumber = convertView.findViewById(R.id.txvVehicleNumber);
            TextView txvWareHouse = convertView.findViewById(R.id.txvWareHouse);
            TextView txvDelivery = convertView.findViewById(R.id.txvDelivery);

            txvBillNumber.setText(item.getLoadVehiclePlanNumber());
            // The state column is always blanked for every row.
            tvState.setText("");
            txvVehicleNumber.setText(item.getVehicleNumber());
            txvWareHouse.setText(item.getWarehouseName());
            txvDelivery.setText(item.getPersonName());
            return convertView;
        }

        @Override
        protected List<VehicleLoadingBillEntity> performFiltering(List<VehicleLoadingBillEntity> originaItems, CharSequence constraint, Object... filterArgs) {
            // The first filter argument is matched against person name and the second against
            // vehicle number. Both must be Strings, or the casts throw.
            String sellerName = (String) filterArgs[0];
            String customerName = (String) filterArgs[1];
            // A filter value equal to the "All" label string means that field is not filtered.
            boolean hasSellerFilter = ! getString(R.string.label_text_All).equals(sellerName);
            boolean hasCustomerFilter =!  getString(R.string.label_text_All).equals(customerName);


            // With neither filter active, the original list itself is returned rather than a copy.
            if((!hasSellerFilter) && (!hasCustomerFilter))
                return originaItems;
            else
            {
                List<VehicleLoadingBillEntity> newItems = new ArrayList<>();
                for (VehicleLoadingBillEntity item : originaItems)
                {
                    // Each active filter needs an exact equals match. For example, seller "A" with
                    // vehicle "All" keeps only A's bills.
                    if(
                            ((!hasSellerFilter) || sellerName.equals(item.getPersonName()))
                          &&
                            ((!hasCustomerFilter) || customerName.equals(item.getVehicleNumber()))
                    )
                        newItems.add(item);
                }
                return newItems;
            }
        }
    }
}
