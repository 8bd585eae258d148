package net.fentalio.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {
    public static boolean exists(String path) {
        return !TextUtils.isEmptyOrOnlyWhiteSpace(path) && new File(path).exists();
    }

    public static boolean deleteQuietly(String path) {
        return !TextUtils.isEmptyOrOnlyWhiteSpace(path) && deleteQuietly(new File(path));
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @return true when it is gone
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteQuietly(child);
                    }
                }
            }
            return file.delete() || !file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the extension with its dot, lower-case (".jpg"), or "" when there is none
     */
    public static String getExtension(File file) {
        return file == null ? "" : getExtension(file.getName());
    }

    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = new File(fileName).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index).toLowerCase();
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? name : name.substring(0, index);
    }

    public static String getFileNameWithoutExtension(File file) {
        return file == null ? null : getFileNameWithoutExtension(file.getName());
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = new FileInputStream(source);
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            QuietlyCloseUtils.close(is);
            QuietlyCloseUtils.close(os);
        }
    }

    /**
     * Renames the file, or copies it and deletes the source when a rename is not possible.
     */
    public static void moveFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!source.renameTo(target)) {
            copyFile(source, target);
            deleteQuietly(source);
        }
    }
}
