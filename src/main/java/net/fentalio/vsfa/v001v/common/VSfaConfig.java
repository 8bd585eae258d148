/*
 * Keeps the app's settings as static state, mostly as one private SharedPreferences file that is
 * opened lazily through the Application handed to init, so init must run before any call that
 * reaches mContext. Many getters take a tenant-level value from CM01_LesseeCM and use a stored or
 * built-in value as the fallback; others query the local database through DBHelper or build
 * SD-card paths. The class caches the login entity, server config, stock status map, preferences
 * and data dir name in static fields, and keeps the GPS config in
 * WhenFullInitSyncThenAutoClearCache. Role changes clear menu permission caches and then notify
 * the observers registered here.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.DebugInfo;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS04_RoleEntity;
import net.fentalio.vsfa.v002v.entity.VehicleEntity;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v010v.login.LoginActivity;
import net.fentalio.vsfa.v010v.login.LoginEntity;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.LastVisitState;

/**
 * 程序配置类。保存一些程序的设置和信息
 */
@SuppressWarnings("ConstantConditions")
public final class VSfaConfig {
    /**
     * Notified only by setCurrentRole. Observers are added and removed through
     * registerSystemRoleDataSetObserver and unregisterSystemRoleDataSetObserver.
     */
    private static final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Name of the private preference file behind every key in this class. Renaming it would orphan
     * all values already stored on devices.
     */
    private static final String CONFIG_NAME = "SynchConfig";
    @SuppressWarnings("FieldCanBeLocal")
    private static Application mContext;
    /**
     * Holds the version code of the last run. It is written by isFirstRunCurrentVersion on a
     * background thread.
     */
    private static final String LAST_RUNED_VERSION = "LAST_RUNED_VERSION";

    private static final String ISGPSDETAIL = "ISGPSDETAIL";//是否打印详细GPS日志的属性
    /**
     * Computed on first use by getSdCardDataDirName and kept for the life of the process.
     */
    private static String sSdCardDataDirName;
    /**
     * Opened lazily by getStaticSharedPreferences. Every accessor in this class goes through that
     * method rather than this field.
     */
    private static SharedPreferences mPreferences;
    /**
     * Built on first call to getServerConfig and reused afterwards.
     */
    private static ServerConfig mServerConfig;
    /**
     * Cache for getLastLoginEntity. It is set by setLastLoginEntity and reset to null by
     * clearSharedPreferences so that the next read goes back to the store.
     */
    private static LoginEntity mLoginEntity;

    public static final int MAX_PRICE = 10000000;
    /**
     * Base millisecond of the current run of colliding serial numbers in getSerialNumber. A value
     * of 0 means none has been taken yet.
     */
    private static long sLastSerialNumberTimeInMillis = 0;
    /**
     * How many milliseconds getSerialNumber has added on top of the clock during the current
     * collision run. A value of 0 means no collision is active.
     */
    private static int sLastSerialNumberSameIncrement = 0;

    private VSfaConfig() {
    }

    /**
     * Removes every key in the preference file, synchronously. The cached login entity is dropped
     * so getLastLoginEntity re-reads the now empty store instead of returning the old account.
     */
    public static void clearSharedPreferences()
    {
        getStaticSharedPreferences().edit().clear().commit();
        mLoginEntity = null;
    }

