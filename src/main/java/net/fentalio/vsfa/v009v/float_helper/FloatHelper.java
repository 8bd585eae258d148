/*
 * Drives a floating assistant bubble that pops up with tips about route store counts, visit
 * reminders, pushed messages and background OCR, and can read them aloud. Most autoShow entry
 * points check a lessee switch and their own conditions, such as database counts, time windows and
 * throttles, before calling showFloatHelper. showFloatHelper adds the bubble through the
 * FloatingView library, sets its text, wires the click handler and passes the tip to SpeechHelper.
 * Closing goes through closeFloatHelper, which shows a farewell, waits while speech is still
 * playing and then removes the bubble. Shared state lives in static fields: a cached salutation
 * and gender taken from the logged-in person's ID card, a pushed-command queue stored through
 * InnerState, and throttle markers.
 */
package net.fentalio.vsfa.v009v.float_helper;

import android.app.Activity;
import android.os.SystemClock;

import com.google.gson.reflect.TypeToken;
import com.imuxuan.floatingview.EnFloatingView;
import com.imuxuan.floatingview.FloatingMagnetView;
import com.imuxuan.floatingview.FloatingView;
import com.imuxuan.floatingview.MagnetViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v050v.timinglocate.TimingLocateConfig;

public class FloatHelper {
    private static final String TAG = "FloatHelper";
    private static InnerState mState;
    /**
     * Parsed copy of the pending pushed commands, filled lazily from the stored JSON. It is set to
     * null whenever new JSON arrives so the next show parses it again.
     */
    private static List<ReceivePushCommand> mReceivePushCommands;
    public static class ReceivePushCommand{
        public String Tip;
    }

    public static InnerState getState() {
        if(mState == null) mState = new InnerState();
        return mState;
    }

    /**
     * Holds the pending pushed-command JSON in the BaseState named FloatHelper under the key
     * ReceivePushCommandsJson.
     */
    private static class InnerState extends BaseState {
        public InnerState() {
            super("FloatHelper");
        }

        public String getReceivePushCommandsJson(){
            return getString("ReceivePushCommandsJson",null);
        }

