/*
 * Extends the generic list filter screen with a person picker and a looser date rule. The chosen
 * person's name is shown as text, and the account ID is carried in the same view's tag.
 * onSaveData() copies both into the filter options, and resetAll() clears both. The picker lists
 * people from the sale-put table and matches the current choice by key. The status choice list is
 * empty here, and a fully blank date range is accepted.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.list.JMLXLSB_ListFilterActivity;

public class JMLXLSBSH_ListFilterActivity extends JMLXLSB_ListFilterActivity {
    private JMLXLSBSH_ListFilterOptions mFilterOptions;

    /**
     * Leaving both dates blank is valid, meaning no date limit. Any other combination, including
     * only one blank date, goes to the base check.
     */
    @Override
    protected boolean checkSelectedDateIsInValid(String startDateTime,String endDateTime)
    {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(startDateTime) && TextUtils.isEmptyOrOnlyWhiteSpace(endDateTime))
        {
            return false;
        }
        return super.checkSelectedDateIsInValid(startDateTime, endDateTime);
    }

    /**
     * Returns an empty list, so this screen offers no status choices.
     */
    @Override
    protected ArrayList<KeyValueEntity> getCouldSelectedStatusList()
    {
        return new ArrayList<KeyValueEntity>();
    }

    /**
     * Lazily creates a review-specific options object.
     */
    @Override
    protected JMLXLSBSH_ListFilterOptions getFilterOptions() {
        if(this.mFilterOptions == null){
            this.mFilterOptions = new JMLXLSBSH_ListFilterOptions();
        }
        return this.mFilterOptions;
    }

    @Override
    protected void initView() {
        super.initView();
        this.getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(getFilterOptions().getPersonAccountName()));
        // The tag holds the person's account ID, the text only the display name; onSaveData() and
        // the picker both read the ID back from this tag.
        this.getTextView(R.id.txvPerson).setTag(getFilterOptions().getPersonAccountId());

        this.getTextView(R.id.txvPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPersonDialog();
            }
        });
    }

    @Override
    protected void onSaveData() {
        // The base fields are saved first, then the person name and ID are added to the same
        // options object.
        super.onSaveData();

        getFilterOptions().setPersonAccountName(TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getText()));
        // valueOfNoNull turns a cleared null tag into a non-null string before it is stored.
        getFilterOptions().setPersonAccountId(TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag()));
    }

    @Override
    protected void resetAll() {
        super.resetAll();
        getTextView(R.id.txvPerson).setText("");
        // The tag is cleared too, so no stale ID survives a reset.
        getTextView(R.id.txvPerson).setTag(null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.jml_xlsbsh_list_filter);
    }

    /**
     * Shows a single-choice list of people, preselecting the one whose key matches the ID in the
     * person view's tag.
     */
    private void showSelectPersonDialog() {
        List<KeyValueEntity> optionList = getFilterOptions().getPersonList();
        if (optionList.isEmpty()) {
            // With no people to choose from, the dialog is not opened and the current selection is
            // kept.
            ToastEx.showLong("可选择的人员列表为空!");
            return ;
        }
        // Only the key matters for preselection, since items are compared by key below; the
        // display value is left empty.
        KeyValueEntity selectedOption = new KeyValueEntity(TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag()),"");
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择", optionList, selectedOption, new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
            @Override
            public CharSequence onItemDisplay(KeyValueEntity item) {
                return item.getValue();
            }
        }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                // Both keys are made non-null before comparing, so a null key never throws.
                return TextUtils.valueOfNoNull(item1.getKey()).equals(TextUtils.valueOfNoNull(item2.getKey()));
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity data) {
                // A null selection clears both the name and the ID.
                if (data == null) {
                    getTextView(R.id.txvPerson).setText(null);
                    getTextView(R.id.txvPerson).setTag(null);
                } else {
                    getTextView(R.id.txvPerson).setText(data.getValue());
                    getTextView(R.id.txvPerson).setTag(data.getKey());
                }
            }
        });
    }
}
