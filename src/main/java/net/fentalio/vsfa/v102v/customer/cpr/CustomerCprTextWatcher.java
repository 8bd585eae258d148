package net.fentalio.vsfa.v102v.customer.cpr;

import android.text.Editable;
import android.text.TextWatcher;

import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;

/**
 * 客户资料输入框的监听：把输入的值写回当前字段
 */
public class CustomerCprTextWatcher implements TextWatcher {
    private CM11_BasiceDataConfigEntity mCurrentEntity;
    protected CustomerAddOrEditMode mAddOrEditMode;

    public void setCurrentEntity(CM11_BasiceDataConfigEntity entity, CustomerAddOrEditMode addOrEditMode) {
        mCurrentEntity = entity;
        mAddOrEditMode = addOrEditMode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        write(s.toString());
    }

    /** Writes the typed value back; the jml watcher writes to its own entity type. */
    protected void write(String value) {
        if (mCurrentEntity == null) return;
        mCurrentEntity.setHadInputOrAddOrRemoveChoiceValue(value, mAddOrEditMode);
    }
}
