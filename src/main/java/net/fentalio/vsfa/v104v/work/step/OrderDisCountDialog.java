/*
 * Dialog that lets the user enter a discount percentage from 1 to 100 and previews the discounted
 * amount. The caller sets the total, a previous discounted amount and a previous entry through the
 * setters before the dialog is shown, because onCreate reads those fields. Edits and the up and
 * down buttons recompute the preview as total × percent / 100. Confirming passes the entered text
 * to the OnChangeNumberListener, and clearing passes an empty string.
 */
package net.fentalio.vsfa.v104v.work.step;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

public class OrderDisCountDialog extends BaseDialog implements View.OnClickListener, TextWatcher {


    private TextView txvShow2Value;
    /**
     * Base amount the percentage is applied to; 0 until setLastAmount is called.
     */
    private double totalAmount = 0;
    /**
     * Shown in the preview only until the first text change recomputes it.
     */
    private double discountToatlAmount = 0;
    /**
     * Restored into the input at the end of onCreate.
     */
    String lastValue;
    private EditText edtNumber;
    private final OnChangeNumberListener mOnChangeNumberListener;
    public OrderDisCountDialog(Context context, OnChangeNumberListener onChangeNumberListener) {
        super(context);
        mOnChangeNumberListener =onChangeNumberListener;
    }
    /**
     * 输出框的内容发生变化的时候的回调
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Empty input previews the full total; otherwise, for example, a total of 200 with 85
        // gives 200 × 0.85 = 170.
        if (!TextUtils.isEmpty(s.toString())) {
            // Text that does not parse counts as 0.
            double value = Utils.obj2double(s.toString(), 0);
            txvShow2Value.setText(NumberFormatUtils.getPrice(totalAmount * (value / 100)));
        } else {
            txvShow2Value.setText(NumberFormatUtils.getPrice(totalAmount));
        }
    }

    /**
     * 在输入框内容变化前
     *
     * @param s     原始内容
     * @param start 将被替换内容的起始位置
     * @param count 将被替换的字符数
     * @param after 新内容的长度
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 在输入框内容变化时
     *
     * @param s      变化后的内容
     * @param start  变化内容的起始位置
     * @param before 被替换的旧内容长度
     * @param count  新内容的长度
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                // Checked as an integer with 0 for unparsable text, so empty input is rejected
                // here and only values from 1 to 100 reach the listener.
                if (Utils.obj2int(edtNumber.getText().toString(),0) < 1 || Utils.obj2int(edtNumber.getText().toString(),0) > 100) {
                    showWaring();
                    return;
                }
                // The listener gets the raw text, not the discounted amount.
                mOnChangeNumberListener.onChangeNumberListener(edtNumber.getText().toString());
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnClear:
                // Clear empties the field and reports "" to the listener before closing, unlike
                // Cancel, which reports nothing.
                edtNumber.setText("");
                mOnChangeNumberListener.onChangeNumberListener("");
                dismiss();
                break;
            case R.id.down:
                double num1 = Utils.obj2double(edtNumber.getText().toString(), 0);
                // Stepping stays within 1 to 100: down is refused at 1 or below, and up at 100 or
                // above.
                if (num1 <= 1) {
                    showWaring();
                    return;
                }
                // The double's string form, such as "84.0", is passed through
                // NumberFormatUtils.getInt before display.
                setEditextTestValue((String.valueOf((num1 - 1))));
                break;
            case R.id.up:
                double num2 = Utils.obj2double(edtNumber.getText().toString(), 0);
                if (num2 >= 100) {
                    showWaring();
                    return;
                }
                setEditextTestValue((String.valueOf((num2 + 1))));
                break;
        }
    }

    private void showWaring() {
        ToastEx.makeTextAndShowShort("折扣数值应在1~100之间");
    }

    public interface OnChangeNumberListener {
        void onChangeNumberListener(String number);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_discount_dialog);

        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_order_set_discount);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float padding = getContext().getResources().getDimension(R.dimen.base_unit_size_half);

        // The dialog width is the screen width minus half a base unit on each side.
        getWindow().setLayout((int) (dm.widthPixels - padding * 2),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.txvShow1Value)).setText(NumberFormatUtils.getPrice(totalAmount));
        txvShow2Value = (TextView) findViewById(R.id.txvShow2Value);
        txvShow2Value.setText(NumberFormatUtils.getPrice(discountToatlAmount));
        findViewById(R.id.down).setOnClickListener(this);
        findViewById(R.id.up).setOnClickListener(this);
        edtNumber = (EditText) findViewById(R.id.edtValue);
        // The watcher is attached before lastValue is restored, so a restored entry recomputes the
        // preview.
        edtNumber.addTextChangedListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        edtNumber.setText(lastValue);
    }

    private void setEditextTestValue(String value) {

        edtNumber.setText(NumberFormatUtils.getInt(value));
        // Keeps the cursor at the end after the text is replaced.
        edtNumber.setSelection(edtNumber.getText().length());//设置光标一直在editext的结尾
        double num = Utils.obj2double(value, 0);
        // Recomputes the preview from value; the setText above has already triggered
        // afterTextChanged.
        txvShow2Value.setText(NumberFormatUtils.getPrice(totalAmount * (num / 100)));
    }

    public void setLastAmount(double amount) {
        this.totalAmount = amount;
    }

    public void setLastDisCountAmount(double discountToatlAmount) {
        this.discountToatlAmount = discountToatlAmount;
    }

    public void setLastEditTextValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
