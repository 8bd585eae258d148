/*
 * Collects a vehicle proof: the user must enter a licence plate or mark the vehicle as a tricycle
 * before the base proof form will save. A popup plate keyboard is attached to an input view, and
 * its listeners store the entered plate in VSfaConfig. That stored value is what checkIsCanSave
 * tests, what isSanLunChe compares, and what saveData_getProofEntity puts in front of the remark.
 * The current location's province is passed to the keyboard engine, and the base work-type check
 * is turned off.
 */
package net.fentalio.vsfa.v108v.proof;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.parkingwang.keyboard.KeyboardInputController;
import com.parkingwang.keyboard.OnInputChangedListener;
import com.parkingwang.keyboard.PopupKeyboard;
import com.parkingwang.keyboard.engine.NumberType;
import com.parkingwang.keyboard.view.InputView;

import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;

/**
 * 车辆举证：需填写车牌号
 */
public class WorkProofIn4VehicleActivity extends WorkProofInActivity {
    private PopupKeyboard mPopupKeyboard;

    @Override
    protected boolean checkIsCanSave() {
        // Reads the shared VSfaConfig value, not the input view. That value stays null while a
        // plate is incomplete, because each edit clears it and only onCompleted sets it again.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getUserInputVehicleNumber())) {
            ToastEx.show("请填写车牌号");
            return false;
        }
        return super.checkIsCanSave();
    }

    private void initPopupKeyboard() {
        findViewById(R.id.layout_vehicle_code).setVisibility(View.VISIBLE);
        final CheckBox ckbIsNew = (CheckBox) findViewById(R.id.chkIsNew);
        final InputView mInputView = (InputView) getView(R.id.vehicle_code_input_view);
        final CheckBox chkIsSanLunChe = (CheckBox) findViewById(R.id.chkIsSanLunChe);
        chkIsSanLunChe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears the stored number before branching, so unchecking with a half-typed plate
                // leaves it null and blocks saving.
                VSfaConfig.setUserInputVehicleNumber(null);
                if (isChecked) {
                    mPopupKeyboard.dismiss(mActivity);
                    ckbIsNew.setChecked(false);
                    ckbIsNew.setEnabled(false);
                    mInputView.setVisibility(View.GONE);
                    // The literal "三轮车" stands in as the vehicle number; isSanLunChe and the
                    // remark prefix in saveData_getProofEntity test for exactly this string.
                    VSfaConfig.setUserInputVehicleNumber("三轮车");
                } else {
                    ckbIsNew.setEnabled(true);
                    mInputView.setVisibility(View.VISIBLE);
                    // Restores only a fully entered plate; an incomplete one leaves the number
                    // null.
                    if (mInputView.isCompleted()) {
                        VSfaConfig.setUserInputVehicleNumber(mInputView.getNumber());
                    }
                }
            }
        });
        mPopupKeyboard.attach(mInputView, this);

        final KeyboardInputController controller = mPopupKeyboard.getController()
                .setDebugEnabled(true)
                .addOnInputChangedListener(new OnInputChangedListener() {
                    @Override
                    public void onChanged(String number, boolean isCompleted) {
                        // Any edit invalidates the stored number until the plate is complete
                        // again.
                        VSfaConfig.setUserInputVehicleNumber(null);
                    }

                    @Override
                    public void onCompleted(String number, boolean isAutoCompleted) {
                        // Only a finished plate is stored, and the keyboard closes once the input
                        // is done.
                        VSfaConfig.setUserInputVehicleNumber(number);
                        mPopupKeyboard.dismiss(mActivity);
                    }
                });
        controller.setSwitchVerify(true)
                .bindLockTypeProxy(new KeyboardInputController.ButtonProxyImpl(ckbIsNew) {
                    @Override
                    public void onNumberTypeChanged(boolean isNewEnergyType) {
                        ckbIsNew.setChecked(isNewEnergyType);
                    }
                });

        // Restores a value left in VSfaConfig from earlier. Checking the box fires the listener
        // registered above, which hides the input and stores "三轮车" again.
        if (isSanLunChe()) {
            chkIsSanLunChe.setChecked(true);
        } else if (!TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getUserInputVehicleNumber())) {
            final NumberType numberType = NumberType.detect(VSfaConfig.getUserInputVehicleNumber());
            // The box is set before updateNumber so the keyboard is locked to the new-energy type
            // when the plate is filled in.
            if (numberType == NumberType.NEW_ENERGY) ckbIsNew.setChecked(true);
            mInputView.updateNumber(VSfaConfig.getUserInputVehicleNumber());
        }
    }

    private boolean isSanLunChe() {
        return "三轮车".equals(VSfaConfig.getUserInputVehicleNumber());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so that initPopupKeyboard, and any location callback from
        // then on, finds a keyboard; onReceivedValidLocation still null-checks it for calls that
        // come earlier.
        mPopupKeyboard = new PopupKeyboard(this);
        super.onCreate(savedInstanceState);
        initPopupKeyboard();
        // The work-type layout is hidden only when the lessee enables work-type selection in
        // proofs and the menu also asks to show it.
        if(CM01_LesseeCM.isEnableSelectWorkTypeInProof()&& getWorkProofMenuEntity().getIsShowWorkType()){
            getView(R.id.layoutType).setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        if (location != null && mPopupKeyboard != null) {
            // Sets the local province on the keyboard engine from the current location.
            mPopupKeyboard.getKeyboardEngine().setLocalProvinceName(location.getProvince());
        }
        super.onReceivedValidLocation(sender, location);
    }

    @Override
    protected boolean checkIsCanSave_CheckTheWorkType() {
        // Vehicle proofs skip the base class's work-type check.
        return true;
    }

    @Override
    protected MS135_ClockOutRecordEntity saveData_getProofEntity() {
        final MS135_ClockOutRecordEntity entity = super.saveData_getProofEntity();
        //备注前加上车牌号（三轮车时不加"车牌号:"前缀）
        String remark = String.format("%s%s\r\n%s",
                isSanLunChe() ? "" : "车牌号:",
                VSfaConfig.getUserInputVehicleNumber(),
                entity.getRemark());
        // For example, plate "A12345" with remark "ok" becomes "车牌号:A12345\r\nok", and a tricycle
        // gives "三轮车\r\nok".
        entity.setRemark(remark);
        return entity;
    }
}
