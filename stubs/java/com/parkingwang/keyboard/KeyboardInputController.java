// Stand-in for the plate-keyboard library (not served): watches the InputView, reports changes and completion,
// and keeps the plate type (civil / new energy) in step with a lock-type button.
package com.parkingwang.keyboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.parkingwang.keyboard.engine.NumberType;
import com.parkingwang.keyboard.view.InputView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardInputController {
    private final InputView mInputView;
    private final List<OnInputChangedListener> mListeners = new ArrayList<>();
    private LockNewEnergyProxy mLockProxy;
    private boolean mDebugEnabled;
    private boolean mSwitchVerify;

    KeyboardInputController(InputView inputView) {
        mInputView = inputView;
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = mInputView.getNumber();
                if (!mSwitchVerify && NumberType.detect(number) == NumberType.NEW_ENERGY && !mInputView.isNewEnergy()) {
                    setNewEnergy(true);
                }
                boolean completed = mInputView.isCompleted();
                for (OnInputChangedListener listener : new ArrayList<>(mListeners)) {
                    listener.onChanged(number, completed);
                }
                if (completed) {
                    for (OnInputChangedListener listener : new ArrayList<>(mListeners)) {
                        listener.onCompleted(number, false);
                    }
                }
            }
        });
    }

    public KeyboardInputController setDebugEnabled(boolean debugEnabled) {
        mDebugEnabled = debugEnabled;
        return this;
    }

    public KeyboardInputController setSwitchVerify(boolean verify) {
        mSwitchVerify = verify;
        return this;
    }

    public KeyboardInputController addOnInputChangedListener(OnInputChangedListener listener) {
        mListeners.add(listener);
        return this;
    }

    public KeyboardInputController bindLockTypeProxy(LockNewEnergyProxy proxy) {
        mLockProxy = proxy;
        proxy.setOnLockTypeChangedListener(this::setNewEnergy);
        return this;
    }

    private void setNewEnergy(boolean newEnergy) {
        if (mInputView.isNewEnergy() == newEnergy) return;
        mInputView.setNewEnergy(newEnergy);
        if (mLockProxy != null) mLockProxy.onNumberTypeChanged(newEnergy);
    }

    public interface LockNewEnergyProxy {
        void setOnLockTypeChangedListener(OnLockTypeChangedListener listener);

        void onNumberTypeChanged(boolean isNewEnergyType);
    }

    public interface OnLockTypeChangedListener {
        void onLockTypeChanged(boolean isNewEnergyType);
    }

    /** A lock-type proxy over a check box: ticking it switches the plate to new energy. */
    public static abstract class ButtonProxyImpl implements LockNewEnergyProxy {
        private final CompoundButton mButton;

        public ButtonProxyImpl(CompoundButton button) {
            mButton = button;
        }

        @Override
        public void setOnLockTypeChangedListener(final OnLockTypeChangedListener listener) {
            mButton.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onLockTypeChanged(isChecked));
        }
    }
}
