/*
 * An EditText for prices that reports the parsed value to a listener and can clamp it to a minimum
 * and optional maximum. While the text changes, the watcher reports the clamped value without
 * touching the text. About 250 ms after a focus change, if the view no longer has focus,
 * out-of-range text is rewritten to the bound and a toast names the product. mLastPrice suppresses
 * repeated notifications of the same value.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class PriceEditView extends EditTextEx2 {

    public static final double DEFULT_MIN_PRICE = 0D;
    /**
     * Double.MIN_VALUE is the smallest positive double, so a first real price such as 0 still
     * differs and is reported.
     */
    private double mLastPrice = Double.MIN_VALUE;
    private double mMinPrice = DEFULT_MIN_PRICE;
    /**
     * Any value of zero or below means no upper bound, since the check requires mMaxPrice > 0.
     */
    private double mMaxPrice = -1;
    private String productName;
    private boolean isEnablePriceLimit;
    private onPriceChangeListener mOnPriceChangeListener;

    public PriceEditView(Context context) {
        super(context);
    }

    public PriceEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PriceEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passes false, so the user's text is never rewritten mid-typing. Within this class it is
     * attached only in setPriceTextNoNotify.
     */
    private final TextWatcher mTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable s) {
            checkPrice(false);
        }
    };
    /**
     * Unparseable text falls back to mMinPrice and empty text counts as below the minimum. For
     * example, with min 2 and max 10, "12" is reported as 10 while typing and becomes 10 on blur
     * with a toast. With limits disabled, the parsed value is reported as is.
     */
    private void checkPrice(boolean autoCurrectANdToast) {
        double price = Utils.obj2double(this.getText(), mMinPrice);
        if(isEnablePriceLimit()) {
            if (price < mMinPrice || TextUtils.isEmpty(this.getText())) {
                if(autoCurrectANdToast) {
                    setText(NumberUtils.getPrice(mMinPrice));
                    ToastEx.show(String.format("%s\n价格不能低于%s", getProductName(), mMinPrice));
                }else{
                    invokeOnPriceChanged(mMinPrice);
                }
                return;
            }
            if (mMaxPrice > 0 && price > mMaxPrice) {
                if(autoCurrectANdToast) {
                    setText(NumberUtils.getPrice(mMaxPrice));
                    ToastEx.show(String.format("%s\n价格不能高于%s", getProductName(), mMaxPrice));
                }else{
                    invokeOnPriceChanged(mMaxPrice);
                }
                return;
            }
        }
        invokeOnPriceChanged(price);
    }

    public double getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        mMaxPrice = maxPrice;
    }

    public double getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(double minPrice) {
        mMinPrice = minPrice;
    }

    public String getProductName() {
        return TextUtils.valueOfNoNull(productName);
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    private void invokeOnPriceChanged(double price) {
        if(mOnPriceChangeListener == null){return;}
        // Exact double equality, so repeated reports of the same clamped bound are swallowed.
        if(mLastPrice == price){return;}
        mLastPrice = price;
        mOnPriceChangeListener.onPriceChanged(price);
    }

    public boolean isEnablePriceLimit() {
        return isEnablePriceLimit;
    }

    public void setEnablePriceLimit(boolean enablePriceLimit) {
        isEnablePriceLimit = enablePriceLimit;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Each focus change schedules the check. It runs only if focus is absent when the delay
        // ends, so a quick focus bounce causes no correction.
        mOnFocusChangedDebounceHelper.invoke();
    }

    private final DebounceHelper mOnFocusChangedDebounceHelper = new DebounceHelper(250, ()->{
        if(!PriceEditView.this.hasFocus()){
            checkPrice(true);
        }
    });

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            this.setTextColor(Color.parseColor("#323232"));
        }else{
            this.setTextColor(Color.parseColor("#787878"));
        }
    }

    public void setOnPriceChangeListener(onPriceChangeListener onPriceChangeListener) {
        mOnPriceChangeListener = onPriceChangeListener;
    }

    public void setPriceTextNoNotify(Object text){
        // Resetting makes the next edit notify even if it matches the previous value. All text
        // listeners are removed, not only this class's watcher, and only mTextWatcher is added
        // back.
        mLastPrice = Double.MIN_VALUE;
        clearAllTextChangedListener();
        setText(NumberUtils.getPrice(text));
        addTextChangedListener(mTextWatcher);
    }

    public interface onPriceChangeListener {
        void onPriceChanged(double price);
    }
}
