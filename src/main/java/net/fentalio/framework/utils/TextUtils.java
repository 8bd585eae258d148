package net.fentalio.framework.utils;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers, and the app's string resources by id (after init).
 */
public class TextUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sContext.getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return sContext.getResources().getStringArray(resId);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true for null, "" or a text of only white space
     */
    public static boolean isEmptyOrOnlyWhiteSpace(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmptyAndNotOnlyWhiteSpace(CharSequence str) {
        return !isEmptyOrOnlyWhiteSpace(str);
    }

    /**
     * @return true for a null view or a view whose text is empty or only white space
     */
    public static boolean isEmptyOrOnlyWhiteSpace(TextView textView) {
        return textView == null || isEmptyOrOnlyWhiteSpace(textView.getText());
    }

    public static boolean isNotEmptyAndNotOnlyWhiteSpace(TextView textView) {
        return !isEmptyOrOnlyWhiteSpace(textView);
    }

    /**
     * @return "" for null, else String.valueOf(obj)
     */
    public static String valueOfNoNull(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }

    public static String join(CharSequence delimiter, Object[] tokens) {
        return android.text.TextUtils.join(delimiter, tokens);
    }

    public static String join(CharSequence delimiter, Iterable tokens) {
        return android.text.TextUtils.join(delimiter, tokens);
    }

    /**
     * Splits on one char, keeping empty parts (also the trailing ones); null gives no parts.
     */
    public static String[] fastSplit(char separator, String str) {
        if (str == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + 1;
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }

    public static boolean containsIgnoreCase(String source, String keyword) {
        if (source == null || keyword == null) {
            return false;
        }
        return source.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /**
     * Pads on the right up to totalWidth chars.
     */
    public static String padRight(String str, int totalWidth, char paddingChar) {
        StringBuilder sb = new StringBuilder(valueOfNoNull(str));
        while (sb.length() < totalWidth) {
            sb.append(paddingChar);
        }
        return sb.toString();
    }
}
