/*
 * Text view that makes sure a VSfaI18NTextFilter sits among its input filters. It adds the filter
 * from every constructor and again before each setText, and skips this in the layout editor.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import net.fentalio.vsfa.v001v.common.VSfaI18NTextFilter;

public class TextViewEx extends net.fentalio.framework.widget.TextViewEx {
    public TextViewEx(Context context) {
        super(context);
        initVSfaI18NTextFilter();
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVSfaI18NTextFilter();
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVSfaI18NTextFilter();
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVSfaI18NTextFilter();
    }

    /**
     * Field initializers run after the superclass constructor. A setText call made from inside
     * that constructor can set this flag, which is then reset to false, so the instanceof scan
     * below keeps the filter from being added twice.
     */
    private boolean isInitVSfaI18NTextFilter = false;
    private void initVSfaI18NTextFilter() {
        if(isInEditMode())return;
        if(isInitVSfaI18NTextFilter)return;
        boolean isNeedInitVSfaI18NTextFilter = true;
        InputFilter[] oldFilter = this.getFilters();
        for(InputFilter item :oldFilter){
            if(item instanceof VSfaI18NTextFilter){
                isNeedInitVSfaI18NTextFilter = false;
                break;
            }
        }
        // Existing filters keep their order and the new filter is appended last. For example, two
        // existing filters give an array of three, with the new filter at index 2.
        if(isNeedInitVSfaI18NTextFilter){
            InputFilter[] newFilter = new InputFilter[oldFilter.length+1];
            if(oldFilter.length>0) System.arraycopy(oldFilter,0,newFilter,0, oldFilter.length);
            newFilter[newFilter.length-1] = new VSfaI18NTextFilter();
            this.setFilters(newFilter);
            isInitVSfaI18NTextFilter = true;
        }
    }

    /**
     * Installing the filter here also covers text that is set before this class's constructor body
     * has run.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        initVSfaI18NTextFilter();
        super.setText(text, type);
    }
}
