// Stand-in for the plate-keyboard library (not served): binds an InputView to a KeyboardInputController and
// shows or hides the system keyboard for it (no own key panel here).
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.parkingwang.keyboard.engine.KeyboardEngine;
import com.parkingwang.keyboard.view.InputView;

public class PopupKeyboard {
    private final Context mContext;
    private final KeyboardEngine mKeyboardEngine = new KeyboardEngine();
    private InputView mInputView;
    private KeyboardInputController mController;

    public PopupKeyboard(Context context) {
        mContext = context;
    }

    public void attach(InputView inputView, Activity activity) {
        mInputView = inputView;
        mController = new KeyboardInputController(inputView);
    }

    public KeyboardInputController getController() {
        if (mController == null) throw new IllegalStateException("PopupKeyboard: call attach() first");
        return mController;
    }

    public KeyboardEngine getKeyboardEngine() {
        return mKeyboardEngine;
    }

    public void show(Activity activity) {
        if (mInputView == null) return;
        mInputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(mInputView, 0);
    }

    public void dismiss(Activity activity) {
        if (mInputView == null) return;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
    }
}
