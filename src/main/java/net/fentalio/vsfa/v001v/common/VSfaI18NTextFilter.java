/*
 * An InputFilter that rewrites incoming text, replacing fixed Chinese terms for customer and for
 * points with the wording configured under the i18n codes AppStr0 and AppStrCoin. Both words are
 * loaded together on first use into static fields, which stay until resetCache clears them.
 */
package net.fentalio.vsfa.v001v.common;

import android.text.InputFilter;
import android.text.Spanned;

import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.VSfaApplication;

public class VSfaI18NTextFilter implements InputFilter {
    private static String mAppStr0;
    private static String AppStrCoin;

    public static String getAppStr0() {
        if(mAppStr0 == null){
            initAppStr();
        }
        return mAppStr0;
    }

    public static String getAppStrCoin() {
        if(AppStrCoin == null){
            initAppStr();
        }
        return AppStrCoin;
    }

    private static void initAppStr() {
        // Preloads both codes in a single query, and both fields are set together.
        VSfaI18N vSfaI18N = new VSfaI18N(VSfaApplication.getInstance(),"AppStr0","AppStrCoin");
        mAppStr0 = vSfaI18N.getValue("AppStr0","客户");
        // The fallback for the points word depends on a build flag.
        AppStrCoin = vSfaI18N.getValue("AppStrCoin", BuildConfig.IS_DEV_FOR_LH?"金花生":"积分");
    }

    public static void resetCache(){
        mAppStr0 = null;
        AppStrCoin = null;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null) { return null;}
        int len = source.length();
        // Input shorter than two characters is skipped, since every replaced term is two
        // characters long.
        if (len < 2) {return null;}

        String sSource = source.toString();
        // Because of the else, points are only replaced when none of the customer terms appears in
        // the same text.
        if(sSource.contains("客户")||sSource.contains("终端")||sSource.contains("门店")||sSource.contains("网点")){
            String sReplaced = sSource.replaceAll("客户|终端|门店|网点", VSfaI18NTextFilter.getAppStr0());
            if(!sReplaced.equals(sSource)){
                return sReplaced;
            }
        }else
        if(sSource.contains("积分")){
            // Skips the replacement when the configured word is the same as the term it would
            // replace.
            if(!"积分".equals(VSfaI18NTextFilter.getAppStrCoin())){
                String sReplaced = sSource.replaceAll("积分", VSfaI18NTextFilter.getAppStrCoin());
                if(!sReplaced.equals(sSource)){
                    return sReplaced;
                }
            }
        }

        // Returning null tells the InputFilter caller to accept the input unchanged.
        return null;
    }
}
