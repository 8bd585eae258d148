package net.fentalio.vsfa.v001v.common;

import android.graphics.Color;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

/**
 * 通过后台配置的 APP 网点(门店,客户) 拜访 标识的颜色JSON配置对象 <br/>
 * 说明:<br/>
 * 按拜访状态(visiting,hadVisit,hadDelivered,needDelivered)或未拜访天数所在区间(unVisitCount)取边框及文字颜色<br/>
 * 如果 Json 为空字符串 或者 解析出错, 那么App 采用默认的颜色 <br/>
 *<br/>
 * {<br/>
 * 	 visiting:{borderColor:"#00000000", textColor:"red"},<br/>
 * 	 hadVisit:{borderColor:"gray", textColor:"gray"},<br/>
 * 	 hadDelivered:{borderColor:"gray", textColor:"gray"},<br/>
 * 	 needDelivered:{borderColor:"#E54646", textColor:"#E54646"},<br/>
 * 	 //根据未访问天数,以颜色值进行区间分类,如果未访问天数在某个区间则采用它的颜色<br/>
 * 	 unVisitCount:[{minCount:0, maxCount:0, color:{borderColor:"gray",textColor:"gray"}}, ...]<br/>
 * }<br/>
 */
public class VisitStateColorConfig {

    private static final String TAG ="VisitStateColorConfig";
    public static final String CODE_已拜访 = "hadVisit";
    public static final String CODE_已配送 = "hadDelivered";
    public static final String CODE_待配送 = "needDelivered";
    public static final String CODE_拜访中 = "visiting";
    /**
     * Read once at construction. A changed configuration value is only seen by a new instance.
     */
    private final String mJson;
    private InnerConfig mConfig;

    /**
     * Returns the configured JSON; a blank value means the defaults are used.
     */
    public static String getVisitStateColorConfigJson(){
        return CM01_LesseeCM.getValue("C356");
    }

    public VisitStateColorConfig(){
        mJson = getVisitStateColorConfigJson();
    }
    //根据未拜访天数所在区间,取标识的Border颜色
    public int getByUnVisitDayCount_BorderColor(int unVisitCount) {
        // Ranges are checked in array order with both ends inclusive, and the first match wins.
        // With the defaults, 10 days falls in 8..14. Returns 0 (transparent) when no range matches
        // or none exist.
        if (getConfig().unVisitCount == null
                || getConfig().unVisitCount.length == 0)
            return 0;

        for (UnVisitCountColor item : getConfig().unVisitCount) {
            if (item.minCount > unVisitCount || unVisitCount > item.maxCount)
                continue;
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and it
            // is not caught here.
            return Color.parseColor(item.color.borderColor);
        }
        return 0;
    }

    /**
     * Applies the same range rules as the border variant but returns the text color.
     */
    public int getByUnVisitDayCount_TextColor(int unVisitCount) {
        if (getConfig().unVisitCount == null
                || getConfig().unVisitCount.length == 0)
            return 0;

        for (UnVisitCountColor item : getConfig().unVisitCount) {
            if (item.minCount > unVisitCount || unVisitCount > item.maxCount)
                continue;
            return Color.parseColor(item.color.textColor);
        }
        return 0;
    }

    /**
     * Unknown states give black. A null state throws, because a switch on a String dereferences
     * it. A configured JSON is expected to define all four states, since missing entries are not
     * filled from the defaults.
     */
    public int getByVisitState_BorderColor(String visitState) {
        switch (visitState) {
            case CODE_拜访中:
                return Color.parseColor(getConfig().visiting.borderColor);
            case CODE_已拜访:
                return Color.parseColor(getConfig().hadVisit.borderColor);
            case CODE_已配送:
                return Color.parseColor(getConfig().hadDelivered.borderColor);
            case CODE_待配送:
                return Color.parseColor(getConfig().needDelivered.borderColor);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Mirrors the border version, returning text colors.
     */
    public int getByVisitState_TextColor(String visitState) {
        switch (visitState) {
            case CODE_拜访中:
                return Color.parseColor(getConfig().visiting.textColor);
            case CODE_已拜访:
                return Color.parseColor(getConfig().hadVisit.textColor);
            case CODE_已配送:
                return Color.parseColor(getConfig().hadDelivered.textColor);
            case CODE_待配送:
                return Color.parseColor(getConfig().needDelivered.textColor);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Parses once and caches the result. Blank JSON or a parse exception falls back to the
     * defaults.
     */
    private InnerConfig getConfig() {
        if (mConfig != null)
            return mConfig;
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mJson))
            return mConfig = InnerConfig.getDefaultConfig();

        try {
            mConfig = JsonUtils.fromJson(mJson, InnerConfig.class);
            return mConfig;
        } catch (Exception ex) {
            LogEx.w(TAG,"通过后台配置的 APP 网点(门店,客户) 拜访 标识的颜色JSON配置出现未知异常!", mJson,ex);
            return mConfig = InnerConfig.getDefaultConfig();
        }
    }

    static class InnerColor {
        String textColor; //like #FFBB0022   as Color.parseColor(textColor)
        String borderColor;

        public InnerColor() {
        }

        public InnerColor(String textColor, String borderColor) {
            this.textColor = textColor;
            this.borderColor = borderColor;
        }
    }

    /**
     * Both bounds are inclusive. When ranges overlap, the earlier entry wins.
     */
    static class UnVisitCountColor {
        int minCount;
        int maxCount;
        InnerColor color;

        public UnVisitCountColor() {
        }

        public UnVisitCountColor(int min, int max, InnerColor color) {
            this.minCount = min;
            this.maxCount = max;
            this.color = color;
        }
    }

    static class InnerConfig {
        InnerColor visiting;
        InnerColor hadVisit;
        InnerColor hadDelivered;
        InnerColor needDelivered;
        UnVisitCountColor[] unVisitCount;

        /**
         * The defaults cover 0, 1–7, 8–14 and 15–99999 days with no gaps. Counts below 0 or above
         * 99999 match nothing and get 0.
         */
        public static InnerConfig getDefaultConfig() {
            InnerConfig config = new InnerConfig();
            config.visiting = new InnerColor("red", "#00000000");
            config.hadVisit = new InnerColor("gray", "gray");
            config.hadDelivered = new InnerColor("gray", "gray");
            config.needDelivered = new InnerColor("#E54646", "#E54646");
            config.unVisitCount = new UnVisitCountColor[]{
                    new UnVisitCountColor(0, 0, new InnerColor("gray", "gray")),
                    new UnVisitCountColor(1, 7, new InnerColor("#45c01a", "#45c01a")),
                    new UnVisitCountColor(8, 14, new InnerColor("#FF8000", "#FF8000")),
                    new UnVisitCountColor(15, 99999, new InnerColor("red", "red"))
            };
            return config;
        }

        public InnerConfig() {
        }
    }
}
