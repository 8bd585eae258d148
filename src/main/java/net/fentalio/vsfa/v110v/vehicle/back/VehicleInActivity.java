/*
 * Runs the vehicle return screen on top of the inherited vehicle-out flow, overriding its checks,
 * server call, title, widgets and photo type. checkIsOk() allows the return only when no customer
 * visit is in progress, the vehicle status key is "02" and no upload tasks are pending. excute()
 * sends the request to the InConfirm interface, whose reply arrives in
 * onAsyncGetInterfaceCompleted(). On success the local vehicle status is set to "01", the delivery
 * task ID is cleared and the photo at picPath is queued for upload.
 */
package net.fentalio.vsfa.v110v.vehicle.back;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncTaskManagerActivity;
import net.fentalio.vsfa.v110v.vehicle.depart.VehicleOutActivity;

/**
 * 还车
 */


public class VehicleInActivity extends VehicleOutActivity {

    @Override
    protected boolean checkIsOk() {
        // An unfinished visit closes the screen, while the status failure below only warns and
        // leaves it open.
        if (VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Deliviry_not_finish));
            finish();
            return false;
        }
        VehicleEntity.VehicleDao dao = new VehicleEntity.VehicleDao(this);
        String statusKey = dao.getVehicleStatusKey();
        if (!"02".equals(statusKey)) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_info_Not_out));
            return false;
        }
        if (VSfaConfig.hasUnUploadedTask()) {
            // The dialog cannot be cancelled, so the only way out is to the sync task list, and
            // this screen closes.
            new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(R.string.label_Info_local_data_exit_message)
                    .setPositiveButton(R.string.label_Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(VehicleInActivity.this, SyncTaskManagerActivity.class));
                            finish();
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    @Override
    protected void excute(ReqgetVehcilePlan request) {
        // The reply is parsed as VehicleOutOrInInfoPanel and delivered to
        // onAsyncGetInterfaceCompleted() on this activity.
        AsyncGetInterface<?> async = new AsyncGetInterface<>(this, "VehicleCall.VehicleInOrOut.InConfirm", request, this, VehicleOutOrInInfoPanel.class);
        async.execute();
    }

    @Override
    protected void initTitle() {
        ((TextView) findViewById(R.id.txvTitle)).setText(TextUtils.getString(R.string.title_BackNow, TextUtils.valueOfNoNull(getVehicleName())));
    }

    @Override
    protected void initWidget(){
        super.initWidget();
        View txvVehicleOutPartnerList = getView(R.id.txvVehicleOutPartnerList);
        // Hides the whole parent container of the partner list, not only the text view, so the
        // partner section is absent on return.
        View AdditionalLayout = (View)txvVehicleOutPartnerList.getParent();
        AdditionalLayout.setVisibility(View.GONE);
    }

    @Override
    protected String getPhotoType() {
        return "06";
    }

    @Override
    public void onAsyncGetInterfaceCompleted(VehicleOutOrInInfoPanel result) throws Exception {
        if (result == null) {
            ToastEx.makeTextAndShowLong( R.string.label_Net_error_info_message);
            // Cancel closes the screen; retry calls Confirm() again.
            MessageUtils.showMessageBox(this, -1, -1, R.string.label_Net_error_info_message, R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, R.string.label_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Confirm();
                }
            });
        } else if (!result.isResultHadError()) {
            ToastEx.show(getString(R.string.label_Submitted_successfully));
            // With no WHERE clause every row in MS09_Vehicle gets status "01"; checkIsOk() then
            // refuses another return until the status is "02" again.
            DBHelper.execSQL("UPDATE MS09_Vehicle SET StatusKey = '01'", new Object[0]);
            VSfaConfig.setDeliveryTaskID("");
            // 还车时上传照片
            String uuid = RandomUtils.getRrandomUUID();
            // The upload record is created under the fresh UUID before the service is started with
            // that same UUID.
            SyncTaskManager.createUploadImage(uuid, picPath);
            SyncService.startUploadImageService(this, "VehicleBackOutPhoto", uuid);
            finish();
        } else {
            MessageUtils.showErrorMessageBox(this, "", result.Message, true);
        }
    }
}
