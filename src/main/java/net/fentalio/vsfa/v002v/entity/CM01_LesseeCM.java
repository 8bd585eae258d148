/*
 * Reads tenant-level configuration values by key from a local database query and turns them into
 * typed settings for the rest of the app. Every value passes through getValueOnlyFromMainServer or
 * getValueOnlyFromSecondServer. Each of these runs sql_getLesseeCMValue with a MAIN or SECOND
 * scope and keeps the text in the shared WhenFullInitSyncThenAutoClearCache map. The
 * second-server-first helpers add a fallback to the main scope, and the typed getters on top add
 * build-flag defaults, numeric parsing, splitting and whitelists. The price digit and the
 * GPS-hidden flag are also held in static fields of this class rather than the shared map, so each
 * is read at most once per loaded class.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;

/**
 * 租户特殊配置
 */
public class CM01_LesseeCM {

    public static int getImageExpirationTime() {
        // The key is a Chinese text key rather than a C-number, and it is read from the main scope
        // only, so dual-server mode never changes the retention days.
        String expirationTime = getValueOnlyFromMainServer("图片保留天数");
        //如果没有配置该规则，那么默认值为0
        return Utils.obj2int(expirationTime,0);
    }

    /**
     * Caches the parsed integer itself under CM01.C386, apart from the CM01.Main.C386 string entry
     * that the main-scope lookup stores, so a hit skips both the query and the parse. Unparsable
     * or blank text falls back to 2 through obj2int.
     */
    public static int getCprDoubleDigit(){
        if(WhenFullInitSyncThenAutoClearCache.containsKey("CM01.C386")){
            return WhenFullInitSyncThenAutoClearCache.get("CM01.C386");
        }else {
            int C386 = Utils.obj2int(getValueOnlyFromMainServer("C386"), 2);
            // The method returns whatever put returns for the freshly parsed number, so there is
            // no separate return of C386 after storing it.
            return WhenFullInitSyncThenAutoClearCache.put("CM01.C386", C386);
        }
    }

    public static int getAttendanceGpsTimeOut() {
        String gpsTimeOut = getValueOnlyFromMainServer("C318");
        //如果没有配置该规则，那么默认值为30
        return Utils.obj2int(gpsTimeOut,30);
    }

    public static String[] getWatermarkValue(){
        // String.split drops trailing empty pieces, so "a,b," gives two items, while a blank value
        // still gives a one-element array holding that blank text.
        String value = getValueOnlyFromMainServer("C311");
		return value.split(",");
    }

    public static int getWatermarkTextFontSize() {
        // Main scope only; the font size falls back to 20 when C430 does not parse.
        return Utils.obj2int(getValueOnlyFromMainServer("C430"), 20);
    }

    public static String getPrintQRCodeSetting(){
        return getValueFromSecondServerFirstThenMainServer("C328");
    }

    /**
     * Computes the flag once into sGPSIsHidden and then answers from that field. Hidden means C312
     * is exactly "0"; blank or any other text leaves GPS shown. Because the field lives outside
     * the shared cache, later changes to C312 are not seen while the class stays loaded.
     */
    public static boolean getGPSIsHidden(){
        if(sGPSIsHidden == -1) {
            sGPSIsHidden = "0".equals(getValueOnlyFromMainServer("C312")) ? 1 : 0;
        }
        return sGPSIsHidden == 1;
    }

    /**
     * Tri-state: -1 until the first getGPSIsHidden call, then 1 for hidden or 0 for shown.
     */
    private static int sGPSIsHidden = -1;

    /**
     * Only the exact text "1" turns the camera on; blank, "0" or "01" leave it off.
     */
    public static boolean getIsCameraShow(){return "1".equals(getValueOnlyFromMainServer("C327"));}

	public static boolean getIsShowScore(){return "1".equals(getValueOnlyFromMainServer("C354"));}

    public static String getRadioButtonSequence(){
		// Blank or whitespace-only C313 yields the fixed order "1,2,3,4"; otherwise the configured
		// text is returned unchanged through a second cached read.
		String result=getValueOnlyFromMainServer("C313");
		if (TextUtils.isEmptyOrOnlyWhiteSpace(result))
			return "1,2,3,4";
        return getValueOnlyFromMainServer("C313");
    }

    /**
     * The receipt title, start text and end text all prefer the second scope when dual-server mode
     * is active.
     */
    public static String getReceipTitle(){
        return getValueFromSecondServerFirstThenMainServer("C325");
    }

    public static String getReceiptStartInfo(){
        return getValueFromSecondServerFirstThenMainServer("C323");
    }

    public static String getReceiptEndInfo(){
        return getValueFromSecondServerFirstThenMainServer("C324");
    }

    public static String isHadHeXiaoRawValue(){
        return getValueFromSecondServerFirstThenMainServer("C387");
    }

    /**
     * Uses equals on the raw text rather than a numeric parse, so "01" or "1 " count as off and
     * only "1" counts as on.
     */
    public static boolean isHadHeXiao(){
        return "1".equals(isHadHeXiaoRawValue());
    }

