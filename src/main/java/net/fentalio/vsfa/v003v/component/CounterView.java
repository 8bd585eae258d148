/*
 * Compound counter: a minus button, an EditText and a plus button, inflated from a layout and
 * wired in onFinishInflate. mLastCountValue holds the last accepted count. The buttons only write
 * last±1 into the text, and a text watcher validates every change against the minimum and the
 * optional maximum. Valid values are stored and reported when they differ from the old one;
 * invalid ones show a toast and are rolled back. setCountNoNotify, button mode and read-only mode
 * detach and reattach that watcher so programmatic text changes skip validation and notification.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

public class CounterView extends LinearLayout implements View.OnClickListener {
	public static final int DEFULT_MIN_VALUE = 0;
	/**
	 * Called only for a value that passed validation and differs from the previous one.
	 */
	public interface onCountChangeListener{
		void onCountChanged(int oldCount,int newCount);
	}
    private ImageView ivCounterMinus;
    private ImageView ivCounterPlus;
    private EditText etCount;
    private onCountChangeListener mOnCountChangeListener;
    private int mCountWidth;
    private int mTextSize;
	/**
	 * Last accepted count: the button steps start from it, getCount returns it, and invalid input
	 * is rolled back to it.
	 */
	private int mLastCountValue = 0;
	private int mMinValue = DEFULT_MIN_VALUE;
	/**
	 * Enforced only while isEnableMaxValue is true.
	 */
	private int mMaxValue = 0;
	private  boolean isEnableMaxValue = false;
	private boolean mButtonMode;
	private OnClickListener mButtonOnClickListener;
	/**
	 * Empty text counts as mMinValue, though the field stays empty. For example, with min 1, max
	 * 10 enabled and a stored 5, typing 12 shows the "greater than" toast and restores 5 without
	 * notifying the listener.
	 */
	private final DebounceHelper.TextWatcherEx mTextWatcherEx = new DebounceHelper.TextWatcherEx() {
		@Override
		public void afterTextChangedEx(Editable s) {
			int newValue = mMinValue;
			if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(s)) {
				newValue = Integer.parseInt(s.toString());
			}
			if(newValue< mMinValue){
				Toast.makeText(getContext(), String.format("数量不能小于%s", mMinValue), Toast.LENGTH_SHORT).show();
				// Rollback goes through setCountNoNotify, which detaches this watcher, so the
				// restored text does not re-enter it.
				setCountNoNotify(mLastCountValue);
				return;
			}else if(isEnableMaxValue && newValue> mMaxValue){
				Toast.makeText(getContext(), String.format("数量不能大于%s", mMaxValue), Toast.LENGTH_SHORT).show();
				setCountNoNotify(mLastCountValue);
				return;
			}
			int oldValue = mLastCountValue;
			mLastCountValue = newValue;
			if (mOnCountChangeListener != null && oldValue != newValue) {
				mOnCountChangeListener.onCountChanged(oldValue,newValue);
			}
		}
	};
	public int getCount() {
		return mLastCountValue;
	}

	/**
	 * When set, a count of zero is shown as empty text, both by setCountNoNotify and when the
	 * field loses focus.
	 */
	private boolean mEnableZero2Empty;
	public boolean getEnableZero2Empty() {
		return mEnableZero2Empty;
	}

	public void setEnableZero2Empty(boolean mEnableZero2Empty) {
		this.mEnableZero2Empty = mEnableZero2Empty;
	}

	public int getMaxValue() {
		return mMaxValue;
	}
	public void setMaxValue(int mMaxValue) {
		// Negative values become 0. This does not enable the check; setMaxValueAndEnable does
		// both.
		this.mMaxValue = Math.max(mMaxValue,0);
	}
	public int getMinValue() {
		return mMinValue;
	}
	/**
	 * Not revalidated against the current count, and no range check here; only initView ignores a
	 * negative attribute.
	 */
	public void setMinValue(int mMinValue) {
		this.mMinValue = mMinValue;
	}
	public int getSelectionEnd() {
    	return etCount.getSelectionEnd();
    }
    public int getSelectionStart() {
    	return etCount.getSelectionStart();
    }
	public boolean hasFocusEx() {
		return etCount.hasFocus();
	}
	public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
	/**
	 * Runs in the constructor, before onFinishInflate looks up the inflated children, so the text
	 * size and width it reads are ready when they are applied. The fallbacks 15 and 50 are pixels.
	 */
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_counter_view, this, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CounterView);
		isEnableMaxValue = typedArray.getBoolean(R.styleable.CounterView_isEnableMaxValue, false);
		mMaxValue = typedArray.getInt(R.styleable.CounterView_maxValue, 0);
		int minValue = typedArray.getInt(R.styleable.CounterView_minValue, DEFULT_MIN_VALUE);
		// A negative minValue attribute is ignored and the default of 0 is kept.
		if(minValue>=0) {
			setMinValue(minValue);
		}
		mTextSize = typedArray.getDimensionPixelSize(R.styleable.CounterView_textSize, 15);
		mCountWidth = typedArray.getDimensionPixelSize(R.styleable.CounterView_widthSize, 50);
		typedArray.recycle();
	}

	public boolean isEnableMaxValue() {
		return isEnableMaxValue;
	}

	public void setEnableMaxValue(boolean isEnableMaxValue) {
		this.isEnableMaxValue = isEnableMaxValue;
	}

	@Override
	public void onClick(View v) {
		// In button mode a click only goes to the external listener; the count is left alone.
		if(mButtonMode){
			if(mButtonOnClickListener != null){
				mButtonOnClickListener.onClick(v);
			}
			return;
		}
		int id = v.getId();
		if (id == R.id.ivCounterPlus) {
			// Goes through the watcher: with a stored 10 and max 10 enabled, the text 11 is
			// rejected and reset to 10. The cursor is then moved to the end.
			etCount.setText(String.valueOf(mLastCountValue + 1));
			etCount.setSelection(etCount.getText().toString().trim().length());
		} else if (id == R.id.ivCounterMinus) {
			etCount.setText(String.valueOf(mLastCountValue - 1));
			etCount.setSelection(etCount.getText().toString().trim().length());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ivCounterMinus = findViewById(R.id.ivCounterMinus);
		ivCounterMinus.setOnClickListener(this);
		ivCounterPlus = findViewById(R.id.ivCounterPlus);
		ivCounterPlus.setOnClickListener(this);
		etCount = findViewById(R.id.etCount);
		etCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		etCount.setWidth(mCountWidth);
		mLastCountValue = mMinValue;
		// Set before the watcher is added, so the initial minimum neither triggers validation nor
		// notifies.
		etCount.setText(String.valueOf(mMinValue));
		etCount.addTextChangedListener(mTextWatcherEx);
		// On focus loss with non-blank text equal to zero, the text is cleared when zero-to-empty
		// is enabled. mLastCountValue is left unchanged.
		etCount.setOnFocusChangeListener((v, hasFocus)->{
			if(hasFocus){
				return;
			}
			if(TextUtils.isEmptyOrOnlyWhiteSpace(etCount.getText())){
				return;
			}
			if(mEnableZero2Empty&&Utils.obj2int(etCount,0)==0){
				etCount.setText(null);
			}
		});
	}

	public void  requestFocusEx() {
      	etCount.requestFocus();
    }

	/**
	 * One-way: the watcher and focus listener are removed and nothing here restores them. The
	 * buttons are GONE and give up their space, unlike setReadOnlyMode.
	 */
	public void setAsReadOnlyMode(){
		etCount.setOnFocusChangeListener(null);
		etCount.removeTextChangedListener(mTextWatcherEx);
		etCount.setEnabled(false);
		ivCounterMinus.setVisibility(View.GONE);
		ivCounterPlus.setVisibility(View.GONE);
	}

	/**
	 * The watcher is always removed before it is added, so toggling repeatedly never registers it
	 * twice.
	 */
	public void setButtonMode(boolean useButtonMode) {
		this.mButtonMode = useButtonMode;
		if(mButtonMode){
			etCount.removeTextChangedListener(mTextWatcherEx);
			mTextWatcherEx.clearLastInvokedString();
			etCount.setOnClickListener(this);
			etCount.setFocusable(false);
			etCount.setFocusableInTouchMode(false);
			ivCounterMinus.setOnClickListener(null);
			ivCounterPlus.setOnClickListener(null);
		}else{
			etCount.removeTextChangedListener(mTextWatcherEx);
			etCount.addTextChangedListener(mTextWatcherEx);
			etCount.setOnClickListener(null);
			etCount.setFocusable(true);
			etCount.setFocusableInTouchMode(true);
			ivCounterMinus.setOnClickListener(this);
			ivCounterPlus.setOnClickListener(this);
		}
	}

	public void setButtonOnClickListener(OnClickListener listener) {
		mButtonOnClickListener = listener;
	}

	/**
	 * No min or max check and no listener call. The watcher is detached around setText and its
	 * last invoked string is cleared before it is reattached.
	 */
	public void setCountNoNotify(int newValue) {
		mLastCountValue = newValue;
		etCount.removeTextChangedListener(mTextWatcherEx);
		mTextWatcherEx.clearLastInvokedString();
		etCount.setText(mEnableZero2Empty&&newValue==0? null:String.valueOf(newValue));
		etCount.setSelection(etCount.getText().length());
		etCount.addTextChangedListener(mTextWatcherEx);
	}
	public void setMaxValueAndEnable(int mMaxValue) {
		this.isEnableMaxValue = true;
		this.mMaxValue =  Math.max(mMaxValue,0);
	}

	/**
	 * A null listener detaches the watcher entirely, so typed text is then neither validated nor
	 * stored in mLastCountValue.
	 */
	public void setOnCountChangeListener(onCountChangeListener listener) {
		mOnCountChangeListener = listener;
		if (listener == null) {
			etCount.removeTextChangedListener(mTextWatcherEx);
		} else {
			etCount.removeTextChangedListener(mTextWatcherEx);
			mTextWatcherEx.clearLastInvokedString();
			etCount.addTextChangedListener(mTextWatcherEx);
		}
	}

	/**
	 * Reuses button mode, so a read-only field forwards clicks to the button listener. The buttons
	 * become INVISIBLE and keep their layout space, and passing false restores the editable
	 * wiring.
	 */
	public void setReadOnlyMode(boolean isReadOnly) {
		setButtonMode(isReadOnly);
		etCount.setEnabled(!isReadOnly);
		ivCounterMinus.setVisibility(isReadOnly ? INVISIBLE : VISIBLE);
		ivCounterPlus.setVisibility(isReadOnly ? INVISIBLE : VISIBLE);
	}

	public void setSelection(int pos) {
		// Clamped to the text length so a position past the end does not reach
		// EditText.setSelection.
		etCount.setSelection(Math.min(etCount.getText().length(), pos));
	}
}
