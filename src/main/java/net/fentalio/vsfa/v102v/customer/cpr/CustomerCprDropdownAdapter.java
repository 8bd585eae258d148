/*
 * Runs the dropdown of a MultiAutoCompleteTextView that picks key/value options for a
 * CustomerCPREntity, either one value shown with radio marks or several shown with check marks.
 * setCurrentEntityOrCurrentView must be called first: it stores the view, entity and mode that
 * getView, onItemClick and showText all read. A click updates the entity's selection, then
 * showText rewrites the view's text from the entity, so the entity, not the view, holds the
 * selection. Filtering is turned off, so every option stays listed whatever is typed.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.MultiAutoCompleteTextView;

import java.lang.reflect.Method;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class CustomerCprDropdownAdapter extends BaseAdapterEx<KeyValueEntity> implements
    AdapterView.OnItemClickListener{
    private MultiAutoCompleteTextView mCurrentView;
    private CustomerCPREntity mCurrentEntity;
    private boolean isMultiChoice;
    public CustomerCprDropdownAdapter(Context context) {
        super(context, R.layout.work_kpi_item_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, KeyValueEntity data) {
        CheckedTextView view = (CheckedTextView) convertView;
        // The mark is set on every bind because isMultiChoice can change with each call to
        // setCurrentEntityOrCurrentView.
        view.setCheckMarkDrawable(isMultiChoice ? R.drawable.btn_check_selector : R.drawable.btn_radio_selector);
        boolean isChecked = false;
        // In multi mode a row is checked when its key matches any selected entry; the loop breaks
        // on the first match so a later mismatch cannot clear it, and an empty selection leaves it
        // unchecked.
        if(isMultiChoice){
            for(KeyValueEntity item :mCurrentEntity.getCheckBoxSelectedList()){
                isChecked =  data.getKey().equals(item.getKey());
                if (isChecked){
                    break;
                }
            }
        }else {
            // In single mode only the key of the entity's current value counts, so
            // getHadInputOrAddKeyValue is expected to return an entry here.
            isChecked = data.getKey().equals(mCurrentEntity.getHadInputOrAddKeyValue().getKey());
        }

        view.setChecked(isChecked);
        view.setText(data.getValue());

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        // Toggles the row at once; the entity update below decides the lasting state, which
        // getView reads on the next bind.
        checkedTextView.setChecked(!checkedTextView.isChecked());
        if(isMultiChoice){
            mCurrentEntity.setCheckBoxCheck((KeyValueEntity) parent.getItemAtPosition(position));
        }else {
            mCurrentEntity.setCustomerChecked((KeyValueEntity) parent.getItemAtPosition(position));
        }
        // Rewrites the text box after each pick so it matches the entity.
        showText();
    }

    public void setCurrentEntityOrCurrentView(CustomerCPREntity entity, MultiAutoCompleteTextView currentView, List<KeyValueEntity> entities,boolean isMultiChoice){
        mCurrentView = currentView;
        mCurrentEntity = entity;
        this.isMultiChoice = isMultiChoice;
        // 使用反射
        Method method;
        try {
            // When multi-choice, the dropdown is told not to close on completion, so several items
            // can be picked in one opening; any lookup or invocation failure is printed and
            // ignored.
            method = currentView.getClass().getMethod("setDropDownDismissedOnCompletion",new Class[]{boolean.class});

            method.invoke(currentView, new Object[]{!isMultiChoice});
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setOriginalItems(entities);
        showText();
    }

    private void showText(){
        try {
            if(isMultiChoice){
                // Joins the selected values with commas, then cuts at the last comma to drop the
                // trailing one: values A and B build "A,B," and the text becomes "A,B"; no
                // selection gives an empty text.
                StringBuffer stringBuffer = new StringBuffer();
                for(KeyValueEntity item :mCurrentEntity.getCheckBoxSelectedList()){
                    stringBuffer.append(item.getValue());
                    stringBuffer.append(",");
                }
                if(TextUtils.isEmpty(stringBuffer.toString())){
                    // The false argument sets the text without running the filter.
                    mCurrentView.setText("", false);
                }else {
                    int lastcommaIndex = stringBuffer.toString().lastIndexOf(",");
                    mCurrentView.setText(stringBuffer.toString().subSequence(0, lastcommaIndex), false);
                }
            }else {
                //测试话不要过滤要不然setText不起作用。
                mCurrentView.setText(mCurrentEntity.getHadInputOrAddKeyValue().getValue(),false);
            }
        }catch (Exception e){
            // Runs only if the two-argument setText threw: the same text is built again and set
            // with the one-argument setText.
            LogEx.e("setText(CharSequence text, boolean filter)果然报错了！",e);
            if(isMultiChoice){
                StringBuffer stringBuffer = new StringBuffer();
                for(KeyValueEntity item :mCurrentEntity.getCheckBoxSelectedList()){
                    stringBuffer.append(item.getValue());
                    stringBuffer.append(",");
                }
                if(TextUtils.isEmpty(stringBuffer.toString())){
                    mCurrentView.setText("");
                }else {
                    int lastcommaIndex = stringBuffer.toString().lastIndexOf(",");
                    mCurrentView.setText(stringBuffer.toString().subSequence(0, lastcommaIndex));
                }
            }else {
                mCurrentView.setText(mCurrentEntity.getHadInputOrAddKeyValue().getValue());
            }
        }
    }

    /**
     * Returns the source list unchanged, so typing never narrows the options.
     */
    @Override
    protected List<KeyValueEntity> performFiltering(List<KeyValueEntity> src, CharSequence getFilter, Object... params) {
        return src;
    }
}
