/*
 * Fetches the current vehicle record from the "VehicleCall.VSFAData.GetVehicle" endpoint, saves it
 * locally, and reports the outcome through two abstract callbacks that subclasses implement. A
 * build flag combined with the logged-in account's dual-server setting can block the request
 * before it starts. A successful response may carry the vehicle as a JSON string, which is parsed
 * into a DeliveryVehicleEntity and saved before loadSucceed runs.
 */
package net.fentalio.vsfa.v110v.vehicle.depart;

import android.content.Context;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryVehicleEntity;

import org.json.JSONObject;

public abstract class VehicleManager {
    private Context mContext;
    public VehicleManager(Context context){
        mContext = context;
    }

    public void loadVehicleData(boolean isShowProgressDialog) {
        // This check applies only in builds where the flag is set. When it blocks, the method
        // returns early, so neither loadSucceed nor loadFailure is called.
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && !VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()){
            MessageUtils.showOkMessageBox(mContext,"帐号权限配置有误", "当前帐号未启用双后台模式,无法使用车销相关功能!\n"
                                                                +"1. 请核查是否误分配了车销相关菜单权限给当前帐号?\n"
                                                                +"2. 请核查当前帐号所属经销商是否开通了进销存系统?");
            return;
        }
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse> listener = new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse response) throws Exception {
                if(response == null) {
                    loadFailure();
                } else if (!response.isResultHadError()) {
                    // An empty Vehicle string skips the save but still counts as success.
                    if(!TextUtils.isEmpty(response.Data.Vehicle)) {
                        DeliveryVehicleEntity entity = JsonUtils.fromJSONObject(new JSONObject(response.Data.Vehicle), DeliveryVehicleEntity.class);
                        (new DeliveryVehicleEntity.DeliveryVehicleEntityDao(mContext)).save(entity);
                    }
                    loadSucceed();
                } else {
                    // The server's error message is shown as a toast before failure is reported. A
                    // null response reports failure without any toast.
                    ToastEx.makeTextAndShowShort(response.Message);
                    loadFailure();
                }
            }
        };
        AsyncGetInterface<?> getInterface = new AsyncGetInterface<>(mContext, "VehicleCall.VSFAData.GetVehicle", listener, InterfaceResponse.class);
        getInterface.setIsShowDialog(isShowProgressDialog);
        getInterface.execute();
    }

    /**
     * These are called from the async listener, never from loadVehicleData itself.
     */
    public abstract void loadSucceed();
    public abstract void loadFailure();


    /**
     * Data holds Vehicle as a raw JSON string, which is parsed separately rather than as a nested
     * object.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams {
            String Vehicle;
        }
    }
}
