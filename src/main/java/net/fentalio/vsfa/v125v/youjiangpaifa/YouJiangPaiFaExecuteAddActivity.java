/*
 * Screen for entering one execution record. On load it reveals the section that matches the
 * model's mode. Save copies the amount field and both photo grids into the model, validates them,
 * asks for confirmation, then posts online. A successful save returns RESULT_OK. Leaving through
 * the back confirmation returns RESULT_FIRST_USER, which the list screen ignores because it acts
 * only on RESULT_OK.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;

public class YouJiangPaiFaExecuteAddActivity extends VSfaBaseActivity3<YouJiangPaiFaExecuteAddModel> {


    /**
     * Looks up the photo grid fragment hosted in the given container. The cast assumes whatever
     * sits there is a PhotoTakerGridViewFragment.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment(int fragmentContainerResId) {
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(fragmentContainerResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.youjiangpaifa_exe;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                YouJiangPaiFaExecuteAddActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(String.format("%s执行", getString(R.string.title_youjiangpaifa)));
        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onSaveClick();
            }
        });
    }

    /**
     * Back always goes through a yes/no prompt. Only the Yes button sets RESULT_FIRST_USER and
     * finishes; No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }


    /**
     * Each of the three sections is revealed for one mode; any other mode leaves them as the
     * layout defines them. Mode 3 also fills the remark text with the audit summary built by the
     * model.
     */
    @Override
    public void onModelReady() {
        if (getDataModel() == null) {
            return;
        }
        switch (getDataModel().getMode()) {
            case 1:
                getView(R.id.layoutInfo1).setVisibility(View.VISIBLE);
                break;
            case 2:
                getView(R.id.layoutInfo2).setVisibility(View.VISIBLE);
                break;
            case 3:
                getView(R.id.layoutInfo3).setVisibility(View.VISIBLE);
                getTextView(R.id.txvRemark).setText(getDataModel().getDisplayAuditResult());
                break;
        }
    }

    /**
     * Runs only after validation and confirmation. The success callback closes the screen with
     * RESULT_OK so the caller can react. A failure keeps the screen open and shows the exception
     * message, so the user can try again.
     */
    private void onSave() {
        getDataModel().saveOnline(mContext, new Runnable() {
                    @Override
                    public void run() {
                        ToastEx.show("保存成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                , new Runnable1<Exception>() {
                    @Override
                    public void run(Exception e) {
                        MessageUtils.showErrorMessageBox(mContext, "保存时出现未知异常", e.getMessage(), false);
                    }
                });
    }

    /**
     * Returns true when the model's check produced a non-blank message, which is shown as a long
     * toast. A null or whitespace-only result means the input passed.
     */
    private boolean onSaveAndCheckIsHadError() {
        onSaveAndSaveData2Model();
        String checkResultTextIfError = getDataModel().check();
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(checkResultTextIfError)) {
            ToastEx.showLong(checkResultTextIfError);
            return true;
        }
        return false;
    }

    /**
     * All three inputs are copied whatever the mode, so the model always sees the current screen
     * state. check and saveOnline then decide which of them matter.
     */
    private void onSaveAndSaveData2Model() {
        getDataModel().setSendAmount(Utils.obj2int(getEditText(R.id.edtAmount)));
        getDataModel().setTiaoMaJinDianPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto1).getTakedPhotoList());
        getDataModel().setPaiFaHuoDongPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto2).getTakedPhotoList());
    }

    private void onSaveClick() {
        // Clicks that arrive while the activity is closing are dropped.
        if (isFinishing()) return;
        // The && short-circuits, so with no model yet the validation, which writes into the model,
        // is skipped and nothing happens.
        if (getDataModel() != null
                && !onSaveAndCheckIsHadError()
        ) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.label_save)
                    .setCancelable(true)
                    .setMessage("确认保存执行结果？")
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSave();
                        }
                    })
                    .create().show();
        }
    }
}
