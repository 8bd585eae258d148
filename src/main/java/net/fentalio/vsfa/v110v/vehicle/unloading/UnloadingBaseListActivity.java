/*
 * Base screen listing vehicle unloading plans. It loads the plans from the server for the bill
 * status chosen in a radio group and shows them with filtering by person and vehicle. onCreate
 * runs initData, then initView, then requestOnline. Every status change, every successful child
 * activity result and the initial load call requestOnline again. Subclasses supply the request
 * arguments through requestOnline_getArgs.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v003v.component.VehicleLoadingBillSearchDialog;

import org.json.JSONArray;

/**
 * 卸货单列表
 */
public abstract class UnloadingBaseListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {
    protected Map<String, String> mBillStatus;
    protected VehicleLoadingBillSearchDialog mSearchDialog;
    /**
     * Current status code; the radio group handler sets it to "01", "02" or "03" before it
     * reloads.
     */
    protected String mSelectedBillStatus = "01";
    protected InnerAdapter mInnerListAdapter;
    /**
     * Loads the status key and display text map once and caches it. The radio button labels are
     * read from it under "01", "02" and "03".
     */
    protected Map<String, String> getBillStatus() {
        if(mBillStatus == null) {
            mBillStatus = SCM03_SystemKey.getKeyValues("C056");
        }
        return mBillStatus;
    }

