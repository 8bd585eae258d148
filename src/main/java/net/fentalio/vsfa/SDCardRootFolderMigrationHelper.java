package net.fentalio.vsfa;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * Merges two old external-storage folders into the configured data folder. Work runs on the
 * IntentService worker thread, one intent at a time.
 */
public class SDCardRootFolderMigrationHelper extends IntentService
{
    private static final String TAG = "SDCardRootFolderMigrationHelper";

    /**
     * No-argument constructor required by the system to instantiate the service.
     */
    public SDCardRootFolderMigrationHelper()
    {
        super("SDCardMigration");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        File newDir = new File(Environment.getExternalStorageDirectory(), VSfaConfig.getSdCardDataDirName());
        File oldDir = new File(Environment.getExternalStorageDirectory(), "net.fentalio.sfa");
        startMigration(oldDir, newDir);
        // Success is judged only by whether oldDir is gone after startMigration returns.
        LogEx.d(TAG,"移动 net.fentalio.sfa 到新路径","结果=",oldDir.exists() ? "失败" : "成功", "oldDir=", oldDir, "newDir=", newDir);

        // Both old folders merge into the same newDir. Names already placed there by the first
        // pass are kept, and the later copy is skipped.
        oldDir = new File(Environment.getExternalStorageDirectory(), "jumpton");
        startMigration(oldDir, newDir);
        LogEx.d(TAG,"移动 jumpton 到新路径","结果=",oldDir.exists() ? "失败" : "成功","oldDir=",oldDir,"newDir=",newDir);
    }

    private void startMigration(File oldDir, File newDir)
    {
        try
        {
            // A missing or empty old folder is left as it is, and nothing is deleted.
            if(oldDir == null || !oldDir.exists())return;
            File[] oldFiles = oldDir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if(oldFiles == null || oldFiles.length ==0)return;
            if (!newDir.exists()) //noinspection ResultOfMethodCallIgnored
                newDir.mkdirs();
            LogEx.d(TAG,"即将迁移旧Dir到新路径","旧Dir子文件(目录)数量=",oldFiles.length,"oldDir=",oldDir,"newDir=",newDir);
            for (File oldFile : oldFiles)
            {
                File newFile = new File(newDir, oldFile.getName());
                if (oldFile.isFile())
                {
                    // An existing file never gets overwritten, because the name already in newDir
                    // wins.
                    if (!newFile.exists())
                    {
                        FileUtils.moveFile(oldFile, newFile);
                        if(oldFile.exists())LogEx.w(TAG,"移动旧File到新路径","结果=","失败","oldFile=",oldFile,"newFile=",newFile);
                    }
                    else
                    {
                        LogEx.w(TAG,"放弃移动,因为目标位置已经有同名文件","oldFile=",oldFile,"newFile=",newFile);
                    }
                }
                else if (oldFile.isDirectory())
                {
                    // Subfolders merge the same way, and each level deletes its own old folder
                    // after its loop.
                    startMigration(oldFile, newFile);
                    if(oldFile.exists())LogEx.w(TAG,"移动旧Dir到新路径","结果=","失败","oldFile=",oldFile,"newFile=",newFile);
                }
                else
                {
                    LogEx.d(TAG,"居然碰到既不是File也不是Dir的File对象",oldFile);
                }
            }
            // Reached after the loop whatever the result of each move.
            FileUtils.deleteQuietly(oldDir);
        }
        catch (Exception e)
        {
            // An exception stops migration of this folder only. onHandleIntent still goes on to
            // the next folder.
            LogEx.e(TAG,"startMigration",e);
        }
    }
}
