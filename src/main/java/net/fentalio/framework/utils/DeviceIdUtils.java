/*
 * Provides a persistent device identifier stored in two places, the app's private
 * SharedPreferences and a hidden file on external storage, so it can survive the loss of either
 * copy. init must be called with the Application before getUTDID. getUTDID reads the preferences,
 * then the file, and only when both are empty creates a new value and writes it to both.
 */
package net.fentalio.framework.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ut.device.UTDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import net.fentalio.framework.exception.LogEx;

public class DeviceIdUtils {
    private static Application mContext;

    private static File getSDFile()
    {
        // Creates the parent directory on every call, so a later write is not stopped by a missing
        // folder.
        final File file = new File(Environment.getExternalStorageDirectory(), ".YeTheOne/YeTheOne.dat");
        file.getParentFile().mkdirs();
        return file;
    }
    private static SharedPreferences getStaticSharedPreferences()
    {
        return mContext.getSharedPreferences("YeDeviceId",0);
    }
    public static String getUTDID() {
        final File sdFile = getSDFile();
        String utdidInMemory = getUTDIDCached();
        // A cached value also rewrites the file if it was deleted, keeping both copies in step.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(utdidInMemory)){
            if(!sdFile.exists())
            {
               getUTDID_Save2SDCard(sdFile,utdidInMemory);
            }
            return utdidInMemory;
        }
        if(sdFile.exists())
        {
            final String utdidInSdCard = getUTDID_ReadFromeSDCard(sdFile);
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(utdidInSdCard))
            {
                setUTDIDCached(utdidInSdCard);
                return utdidInSdCard;
            }
        }
        // A new identifier uses the IMEI when Utils.getIMEI returns non-blank text, otherwise the
        // MD5 of UTDevice.getUtdid.
        final String utdid = !TextUtils.isEmptyOrOnlyWhiteSpace(Utils.getIMEI(mContext))?
                Utils.getIMEI(mContext):Utils.computeMd5(UTDevice.getUtdid(mContext));
        setUTDIDCached(utdid);
        getUTDID_Save2SDCard(sdFile,utdid);
        return utdid;
    }
    private static String getUTDIDCached()
    {
        return getStaticSharedPreferences().getString("UTDID",null);
    }
    private static void setUTDIDCached(String utdid)
    {
        getStaticSharedPreferences().edit().putString("UTDID",utdid).commit();
    }
    private static String getUTDID_ReadFromeSDCard(File sdFile)
    {
        try
        {
            final FileInputStream fileInputStream = new FileInputStream(sdFile);
            final String utdidInfile = StreamUtils.readAllBytesAsString(fileInputStream,"UTF-8");
            return utdidInfile;
        }catch (Throwable ex)
        {
            LogEx.e("getUTDID.ReadSdFile",ex);
            return null;
        }
    }
    private static void getUTDID_Save2SDCard(File sdFile,String utdid)
    {
        //写入文件后立即读回校验
        try {
            // The false argument opens the file for overwrite, so an older identifier is replaced
            // rather than appended to. The read-back below only logs a mismatch and never throws.
            final BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile, false));
            try {
                bw.write(utdid);
                bw.flush();
            } finally {
                bw.close();
            }
            final String utdidCheck = StreamUtils.readAllBytesAsString(new FileInputStream(sdFile),"UTF-8");
            if(TextUtils.isEmptyOrOnlyWhiteSpace(utdidCheck) || !utdid.equals(utdidCheck)){
                LogEx.e("getUTDID.WriteSdFile Faild","写了马上读取居然数据不一致!","写入的",utdid,"读取到的",utdidCheck);
            }
        } catch (Throwable ex) {
            LogEx.e("getUTDID.WriteSdFile Faild",ex);
        }
    }

    public synchronized static void init(Application context) {
        // The first Application passed wins and later calls are ignored; the method is
        // synchronized so concurrent first calls cannot both assign.
        if(mContext != null){
            return;
        }
        mContext = context;
    }
}
