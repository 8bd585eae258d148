/*
 * Uploads a file to an object storage bucket with one signed HTTPS PUT, or, when the local copy is
 * gone, confirms with a signed HEAD that the object already exists. Bucket and endpoint come from
 * a database lookup, while the access key id, secret and security token come from the
 * OSSServerRequestHeadParams store, loaded once per transferor. HmacSHA1Signature signs a string
 * built from the method, content type, date, security-token header and bucket/object resource, and
 * the same values are sent as headers. isOverAvaliableTime lets callers check whether the stored
 * expiry time has passed.
 */
package com.sylatia.datasync2.network.oss;

import android.content.Context;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskException;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.network.IFileTransferor;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;

/**
 * http文件传输器
 */
public class OSSHttpFileTransferor implements IFileTransferor {
    private static final String TAG = "DataSync|OSSHttpFileTransferor";
    private static final String out_oss_net = ".aliyuncs.com";
    private Context mContext;
    private OSSServerRequestHeadParams mOSSServerRequestHeadParams;

    public OSSHttpFileTransferor(Context context) {
        mContext = context;
    }

    public static String getOSSUploadImageUrl(String bucket, String endPoint) {
        return bucket + "." + endPoint + out_oss_net;
    }

    /**
     * OSS请求头时间有效性的检测
     *
     * @return true:无效或已经过有效时间；false:在有效时间内
     */
    public static boolean isOverAvaliableTime(Context context) {
        // Any failure, such as an unparsable stored time, is printed and counted as expired, so
        // the result errs toward expired.
        try {
            OSSServerRequestHeadParams headParams = new OSSServerRequestHeadParams(context);
            String timeString = headParams.getLastTime();
            if (TextUtils.isEmptyOrOnlyWhiteSpace(timeString)) {
                return true;
            }
            // The stored time is compared with InnerClock, so expiry follows the app's own clock.
            // The exact expiry instant still counts as valid, because only after() returns true.
            Calendar lastTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd'T'HH:mm:ss'Z'", timeString);
            Calendar currentCalendar = InnerClock.getCurrentCalendar();
            if (currentCalendar.after(lastTime)) {
                LogEx.w(TAG, "无效或已经过有效时间!");
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }

    private static String getCurrentFixedSkewedTimeInRFC822Format() {
        // Date.toString() is not RFC 822 compliant, so the timestamp is formatted
        // in strict accord with RFC 822.
        // e.g. Tue, 05 Apr 2011 00:39:16 GMT
        SimpleDateFormat RFC822_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        RFC822_DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return RFC822_DATE_FORMAT.format(InnerClock.getCurrentDate());
    }

    @Override
    public void Download(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws Exception {
    }

    @Override
    public void Upload(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws Exception {
        // Both values must be non-empty; if either is missing, the upload stops before any signing
        // or request.
        String bucket = DBHelper.getStringByArgs(R.string.sql_getLesseeCMValue, "MAIN", "C339");
        String endPoint = DBHelper.getStringByArgs(R.string.sql_getLesseeCMValue, "MAIN", "C340");
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(endPoint)) {
            LogEx.w(TAG, "OSS 上传 缺少配置参数");
            throw new SyncTaskException("OSS 上传 缺少配置参数");
        }
        String ossUrl = getOSSUploadImageUrl(bucket, endPoint);
        // The object key is localFileName itself. The same key appears in canonicalizedResource,
        // so the URL path and the signed resource must stay in step.
        String url = String.format("https://%s/%s", ossUrl, localFileName);
        LogEx.i(TAG, "oss 上传文件url", url);

        String Date = getCurrentFixedSkewedTimeInRFC822Format();// 请求时间
        String contentType = OSSServerRequestHeadParams.ContentType;// "image/jpeg"
        String xossSecuritytoken = "x-oss-security-token:" + getOSSRequestHeadParams().getSecurityToken() + "\n";
        String canonicalizedResource = String.format("/%s/%s", bucket, localFileName);// CanonicalizedResource = "/" + Bucket + "/" + Object
        String localFilePath = config.getLocaStorageEnvironmentPath() + localFileName;//本地文件路径
        File pFile = new File(localFilePath);
        String method = null;
        boolean isLocalExist = false;
        // A missing local file switches the method to HEAD. The method is part of the string to
        // sign, so it has to be chosen before signing.
        if (!pFile.exists()) {
            LogEx.w(TAG, String.format("检测到本地文件[%1$s]不存在,将检查服务器", pFile.getName()));
            method = "HEAD";
        } else {
            method = "PUT";
            isLocalExist = true;
        }

        String canonicalizedOSSHeaders = xossSecuritytoken;
        // The field order is fixed by the signing format: method, an empty second field, content
        // type, date, the token header line ending in a newline, then the resource. A PUT gives
        // "PUT\n\nimage/jpeg\n<date>\nx-oss-security-token:<token>\n/<bucket>/<key>".
        String stringToSign = method + "\n" + "" + "\n" + contentType + "\n" + Date + "\n" + canonicalizedOSSHeaders + canonicalizedResource;
        HmacSHA1Signature obj = new HmacSHA1Signature();
        String Signature = obj.computeSignature(getOSSRequestHeadParams().getAccessKeySecret(), stringToSign);
        String accessHead = String.format("OSS %s:%s", getOSSRequestHeadParams().getAccessKeyId(), Signature);
        // Content-Type, Date and the token header carry the same values that were signed. Changing
        // one without the other makes the signature no longer match the request.
        String[][] headers = {//
                {"Authorization", accessHead},//
                {"x-oss-security-token", getOSSRequestHeadParams().getSecurityToken()},//
                {"Content-Type", contentType},//
                {"Date", Date},
        };
        if (isLocalExist) {
            // The whole file is read into memory and sent as one body. Success is expected to
            // return an empty body; a null or non-empty body is treated as failure.
            byte[] bytes = NetUtils.put(url, StreamUtils.readAllBytes(new FileInputStream(new File(localFilePath)), true), false, headers);
            if (bytes == null || bytes.length != 0) {
                LogEx.e(TAG, "正常请求成功后返回内容长度为0，其他情况抛异常", "返回值=", bytes == null ? null : new String(bytes, "UTF-8"), "pSourceFilePath=", localFileName);
                throw new SyncTaskException("OSS正常请求成功后返回内容长度为0，其他情况抛异常，结果居然出现了没抛异常长度不为0的情况");
            }
        } else {
            // A HEAD that succeeds means the object exists, so the call returns normally. Any
            // exception, network-specific or not, becomes code 59.
            try {
                NetUtils.head(url, headers);
            } catch (NetUtils.NetException e) {
                LogEx.w(TAG, String.format("检测到本地文件[%1$s]不存在,检测服务器后发现也不存在.", pFile.getName()), e.getMessage());
                throw new SyncTaskException(59, "手机里的图片不存在" + pFile.getName());
            } catch (Exception e) {
                LogEx.w(TAG, String.format("检测到本地文件[%1$s]不存在,检测服务器后发现也不存在.", pFile.getName()), e);
                throw new SyncTaskException(59, "手机里的图片不存在" + pFile.getName());
            }
        }
        if (!isLocalExist) {
            LogEx.w(TAG, String.format("检测服务器端存在[%1$s]文件", pFile.getName()));
        }
    }

    /**
     * Created lazily on first use with the constructor's context and then reused by every later
     * call on this transferor.
     */
    private OSSServerRequestHeadParams getOSSRequestHeadParams() {
        if (mOSSServerRequestHeadParams == null) {
            mOSSServerRequestHeadParams = new OSSServerRequestHeadParams(mContext);
        }
        return mOSSServerRequestHeadParams;
    }

    @Override
    public IProgressListener getProgressNotifier() {
        return null;
    }
}
