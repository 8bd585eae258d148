/*
 * Radio button that hands a chosen key/value to a CustomerCprCompoundButton callback, and declares
 * that callback interface, which CheckBoxEx also uses. setRadioInterface must be called before
 * setCustomerCprKeyValue, or the call reaches a null field.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import net.fentalio.framework.db.KeyValueEntity;

public class RadioButtonEx extends RadioButton {

    private CustomerCprCompoundButton mCompoundBtn;

    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonEx(Context context) {
        super(context);
    }

    public void setCustomerCprKeyValue(KeyValueEntity keyValue) {
        mCompoundBtn.setCustomerChecked(keyValue);
    }

    public void setRadioInterface(CustomerCprCompoundButton radioCpr) {
        mCompoundBtn = radioCpr;
    }

    /**
     * Implementers receive single-choice picks through setCustomerChecked and multi-choice picks
     * through setCheckBoxCheck.
     */
    public interface CustomerCprCompoundButton {
        void setCustomerChecked(KeyValueEntity keyValue);
        void setCheckBoxCheck(KeyValueEntity keyValue);
    }


}
