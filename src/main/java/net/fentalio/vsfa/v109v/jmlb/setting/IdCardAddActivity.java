/*
 * Lets the logged-in person edit their name and ID card number, starting from the values in the
 * locally stored person record. A save click runs local input checks, then a network check, then
 * an asynchronous server validation, and only on server success updates the record, queues it for
 * upload and finishes with the new values as the result. The nested listener is the caller's side
 * of that exchange and turns the returned result into a success or failure callback.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;

public class IdCardAddActivity extends VSfaBaseActivity{

    /**
     * These two keys are written into the result in onSave and read back by
     * OnActivityResultListener, so both sides must use the same constants.
     */
    public static final String EXTRA_KEY_STR_ID_CARD_NAME = "IdCardName";
    public static final String EXTRA_KEY_STR_ID_CARD_NUMBER = "IdCardNumber";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("身份验证");
        getTextView(R.id.btnRight).setText("保存");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        // The fields are prefilled from the stored record of the last logged-in person, not from
        // any extras of the launching intent.
        MS02_PersonEntity lastLoginEntity = new MS02_PersonEntity.Dao(this).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        getTextView(R.id.edtPersonName).setText(lastLoginEntity.getPersonName().trim());
        getTextView(R.id.edtIdCardNumber).setText(lastLoginEntity.getIDCard().trim());
    }

    private void onSave() {
        String personName = getPersonName();
        String idCardNumber = getIdCardNumber();

        MS02_PersonEntity.Dao dao = new MS02_PersonEntity.Dao(this);
        // The record is reloaded and only its name and ID card are overwritten, so its other
        // stored fields are saved unchanged.
        MS02_PersonEntity entity = dao.getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setPersonName(personName);
        entity.setIDCard(idCardNumber);
        dao.save(entity);
        // The same new GUID is passed to the upload task for this record's TID and to the upload
        // service start, linking the two calls.
        String guid = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(guid, "MS02_Person", entity.getTID());
        SyncService.startUploadDataService(mContext, "PersonAccount", guid);

        // Copying the launching intent keeps any extras it carried and adds the two saved values
        // to them.
        Intent intent = new Intent(getIntent());
        intent.putExtra(EXTRA_KEY_STR_ID_CARD_NAME, personName);
        intent.putExtra(EXTRA_KEY_STR_ID_CARD_NUMBER, idCardNumber);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private String getIdCardNumber() {
        // Upper-casing means lower-case letters are validated, sent and stored in upper case, e.g.
        // "ab1" becomes "AB1".
        return TextUtils.valueOfNoNull(getTextView(R.id.edtIdCardNumber).getText()).toUpperCase().trim();
    }

    private String getPersonName() {
        return TextUtils.valueOfNoNull(getTextView(R.id.edtPersonName).getText()).trim();
    }

    private void onSaveClick() {
        // Local checks run first, and onSave is reached only from the server success callback, so
        // nothing is stored when input is invalid, there is no network or the request fails.
        if(onSaveClick_checkIsInvalidInput())return;
        onSaveClick_checkIsOkOnline(new Runnable() {
            @Override
            public void run() {
                onSave();
            }
        });
    }

    // Validates the name and ID number with the server before running onSuccess
    private void onSaveClick_checkIsOkOnline(final Runnable onSuccess) {
        // Without a network the method logs, shows a toast and returns without calling onSuccess,
        // so the click ends there.
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(getClass().getSimpleName(), "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }

        // The fields are read again here, and onSave reads them once more when the callback runs.
        String personName = getPersonName();
        String idCardNumber = getIdCardNumber();

        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("Contract.IdentityManage.PersonValid")
                .addRequestParams("IDCardName", personName)
                .addRequestParams("IDCardNumber", idCardNumber)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception error) {
                        // On error the message is shown in a dialog and onSuccess is not run,
                        // leaving the user on this screen.
                        MessageUtils.showOkMessageBox(mContext, "", error.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse4ContractSign>() {
                    @Override
                    public void onRequestSuccess(ApiResponse4ContractSign result) {
                        // The response content is not inspected; any success callback triggers the
                        // save.
                        onSuccess.run();
                    }
                })
                .requestAsyncWithDialog(mContext, ApiResponse4ContractSign.class);
    }

    /**
     * Returns true when the save must stop; checks run in order empty name, empty number, then
     * number format, and the first failing one shows its toast and returns.
     */
    private boolean onSaveClick_checkIsInvalidInput() {
        String personName = getPersonName();
        String idCardNumber = getIdCardNumber();
        if(TextUtils.isEmptyOrOnlyWhiteSpace(personName)){
            ToastEx.show("请输入姓名");
            return true;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(idCardNumber)){
            ToastEx.show("请输入身份证号");
            return true;
        }
        if (!CheckUtils.isIDCardNumber(idCardNumber)) {
            ToastEx.show("请输入正确的身份证号");
            return true;
        }
        return false;
    }

    public abstract static class OnActivityResultListener implements AvoidOnActivityResultListener {
        @Override
        public void onActivityResult(int resultCode, Intent data) {
            // A back press gives no RESULT_OK, so it reaches onFailed, as does a result whose ID
            // number extra is missing or blank.
            if(data == null || resultCode != Activity.RESULT_OK || TextUtils.isEmptyOrOnlyWhiteSpace(data.getStringExtra(EXTRA_KEY_STR_ID_CARD_NUMBER))){
                onFailed();
            }else{
                onIdCardAddedSuccess();
            }
        }

        public abstract void onFailed();

        public abstract void onIdCardAddedSuccess();
    }
}
