package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * Writes what is typed into a KPI input field into the KPI item it is bound to; an empty field
 * clears the item's value. One watcher stays with an item and is pointed at it on every bind.
 */
public class KpiTextWatcher implements TextWatcher {
    private KpiItemEntity mCurrentEntity;

    public void setCurrentEntity(KpiItemEntity entity) {
        mCurrentEntity = entity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mCurrentEntity == null) return;
        List<String> values = new ArrayList<>(1);
        if (s != null && s.length() > 0) {
            values.add(s.toString());
        }
        mCurrentEntity.setHadInputOrChoiceValues(values);
    }
}
