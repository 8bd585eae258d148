/*
 * Edits the stock-in type, date and remark, and copies each change into the shared model as soon
 * as the user makes it. The two radio buttons map to the type codes "01" and "02". The date picker
 * writes its "yyyy-MM-dd" text to both the label and the model. The remark watcher copies every
 * edit. onModelReady pushes the model's values back into the widgets. Because RadioGroup.check and
 * EditText.setText fire their listeners, that push also writes the same values back into the
 * model.
 */
package net.fentalio.vsfa.v117v.stock.add;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class PurchaseAndStockInAdd3Fragment extends PurchaseAndStockInAddBaseFragment{
    @Override
    public void initDefaultView() {
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This mapping and the switch in onModelReady must stay in step: btn0 is "01" and
                // btn1 is "02".
                switch(checkedId){
                    case R.id.btn0:
                        getDataModel().setSelectedType("01");
                        break;
                    case R.id.btn1:
                        getDataModel().setSelectedType("02");
                        break;
                    default:
                        // Any other checked id throws, so a button added to this group in the
                        // layout needs its own case here.
                        throw new IllegalStateException("Unexpected value: " + checkedId);
                }
            }
        });

        getTextView(R.id.txvDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently shown in the label. Its callback updates
                // the label and the model together, so the two stay equal.
                new DateTimePicker2(getContext(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String dateTime) {
                        getTextView(R.id.txvDate).setText(dateTime);
                        getDataModel().setSelectedDate(dateTime);
                    }
                })
                        .setCalendarStringPattern("yyyy-MM-dd")//日期格式化掩码
                        .setCalendarStringValue(((TextView)v).getText())//当前需要设置的日期值
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();//显示日期选择窗口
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
                // This runs after every edit, including the setText in onModelReady, so the
                // model's remark follows the field exactly.
                getDataModel().setRemark(TextUtils.valueOfNoNull(s));
            }
        });
    }

    @Override
    public void onModelReady() {
        // A code other than "01" or "02" leaves the radio group as it is, with no button checked
        // by this method.
        switch(getDataModel().getSelectedType()){
            case "01":
                getRadioGroup(R.id.radioGroup).check(R.id.btn0);
                break;
            case "02":
                getRadioGroup(R.id.radioGroup).check(R.id.btn1);
                break;
            default:
                break;
        }

        // The label is seeded from the model, and the date picker later reads this text as its
        // starting value.
        getTextView(R.id.txvDate).setText(getDataModel().getSelectedDate());
        getEditText(R.id.edtRemark).setText(getDataModel().getRemark());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add3;
    }
}
