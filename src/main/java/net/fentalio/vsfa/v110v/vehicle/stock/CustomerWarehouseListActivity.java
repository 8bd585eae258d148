/*
 * Lists customers with their balances fetched from the server, and sends a tapped customer either
 * to order entry or to arrears collection. onCreate binds the list to an InnerAdapter over an
 * empty list and then calls getCustomerBalance. getCustomerBalance checks the network and starts
 * the GetCustomerStock request with this activity as the listener. onAsyncGetInterfaceCompleted
 * parses the JSON string in Data.Customers into CustomerWarehouseEntity items and hands them to
 * the adapter, which keeps them as its original items and filters them as the search text changes.
 * isEditFlag, read from the launching intent, decides in onItemClick which screen opens next.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.collectarrear.CollectArrearsAndInventoryActivity;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderAddOrModifyActivity;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderAddOrModifyActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderListActivity;

//查看车销余额
public class CustomerWarehouseListActivity extends VSfaBaseActivity implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<CustomerWarehouseListActivity.AsyncResponseChild>, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private EditText edtSearch;
    private AlertDialog netErrorDialog;
    private LinearLayout ll_searchLinearLayout;
    private InnerAdapter mCustomerWarehouseAdapter;
    /**
     * The empty list made here is what the adapter receives in onCreate. A successful response
     * replaces this field with the parsed list, and that list is then passed to the adapter.
     */
    private List<CustomerWarehouseEntity> mCustomerWarehouseEntityList = new ArrayList<>();
    private ListView mCustomerWarehouselistView;
    /**
     * Builds the request for the named server call with a progress message. It is typed to
     * AsyncResponseChild so the reply is deserialized into that class, and the given listener
     * receives the result.
     */
    private void executeGetCustomerBalance(AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseChild> onAsyncGetInterfaceCompletedListener)
    {
        AsyncGetInterface<AsyncResponseChild> asyncGetInterface = new AsyncGetInterface<>(
                this, "VehicleCall.VSFAData.GetCustomerStock",
                onAsyncGetInterfaceCompletedListener, AsyncResponseChild.class);
        asyncGetInterface.setDialogMessage(getString(R.string.label_download_customer_hint));
        asyncGetInterface.execute();
    }
    /**
     * With no network it shows a toast and leaves the list as it is; otherwise this activity
     * becomes the listener. The retry button of the network error dialog also calls it.
     */
    private void getCustomerBalance() {
        if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext()))
        {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        executeGetCustomerBalance(this);
    }
    @Override
    public void onAsyncGetInterfaceCompleted(AsyncResponseChild response) throws Exception {
        // A null response is treated as a network failure and shows the retry dialog instead of a
        // toast.
        if (null == response) {

            showNetErrorDialog();
            return;
        }
        // On success the customers arrive as a JSON string inside Data. They are parsed
        // separately, with a TypeToken supplying the generic list type.
        if (!response.isResultHadError()) {

            mCustomerWarehouseEntityList = JsonUtils.fromJson(response.Data.Customers, new TypeToken<ArrayList<CustomerWarehouseEntity>>() {
            }.getType());
            // A null or empty parse result leaves the adapter's current items unchanged.
            if(mCustomerWarehouseEntityList!=null&&mCustomerWarehouseEntityList.size()>0)
            {
                mCustomerWarehouseAdapter.setOriginalItems(mCustomerWarehouseEntityList);

            }


        } else {
            // A server-reported error is shown as a long toast with the response message, and the
            // list stays as it was.
            ToastEx.makeTextAndShowLong( response.Message);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_list);
        // True only when the launching intent sets the
        // VehicleOrderListActivity.ORDER_FOR_ADD_INTENT extra; it defaults to false. onItemClick
        // reads it to pick order entry or collection.
        isEditFlag = getIntent().getBooleanExtra(VehicleOrderListActivity.ORDER_FOR_ADD_INTENT, false);
        findViewById(R.id.btnLeft).setOnClickListener(this);

        ll_searchLinearLayout = (LinearLayout) findViewById(R.id.ll_searchLinearLayout);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        findViewById(R.id.imgBtnMap).setVisibility(View.GONE);
        findViewById(R.id.imgBtnFiltrate).setVisibility(View.GONE);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_customer_title);
        mCustomerWarehouselistView = (ListView) findViewById(R.id.lv_customer_warehouse);
        // The empty view stays visible until the adapter holds rows, both while loading and after
        // an empty reply.
        mCustomerWarehouselistView.setEmptyView(findViewById(R.id.ll_customer_warehouse));
        mCustomerWarehouselistView.setOnItemClickListener(this);
        // The adapter starts with the empty initial list, so rows appear only after
        // setOriginalItems runs in the response handler.
        this.mCustomerWarehouseAdapter = new InnerAdapter(this, mCustomerWarehouseEntityList);
        mCustomerWarehouselistView.setAdapter(mCustomerWarehouseAdapter);

        // Loading starts only after the adapter exists, because the completion handler writes into
        // it.
        getCustomerBalance();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the list's own adapter so the position refers to the row as it is
        // displayed.
        CustomerWarehouseEntity customerWarehouseEntity = (CustomerWarehouseEntity) parent.getAdapter().getItem(position);
        final Intent intent;
        if (isEditFlag) {
            // Order entry needs a customer ID. A row whose ID is null, empty or only whitespace
            // just shows a warning.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(customerWarehouseEntity.getCustomerID())) {
                ToastEx.show(R.string.label_customer_click_warning);
                return;
            }
            // The multi-unit mode setting picks which order screen opens. Both screens get the
            // same CustomerID and CustomerName extras, with null turned into a value by
            // valueOfNoNull.
            if (CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
                intent = new Intent(this, VehicleOrderAddOrModifyActivity_MPU.class);
                intent.putExtra("CustomerID", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerID()));
                intent.putExtra("CustomerName", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerName()));
            } else {
                intent = new Intent(this, VehicleOrderAddOrModifyActivity.class);
                intent.putExtra("CustomerID", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerID()));
                intent.putExtra("CustomerName", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerName()));
            }
            // Only RESULT_OK from the order screen closes this list and passes RESULT_OK back to
            // its own caller. Any other result keeps the user here to pick another customer.
            startActivityForResult(intent, new AvoidOnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {//下单成功后，返回上一页面
                        CustomerWarehouseListActivity.this.setResult(RESULT_OK);
                        CustomerWarehouseListActivity.this.finish();
                    }
                }
            });
        } else {
            // Outside add mode the tap opens collection, which also receives WarehouseID. No
            // result is awaited.
            intent = new Intent(this, CollectArrearsAndInventoryActivity.class);
            intent.putExtra("CustomerName", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerName()));
            intent.putExtra("CustomerID", TextUtils.valueOfNoNull(customerWarehouseEntity.getCustomerID()));
            intent.putExtra("WarehouseID", TextUtils.valueOfNoNull(customerWarehouseEntity.getWarehouseID()));
            startActivity(intent);
        }
    }

    /**
     * A concrete subclass is needed because the request is given a Class object, and a generic
     * type by itself has no class literal.
     */
    public static class AsyncResponseChild extends AsyncBaseEntity<GetCustomerBalanceResponse> {

    }
    /**
     * Customers holds the list as a JSON string, not as nested objects.
     * onAsyncGetInterfaceCompleted parses it a second time.
     */
    public static class GetCustomerBalanceResponse {
       public String Customers;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The null check covers text events that arrive before the adapter is created. The query
        // is trimmed, so a whitespace-only query reaches performFiltering as empty and returns the
        // full list.
        if (null != mCustomerWarehouseAdapter) {
            mCustomerWarehouseAdapter.filter(edtSearch.getText().toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The dialog is built once and reused on later failures. It is not cancelable, so the user
     * must either retry or leave the screen.
     */
    private void showNetErrorDialog() {
        if (null == netErrorDialog) {
            netErrorDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.label_Net_error_info_message)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCustomerBalance();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        netErrorDialog.show();
    }

    /**
     * Rows are inflated from vehicle_balance_list_item. filter runs performFiltering against the
     * original items held by BaseAdapterEx3.
     */
    private class InnerAdapter extends BaseAdapterEx3<CustomerWarehouseEntity> {

        public InnerAdapter(Context context, List<CustomerWarehouseEntity> items) {
            super(context, R.layout.vehicle_balance_list_item, items);
        }

        @Override
        public void convertView(ViewHolder holder, CustomerWarehouseEntity item) {
            TextView txcCostomerName = holder.getTextView(R.id.txvCostomerName);
            txcCostomerName.setText(TextUtils.valueOfNoNull(item.getCustomerName()));
            TextView tvxCostomerNumber = holder.getTextView(R.id.tvxVisitTime);
            tvxCostomerNumber.setText(getString(R.string.label_customer_number) + TextUtils.valueOfNoNull(item.getCustomerNumber()));
            TextView tvxShiShou = holder.getTextView(R.id.tvxShiShou);
            // Balance is converted with 0.0 as the default passed to obj2BigDecimal. A value equal
            // to zero is shown as plain text, and any other value is rendered red and bold through
            // HTML. For example, "0" shows plain and "12.5" shows red.
            if(Utils.obj2BigDecimal(item.getBalance(), 0.0).compareTo(BigDecimal.ZERO) == 0) {
                tvxShiShou.setText(getString(R.string.label_Terminal_balance) + NumberUtils.getPrice(TextUtils.valueOfNoNull(item.getBalance())) + getString(R.string.label_Space_yuan));
            }else{
                tvxShiShou.setText(Html.fromHtml(String.format("%s<font color=\"red\"><b>%s</b></font><dir>%s</div>",
                        getString(R.string.label_Terminal_balance),
                        NumberUtils.getPrice(item.getBalance()),
                        getString(R.string.label_Space_yuan))));
            }
        }

        @Override
        protected List<CustomerWarehouseEntity> performFiltering(List<CustomerWarehouseEntity> originalItems, CharSequence constraint, Object... args) {
            // An empty or whitespace constraint returns the original list itself, unfiltered.
            String matchString = constraint.toString();
            boolean hasMatchString = !TextUtils.isEmptyOrOnlyWhiteSpace(matchString);
            if (!hasMatchString) {
                return originalItems;
            } else {
                List<CustomerWarehouseEntity> newItems = new ArrayList<CustomerWarehouseEntity>();
                StringBuilder stringBuilder = new StringBuilder();
                // An item matches when its name followed by its number contains the query as a
                // case-sensitive substring, or when the pinyin matcher accepts the name; the 7 is
                // passed through as given. For example, name "Li" and number "A01" give "LiA01",
                // which matches the query "iA0" across the join.
                for (CustomerWarehouseEntity item : originalItems) {
                    // The builder is reused across items and cleared first, so each candidate
                    // string holds only the current item.
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(item.getCustomerName());
                    stringBuilder.append(item.getCustomerNumber());
                    if (hasMatchString) {
                        if (stringBuilder.toString().contains(matchString)
                                || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(item.getCustomerName()), matchString, 7)) {
                            newItems.add(item);
                        }
                    }
                }
                return newItems;
            }
        }

        @Override
        public void setOriginalItems(List<CustomerWarehouseEntity> originalItems) {
            // refresh is called right after the items are stored, so the newly arrived data is
            // shown.
            super.setOriginalItems(originalItems);
            refresh();
        }
    }
    /**
     * Set once in onCreate from the intent and read in onItemClick.
     */
    boolean isEditFlag = false;
    /**
     * The public fields are filled by name from the JSON parsed in onAsyncGetInterfaceCompleted.
     * Balance stays a string and is converted only for display.
     */
    public class CustomerWarehouseEntity {
        public String  CustomerName;
        public String  CustomerID;
        public String  CustomerNumber;//客户编号
        public String  WarehouseID;
        public String  Balance;
        public String  CoinKey;

        public String getBalance() {
            return Balance;
        }

        public String getCoinKey() {
            return CoinKey;
        }

        public String getCustomerID() {
            return CustomerID;
        }

        public String getCustomerName() {
            return CustomerName;
        }

        public String getCustomerNumber() {
            return CustomerNumber;
        }

        public String getWarehouseID() {
            return WarehouseID;
        }
    }
}
