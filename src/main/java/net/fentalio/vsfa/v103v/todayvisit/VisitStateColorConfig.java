/*
 * Resolves the text and border colours that mark customers by visit state and by days since their
 * last visit. The JSON is read once at construction from server config, and getConfig parses it
 * lazily on first lookup, falling back to built-in defaults when it is blank or fails to parse.
 * Each lookup turns a colour string into an int with Color.parseColor and returns a fixed fallback
 * colour when an entry is missing, unmatched or unparseable.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.graphics.Color;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

public class VisitStateColorConfig {
    @SuppressWarnings("SpellCheckingInspection")
    private final String mJson;

    public VisitStateColorConfig()
    {
        mJson = getVisitStateColorConfigJson();
    }

    /**
     * A day-count range, inclusive at both ends, with the colours for counts inside it.
     */
    static class UnVisitCountColor{
        int minCount;
        int maxCount;
        InnerColor color;
        public UnVisitCountColor() {

        }
        public UnVisitCountColor(final int minCount, final int maxCount, final InnerColor color) {
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.color = color;
        }
    }
    static class InnerColor{
        String textColor;
        String borderColor;
        public InnerColor() {

        }
        public InnerColor(final String textColor, final String borderColor) {
            this.textColor = textColor;
            this.borderColor = borderColor;
        }
    }
    static class InnerConfig{
        InnerColor visiting;//拜访中
        InnerColor hadVisit;//已拜访
        InnerColor hadDelivered;//已配送
        InnerColor needDelivered;//待配送
        UnVisitCountColor[] unVisitCount;//n天未拜访
        public InnerConfig() {

        }

        /**
         * The default ranges cover 0 to 99999 days without gaps; e.g. 10 days falls in 8 to 14 and
         * gives #FF8000 for both text and border.
         */
        public static InnerConfig getDefaultConfig(){
            InnerConfig result = new InnerConfig();
            result.visiting = new InnerColor("red","#00000000");
            result.hadVisit = new InnerColor("gray","gray");
            result.hadDelivered = new InnerColor("gray","gray");
            result.needDelivered = new InnerColor("#E54646","#E54646");
            result.unVisitCount = new UnVisitCountColor[]{
              new UnVisitCountColor(0,0, new InnerColor("gray","gray")),
              new UnVisitCountColor(1,7, new InnerColor("#45c01a","#45c01a")),
              new UnVisitCountColor(8,14, new InnerColor("#FF8000","#FF8000")),
              new UnVisitCountColor(15,99999, new InnerColor("red","red"))
            };
            return  result;
        }
    }

    private InnerConfig mConfig;
    private static final String TAG = "VisitStateColorConfig";

    public static final String CODE_拜访中 = "visiting";//拜访中
    public static final String CODE_已拜访 = "hadVisit";//已拜访
    public static final String CODE_已配送 = "hadDelivered";//已配送
    public static final String CODE_待拜访 = "needVisit";//待拜访
    public static final String CODE_待配送 = "needDelivered";//待配送

    /**
     * Returns an empty string when VSfaConfig.isTheFangXiaoMode() is true, which makes getConfig
     * use the defaults; otherwise reads key VisitStateColorConfig, second server first, then main
     * server, and reads C356 instead when that value is blank.
     */
    public static String getVisitStateColorConfigJson() {
        if (VSfaConfig.isTheFangXiaoMode()) {
            return "";
        } else {
            String code = "VisitStateColorConfig";
            String visitStateColorConfigJson = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer(code);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(visitStateColorConfigJson)) {
                visitStateColorConfigJson = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C356");//未配置时改读 C356
            }
            return visitStateColorConfigJson;
        }
    }

    /**
     * Returns the border colour of the first range that contains the count; with the defaults, 0
     * gives gray and 20 gives red. A negative count, one above every range, a missing range array
     * or a bad colour string gives Color.TRANSPARENT.
     */
    public int getByUnVisitDayCount_BorderColor(int unVisitDayCount) {
        if (getConfig().unVisitCount != null && getConfig().unVisitCount.length != 0) {
            try {
                for (UnVisitCountColor item : getConfig().unVisitCount) {
                    int item_min = item.minCount;
                    int item_max = item.maxCount;
                    if (item_min <= unVisitDayCount && unVisitDayCount <= item_max) {
                        return Color.parseColor(item.color.borderColor);
                    }
                }
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * Same first-match range search as the border lookup, returning the text colour instead.
     */
    public int getByUnVisitDayCount_TextColor(int unVisitDayCount) {
        if (getConfig().unVisitCount != null && getConfig().unVisitCount.length != 0) {
            try {
                for (UnVisitCountColor item : getConfig().unVisitCount) {
                    int item_min = item.minCount;
                    int item_max = item.maxCount;
                    if (item_min <= unVisitDayCount && unVisitDayCount <= item_max) {
                        return Color.parseColor(item.color.textColor);
                    }
                }
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * needVisit shares the needDelivered entry because the config has no needVisit colour. A null
     * code makes the String switch throw NullPointerException, which is caught, so null or unknown
     * codes, missing entries and bad colour strings all give Color.BLACK.
     */
    public int getByVisitState_BorderColor(String visitStateCode) {
        try {
            switch (visitStateCode) {
                case CODE_拜访中:
                    return Color.parseColor(getConfig().visiting.borderColor);
                case CODE_已拜访:
                    return Color.parseColor(getConfig().hadVisit.borderColor);
                case CODE_已配送:
                    return Color.parseColor(getConfig().hadDelivered.borderColor);
                case CODE_待拜访:
                case CODE_待配送:
                    return Color.parseColor(getConfig().needDelivered.borderColor);
                default:
                    return Color.BLACK;
            }
        } catch (Exception e) {
            LogEx.w(TAG, e);
            return Color.BLACK;
        }
    }

    /**
     * Text-colour counterpart of getByVisitState_BorderColor, with the same fallback to
     * Color.BLACK.
     */
    public int getByVisitState_TextColor(String visitStateCode) {
        try {
            switch (visitStateCode) {
                case CODE_拜访中:
                    return Color.parseColor(getConfig().visiting.textColor);
                case CODE_已拜访:
                    return Color.parseColor(getConfig().hadVisit.textColor);
                case CODE_已配送:
                    return Color.parseColor(getConfig().hadDelivered.textColor);
                case CODE_待拜访:
                case CODE_待配送:
                    return Color.parseColor(getConfig().needDelivered.textColor);
                default:
                    return Color.BLACK;
            }
        } catch (Exception e) {
            LogEx.w(TAG, e);
            return Color.BLACK;
        }
    }

    /**
     * Caches the result in mConfig; blank JSON and parse errors both cache the defaults, so the
     * lookups keep working.
     */
    private InnerConfig getConfig(){
        if(mConfig != null) {
            return mConfig;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mJson)) {
            mConfig = InnerConfig.getDefaultConfig();
            return mConfig;
        }

        try {
            mConfig = JsonUtils.fromJson(mJson, InnerConfig.class);
            return mConfig;
        } catch (Exception e) {
            LogEx.w(TAG, "通过后台配置的 APP 网点(门店,客户) 拜访 标识的颜色JSON配置出现未知异常!", mJson, e);
            mConfig = InnerConfig.getDefaultConfig();
            return mConfig;
        }
    }
}
