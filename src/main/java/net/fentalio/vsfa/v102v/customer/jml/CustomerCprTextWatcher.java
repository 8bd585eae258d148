package net.fentalio.vsfa.v102v.customer.jml;

import net.fentalio.vsfa.v102v.customer.cpr.CustomerAddOrEditMode;

/**
 * 客户资料输入框的监听：把输入的值写回当前字段（jml 的字段类型）
 */
public class CustomerCprTextWatcher extends net.fentalio.vsfa.v102v.customer.cpr.CustomerCprTextWatcher {
    private CM11_BasiceDataConfigEntity mCurrentEntity;

    public void setCurrentEntity(CM11_BasiceDataConfigEntity entity, CustomerAddOrEditMode addOrEditMode) {
        mCurrentEntity = entity;
        mAddOrEditMode = addOrEditMode;
    }

    @Override
    protected void write(String value) {
        if (mCurrentEntity == null) return;
        mCurrentEntity.setHadInputOrAddOrRemoveChoiceValue(value, mAddOrEditMode);
    }
}
