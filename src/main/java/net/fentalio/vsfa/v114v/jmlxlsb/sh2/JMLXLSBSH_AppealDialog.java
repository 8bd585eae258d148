/*
 * Lets a user file an appeal with a written reason against one sale-put record, whose ID the
 * static show() stores before the dialog is shown. Closing by button or by cancel() asks for
 * confirmation whenever the remark box holds non-blank text. Submitting needs a non-blank remark
 * and a second confirmation. Only then does onSave() build an appeal entity, save it locally,
 * queue it for upload and start the upload service before dismissing.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;

class JMLXLSBSH_AppealDialog extends BaseDialog {

    /**
     * ID of the sale-put record being appealed; it becomes the appeal's SalePutID in onSave().
     */
    private String mMS214Id;

    public JMLXLSBSH_AppealDialog(Context context)
    {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The ID is assigned before show() so it is set before onCreate() runs and before any save can
     * read it.
     */
    public static void show(Context context,String ms214id)
    {
        JMLXLSBSH_AppealDialog dialog = new JMLXLSBSH_AppealDialog(context);
        dialog.mMS214Id = ms214id;
        dialog.show();
    }

    /**
     * Discarding a typed reason needs confirmation; a blank or whitespace-only remark closes at
     * once.
     */
    @Override
    public void cancel()
    {
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(this.getTextView(R.id.edtRemark).getText()))
        {
            MessageUtils.showQuestionMessageBox(this.getContext(), R.string.info_ensure_exit, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the base cancel directly so the dialog closes without coming back
                    // through this override and asking again.
                    JMLXLSBSH_AppealDialog.super.cancel();
                }
            });
        }else
        {
            super.cancel();
        }
    }

    protected String getMS214Id()
    {
        return mMS214Id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.jml_xlsb_list_item_sh_detail_v191230_appeal);

        this.getView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMLXLSBSH_AppealDialog.this.cancel();
            }
        });
        // Both this button and btnClose go through cancel(), so each gets the same unsaved-remark
        // check.
        this.getView(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMLXLSBSH_AppealDialog.this.cancel();
            }
        });
        this.getView(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is read when the button is pressed, and converted to a non-null
                // String only after the user confirms.
                final CharSequence remark = JMLXLSBSH_AppealDialog.this.getTextView(R.id.edtRemark).getText();
                if(TextUtils.isEmptyOrOnlyWhiteSpace(remark))
                {
                    ToastEx.show("请输入原因说明");
                    return;
                }

                MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_to_confirm_no_pay,
                        R.string.label_No, null,
                        R.string.label_Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSave(TextUtils.valueOfNoNull(remark));
                            }
                        });
            }
        });
    }

    /**
     * Builds the appeal record: a fresh random UUID as TID, IsDelete "0", the last-logged-in
     * person as appellant and the inner clock's time as appeal date.
     */
    private void onSave(String remark) {

        MS299_SalePutAppealEntity appealEntity = new MS299_SalePutAppealEntity();
        appealEntity.setTID(RandomUtils.getRrandomUUID());
        appealEntity.setIsDelete("0");
        appealEntity.setSalePutID(getMS214Id());
        appealEntity.setAppealPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        appealEntity.setAppealDate(VSfaInnerClock.getCurrentDateTime4DB());
        appealEntity.setRemark(remark);
        new MS299_SalePutAppealEntity.DAO(mContext).save(appealEntity);
        // Registers the new row for upload under its TID and table name; the service started next
        // picks up pending uploads for that TID.
        SyncTaskManager.createUploadData(appealEntity.getTID(), "MS299_SalePutAppeal",appealEntity.getTID());
        SyncService.startUploadDataService(mContext, "TiChengJi", appealEntity.getTID());

        ToastEx.show("保存成功");
        // Uses dismiss() rather than cancel(), so the unsaved-remark confirmation is not shown
        // after a successful save.
        dismiss();
    }


}
