package net.fentalio.vsfa.v008v.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters to pinyin (through the platform's Han-Latin transliteration), and the keyword
 * match used by the search boxes: a keyword matches a text when the text, its full pinyin or the
 * initials of its pinyin syllables contain it.
 */
public class HanziToPinyinUtils
{
    private static final HanziToPinyinUtils INSTANCE = new HanziToPinyinUtils();
    private static Transliterator sTransliterator;

    public static HanziToPinyinUtils getInstance()
    {
        return INSTANCE;
    }

    private static synchronized Transliterator getTransliterator()
    {
        if (sTransliterator == null)
        {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
        }
        return sTransliterator;
    }

    /**
     * The pinyin of each character, separated by spaces (characters that are not Chinese stay as they are).
     */
    private static String toPinyinSyllables(String text)
    {
        if (text == null || text.isEmpty()) return "";
        return getTransliterator().transliterate(text);
    }

    /**
     * The full pinyin of text in lower case, without tones or spaces: "可乐" gives "kele".
     */
    public static String converHanZiToPinYin(String text)
    {
        return toPinyinSyllables(text).replaceAll("\\s+", "");
    }

    /**
     * The first letter of each pinyin syllable: "可乐" gives "kl".
     */
    public static String converHanZiToPinYinInitials(String text)
    {
        StringBuilder sb = new StringBuilder();
        for (String syllable : toPinyinSyllables(text).trim().split("\\s+"))
        {
            if (!syllable.isEmpty()) sb.append(syllable.charAt(0));
        }
        return sb.toString();
    }

    /**
     * Whether keyWord is found in the first maxLength characters of text, in their full pinyin or in
     * their pinyin initials (ignoring case and spaces).
     */
    public static boolean matchKeyWord2PinYin(String text, CharSequence keyWord, int maxLength)
    {
        if (text == null || keyWord == null) return false;
        String key = keyWord.toString().replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return true;
        String head = maxLength >= 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (head.toLowerCase(Locale.ROOT).contains(key)) return true;
        return converHanZiToPinYin(head).contains(key) || converHanZiToPinYinInitials(head).contains(key);
    }
}
