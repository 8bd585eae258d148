/*
 * Helpers that send a download URL either to a browser app or to the in-app DLService, show its
 * progress, and start an APK install when the download ends. showDownloadMothodSelectionDialog
 * copies the URL to the clipboard and lets the user choose openByBrowser or
 * startDownloadApkAndIntall. openByBrowser works out the default and system-flagged browsers, and
 * asks the user only when they differ. startDownloadApkAndIntall registers an install receiver and
 * then calls start, which launches DLService with the URL and target directory in extras. Each
 * DLBroadcastReceiver created here unregisters itself on its terminal callbacks, so each download
 * needs a fresh receiver.
 */
package net.fentalio.framework.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.aigestudio.downloader.R;
import net.fentalio.framework.utils.UriUtils;
import cn.aigestudio.downloader.bizs.DLBroadcastReceiver;
import cn.aigestudio.downloader.bizs.DLProgressUIMode;
import cn.aigestudio.downloader.bizs.DLService;

import java.io.File;
import java.util.List;

/**
 * Stateless holder of static methods; callers pass in the Context that every dialog, toast and
 * startActivity uses.
 */
public class DownloadUtils
{
    /**
     * Decides which browser opens the URL: no candidates gives a toast, one candidate opens
     * directly, and no system-flagged candidate opens the default handler. When the default
     * already is the first system-flagged candidate, it also opens directly; only a differing pair
     * produces the choice dialog. Any unexpected exception is logged with the URL and shown as a
     * toast.
     */
    public static void openByBrowser(Context context, String url)
    {
        try
        {
            Intent intent = new Intent();
            // NEW_TASK lets startActivity work when the context is not an Activity, such as an
            // application or service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            // MATCH_DEFAULT_ONLY limits resolution to activities that accept CATEGORY_DEFAULT, the
            // same filter used for the candidate list below.
            ResolveInfo systemDefaultBrowserResolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(systemDefaultBrowserResolveInfo == null)
            {
                Toast.makeText(context, "找不到可用的浏览器APP", Toast.LENGTH_LONG).show();
                return;
            }
            List<ResolveInfo> browserResolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(browserResolveInfoList == null || browserResolveInfoList.isEmpty())
            {
                Toast.makeText(context, "找不到浏览器APP", Toast.LENGTH_LONG).show();
                return;
            }
            // With a single handler there is nothing to choose between, so the intent is fired
            // unchanged.
            if(browserResolveInfoList.size() == 1)
            {
                openByDefaultApp(context, intent);
                return;
            }
            ComponentName systemBrowserComponentName = null;
            // The first candidate with FLAG_SYSTEM in list order is taken, and the loop stops at
            // it.
            for(ResolveInfo info : browserResolveInfoList)
            {
                if((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                {
                    systemBrowserComponentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                }
            }
            if(systemBrowserComponentName == null)
            {
                openByDefaultApp(context, intent);
                return;
            }
            // Package and class must both match; otherwise the dialog would offer the same
            // activity under two labels.
            if(systemDefaultBrowserResolveInfo.activityInfo.packageName.equals(systemBrowserComponentName.getPackageName())
                    && systemDefaultBrowserResolveInfo.activityInfo.name.equals(systemBrowserComponentName.getClassName()))
            {
                openByDefaultApp(context, intent);
                return;
            }
            {
                // systemBrowserComponentName is reassigned above, so the anonymous listener needs
                // this final copy to capture it.
                final ComponentName finalSystemBrowserComponentName = systemBrowserComponentName;
                // Not cancelable, so the dialog closes only through one of its two buttons. Both
                // listeners share the same intent; the built-in choice sets an explicit component
                // on it before starting it.
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("选择下载方式")
                        .setNegativeButton("系统[内置]浏览器", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openBySystemBrowserApp(context, intent, finalSystemBrowserComponentName);
                            }
                        })
                        .setPositiveButton("系统[默认]浏览器", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                openByDefaultApp(context, intent);
                            }
                        })
                        .show();
                return;
            }
        } catch (Exception e) {
            Log.e("准备使用浏览器打开指定网址时", url + "\n出现未知的异常", e);
            Toast.makeText(context, "打开失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the intent as given and lets the platform pick the handler. The success toast appears
     * only if startActivity did not throw; a missing handler gets its own message.
     */
    private static void openByDefaultApp(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
            Toast.makeText(context, "使用 [默认]浏览器 打开中", Toast.LENGTH_SHORT).show();
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, "找不到浏览器APP", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("使用系统默认浏览器", "startActivity Exception", e);
            Toast.makeText(context, String.format("使用系统默认浏览器:%s", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setComponent changes the caller's intent object, so later use of that intent also targets
     * this component.
     */
    private static void openBySystemBrowserApp(Context context, Intent intent, ComponentName systemBrowserComponentName)
    {
        try
        {
            intent.setComponent(systemBrowserComponentName);
            context.startActivity(intent);
            Toast.makeText(context, "使用 系统[内置]浏览器 打开中", Toast.LENGTH_SHORT).show();
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, "找不到浏览器APP", Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Log.e("使用系统内置浏览器", "startActivity Exception", e);
            Toast.makeText(context, String.format("使用系统内置浏览器异常:%s", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Puts the URL on the clipboard so the user can paste it into any browser, then asks whether
     * to use the in-app downloader or a browser. If the API level is below Honeycomb or the copy
     * throws, message stays null and the dialog shows no text.
     */
    public static void showDownloadMothodSelectionDialog(final Context context, final String downloadURL)
    {
        String message = null;
        // android.content.ClipboardManager and ClipData exist only from Honeycomb, hence the
        // guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, downloadURL));

                message = "[手动下载方式]:新版本的“下载网址”已被放入“剪贴板”，可手动打开任意浏览器【粘贴】后下载。";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.w("ClipboardManager", "setPrimaryClip" + e.getMessage());
            }
        }
            // Not cancelable; each button passes the same context and URL on to its handler.
            new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("选择下载方式")
                .setMessage(message)
                .setNegativeButton("(推荐)APP内置下载器", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startDownloadApkAndIntall(context, downloadURL);
                    }
                })
                .setPositiveButton("浏览器下载", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        openByBrowser(context, downloadURL);
                    }
                })
                .show();
    }

    /**
     * Shows a blocking horizontal progress dialog and drives it from download broadcasts. The bar
     * stays indeterminate until onStart reports the size. Max and progress are in kilobytes by
     * integer division: a size of 5,242,880 bytes gives max 5120, and a progress of 1,048,576
     * gives 1024.
     */
    private static void showDownloadProgressDialog(final Context context, String url, String dirPath)
    {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.label_Download);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // start calls this before startService, so the receiver is registered before the service
        // can broadcast onStart.
        DLService.registerReceiver(context, new DLBroadcastReceiver()
        {
            @Override
            public void onStart(String downloadTo, String url, int fileSizeLength)
            {
                super.onStart(downloadTo, url, fileSizeLength);
                progressDialog.setIndeterminate(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // The two placeholders receive the current progress and the max, both already
                    // in KB.
                    progressDialog.setProgressNumberFormat("%1$s KB/%2$s KB");
                }
                progressDialog.setMax(fileSizeLength / 1024);
                progressDialog.setProgress(0);
            }

            @Override
            public void onPrepare()
            {
                super.onPrepare();
            }

            @Override
            public void onProgress(int process)
            {
                super.onProgress(process);
                progressDialog.setProgress(process / 1024);
            }

            @Override
            public void onStop(int process)
            {
                super.onStop(process);
                DLService.unregisterReceiver(context, this);
                progressDialog.dismiss();
            }

            @Override
            public void onFinish(File file)
            {
                super.onFinish(file);
                DLService.unregisterReceiver(context, this);
                progressDialog.dismiss();
            }

            @Override
            public void onError(int status, String error)
            {
                super.onError(status, error);
                // Status 101 is not treated as terminal here: the dialog stays open and the
                // receiver stays registered.
                if(status==101)return;
                DLService.unregisterReceiver(context, this);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same as the four-argument form, with the target directory set to the public Downloads
     * directory on external storage.
     */
    public static boolean start(Context context, String url, DLProgressUIMode progressUIMode)
    {
        return start(context, url
                , Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                , progressUIMode);
    }

    /**
     * Packs url and dirPath into extras for DLService and picks the progress UI from the mode. The
     * dialog is set up and its receiver registered before the service starts.
     */
    public static boolean start(Context context, String url, String dirPath, DLProgressUIMode progressUIMode)
    {
        Intent intent = new Intent(context, DLService.class);
        intent.putExtra("url", url);
        intent.putExtra("dirPath", dirPath);

        // The switch has no default branch. A null mode throws NullPointerException before the
        // service starts, and an enum value not listed here starts the service with no progress
        // UI.
        switch (progressUIMode)
        {
            case ProgressDialog:
                showDownloadProgressDialog(context, url, dirPath);
                break;
            case Notification:
                // This extra key is the flag under which notification progress is requested from
                // the service.
                intent.putExtra("是否启用Notification进度显示", true);
                break;
            case ProgressDialogAndNotification:
                intent.putExtra("是否启用Notification进度显示", true);
                showDownloadProgressDialog(context, url, dirPath);
                break;
        }
        context.startService(intent);
        return false;
    }

    /**
     * Downloads the URL with a progress dialog and hands the finished file to the package
     * installer. Two receivers end up registered for the download: this install receiver and the
     * one the progress dialog adds.
     */
    public static void startDownloadApkAndIntall(final Context context, String url)
    {
        DLService.registerReceiver(context, new DLBroadcastReceiver()
        {
            // Opens the file with the APK MIME type via ACTION_VIEW, using UriUtils for the Uri
            // and its permission grant. Returns true once startActivity returns without throwing;
            // on any caught failure it shows a hint about installing by hand and returns false.
            private boolean installApk(Context context, File apkFile)
            {
                try
                {
                    Uri apkFileUri = UriUtils.fromFile(context, apkFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CLEAR_TOP is combined with NEW_TASK on the install intent.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    installIntent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");//通过标准的安装接口自动安装
                    UriUtils.grantPermission(context, installIntent, apkFileUri);
                    context.startActivity(installIntent);

                    Toast.makeText(context, "开始安装APP中", Toast.LENGTH_SHORT).show();
                    return true;
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "系统不支持自动安装APP.", Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("自动点击安装出现未知异常", "Exception", e);
                    Toast.makeText(context, "自动点击安装出现未知异常:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reached only after one of the catch blocks above, because the success path has
                // already returned.
                Toast.makeText(context, "可进入 外置存储卡(SDCard) 里的 下载(Download) 目录 手动安装新版本APP!", Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public void onStop(int process)
            {
                // A stopped download installs nothing; the receiver only detaches.
                super.onStop(process);
                DLService.unregisterReceiver(context, this);
            }

            @Override
            public void onFinish(File file)
            {
                // Unregistering comes before the install attempt, so the install runs once for
                // this receiver even if more broadcasts arrive.
                super.onFinish(file);
                DLService.unregisterReceiver(context, this);
                Toast.makeText(context, R.string.label_DownloadSuccessStartInstallation, Toast.LENGTH_SHORT).show();
                installApk(context, file);
            }

            @Override
            public void onError(int status, String error)
            {
                // Unlike the progress receiver, this one unregisters for every status, including
                // 101.
                super.onError(status, error);
                DLService.unregisterReceiver(context, this);
                // Known status codes map to string resources. Any other code shows "status:error"
                // so the raw reason is still visible, while status 101 only gets a short toast
                // instead of a dialog.
                switch (status)
                {
                    case 138:
                        showErrorMessageBox(context, context.getString(R.string.label_DownloadException),
                                context.getString(R.string.label_ConnectionErrorEstablished), false);
                        break;
                    case 1:
                        showErrorMessageBox(context, context.getString(R.string.label_DownloadException),
                                context.getString(R.string.label_FailedCreateFile), false);
                        break;
                    case 0:
                        showErrorMessageBox(context, context.getString(R.string.label_DownloadException),
                                context.getString(R.string.label_NetworkUnreasonable), false);
                        break;
                    case 101:
                        Toast.makeText(context, context.getString(R.string.label_Downloading), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        showErrorMessageBox(context, context.getString(R.string.label_DownloadException),
                                status + ":" + error, false);
                }
            }
            // Shows a non-cancelable alert whose OK button cancels it. The String parameter named
            // context holds the message text. needCloseOwner casts owner to Activity and finishes
            // it, so it needs an Activity owner, though every call here passes false.
            public void showErrorMessageBox(final Context owner, String title, String context, final boolean needCloseOwner)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(owner)
                        .setTitle(title)
                        .setMessage(context)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                                if (needCloseOwner)
                                {
                                    ((Activity) owner).finish();
                                }
                            }
                        }).create();
                alertDialog.show();
            }

        });
        // Called after the install receiver is registered, so the finish broadcast cannot arrive
        // before the listener exists.
        DownloadUtils.start(context, url, DLProgressUIMode.ProgressDialog);
    }

}
