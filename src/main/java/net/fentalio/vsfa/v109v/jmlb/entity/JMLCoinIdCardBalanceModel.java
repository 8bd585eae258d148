/*
 * Fetches ID-card balance entries through the JML.Coin.QueryIDCardBalance action in two decoding
 * stages. The response's Data carries a Credentials string, which is parsed again into a list of
 * IdCardAndCrashedInfo before onSuccess receives it. Nothing is cached, so each call goes to the
 * server.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

public class JMLCoinIdCardBalanceModel {
    public static void requestOnline(final Context context, final Runnable1<List<IdCardAndCrashedInfo>> onSuccess) {
        new AsyncGetInterface<>(context, "JML.Coin.QueryIDCardBalance", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseData>() {
            @Override
            public void onAsyncGetInterfaceCompleted(ResponseData data) {
                if (data == null) {
                    ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                } else if (data.isResultHadError()) {
                    MessageUtils.showOkMessageBox(context, "信息", data.Message);
                } else if(data.Data == null || TextUtils.isEmptyOrOnlyWhiteSpace(data.Data.Credentials)) {
                    LogEx.d("QueryIDCardBalance","后台返回的Data为空", "object=" ,JsonUtils.toJson(data));
                    ToastEx.makeTextAndShowLong("服务器返回的数据为空");
                }else {
                    // Because onSuccess runs inside this try, an exception thrown by the callback
                    // is also caught here and reported as a data format problem.
                    try {
                        LogEx.i("QueryIDCardBalance","后台返回的object=" ,JsonUtils.toJson(data));
                        List<IdCardAndCrashedInfo> mData = JsonUtils.fromJson(data.Data.Credentials, new TypeToken<ArrayList<IdCardAndCrashedInfo>>() {
                        }.getType());
                        onSuccess.run(mData);
                    } catch (Exception e) {
                        LogEx.d("QueryIDCardBalance","后台返回的object", "object=" ,JsonUtils.toJson(data), e);
                        ToastEx.makeTextAndShowLong("服务器返回的数据格式有误");
                    }

                }
            }
        }, ResponseData.class).execute();
    }

    /**
     * Self-typed, so data.Data is another ResponseData whose Credentials field holds the nested
     * JSON array.
     */
    public static class ResponseData extends AsyncBaseEntity<ResponseData>
    {
        String Credentials;
    }

    public static class IdCardAndCrashedInfo
    {
        public String Crashed;
        public String IdCardName;
        public String IdCardTid;
        public String IdCardNo;
    }
}
