/*
 * Edit step for the bill type, date and remark. Listeners set up in initDefaultView write each
 * change straight into the shared edit model. onModelReady copies the model's values back into the
 * views. When the listeners are already attached, that copy makes them fire and store the same
 * values again.
 */
package net.fentalio.vsfa.v117v.stock.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class PurchaseAndStockInEdit3Fragment extends PurchaseAndStockInEditBaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add3;
    }

    @Override
    public void initDefaultView() {

        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The two radio buttons map to type codes 01 and 02. Any other checked id is
                // treated as an impossible state and throws.
                switch (checkedId) {
                    case R.id.btn0:
                        getDataModel().setSelectedType("01");
                        break;
                    case R.id.btn1:
                        getDataModel().setSelectedType("02");
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + checkedId);
                }
            }
        });

        getTextView(R.id.txvDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date now shown in the label. The picked date is written
                // to both the label and the model as a yyyy-MM-dd string, so the two stay the
                // same.
                new DateTimePicker2(getContext(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String calendarStringValue) {
                        getTextView(R.id.txvDate).setText(calendarStringValue);
                        getDataModel().setSelectedDate(calendarStringValue);
                    }
                })
                        .setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(((TextView) v).getText())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });

        getEditText(R.id.edtRemark).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the remark is copied into the model at once, so the model never
                // falls behind the text field.
                getDataModel().setRemark(TextUtils.valueOfNoNull(s));
            }
        });
    }

    @Override
    public void onModelReady() {
        String type = getDataModel().getSelectedType();
        // A type other than 01 or 02 leaves the radio group as it is instead of checking a button.
        switch (type) {
            case "01":
                getRadioGroup(R.id.radioGroup).check(R.id.btn0);
                break;
            case "02":
                getRadioGroup(R.id.radioGroup).check(R.id.btn1);
                break;
        }
        getTextView(R.id.txvDate).setText(getDataModel().getSelectedDate());
        getEditText(R.id.edtRemark).setText(getDataModel().getRemark());
    }
}
