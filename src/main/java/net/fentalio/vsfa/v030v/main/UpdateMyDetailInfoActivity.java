package net.fentalio.vsfa.v030v.main;

import android.os.Bundle;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * Edits the user's own MS02_Person row (nickname, phone, e-mail), saves it and uploads it.
 */
public class UpdateMyDetailInfoActivity extends VSfaBaseActivity implements View.OnClickListener {
    private MS02_PersonEntity mPersonEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPersonEntity = new MS02_PersonEntity.Dao(this).getPersonEntity(VSfaConfig.getLastLoginEntity().getPersonID());
        if (mPersonEntity == null) {
            ToastEx.makeTextAndShowLong("员工档案数据不存在，请联系管理员");
            finish();
            return;
        }
        setContentView(R.layout.update_mydetailinfo);
        getTextView(R.id.txvTitle).setText(R.string.label_selfinfo);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        getButton(R.id.btnRight).setText(R.string.label_save);
        findViewById(R.id.btnRight).setOnClickListener(this);
        getTextView(R.id.txvPersonName).setText(mPersonEntity.getPersonName());
        getEditText(R.id.edtNiceName).setText(mPersonEntity.getNiceName());
        getEditText(R.id.edtPhone).setText(mPersonEntity.getPhone());
        getEditText(R.id.edtEmail).setText(mPersonEntity.getEmail());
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
        String phone = getEditText(R.id.edtPhone).getText().toString().trim();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(phone)) {
            ToastEx.show(R.string.info_must_add);
            return;
        }
        mPersonEntity.setNiceName(getEditText(R.id.edtNiceName).getText().toString().trim());
        mPersonEntity.setPhone(phone);
        mPersonEntity.setEmail(getEditText(R.id.edtEmail).getText().toString().trim());
        new MS02_PersonEntity.Dao(this).save(mPersonEntity);
        String batchId = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(batchId, MS02_Person_Entity.Dao.table_name, mPersonEntity.getTID());
        SyncService.startUploadDataService(mContext, "PersonAccount", batchId);
        ToastEx.show(R.string.info_save_success);
        setResult(RESULT_OK);
        finish();
    }
}
