/*
 * Shows the pending amounts for one code. The launcher passes a code name and a total, which fill
 * the title, name and amount labels. onCreate then calls the JML.Coin.QueryRecordDelayPay
 * interface, sending that name as the Code parameter. The reply's DetailRecords field is a JSON
 * array string; it is parsed into InnerResponseItem objects, mapped to ItemViewModel rows and
 * handed to the list adapter, which starts out backed by mListItemList.
 */
package net.fentalio.vsfa.v109v.jmlb.v1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class JMLCoinPendingAmountDetailListActivity extends VSfaBaseActivity {
    /**
     * Intent extra keys. Both are written by start and read back through BundleHelper.getArgs, so
     * the two sides must keep using the same constants.
     */
    private static final String EXTRA_KEY_STR_CODE_NAME = "CODE_NAME";
    private static final String EXTRA_KEY_STR_CODE_COUNT = "CODE_COUNT";
    /**
     * Initial backing list given to the adapter. It stays empty until a successful reply supplies
     * rows through setOriginalItems.
     */
    private final List<ItemViewModel> mListItemList = new ArrayList<>();
    private BaseAdapterEx3<ItemViewModel> mAdapter;

    /**
     * Opens this screen. codeName is shown in the labels and sent as the Code request parameter;
     * codeCount is a display string shown as the total unchanged.
     */
    public static void start(BaseActivity activity, String codeName, String codeCount) {
        Intent intent = new Intent(activity, JMLCoinPendingAmountDetailListActivity.class);
        intent.putExtra(EXTRA_KEY_STR_CODE_NAME, codeName);
        intent.putExtra(EXTRA_KEY_STR_CODE_COUNT, codeCount);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmlcoin_pending_amount_detail_list);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title and name labels both append fixed text to the same code name extra.
        getTextView(R.id.txvTitle).setText(String.format("%s 详情", BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CODE_NAME)));
        getTextView(R.id.txvName).setText(String.format("%s 总金额", BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CODE_NAME)));
        getTextView(R.id.txvAmount).setText(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CODE_COUNT));
        // Each row binds the five already formatted ItemViewModel fields straight to their text
        // views, with no further conversion.
        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<ItemViewModel>(mContext, R.layout.activity_jmlcoin_pending_amount_detail_list_item, mListItemList) {
            @Override
            public void convertView(ViewHolder viewHolder, ItemViewModel itemData) {
                viewHolder.getTextView(R.id.txvTime).setText(itemData.Time);
                viewHolder.getTextView(R.id.txvAccountName).setText(itemData.AccountInfo);
                viewHolder.getTextView(R.id.txvAmount).setText(itemData.Amount);
                viewHolder.getTextView(R.id.txvType).setText(itemData.Type);
                viewHolder.getTextView(R.id.txvRemark).setText(itemData.Remark);
            }
        });
        // Called only after the adapter is set, because the completion listener writes to
        // mAdapter.
        requestOnline();
    }

    private void requestOnline() {
        // The request sends the code name extra as Code and shows a progress dialog while it runs.
        new AsyncGetInterface<>(this, "JML.Coin.QueryRecordDelayPay", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InnerResponse>() {
            // Maps parsed records to display rows one by one, keeping their order. A null or empty
            // list returns null, not an empty list.
            private List<ItemViewModel> convert2ViewModel(ArrayList<InnerResponseItem> detailList) {
                if (detailList == null || detailList.isEmpty()) {
                    return null;
                }
                List<ItemViewModel> itemModelList = new ArrayList<>(detailList.size());
                for (InnerResponseItem itemData : detailList) {
                    ItemViewModel itemViewModel = new ItemViewModel();
                    // Reformats the stored RecordTime into a pattern with year, month, day and
                    // seconds. Type, remark, amount and account are copied as they are.
                    itemViewModel.Time = VSfaInnerClock.getNewPatternFromDBDateTime(itemData.RecordTime, "yyyy年MM月dd日 HH:mm:ss");
                    itemViewModel.Type = itemData.TypeName;
                    itemViewModel.Remark = itemData.Remark;
                    itemViewModel.Amount = itemData.Coin;
                    itemViewModel.AccountInfo = itemData.AccountInfo;
                    itemModelList.add(itemViewModel);
                }
                return itemModelList;
            }

            @Override
            public void onAsyncGetInterfaceCompleted(InnerResponse entity) {
                // Checks run in order, and only the first match acts: no reply, server code 500,
                // an error flagged by the reply, missing Data, blank DetailRecords, then parsing.
                if (entity == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                } else if (entity.ResultCode == 500) {
                    LogEx.w("JML.Coin.QueryRecordDelayPay", "ResultCode == 500", JsonUtils.toJson(entity));
                    ToastEx.makeTextAndShowLong("服务器500错误!");
                    finish();
                } else if (entity.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "信息", entity.Message);
                } else if (entity.Data == null) {
                    LogEx.d("JML.Coin.QueryRecordDelayPay", "后台返回的Data为空");
                    ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                } else if (TextUtils.isEmptyOrOnlyWhiteSpace(entity.Data.DetailRecords)) {
                    LogEx.d("JML.Coin.QueryRecordDelayPay", "后台返回的Records集合为空");
                    ToastEx.makeTextAndShowLong("服务器返回的集合为空");
                } else {
                    ArrayList<InnerResponseItem> detailList = null;
                    try {
                        // A parse exception is only logged here. detailList then stays null, so it
                        // ends up in the same unreadable-result toast as a parse that returns
                        // null.
                        detailList = JsonUtils.fromJson(entity.Data.DetailRecords, new TypeToken<ArrayList<InnerResponseItem>>() {
                        }.getType());
                    } catch (Exception ex) {
                        LogEx.e("JML.Coin.QueryRecordDelayPay", "后台返回的Records序列化异常", ex);
                    }
                    if (detailList == null) {
                        LogEx.d("JML.Coin.QueryRecordDelayPay", "后台返回的Records序列化结果为null", entity.Data.DetailRecords);
                        ToastEx.makeTextAndShowLong("服务器返回的结果无法识别!");
                    } else {
                        // The parsed list replaces the adapter's items, and refresh is called
                        // afterwards so the list redraws.
                        mAdapter.setOriginalItems(convert2ViewModel(detailList));
                        mAdapter.refresh();
                    }
                }
            }
        }, InnerResponse.class)
                .addRequestParams("Code", BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_CODE_NAME))
                .setDialogMessage("获取数据中...")
                .execute();
    }

    /**
     * Display form of one record. It is filled by convert2ViewModel and read by convertView.
     */
    private class ItemViewModel {
        public CharSequence Time;
        public CharSequence Type;
        public CharSequence Remark;
        public CharSequence Amount;
        public CharSequence AccountInfo;
    }

    /**
     * Reply shape for this call. Data carries DetailRecords, which is a JSON string rather than a
     * nested array, so it needs a second parse.
     */
    private class InnerResponse extends AsyncBaseEntity<InnerResponse> {
        public String DetailRecords;
    }

    /**
     * Gson target for one element of the DetailRecords array. The field names must match the JSON
     * keys, and Coin stays a string for display.
     */
    private class InnerResponseItem {
        public String RecordTime;
        public String TypeName;
        public String AccountInfo;
        public String Remark;
        public String Coin;
    }
}
