/*
 * Income card. initChildView wires the details button, sets the ratio block's background level
 * from the parent's child count and binds three labels. loadData fetches
 * Report.Personal.CustomerBill, keeps the response's Data in mResponseParams and calls
 * refreshViewData to show the receivable, the trade note and the ratio. The details button opens
 * the customer bill page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class PersonalIncomeInfoCardViewHolder extends BaseReportCardViewHolder {

    private TextView tvReceivable;
    private TextView tvTradeNote;
    private TextView tvIncomeRatio;

    public PersonalIncomeInfoCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void initChildView() {
        findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toJumpDetails();
            }
        });

        // The level is the parent's child count modulo 2 at the moment this runs. For example, 3
        // children give level 1 and 4 give level 0, so the drawable can differ by the card's
        // position.
        findViewById(R.id.layoutIncomeRatio).getBackground().setLevel(getParentContainer().getChildCount()%2);

        tvReceivable = ((TextView) findViewById(R.id.tvReceivable));
        tvTradeNote = ((TextView) findViewById(R.id.tvTradeNote));
        tvIncomeRatio = ((TextView) findViewById(R.id.tvIncomeRatio));
    }

    @Override
    public void loadData() {
        final String action = "Report.Personal.CustomerBill";
        new AsyncGetInterface<InterfaceResponse>(mContext, action, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse entity) throws Exception {
                // An invalid response returns before mResponseParams is set, so the labels keep
                // their previous text.
                if (!checkGetInterfaceResultIsValid(action, entity)) {
                    return;
                }
                mResponseParams = entity.Data;
                refreshViewData();
            }
        }, InterfaceResponse.class).setIsShowDialog(false).execute();
    }

    /**
     * Set only from a valid response. refreshViewData reads it without a null check, so
     * refreshViewData must run after a successful load.
     */
    private InterfaceResponse.ResponseParams mResponseParams;

    @Override
    public void refreshViewData() {
        tvReceivable.setText(NumberUtils.getPrice(mResponseParams.Receivable));
        tvTradeNote.setText(NumberUtils.getPrice(mResponseParams.TradeNote));
        // The rate is parsed with 0 as its default and scaled by 100; for example, "0.25" becomes
        // 25 before formatting and the percent sign.
        tvIncomeRatio.setText(NumberUtils.getPrice(Utils.obj2double(mResponseParams.Rate, 0d)*100d) + "%");
    }


    @Override
    public void toJumpDetails() {
        String url = getJointUrl(mContext, "/H5/Module/Reports/CustomerBill/CustomerBill.aspx");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "收入情况");
        mContext.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_personal_income_info;
    }

    /**
     * Response wrapper; refreshViewData formats all three string fields.
     */
    static private class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams {
            String Receivable;
            String TradeNote;
            String Rate;
        }
    }
}
