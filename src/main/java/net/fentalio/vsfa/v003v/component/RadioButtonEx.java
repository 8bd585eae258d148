/*
 * A RadioButton that appends a VSfaI18NTextFilter to its input filters once, from each constructor
 * and before any text is set, so the text it shows passes through that filter.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import net.fentalio.vsfa.v001v.common.VSfaI18NTextFilter;

public class RadioButtonEx  extends RadioButton
{
    //region 自动添加VSfaI18NTextFilter
    public RadioButtonEx(Context context)
    {
        super(context);
        initVSfaI18NTextFilter();
    }

    public RadioButtonEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initVSfaI18NTextFilter();
    }

    public RadioButtonEx(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initVSfaI18NTextFilter();
    }

    public RadioButtonEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVSfaI18NTextFilter();
    }

    /**
     * TextView's constructor can call setText before this initializer runs, so the flag may be
     * reset to false after the filter is added; the instanceof scan below then stops a second
     * filter from being added.
     */
    private boolean isInitVSfaI18NTextFilter = false;
    private void initVSfaI18NTextFilter()
    {
        if(isInitVSfaI18NTextFilter) {
            return;
        }
        InputFilter[] filters = getFilters();
        // Returns early if the filter is already present; the flag stays false in that case, so
        // later setText calls scan again.
        for(InputFilter invfFilter:filters){
            if(invfFilter instanceof VSfaI18NTextFilter) {
                return;
            }
        }
        final int newFiltersLength = filters.length + 1;
        InputFilter[] newFilters = new InputFilter[newFiltersLength];
        if(filters.length > 0){
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
        }
        // The filter is appended last, so any filters already set run before it.
        newFilters[newFiltersLength - 1] = new VSfaI18NTextFilter();
        setFilters(newFilters);
        isInitVSfaI18NTextFilter = true;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        // setText can run during super construction, before the constructor body, so the filter is
        // ensured here first.
        initVSfaI18NTextFilter();
        super.setText(text, type);
    }

    //endregion
}
