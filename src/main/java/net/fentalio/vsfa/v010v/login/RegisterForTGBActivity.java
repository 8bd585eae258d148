package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * TGB build only: after login, the promoter working on this account today registers name, phone
 * and ID card (MS296_PromotionsPersonInfo, once a day). Other builds skip it.
 */
public class RegisterForTGBActivity extends VSfaBaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        if (!BuildConfig.IS_DEV_FOR_BX_TGB) return;
        if (new MS296_PromotionsPersonInfoEntity.DAO(context).getTodayInfo() != null) return;
        context.startActivity(new Intent(context, RegisterForTGBActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_for_tgb);
        getTextView(R.id.txvTitle).setText(R.string.label_user_register);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        getButton(R.id.btnRight).setText(R.string.label_save);
        findViewById(R.id.btnRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                save();
                break;
        }
    }

    private void save() {
        String name = getEditText(R.id.edtPersonName).getText().toString().trim();
        String phone = getEditText(R.id.edtPersonPhone).getText().toString().trim();
        String idCard = getEditText(R.id.edtPersonIDCardNumber).getText().toString().trim();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(name) || TextUtils.isEmptyOrOnlyWhiteSpace(phone)) {
            ToastEx.show(R.string.info_must_add);
            return;
        }
        MS296_PromotionsPersonInfoEntity entity = new MS296_PromotionsPersonInfoEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setPersonName(name);
        entity.setPersonPhone(phone);
        entity.setPersonIDCardNumber(idCard);
        entity.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        new MS296_PromotionsPersonInfoEntity.DAO(this).save(entity);
        String batchId = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(batchId, MS296_PromotionsPersonInfoEntity.TABLE_NAME, entity.getTID());
        SyncService.startUploadDataService(this, "PromotionsPersonInfo", batchId);
        ToastEx.show(R.string.info_register_success);
        setResult(RESULT_OK);
        finish();
    }
}
