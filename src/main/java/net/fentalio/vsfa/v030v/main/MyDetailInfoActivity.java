/*
 * Shows the logged-in user's profile. onCreate loads the account by the login entity's account ID
 * and then the person record by the account's person ID, and ends the screen with a long toast if
 * either record is missing. onResumeNow reads the person record again and fills in the name,
 * phone, organization path, nickname, email and head image. If the head image file is not on local
 * storage, a receiver is registered and a download is started; the receiver redraws the image when
 * it is notified, and onDestroy asks the download service to unregister receivers for this
 * activity. Buttons go back, open the edit screen or start a password change, the QR row opens a
 * web page, and the identity-verification row shows the first entry of a list that loads
 * asynchronously.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationListActivity;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;

/**
 * One onClick serves the back, edit and password buttons and dispatches on the view ID; the QR and
 * identity rows use their own listeners.
 */
public class MyDetailInfoActivity extends VSfaBaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; onResumeNow uses its person ID to read the person record again.
     */
    private AccountEntity accountEntity;
    /**
     * Read again on every resume, so edits saved in the update screen appear when the user
     * returns.
     */
    private MS02_PersonEntity personEntity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK carries no photo selection, so the current head image
        // stays.
        if (resultCode != RESULT_OK) return;
        PhotoPanelArgs selectedArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
        // Only the first returned photo is drawn, using its original file path; a null or empty
        // list leaves the view unchanged.
        if (selectedArgs.PhotoList != null && !selectedArgs.PhotoList.isEmpty()) {
            ImageUtils.setImageViewBitmap(findViewById(R.id.im_mydetal_head), selectedArgs.PhotoList.get(0).getOriginalPath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                this.startActivity(new Intent(this, UpdateMyDetailInfoActivity.class));
                break;
            case R.id.btnUpdatePassword:
                // The password screen is keyed by the last user name stored in VSfaConfig, not by
                // a field of the loaded account.
                ChangePasswordActivity.start(VSfaConfig.getLastUserName());
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountEntity.Dao accountEntityDao = new AccountEntity.Dao(this);
        // Looked up before setContentView, so a missing account closes the screen before any
        // layout or listener exists.
        accountEntity = accountEntityDao.getAccount(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        if (accountEntity == null) {
            ToastEx.makeTextAndShowLong("账户数据不存在，请联系管理员");
            finish();
            // The return skips the layout and listener setup below, because finish() alone does
            // not stop this method.
            return;
        }
        MS02_PersonEntity.Dao personEntityDao = new MS02_PersonEntity.Dao(this);
        personEntity = personEntityDao.getPersonEntity(accountEntity.getPersonID());
        if (personEntity == null) {
            ToastEx.makeTextAndShowLong("员工档案数据不存在，请联系管理员");
            finish();
            return;
        }
        // Content is set only after both records are found; the findViewById calls here and in
        // onResumeNow depend on this layout.
        setContentView(R.layout.mydetailinfo); // 设置主画面

        // 返回按钮
        findViewById(R.id.btnLeft).setOnClickListener(this);

        // 界面名称
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_selfinfo);
        ((TextView) findViewById(R.id.btnRight)).setText(R.string.label_update);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
        findViewById(R.id.layoutQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // Passes the URL built by QRCode.getURL4MyInfo with an empty title, and sets each
                // of the three named boolean extras to false.
                intent.putExtra("url", QRCode.getURL4MyInfo());
                intent.putExtra("title", "");
                intent.putExtra("是否启用全屏", false);
                intent.putExtra("是否隐藏标题栏", false);
                intent.putExtra("是否使用横屏显示", false);
                MyDetailInfoActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver from onResumeNow does not outlive
        // the activity.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResumeNow() {
        // This guard only skips the reload; the field updates below still read accountEntity and
        // personEntity.
        if (accountEntity != null) {
            MS02_PersonEntity.Dao personEntityDao = new MS02_PersonEntity.Dao(this);
            personEntity = personEntityDao.getPersonEntity(accountEntity.getPersonID());
            if (personEntity == null) {
                ToastEx.makeTextAndShowLong("员工档案数据不存在，请联系管理员");
                finish();
                return;
            }
        }
        ((TextView) findViewById(R.id.tv_accountName)).setText(accountEntity.getAccountName());
        ((TextView) findViewById(R.id.tv_detail_phone)).setText(personEntity.getPhone());
        ((TextView) findViewById(R.id.txvOrgName)).setText(MS03_OrganizationEntity.DAO.getFullTreeNodePathDisplayString(VSfaConfig.getLastLoginEntity().getOrgID()));
        ((TextView) findViewById(R.id.txvNiceName)).setText(personEntity.getNiceName());
        ((TextView) findViewById(R.id.tv_personName)).setText(personEntity.getPersonName());
        ((TextView) findViewById(R.id.txvEmail)).setText(personEntity.getEmail());
        // 图片显示：头像
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(personEntity.getHeadImage())) {
            // The stored head image name resolves to a file under VSfaConfig's image location, and
            // a file that exists is drawn at once.
            File file = VSfaConfig.getImageSDFile(personEntity.getHeadImage());
            if (file.exists()) {
                ImageUtils.setImageViewBitmap(findViewById(R.id.im_mydetal_head), file.getAbsolutePath());
            } else {
                // The receiver is registered before the download starts so it is in place when the
                // download broadcasts.
                SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Reads personEntity when the broadcast arrives, so it resolves the path
                        // of the most recently loaded record.
                        ImageUtils.setImageViewBitmap(getImageView(R.id.im_mydetal_head), VSfaConfig.getImageSDFile(personEntity.getHeadImage()).getAbsolutePath());
                    }
                });
                SyncServiceDwonCustomerImage.startDownloadImage(this, personEntity.getHeadImage());
            }
        }
        // A null or empty list gives blank text and the no-ID-card icon; otherwise the first
        // entry's value and the has-ID-card icon are shown, always with a right arrow.
        TS115_IdentityVerificationEntity.DAO.getIdCardList(mContext, new Runnable1<List<KeyValueEntity>>() {
            @Override
            public void run(List<KeyValueEntity> list) {
                getTextView(R.id.txvApprovalPersonName).setText(list == null || list.isEmpty() ? "" : list.get(0).getValue());
                getTextView(R.id.txvApprovalPersonName).setCompoundDrawablesWithIntrinsicBounds(
                        list == null || list.isEmpty() ? R.drawable.ic_idcard_no : R.drawable.ic_idcard_had
                        , 0
                        , R.drawable.ic_right_indicator
                        , 0);
                ((View) getTextView(R.id.txvApprovalPersonName).getParent()).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, IdentityVerificationListActivity.class));
                    }
                }));
            }
        });
    }
}
