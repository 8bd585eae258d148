/*
 * Lists a customer's open arrears. When the view is created, it requests
 * "BaseData.Customer.CustomerBalance" with the host intent's customer ID, then fills the arrears
 * list, total and count views. Tapping a row opens CollectArrearDialog for that record; a
 * completed payment triggers the same request again so the list and total reload. The last total
 * received is kept for the host activity's printout.
 */
package net.fentalio.vsfa.v110v.vehicle.collectarrear;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class CollectArrearsFragment extends VSfaBaseFragment {
    private InnerAdapter mInnerAdapter;
    private List<ArrearEntity> mArrears = new ArrayList<>();
    private TextView tvCustomerArrears;
    private TextView tvArrearsCount;
    private String mCustomerArrears;

    private String getCustomerID(){
        return getActivity().getIntent().getStringExtra(CollectArrearsActivity.EXTRA_KEY_STR_CUSTOMER_ID);
    }

    /**
     * Blank or missing totals come back as an empty string, so the print template always receives
     * a string.
     */
    public String get客户欠款() {
        return TextUtils.isEmptyOrOnlyWhiteSpace(mCustomerArrears) ? "" : mCustomerArrears;
    }

    /**
     * The request is started before initView creates the views. Its callback writes to
     * tvCustomerArrears, tvArrearsCount and mInnerAdapter, so those must exist by the time it
     * completes.
     */
    private void initData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("CustomerID", getCustomerID());
        AsyncGetInterface<ResultResponse> task = new AsyncGetInterface<>(
                getActivity(), "BaseData.Customer.CustomerBalance", jsonObject, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResultResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(ResultResponse result) throws Exception {
                if (result == null) {
                    ToastEx.makeTextAndShowLong("欠款获取失败请稍后再试");
                    return;
                }
                if (!result.isResultHadError()) {
                    // The list is cleared and refilled rather than replaced, so the same list
                    // object handed to the adapter at creation keeps holding the data.
                    mArrears.clear();
                    mArrears.addAll(result.Data.list);
                    // The assignment inside setText also stores the total that get客户欠款 returns.
                    tvCustomerArrears.setText(mCustomerArrears = result.Data.totalSum);
                    // The count shown is the number of arrear records received, not a sum of
                    // amounts.
                    tvArrearsCount.setText(String.valueOf(mArrears.size()));
                    mInnerAdapter.refresh();
                } else {
                    ToastEx.makeTextAndShowLong(result.Message);
                }
            }
        }, ResultResponse.class);
        task.setDialogMessage("请稍后...");
        task.execute();
    }

    private static class ResultResponse extends AsyncBaseEntity<ResultResponse.ResponseParams> {
        static class ResponseParams {
            List<ArrearEntity> list;
            String totalSum;
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_arrears_frament, container, false);
        tvCustomerArrears = view.findViewById(R.id.tvCustomerArrears);
        tvArrearsCount = view.findViewById(R.id.tvArrearsCount);
        mInnerAdapter = new InnerAdapter(getActivity(), mArrears);
        ListView mListView = view.findViewById(R.id.lvArrears);
        mListView.setAdapter(mInnerAdapter);
        mListView.setOnItemClickListener(new OnItemClickListenerEx<ArrearEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ArrearEntity item) {
                // The dialog shows itself from its constructor; the listener reloads the whole
                // list after a successful payment.
                new CollectArrearDialog(getActivity(), item, new CollectArrearDialog.OnCollectArrearListener(){
                    @Override
                    public void onPaymentCompleted() {
                        initData();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return initView(inflater, container, savedInstanceState);
    }

    /**
     * Each row shows the record's source number, its outstanding amount formatted as a price, and
     * its date text.
     */
    class InnerAdapter extends BaseAdapterEx3<ArrearEntity> {

        public InnerAdapter(Context context, List<ArrearEntity> dataSet) {
            super(context, R.layout.collect_arrears_list_item, dataSet);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder viewHolder, ArrearEntity item) {
            viewHolder.getTextView(R.id.tvNumber).setText(item.SourceNumber);
            viewHolder.getTextView(R.id.tvArrearsMoney).setText(NumberUtils.getPrice(item.NoVerification));
            viewHolder.getTextView(R.id.tvDateTime).setText(item.DateTime);
        }
    }

}
