/*
 * Carries a numeric code for sync failures, defaulting to 500 when a constructor takes no code.
 * Two static lookups turn codes into localized messages. getMessageInfo maps server status codes
 * by hundred-range. getSyncExceptionCodeMessage maps the fixed codes 50 to 60 one by one. Both log
 * a warning and return an empty string for codes they do not cover.
 */
package com.sylatia.datasync2;

import com.sylatia.datasync.R;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;

public class SyncTaskException extends Exception {
    private static final long serialVersionUID = 5032181867463522888L;
    private static final String TAG = "DataSync|SyncTaskException";
    /**
     * Default for constructors without a code; 500 falls in the range that getMessageInfo reports
     * as a service error.
     */
    private int _code = 500;

    public SyncTaskException() {
        super();
    }

    public SyncTaskException(int code, String detailMessage) {
        super(detailMessage);
        _code = code;
    }

    public SyncTaskException(int code, Throwable throwable) {
        super(throwable);
        _code = code;
    }

    public SyncTaskException(String detailMessage) {
        super(detailMessage);
    }

    public SyncTaskException(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return _code;
    }

    public static String getMessageInfo(String exceptionCode) {
        // Text that cannot be read as a number falls back to 500, so it gets the service-error
        // message rather than the unknown-code path.
        int statusCode = Utils.obj2int(exceptionCode, 500);
        String statusMessage = "";
        if (500 <= statusCode && statusCode < 600) {
            statusMessage = TextUtils.getString(R.string.error_of_exception_service);
        } else if (400 <= statusCode && statusCode < 500) {
            // 4xx codes share this fail message with most 1xx codes.
            statusMessage = TextUtils.getString(R.string.sync_service_exception_of_fail);
        } else if (300 <= statusCode && statusCode < 400) {
            statusMessage = TextUtils.getString(R.string.sync_service_exception_of_error_export_import);
        } else if (200 <= statusCode && statusCode < 300) {
            statusMessage = TextUtils.getString(R.string.sync_service_exception_of_error_file_fail);
        } else if (100 <= statusCode && statusCode < 200) {
            // Within 1xx only 199 gets the still-requesting message; for example 150 falls to the
            // else branch and gets the same fail message as 4xx codes.
            if (statusCode == 199) {
                statusMessage = TextUtils.getString(R.string.sync_service_requesting_exception_of);
            } else {
                statusMessage = TextUtils.getString(R.string.sync_service_exception_of_fail);
            }
        } else {
            // Codes below 100 or from 600 up land here; for example 42 or -1 logs a warning and
            // returns the empty string.
            LogEx.w(TAG, "SyncTaskException", "服务器响应未知code", exceptionCode);
            return statusMessage;
        }
        return statusMessage;
    }

    /**
     * Maps client-side codes to messages. For example, 55 is the code checkSyncTaskInfo throws for
     * a missing request body, and it maps to the same no-request-content text.
     */
    public static String getSyncExceptionCodeMessage(int code) {
        String requestMessage = "";
        switch (code) {
            case 50:
                requestMessage = TextUtils.getString(R.string.error_upload_data_of_none_net);
                break;
            case 51:
                requestMessage = TextUtils.getString(R.string.error_upload_image_of_none_net);
                break;
            case 52:
                requestMessage = TextUtils.getString(R.string.error_down_data_of_none_net);
                break;
            case 53:
                requestMessage = TextUtils.getString(R.string.error_of_no_sd);
                break;
            case 54:
                requestMessage = TextUtils.getString(R.string.error_of_no_object_id);
                break;
            case 55:
                requestMessage = TextUtils.getString(R.string.error_of_no_request_content);
                break;
            case 56:
                requestMessage = TextUtils.getString(R.string.error_of_no_service_response);

                break;
            case 57:
                requestMessage = TextUtils.getString(R.string.error_of_exception_service);
                break;
            case 58:
                requestMessage = TextUtils.getString(R.string.error_of_no_image_url);
                break;
            case 59:
                requestMessage = TextUtils.getString(R.string.error_of_no_local_file);
                break;
            case 60:
                requestMessage = TextUtils.getString(R.string.error_of_none_request_content);
                break;
            // Any other code, including server statuses such as 500 or 502, yields an empty string
            // after a warning.
            default:
                LogEx.w(TAG, "CustomExceptionCode", code);
                break;
        }
        return requestMessage;
    }
}
