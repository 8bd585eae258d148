package net.fentalio.vsfa.v102v.customer.jml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.MultiAutoCompleteTextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;

/**
 * 客户资料单选/多选字段的下拉列表，选中项记在当前字段里
 */
public class CustomerCprDropdownAdapter extends BaseAdapterEx<KeyValueEntity> implements
        AdapterView.OnItemClickListener {
    private MultiAutoCompleteTextView mCurrentView;
    private CM11_BasiceDataConfigEntity mCurrentEntity;
    private boolean isMultiChoice;

    public CustomerCprDropdownAdapter(Context context) {
        super(context, R.layout.work_kpi_item_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, KeyValueEntity data) {
        CheckedTextView view = (CheckedTextView) convertView;
        view.setCheckMarkDrawable(isMultiChoice ? R.drawable.btn_check_selector : R.drawable.btn_radio_selector);
        boolean isChecked = false;
        for (KeyValueEntity item : mCurrentEntity.getMultiChoiceKeyValueEntity()) {
            if (data.getKey().equals(item.getKey())) {
                isChecked = true;
                break;
            }
        }
        view.setChecked(isChecked);
        view.setText(data.getValue());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.setChecked(!checkedTextView.isChecked());
        if (isMultiChoice) {
            mCurrentEntity.setCheckBoxCheck((KeyValueEntity) parent.getItemAtPosition(position));
        } else {
            mCurrentEntity.setCustomerChecked((KeyValueEntity) parent.getItemAtPosition(position));
        }
        showText();
    }

    public void setCurrentEntityOrCurrentView(CM11_BasiceDataConfigEntity entity, MultiAutoCompleteTextView currentView, List<KeyValueEntity> entities, boolean isMultiChoice) {
        mCurrentView = currentView;
        mCurrentEntity = entity;
        this.isMultiChoice = isMultiChoice;
        currentView.setDropDownDismissedOnCompletion(!isMultiChoice);
        super.setOriginalItems(entities);
        showText();
    }

    private void showText() {
        StringBuilder text = new StringBuilder();
        for (KeyValueEntity item : mCurrentEntity.getMultiChoiceKeyValueEntity()) {
            if (text.length() > 0) text.append(",");
            text.append(item.getValue());
        }
        mCurrentView.setText(text.toString(), false);
    }

    @Override
    protected List<KeyValueEntity> performFiltering(List<KeyValueEntity> src, CharSequence getFilter, Object... params) {
        return src;
    }
}
