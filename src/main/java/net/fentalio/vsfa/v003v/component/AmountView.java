/*
 * Quantity stepper built from an EditText between decrease and increase buttons, holding an
 * integer kept between 0 and a settable maximum (default 99999). Typing, button taps and the
 * keyboard-hide handler all write the field's text, and afterTextChanged then parses it, pulls
 * out-of-range values back to a bound and notifies the listener. The last raw text is remembered
 * so it can be written back when the soft keyboard hides.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

/**
 * 计量控件
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {
    /**
     * Last parsed value. The buttons step from this field rather than reading the text again.
     */
    private int amount = 1;
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;
    /**
     * Upper bound for both typed and stepped values.
     */
    private int goods_storage = 99999;//商品库存数
    private OnAmountChangeListener mListener;
    /**
     * Raw text from the last change, written back when the keyboard hides. An empty value means
     * the field is set to "0".
     */
    private String endString = "";

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);//数值改变
    }

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_amount, this);

        etAmount = view.findViewById(R.id.etAmount);

        btnDecrease = view.findViewById(R.id.btnDecrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease = view.findViewById(R.id.btnIncrease);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);
        etAmount.clearFocus();
        // On focus, a value that parses to 0.0 is blanked so typing replaces it, e.g. "0" becomes
        // "" and typing 5 gives "5", not "05".
        etAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Utils.obj2double(etAmount.getText().toString(), 0.0) == 0.0) {
                        etAmount.setText("");
                        etAmount.setSelection(getText().length());
                    }
                }
            }
        });

        // The context must be an Activity or this cast throws. When the keyboard hides, the field
        // is rewritten from endString trimmed, or set to "0" if it is empty, so a field left blank
        // ends as 0.
        SoftKeyboardUtils.addOnKeyboardHideListener((Activity) context, new WeakRunnable<AmountView>(this) {
            @Override
            public void run(AmountView aView) {
                if (aView.endString.isEmpty()) {
                    aView.etAmount.setText("0");
                    aView.etAmount.setSelection(aView.getText().length());
                } else {
                    aView.etAmount.setText(aView.endString.trim());
                    aView.etAmount.setSelection(aView.getText().length());
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Out-of-range text is replaced by the bound it crossed, and that setText runs this method
        // again with the bounded text.
        this.amount = Utils.obj2int(s.toString().trim(), 0);
        if (amount < 0) {
            etAmount.setText("0");
            etAmount.setSelection(getText().length());
        } else if (amount > goods_storage) {
            etAmount.setText(goods_storage + "");
            etAmount.setSelection(getText().length());
        }
        if (null != mListener) {
            mListener.onAmountChange(this, amount);
        }

        endString = s.toString();
    }

    public String getText() {
        return etAmount.getText().toString().trim();
    }
    public void setText(String text) {
        etAmount.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDecrease) {
            // Decrease stops at 0 with a toast, and increase stops at goods_storage. Each step
            // writes the text, which runs afterTextChanged and notifies the listener.
            if (amount > 0) {
                amount--;
                this.etAmount.setText(amount + "");
                etAmount.setSelection(getText().length());
            } else {
                ToastEx.show(R.string.label_info_CountNotBelowZero);
            }
        } else if (id == R.id.btnIncrease) {
            if (amount < goods_storage) {
                amount++;
                this.etAmount.setText(amount + "");
                etAmount.setSelection(getText().length());
            } else {
                ToastEx.show("不能超出最大值：" + goods_storage);
            }
        } else if (id == R.id.etAmount) {
            return;
        }

        // Button clicks end by clearing focus from the field; a click carrying the field's own id
        // returns before this.
        etAmount.clearFocus();
    }

    public void setGoods_storage(int num) {
        goods_storage = num;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.mListener = listener;
    }

}
