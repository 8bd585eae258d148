package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.MultiAutoCompleteTextView;

import java.lang.reflect.Method;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * CPR指标下拉选择（单选/多选）选项的适配器
 */
public class KpiDropdownAdapter extends BaseAdapterEx<String> implements AdapterView.OnItemClickListener {
    /**
     * These three fields are set together by setCurrentViewAndEntity, which must run before the
     * dropdown is shown or clicked.
     */
    private MultiAutoCompleteTextView mCurrentView;
    private KpiItemEntity mCurrentEntity;
    private boolean isMultiChoice;

    public KpiDropdownAdapter(Context context) {
        super(context, R.layout.work_kpi_item_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent, String data) {
        CheckedTextView ctv = (CheckedTextView) view;
        ctv.setText(data);
        // A checkbox mark is used for multiple choice and a radio mark for single choice; the
        // checked state comes from the entity's chosen values.
        ctv.setCheckMarkDrawable(isMultiChoice?R.drawable.btn_check_selector:R.drawable.btn_radio_selector);

        ctv.setChecked(mCurrentEntity!=null && mCurrentEntity.getHadInputOrChoiceValues().contains(data));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView textView = (CheckedTextView) view;
        // The row is toggled on screen first. The entity then adds or removes the value, and the
        // text field is rewritten from the entity's list.
        textView.setChecked(!textView.isChecked());
        mCurrentEntity.setHadInputOrAddOrRemoveChoiceValue((String)parent.getItemAtPosition(position));
        showText();
    }

    public void setCurrentViewAndEntity(MultiAutoCompleteTextView currentView,KpiItemEntity currentEntity, boolean isMultiChoice) {
        mCurrentView = currentView;
        mCurrentEntity = currentEntity;
        this.isMultiChoice = isMultiChoice;
        try {
            //public void setDropDownDismissedOnCompletion (boolean dismiss)
            //When this is true, text filtering will be stopped when the user preforms an item selection
            // from the drop down list. When this is false, text filtering will continue to happen to the
            // last set filtering text until the user preforms an edit.
            Method setDropDownDismissedOnCompletion = mCurrentView.getClass().getMethod("setDropDownDismissedOnCompletion", boolean.class);
            // Multiple choice passes false so the dropdown stays open between picks, and single
            // choice passes true. Any reflection failure is printed and ignored.
            setDropDownDismissedOnCompletion.invoke(mCurrentView,!this.isMultiChoice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The choices are taken from the entity each time the view is bound, so one adapter can
        // serve different KPI fields.
        super.setOriginalItems(currentEntity.getChoiceArray());
        showText();
    }

    private void showText() {
        try {
            // Values are joined with a comma and two spaces, for example ["A","B"] becomes "A,
            // B". Passing false means setting the text doesn't start filtering. If that call
            // throws, the plain setText is used instead.
            mCurrentView.setText(TextUtils.join(",  ",mCurrentEntity.getHadInputOrChoiceValues()), false);
        } catch (Exception e) {
            LogEx.e("setText(CharSequence text, boolean filter)果然报错了！", e);
            mCurrentView.setText(TextUtils.join(",  ",mCurrentEntity.getHadInputOrChoiceValues()));
        }
    }

    @Override
    protected List<String> performFiltering(List<String> originalItems, CharSequence constraintString, Object... params) {
        // The full option list is returned whatever the typed text, so the field's own text never
        // narrows the choices.
        return originalItems;//避免筛选
    }

}
