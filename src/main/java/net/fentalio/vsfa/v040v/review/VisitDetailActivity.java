/*
 * Shows one visit's details. onCreate reads the visit TID from the "visitTID" intent extra, which
 * VisitListActivity sets. It loads that visit through the visit DAO and fills eight text views
 * with the customer, start and end times, status, type, out-of-line flag, location and remark. The
 * back button is the only click it handles.
 */
package net.fentalio.vsfa.v040v.review;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v104v.work.entity.VisitLastEntity;

public class VisitDetailActivity extends VSfaBaseActivity implements
        View.OnClickListener {

    TextView txvWorkVisitCustomer;
    TextView txvWorkVisitSTime;
    TextView txvWorkVisitETime;
    TextView txvWorkVisitStatus;
    TextView txvWorkVisitType;
    TextView txvWorkVisitIsOut;
    TextView txvWorkVisitAddress;
    TextView txvWorkVisitMark2;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_visitinfo_detail);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.title_visitDetail);
        String visitTid = getIntent().getStringExtra("visitTID");
        VisitLastEntity detail = new VisitLastEntity.VisitDao(getApplicationContext())
                .getVisitDetail(visitTid);
        txvWorkVisitCustomer = (TextView) findViewById(R.id.txvWorkVisitCustomer);
        txvWorkVisitSTime = (TextView) findViewById(R.id.txvWorkVisitSTime);
        txvWorkVisitETime = (TextView) findViewById(R.id.txvWorkVisitETime);
        txvWorkVisitStatus = (TextView) findViewById(R.id.txvWorkVisitStatus);
        txvWorkVisitType = (TextView) findViewById(R.id.txvWorkVisitType);
        txvWorkVisitIsOut = (TextView) findViewById(R.id.txvWorkVisitIsOut);
        txvWorkVisitAddress = (TextView) findViewById(R.id.txvWorkVisitAddress);
        txvWorkVisitMark2 = (TextView) findViewById(R.id.txvWorkVisitMark2);
        // If no record is found, detail is null and every field keeps the text it has in the
        // layout.
        if (detail != null) {
            txvWorkVisitCustomer.setText(detail.getCustomerInfoName());
            // Both times use the same year, month, day, hour and minute pattern as the visit list
            // rows, so the two screens match.
            txvWorkVisitETime.setText(detail
                    .getFormatedEndDateTime("yyyy年MM月dd日 HH:mm"));
            txvWorkVisitSTime.setText(detail
                    .getFormatedStartDateTime("yyyy年MM月dd日 HH:mm"));

            // Status "0" gets the first label, and every other value, null included, gets the
            // second. Putting the literal first means equals is never called on a null status.
            if ("0".equals(detail.getVisitStatus())) {
                txvWorkVisitStatus.setText("拜访中");
            } else {
                txvWorkVisitStatus.setText("已拜访");
            }
            txvWorkVisitType.setText(detail.getVisitTypeName());
            // As with status, only "0" gives the first answer, and any other flag value, null
            // included, shows the second.
            txvWorkVisitIsOut.setText("0".equals(detail.getIsOutLine()) ? "否"
                    : "是");
            txvWorkVisitAddress.setText(TextUtils.valueOfNoNull(detail
                    .getLocation()));
            txvWorkVisitMark2.setText(detail.getRemark());
        }
    }

}
