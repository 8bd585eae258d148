/*
 * Shows a modal dialog for paying one arrear record. The constructor builds the dialog and shows
 * it at once, with the record's outstanding amount displayed. On save, the typed amount is checked
 * against that outstanding amount. It is then posted with the record's TID to
 * "BaseData.Customer.CustomerBalanceBill". On success the listener's onPaymentCompleted runs
 * before the dialog closes; on an error the server message is shown as a toast.
 */
package net.fentalio.vsfa.v110v.vehicle.collectarrear;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class CollectArrearDialog implements View.OnClickListener {
    private Dialog mDialog;
    private EditText etCollectMoney;
    private Context mContext;
    private ArrearEntity mArrear;
    private OnCollectArrearListener mCollectArrearListener;

    public interface OnCollectArrearListener{
        void onPaymentCompleted();
    }

    /**
     * The fields are assigned before initPopuptWindow runs because it reads
     * mArrear.NoVerification. Constructing the object is enough to open the dialog. The context
     * must be an Activity, since initPopuptWindow casts it.
     */
    public CollectArrearDialog(Context context, ArrearEntity arrear, OnCollectArrearListener listener) {
        mContext = context;
        mArrear = arrear;
        mCollectArrearListener = listener;
        initPopuptWindow();
    }

    private void collectArrear() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ReceivableID",mArrear.TID);
        // BillSum is sent as the raw text of the field, not the parsed number; onClick has already
        // validated it before calling here.
        jsonObject.addProperty("BillSum", etCollectMoney.getText().toString());
        AsyncGetInterface<ResultResponse> task = new AsyncGetInterface<>(
                mContext, "BaseData.Customer.CustomerBalanceBill", jsonObject, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResultResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(ResultResponse result) throws Exception {
                if (result == null) {
                    dismiss();
                    return;
                }
                if (!result.isResultHadError()) {
                   // The listener is called unconditionally, so a null listener would throw here.
                   mCollectArrearListener.onPaymentCompleted();
                   dismiss();
                } else {
                    ToastEx.makeTextAndShowLong(result.Message);
                }
                // This runs after both branches, so the dialog also closes after an error toast.
                // On success the dialog is already closed, and the isShowing guard turns this call
                // into a no-op.
                dismiss();
            }
        }, ResultResponse.class);
        task.setDialogMessage("请稍后...");
        task.execute();
    }

    /**
     * The response has no payload fields; only the error flag and Message are read.
     */
    private static class ResultResponse extends AsyncBaseEntity<ResultResponse.ResponseParams> {
        static class ResponseParams {

        }
    }


    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Touching outside the dialog does not close it; the tvClose view and a successful save are
     * the in-code ways to close it.
     */
    public void initPopuptWindow() {
        View view = ((Activity) mContext).getLayoutInflater().inflate(
                R.layout.collect_arrear_dialog, null, false);
        view.findViewById(R.id.tvClose).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tvArrear)).setText(NumberUtils.getPrice(mArrear.NoVerification));
        etCollectMoney = view.findViewById(R.id.etCollectMoney);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        mDialog = new Dialog(mContext, R.style.return_sales_stocksatus_dialog_Style);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
                dismiss();
                break;
            case R.id.btnSave:
                String value = etCollectMoney.getText().toString();
                if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
                    ToastEx.show(R.string.info_make_collection_add_shishou_amount_empty);
                    return;
                }
                // -1 is the fallback value, and the check below rejects it as an invalid amount.
                double mPaymentNum = Utils.obj2double(value,-1);
                if(mPaymentNum==0){
                    ToastEx.makeTextAndShowLong("输入金额不能为0");
                    etCollectMoney.setText(null);
                    return;
                }
                // The comparison is strict, so paying exactly the outstanding amount is allowed.
                // For example, with NoVerification "100", an input of 100 passes, while 150 is
                // rejected and the field cleared.
                if(mPaymentNum>Utils.obj2double(mArrear.NoVerification,0) || mPaymentNum==-1){
                    ToastEx.makeTextAndShowLong("输入金额超过欠款，请重新输入");
                    etCollectMoney.setText(null);
                    return;
                }
                collectArrear();
                break;
        }
    }
}
