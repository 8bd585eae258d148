/*
 * Appends timestamped log lines to one file per day inside the app's private "log" directory. init
 * runs once: it opens that day's file through a UTF-8 writer kept in static state and starts a
 * background thread that deletes log and tombstone files older than seven days. d, i, w and e then
 * all go through the synchronized write, which does nothing until the writer exists. Failures
 * while logging are reported to analytics through e2online instead of being written back to the
 * file.
 */
package net.fentalio.framework.exception;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import net.fentalio.framework.AppAnalyticsHelper;
import net.fentalio.framework.InnerClock;

public class FileLogger {

    private static final String TAG = FileLogger.class.getSimpleName();
    /**
     * Set once by init, and also serves as its already-initialised flag.
     */
    private static Context mContext;
    /**
     * Shared by all threads; write holds the class lock while using it.
     */
    private static OutputStreamWriter fw;
    private static File logFile;
    /**
     * Age in days, counted from a file's last-modified time, after which delAllOldFile removes it.
     */
    private static int LOG_FILE_SAVE_DAYS = 7;

    public static void d(String TAG, Object... msg) {
        write(Level.Debug, TAG, msg);
    }

    private static void delAllOldFile() {
       // getDir returns the private "log" directory and creates it if it does not exist.
       delAllOldFile(new File(mContext.getDir("log", Context.MODE_PRIVATE).getAbsolutePath()));
       delAllOldFile(new File(mContext.getFilesDir(),"tombstones"));
    }

    private static void delAllOldFile(File path){
        try
        {
            if (!path.exists()) return;
            if (!path.isDirectory())
                return;
            String[] tempList = path.list();
            if (tempList == null || tempList.length == 0)
                return;
            File temp;
            // Each entry has its own try, so one failing delete does not stop the others.
            for (String aTempList : tempList)
            {
                try {
                    temp = new File(path, aTempList);
                    if (isDeleteLog(temp.lastModified()))
                        temp.delete();
                } catch (Exception e) {
                    // Goes to e2online rather than e, so a cleanup failure is not also written to
                    // the log file.
                    e2online(TAG, e);
                }
            }
        }
        catch (Exception e)
        {
            e2online(TAG, e);
        }
    }

    public static void e(String TAG, Object... msg) {
        write(Level.Error, TAG, msg);
    }
    private static void e2online(String TAG, Object... msg) {
        AppAnalyticsHelper.reportError(mContext,LogHelper.getDebugString(TAG, msg));
    }

    public static void i(String TAG, Object... msg) {
        write(Level.Info, TAG, msg);
    }

    public static synchronized void init(Application context) {
        if (FileLogger.mContext != null)
            return;
        FileLogger.mContext = context;
        try
        {
            // Cleanup runs on its own thread so init does not wait for directory listing; today's
            // file is too recent for it to remove.
            new Thread(FileLogger::delAllOldFile, "delAllOldLogFile").start();

            //每天一个日志文件;
            logFile = new File(FileLogger.mContext.getDir("log",Context.MODE_PRIVATE)
                  ,InnerClock.getCurrentDateTime("yyyyMMdd'.log'"));
            // Checked before opening, because opening in append mode creates the file.
            final boolean bHasInnitFile = logFile.exists();
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(logFile, true);
            } catch (FileNotFoundException e) {
                File parentFile = logFile.getParentFile();
                // Retries once after creating a missing parent folder; any other failure is
                // rethrown to the outer catch and leaves fw null, so later writes are dropped.
                if(parentFile!=null && !parentFile.exists() && parentFile.mkdirs()){
                    fileOutputStream = new FileOutputStream(logFile, true);
                } else {
                    throw e;
                }
            }
            try {
                fw = new OutputStreamWriter(fileOutputStream,"UTF-8");
            }catch (IOException e){
                if (e instanceof InterruptedIOException) {
                    // Restores the thread's interrupt flag before passing the error on.
                    Thread.currentThread().interrupt();
                }
                throw e;
            }
            // A newly created daily file starts with the device and app summary; fw is already
            // assigned at this point, so those lines land in this file.
            if (!bHasInnitFile) {
                LogEx.outPutPhoneInfo(TAG, context);
            }

        } catch (Exception e) {
            e2online(TAG, e);
        }
    }

    /**
     * Adds the retention days to the file's date and allows deletion only if the result is still
     * before now. Example: a file last changed on the 3rd at 09:00 becomes deletable after the
     * 10th at 09:00.
     */
    private static boolean isDeleteLog(long lastModified){
        Calendar today = InnerClock.getCurrentCalendar();
        Calendar fileDate = InnerClock.getCurrentCalendar();
        fileDate.setTimeInMillis(lastModified);
        fileDate.set(Calendar.DAY_OF_MONTH,fileDate.get(Calendar.DAY_OF_MONTH) + LOG_FILE_SAVE_DAYS);
        return fileDate.before(today);
    }

    public static void w(String TAG, Object... msg) {
        write(Level.Warn, TAG, msg);
    }

    /**
     * Synchronized so lines from different threads do not interleave; each line is flushed at once
     * so it is on disk before any later exit.
     */
    synchronized private static void write(Level level, String TAG, Object[] msg) {
        try {
            // Before init, or when the file could not be opened, messages are silently dropped.
            if(fw == null) {
                return;
            }
            String debugString = LogHelper.getDebugString(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss SSS"), level, TAG, msg);
            fw.write(debugString);
            fw.write("\n");
            fw.flush();
        } catch (Exception e) {
            e2online(FileLogger.TAG, e);
        }
    }

    enum Level {Info, Debug, Warn, Error}
}