    private static final String AI_PHOTOMOSAIC_MODE_THRESHOLD = "AiPhotomosaicModeThreshold";
    /**
     * The tenant value is looked up first. The locally stored int is passed in as the fallback,
     * and it is 75 when nothing was ever stored.
     */
    public static int getAiPhotomosaicModeThreshold() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer(AI_PHOTOMOSAIC_MODE_THRESHOLD
                , getStaticSharedPreferences().getInt(AI_PHOTOMOSAIC_MODE_THRESHOLD, 75));
    }
    public static void setAiPhotomosaicModeThreshold(int value) {
        getStaticSharedPreferences().edit().putInt(AI_PHOTOMOSAIC_MODE_THRESHOLD, value).commit();
    }

    /**
     * 得到//CIF_Type_ForSFA 当前用户对应的CateGoryID
     *
     * @param cifType     字段名称：用什么方式
     * @param categoryTId 字段名称：对哪个品类
     * @return categoryID
     */
    public static String getCPRCategoryID(String cifType, String categoryTId) {
        // Runs the SQL resource with cifType and categoryTId bound to its two placeholders, in
        // that order. It takes the first column of the first row and passes it through
        // TextUtils.valueOfNoNull.
        return TextUtils.valueOfNoNull(
                DBHelper.getScalar(
                        DBHelper.getCursorByArgs(
                                R.string.sql_get_cpr_categoryid,
                                new String[]{cifType, categoryTId}
                        )
                )
        );
    }

    private static final String COMPANY_NAME = "CompanyName";
    public static String getCompanyName() {
        // Uses the stored name, or DebugInfo's company name when the key has never been written.
        return TextUtils.valueOfNoNull(getStaticSharedPreferences().getString(COMPANY_NAME, DebugInfo.getCompanyName()));
    }
    public static void setCompanyName(String value) {
        getStaticSharedPreferences().edit().putString(COMPANY_NAME, value).commit();
    }

    public static String getCurrentDutyId() {
        // Takes the Duty key of an enabled, undeleted person that has an enabled, undeleted
        // account. With no ORDER BY, "limit 1" returns whichever matching row the database yields
        // first.
        return TextUtils.valueOfNoNull(
                DBHelper.getStringByArgs(
                        "select P.Duty\n" +
                                "from MS02_Person AS P\n" +
                                "         inner join MS01_Account AS A\n" +
                                "                    ON A.IsDelete = 0\n" +
                                "                        AND A.IsEnabled = 1\n" +
                                "                        AND A.PersonID = P.TID\n" +
                                "WHERE P.IsDelete = 0\n" +
                                "  AND P.IsEnabled = 1\n" +
                                "limit 1"
                )
        );
    }

    public static String getCurrentDutyName() {
        // Uses the same person and account join as getCurrentDutyId, then maps the Duty key to its
        // display value in SCM04_LesseeKey, keeping only rows whose ShowType is null or 1. Unlike
        // getCurrentDutyId, the result is not passed through valueOfNoNull.
        return DBHelper.getStringByArgs(
                "select LK.Value AS DutyName\n" +
                        "from MS02_Person AS P\n" +
                        "         inner join MS01_Account AS A\n" +
                        "                    ON A.IsDelete = 0\n" +
                        "                        AND A.IsEnabled = 1\n" +
                        "                        AND A.PersonID = P.TID\n" +
                        "         inner join SCM04_LesseeKey AS LK\n" +
                        "                    ON LK.IsDelete = 0\n" +
                        "                        AND LK.IsEnabled = 1\n" +
                        "                        AND (LK.ShowType IS NULL OR LK.ShowType = 1)\n" +
                        "                        AND LK.Key = P.Duty\n" +
                        "WHERE P.IsDelete = 0\n" +
                        "  AND P.IsEnabled = 1\n" +
                        "limit 1"
        );
    }

    private static final String CURRENT_ROLE_ID = "CurrentRoleID";
    private static final String CURRENT_ROLE_NAME = "CurrentRoleName";
    /**
     * A stored ID is returned as is, without checking it against the current role list. Only when
     * no ID is stored does it fall back to the first role from getSystemRole, and it returns null
     * when the account has no roles.
     */
    public static String getCurrentRoleID() {
        if(getStaticSharedPreferences().contains(CURRENT_ROLE_ID))
            return getStaticSharedPreferences().getString(CURRENT_ROLE_ID, null);
        else if(getSystemRole().size() > 0)
            return getSystemRole().get(0).getTID();
        else
            return null;
    }
    public static String getCurrentRoleName() {
        // The stored name is kept only if a role with that exact name is still in getSystemRole.
        // Example: stored "A" with roles [B, C] clears both keys and returns "B". A failing role
        // query also yields an empty list, which clears the stored role.
        if(getStaticSharedPreferences().contains(CURRENT_ROLE_NAME))
        {
            String lastRoleName = getStaticSharedPreferences().getString(CURRENT_ROLE_NAME, null);
            if(getSystemRole().size() > 0)
            {
                for (MS04_RoleEntity entity:getSystemRole()) {
                    if(entity.getRoleName().equals(lastRoleName))
                        return lastRoleName;
                }
            }
            // Also clears the menu permission caches and notifies role observers, so a stale role
            // name triggers the same side effects as a deliberate switch.
            setCurrentRole(null);
        }
        if(getSystemRole().size() > 0)
            return getSystemRole().get(0).getRoleName();
        else
            return null;
    }
    /**
     * Passing null removes both the ID and the name; an entity stores both together. The two keys
     * always change in one commit, so getCurrentRoleID and getCurrentRoleName stay paired.
     */
    public static void setCurrentRole(MS04_RoleEntity entity) {
        if(entity == null) {
            getStaticSharedPreferences().edit()
                    .remove(CURRENT_ROLE_ID)
                    .remove(CURRENT_ROLE_NAME)
                    .commit();
        } else {
            getStaticSharedPreferences().edit()
                    .putString(CURRENT_ROLE_ID, entity.getTID())
                    .putString(CURRENT_ROLE_NAME, entity.getRoleName())
                    .commit();
        }
        // Runs after the commit so that menu data rebuilt on demand sees the new role.
        MenuPermissionConfig.clearCache4MenuUrlAndMenuConfigMap();
        // Observers are notified last, once both the stored role and the menu caches reflect the
        // change.
        mDataSetObservable.notifyChanged();
    }

    private static final String CURRENT_VISITOR_TYPE_ID = "VisitorTypeID";
    private static final String CURRENT_VISITOR_TYPE_NAME = "VisitorTypeName";
    /**
     * Follows the same pattern as getCurrentRoleID: a stored key wins without validation.
     * Otherwise it takes the first visitor type for the last logged-in account, or null when there
     * are none.
     */
    public static String getCurrentVisitorTypeID() {
        if(getStaticSharedPreferences().contains(CURRENT_VISITOR_TYPE_ID))
            return getStaticSharedPreferences().getString(CURRENT_VISITOR_TYPE_ID, null);
        else if(getVisitorTypes().size() > 0)
            return getVisitorTypes().get(0).getKey();
        else
            return null;
    }
    public static String getCurrentVisitorTypeName() {
        // A stored name survives only if a visitor type with that value still exists. Otherwise
        // both keys are removed and the first type's value is returned, or null if none exist.
        if(getStaticSharedPreferences().contains(CURRENT_VISITOR_TYPE_NAME))
        {
            String lastVisitorTypeName = getStaticSharedPreferences().getString(CURRENT_VISITOR_TYPE_NAME, null);
            if(getVisitorTypes().size() > 0)
            {
                for (KeyValueEntity entity:getVisitorTypes()) {
                    if(entity.getValue().equals(lastVisitorTypeName))
                        return lastVisitorTypeName;
                }
            }
            setCurrentVisitorType(null);
        }
        if(getVisitorTypes().size() > 0)
            return getVisitorTypes().get(0).getValue();
        else
            return null;
    }
    /**
     * Unlike setCurrentRole, this notifies no observers and clears no caches. It only writes or
     * removes the two keys.
     */
    public static void setCurrentVisitorType(KeyValueEntity entity) {
        if(entity == null) {
            getStaticSharedPreferences().edit()
                    .remove(CURRENT_VISITOR_TYPE_ID)
                    .remove(CURRENT_VISITOR_TYPE_NAME)
                    .commit();
        } else {
            getStaticSharedPreferences().edit()
                    .putString(CURRENT_VISITOR_TYPE_ID, entity.getKey())
                    .putString(CURRENT_VISITOR_TYPE_NAME, entity.getValue())
                    .commit();
        }
    }

    private static final String DELIVERY_TASK_ID = "DeliveryTaskID";
    public static String getDeliveryTaskID() {
        // An empty string is the default when no task ID has been stored.
        return TextUtils.valueOfNoNull(getStaticSharedPreferences().getString(DELIVERY_TASK_ID, ""));
    }

    public static void setDeliveryTaskID(String value) {
        getStaticSharedPreferences().edit().putString(DELIVERY_TASK_ID, value).commit();
    }

    /**
     * 换货是否显示换货方式栏目
     */
    private static final String EXCHANGE_PRODUCT_SWITCH_MODE_LAYOUT_VISIBILITY = "ExchangeProductSwitchModeLayoutVisibility";
    public static boolean getExchangeProductSwitchModeLayoutVisibility() {
        // Defaults to true, so the layout shows until someone explicitly turns it off.
        return getStaticSharedPreferences().getBoolean(EXCHANGE_PRODUCT_SWITCH_MODE_LAYOUT_VISIBILITY, true);
    }
    public static void setExchangeProductSwitchModeLayoutVisibility(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(EXCHANGE_PRODUCT_SWITCH_MODE_LAYOUT_VISIBILITY, value).commit();
    }

    public static GPSConfigEntity getGPSConfig(){
        // Memoized in the shared cache under a fixed key. setLastLoginEntity clears that cache, so
        // a new login reloads the GPS config from the database. The ternary relies on put
        // returning the value it stored.
        return WhenFullInitSyncThenAutoClearCache.containsKey("VSfaConfig.getGPSConfig")
                ? WhenFullInitSyncThenAutoClearCache.get("VSfaConfig.getGPSConfig")
                : WhenFullInitSyncThenAutoClearCache.put("VSfaConfig.getGPSConfig", new GPSConfigEntity.DAO(
                BaseApplication.getInstance()).getGPSConfig());
    }
    public static int getImageMaxSize(){
        // Parses the main server's "C306" setting with obj2int and falls back to
        // getDefaultImageMaxSize (640) when it is absent or not a number.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("C306"), getDefaultImageMaxSize());
    }
    public static int getImageMaxSize4AI(){
        // Forms a fallback chain: "C306.AI", then the general max size from getImageMaxSize, then
        // 640.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("C306.AI"), getImageMaxSize());
    }
    public static int getImageMaxSize4AIFace(){
        // This one does not chain to getImageMaxSize; a fixed 500 is used when "C306.AIFace" is
        // missing.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("C306.AIFace"), 500);
    }

    /**
     * 获取当前语言版本
     */
    public static String getLanguageCode() {
        // Always returns the fixed code "CN", whatever the device locale.
        return "CN";
    }

    /**
     * 最大可拍摄的照片数量
     */
    public static int getImageMaxTakeCount(){
        // Defaults to 3 photos when "C307" is unset or not a number.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("C307"), 3);
    }

    public static int getDefaultImageMaxSize(){
        return 640;
    }

    public static int getDefaultImageQuantity(){
        return 50;
    }

    public static int getImageQuantity() {
        // Uses the "IMAGE_QUANTITY" setting, falling back to getDefaultImageQuantity (50).
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("IMAGE_QUANTITY"), getDefaultImageQuantity());
    }

    public static int getImageQuantity4AI()
    {
        // Falls back to the general quantity, which in turn falls back to 50.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("IMAGE_QUANTITY_AI"), getImageQuantity());
    }

    public static int getImageQuantity4AiFace() {
        // Also falls back to getImageQuantity, not to the AI quantity.
        return Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("IMAGE_QUANTITY_AI_FACE"), getImageQuantity());
    }

    /**
     * 得到某个图片在SD卡中的文件路径(自动创建目录)
     *
     * @param fileName 可以是文件名，或者多级的相对目录+文件名，但不包含最外层本程序的SD卡文件目录
     * @return 该图片在SD卡中的文件路径
     */
    public static File getImageSDFile(String fileName) {
        // The path is the external storage root, then the temp dir from getSdCardTempDirName, then
        // the name with backslashes turned into slashes. Example: "a\\b.jpg" resolves to root +
        // data dir + "/.nomedia/a/b.jpg", and its parent folder "a" is created if missing.
        File file = new File(
                Environment.getExternalStorageDirectory()
                , getSdCardTempDirName() + "/" + TextUtils.valueOfNoNull(fileName).replace("\\", "/"));
        //尽量自动创建父目录,防止应用程序出错
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * 图片相对路径时基于此文件夹
     * 通常为SD卡上的本软件临时文件的根空间
     *
     * @return 完整路径，以分割线结尾
     */
    public static String getImageSDFolderPath() {
        // An empty name makes the File the temp folder itself. The trailing "/" is appended so
        // callers can concatenate relative image names directly.
        return getImageSDFile("").getAbsolutePath() + "/";
    }

    private static final String IS_DOWNLOAD_SUCCESS = "IsDownloadSuccess";
    public static int getIsDownloadSuccess() {
        // -1 means the flag was never recorded, as distinct from any value a caller has stored.
        return getStaticSharedPreferences().getInt(IS_DOWNLOAD_SUCCESS, -1);
    }
    public static void setIsDownloadSuccess(int value) {
        getStaticSharedPreferences().edit().putInt(IS_DOWNLOAD_SUCCESS, value).commit();
    }

    private static final String IS_ENABLE_PUSH = "IsEnablePush";

    public static boolean getIsEnablePush() {
        // Push is on by default.
        return getStaticSharedPreferences().getBoolean(IS_ENABLE_PUSH, true);
    }

    public static void setIsEnablePush(boolean value) {
        // Committed synchronously before rebind, so the new setting is already stored when the
        // push manager rebinds.
        getStaticSharedPreferences().edit().putBoolean(IS_ENABLE_PUSH, value).commit();
        VSfaPushManager.rebind();
    }

    /**
     * 获取 是否打印GPS详细解析的属性的值
     * */
    public static boolean getIsGpsDetail() {
        // A tenant that hides GPS forces this to false, regardless of the user's stored
        // preference.
        if(CM01_LesseeCM.getGPSIsHidden())
            return false;
        return getStaticSharedPreferences().getBoolean(ISGPSDETAIL, false);
    }
    public static void setIsGpsDetail(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(ISGPSDETAIL, value).commit();
    }

    /**
     * The stored key string differs from the constant's name. Changing the string would lose the
     * date already saved on devices. The value is compared as a yyyyMMdd int by
     * isTodayNotFullInitSync.
     */
    private static final String LAST_FULL_INIT_SYNC_DATE = "OnlineLoginTime";

    public static int getLastFullInitSyncDate() {
        // 0 when no full init sync has been recorded, so any real yyyyMMdd date compares as later.
        return getStaticSharedPreferences().getInt(LAST_FULL_INIT_SYNC_DATE, 0);
    }

    public static void setLastFullInitSyncDate(int value) {
        getStaticSharedPreferences().edit().putInt(LAST_FULL_INIT_SYNC_DATE, value).commit();
    }

    private static final String LAST_LOGIN_ENTITY = "LastLoginEntity";

    /**
     * 最后一次登录成功的帐号信息
     */
    public static LoginEntity getLastLoginEntity() {
        // Deserialized from JSON only on first access or after the cache is reset. Later calls
        // return the same object.
        if (mLoginEntity == null) {
            mLoginEntity = JsonUtils.fromJson(
                    getStaticSharedPreferences().getString(LAST_LOGIN_ENTITY, ""),
                    LoginEntity.class);
        }
        return mLoginEntity;
    }

    public static void setLastLoginEntity(LoginEntity loginEntity) {
        // The shared cache is cleared first so that per-login values, such as the GPS config, are
        // reloaded for the newly stored account.
        WhenFullInitSyncThenAutoClearCache.clear();
        mLoginEntity = loginEntity;
        // The in-memory copy and the stored JSON are updated together, so a restarted process
        // reads back the same entity.
        getStaticSharedPreferences().edit().putString(LAST_LOGIN_ENTITY,
                JsonUtils.toJson(loginEntity)).commit();
    }

    private static final String LAST_LOGIN_REQUEST_INFO = "mLastLoginRequestInfo";

    /**
     * 最后一次登录的请求信息
     */
    public static LoginActivity.RequestObj getLastLoginRequestInfo() {
        // Not cached: the JSON is parsed anew on every call.
        return JsonUtils.fromJson(
                getStaticSharedPreferences().getString(LAST_LOGIN_REQUEST_INFO, ""),
                LoginActivity.RequestObj.class);
    }

    public static void setLastLoginRequestInfo(LoginActivity.RequestObj info) {
        getStaticSharedPreferences().edit().putString(LAST_LOGIN_REQUEST_INFO,
                JsonUtils.toJson(info)).commit();
    }

    private static final String LAST_OPEN_APP_DATE = "LastOpenAppDate";

    public static int getLastOpenAppDate()
    {
        // A yyyyMMdd int, or 0 if the app has never recorded an opening day.
        return getStaticSharedPreferences().getInt(LAST_OPEN_APP_DATE, 0);
    }

    public static void setLastOpenAppDate(int date)
    {
        // Uses apply, so the write completes asynchronously, unlike most setters here, which
        // commit.
        getStaticSharedPreferences().edit().putInt(LAST_OPEN_APP_DATE, date).apply();
    }

    private static final String LAST_PUSH_ERROR_INFO = "LastPushErrorInfo";

    public static String getLastPushErrorInfo()
    {
        // null when no push error has been recorded.
        return getStaticSharedPreferences().getString(LAST_PUSH_ERROR_INFO, null);
    }

    public static void setLastPushErrorInfo(String value)
    {
        getStaticSharedPreferences().edit().putString(LAST_PUSH_ERROR_INFO, value).commit();
    }

    public static int getLastRunedVersion() {
        // 0 when no version has been recorded, so the first run of any real version compares as
        // different.
        return getStaticSharedPreferences().getInt(LAST_RUNED_VERSION, 0);
    }


    private static final String LAST_USER_NAME = "LastUserName";

    /**
     * 最后一次成功登录系统的用户名
     */
    public static String getLastUserName() {
        // Falls back to DebugInfo's user name when no login has been stored.
        return TextUtils.valueOfNoNull(getStaticSharedPreferences().getString(LAST_USER_NAME, DebugInfo.getUserName()));
    }

    public static void setLastUserName(String value) {
        getStaticSharedPreferences().edit().putString(LAST_USER_NAME, value).commit();
    }

    private static final String LAST_USER_PASSWORD = "LastUserPassword";

    public static String getLastUserPassword() {
        // An empty string when no password has been stored.
        return TextUtils.valueOfNoNull(getStaticSharedPreferences().getString(LAST_USER_PASSWORD, ""));
    }

    public static void setLastUserPassword(String value) {
        getStaticSharedPreferences().edit().putString(LAST_USER_PASSWORD, value).commit();
    }

    /**
     * 在SD卡上本应用程序自动创建的目录
     */
    public static String getSdCardDataDirName() {
        // Strips the external storage root from the app's external files dir to get a path
        // relative to the root that keeps its leading slash. Example: root "/sd" and files dir
        // "/sd/app/files" give "/app/files". Needs init to have run.
        if (null == sSdCardDataDirName)
            sSdCardDataDirName = mContext.getExternalFilesDir(null).getAbsolutePath()
                    .replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        return sSdCardDataDirName;
    }

    //'/.nomedia'文件夹的作用，能让图片文件不被显示到图库。
    public static String getSdCardTempDirName() {
        // Returns the data dir with "/.nomedia" appended; getImageSDFile builds every image path
        // under it.
        return getSdCardDataDirName() + "/" + ".nomedia";
    }

    public static String getSecondThenMainServerType()
    {
        // Needs a stored login entity; returns "SECOND" only when that login enabled dual server
        // mode.
        return getLastLoginEntity().isEnabledDualServerMode() ? "SECOND" : "MAIN";
    }

    private static final String SELECT_USING_FIRST_PRODUCT_BRAND_LIST = "SelectUsingFirstProductBrandList";
    public static List<String> getSelectUsingFirstProductBrandList()
    {
        // The list is stored as a JSON array string under a single key.
        String value = getStaticSharedPreferences().getString(SELECT_USING_FIRST_PRODUCT_BRAND_LIST, null);
        // A missing or blank value yields a new empty list without attempting to parse.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
            return new ArrayList<>();
        else {
            try {
                // A parse failure is caught and also yields an empty list, so callers never have
                // to handle a parse exception.
                return JsonUtils.fromJson(value, new TypeToken<ArrayList<String>>() {
                }.getType(), new ArrayList<String>());
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
    }
    public static void setSelectUsingFirstProductBrandList(List<String> value) {
        // Serialized with JsonUtils, so getSelectUsingFirstProductBrandList can read it back as an
        // ArrayList of strings.
        getStaticSharedPreferences().edit().putString(SELECT_USING_FIRST_PRODUCT_BRAND_LIST, JsonUtils.toJson(value)).commit();
    }

    /**
     * 获得唯一的流水号
     * 同一毫秒内多次获取时，时间依次递增
     * @return  返回“yyMMddHHmmssSSS+[0-6]”格式的唯一标识
     */
    public static String getSerialNumber() {
        // Reads InnerClock rather than the system clock, so numbers follow the app's own time.
        long timeInMillis = InnerClock.getCurrentTimeMillis();
        // Ends a collision run once the real clock has moved more than 1000 ms past the bumped
        // time, computed as base + increment. Example: base 1000 with increment 2 resets at now
        // 2003.
        if (sLastSerialNumberSameIncrement > 0 && sLastSerialNumberTimeInMillis > 0
                && timeInMillis - sLastSerialNumberTimeInMillis - sLastSerialNumberSameIncrement > 1000) {
            sLastSerialNumberSameIncrement = 0;
        }
        // A same-millisecond call, or any call while a run is active, adds the growing increment
        // to now. Example: three calls at 1000 give 1000, 1001 and 1002, and the next call at 1005
        // gives 1008.
        if (timeInMillis == sLastSerialNumberTimeInMillis || sLastSerialNumberSameIncrement > 0) {
            sLastSerialNumberSameIncrement++;
            timeInMillis += sLastSerialNumberSameIncrement;
        } else {
            // With no collision, the current millisecond becomes the new base for detecting
            // repeats.
            sLastSerialNumberTimeInMillis = timeInMillis;
        }
        String timeString = DateTimeUtils.getFormatedDateTime("yyMMddHHmmssSSS", new Date(timeInMillis));
        // Appends one random digit from 0 to 6, giving 16 characters: the 15-character timestamp
        // plus the digit.
        return timeString + String.valueOf(new Random().nextInt(7));
    }

    public static ServerConfig getServerConfig() {
        // Created once with the application instance and then shared by every caller.
        if (null == mServerConfig)
            mServerConfig = new ServerConfig(VSfaApplication.getInstance());
        return mServerConfig;
    }

    public static String getSortTypeKey4ExchangeProduct() {
        // The stored per-screen choice wins. Otherwise the tenant default for the tag is used,
        // with "Name" passed as the built-in default.
        return getSortTypeKeyByTag("ExchangeProduct", CM01_LesseeCM.getDefaultSortTypeByTag("ExchangeProduct", "Name"));
    }
    public static void setSortTypeKey4ExchangeProduct(String value) {
        setSortTypeKeyByTag("ExchangeProduct", value);
    }
    public static String getSortTypeKey4Loading() {
        // The loading screen's built-in default is "Time" rather than "Name".
        return getSortTypeKeyByTag("Loading", CM01_LesseeCM.getDefaultSortTypeByTag("Loading", "Time"));
    }
    public static void setSortTypeKey4Loading(String value) {
        setSortTypeKeyByTag("Loading", value);
    }
    public static String getSortTypeKey4TakeStock() {
        // Stock taking falls back to "Name" when neither a stored nor a tenant default exists.
        return getSortTypeKeyByTag("TakeStock", CM01_LesseeCM.getDefaultSortTypeByTag("TakeStock", "Name"));
    }
    public static void setSortTypeKey4TakeStock(String value) {
        setSortTypeKeyByTag("TakeStock", value);
    }
    public static String getSortTypeKey4Unloading() {
        // Unloading mirrors loading, with a "Time" fallback.
        return getSortTypeKeyByTag("Unloading", CM01_LesseeCM.getDefaultSortTypeByTag("Unloading", "Time"));
    }
    public static void setSortTypeKey4Unloading(String value) {
        setSortTypeKeyByTag("Unloading", value);
    }
    public static String getSortTypeKey4VehicleInventory() {
        // Vehicle inventory uses "Default" as its built-in fallback.
        return getSortTypeKeyByTag("VehicleInventory", CM01_LesseeCM.getDefaultSortTypeByTag("VehicleInventory", "Default"));
    }
    public static void setSortTypeKey4VehicleInventory(String value) {
        setSortTypeKeyByTag("VehicleInventory", value);
    }

    /**
     * The key is "SortTypeKey4" plus the tag, for example "SortTypeKey4Loading". The tags in the
     * get and set pairs above must match exactly.
     */
    private static String getSortTypeKeyByTag(String tag, String defaultValue) {
        return getStaticSharedPreferences().getString("SortTypeKey4" + tag, defaultValue);
    }

    private static void setSortTypeKeyByTag(String tag, String value) {
        // Uses the same key scheme as getSortTypeKeyByTag, so a value set for a tag is the one
        // read for it.
        getStaticSharedPreferences().edit().putString("SortTypeKey4" + tag, value).commit();
    }

    private static SharedPreferences getStaticSharedPreferences() {
        // Needs init to have supplied mContext first. The private mode keeps the file readable
        // only by this app.
        if(mPreferences == null)
            mPreferences = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return mPreferences;
    }

    /**
     * Filled once by getStockSatusMap and never reset in this class.
     */
    private static Map<String , String> stockSatusMap = null;

    public static Map<String , String> getStockSatusMap() {
        if(stockSatusMap == null) {
            // Loaded from the SQL resource on first call. Later calls return the same map object.
            stockSatusMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys));
        }
        return stockSatusMap;
    }

    private static final String TAKE_PHOTO_IS_USE_BUILT_IN_CAMERA = "TakePhotoIsUseBuiltInCamera";

    /**
     * 是否强制使用系统内置相机来拍照；默认为：是
     */
    public static boolean getTakePhotoIsUseBuiltInCamera() {
        // Defaults to true when the user has never chosen.
        return getStaticSharedPreferences().getBoolean(TAKE_PHOTO_IS_USE_BUILT_IN_CAMERA, true);
    }

    /**
     * 是否强制使用系统内置相机来拍照；默认为：是
     */
    public static void setTakePhotoIsUseBuiltInCamera(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(TAKE_PHOTO_IS_USE_BUILT_IN_CAMERA, value).commit();
    }

    private static final String TAKE_PHOTO_IS_USE_BAIDU_CAMERA = "TakePhotoIsUseBaiduCamera";

    /**
     * 是否强制使用百度照片管理来拍照；默认为：1=是
     */
    public static boolean getTakePhotoIsUseBaiduCamera() {
        // A stored user choice wins. Otherwise the tenant setting applies, defaulting to true.
        return getStaticSharedPreferences().getBoolean(TAKE_PHOTO_IS_USE_BAIDU_CAMERA, CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("TakePhotoIsUseBaiduCamera", true));
    }

    /**
     * 是否强制使用百度照片管理来拍照；默认为：1=是
     */
    public static void setTakePhotoIsUseBaiduCamera(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(TAKE_PHOTO_IS_USE_BAIDU_CAMERA, value).commit();
    }

    private static final String TAKE_PHOTO_IS_USE_BAIDU_CAMERA_PHOTOMOSAIC = "TakePhotoIsUseBaiduCameraPhotomosaic";

    /**
     * 是否强制使用百度照片管理【盘点工作中的拼图搜索】的拍照功能
     */
    public static boolean getTakePhotoIsUseBaiduCameraPhotomosaic() {
        // No explicit default is passed to the tenant lookup here, unlike
        // getTakePhotoIsUseBaiduCamera.
        return getStaticSharedPreferences().getBoolean(TAKE_PHOTO_IS_USE_BAIDU_CAMERA_PHOTOMOSAIC
                , CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("TakePhotoIsUseBaiduCameraPhotomosaic"));
    }

    /**
     * 是否强制使用百度照片管理【盘点工作中的拼图搜索】的拍照功能
     */
    public static void setTakePhotoIsUseBaiduCameraPhotomosaic(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(TAKE_PHOTO_IS_USE_BAIDU_CAMERA_PHOTOMOSAIC, value).commit();
    }

    private static final String TAKE_PHOTO_IS_USE_LENZ_CAMERA = "TakePhotoIsUseLenzCamera";

    /**
     * 是否强制使用LENZ相机来拍照；默认为：1=是
     */
    public static boolean getTakePhotoIsUseLenzCamera() {
        return getStaticSharedPreferences().getBoolean(TAKE_PHOTO_IS_USE_LENZ_CAMERA
                , Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("TakePhotoIsUseLenzCamera"), 1) == 1);
    }

    /**
     * 是否强制使用LENZ相机来拍照；默认为：1=是
     */
    public static void setTakePhotoIsUseLenzCamera(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(TAKE_PHOTO_IS_USE_LENZ_CAMERA, value).commit();
    }

    private static final String TAKE_PHOTO_IS_USE_LENZ_CAMERA_PHOTOMOSAIC = "TakePhotoIsUseLenzCameraPhotomosaic";

    /**
     * 是否强制使用LENZ【盘点工作中的拼图搜索】的拍照功能；默认为：0=否
     */
    public static boolean getTakePhotoIsUseLenzCameraPhotomosaic() {
        return getStaticSharedPreferences().getBoolean(TAKE_PHOTO_IS_USE_LENZ_CAMERA_PHOTOMOSAIC
                , Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("TakePhotoIsUseLenzCameraPhotomosaic"), 0) == 1);
    }

    /**
     * 是否强制使用LENZ【盘点工作中的拼图搜索】的拍照功能；默认为：0=否
     */
    public static void setTakePhotoIsUseLenzCameraPhotomosaic(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(TAKE_PHOTO_IS_USE_LENZ_CAMERA_PHOTOMOSAIC, value).commit();
    }

    private static final String TIME_REMIND = "SyncTimeRemind";

    /**
     * @return 返回时间限制的值
     */
    public static int getTimeRemind() {
        // Defaults to 60 when never set.
        return getStaticSharedPreferences().getInt(TIME_REMIND, 60);
    }

    /**
     * @param value 设置时间限制
     */
    public static void setTimeRemind(int value) {
        getStaticSharedPreferences().edit().putInt(TIME_REMIND, value).commit();
    }

    /**
     * 是否当天显示过兑现有效期说明
     * @return  boolean 是否当天显示过兑现有效期说明
     */
    public static boolean getTodayIsHadShowExchangeCashValidDateIntroduction()
    {
        // Stores the day of the last showing and compares it with today's day. It is true only on
        // the same day, and it turns false again once the day changes.
        return VSfaInnerClock.getCurrentYMD().equals(getStaticSharedPreferences().getString("TodayIsHadShowExchangeCashValidDateIntroduction", ""));
    }

    /**
     * 记录当天已显示过兑现有效期说明
     */
    public static void setTodayIsHadShowExchangeCashValidDateIntroduction()
    {
        // Writes today's day, so getTodayIsHadShowExchangeCashValidDateIntroduction returns true
        // for the rest of that day.
        getStaticSharedPreferences().edit().putString("TodayIsHadShowExchangeCashValidDateIntroduction", VSfaInnerClock.getCurrentYMD()).commit();
    }

    /**
     * 用户输入的车牌号
     */
    private static final String USER_INPUT_VEHICLE_NUMBER = "UserInputVehicleNumber";

    public static String getUserInputVehicleNumber() {
        // null when no plate number has been stored or after a blank value removed it.
        return getStaticSharedPreferences().getString(USER_INPUT_VEHICLE_NUMBER, null);
    }

    public static void setUserInputVehicleNumber(String value) {
        // A blank or whitespace-only value removes the key, so the getter returns null instead of
        // an empty string.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
            getStaticSharedPreferences().edit().remove(USER_INPUT_VEHICLE_NUMBER).commit();
        else
            getStaticSharedPreferences().edit().putString(USER_INPUT_VEHICLE_NUMBER, value).commit();
    }

    public static String getUserSavePhotoPath() {
        // Builds "domain/yyyy/MM/account/dd/random.jpg". The substring offsets 0–4, 5–7 and 8–10
        // assume the date string starts in "yyyy-MM-dd" layout. The IDs come from the
        // application's login entity, not from getLastLoginEntity.
        String currentDateTime4DB = VSfaInnerClock.getCurrentDateTime4DB();
        return String.format(
                "%s/%s/%s/%s/%s/%s.jpg",
                VSfaApplication.getInstance().getLoginEntity().getDomainID(),
                currentDateTime4DB.substring(0, 4),
                currentDateTime4DB.substring(5, 7),
                VSfaApplication.getInstance().getLoginEntity().getAccountID(),
                currentDateTime4DB.substring(8, 10),
                RandomUtils.getRandomId("ASIONYETANG")
        );
    }

    private static final String USER_SELECTED_ORG_ID_AT_JMLXLSB = "UserSelectedOrgIdAtJMLXLSB";
    public static String getUserSelectedOrgIdAtJMLXLSB()
    {
        // null when no organization has been selected or after a blank value removed it.
        return getStaticSharedPreferences().getString(USER_SELECTED_ORG_ID_AT_JMLXLSB, null);
    }
    public static void setUserSelectedOrgIdAtJMLXLSB(String value)
    {
        // Same rule as setUserInputVehicleNumber: a blank value removes the key rather than
        // storing it.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value))
            getStaticSharedPreferences().edit().remove(USER_SELECTED_ORG_ID_AT_JMLXLSB).commit();
        else
            getStaticSharedPreferences().edit().putString(USER_SELECTED_ORG_ID_AT_JMLXLSB, value).commit();
    }

    public static String getVehicleID(Context context) {
        // Each vehicle getter runs its own DAO query; "" is returned when no vehicle exists.
        VehicleEntity vehicle = new VehicleEntity.VehicleDao(context).getVehicle();
        return vehicle == null ? "" : vehicle.getTID();
    }

    public static String getVehicleWarehouseID(Context context) {
        // Like getVehicleID, this runs a fresh query and returns "" when there is no vehicle.
        VehicleEntity vehicle = new VehicleEntity.VehicleDao(context).getVehicle();
        return vehicle == null ? "" : vehicle.getWarehouseID();
    }

    public static String getVehicleWarehouseName(Context context) {
        // Also queries anew; "" when there is no vehicle.
        VehicleEntity vehicle = new VehicleEntity.VehicleDao(context).getVehicle();
        return vehicle == null ? "" : vehicle.getWarehouseName();
    }

    public static List<KeyValueEntity> getVisitorTypes() {
        // Queried for the last logged-in account, so it needs both init and a stored login entity.
        return new KeyValueEntity.Dao(mContext).getEntitys(R.string.sql_get_visitor_types, VSfaConfig.getLastLoginEntity().getAccountID());
    }

    public static String getWorkingTemplateName() {
        // Returns the first template of the current role whose step state either has a last
        // visited customer or is marked working. The order follows the list from the DAO.
        for (MS137_WorkTemplateEntity entity : new MS137_WorkTemplateEntity.DAO(BaseApplication.getInstance()).getCurrentRoleWorkTemplateList()) {
            WorkStepState state = new WorkStepState(entity.getTID());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(state.getLastVisitCustomerID()) || state.getIsWorking()) {
                return entity.getWorkTemplateName();
            }
        }
        // When no template matches, a plain visit still counts if LastVisitState has a customer,
        // and the fixed label is returned. null means no visit is in progress.
        LastVisitState lastVisitState = new LastVisitState();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(lastVisitState.getLastVisitCustomerID())) {
            return "今日拜访";
        }
        return null;
    }

    public static boolean hasUnUploadedTask() {
        Cursor cursor = null;
        try {
            // True when the SQL returns at least one row.
            cursor = DBHelper.getCursor(R.string.sql_check_unUpload_task);
            if (cursor.getCount() > 0){
                return true;
            }else {
                return false;
            }
        } finally {
            // Runs on both return paths, so the cursor is closed whatever the result.
            DBHelper.closeSilently(cursor);
        }
    }

    /**
     * Synchronized, and the first Application wins; later calls return without replacing it.
     */
    public synchronized static void init(Application context) {
        if (null != mContext)
            return;
        mContext = context;
    }

    public static boolean isFirstRunCurrentVersion() {
        // getVersionCode returning -1 is only logged; the comparison still proceeds with -1.
        int currentVersion = Utils.getVersionCode(mContext);
        if(currentVersion == -1) {
            LogEx.e("isFirstRunCurrentVersion", "理论上真机应该不会出现此情况", "currentVersion:", currentVersion);
        }
        int lastVersion = VSfaConfig.getLastRunedVersion();
        // The same version means it is not a first run, and nothing is written.
        if (currentVersion == lastVersion)
            return false;

        LogEx.d("isFirstRunCurrentVersion", "myPid:", android.os.Process.myPid(), "currentVersion:", currentVersion, "lastVersion:", lastVersion);
        // The new version is recorded on a minimum-priority background thread while true is
        // returned at once. A call made before that commit finishes can also return true.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                getStaticSharedPreferences().edit().putInt(LAST_RUNED_VERSION, currentVersion).commit();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        return true;
    }

    public static void isFirstRunCurrentVersion4DebugOnly2ResetValue()
    {
        // Storing -1 makes the next isFirstRunCurrentVersion return true, unless getVersionCode
        // also yields -1.
        getStaticSharedPreferences().edit().putInt(LAST_RUNED_VERSION, -1).commit();
    }

    public static boolean isHadNotSyncSuccessAfterLogout() {
        // The flag defaults to false, so this returns true until
        // setIsHadSyncSuccessAfterLogout(true) is called.
        return !getStaticSharedPreferences().getBoolean("isHadSyncSuccessAfterLogout", false);
    }

    public static void setIsHadSyncSuccessAfterLogout(boolean value) {
        getStaticSharedPreferences().edit().putBoolean("isHadSyncSuccessAfterLogout", value).commit();
    }

    public static boolean isHadVisitingCustomer() {
        // Depends on getWorkingTemplateName returning null only when neither a working template
        // nor a last visit exists.
        return getWorkingTemplateName() != null;
    }

    public static boolean isNeedStartFullSync() {
        // A full sync is needed if none has run today or none has succeeded since logout.
        return isTodayNotFullInitSync() || isHadNotSyncSuccessAfterLogout();
    }

    public static boolean isTheCheXiaoMode() {
        // The exact negation of isTheFangXiaoMode, so for any build flag and login, exactly one of
        // the two is true. The login entity is read only when the flag is set.
        return !BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao || getLastLoginEntity().isEnabledDualServerMode();
    }
    public static boolean isTheFangXiaoMode() {
        // True only in a build with the flag set whose last login did not enable dual server mode.
        return BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao && !getLastLoginEntity().isEnabledDualServerMode();
    }

    /** The XiDuoDuo tenant's build; no flavour flag of this build names it. */
    public static boolean isXiDuoDuoDomain() {
        return false;
    }

    /** The BaiXiang tenant's build (the BX flavour). */
    public static boolean isBaiXiangDomain() {
        return BuildConfig.IS_DEV_FOR_BX;
    }

    public static boolean isTodayFirstTimeDownloadDeliveryData() {
        boolean isFirstTime = false;
        int currentDate = Utils.obj2int(InnerClock.getCurrentDateTime("yyyyMMdd"), 0);
        // Compares today as a yyyyMMdd int with the last stored day. If the current time fails to
        // parse, obj2int gives 0 and the result is false.
        if(currentDate > getStaticSharedPreferences().getInt("LastDownloadDeliveryDate", 0))
        {
            isFirstTime = true;
        }
        if(isFirstTime)
        {
            // Records today with apply, so only the first call of each day returns true.
            getStaticSharedPreferences().edit().putInt("LastDownloadDeliveryDate", currentDate).apply();
        }
        return isFirstTime;
    }

    public static boolean isTodayFirstTimeOpenApp() {
        boolean isFirstTime = false;
        int currentDate = Utils.obj2int(InnerClock.getCurrentDateTime("yyyyMMdd"), 0);
        // Same once-per-day check as above, using the LastOpenAppDate key.
        if(currentDate > getLastOpenAppDate())
        {
            isFirstTime = true;
        }
        if(isFirstTime)
        {
            // Records today through setLastOpenAppDate, so later calls on the same day return
            // false.
            setLastOpenAppDate(currentDate);
        }
        return isFirstTime;
    }

    public static boolean isTodayNotFullInitSync() {
        // Read-only: setLastFullInitSyncDate must store the same yyyyMMdd int after a full sync,
        // or this stays true.
        return Utils.obj2int(InnerClock.getCurrentDateTime("yyyyMMdd"), 0) > getLastFullInitSyncDate();
    }


    /** 用户是否启用了启动浮动助手时的语音提示 */
    private static final String IS_USER_ENABLE_SPEAK_FLOAT_HELPER_TIP = "isUserEnableSpeakFloatHelperTip";
    public static boolean isUserEnableSpeakFloatHelperTip() {
        // The spoken tip is enabled by default.
        return getStaticSharedPreferences().getBoolean(IS_USER_ENABLE_SPEAK_FLOAT_HELPER_TIP, true);
    }

    public static void setUserEnableSpeakFloatHelperTip(boolean value) {
        getStaticSharedPreferences().edit().putBoolean(IS_USER_ENABLE_SPEAK_FLOAT_HELPER_TIP, value).commit();
    }

    public static void registerSystemRoleDataSetObserver(DataSetObserver observer) {
        // Observers are called when setCurrentRole runs; an unregistered observer should be
        // removed to avoid leaks.
        mDataSetObservable.registerObserver(observer);
    }

    public static void unregisterSystemRoleDataSetObserver(DataSetObserver observer) {
        // Must be given the same observer instance that was passed to
        // registerSystemRoleDataSetObserver.
        mDataSetObservable.unregisterObserver(observer);
    }

    public static List<MS04_RoleEntity> getSystemRole() {
        try {
            // Loads the roles for the last logged-in account. Any Throwable, including a missing
            // login entity, lands in the catch.
            return new MS04_RoleEntity.DAO(mContext).getRoleList(getLastLoginEntity().getAccountID());
        } catch (Throwable e) {
            // On failure the user sees a long toast, the error is logged, and an empty list is
            // returned. getCurrentRoleName treats that empty list as "no roles" and clears the
            // stored role.
            ToastEx.showLong("获取“系统角色列表”失败");
            LogEx.e("获取“系统角色列表”失败", "mContext=z", mContext, "getLastLoginEntity()=",VSfaConfig.getLastLoginEntity(), e);
            return new ArrayList<>();
        }
    }
}
