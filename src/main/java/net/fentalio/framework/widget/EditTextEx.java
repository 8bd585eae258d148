/*
 * An EditText that manages its own input filters and text watchers. On construction and on each
 * setInputType, it installs NumberInputFilter for number input types, and also
 * DecimalPlacesInputFilter when the decimal flag is set. setFilters turns each platform
 * LengthFilter into a LengthFilterEx, which trims input and shows a toast. setMaxLength and
 * setSpecialSymbolFilter rebuild the filter array around these filters. Watchers added through
 * this class are recorded so clearAllTextChangedListener can remove them, and click listeners are
 * wrapped in OnNoRepeatClickListener; much of this is skipped in edit mode.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.ToastEx;

public class EditTextEx extends EditText {
    /**
     * Digits allowed after the last dot. DecimalPlacesInputFilter reads it on each edit, so a
     * change applies from the next input on.
     */
    protected int mDecimalPlaces = 2;
    /**
     * Current length limit, null until setMaxLength or setFilters sets it. It has no initializer,
     * so a value set during the superclass constructor is kept.
     */
    protected Integer mMaxLength;
    /**
     * Created lazily by the first watcher added outside edit mode.
     */
    protected ArrayList<TextWatcher> mTextWatcherListeners;
    protected static final String TAG = "EditTextEx";

    public EditTextEx(Context context) {
        super(context);
        init();
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // In edit mode the watcher is still registered with the view, but it is not recorded.
        if (!isInEditMode()){
            if (mTextWatcherListeners == null) {
                mTextWatcherListeners = new ArrayList<>();
            }
            mTextWatcherListeners.add(watcher);
        }

        super.addTextChangedListener(watcher);
    }

    public void clearAllTextChangedListener() {
        if (mTextWatcherListeners == null) {
            return;
        }
        // removeTextChangedListener modifies mTextWatcherListeners, so iterate over a copy
        for (TextWatcher listener : new ArrayList<>(mTextWatcherListeners)) {
            removeTextChangedListener(listener);
        }
    }

    public Integer getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(Integer count) {
        if (isInEditMode()){
            return;
        }
        mMaxLength = count;
        // Non-length filters keep their order. The first length filter's slot gets a single
        // LengthFilterEx, reusing an existing one in place. Any other length filters are dropped,
        // and a null or negative count drops them all. For example, [A, LengthFilter(10), B] with
        // count 5 becomes [A, LengthFilterEx(5), B].
        LengthFilterEx filterEx = null;
        final InputFilter[] inputFilters = getFilters();
        List<InputFilter> filters = new ArrayList<InputFilter>(inputFilters.length);
        for (InputFilter inputFilter : inputFilters) {
            if (inputFilter instanceof InputFilter.LengthFilter ||
                    inputFilter instanceof LengthFilterEx) {
                if (mMaxLength != null && mMaxLength >= 0 && filterEx == null) {
                    if (inputFilter instanceof LengthFilterEx) {
                        filterEx = (LengthFilterEx) inputFilter;
                        filterEx.setMaxLength(mMaxLength);
                    } else {
                        filterEx = new LengthFilterEx(mMaxLength);
                    }
                    filters.add(filterEx);
                }
            } else {
                filters.add(inputFilter);
            }
        }
        // No length filter was found, so the limit is appended after all other filters.
        if (filterEx == null && mMaxLength != null && mMaxLength >= 0) {
            filters.add(new LengthFilterEx(mMaxLength));
        }
        // super.setFilters is enough here, because the list no longer holds a platform
        // LengthFilter for this class's setFilters to convert.
        super.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Called from every constructor, before subclass field initializers run. A subclass that
     * overrides this replaces the whole setup unless it calls super.init.
     */
    protected void init() {
        if (isInEditMode()){
            return;
        }
        initInputFilterByInputType(getInputType());
    }


    /**
     * Rejects an edit whose result has more than mDecimalPlaces characters after the last dot.
     * With 2, typing 5 into 12.34 gives 12.345: length 6 minus dot index 2 is 4, which is above 3,
     * so a toast shows and the whole insertion is dropped.
     */
    class DecimalPlacesInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source == null) {
                return null;
            }
            // Deletions pass unchecked, and returning null keeps the edit as given.
            if (source.length() == 0) {
                return null;
            }
            // The edit is applied to a copy of the current text so the check sees the resulting
            // text, not just the inserted characters.
            String newText = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString();
            int dotIndex = newText.lastIndexOf(".");
            if (dotIndex > -1 && newText.length() - dotIndex > mDecimalPlaces + 1) {
                ToastEx.show(String.format(
                        getContext().getString(R.string.info_Decimal_Exceed),mDecimalPlaces));
                return "";
            }
            return null;
        }
    }

    class NumberInputFilter implements InputFilter {
        /**
         * Matches an optional minus, then 0 followed only by non-dot characters, such as 05 or
         * -01. It also matches a lone dot, such as . or -. ; 0.5 does not match.
         */
        private final Pattern mPattern = Pattern.compile("^-?0[^\\.]{1,}$|^-?\\.$");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source == null) {
                return null;
            }
            if (source.length() == 0) {
                return null;
            }
            String newText = new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString();
            Matcher matcher = mPattern.matcher(newText);
            // A matching result drops the whole insertion, and anything else is kept.
            if(matcher.matches()) {
                return "";
            }
            return null;
        }
    }

    /**
     * Length limit filter that trims inserted text to fit mMax and shows a toast whenever it cuts
     * or refuses input.
     */
    class LengthFilterEx implements InputFilter {
        private int mMax;

        public LengthFilterEx(int max) {
            mMax = max;
        }

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. With mMax 5, dest abcd and
            // xyz typed at the end, keep is 1, so only x is returned.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                mMaxLengthToast();
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                mMaxLengthToast();
                keep += start;
                // Cutting right after a high surrogate would split a surrogate pair, so the cut
                // moves back one char. If that leaves nothing, the insertion is dropped.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        public int getMaxLength() {
            return mMax;
        }

        /**
         * Lets setMaxLength change an installed filter in place.
         */
        public void setMaxLength(int maxLength) {
            mMax = maxLength;
        };

        private void mMaxLengthToast() {
            ToastEx.show(String.format(
                    getContext().getString(R.string.info_Wordcount_Exceed), mMax));
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (!isInEditMode()){
            if (mTextWatcherListeners != null) {
                mTextWatcherListeners.remove(watcher);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    public void setDecimalPlaces(int decimalPlaces){
        mDecimalPlaces = decimalPlaces;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        if (!isInEditMode()){
            for(int i =0; i < filters.length;++i){
                InputFilter inputFilter = filters[i];
                // For each platform LengthFilter, the limit is read by reflection from the first
                // declared field whose type name contains int. That value is stored in mMaxLength,
                // and a LengthFilterEx replaces the entry in the caller's own array. On any
                // failure the error is logged and the platform filter stays.
                if(inputFilter instanceof InputFilter.LengthFilter){

                    try {
                        Class<?> clazz = inputFilter.getClass();
                        Field[] fields = clazz.getDeclaredFields();
                        for (Field field : fields) {
                            Class<?> fieldType = field.getType();
                            if (fieldType.getName().toLowerCase(Locale.getDefault()).contains("int")) {
                                if (!field.isAccessible()) {
                                    field.setAccessible(true);
                                }
                                mMaxLength = field.getInt(inputFilter);
                                filters[i] = new LengthFilterEx(mMaxLength);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogEx.e(TAG, e);
                    }
                }
            }
        }

        super.setFilters(filters);
    }

    class SpecialSymbolFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // When CheckUtils.isSpecialSymbol reports the inserted text, all of it is dropped.
            // Otherwise the source is returned, which keeps it.
            if(CheckUtils.isSpecialSymbol(source)){
                return "";
            }else {
                return source;
            }
        }
    }

    @Override
    public void setInputType(int type) {
        // Filters are rebuilt after the type changes, so switching to or from a number type adds
        // or removes the number filters.
        super.setInputType(type);
        if(!isInEditMode()){
            initInputFilterByInputType(type);
        }
    }

    /**
     * Whether a SpecialSymbolFilter was last requested. setSpecialSymbolFilter compares against
     * it.
     */
    protected boolean isFilter;

    public void setSpecialSymbolFilter(boolean boo) {
        if (isFilter == boo) {//避免频繁 赋值给setFilters(filters)
            return;//与上次不同时才赋值
        }
        isFilter = boo;
        InputFilter[] inputFilters = getFilters();
        boolean isFilter = this.isFilter;
        InputFilter[] filters;
        if (isFilter) {
            // Enabling appends a SpecialSymbolFilter after all current filters.
            filters = new InputFilter[inputFilters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                if (i == inputFilters.length) {
                    filters[i] = new SpecialSymbolFilter();
                } else {
                    filters[i] = inputFilters[i];
                }
            }
        } else {
            int location = -1;
            // Disabling finds the last SpecialSymbolFilter and copies the rest into an array one
            // shorter, so [A, S, B] becomes [A, B]. If none is found, the current array is reused
            // as is.
            for (int i = 0; i < inputFilters.length; i++) {
                if (inputFilters[i] instanceof SpecialSymbolFilter) {
                    location = i;
                }
            }
            filters = location < 0 ? inputFilters : new InputFilter[inputFilters.length - 1];
            for (int i = 0; location >= 0 && i < filters.length; i++) {
                if (i < location) {
                    filters[i] = inputFilters[i];
                } else {
                    filters[i] = inputFilters[i + 1];
                }
            }
        }
        // This goes through this class's setFilters, so any platform LengthFilter in the array is
        // converted as well.
        setFilters(filters);

    }

    private void initInputFilterByInputType(int inputType){
        InputFilter[] filtersO = getFilters();
        ArrayList<InputFilter> filters = new ArrayList<>(filtersO.length);
        // Existing number filters are removed first, so repeated calls such as those from
        // setInputType do not stack them.
        for (InputFilter aFilter : filtersO) {
            if (aFilter instanceof DecimalPlacesInputFilter ||
                    aFilter instanceof NumberInputFilter) {
                continue;
            }
            filters.add(aFilter);
        }

        if ((inputType & InputType.TYPE_CLASS_NUMBER) != 0) {
            try {
                filters.add(new NumberInputFilter());
                if ((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
                    filters.add(new DecimalPlacesInputFilter());
                }
            }finally {
                setFilters(filters.toArray(new InputFilter[0]));
            }
        }else {
            setFilters(filters.toArray(new InputFilter[0]));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Same wrapping rule as ButtonEx: a listener that is already an OnNoRepeatClickListener is
        // kept, and any other is wrapped.
        if (l instanceof OnNoRepeatClickListener) {
            super.setOnClickListener(l);
        } else {
            super.setOnClickListener(new OnNoRepeatClickListener(l));
        }
    }
}