        public void setReceivePushCommandsJson(String value){
            // Blank or whitespace-only input deletes the key instead of storing it, so the getter
            // then returns its null default.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
                remove("ReceivePushCommandsJson");
            }else {
                putString("ReceivePushCommandsJson", value);
            }
            commit();
        }
    }

    /**
     * Integer.MIN_VALUE means not derived yet. Other values are 0 for female, 1 for male and -1
     * for unknown, all set by getSalutationName(String).
     */
    private static int sGender = Integer.MIN_VALUE;
    public static int getGender(){
        if(sGender != Integer.MIN_VALUE) return sGender;
        // Derives the gender as a side effect; it can stay MIN_VALUE when no user is logged in or
        // the lookup fails before the ID is parsed.
        getSalutationName();
        return sGender;
    }

    private static long sLastStartTime = 0;

    public static void autoShowWhenOnActivityResume(){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        // Limits this to one pass per 60 s of elapsed real time, and the first call passes because
        // the stamp starts at 0. Example: resumes at 10 s and 50 s run only once, and a resume at
        // 75 s runs again.
        if(sLastStartTime > 0 && (SystemClock.elapsedRealtime()-sLastStartTime) <  60000L){
            return;
        }
        sLastStartTime = SystemClock.elapsedRealtime();
        // The idle-visit reminder runs first; the pushed-command step returns early if that
        // reminder has already put a bubble on screen.
        autoShowWhenLongTimeNoVisit();
        autoShowWhenOnReceivePushCommands_ShowItNow();
    }

    public static void autoShowWhenOnRouteSelected(){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        try{
            String currentDateTime = VSfaInnerClock.getCurrentDateTime4DB();
            // Counts distinct customers on today's visit plan, matched on the date part of
            // VisitDate, whose PrevCodeCount is empty, null or not above zero.
            int noValidStoreCountOfToday =
                    Utils.obj2int(DBHelper.getStringByArgs(
                            "select count(distinct CustomerID) AS COUNT\n" +
                                    "from MS170_CustomerDim\n" +
                                    "where IsDelete = 0\n" +
                                    "  AND (CAST(PrevCodeCount AS INTEGER) <= 0 OR PrevCodeCount is null  OR PrevCodeCount ='')\n" +
                                    "  AND CustomerID in (select distinct CustomerID\n" +
                                    "                     from MS19_VisitPlan\n" +
                                    "                     where IsDelete = 0\n" +
                                    "                       AND date(substr(VisitDate, 1, 10)) = date(substr(?1, 1, 10))\n" +
                                    ")",
                            new String[]{currentDateTime}
                    ));
            if(noValidStoreCountOfToday <=0) return;
            // Gender 0 picks the female closing clip, and every other value, including -1 and
            // MIN_VALUE, gets the male one. The audio parts are passed in order: salutation, clip
            // key, count, clip key.
            if(getGender() == 0){
                FloatHelper.showFloatHelper(new TipData(
                        String.format("%s,这条线路有%d家无效店，施展一下个人魅力！今天争取把它们拿下！", getSalutationName(), noValidStoreCountOfToday),
                        new TtsConfig4AudioFiles(FloatHelper.getSalutationName(),"RouteSelected1",String.valueOf(noValidStoreCountOfToday),"RouteSelected2Female")));
            }else {
                FloatHelper.showFloatHelper(new TipData(
                        String.format("%s,这条线路有%d家无效店，加把劲儿！这次争取把它们拿下！", getSalutationName(), noValidStoreCountOfToday),
                        new TtsConfig4AudioFiles(FloatHelper.getSalutationName(),"RouteSelected1",String.valueOf(noValidStoreCountOfToday),"RouteSelected2Male")));
            }
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }


    public static void autoShowWhenOnRouteDetailShowed(String storeNameText,int storeCount){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        // A tip appears only for a positive store count. The gender check leaves out MIN_VALUE, so
        // no tip appears when the salutation lookup never set a gender.
        if((storeCount>0)) try{
            int gender = FloatHelper.getGender();
            if(gender == 0 || gender == 1 || gender == -1){
                FloatHelper.showFloatHelper(new TipData(
                        String.format("您选择的线路内一共有%d家门店，%s加油哦！",storeCount,FloatHelper.getSalutationName()),
                        new TtsConfig4AudioFiles("RouteSelected2_1",String.valueOf(storeCount),"RouteSelected2_2",FloatHelper.getSalutationName(),"RouteSelected2_3")));
            }
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    public static void autoShowWhenOnFinishVisitLastOne(){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        try {
            Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
            // Seconds are cleared so the 17:30 cutoff below falls exactly on the minute.
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            Calendar startCalendar = VSfaInnerClock.getCurrentCalendar();
            startCalendar.set(Calendar.DAY_OF_MONTH,1);
            startCalendar.set(Calendar.MONTH,Calendar.APRIL);
            startCalendar.set(Calendar.HOUR_OF_DAY,0);
            startCalendar.set(Calendar.MINUTE,0);
            startCalendar.set(Calendar.SECOND,0);
            startCalendar.set(Calendar.MILLISECOND,0);
            Calendar endCalendar = VSfaInnerClock.getCurrentCalendar();
            endCalendar.set(Calendar.DAY_OF_MONTH,15);
            endCalendar.set(Calendar.MONTH,Calendar.OCTOBER);
            endCalendar.set(Calendar.HOUR_OF_DAY,0);
            endCalendar.set(Calendar.MINUTE,0);
            endCalendar.set(Calendar.SECOND,0);
            endCalendar.set(Calendar.MILLISECOND,0);
            Calendar today = VSfaInnerClock.getCurrentCalendar();

            // Both bounds use the current year and are exclusive, so any time on 15 October is not
            // before that day's midnight and gets the 16:00 cutoff. Example: 10 July at 17:45 is
            // past 17:30 and shows nothing, while 3 November at 15:20 is before 16:00 and shows
            // the tip.
            if(today.after(startCalendar) && today.before(endCalendar)){
                //4月1日～10月15日期间：17:30之前才提示
                currentCalendar.set(Calendar.HOUR_OF_DAY, 17);
                currentCalendar.set(Calendar.MINUTE, 30);
            }else {
                //其他期间：16:00之前才提示
                currentCalendar = VSfaInnerClock.getCurrentCalendar();
                currentCalendar.set(Calendar.HOUR_OF_DAY, 16);
                currentCalendar.set(Calendar.MINUTE, 0);
            }

            if(VSfaInnerClock.getCurrentCalendar().after(currentCalendar)) return;

            FloatHelper.showFloatHelper(new TipData(
                    String.format("%s，辛苦了！太阳还没下山，咱们再一起去开发两家店吧，晚饭加鸡腿呦！",FloatHelper.getSalutationName()),
                    new TtsConfig4AudioFiles(FloatHelper.getSalutationName(),"FinishVisitLastOne")));

        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    static public void autoShowWhenOnFinishVisitWithNoScore(){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        try {
            FloatHelper.showFloatHelper(new TipData(
                    String.format("%s，别气馁，下次加油，下次加油！",FloatHelper.getSalutationName()),
                    new TtsConfig4AudioFiles(FloatHelper.getSalutationName(),"FinishVisitWithNoScore")));
        }catch (Exception ex){
                LogEx.e(TAG, ex);
        }
    }

    public static void autoShowWhenOnReceivePushCommands(String jsonArrayOfReceivePushCommand){
        try {
            // Replaces any queue still pending rather than appending to it, and drops the parsed
            // copy so the next resume reads the new JSON. Nothing is shown here; showing waits for
            // autoShowWhenOnActivityResume.
            getState().setReceivePushCommandsJson(jsonArrayOfReceivePushCommand);
            mReceivePushCommands = null;
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    private static void autoShowWhenOnReceivePushCommands_ShowItNow(){
        try {
            if(FloatingView.get().getView() != null) return;//如果已经有浮窗提示了，就不重复显示弹窗提示了
            if(mReceivePushCommands == null) {
                mReceivePushCommands = JsonUtils.fromJson(getState().getReceivePushCommandsJson(), new TypeToken<ArrayList<ReceivePushCommand>>() {}.getType());
            }
            if(mReceivePushCommands == null || mReceivePushCommands.isEmpty()) return;
            // Only the head of the queue is shown per call. It is removed and the rest is stored
            // before showing, so each command is shown at most once even if showing then fails.
            ReceivePushCommand receivePushCommand = mReceivePushCommands.iterator().next();
            if(receivePushCommand == null) return;
            mReceivePushCommands.remove(0);
            getState().setReceivePushCommandsJson(JsonUtils.toJson(mReceivePushCommands));
            // Both the {NAME} and the {称呼} placeholders are replaced by the salutation.
            String tipText = TextUtils.valueOfNoNull(receivePushCommand.Tip).replace("{NAME}", FloatHelper.getSalutationName())
                    .replace("{称呼}", FloatHelper.getSalutationName());
            TipData tipData = new TipData(tipText);
            FloatHelper.showFloatHelper(tipData);
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }


    public static void autoShowWhenRequestOCRResultInBackground(){
        // Passing true makes a click close the bubble silently: closeFloatHelper(null) returns
        // true, so the click handler removes the bubble without a farewell.
        FloatHelper.showFloatHelper(new TipData(String.format("AI正在后台识别中,%s可先干点别的工作哦！",FloatHelper.getSalutationName())),
                true);
    }

    public static void autoShowWhenRequestOCRResultInBackgroundSuccess(String alertText, final Runnable onClick){
        FloatHelper.showFloatHelper(new TipData(String.format("AI已经识别完毕!%s 点击查看详情",alertText)),
                ()->{
                    if(onClick != null) onClick.run();
                    return true;
                });
    }

    public static void autoShowWhenLongTimeNoVisit(){
        if(!CM01_LesseeCM.isEnableFloatHelper()) return;
        try{
            if(FloatingView.get().getView() != null) return;//如果已经有浮窗提示了，就不重复显示弹窗提示了
            String currentDateTime = VSfaInnerClock.getCurrentDateTime4DB();
            // Finds the latest end time today among work records whose template type key is 01 or
            // 02; an empty result means no such record exists yet today.
            String lastFinishVisitDateTime = DBHelper.getStringByArgs(
                    "select M.EndDateTime\n" +
                            "from MS140_WorkRecord M\n" +
                            "         inner join MS137_WorkTemplate T\n" +
                            "                    ON T.IsDelete = 0\n" +
                            "                        AND T.TID = M.WorkTemplateID\n" +
                            "                        AND T.WorkTypeKey in ('01', '02')\n" +
                            "where M.IsDelete = 0\n" +
                            "  AND date(substr(M.WorkDate, 1, 10)) = date(substr(?1, 1, 10))\n" +
                            "order by M.EndDateTime desc\n" +
                            "limit 1;",
                    new String[]{currentDateTime});
            if(TextUtils.isEmptyOrOnlyWhiteSpace(lastFinishVisitDateTime)) return;//今天还没有拜访记录
            if(android.text.TextUtils.equals(sAutoShowWhenLongTimeNoVisit_lastVisitTime, lastFinishVisitDateTime)) return;//针对同一次拜访已经提示过了，就不再提示了

            Calendar calendar = VSfaInnerClock.parseDBDateTimeAsCalendar(lastFinishVisitDateTime);

            // The tip fires only once at least 55 minutes have passed. Example: if the last visit
            // ended at 10:00, then at 10:50 the 10:55 mark is not reached, and at 11:00 it is,
            // unless a blocked time window applies.
            calendar.add(Calendar.MINUTE , 55);
            if(VSfaInnerClock.getCurrentCalendar().before(calendar)) return;//距最后一次拜访结束不足55分钟

            if(autoShowWhenLongTimeNoVisit_isNotAllowTime()) return;

            // Recorded only when the tip is about to show, so a visit skipped for timing is
            // checked again on later calls.
            sAutoShowWhenLongTimeNoVisit_lastVisitTime = lastFinishVisitDateTime;
            FloatHelper.showFloatHelper(new TipData(
                    String.format("%s，你已经超过1小时没有拜访啦，抓紧去拜访吧！", getSalutationName()),
                    new TtsConfig4AudioFiles(FloatHelper.getSalutationName(),"LongTimeNoVisit")));
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    /**
     * Returns true inside the lunch window or outside working hours. Calendar.MONTH is zero-based,
     * hence the +1: May to October use 11:40–14:30 and other months 11:40–13:00, both ends
     * exclusive. Work start and end come from TimingLocateConfig, called with 09:00:00 and
     * 18:00:00.
     */
    private static boolean autoShowWhenLongTimeNoVisit_isNotAllowTime() {
        Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();

        Calendar startCalendar_WorkDayAM = null , endCalendar_WorkDayAM = null;

        int currentMonth = currentCalendar.get(Calendar.MONTH)+1;
        if(currentMonth >= 5 && currentMonth <=10)
        {
            //午休时间：11:40～14:30
            startCalendar_WorkDayAM = VSfaInnerClock.getCurrentCalendar();
            startCalendar_WorkDayAM.set(Calendar.HOUR_OF_DAY, 11);
            startCalendar_WorkDayAM.set(Calendar.MINUTE, 40);
            startCalendar_WorkDayAM.set(Calendar.SECOND,0);
            startCalendar_WorkDayAM.set(Calendar.MILLISECOND,0);

            endCalendar_WorkDayAM = VSfaInnerClock.getCurrentCalendar();
            endCalendar_WorkDayAM.set(Calendar.HOUR_OF_DAY, 14);
            endCalendar_WorkDayAM.set(Calendar.MINUTE, 30);
            endCalendar_WorkDayAM.set(Calendar.SECOND,0);
            endCalendar_WorkDayAM.set(Calendar.MILLISECOND,0);

            if(currentCalendar.after(startCalendar_WorkDayAM) && currentCalendar.before(endCalendar_WorkDayAM)){
                return true;
            }

        }
        else{
            //午休时间：11:40～13:00
            startCalendar_WorkDayAM = VSfaInnerClock.getCurrentCalendar();
            startCalendar_WorkDayAM.set(Calendar.HOUR_OF_DAY, 11);
            startCalendar_WorkDayAM.set(Calendar.MINUTE, 40);
            startCalendar_WorkDayAM.set(Calendar.SECOND,0);
            startCalendar_WorkDayAM.set(Calendar.MILLISECOND,0);

            endCalendar_WorkDayAM = VSfaInnerClock.getCurrentCalendar();
            endCalendar_WorkDayAM.set(Calendar.HOUR_OF_DAY, 13);
            endCalendar_WorkDayAM.set(Calendar.MINUTE, 0);
            endCalendar_WorkDayAM.set(Calendar.SECOND,0);
            endCalendar_WorkDayAM.set(Calendar.MILLISECOND,0);

            if(currentCalendar.after(startCalendar_WorkDayAM) && currentCalendar.before(endCalendar_WorkDayAM)){
                return true;
            }
        }
        Calendar startCalendar = TimingLocateConfig.getTodayWorkStartTime("09:00:00");//今天的上班开始时间
        if(currentCalendar.before(startCalendar)) return true;

        Calendar endCalendar = TimingLocateConfig.getTodayWorkEndTime("18:00:00");//今天的下班时间
        if(currentCalendar.after(endCalendar)) return true;

        return false;
    }

    /**
     * End time of the last visit already prompted; checking against it makes each finished visit
     * prompt at most once while the process lives.
     */
    static private String sAutoShowWhenLongTimeNoVisit_lastVisitTime = null;

    public static void showFloatHelper(TipData tipData,boolean isCanHelp){
        // With false, a click runs the farewell close, which returns false and removes the bubble
        // itself later. With true, a click runs the silent close.
        showFloatHelper(tipData,isCanHelp?()->closeFloatHelper(null):FloatHelper::closeFloatHelper);
    }
    public static void showFloatHelper(TipData tipData){
        showFloatHelper(tipData,false);
    }
    public static void showFloatHelper(TipData tipData,final Callable<Boolean> onClickRunable){
        try {
            FloatingView.get().add();
            EnFloatingView view = (EnFloatingView) FloatingView.get().getView();
            view.setText(tipData.getDisplayText());
            // A null result from the callback counts as true and removes the bubble; false leaves
            // removal to the callback.
            FloatingView.get().listener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {

                }
                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    boolean canCloseFloatHelper = true;
                    if(onClickRunable != null){
                        try {
                            Boolean ret = onClickRunable.call();
                            canCloseFloatHelper = ret == null?true:ret;
                        }catch (Exception ex){
                            LogEx.w(TAG, "onClickRunable.call", ex);//出错时仍然关闭浮窗
                        }
                    }
                    if(canCloseFloatHelper){
                        FloatingView.get().remove();
                    }
                }
            });
            // Speech needs both the lessee switch and the user's own setting.
            if(CM01_LesseeCM.isEnableFloatHelperSpeakTip() && VSfaConfig.isUserEnableSpeakFloatHelperTip()){
                SpeechHelper.speak(VSfaApplication.getInstance(), tipData);
            }
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    public static boolean closeFloatHelper(){
        TipData tipData;

        // (int)(10*random) gives 0–9, five even and five odd values, so each farewell is picked
        // about half the time.
        int randomInt = (int)(10*Math.random())%2;
        if(randomInt == 0){
            tipData = new TipData("我先闪了,再见~", new TtsConfig4AudioFiles("bye1"));
        }
        else {
            // This farewell carries two extra speech-engine configs besides the recorded clip.
            tipData = new TipData("拜拜,下次再见~", new TtsConfig4AudioFiles("bye2")
                   ,new TtsConfig4Baidu("拜(bai1)拜(bai1),下次再见~")
                   ,new TtsConfig4Microsoft("<speak xmlns=\"http://www.w3.org/2001/10/synthesis\" xmlns:mstts=\"http://www.w3.org/2001/mstts\" xmlns:emo=\"http://www.w3.org/2009/10/emotionml\" version=\"1.0\" xml:lang=\"en-US\"><voice name=\"zh-CN-XiaoxiaoNeural\"><prosody rate=\"0%\" pitch=\"0%\">拜拜,下次再见~</prosody></voice></speak>")
            );
        }
        return closeFloatHelper(tipData);
    }
    /**
     * Returns whether the caller should remove the bubble now. It is true for null input or on
     * error, and false when this method has scheduled the removal itself.
     */
    public static boolean closeFloatHelper(final TipData tipData){
        if(tipData == null) return true;
        try {
            FloatingView.get().add();
            // Drops the earlier click callback, which would otherwise still be attached while the
            // farewell shows.
            FloatingView.get().listener(null);
            final EnFloatingView view = (EnFloatingView) FloatingView.get().getView();
            view.setText(tipData.getDisplayText());

            if(CM01_LesseeCM.isEnableFloatHelperSpeakTip() && VSfaConfig.isUserEnableSpeakFloatHelperTip()){
                SpeechHelper.speak(VSfaApplication.getInstance(), tipData);
            }

            // Removal is first tried 2 s later, giving the farewell time to be seen.
            view.postDelayed(()-> closeNow(view),2000);
        }catch (Exception ex){
            LogEx.e(TAG, ex);
            return true;
        }
        return false;
    }

    /**
     * With speech on, a 2.7 s farewell is still playing at the 2.0 s and 2.5 s checks and is
     * removed at 3.0 s. With speech off, removal happens on the first check. SpeechHelper is shut
     * down after every removal.
     */
    private static void closeNow(final EnFloatingView view){
        if(CM01_LesseeCM.isEnableFloatHelperSpeakTip() && VSfaConfig.isUserEnableSpeakFloatHelperTip()){
            if(SpeechHelper.isSpeaking()){
                view.postDelayed(()->closeNow(view),500);
                return;
            }
        }
        FloatingView.get().remove();
        SpeechHelper.shutdown();
    }

    public static void onActivityStart(Activity activity){
        try {
            FloatingView.get().attach(activity);
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }
    public static void onActivityStop(Activity activity){
        try {
            FloatingView.get().detach(activity);
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
    }

    /**
     * Cached salutation, set on the first completed lookup or to the fallback after an error; it
     * is not set while no user is logged in.
     */
    private static String mSalutationName = null;
    public static String getSalutationName(String idCard){
        String ret = "朋友";
        // Gender is reset to unknown on each call and changed only when an 18-character ID is
        // given.
        sGender = -1;
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(idCard) && idCard.length() == 18){
            // Characters 6–9 hold the birth year and character 16 the sex digit: odd means male,
            // even means female. Example: year 1995 with digit 3 gives sGender 1 and 小哥哥, and year
            // 1985 with digit 4 gives 0 and 大姐.
            int birthYear = Utils.obj2int(idCard.substring(6,10)) ;
            int sexNo = Utils.obj2int(idCard.substring(16,17));
            int boy_girl = (sexNo%2);
            if(boy_girl == 0){
                //女
                sGender = 0;
                ret = birthYear<1990?"大姐":"小姐姐";
            }
            else {
                //男
                sGender = 1;
                ret = birthYear<1990?"大哥":"小哥哥";
            }
        }
        return ret;
    }

    public static String getSalutationName(){
        try {
            if(mSalutationName != null) return mSalutationName;
            if(VSfaConfig.getLastLoginEntity() == null){
                return "朋友";
            }
            // Reads the logged-in person's IDCard; the result is cached, so later calls skip the
            // query.
            return mSalutationName = getSalutationName(DBHelper.getStringByArgs(
                    "\n" +
                            "select IDCard\n" +
                            "from MS02_Person\n" +
                            "where TID=?1;",
                    new String[]{VSfaConfig.getLastLoginEntity().getPersonID()}));
        }catch (Exception e){
            LogEx.e(TAG, e);
            // On error the fallback is cached as well, so the query is not retried for the rest of
            // the process.
            return mSalutationName = "老友";
        }
    }
}