    protected void initView() {
        setContentView(R.layout.vehicle_loading_list);
        initView_TitleBar();
        // A checked id outside the three known buttons leaves the status unchanged but still
        // reloads.
        getRadioGroup(R.id.radioGroup1).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_Ready)
            {
                mSelectedBillStatus = "01";
            }
            else if (checkedId == R.id.rbtn_Already)
            {
                mSelectedBillStatus = "02";
            }
            else if (checkedId == R.id.rbtn_Cancellation)
            {
                mSelectedBillStatus = "03";
            }
            requestOnline();
        });

        getTextView(R.id.rbtn_Ready).setText(getBillStatus().get("01"));
        getTextView(R.id.rbtn_Already).setText(getBillStatus().get("02"));
        getTextView(R.id.rbtn_Cancellation).setText(getBillStatus().get("03"));

        findViewById(R.id.btnSearch).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                onSearchClick();
            }
        });

        initView_ListView();
    }

    protected void initView_ListView() {
        mInnerListAdapter = new InnerAdapter(this);
        // Keeps the title in step with the adapter. It shows the plain total when nothing is
        // filtered out, and "shown/total" otherwise, e.g. "3/10". Missing original items count as
        // 0.
        mInnerListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int itemCount = mInnerListAdapter.getOriginaItems() == null ? 0 : mInnerListAdapter.getOriginaItems().size();
                int filterItemCount = mInnerListAdapter.getCount();
                if(filterItemCount == itemCount) {
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_apply_bill_of_uninstall, itemCount));
                }else{
                    getTextView(R.id.txvTitle).setText(TextUtils.getString(R.string.label_apply_bill_of_uninstall, filterItemCount + "/" + itemCount));
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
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
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this,R.string.label_text_Request_note));
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the current list as it is.
        if(resultCode == RESULT_OK) {
            requestOnline();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        requestOnline();
    }

    protected void initData() {
    }

    protected void onSearchClick() {
        // The dialog is created once on the list adapter. Later opens call refreshData so it picks
        // up items loaded since then.
        if(mSearchDialog == null) {
            mSearchDialog = new VehicleLoadingBillSearchDialog(mContext, mInnerListAdapter);
        }else{
            mSearchDialog.refreshData();
        }
        mSearchDialog.show();
    }

    protected void requestOnline() {
        // Without a network connection it only shows a toast, and the list keeps its previous
        // contents.
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }

        new AsyncGetInterface<AsyncResponseChild>(mContext,
                "VehicleCall.VSFAData.GetUnloadVehiclePlan",
                requestOnline_getArgs(),
                result -> {
                        // A null result means the call itself failed. A result flagged with an
                        // error, or one without Data, falls to the message box using the server's
                        // message.
                        if (result == null) {
                            ToastEx.makeTextAndShowLong( R.string.label_Net_error_info_message);
                        } else if (!result.isResultHadError() && result.Data != null) {
                            try {
                                // An empty plan string shows "no data" and returns without
                                // clearing the adapter, so the rows from the previous status stay
                                // on screen.
                                if (TextUtils.isEmpty(result.Data.UnloadVehiclePlans)) {
                                    ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetDataMsg));
                                    return;
                                }
                                JSONArray jsonArray = new JSONArray(result.Data.UnloadVehiclePlans);
                                List<VehicleGiveBackEntity> list = new ArrayList<>();
                                // Both branches hand the list to the adapter and refresh it; an
                                // empty JSON array therefore clears the list.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        VehicleGiveBackEntity data = JsonUtils.fromJSONObject(jsonArray.getJSONObject(i), VehicleGiveBackEntity.class);
                                        list.add(data);
                                    }

                                    mInnerListAdapter.setOriginalItems(list);
                                    mInnerListAdapter.refresh();
                                } else {
                                    mInnerListAdapter.setOriginalItems(list);
                                    mInnerListAdapter.refresh();
                                }
                            } catch (Exception ex) {
                                LogEx.e("获取提货单异常", ex);
                                ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                            }
                        } else {
                            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg),
                                    result.Message);
                        }
                }, AsyncResponseChild.class).execute();
    }

    protected abstract JsonObject requestOnline_getArgs();

    public class InnerAdapter extends BaseAdapterEx<VehicleGiveBackEntity> {

        public InnerAdapter(Context context) {
            super(context, R.layout.vehicle_loading_list_item, null);
        }

        @Override
        public Object getExtraData() {
            List<String> personNames = new LinkedList<>();
            List<String> vehicleNumbers = new LinkedList<>();

            try {
                if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                    for (VehicleGiveBackEntity data : getOriginaItems()) {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(data.getPersonName()) && !personNames.contains(data.getPersonName()))
                            personNames.add(data.getPersonName());
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(data.getVehicleNumber()) && !vehicleNumbers.contains(data.getVehicleNumber()))
                            vehicleNumbers.add(data.getVehicleNumber());
                    }
                }
            } catch (Exception ex) {
                LogEx.e("getExtraData", ex);
            }
            return new Object[]{personNames, vehicleNumbers};
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, VehicleGiveBackEntity data) {
            TextView txvBillNumber = (TextView) convertView.findViewById(R.id.txvBillNumber);
            TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
            TextView txvVehicleNumber = (TextView) convertView.findViewById(R.id.txvVehicleNumber);
            TextView txvWareHouse = (TextView) convertView.findViewById(R.id.txvWareHouse);
            TextView txvDelivery = (TextView) convertView.findViewById(R.id.txvDelivery);

            txvBillNumber.setText(data.getUnloadVehiclePlanNumber());
            // The state column is always blanked here.
            tvState.setText("");
            txvVehicleNumber.setText(data.getVehicleNumber());
            txvWareHouse.setText(data.getWarehouseName());
            txvDelivery.setText(data.getPersonName());
            return convertView;
        }

        @Override
        protected List<VehicleGiveBackEntity> performFiltering(List<VehicleGiveBackEntity> list, CharSequence constraint, Object... args) {
            String select_person = (String) args[0];
            String select_vehicleNum = (String) args[1];
            boolean select_person_isAll = UnloadingBaseListActivity.this.getString(R.string.label_text_All).equals(select_person);
            boolean select_vehicleNum_isAll = UnloadingBaseListActivity.this.getString(R.string.label_text_All).equals(select_vehicleNum);

            if (!select_person_isAll || !select_vehicleNum_isAll) {
                List<VehicleGiveBackEntity> filteredList = new ArrayList<>();
                for (VehicleGiveBackEntity data : list) {
                    if (!select_person_isAll) {
                        if (!select_person.equals(data.getPersonName()))
                            continue;
                    }

                    if (!select_vehicleNum_isAll) {
                        if (!select_vehicleNum.equals(data.getVehicleNumber()))
                            continue;
                    }
                    filteredList.add(data);
                }
                return filteredList;
            } else
                return list;
        }
    }

    /**
     * UnloadVehiclePlans holds the plans as a JSON array string, which requestOnline parses into
     * VehicleGiveBackEntity objects.
     */
    public static class ResponseData {
        public String UnloadVehiclePlans;
    }

    public static class AsyncResponseChild extends AsyncBaseEntity<ResponseData> {

    }
}
