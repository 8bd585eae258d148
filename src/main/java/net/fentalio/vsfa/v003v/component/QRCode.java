/*
 * Parses scanned QR code JSON into QRData and rejects it with a toast when the timestamp is
 * missing, older than five minutes, or has no person ID. Builds web URLs for the QR code pages
 * under a fixed version folder.
 */
package net.fentalio.vsfa.v003v.component;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.ServerConfig;

public class QRCode
{
    private static final String TAG = "QRCode";
    private static final String H5_QR_CODE_CURRENT_VERSION = "9024";

    public static class QRData
    {
        public String Timestamp;
        public String PersonName;
        public String PersonID;
        public String AccountID;
        public String DomainID;
        public String CustomerID;
        /**
         * Returns true only when Timestamp parses as epoch milliseconds more than five minutes
         * old; getQRDataFromJSON treats true as expired. A timestamp in the future gives a
         * negative delta and returns false.
         */
        public boolean isValidDateTime(){
            if(TextUtils.isEmptyOrOnlyWhiteSpace(Timestamp)){
                return false;
            }
            long timestamp = Utils.obj2long(Timestamp, -1);
            if(timestamp == -1){
                return false;
            }
            long deltaMilliTime = InnerClock.getCurrentTimeMillis() - timestamp;
            // Example: a code made six minutes ago gives 360000 > 300000, so it counts as expired.
            return deltaMilliTime > 5 * 60 * 1000;
        }

        @Override
        public String toString()
        {
            return "QRData{" +
                    "Timestamp='" + Timestamp + '\'' +
                    ", PersonName='" + PersonName + '\'' +
                    ", PersonID='" + PersonID + '\'' +
                    ", AccountID='" + AccountID + '\'' +
                    ", DomainID='" + DomainID + '\'' +
                    ", CustomerID='" + CustomerID + '\'' +
                    '}';
        }
    }

    public static QRData getQRDataFromJSON(String qRCodeJsonFormattedString)
    {
        // The checks run in order: blank input, then missing Timestamp, then expiry, then missing
        // PersonID; the first failure returns null.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(qRCodeJsonFormattedString))
        {
            return null;
        }
        try
        {
            QRData QRCodeInfoResult1 = JsonUtils.fromJson(qRCodeJsonFormattedString, new QRData());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(QRCodeInfoResult1.Timestamp))
            {
                ToastEx.makeTextAndShowLong("检测与对方APP版本不兼容,请对方升级新版本后再扫描.");
                return null;
            }
            if(QRCodeInfoResult1.isValidDateTime()){
                ToastEx.makeTextAndShowLong("检测到此二维码已经过期,请对方刷新后再扫描.");
                return null;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(QRCodeInfoResult1.PersonID))
            {
                ToastEx.show("扫描到的二维码里找不到到人员ID!");
                return null;
            }
            return QRCodeInfoResult1;
        }
        catch (IllegalStateException ex)
        {
            // Both failure paths show the same toast and log the raw string; the caller only sees
            // null.
            ToastEx.showLong("只能扫描本APP应用显示的二维码名片!");
            LogEx.w(TAG, "扫描到的二维码字符串不正确", qRCodeJsonFormattedString);
        }
        catch (Throwable ex)
        {
            ToastEx.showLong("只能扫描本APP应用显示的二维码名片!");
            LogEx.w(TAG, "解析扫描到的二维码字符串时出现未知异常", qRCodeJsonFormattedString, ex);
        }
        return null;
    }

    public static String getURL4Customer(String shopId)
    {
        return getURLFullPath("customer", shopId);
    }

    public static String getURL4MyInfo() {
        return getURLFullPath("my_info", null);
    }

    public static String getURL4MyInfoFromVisit() {
        return getURLFullPath("my_info_from_visit", null);
    }

    private static String getURLFullPath(String baseName, String paramString){
        // Example: baseName "customer" gives "/H5/Module/QRCode/v9024/customer.html", which
        // ServerConfig joins with paramString.
        String baseURL = "/H5/Module/QRCode/v%s/%s.html";
        return ServerConfig.getWebServiceUrl(String.format(baseURL, H5_QR_CODE_CURRENT_VERSION, baseName), paramString);
    }
}
