package net.fentalio.vsfa.v113v.fee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v104v.work.entity.TS73_FeeOperateLogEntity;

/**
 * One agreement of the JMLYP_OLD visit step (extras "费用协议主表", "费用协议主表对应图片",
 * "当前协议是否已经兑货过"): the user records an exchange (兑货), closes the agreement (结案) or
 * takes a new photo; the choice goes back as "返回当前动作类型", with the status log (TS73) and
 * the closed agreement, or the new photo path.
 */
public class FeeAddActivity extends VSfaBaseActivity {
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;

    public enum OperationType {dui_huo, jie_an, update_photo}

    private MS174_FeeAgreementEntity mMS174;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_fee_agreement_detail);
        mMS174 = JsonUtils.fromJson(getIntent().getStringExtra("费用协议主表"), MS174_FeeAgreementEntity.class);
        final boolean isHadDuiHuo = getIntent().getBooleanExtra("当前协议是否已经兑货过", false);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(mMS174.getActivityName());
        getTextView(R.id.txvFeeNumber).setText(mMS174.getFeeNumber());
        getTextView(R.id.txvFeeDate).setText(String.format("%s 至 %s", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getStartDate(), "yyyy-MM-dd"),
                VSfaInnerClock.getNewPatternFromDBDateTime(mMS174.getEndDate(), "yyyy-MM-dd")));
        getTextView(R.id.txvFeeState).setText(FeeStatusJML.getFeeStatusDisplayName(mMS174.getFeeStatus()));
        getTextView(R.id.txvPhoto).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra("费用协议主表对应图片")));
        // Only an agreement in force can be exchanged (once a month) or closed.
        boolean isInForce = FeeStatusJML.FeeStatus_05_已生效.equals(mMS174.getFeeStatus());
        getView(R.id.btnDuiHuo).setEnabled(isInForce && !isHadDuiHuo);
        getView(R.id.btnDuiHuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("返回当前动作类型", OperationType.dui_huo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        getView(R.id.btnJieAn).setEnabled(isInForce);
        getView(R.id.btnJieAn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setMessage("确定结案吗？")
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onJieAn();
                            }
                        }).show();
            }
        });
        getView(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPanelArgs args = new PhotoPanelArgs();
                args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
                args.PhotoQuantity = VSfaConfig.getImageQuantity();
                args.MaxPhotoTakeCount = 1;
                args.StartMode = 1;
                args.mIsNeedAddWaterMark = false;
                args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
                PhotoPanelActivity.openPhotoPanel(FeeAddActivity.this, TAKE_PHOTO_REQUEST_CODE, args);
            }
        });
    }

    /**
     * The agreement ends today (status 07 已终止); the change is logged as a TS73 row.
     */
    private void onJieAn() {
        String now = VSfaInnerClock.getCurrentDateTime4DB();
        TS73_FeeOperateLogEntity ts73 = new TS73_FeeOperateLogEntity();
        ts73.setTID(RandomUtils.getRrandomUUID());
        ts73.setFeeAgreementID(mMS174.getTID());
        ts73.setBeforeStatus(mMS174.getFeeStatus());
        ts73.setAfterStatus(FeeStatusJML.FeeStatus_07_已终止);
        ts73.setOptDateTime(now);
        ts73.setOptRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        ts73.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ts73.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ts73.setIsDelete("0");
        mMS174.setFeeStatus(FeeStatusJML.FeeStatus_07_已终止);
        mMS174.setFactEndDate(now);
        Intent data = new Intent();
        data.putExtra("返回当前动作类型", OperationType.jie_an);
        data.putExtra("费用协议状态更改操作记录", JsonUtils.toJson(ts73));
        data.putExtra("费用协议主表", JsonUtils.toJson(mMS174));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
        if (args.PhotoList == null || args.PhotoList.isEmpty()) {
            return;
        }
        String photoPath = null;
        for (PhotoPanelEntity photo : args.PhotoList) {
            photoPath = photo.getOriginalPath().replace(VSfaConfig.getImageSDFolderPath(), "");
        }
        Intent result = new Intent();
        result.putExtra("返回当前动作类型", OperationType.update_photo);
        result.putExtra("费用协议主表对应图片", photoPath);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
