/*
 * Uploads message-recipient rows on a background thread, either for all message types or for one
 * type. The static beginSyncMessageRecipientUpload runs the selection query first and starts a
 * thread only if a row matches. run then packs the rows chosen by its own cut-off time, posts them
 * with a copied sync request, and on success runs the matching update with that same cut-off.
 */
package com.sylatia.datasync2;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync.R;
import com.sylatia.datasync.serviceproxy.DataSyncServiceProxy;
import com.sylatia.datasync.util.ConverByte;
import com.sylatia.datasync2.serviceProxy.ServiceProxy;

import java.io.ByteArrayOutputStream;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;

/**
 * Uploads RS22_Message_Recipient rows and, only when the server reports success, marks as uploaded
 * the rows that the upload's query selected (same type and read-time bound).
 */
public class SyncMessageRecipientUploadThread extends Thread {
    private final Context mContext;
    /**
     * Null or empty selects the all-types queries; any other value selects the by-type queries
     * with this key.
     */
    private final String messageTypeKey;
    private final static String TAG = "DataSync|SyncMessageRecipientUploadThread";
    private final SyncState state;

    public SyncMessageRecipientUploadThread(Context context, String messType) {
        mContext = context;
        this.messageTypeKey = messType;
        state = new SyncState(mContext);
    }

    public static void beginSyncMessageRecipientUpload(Context context, String messageTypeKey) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(messageTypeKey)) {
                // The cut-off is the current time cut to 20 characters, dropping milliseconds: a
                // time part "08:15:30 123" becomes "08:15:30 " with the trailing space kept.
                cursor = DBHelper.getCursor(R.string.sync_upload_messagerecipient, InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss SSS").substring(0, 20));
            } else {
                cursor = DBHelper.getCursor(R.string.sync_upload_messagerecipient_by_type, messageTypeKey, InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss SSS").substring(0, 20));
            }

            // A thread starts only when the query returns at least one row, and the cursor is
            // closed in finally either way.
            if (cursor.moveToNext()) {
                new SyncMessageRecipientUploadThread(context, messageTypeKey).start();
            }
        } finally {
            DBHelper.closeSilently(cursor);
        }
    }

    @Override
    public void run() {
        super.run();
        // The cut-off is computed again at run time rather than taken from the check, and this one
        // string bounds both the packing query and the update below.
        String readBefore = InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss SSS").substring(0, 20);
        ByteArrayOutputStream dataStr = new ByteArrayOutputStream();
        try {
            dataStr.write(new byte[]{(byte) 0x0F, (byte) 0x13});
            dataStr.write(ConverByte.intToByteArray(1, 4));
            DataSyncServiceProxy.writeDataOutputStream(dataStr, "RS22_Message_Recipient", TextUtils.isEmpty(messageTypeKey) ? TextUtils.getString(R.string.sync_upload_messagerecipient, readBefore) : TextUtils.getString(R.string.sync_upload_messagerecipient_by_type, messageTypeKey, readBefore), "MAIN");
            dataStr.flush();
        } catch (Exception e) {
            LogEx.e(TAG, "同步上传消息接受状态打包出错", e.toString());
            return;
        }

        // A copy keeps the request held by state unchanged; copyNewRequest carries over only the
        // identity, app and schema fields with token "0000", and the schema version is then
        // overwritten.
        SyncRequest request = SyncRequest.copyNewRequest(state.getSyncRequest());
        request.setRequestID(RandomUtils.getRrandomUUID());
        request.setTransformType("1");
        request.setOperationCode("1");
        request.setSchemaVersion(String.valueOf(DualServerManager.getCurrentSyncSchemaVersion(mContext, "MAIN")));
        StringBuilder body = new StringBuilder(request.objectToString()).append("\n").append(Base64.encodeToString(dataStr.toByteArray(), Base64.NO_WRAP));
        try {
            // A non-success response logs and returns with no rows updated, so the update runs
            // only after a successful post.
            if (!ServiceProxy.post(state.getDataSyncConfigInfo().getDataSyncUrl(), body.toString().getBytes("UTF-8")).isSuccess()) {
                LogEx.e(TAG, "同步上传消息失败");
                return;
            }
            if (TextUtils.isEmpty(messageTypeKey)) {
                DBHelper.execSQLByArgs(R.string.update_messagerecipient, readBefore);
            } else {
                DBHelper.execSQLByArgs(R.string.update_messagerecipient_by_type, readBefore, messageTypeKey);
            }
        } catch (Exception e) {
            // Known network errors go to a callback that does nothing, so a failure here shows no
            // message to the user.
            NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                @Override
                public void onHandledKnownNetworkException(Exception ex, CharSequence errorText, CharSequence additionalTitle) {
                }
            }, e);
        }
    }
}
