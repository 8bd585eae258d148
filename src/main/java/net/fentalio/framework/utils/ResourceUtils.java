/*
 * Looks up colors, color state lists, dimensions, drawables, theme-attribute dimensions and asset
 * text through one Application held in a static field. init must run before any lookup without a
 * Context parameter, because those calls read mContext and fail while it is still null.
 */
package net.fentalio.framework.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.InputStream;

import net.fentalio.framework.exception.LogEx;

/**
 * 资源管理工具类
 */
public final class ResourceUtils
{
    private static Application mContext;

    public static int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(mContext, resId);
    }

    public static float getDimension(int resId) {
        return mContext.getResources().getDimension(resId);
    }

    /**
     * 拿到Attr属性里定义的 Dimension 值
     *
     * @param context 上下文
     * @param resId   attr 资源ID
     */
    public static float getDimensionFromAttribute(Context context, int resId) {
        TypedArray typedArray = null;
        try {
            // The one-element array makes index 0 of the TypedArray the requested attribute; if
            // the theme does not define it, getDimension returns the 0.0f default.
            typedArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
            return typedArray.getDimension(0, 0.0f);
        } finally {
            // Recycling in finally releases the TypedArray even when getDimension throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 拿到Attr属性里定义的 Dimension 值
     *
     * @param resId attr 资源ID
     */
    public static float getDimensionFromAttribute(int resId) {
        // Resolves against the Application's theme, not an Activity's, so an attribute set only in
        // an Activity theme is not seen here.
        return getDimensionFromAttribute(mContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(mContext, resId);
    }

    /**
     * 要在Application中先执行此方法
     */
    public static synchronized void init(Application context) {
        // Only the first call stores a context; later calls keep the original Application.
        if (mContext != null) return;
        mContext = context;
    }

    public static String readAssetFileAsString(String fileName,String encoding)
    {
        try
        {
            InputStream inputStream = mContext.getAssets().open(fileName);
            return StreamUtils.readAllBytesAsString(inputStream,encoding);
        }
        catch (Exception e)
        {
            // Any exception from opening or reading is logged with the file name and encoding, and
            // the caller gets null instead of text.
            LogEx.e(ResourceUtils.class.getSimpleName(),"readAssetFileAsString Error opening asset ",fileName,encoding,e);
            return null;
        }
    }
}
