/*
 * Shows a saved clock-out record read-only by overriding hooks of BaseWorkReViewActivity. The
 * record is loaded by the TID extra, and the title is "查看" (view) followed by the intent's "TITLE"
 * extra. For vehicle records the plate is split out of the remark's first line and shown either in
 * a disabled plate input or as a checked tricycle box.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.parkingwang.keyboard.view.InputView;

import java.util.Arrays;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;

@SuppressWarnings("unused")
public class WorkProofReViewActivity extends BaseWorkReViewActivity {
    /**
     * Key of the intent extra holding the TID of the record to display.
     */
    public final static String INTENT_EXTRA_KEY_REVIEW_TID = "ProofTID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        txvTitle.setText("查看" + title);
    }

    @Override
    protected MS135_ClockOutRecordEntity getDetailEntity() {
        Intent intent = getIntent();
        String tid = intent.getStringExtra(INTENT_EXTRA_KEY_REVIEW_TID);
        // The DAO looks up the record by the TID extra.
        return new MS135_ClockOutRecordEntity.DAO(this).getClockOutByTid(tid);
    }

    @Override
    protected void showLastInfo(MS135_ClockOutRecordEntity entity) {
        super.showLastInfo(entity);
        // Only type key "02" records carry a plate in the remark. For example, "车牌号:X\r\nnote"
        // gives vehicleCode "X" and remark "note".
        if ("02".equals(entity.getRuleTypeKey())) {
            String remark = entity.getRemark();
            String vehicleCode = null;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(remark)) {
                String[] ss = remark.split("\r\n", 2);
                // The remark is split at its first line break only. A remark without a line break
                // leaves vehicleCode null and the vehicle layout hidden.
                if (ss.length == 2) {
                    vehicleCode = ss[0].replace("车牌号:", "");
                    remark = android.text.TextUtils.join("", Arrays.copyOfRange(ss, 1, ss.length));
                }
            } else {
                // A blank remark becomes empty text; edtMark is only overwritten when a vehicle
                // code was found.
                remark = "";
            }
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(vehicleCode)) {
                findViewById(R.id.layout_vehicle_code).setVisibility(View.VISIBLE);
                InputView vehicleCodeInputView = (InputView)getView(R.id.vehicle_code_input_view);

                CheckBox chkIsNewVehicle = (CheckBox) findViewById(R.id.chkIsNew);
                // The new-vehicle box is hidden in review but keeps its space in the layout.
                chkIsNewVehicle.setVisibility(View.INVISIBLE);

                CheckBox chkIsSanLunChe = (CheckBox)findViewById(R.id.chkIsSanLunChe);
                // The value "三轮车" (tricycle) stands for a vehicle without a plate, so the checked,
                // disabled box replaces the plate input.
                if("三轮车".equals(vehicleCode))
                {
                    chkIsSanLunChe.setVisibility(View.VISIBLE);
                    chkIsSanLunChe.setChecked(true);
                    chkIsSanLunChe.setEnabled(false);
                    vehicleCodeInputView.setVisibility(View.GONE);
                }else{
                    chkIsSanLunChe.setVisibility(View.GONE);
                    vehicleCodeInputView.setVisibility(View.VISIBLE);
                    vehicleCodeInputView.updateNumber(vehicleCode);
                    vehicleCodeInputView.setEnabled(false);
                }
                edtMark.setText(remark);
            }
        }
    }
}
