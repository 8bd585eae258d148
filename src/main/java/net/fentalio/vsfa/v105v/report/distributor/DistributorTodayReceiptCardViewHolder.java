/*
 * Today's receipts card built on SimpleCardViewHolder. It first shows the label_text_ToadyReceipt
 * format filled with "0". loadData then requests "Report.Personal.CustomerBill" without a dialog
 * and, on a valid response, rewrites the title with the formatted TradeNote amount. The details
 * button opens the customer bill H5 page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.distributor;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

/**
 * 今日收款
 */
public class DistributorTodayReceiptCardViewHolder extends SimpleCardViewHolder {
    public DistributorTodayReceiptCardViewHolder(Context context, ViewGroup parentViewGroup) {
        super(context, parentViewGroup);
    }

    @Override
    public String getCardTitle() {
        // The "0" fills the format until loadData's response arrives. This getter ignores
        // setCardTitle, so it keeps returning the "0" text afterward.
        return String.format( mContext.getString(R.string.label_text_ToadyReceipt), "0");
    }

    @Override
    public void loadData() {
        // Runs the inherited loadData, whose body in SimpleCardViewHolder is empty.
        super.loadData();
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), "Report.Personal.CustomerBill", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                if(!checkGetInterfaceResultIsValid("Report.Personal.CustomerBill",response)){
                    return;
                }
                String Receivable = NumberUtils.getPrice(response.Data.Receivable);
                String TradeNote = NumberUtils.getPrice(response.Data.TradeNote);
                // setCardTitle writes to tvCardTitle, so initChildView must have bound it before
                // this callback runs.
                setCardTitle(String.format( mContext.getString(R.string.label_text_ToadyReceipt), TradeNote));
            }
        }, AsyncResponseDetail.class).setIsShowDialog(false).execute();
    }

    @Override
    public void toJumpDetails() {
        String url = "/H5/Module/Reports/CustomerBill/CustomerBill.aspx";
        String urlJoint = getJointUrl(mContext, url);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url",urlJoint);
        // The page title comes from a separate string resource, not from the card title with its
        // amount.
        intent.putExtra("title", mContext.getString(R.string.label_text_ToadyReceiptTitle));
        mContext.startActivity(intent);
    }

    public static class AsyncResponseDetail extends AsyncBaseEntity<ReceiptEntity> {

    }
    public static class ReceiptEntity {
        public String Receivable;
        public String TradeNote;
    }
}
