/*
 * Sends sync requests by HTTP POST through NetUtils and turns the replies into SyncResponse
 * objects or raw bytes.
 */
package com.sylatia.datasync2.serviceProxy;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncResponse;
import com.sylatia.datasync2.SyncTaskException;

import net.fentalio.framework.ProgressListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceProxy {
    private static final String TAG = "DataSync|ServiceProxy";
    /**
     * Encryption defaults to true when no flag is passed, and only the first extra flag is read.
     */
    public static SyncResponse post(String serviceURL, byte[] postData, boolean... isEncrypt) throws Exception{
        return handlerPostByte(NetUtils.post(serviceURL,postData,isEncrypt.length > 0 ? isEncrypt[0] : true));
    }
    public static SyncResponse handlerPostByte(byte[] bytes)throws Exception{
        String result = new String(bytes,"UTF-8");

        // An empty body becomes a SyncTaskException with code 56 and a localized no-response
        // message.
        if(TextUtils.isEmpty(result)){
            throw new SyncTaskException(56, TextUtils.getString(R.string.error_of_no_service_response));
        }
        SyncResponse syncResponse = new SyncResponse();
        try {
            // All four keys are required, because getInt and getString throw JSONException when a
            // key is missing. The exception is logged with the raw text and then rethrown.
            JSONObject jsonObject = new JSONObject(result);
            syncResponse.setCode(jsonObject.getInt("Code"));
            syncResponse.setDownloadData(jsonObject.getString("DownloadData"));
            syncResponse.setLastSyncTime(jsonObject.getString("LastSyncTime"));
            syncResponse.setMessage(jsonObject.getString("Message"));
            return syncResponse;
        }catch (JSONException e){
            LogEx.w(TAG,"handlerPostByte",e,result);
            throw e;
        }

    }
    public static byte[] DownPostWithProgress(String urlPath,byte[] bodyBytes,final IProgressListener mProcessListener)throws Exception{
        return NetUtils.post(urlPath, bodyBytes, true, new ProgressListener() {
            @Override
            public void onProgressUpdate(int progress, int total, CharSequence text, Object... args) {
                // Turns progress into a whole percent with integer division, so 512 of 2048 gives
                // 25. It reports this against a total of 100 with a fixed status text.
                mProcessListener.notifyProcess("数据下载中",progress * 100 / total, 100);
            }
        });
    }
}
