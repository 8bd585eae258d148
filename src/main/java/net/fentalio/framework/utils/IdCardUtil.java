package net.fentalio.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Chinese resident ID card number (18 digits, the last a check char; or the old 15 digits).
 */
public class IdCardUtil {
    /** isCorrect(): the number is valid */
    public static final int OK = 0;
    /** isCorrect(): wrong length */
    public static final int ERROR_LENGTH = 1;
    /** isCorrect(): chars other than digits (and a final X) */
    public static final int ERROR_CHARS = 2;
    /** isCorrect(): no such birth date */
    public static final int ERROR_BIRTHDAY = 3;
    /** isCorrect(): the check char does not match */
    public static final int ERROR_CHECK_CODE = 4;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private final String mNumber;

    public IdCardUtil(String idCardNumber) {
        mNumber = idCardNumber == null ? "" : idCardNumber.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * @return 0 when the number is valid, else one of the ERROR_ codes
     */
    public int isCorrect() {
        if (mNumber.length() != 18 && mNumber.length() != 15) {
            return ERROR_LENGTH;
        }
        String digits = mNumber.length() == 18 ? mNumber.substring(0, 17) : mNumber;
        if (!digits.matches("\\d+") || (mNumber.length() == 18 && !mNumber.substring(17).matches("[0-9X]"))) {
            return ERROR_CHARS;
        }
        if (getBirthday() == null) {
            return ERROR_BIRTHDAY;
        }
        if (mNumber.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (mNumber.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES[sum % 11] != mNumber.charAt(17)) {
                return ERROR_CHECK_CODE;
            }
        }
        return OK;
    }

    private String getBirthdayText() {
        return mNumber.length() == 18 ? mNumber.substring(6, 14) : "19" + mNumber.substring(6, 12);
    }

    public Date getBirthday() {
        if (mNumber.length() != 18 && mNumber.length() != 15) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(getBirthdayText());
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the age in whole years today
     */
    public int getAge() {
        Date birthday = getBirthday();
        if (birthday == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)
                && (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))) {
            age--;
        }
        return age;
    }

    /**
     * @return "男" or "女" (odd or even sequence digit)
     */
    public String getSexName() {
        if (mNumber.length() != 18 && mNumber.length() != 15) {
            return "";
        }
        char sexDigit = mNumber.length() == 18 ? mNumber.charAt(16) : mNumber.charAt(14);
        return ((sexDigit - '0') % 2 == 1) ? "男" : "女";
    }
}
