/*
 * Customer balance card. loadData fetches Report.Personal.GetCustomerBalance in the background,
 * stores the returned Balance in mBalance and calls refreshViewData. refreshViewData writes the
 * title followed by the balance, formatted by NumberUtils.getPrice. The details button opens the
 * personal credit page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class PersonalCustomerBalanceCardViewHolder extends BaseReportCardViewHolder {

    private TextView tvCardTitle;
    /**
     * Balance string from the last valid response; it is null until the first one arrives.
     */
    private String mBalance;

    public PersonalCustomerBalanceCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void initChildView() {
        tvCardTitle = ((TextView) findViewById(R.id.tvCardTitle));
        // Plain title, shown until the loadData callback replaces it with the title plus the
        // balance.
        tvCardTitle.setText("客户欠款");

        findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toJumpDetails();
            }
        });
    }

    @Override
    public void loadData() {
        final String action = "Report.Personal.GetCustomerBalance";
        new AsyncGetInterface<InterfaceResponse>(mContext, action, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse response) throws Exception {
                // An invalid response leaves both mBalance and the title as they were.
                if (!checkGetInterfaceResultIsValid(action, response)) {
                    return;
                }
                mBalance = response.Data.Balance;
                refreshViewData();
            }
        }, InterfaceResponse.class).setIsShowDialog(false).execute();
    }

    @Override
    public void refreshViewData() {
        // The whole title is rewritten rather than appended to, so repeated refreshes never stack
        // several balances.
        tvCardTitle.setText("客户欠款  " + NumberUtils.getPrice(mBalance));
    }

    @Override
    public void toJumpDetails() {
        String url = getJointUrl(mContext, "/H5/Module/PageForMN/Credit/CreditPersonal.aspx");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "客户欠款");
        mContext.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_simple_view;
    }

    /**
     * Response wrapper whose Data carries the single Balance field that loadData reads.
     */
    static private class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams {
            String Balance;
        }
    }

}
