package net.fentalio.vsfa.v113v.fee.bx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;

/**
 * A BX fee agreement (extra "MS_FEE_ID"), read only: its dates, items, exchange plan and the
 * customer's signature. While it waits for audit (status 01) it can be deleted.
 */
public class FeeViewActivity extends VSfaBaseActivity {
    private MS174_FeeAgreementEntity mMS174;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fee_view_bx);
        mMS174 = new MS174_FeeAgreementEntity.DAO(this).getItem(getIntent().getStringExtra("MS_FEE_ID"));
        if (mMS174 == null) {
            ToastEx.showLong("找不到该费用协议");
            finish();
            return;
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(mMS174.getCustomerName());
        getTextView(R.id.txvFeeNumber).setText(mMS174.getFeeNumber());
        getTextView(R.id.txvFeeStatus).setText(mMS174.getFeeStatusDisplayName());
        getTextView(R.id.txvFeeSignDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getSingDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getStartDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeEndDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getEndDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvMakeInfo).setText(String.format("%s  %s", mMS174.getMakerPersonName(),
                VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getMakerDateTime(), "yyyy年MM月dd日 HH:mm")));
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mMS174.getCusBossSignature())) {
            ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), VSfaConfig.getImageSDFile(mMS174.getCusBossSignature()).getAbsolutePath());
        }
        ((ListView) findViewById(R.id.lsvFeeItem)).setAdapter(new BaseAdapterEx3<TS68_FeeAgreementDtlEntity>(mContext, R.layout.work_fee_view_bx_item,
                new TS68_FeeAgreementDtlEntity.DAO(mContext).getItems(mMS174.getTID())) {
            @Override
            public void convertView(ViewHolder holder, TS68_FeeAgreementDtlEntity item) {
                holder.getTextView(R.id.txvName).setText(item.getFeeItemName());
                holder.getTextView(R.id.txvCount).setText(item.getCount());
                holder.getTextView(R.id.txvAmount).setText(item.getAmount());
            }
        });
        ((ListView) findViewById(R.id.lsvDuiXianPlanList)).setAdapter(new BaseAdapterEx3<TS70_FeeExChangeDtlEntity>(mContext, R.layout.work_fee_view_bx_item,
                new TS70_FeeExChangeDtlEntity.DAO(mContext).getItems(mMS174.getTID())) {
            @Override
            public void convertView(ViewHolder holder, TS70_FeeExChangeDtlEntity item) {
                holder.getTextView(R.id.txvName).setText(String.format("%s %s", item.getMonthID(), item.getProductName()));
                holder.getTextView(R.id.txvCount).setText(item.getCount());
                holder.getTextView(R.id.txvAmount).setText(item.getAmount());
            }
        });
        getView(R.id.BtnRRight1).setVisibility("01".equals(mMS174.getFeeStatus()) ? View.VISIBLE : View.GONE);
        getTextView(R.id.BtnRRight1).setText("删除");
        getView(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
    }

    private void onDeleteClick() {
        new AlertDialog.Builder(mContext)
                .setTitle("删除")
                .setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MS174_FeeAgreementEntity.DAO.delete(mContext, mMS174);
                        ToastEx.showLong("删除完毕！");
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create().show();
    }
}
