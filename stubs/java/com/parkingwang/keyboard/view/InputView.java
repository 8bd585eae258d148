// Stand-in for the plate-keyboard library (not served): the plate input field (an upper-case single-line text
// field); it is complete when it holds a full plate of the current type (7 characters, 8 for new energy).
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputView extends EditText {
    private boolean newEnergy;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
    }

    public void setNewEnergy(boolean newEnergy) {
        this.newEnergy = newEnergy;
    }

    public boolean isNewEnergy() {
        return newEnergy;
    }

    public String getNumber() {
        return getText() == null ? "" : getText().toString().trim();
    }

    public void updateNumber(String number) {
        setText(number == null ? "" : number);
    }

    public boolean isCompleted() {
        return getNumber().length() == (newEnergy ? 8 : 7);
    }
}
