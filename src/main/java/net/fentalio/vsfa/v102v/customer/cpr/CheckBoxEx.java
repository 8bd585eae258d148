/*
 * Check box that hands a chosen key/value to a RadioButtonEx.CustomerCprCompoundButton callback
 * through its setCheckBoxCheck; setCheckBoxInterface must be called before setCheckBoxKeyValue, or
 * the call reaches a null field.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import net.fentalio.framework.db.KeyValueEntity;

public class CheckBoxEx extends CheckBox {

    private RadioButtonEx.CustomerCprCompoundButton mRadioCpr;

    public CheckBoxEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxEx(Context context) {
        super(context);
    }


    public void setCheckBoxInterface(RadioButtonEx.CustomerCprCompoundButton radioCpr) {
        mRadioCpr = radioCpr;
    }

    public void setCheckBoxKeyValue(KeyValueEntity keyValue) {
        mRadioCpr.setCheckBoxCheck(keyValue);
    }
}
