package com.lansatec.lenzenginelibrary.util;

import android.content.Context;

import com.lansatec.lenzenginelibrary.ImageCacheManager;
import com.lansatec.lenzenginelibrary.constants.StitchConstants;

import java.io.File;

/**
 * 拼接文件的目录:每个业务id一个目录(应用的外部文件目录下,没有时用内部文件目录),
 * 拍的图片和Stitch.dat在其中,全景图在其Stitch_panorama子目录
 */
public class StitchPathUtil {

    private static File getRootDir(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, "Lenz");
    }

    public static String getStitchDir(Context context, String businessDataId) {
        File dir = new File(getRootDir(context), businessDataId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 上传时拼接图片所在目录,即拍摄时保存的目录
     */
    public static String getStitchImageDir(Context context, String businessDataId) {
        return getStitchDir(context, businessDataId);
    }

    /**
     * 全景图目录下该rid的文件名前缀所在路径:<拼接目录>/Stitch_panorama/<rid>
     */
    public static String getStitchImagePath(Context context, String businessDataId, String rid) {
        File dir = new File(getStitchDir(context, businessDataId), StitchConstants.STITCH_PANORAMA_DIR);
        return new File(dir, rid).getAbsolutePath();
    }

    /**
     * 某题某行拍了count张时的全景图路径,与ImageUtil.getPanoramaPath生成的一致
     */
    public static String getPanoramaPath(Context context, String businessDataId, String rid, int pos, String rows, int count) {
        return ImageUtil.getPanoramaPath(businessDataId, ImageUtil.getPanoramaName(count), context, rid, pos, rows);
    }

    public static void deletePanorama(String panoramaPath, boolean isPanorama, String businessDataId, Context context) {
        if (panoramaPath != null) {
            ImageCacheManager.getInstance(context).deleteImage(panoramaPath, isPanorama, businessDataId);
        }
    }
}
