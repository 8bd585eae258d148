/*
 * Detail screen for reviewing one sale-put record, built on the generic detail activity with its
 * own layout and title. The pass and reject buttons appear only when the status key passed in the
 * intent is "01". Each calls the audit web API with the record's TID and true or false. On
 * completion it returns RESULT_OK and closes, so the list that opened it gets its
 * REQUEST_CODE_EDIT result. The submitting person's name is loaded from the local table by the
 * record's ID.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v114v.jmlxlsb.list2.JMLXLSB_ListItemDetailActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs.JMLXLSBSH_WebApi;

public class JMLXLSBSH_ListItemDetailActivity extends JMLXLSB_ListItemDetailActivity {
    public static final String INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY = "主表ID对应的状态KEY";

    /**
     * Returns the status key from the intent, made non-null, so a missing extra fails the "01"
     * test and hides both buttons.
     */
    protected String getEditMs214StatusKey()
    {
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_MS214_STATUS_KEY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getString(R.string.label_work_jml_tcsh), getSelectedOrgName()));
        Button btnXlsbsh = (Button)this.findViewById(R.id.BtnRRight1);
        btnXlsbsh.setVisibility("01".equals(getEditMs214StatusKey()) ? View.VISIBLE : View.GONE);
        btnXlsbsh.setText(R.string.label_text_Pass);
        btnXlsbsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true approves the record; the Runnable runs only after the API call
                // completes and then ends the screen with RESULT_OK.
                JMLXLSBSH_WebApi.invokeApiJinMaiLangSalePutAudit(mContext, mMS214SalePutEntity.getTID(), true, new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
        Button btnXlsbshCancel = (Button)this.findViewById(R.id.BtnRRight2);
        btnXlsbshCancel.setVisibility("01".equals(getEditMs214StatusKey()) ? View.VISIBLE : View.GONE);
        btnXlsbshCancel.setText(R.string.label_text_NoPass);
        btnXlsbshCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same audit call with false, which rejects the record.
                JMLXLSBSH_WebApi.invokeApiJinMaiLangSalePutAudit(mContext, mMS214SalePutEntity.getTID(), false, new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });
        // Looks up the person name by the edited record's ID; a missing row shows an empty string
        // through valueOfNoNull.
        getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT PutPersonName FROM MS214_SalePut WHERE TID = ?1",
                new String[]{getEditMs214Id()})));
    }

    /**
     * Always inflates the review detail layout, replacing whatever layout ID the base class
     * requests.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.jml_xlsb_list_item_sh_detail_v191230);
    }

}
