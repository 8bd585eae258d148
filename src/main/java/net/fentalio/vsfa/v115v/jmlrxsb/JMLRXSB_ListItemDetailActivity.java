package net.fentalio.vsfa.v115v.jmlrxsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutStatus;
import net.fentalio.vsfa.v114v.jmlxlsb.TS87_SalePutProductEntity;

/**
 * A daily coin report (MS214, extra "主表ID") with its products and coins. While it waits for
 * audit (01) the reporter can edit it or cancel it (04); the review screen puts its pass / no
 * pass on the same two buttons.
 */
public class JMLRXSB_ListItemDetailActivity extends VSfaBaseActivity {
    private static final int REQUEST_CODE_EDIT = 7791;
    protected MS214_SalePutEntity mMainEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_rxsb_detail);
        mMainEntity = new MS214_SalePutEntity.DAO(mContext).getItemById(getIntent().getStringExtra("主表ID"));
        if (mMainEntity == null) {
            ToastEx.showLong("找不到该记录");
            finish();
            return;
        }
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_work_jml_rxsb);
        getTextView(R.id.txvPerson).setText(mMainEntity.getPutPersonName());
        getTextView(R.id.txvTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(mMainEntity.getPutDate(), "yyyy年MM月dd日 HH:mm:ss"));
        getTextView(R.id.txvStatus).setText(mMainEntity.getStatusDisplayName());
        getTextView(R.id.txvMoney).setText(NumberUtils.getPrice(mMainEntity.getSumCoin()));
        getTextView(R.id.txvAuditName).setText(mMainEntity.getAuditPersonName());
        getTextView(R.id.txvAuditRemark).setText(mMainEntity.getAuditRemark());
        ((ListView) findViewById(android.R.id.list)).setAdapter(new BaseAdapterEx3<TS87_SalePutProductEntity>(mContext, R.layout.jml_rxsb_detail_item,
                new TS87_SalePutProductEntity.DAO(mContext).getListById(mMainEntity.getTID())) {
            @Override
            public void convertView(ViewHolder holder, TS87_SalePutProductEntity item) {
                holder.getTextView(R.id.txvProductName).setText(item.getProductName());
                holder.getTextView(R.id.txvProductCount).setText(String.format("%s%s", NumberUtils.getInt(item.getCount()), item.getProductUnit()));
                holder.getTextView(R.id.txvAmount).setText(NumberUtils.getPrice(item.getCoin()));
            }
        });

        boolean isWaitingAudit = MS214_SalePutStatus.KEY_01_待审核.equals(mMainEntity.getStatusKey());
        findViewById(R.id.BtnRRight1).setVisibility(isWaitingAudit ? View.VISIBLE : View.GONE);
        findViewById(R.id.BtnRRight2).setVisibility(isWaitingAudit ? View.VISIBLE : View.GONE);
        getTextView(R.id.BtnRRight1).setText("修改");
        findViewById(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JMLRXSB_AddOrEditActivity.class);
                intent.putExtra(JMLRXSB_AddOrEditActivity.EXTRA_KEY_STR_MS214_ID, mMainEntity.getTID());
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
        getTextView(R.id.BtnRRight2).setText("撤销");
        findViewById(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setMessage("确定撤销此次上报吗？")
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onCancelReport();
                            }
                        }).show();
            }
        });
    }

    /** The report becomes cancelled (04) and is uploaded. */
    private void onCancelReport() {
        DBHelper.execSQLByArgs("UPDATE MS214_SalePut SET StatusKey = ?2 WHERE TID = ?1", mMainEntity.getTID(), MS214_SalePutStatus.KEY_04_已取消);
        String taskId = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(mContext, taskId, MS214_SalePutEntity.TABLE_NAME, mMainEntity.getTID());
        SyncService.startUploadDataService(mContext, "TiChengJi", taskId);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
