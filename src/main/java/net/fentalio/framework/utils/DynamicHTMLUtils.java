/*
 * Resolves HTML templates from the app's assets and saves generated HTML to external storage,
 * returning a file URL for the saved copy.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;

public class DynamicHTMLUtils {
    public static final String getTemplateFilePath(String fileName)
    {
        return String.format("file:///android_asset/%s",fileName);
    }
    public static final String getTemplateHTML(int resId, Fragment fragment){
        return getTemplateHTML(resId, fragment.getActivity());
    }
    public static final String getTemplateHTML(int resId, Context context){
        // The string resource holds the asset file name, and that file is read as UTF-8 text.
        return ResourceUtils.readAssetFileAsString(context.getString(resId),"UTF-8");
    }
    public static final String saveRuntimeHTML(String html,Activity activity, String fileName)
    {
        // The file goes to the root of external storage, so fileName "report" becomes report.html
        // there. An existing file of that name is overwritten, and any write error returns null.
        final File destFile = new File(String.format("%s/%s.html", Environment.getExternalStorageDirectory().getPath(), fileName));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            fos.write((html).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            QuietlyCloseUtils.close(fos);
        }
        try {
            // Returns the file URL; null if the write failed or the URL cannot be
            // formed.
            return destFile.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
