/*
 * Validates input formats with regular expressions: email, phone numbers with an optional +86 or
 * 86 prefix, landline numbers, ID card numbers through IdCardUtil, and a set of forbidden symbols.
 * The regex checks other than isSpecialSymbol use matches(), so the pattern must cover the whole
 * string, and passing them null throws from Pattern.matcher.
 */
package net.fentalio.framework.utils;

import java.util.regex.Pattern;

/**
 * 常用的检查
 */

public class CheckUtils {
    private static final String TAG = "CheckUtils";
    public static boolean isEmail(String email){
        Pattern emailer = Pattern .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        return emailer.matcher(email).matches();
    }
    public static boolean isMobilePhoneNumber(String phoneNumber){
        // Optional +86 or 86 prefix, then 1 and ten more digits: "+8613812345678" and
        // "13812345678" pass, while a ten-digit number fails.
        Pattern mobile = Pattern .compile("^((\\+86)|(86))?1\\d{10}$");
        return mobile.matcher(phoneNumber).matches();
    }
    public static boolean isIDCardNumber(String IDCardNumber){
        if(IDCardNumber == null){
            return false;
        }
        // Only a result of 0 from IdCardUtil.isCorrect counts as valid.
        return new IdCardUtil(IDCardNumber).isCorrect() == 0;
    }
    public static boolean isSpecialSymbol(CharSequence str){
        // Uses find(), so one listed character anywhere in the input is enough to match, and a
        // match also shows a toast as a side effect.
        final Pattern pattern = Pattern .compile("['\"，“”‘’,;{}\\[\\]<>]");
        final boolean isMatched = pattern.matcher(str).find();
        if(isMatched)
        {
            ToastEx.makeTextAndShowShort("不能输入'\",;{}[]<>]等特殊字符");
        }
        return isMatched;
    }
    public static boolean isPhoneNumber(String phoneNumber){
        // The second alternative accepts landline forms such as "010-62345678". That is an
        // optional area code of 0 plus two or three digits with an optional hyphen, a 7 or 8 digit
        // number starting with 2 to 9, and an optional extension of up to four digits.
        Pattern phone = Pattern .compile("(^((\\+86)|(86))?1\\d{10}$|^(0[0-9]{2,3}[-]?)?([2-9][0-9]{6,7})+([-]?[0-9]{1,4})?$)");
        return phone.matcher(phoneNumber).matches();
    }
}