    /**
     * The second scope is consulted only when the IS_DEV_FOR_Server_SFA_FangXiao build flag is
     * set, a last login entity exists and that entity reports dual-server mode; in every other
     * case the main scope answers directly.
     */
    public static String getValueFromSecondServerFirstThenMainServer(String key){
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && VSfaConfig.getLastLoginEntity()!=null && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
            // A blank or whitespace-only second-scope value counts as unset and falls through to
            // the main scope, so the second scope can override a main value but cannot blank it
            // out.
            String valueFromSecondServer = getValueOnlyFromSecondServer(key);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(valueFromSecondServer)) {
                return valueFromSecondServer;
            }else{
                return getValueOnlyFromMainServer(key);
            }
        }else {
            return getValueOnlyFromMainServer(key);
        }
    }

    public static String getValueFromSecondServerFirstThenMainServer(String key , String defaultValue){
        // defaultValue is applied after the scope fallback, so it is returned only when every
        // scope consulted gives blank text.
        String value = getValueFromSecondServerFirstThenMainServer(key);
        return (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value))?value:defaultValue;
    }

    public static boolean getBoolFromSecondServerFirstThenMainServer(String key , boolean defaultValue){
        // Passes 1 or 0 as the obj2int fallback for the default flag; only a result of exactly 1
        // is true, so a configured "2" gives false even when defaultValue is true.
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer(key),defaultValue?1:0);
    }

    public static boolean getBoolFromSecondServerFirstThenMainServer(String key){
        // Same rule as the two-argument form with a false default: text that does not parse falls
        // back to 0.
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer(key),0);
    }

    public static int getIntFromSecondServerFirstThenMainServer(String key){
        return Utils.obj2int(getValueFromSecondServerFirstThenMainServer(key),0);
    }

    public static int getIntFromSecondServerFirstThenMainServer(String key , int defaultValue){
        return Utils.obj2int(getValueFromSecondServerFirstThenMainServer(key),defaultValue);
    }

    public static boolean getBoolOnlyFromMainServer(String key){
        // Main scope only, bypassing the dual-server lookup; fallback 0.
        return 1 == Utils.obj2int(getValueOnlyFromMainServer(key),0);
    }

    public static int getIntOnlyFromMainServer(String key , int defaultValue){
        return Utils.obj2int(getValueOnlyFromMainServer(key),defaultValue);
    }

    /**
     * Scan span from C429, main scope only; 0 when unset or unparsable.
     */
    public static int getAlwaysOnLocationScanSpan(){
        return Utils.obj2int(getValueOnlyFromMainServer("C429"),0);
    }

    public static boolean isNeedAlwaysOpenGPS() {
        // A positive scan span forces GPS on whatever C396 holds; C396 is read only when the span
        // is zero or negative, because || short-circuits.
        return getAlwaysOnLocationScanSpan() > 0 || "1".equals(getValueOnlyFromMainServer("C396"));
    }

	public static boolean isNeedAlwaysOpenNetwork() {
        return "1".equals(getValueOnlyFromMainServer("C397"));
    }

    public static boolean isCostAutomaticAduit(){
        return "1".equals(getValueOnlyFromMainServer("C370"));
    }

	public static boolean isNeedAutoFinishDailyWork() {
        return "1".equals(getValueOnlyFromMainServer("C436"));
    }

    /**
     * The cache key is prefixed CM01.SECOND. so it never collides with the main-scope entry for
     * the same key. On a miss the query runs with the arguments SECOND and key, and the text
     * passed through valueOfNoNull is stored and returned through put.
     */
    public static String getValueOnlyFromSecondServer(String key){
        String finkKey = "CM01."+"SECOND"+"."+key;
        if(WhenFullInitSyncThenAutoClearCache.containsKey(finkKey)){
            return WhenFullInitSyncThenAutoClearCache.get(finkKey);
        }else {
            return WhenFullInitSyncThenAutoClearCache.put(finkKey, TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_getLesseeCMValue, new String[]{"SECOND", key})));
        }
    }

    /** The main server's value of the key (the callers of this name read one server's setting). */
    public static String getValue(String key){
        return getValueOnlyFromMainServer(key);
    }

    /**
     * Main-scope twin of getValueOnlyFromSecondServer: cache key prefix CM01.Main. and query scope
     * MAIN. Every typed getter in this class ends here or in the second-scope method, so once a
     * key is stored, repeated reads are served from the shared cache rather than the database.
     */
    public static String getValueOnlyFromMainServer(String key){
        String finkKey = "CM01."+"Main"+"."+key;
        if(WhenFullInitSyncThenAutoClearCache.containsKey(finkKey)){
            return WhenFullInitSyncThenAutoClearCache.get(finkKey);
        }else {
            return WhenFullInitSyncThenAutoClearCache.put(finkKey, TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_getLesseeCMValue, new String[]{"MAIN", key})));
        }
    }

    public static boolean isOpenNavigatMap(){
        return "1".equals(getValueOnlyFromMainServer("C331"));
    }

    public static int getTakeOverOrShareCustomerType(){
        // Falls back to type 3 when C423 is blank or unparsable.
        return Utils.obj2int(getValueOnlyFromMainServer("C423"),3);
    }

    public static boolean isNeedSelectDealer4Fee(){
        // IS_DEV_FOR_LH supplies only the default; a configured 0 or 1 overrides it in any build.
        return getBoolFromSecondServerFirstThenMainServer("isNeedSelectDealer4Fee", BuildConfig.IS_DEV_FOR_LH);
    }

    public static boolean isNeedSelectDealer4Order(){
        return getBoolFromSecondServerFirstThenMainServer("isNeedSelectDealer4Order", BuildConfig.IS_DEV_FOR_LH);
    }

    public static boolean isNeedUserInputBankName(){
        return "1".equals(getValueOnlyFromMainServer("isNeedUserInputBankName"));
    }

    /**
     * Returns true when the card number is NOT acceptable. A blank rule, or a rule that fails to
     * compile or to run, also gives true after an error dialog on context, so callers treat true
     * as a reason to stop.
     */
    public static boolean isNotExpectedBankCardNumber(Context context, String bankCardNumber){
        String rule = getValueOnlyFromMainServer("C358");
        boolean matches;
        try {
            // A missing rule is reported to the user rather than letting every number pass.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(rule)){
                MessageUtils.showErrorMessageBox(context, "", "服务器配置的银行卡号验证规则为空!", false);
                return true;
            }
            // matches() requires the whole number to fit the pattern: with a rule of \d{16,19},
            // sixteen digits match and the method returns false, while the same digits followed by
            // a space return true. A null bankCardNumber makes matcher throw NullPointerException,
            // which the catch turns into true.
            matches = Pattern.compile(rule).matcher(bankCardNumber).matches();
        } catch (Exception e) {
            // Covers PatternSyntaxException from an invalid rule as well as any other failure; it
            // logs under tag CM01.C358 and shows both the rule text and the exception message.
            LogEx.w("CM01.C358", "C358=", rule, "出现未知异常", e);
            MessageUtils.showErrorMessageBox(context, "规则有误",
                    String.format("服务器配置的银行卡号验证规则无效!\n规则信息:%s\n错误信息:%s", rule, e.getMessage()), false);
            return true;
        }
        return !matches;
    }

    public static String getMaxLimitedDate(){
        // Parses C343 as a day count with fallback 90 and hands it back as text, so text that does
        // not parse comes back as "90".
        int days = Utils.obj2int(getValueOnlyFromMainServer("C343"),90);
        return String.valueOf(days);
    }

    public static String getNewCustomerStatusKey(){
        String value = getValueOnlyFromMainServer("C315");
		// Blank or "1" maps to status key "01"; every other value, including "0" or "2", maps to
		// "02".
		if (TextUtils.isEmptyOrOnlyWhiteSpace(value)||"1".equals(value))
			return "01";
		else
			return "02";
    }

    public static String getStateRegionLastUpdateTime(){
        // Main scope only; the result is passed through valueOfNoNull once more before returning.
        return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("StateRegionLastUpdateTime"));
    }

    public static boolean isNeedShowShiFen(){
        // JMLMF builds always show it and never read C433.
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            return true;
        }
        return "1".equals(getValueOnlyFromMainServer("C433"));
    }

    public static boolean isNeedShowExpectedDeliveryDate(){
        // JMLMF builds always show it; other builds read C432 with second-scope priority, unlike
        // C433 above, which is main only.
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            return true;
        }
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C432"));
    }

    public static int getExpectedDeliveryDateOffsetDays(){
        // Offset falls back to 1 day when C434 is blank or unparsable.
        return Utils.obj2int(getValueFromSecondServerFirstThenMainServer("C434"),1);
    }

    public static String[] getFeeItemVisibleConfig4TS122(){
        // Comma-split of C459 from the main scope, with no dual-server lookup.
        return TextUtils.fastSplit(',',TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C459")));
    }

    /**
     * Build flags are checked in a fixed order, so the first match wins: IS_DEV_FOR_LH beats the
     * JML flags, and the SMRY check on the login entity runs only when no build flag matched.
     */
    public static String getFeeMode(){
        if (BuildConfig.IS_DEV_FOR_LH){
            return "LH";
        }else if (BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS){
            return "JMLYP";
        }else if (BuildConfig.IS_DEV_FOR_JMLMF){
            return "JMLYP_OLD";
        } else if(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            return "JMLMP";
        }else if (VSfaConfig.getLastLoginEntity()!=null && VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()){
            return "SMRY";
        } else{
            // C461 is accepted only when it is one of the eight listed mode names, each returned
            // as the same text; anything else, including blank, becomes "BX".
            String c461 = TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C461"));
            switch (c461) {
                case "JXPJ": return "JXPJ";
                case "JMLYP_OLD": return "JMLYP_OLD";
                case "YDL": return "YDL";
                case "BX": return "BX";
                case "LH": return "LH";
                case "JMLYP": return "JMLYP";
                case "JMLMP": return "JMLMP";
                case "SMRY": return "SMRY";
                default: return "BX";
            }
        }
    }

    public static boolean getIsOnlyEnableWifiUpload(){
        // Exact "1" in C309 restricts uploads to Wi-Fi; any other text allows them.
        return "1".equals(getValueOnlyFromMainServer("C309"));
    }

    public static double getFuzzyThreshold(){
        return Utils.obj2double(getValueFromSecondServerFirstThenMainServer("AI_OCR_IMG_FUZZY"));
    }

    /**
     * suffix picks the scope explicitly and must be SECOND or MAIN; any other text throws
     * RuntimeException. Unlike the fallback helpers, a blank SECOND value is not replaced by the
     * MAIN one.
     */
    public static String[] getCustomerGroupAutoBindingConfig(String suffix){
        String configValue;
        switch (suffix){
            case "SECOND": configValue = getValueOnlyFromSecondServer("C479"); break;
            case "MAIN": configValue = getValueOnlyFromMainServer("C479"); break;
            default: throw new RuntimeException();
        }
        // Blank or whitespace-only config gives an empty array instead of a split of blank text.
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(configValue)){
            return TextUtils.fastSplit(',',TextUtils.valueOfNoNull(configValue));
        }
        return new String[0];
    }

    public static String getRouteNameRuleRegex(){
        // Regex text and its tip (C470 and C471 below) are read separately, so a tenant can set
        // one without the other.
        return getValueFromSecondServerFirstThenMainServer("C470");
    }

    public static String getRouteNameRuleTip(){
        return getValueFromSecondServerFirstThenMainServer("C471");
    }

    /**
     * Plain holder filled from the DefaultFillConfig4Sell JSON; its public fields ByDays,
     * ByMonths, ByCount and Mode carry the settings, and its methods derive start calendars and
     * mode checks from them.
     */
    public static class DefaultFillConfig{
        public int ByDays;

        /**
         * Start of a months-based window: the day is set to 1 first, then ByMonths is subtracted,
         * then the time is cleared. With ByMonths 3 on any day of a month, the result is
         * 00:00:00.000 on the first day of the month three months back; ByMonths 0 gives the first
         * of the current month.
         */
        public Calendar getTargetCalendarByMonths(){
            // VSfaInnerClock supplies a fresh calendar for each call, so changing it here does not
            // affect other callers.
            Calendar targetCalendar = VSfaInnerClock.getCurrentCalendar();
            targetCalendar.set(Calendar.DAY_OF_MONTH,1);
            targetCalendar.add(Calendar.MONTH,this.ByMonths * -1);
            targetCalendar.set(Calendar.HOUR_OF_DAY,0);
            targetCalendar.set(Calendar.MINUTE,0);
            targetCalendar.set(Calendar.SECOND,0);
            targetCalendar.set(Calendar.MILLISECOND,0);
            return targetCalendar;
        }

        /**
         * Start of a days-based window: ByDays 7 gives midnight seven days before the current day,
         * and ByDays 0 gives midnight today. add crosses month and year boundaries as needed.
         */
        public Calendar getTargetCalendarByDays(){
            Calendar targetCalendar = VSfaInnerClock.getCurrentCalendar();
            targetCalendar.add(Calendar.DAY_OF_MONTH,this.ByDays * -1);
            targetCalendar.set(Calendar.HOUR_OF_DAY,0);
            targetCalendar.set(Calendar.MINUTE,0);
            targetCalendar.set(Calendar.SECOND,0);
            targetCalendar.set(Calendar.MILLISECOND,0);
            return targetCalendar;
        }

        /**
         * Months to look back for getTargetCalendarByMonths; zero or negative counts as unset in
         * isInvalid.
         */
        public int ByMonths;
        /**
         只认"手动"和"自动"，其余均视为"无"
         */
        public String getMode() {
            String modeText = TextUtils.valueOfNoNull(Mode);
            switch (modeText){
                case "无": return Mode;
                case "自动": return Mode;
                case "手动": return Mode;
                default: return "无";
            }
        }

        /**
         * Both mode checks go through getMode, so an unrecognized Mode text counts as neither
         * manual nor auto.
         */
        public boolean isManualFillMode(){
            return getMode().equals("手动");
        }

        public boolean isAutoFillMode(){
            return getMode().equals("自动");
        }

        /**
         * 按天、按数量、按月均未配置时视为无效
         */
        public boolean isInvalid(){
            // Zero or negative values in all three fields make it invalid; one positive field,
            // such as ByCount 5 with the others 0, is enough for it to be valid.
            return ByDays<=0 && ByCount<=0 && ByMonths<=0;
        }

        /**
         * Starts as "无", so an object built without JSON has no fill mode.
         */
        public String Mode = "无";
        public int ByCount;
    }

    /**
     * JMLMF builds start from manual mode over three months; other builds start from an object
     * whose counts are all zero, which isInvalid reports as invalid. The preset and the configured
     * JSON text both go to fromJson.
     */
    public static DefaultFillConfig getDefaultFillConfig4Sell(){
        DefaultFillConfig defaultConfig = new DefaultFillConfig();
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            defaultConfig.Mode = "手动";
            defaultConfig.ByMonths = 3;
        }
        return JsonUtils.fromJson(getValueFromSecondServerFirstThenMainServer("DefaultFillConfig4Sell"),defaultConfig);
    }

    public static boolean isDisableCheXiaoLimit() {
        // JMLMF builds disable the limit by default; the DisableCheXiaoLimit setting overrides
        // that in any build.
        return getBoolFromSecondServerFirstThenMainServer("DisableCheXiaoLimit" , BuildConfig.IS_DEV_FOR_JMLMF );
    }

    public static boolean isNeedCheckTs122FeeItemAmount() {
        return getBoolFromSecondServerFirstThenMainServer("isNeedCheckTs122FeeItemAmount", true);
    }

    public static boolean isNeedShowChuBeiJinChargeButton() {
        return getBoolFromSecondServerFirstThenMainServer("ShowChuBeiJinChargeButton", true);
    }

    public static int getPriceDigit(){
        // In IS_DEV_FOR_Server_SFA_FangXiao builds the digit count comes only from the second
        // scope's C357 and only in dual-server mode; with no login entity or in single-server mode
        // it is a fixed 2 and nothing is cached.
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
            if (VSfaConfig.getLastLoginEntity() != null && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
                if(sPriceDigit == -1){
                    sPriceDigit = Utils.obj2int(getValueOnlyFromSecondServer("C357"), 2);
                }
                return sPriceDigit;
            }else{
                return 2;
            }
        }else {
            // Other builds read C357 from the main scope, with fallback 2. Both branches share
            // sPriceDigit, so the first branch to fill it fixes the value for the rest of the
            // loaded class.
            if(sPriceDigit == -1){
                sPriceDigit = Utils.obj2int(getValueOnlyFromMainServer("C357"), 2);
            }
            return sPriceDigit;
        }
    }

    /**
     * -1 means not read yet; any parsed value, including 0, is kept.
     */
    private static int sPriceDigit = -1;

    public static boolean isNeedShowNextVisitAndType(){
        // Default visible only in JMLMF builds; a configured 1 or other number overrides it.
        int isVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("C442"), BuildConfig.IS_DEV_FOR_JMLMF?1:0);
        return 1 == isVisible;
    }

    public static boolean isOrderNeedHideMainWarehouseInfo(){
        return getBoolFromSecondServerFirstThenMainServer("isOrderNeedHideMainWarehouseInfo", BuildConfig.IS_DEV_FOR_LH);
    }

    public static boolean isCustomerEditChannelNeedAdult() {
        return getBoolFromSecondServerFirstThenMainServer("isCustomerEditChannelNeedAdult", BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS);
    }

    public static boolean isEnableHongXingYuanSearchDialog(){
        return "1".equals(getValueOnlyFromMainServer("IsEnableHongXingYuanSearchDialog"));
    }

    public static boolean isOrderNeedSelectDeliveryPersion() {
        return getBoolFromSecondServerFirstThenMainServer("isOrderNeedSelectDeliveryPersion", false);
    }

    public static boolean isEnableSearchCustomerNameOnlyAndDisableDistanceLimit() {
        return getBoolFromSecondServerFirstThenMainServer("DisableSearchDistanceLimit", false);
    }

    public static boolean isNeedShowHandwritingAtFee() {
        return "1".equals(getValueOnlyFromMainServer("C465"));
    }

    public static boolean isEnableRS11_Product_CustomerGroup() {
        return "1".equals(getValueOnlyFromMainServer("C422"));
    }

    public static boolean isPrintProductionBarcode(){
        // Numeric fallback 1 means blank text prints the barcode; only a value parsing to
        // something other than 1 turns it off.
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isPrintProductionBarcode"),1);
    }

    public static int getPromotionAttendanceFaceVerifyType() {
        // Returns the raw integer type, default 1 in LH builds and 0 elsewhere, so callers can
        // tell more than on and off apart.
        return getIntFromSecondServerFirstThenMainServer("EnablePromotionAttendanceFaceVerify", BuildConfig.IS_DEV_FOR_LH?1:0);
    }

    public static boolean isEnableAiOcr4AutoVehicleLoading() {
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableAiOcr4AutoVehicleLoading"),0);
    }

    public static boolean isNeedForceSearchCustomerFromFangXiao() {
        return getBoolFromSecondServerFirstThenMainServer("ForceSearchCustomerFromFangXiao", BuildConfig.IS_DEV_FOR_JMLMP);
    }

    public static int getFeeDisplayTimeRangeOfInvalid(){
        // The mode number only picks the default: LH gives -31, and every other mode, including
        // one missing from the switch, gives -14. A configured InvalidFeeDisplayTimeRange
        // overrides both.
        String feeModeText = getFeeMode();
        int value = -1;
        switch (feeModeText){
            case "LH": value = 0;break;
            case "JXPJ": value = 1;break;
            case "BX": value = 2;break;
            case "SMRY": value = 3;break;
            case "JMLYP": value = 4;break;
            case "JMLYP_OLD": value = 5;break;
            case "JMLMP": value = 6;break;
            case "YDL": value = 7;break;
        }
        return getIntFromSecondServerFirstThenMainServer("InvalidFeeDisplayTimeRange",value==0/*LH的*/?-31:-14);
    }

    public static boolean isPrintProductionBarcodeOfSkuAlways(){
        return getBoolFromSecondServerFirstThenMainServer("PrintProductionBarcodeOfSkuAlways", BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isEnableAiOcr() {
        // Default on only in JML builds; other builds need a configured 1.
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("EnableAiOcr"),BuildConfig.IS_DEV_FOR_JML?1:0);
    }

    public static boolean isEnableAiOcr4AutoOrder() {
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("EnableAiOcr4AutoOrder"),0);
    }

    public static boolean isEnableAiOcr4AutoScore() {
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("EnableAiOcr4AutoScore"),0);
    }

    public static boolean isEnableStockLimit(){
        // In IS_DEV_FOR_Server_SFA_FangXiao builds a logged-in single-server session always
        // disables the limit. With no login entity this check is skipped and the configuration
        // decides, with default true, the same as in other builds.
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
            if (VSfaConfig.getLastLoginEntity() != null && !VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
                return false;
            }
            return getBoolFromSecondServerFirstThenMainServer("C480", true);
        }else {
            return getBoolFromSecondServerFirstThenMainServer("C480", true);
        }
    }

    public static boolean isEnableStockSimulate(){
        // Always the opposite of isEnableStockLimit, so the two modes never hold at once.
        return !isEnableStockLimit();
    }

    public static boolean isCustomerEditNeedAdult() {
        // Default on in five build groups and off elsewhere; isCustomerEditNeedAdult configured as
        // 1 or 0 overrides it.
        return getBoolFromSecondServerFirstThenMainServer("isCustomerEditNeedAdult", BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao || BuildConfig.IS_DEV_FOR_JML|| BuildConfig.IS_DEV_FOR_JMLJXS|| BuildConfig.IS_DEV_FOR_JMLMP|| BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isCustomerEditNeedAdultOnline() {
        return getBoolFromSecondServerFirstThenMainServer("isCustomerEditNeedAdultOnline",false);
    }

    public static boolean isEnableAutoFillCountAsStockCount4Loading() {
        return getBoolFromSecondServerFirstThenMainServer("AutoFillCountAsStockCount4Loading", true);
    }

    public static boolean isEnableAutoFillCountAsStockCount4LoadingApplyBill() {
        return getBoolFromSecondServerFirstThenMainServer("AutoFillCountAsStockCount4LoadingApplyBill", true);
    }

    public static boolean isEnableAutoFillCountAsStockCount4Unloading() {
        return getBoolFromSecondServerFirstThenMainServer("AutoFillCountAsStockCount4Unloading", true);
    }

    public static boolean isEnableAutoFillCountAsStockCount4UnloadingApplyBill() {
        return getBoolFromSecondServerFirstThenMainServer("AutoFillCountAsStockCount4UnloadingApplyBill", true);
    }

    public static boolean isEnableAddIdCard(int currentCount) {
        // Zero or negative counts always allow adding and never read the config.
        if(currentCount<=0) return true;
        String getIdCardMaxCount=CM01_LesseeCM.getValueOnlyFromMainServer("IdCardMaxCount");
        // A blank IdCardMaxCount means no cap. A set value caps at that number: with a cap of 2, a
        // current count of 1 may add, while 2 and more may not.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getIdCardMaxCount))
            return true;
        else {
			if (currentCount>=Utils.obj2int(getIdCardMaxCount))
				return false;
			else 
				return true;
		}
    }

    public static boolean isEnableAddBackCard(int currentCount) {
        // Same rule as isEnableAddIdCard, capped by BackCardMaxCount instead.
        if(currentCount<=0) return true;
        String getIdCardMaxCount=CM01_LesseeCM.getValueOnlyFromMainServer("BackCardMaxCount");
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getIdCardMaxCount))
            return true;
        else {
			if (currentCount>=Utils.obj2int(getIdCardMaxCount))
				return false;
			else 
				return true;
		}
    }

    public static boolean isEnableAddedApprovalShowAsFullCustomerDetail() {
        return getBoolFromSecondServerFirstThenMainServer("AddedApprovalShowAsFullCustomerDetail");
    }

    public static String getDefaultStatus4Ms31() {
        // DefaultStatus4Ms31 wins when non-blank, then MS31DefaultStatus, then "1". The inner
        // lookup runs on every call, even when the outer key is set, because Java evaluates
        // arguments before the call.
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms31" , getValueFromSecondServerFirstThenMainServer("MS31DefaultStatus" , "1"));
    }

    public static boolean isEnableUseTypeAutoShowOnce() {
        return getBoolFromSecondServerFirstThenMainServer("isEnableUseTypeAutoShowOnce", BuildConfig.IS_DEV_FOR_JMLMP|| BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static String getDefaultStatus4Ms32() {
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms32" , "1");
    }

    public static boolean isPrintProductionDate() {
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C361"));
    }

    public static boolean isNeedExchangeProductSwitch(){
        // Default on except in the two JMLMP build groups.
        return getBoolFromSecondServerFirstThenMainServer("EnableExchangeProductSwitch", !BuildConfig.IS_DEV_FOR_JMLMP && !BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    /**
     * inResultList must not be empty; "02" reads its second entry and the other paths that return
     * an entry read its first. JMLMP builds
     * with no "01" or "02" config return null.
     */
    public static KeyValueEntity getReturnSalesDefaultMode(List<KeyValueEntity> inResultList){
        String returnSalesDefaultModeConfig = getValueFromSecondServerFirstThenMainServer("ReturnSalesDefaultMode");
        if("01".equals(returnSalesDefaultModeConfig)) {
            return inResultList.get(0);
        }else if("02".equals(returnSalesDefaultModeConfig)) {
            return inResultList.get(1);
        }else{
            if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
                return null;
            }
            return inResultList.get(0);
        }
    }

    public static boolean isReturnSalesOnlyEnableMoneyMode(){
        return getBoolFromSecondServerFirstThenMainServer("ReturnSalesOnlyEnableMoneyMode");
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isNeedShowCustomerBalance() {
        // WeiLongCx builds hide the balance by default and all others show it; a configured number
        // other than 1 hides it in any build.
        int isVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isNeedShowCustomerBalance"),BuildConfig.IS_DEV_FOR_WeiLongCx?0:1);
        return 1 == isVisible;
    }

    public static boolean isEnablePickVehicleWhenApplyLoading() {
        return getBoolFromSecondServerFirstThenMainServer("isEnablePickVehicleWhenApplyLoading");
    }

    /**
     * Expands C417 into a list of day numbers and checks today's day of month against it. Example:
     * "20,21,22-24,31-" expands to 20, 21, 22, 23, 24 and the last day of the current month, so on
     * day 30 of a 30-day month the result is true.
     */
    public static boolean isTodayInExchangeCashValidDate(){
        String exchangeCashValidDate = getExchangeCashValidDate();
        //如：20,21,22-24,31-
        String[] dateArray = exchangeCashValidDate.split(",");
        //把可用的日期，给切分成每天
        List<Integer> validDateLits = new ArrayList<>();
        for(String range :dateArray){
            // Only the exact token "31-" means month end; it adds getActualMaximum, such as 28 or
            // 29 in February, so a month-end setting still matches in short months.
            if(range.equals("31-")){
                int currentMonthMaxDay = VSfaInnerClock.getCurrentCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
                validDateLits.add(currentMonthMaxDay);
            }else if(range.split("-").length == 1){
                int day = Utils.obj2int(range.split("-")[0],-1);
                if(day != -1){
                    validDateLits.add(day);
                }
            }else if(range.split("-").length == 2){
                int startDay = Utils.obj2int(range.split("-")[0],-1);
                if(startDay != -1){
                    int endDay = Utils.obj2int(range.split("-")[1],-1);
                    if(endDay != -1){
                        for(int i = startDay ; i<=endDay;i++){
                            validDateLits.add(i);
                        }
                    }
                }
            }
        }
        //返回判断今天是否在可用日期范围内
        return validDateLits.contains(VSfaInnerClock.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
    }

    public static String getExchangeCashValidDate(){
        // Main scope only, through valueOfNoNull; isTodayInExchangeCashValidDate splits this text
        // directly.
        return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C417"));
    }

    public static boolean isCanSellMultiStockStatus(){
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C355"));
    }

    public static String getExchangeCashValidDateIntroduction(){
        return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C418"));
    }

    /*兑现必须全额*/
    public static boolean isMustExchangeAllValidCash(){
        return getBoolFromSecondServerFirstThenMainServer("C419", BuildConfig.IS_DEV_FOR_WeiLongCx);
    }

    public static boolean isExchangeCashNeedPayTax(){
        return getBoolFromSecondServerFirstThenMainServer("ExchangeCashNeedPayTax", BuildConfig.IS_DEV_FOR_WeiLongCx);
    }

    public static boolean EnableShowPayTaxH5(){
        return getBoolFromSecondServerFirstThenMainServer("EnableShowPayTaxH5");
    }

    public static boolean isExchangeProductNeedChangePrice(){
        return getBoolFromSecondServerFirstThenMainServer("ExchangeProductNeedChangePrice", false);
    }

    /**
     * Three-way choice: dual-server mode in IS_DEV_FOR_Server_SFA_FangXiao builds reads C420 from
     * the second scope; the same build in single-server mode reads a different key, C351, from the
     * main scope; other builds read C420 from the main scope. No fallback between scopes applies.
     */
    public static String getExchangeCashCharge(){
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
            if (VSfaConfig.getLastLoginEntity() != null && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
                return TextUtils.valueOfNoNull(getValueOnlyFromSecondServer("C420"));
            }else{
                return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C351"));
            }
        }else {
            return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C420"));
        }
    }

    public static int getExchangeCashCharge4Percentage(){
        return getIntFromSecondServerFirstThenMainServer("C524");
    }

    public static String getExchangeChargeMode(){
        // "01" is the default for blank text; after that only "01" or "02" is accepted, and any
        // other configured value is logged under CM01.C523 and replaced by "01".
        String mode = TextUtils.valueOfNoNull(getValueFromSecondServerFirstThenMainServer("C523","01"));
        switch (mode){
            case "01":
            case "02":
                return mode;
            default:
                LogEx.w("CM01.C523","兑现手续费收取方式的配置无效,既不是01固定也不是02比例",mode);
                return "01";
        }
    }

    /**
     * Same three-way choice as getExchangeCashCharge, using C421 for the second scope and for
     * other builds, and C352 in single-server mode.
     */
    public static String getExchangeProductCharge(){
        if(BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao){
            if (VSfaConfig.getLastLoginEntity() != null && VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()) {
                return TextUtils.valueOfNoNull(getValueOnlyFromSecondServer("C421"));
            }else{
                return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C352"));
            }
        }else {
            return TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C421"));
        }
    }

    public static int getExchangeProductCharge4Percentage(){
        return getIntFromSecondServerFirstThenMainServer("C525");
    }

    public static boolean isEnableWorkPlan4JMLMF() {
        return getBoolFromSecondServerFirstThenMainServer("EnableWorkPlan4JMLMF", BuildConfig.IS_DEV_FOR_JMLMF);
    }

    public static boolean is装车申请是否需要显示UseType() {
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C394"));
    }

    public static boolean isEnableMultiProductUnitsMode() {
        // IS_DEV_FOR_Server_SFA_FangXiao builds treat blank as enabled (fallback 1) and honour the
        // second scope; other builds need the main-scope text to be exactly "1", so blank means
        // disabled.
        return BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao?(1==Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("EnableMultiProductUnitsMode"),1)):("1".equals(CM01_LesseeCM.getValueOnlyFromMainServer("EnableMultiProductUnitsMode")));
    }

    public static boolean isEnableLoadingApplyBillAddBatchInfo() {
        return getBoolFromSecondServerFirstThenMainServer("EnableLoadingApplyBillAddBatchInfo");
    }

    public static boolean isCustomerInfoBarNeedShowCustomerDetail() {
        // Fallback 1 keeps the detail entry visible until a tenant sets another number.
        int isCustomerDetailNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowCustomerDetail"),1);
        return 1 == isCustomerDetailNeedVisible;
    }

    public static boolean isCustomerInfoBarNeedShowHistory() {
        int isHistoryNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowHistory"),1);
        return 1 == isHistoryNeedVisible;
    }

    public static boolean isCustomerInfoBarNeedShowFeedback() {
        // Fallback 0 keeps feedback hidden unless configured to 1.
        int isFeedbackNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowFeedback"),0);
        return 1 == isFeedbackNeedVisible;
    }

    public static boolean isCustomerInfoBarNeedShowVisitCount() {
        // Default visible only in JMLMF builds.
        int defaultValue = 0;
        if(BuildConfig.IS_DEV_FOR_JMLMF){
            defaultValue = 1;
        }
        int isVisitCountNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowVisitCount"),defaultValue);
        return 1 == isVisitCountNeedVisible;
    }

    public static boolean isCustomerInfoBarNeedShowHistoryMaxScore() {
        int defaultValue = 0;
        // Default visible in four build groups; the setting overrides it either way.
        if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JMLMF){
            defaultValue = 1;
        }
        int isHistoryMaxScoreNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowHistoryMaxScore"),defaultValue);
        return 1 == isHistoryMaxScoreNeedVisible;
    }

    public static boolean isCustomerInfoBarNeedShowTargetScore() {
        int defaultValue = 0;
        if(BuildConfig.IS_DEV_FOR_JMLMF || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            defaultValue = 1;
        }
        int isTargetScoreNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowTargetScore"),defaultValue);
        return 1 == isTargetScoreNeedVisible;
    }

    public static boolean isCustomerInfoBarNoNeedAll() {
        return getBoolFromSecondServerFirstThenMainServer("isCustomerInfoBarNoNeedAll");
    }

    public static String isCustomerInfoBarNeedShowHistory_getNeedJointUrl() {
        // The default page path differs with the IS_DEV_FOR_Server_SFA_FangXiao flag; a configured
        // isCustomerInfoBarNeedShowHistory.H5Url replaces it.
        return getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowHistory.H5Url",BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao?"/H5/Module/Visit/History.html":"/H5/Module/Mengniu/view.visit.comment.ng.html");
    }

    public static boolean isCustomerInfoBarNeedShowNewTagsInfo() {
        // Either of two keys can turn the tags on: isCustomerInfoBarNeedShowNewTagsInfo is checked
        // first, and only when it is not 1 does isNeedShowNewTagsInfo decide. Both share the
        // build-dependent default.
        int defaultValue = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao?1:0;
        int isVisitCountNeedVisible = Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowNewTagsInfo"),defaultValue);
        if(isVisitCountNeedVisible == 1){
            return true;
        }else{
            return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isNeedShowNewTagsInfo"),defaultValue);
        }
    }

    public static boolean isNeedCheckIdentityVerification() {
        return "1".equals(getValueOnlyFromMainServer("isNeedCheckIdentityVerification"));
    }

    public static boolean isCustomerInfoBarNeedShowMaxMaLi() {
        int defaultValue = BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS ? 1:0;
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowMaxMaLi"),defaultValue);
    }

    public static boolean isCustomerInfoBarNeedShowAddOrRemoveWatch() {
        // Default starts at 0 for IS_DEV_FOR_Server_SFA_FangXiao builds and 1 otherwise, then the
        // four build flags checked next force it to 0; a configured 1 overrides all of them.
        int defaultValue = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? 0 : 1;
        if(BuildConfig.IS_DEV_FOR_JMLMF || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            defaultValue = 0;
        }
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowAddOrRemoveWatch"), defaultValue);
    }

    public static boolean isCustomerInfoBarNeedShowYuEYuHuo() {
        int defaultValue = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? 0 : 1;
        if(BuildConfig.IS_DEV_FOR_JMLMF || BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            defaultValue = 0;
        }
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isCustomerInfoBarNeedShowYuEYuHuo"), defaultValue);
    }

    public static boolean isNeedLimitExchangeAmount() {
        // Default on unless the build is JMLMP or WeiLongCx.
        return getBoolFromSecondServerFirstThenMainServer("isNeedLimitExchangeAmount", !BuildConfig.IS_DEV_FOR_JMLMP && !BuildConfig.IS_DEV_FOR_WeiLongCx);
    }

    /**
     * Caches the split list under the bare key, with no CM01 prefix. Text containing ';' is split
     * on ';', other text on ','; with the default "02;01" the list is [02, 01]. Blank text gives
     * an empty ArrayList. Lists from Arrays.asList are fixed-size, and the cached instance is
     * shared by all callers, so callers must not add to or remove from it.
     */
    public static List<String> getListFromSecondServerFirstThenMainServer(String key , String defaultValue){
        List<String> result = null;
        if(WhenFullInitSyncThenAutoClearCache.containsKey(key)){
            result = WhenFullInitSyncThenAutoClearCache.get(key);
        }
        // A cached null is treated as a miss and recomputed. The first call for a key fixes the
        // cached list, so a later call with a different defaultValue gets the earlier result.
        if(result == null){
            String configValue = getValueFromSecondServerFirstThenMainServer(key,defaultValue);
            result = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(configValue)? Arrays.asList(TextUtils.fastSplit(configValue.contains(";")?';':',',configValue)):new ArrayList<String>();
            WhenFullInitSyncThenAutoClearCache.put(key,result);
        }
        return result;
    }

    /**
     * Same as the overload above without a default: blank text caches an empty list. Both
     * overloads share one cache entry per key.
     */
    public static List<String> getListFromSecondServerFirstThenMainServer(String key){
        List<String> result = null;
        if(WhenFullInitSyncThenAutoClearCache.containsKey(key)){
            result = WhenFullInitSyncThenAutoClearCache.get(key);
        }
        if(result == null){
            String configValue = getValueFromSecondServerFirstThenMainServer(key);
            result = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(configValue)? Arrays.asList(TextUtils.fastSplit(configValue.contains(";")?';':',',configValue)):new ArrayList<String>();
            WhenFullInitSyncThenAutoClearCache.put(key,result);
        }
        return result;
    }

    public static List<String> getFeePayTypeList() {
        // With no configuration the default yields two pay type keys, "02" then "01", in that
        // order.
        return getListFromSecondServerFirstThenMainServer("FeePayTypeList","02;01");
    }

    public static String getDefaultStatus4Ms93(){
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms93","07");
    }

    public static boolean isEnableWorkStepAwardEmptyFirstMode() {
        return getBoolFromSecondServerFirstThenMainServer("WorkStepAwardEmptyFirstMode", BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isEnableTakePhotoForceLocate() {
        return getBoolFromSecondServerFirstThenMainServer("TakePhotoForceLocate");
    }

    public static boolean isEnableNoApplyBillLoadingOrUnloading() {
        return getBoolFromSecondServerFirstThenMainServer("EnableNoApplyBillLoadingOrUnloading",false);
    }

    public static boolean isEnableExchangeCoin() {
        return getBoolFromSecondServerFirstThenMainServer("EnableExchangeCoin",!BuildConfig.IS_DEV_FOR_JMLMF);
    }

    public static boolean isNeedExchangeNewCoinOnlyTotalOne() {
        return getBoolFromSecondServerFirstThenMainServer("EX_COIN_TOTAL");
    }

    public static boolean isCoinNeedOnline() {
        return getBoolFromSecondServerFirstThenMainServer("isCoinNeedOnline" , !BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao);
    }

    public static boolean isEnableOneKeyUnloading() {
        return getBoolFromSecondServerFirstThenMainServer("EnableOneKeyUnloading",!BuildConfig.IS_DEV_FOR_JMLMP && !BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isEnableOneKeyTakeStock() {
        return getBoolFromSecondServerFirstThenMainServer("EnableOneKeyTakeStock",true);
    }

    public static boolean isEnableMultiOrder() {
        return "1".equals(getValueOnlyFromMainServer("C395"));
    }

    public static List<String> getUseTypeKeyList4Order(){
        // C399 is split on ','; text made only of commas, such as ",,", splits into a zero-length
        // array because String.split drops trailing empty strings, and falls back to the default
        // list. The default comes from Arrays.asList and is fixed-size.
        List defaultList = Arrays.asList("01", "02", "03", "05", "09");
        String useTypeKeyListValue = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C399");
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(useTypeKeyListValue)){
            String[] useTypeKeyArray = useTypeKeyListValue.split(",");
            if(useTypeKeyArray == null || useTypeKeyArray.length == 0){
                return defaultList;
            }else{
                return Arrays.asList(useTypeKeyArray);
            }
        }else{
            return defaultList;
        }
    }

    public static List<String> getUseTypeKeyList4Sell(){
        // Same rule as getUseTypeKeyList4Order, with key C398 and a four-item default.
        List defaultList = Arrays.asList("01", "02", "03", "09");
        String useTypeKeyListValue = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C398");
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(useTypeKeyListValue)){
            String[] useTypeKeyArray = useTypeKeyListValue.split(",");
            if(useTypeKeyArray == null || useTypeKeyArray.length == 0){
                return defaultList;
            }else{
                return Arrays.asList(useTypeKeyArray);
            }
        }else{
            return defaultList;
        }
    }

    public static List<String> getUseTypeKeyList4Loading() {
        // Same rule again, with key C401 and a default of four keys that includes "05" but not
        // "09".
        List defaultList = Arrays.asList("01", "02", "03", "05");
        String useTypeKeyListValue = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C401");
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(useTypeKeyListValue)){
            String[] useTypeKeyArray = useTypeKeyListValue.split(",");
            if(useTypeKeyArray == null || useTypeKeyArray.length == 0){
                return defaultList;
            }else{
                return Arrays.asList(useTypeKeyArray);
            }
        }else{
            return defaultList;
        }
    }

    public static boolean isSearchOnGlobalWhenAddDeliveryTask(){
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C413"));
    }

    public static List<KeyValueEntity> getUnVisitDateRangeList(){
        // With the default "7;10;30" the result has three entries with keys "7", "10" and "30",
        // each labelled with its day count followed by 天前拜访.
        String defaultValue = "7;10;30";
        // The values come from the shared list cache under UnVisitDateRangeList, so the default
        // text applies only when the key is first read.
        String[] daySplit = getListFromSecondServerFirstThenMainServer("UnVisitDateRangeList",defaultValue).toArray(new String[]{});
        List<KeyValueEntity> result = new ArrayList<>();
        for(String anyOrderName :daySplit){
            // Items that do not parse to a positive integer, such as "0" or "x", are skipped
            // rather than added.
            int anyOrder = Utils.obj2int(anyOrderName,-1);
            if(anyOrder>0)result.add(new KeyValueEntity(anyOrder+"",anyOrder+"天前拜访"));
        }
        return result;
    }

    public static int getTakePhotoTimeoutByMinutes(){
        return getIntFromSecondServerFirstThenMainServer("TakePhotoTimeoutByMinutes",0);
    }

    public static boolean isEnableStockReportCacheTheInput(){
        // Default on only when the last login entity exists and reports isMadeForBrandsSMRY; with
        // no login entity the default is off.
        int defaultValue = VSfaConfig.getLastLoginEntity()!=null && VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()?1:0;
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableStockReportCacheTheInput"), defaultValue);
    }

    public static boolean isEnableSalesReportLotMode(){
        int defaultValue = VSfaConfig.getLastLoginEntity()!=null && VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()?1:0;
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableSalesReportLotMode"), defaultValue);
    }

    public static boolean isEnableSalesReportPrice(){
        int defaultValue = VSfaConfig.getLastLoginEntity()!=null && VSfaConfig.getLastLoginEntity().isMadeForBrandsSMRY()?1:0;
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("C405"), defaultValue);
    }

    public static boolean isEnableStockReportLotMode(){
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableStockReportLotMode"), 0);
    }

    public static boolean isEnableStockReportMutiStatusMode(){
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableStockReportMutiStatusMode"), 0);
    }

    public static boolean isEnableFeeMonthAmountAvgType1ByDays(){
        return getBoolFromSecondServerFirstThenMainServer("EnableFeeMonthAmountAvgType1ByDays" , true);
    }

    public static String getFeeMonthAmountAvgType(){
        // When EnableFeeMonthAmountAvgType1ByDays is off, the type is forced to "0" and
        // FeeMonthAmountAvgType is not read.
        return isEnableFeeMonthAmountAvgType1ByDays()?getValueFromSecondServerFirstThenMainServer("FeeMonthAmountAvgType","0"):"0";
    }

    public static boolean isNeedShowRecommendedRetailPrice(){
        return getBoolFromSecondServerFirstThenMainServer("ShowRecommendedRetailPrice", !BuildConfig.IS_DEV_FOR_JMLMP&&!BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isNeedShowRemark4SellDetail() {
        return getBoolFromSecondServerFirstThenMainServer("ShowRemark4SellDetail", !BuildConfig.IS_DEV_FOR_JMLMP&&!BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isEnableEContract()  {
        return getBoolFromSecondServerFirstThenMainServer("EnableEContract", BuildConfig.IS_DEV_FOR_WeiLongCx);
    }

    public static boolean isEnableFloatHelper() {
        return getBoolFromSecondServerFirstThenMainServer("EnableFloatHelper", BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS);
    }

    public static boolean isEnableFloatHelperSpeakTip() {
        return getBoolFromSecondServerFirstThenMainServer("EnableFloatHelperSpeakTip", BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS);
    }

    public static boolean isEnableRS130() {
        return getBoolFromSecondServerFirstThenMainServer("EnableRS130", BuildConfig.IS_DEV_FOR_LH);
    }

    public static boolean isEnableJieSuan() {
        return "1".equals(getValueFromSecondServerFirstThenMainServer("C393"));
    }

    public static boolean isEnableDeleteTs115WhenPass() {
        return getBoolFromSecondServerFirstThenMainServer("EnableDeleteTs115WhenPass", false);
    }

    public static boolean isEnableResetPassword() {
        // Default on only in JML builds.
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("isEnableResetPassword"), BuildConfig.IS_DEV_FOR_JML?1:0);
    }

    public static String getPoundagePayMode() {
        // The switch runs on the valueOfNoNull copy, but the accepted branch returns the raw
        // configured text; values other than 01 and 02 are logged under CM01.C512=PoundagePayMode
        // and replaced by "01".
        String rawConfigValue = getValueFromSecondServerFirstThenMainServer("C512","01");
        String mode = TextUtils.valueOfNoNull(rawConfigValue);
        switch (mode){
            case "01":
            case "02":
                return rawConfigValue;
            default:
                LogEx.w("CM01.C512=PoundagePayMode","后台配置了不再预期范围[01个人账户|02公司账户]里的值=",rawConfigValue);
                return "01";
        }
    }

    public static String[] getSpecialProductSellLimitConfig() {
        return TextUtils.fastSplit(',',TextUtils.valueOfNoNull(getValueOnlyFromMainServer("C481")));
    }

    public static boolean isEnableSpecialProductSellLimit(){
        // On whenever the split C481 config has at least one entry.
        return CM01_LesseeCM.getSpecialProductSellLimitConfig().length > 0;
    }

    public static boolean isEnableSelectWorkTypeInProof(){
        return 1 == Utils.obj2int(getValueFromSecondServerFirstThenMainServer("C478"), 0);
    }

    public static boolean isEnableAllInOneTakePhotoMode(){
        // && short-circuits, so EnableAllInOneTakePhotoMode is read only when the built-in camera
        // setting is on.
        return VSfaConfig.getTakePhotoIsUseBuiltInCamera() && "1".equals(getValueOnlyFromMainServer("EnableAllInOneTakePhotoMode"));
    }

    public static boolean isAccountAddNeedSelectPersonBelong(){
        return getBoolFromSecondServerFirstThenMainServer("AccountAdd.NeedSelectPersonBelong",BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isAccountAddNeedSelectRole(){
        return getBoolFromSecondServerFirstThenMainServer("AccountAdd.NeedSelectRole",!(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS));
    }

    public static int getMaxApplyLeaveDays(){
        return getIntFromSecondServerFirstThenMainServer("MaxApplyLeaveDays" , 30);
    }

    public static int getPrintStampMaxSize(){
        // Fixed size with no configuration key behind it.
        return 300;
    }

    public static boolean isWorkProofEnableIndependentMode() {
        return getBoolFromSecondServerFirstThenMainServer("WorkProofEnableIndependentMode" ,true );
    }

    public static String getPrintStamp() {
        return getValueFromSecondServerFirstThenMainServer("C380");
    }

    public static String getCustomerCM11BasicDataConfigControlType11DealerForceTypeKey(String putWorkValue){
        // The caller's value is the default except in the four listed build groups, which use
        // CusJXS; a configured CM11_ForceTypeKey_For_11_Dealer overrides both.
        String defaultValue = putWorkValue;
        if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JMLMF) {
            defaultValue = "CusJXS";
        }
        return getValueFromSecondServerFirstThenMainServer("CM11_ForceTypeKey_For_11_Dealer", defaultValue);
    }

    public static String getCustomerCM11BasicDataConfigControlType12RouteForceTypeKey(String putWorkValue){
        // Same pattern as the dealer key, with CusRouteSingle as the build default and
        // CM11_ForceTypeKey_For_12_Route as the key.
        String defaultValue = putWorkValue;
        if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JMLMF) {
            defaultValue = "CusRouteSingle";
        }
        return getValueFromSecondServerFirstThenMainServer("CM11_ForceTypeKey_For_12_Route", defaultValue);
    }

    /**
     * Config holds a button name and a page path separated by ';' and is read through the shared
     * list cache. Two groups of build flags supply a default pair; other builds pass null, so
     * blank config yields an empty list and null. Any split that is not exactly two pieces also
     * returns null.
     */
    public static KeyValueEntity getCoinHomeRightButtonNameAndUrl() {
        String value = null;
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS){
            value = "积分确认;/H5/Module/Wages/Wages.dist/#/pages/list/list";
        }else if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS){
            value = "积分确认;/H5/Module/Wages/Wages.dist/#/pages/jmlyp/list/list";
        }
        String[] split = getListFromSecondServerFirstThenMainServer("CoinHomeRightButtonConfig",value).toArray(new String[]{});
        if(split.length!=2){
            return null;
        }
        return new KeyValueEntity(split[0],split[1]);
    }

    public static int getDefaultSearchRadius(){
        // Falls back to 200 only when the list is empty; otherwise the first entry, which is 200
        // with the built-in list.
        List<Integer> searchRadiusList = getDefaultSearchRadiusList();
        if(searchRadiusList.size() == 0){
            return 200;
        }else{
            return searchRadiusList.get(0);
        }
    }

    /** 第一项为默认项 */
    public static List<Integer> getDefaultSearchRadiusList(){
        String searchRadiusList = getValueFromSecondServerFirstThenMainServer("DefaultSearchRadiusList");
        // Blank config becomes "200,500,1000"; each comma item is converted with obj2int, so the
        // list keeps the configured order and length.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(searchRadiusList)){
            searchRadiusList = "200,500,1000";
        }
        List<Integer> searchRadiusArray = new ArrayList<>();
        for(String anyRadius :TextUtils.fastSplit(',',TextUtils.valueOfNoNull(searchRadiusList))){
            searchRadiusArray.add(Utils.obj2int(anyRadius));
        }
        return searchRadiusArray;
    }

    public static String getDefaultStatus4Ms99() {
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms99" , "1");
    }

    public static String getDefaultStatus4Ms236() {
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms236" , "1");
    }

    public static String getDefaultStatus4Ms223() {
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms223" , "1");
    }

    public static String getDefaultStatus4Ms118() {
        return getValueFromSecondServerFirstThenMainServer("DefaultStatus4Ms118" , "1");
    }

    public static int getCustomerAddMaxTakePhotoCount(){
        // JMLMP builds default to one photo; others default to the app-wide
        // VSfaConfig.getImageMaxTakeCount.
        return getIntFromSecondServerFirstThenMainServer("CustomerAddMaxTakePhotoCount",BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS?1:VSfaConfig.getImageMaxTakeCount());
    }

    public static int getProductOtherInfoDisplayMode4Sell(){
        // JMLMP builds default to mode 2, others to mode 1.
        int displayMode = getIntFromSecondServerFirstThenMainServer("ProductOtherInfoDisplayMode4Sell",BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS?2:1);
        // Any configured mode other than 1 or 2 is forced to 2, so callers only ever see those two
        // values.
        if(displayMode != 1 && displayMode != 2){
            return 2;
        }
        return displayMode;
    }

    public static int getTicketCardOnlyShowProductCount(){
        return getIntFromSecondServerFirstThenMainServer("TicketCardOnlyShowProductCount",3);
    }

    public static String getDefaultSortTypeByTag(String tag, String defaultSortType) {
        // The key is built from tag, so each screen tag has its own DefaultSortType4 entry and its
        // own caller-supplied default.
        return getValueFromSecondServerFirstThenMainServer("DefaultSortType4"+tag,defaultSortType);
    }

    public static boolean isTakeAttendancePhotoDefaultStartFrontCamera() {
        return "1".equals(getValueOnlyFromMainServer("C427"));
    }

    public static boolean isTakeProofPhotoDefaultStartFrontCamera() {
        return "1".equals(getValueOnlyFromMainServer("C426"));
    }

    public static boolean isTakeDoorPhotoDefaultStartFrontCamera() {
        return "1".equals(getValueOnlyFromMainServer("C425"));
    }

    public static List<String> getUseTypeKeyList4SalesReport(){
        // Same rule as the other use-type lists, with key C467 and a two-item default.
        List defaultList = Arrays.asList("01","02");
        String useTypeKeyListValue = CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C467");
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(useTypeKeyListValue)){
            String[] useTypeKeyArray = useTypeKeyListValue.split(",");
            if(useTypeKeyArray == null||useTypeKeyArray.length == 0){
                return defaultList;
            }else{
                return Arrays.asList(useTypeKeyArray);
            }
        }else{
            return defaultList;
        }
    }

    /** 配置格式：key:value,key:value */
    public static List<KeyValueEntity> getJGCountItemList(){
        String configValue = getValueFromSecondServerFirstThenMainServer("C469");
        // The text length serves only as an initial capacity; the list grows as items are added.
        List<KeyValueEntity> result = new ArrayList<>(configValue.length());
        for(String item :TextUtils.fastSplit(',',configValue)){
            // Each item is split on ':'; index 0 becomes the key and index 1 the value, so every
            // item needs a colon.
            String[] keyAndValue = TextUtils.fastSplit(':',item);
            result.add(new KeyValueEntity(keyAndValue[0],keyAndValue[1]));
        }
        return result;
    }

    public static boolean isEnableAutoFillAmount4Fee() {
        return getBoolFromSecondServerFirstThenMainServer("AutoFillAmount4Fee");
    }

    public static boolean isNeedShowRemark4SellTotal() {
        return getBoolFromSecondServerFirstThenMainServer("ShowRemark4SellTotal", true);
    }

    public static boolean isNeedShowCollectionInputView() {
        return getBoolFromSecondServerFirstThenMainServer("isNeedShowCollectionInputView", BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isMustTakeLocationBeforeLogin() {
        return getBoolFromSecondServerFirstThenMainServer("MustTakeLocationBeforeLogin", BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao || BuildConfig.IS_DEV_FOR_JMLJXS || BuildConfig.IS_DEV_FOR_JMLMF);
    }

    public static boolean isFinishVisitNeedShowVisitTimeReminder() {
        return getBoolFromSecondServerFirstThenMainServer("FinishVisitTimeReminder");
    }

    public static boolean isFinishVisitNeedShowVisitTimeReminder_NoTimeNoSave() {
        return getBoolFromSecondServerFirstThenMainServer("FinishVisitTimeReminderNoTimeNoSave");
    }

    public static String isFinishVisitNeedShowVisitTimeReminder_getDisplayInfo() {
        return getValueFromSecondServerFirstThenMainServer("FinishVisitTimeReminderTip", "建议店内作业5分钟后再结束拜访");
    }

    public static long isFinishVisitNeedShowVisitTimeReminder_getLimitMinutes() {
        // Reads an int with default 5 minutes, widened to long for the caller.
        return getIntFromSecondServerFirstThenMainServer("FinishVisitTimeReminderLimitMinutes", 5);
    }

    public static boolean isUseTypeTeJiaNeedCtrlPrice() {
        return getBoolFromSecondServerFirstThenMainServer("UseTypeTeJiaNeedCtrlPrice", !BuildConfig.IS_DEV_FOR_JMLMP && !BuildConfig.IS_DEV_FOR_JMLMP_JXS);
    }

    public static boolean isNotTeJiaAndNeedCtrlPrice(String useTypeKey) {
        // When C042.isNotTeJia holds for the use type, C042.isHadValidPrice alone decides;
        // otherwise the UseTypeTeJiaNeedCtrlPrice setting decides.
        if(C042.isNotTeJia(useTypeKey)){
            return C042.isHadValidPrice(useTypeKey);
        }
        return isUseTypeTeJiaNeedCtrlPrice();
    }

    public static boolean isOSSEnabled() {
        return "1".equals(getValueOnlyFromMainServer("C341"));
    }

    /**
     * Second-scope counterpart of getImageServerHost: all three keys come from the second scope
     * only, with no fallback to the main scope.
     */
    public static String getImageServerHostFromSecondServer() {
        if("1".equals(getValueOnlyFromSecondServer("C341"))){
            return String.format("http://%s.%s.aliyuncs.com/",getValueOnlyFromSecondServer("C339"),getValueOnlyFromSecondServer("C340"));
        }
        return getValueOnlyFromSecondServer("C303");
    }

    public static String getImageServerHost(){
        // When C341 is exactly "1", builds an http host from C339 and C340 as its two leading name
        // labels, ending in '/'; otherwise returns C303 as stored.
        if(isOSSEnabled()){
            return String.format("http://%s.%s.aliyuncs.com/",getValueOnlyFromMainServer("C339"),getValueOnlyFromMainServer("C340"));
        }
        return getValueOnlyFromMainServer("C303");
    }

    public static boolean isOpenPingFen(){
        return "1".equals(CM01_LesseeCM.getValueOnlyFromMainServer("C383"));
    }

    public static boolean isShowMakeCollectionsPrintButton(){
        return "1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C385"));
    }

	public static boolean isNeedAuditDeliveryError() {
        return "1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C384"));
    }

    public static boolean isNeedOrderTaskCanAutoMatchWareHouse(){
        // Exact "1" in C437, second scope first, turns automatic warehouse matching on.
        return "1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C437"));
    }
}
