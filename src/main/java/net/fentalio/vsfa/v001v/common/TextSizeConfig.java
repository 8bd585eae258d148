package net.fentalio.vsfa.v001v.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

/**
 * 字体大小配置: the user's text size, kept in preferences; every screen takes the theme of that size.
 */
public class TextSizeConfig {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_NORMAL = 1;
    public static final int SIZE_BIG = 2;
    public static final int SIZE_BIGGER = 3;

    private static final String PREFS_NAME = "TextSizeConfig";
    private static final String KEY_CURRENT_TEXT_SIZE = "CurrentTextSize";

    private static SharedPreferences getPreferences() {
        return VSfaApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getCurrentTextSize() {
        return getPreferences().getInt(KEY_CURRENT_TEXT_SIZE, SIZE_NORMAL);
    }

    public static void setCurrentTextSize(int textSize) {
        getPreferences().edit().putInt(KEY_CURRENT_TEXT_SIZE, textSize).apply();
    }

    public static void setThemeByCurrentTextSize(Activity activity) {
        switch (getCurrentTextSize()) {
            case SIZE_SMALL:
                activity.setTheme(R.style.AppTheme_TextSize_Small);
                break;
            case SIZE_BIG:
                activity.setTheme(R.style.AppTheme_TextSize_Big);
                break;
            case SIZE_BIGGER:
                activity.setTheme(R.style.AppTheme_TextSize_Bigger);
                break;
            case SIZE_NORMAL:
            default:
                activity.setTheme(R.style.AppTheme_TextSize_Normal);
                break;
        }
    }
}
