/*
 * Wraps one SharedPreferences file per instance, with a naming scheme that groups files into
 * virtual directories by prefix, JSON storage for objects, lists and locations, and static helpers
 * that list or wipe such groups on disk. Getters read straight from the preferences; put methods
 * stage changes on one shared editor, and nothing is written until commit or clear is called.
 * Putting null or an empty list removes the key, and JSON readers return null or the supplied
 * default on blank or unparseable data.
 */
package net.fentalio.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;

public class BaseState{
    protected final SharedPreferences mPreferences;
    /**
     * Created once and shared by all put methods, so changes staged by different callers are
     * written together by the next commit.
     */
    protected final SharedPreferences.Editor mEditor;
    protected final Context mContext;

    public BaseState(String name){
        this(BaseApplication.getInstance(), (String[])null, name);
    }

    public BaseState(String dirName, String name){
        this(BaseApplication.getInstance(), new String[]{dirName}, name);
    }

    public BaseState(String[] dirNames, String name){
        this(BaseApplication.getInstance(), dirNames, name);
    }

    public BaseState(Context context, String name){
        this(context, (String[])null, name);
    }

    public BaseState(Context context, String dirName, String name){
        this(context, new String[]{dirName}, name);
    }

    public BaseState(Context context, String[] dirNames, String name){
        mContext = context;
        // The file name is the directory prefix followed by name: dirNames {"user"} with name
        // "profile" gives _D_user_N_profile, and with no directories it is just profile.
        mPreferences = context.getSharedPreferences(getMultiDirName(dirNames) + name, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Clears the single file for these directories and name, then deletes its XML in the
     * shared_prefs folder under the app data dir; a blank name does nothing.
     */
    public static void clearStateDir(Context context, String[] dirNames, String name) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(name)) {
            return;
        }
        String fullName = getMultiDirName(dirNames) + name;
        if (TextUtils.isEmptyOrOnlyWhiteSpace(fullName)) {
            return;
        }
        // Clearing through the preferences first also empties the in-memory copy Android keeps for
        // this name, which deleting the file alone would leave in place.
        context.getSharedPreferences(fullName, Context.MODE_PRIVATE).edit().clear().commit();
        FileUtils.deleteQuietly(new File(context.getApplicationInfo().dataDir, "shared_prefs" + File.separatorChar + fullName + ".xml"));
    }
    public static void clearStateDir(Context context, String... dirNames) {
        // A null, empty or blank first directory would make listStateDirFiles return every
        // preferences file, so it is refused.
        if(dirNames == null || dirNames.length == 0 || TextUtils.isEmptyOrOnlyWhiteSpace(dirNames[0])){
            throw new RuntimeException("禁止清空整个shared_prefs目录");
        }
        // Prefix matching also picks up nested groups: clearing {"a"} matches both _D_a_N_x.xml
        // and _D_a_N_b_N_y.xml.
        File[] files = listStateDirFiles(context, dirNames);
        if(files != null && files.length > 0){
            //noinspection ResultOfMethodCallIgnored
            for (File file : files) {
                int preSize = 0;
                if(".xml".equals(FileUtils.getExtension(file))) {
                    // Stripping .xml gives the preferences name, so the cached instance is emptied
                    // too; preSize keeps the entry count for the log below.
                    SharedPreferences sp = context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE);
                    preSize = sp.getAll().size();
                    sp.edit().clear().commit();
                }else{
                    LogEx.w("clearStateDir NO .xml FileName", file);
                }

                // If deletion fails, the file is renamed aside with a .yebak suffix so it no
                // longer carries its preferences name.
                if(!FileUtils.deleteQuietly(file)){
                    LogEx.w("clearStateDir", file);
                    File backup = new File(file.getAbsolutePath()+".yebak");
                    //noinspection ResultOfMethodCallIgnored
                    if(file.renameTo(backup)){
                        LogEx.w("clearStateDir.renameTo succeeded!!", backup);
                    }else{
                        LogEx.w("clearStateDir.renameTo failed", backup);
                    }
                }
                // Reopens the same name to check that the cached copy is now empty; if entries
                // remain, it clears and deletes once more and logs both counts.
                SharedPreferences sp = context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE);
                int nowSize = sp.getAll().size();
                if(nowSize > 0){
                    LogEx.e("clearStateDir", "先clear然后delete后还是能read到内容!", file, "preSize", preSize, "nowSize", nowSize);
                    sp.edit().clear().commit();
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * Builds the prefix: {"a"} gives _D_a_N_ and {"a","b"} gives _D_a_N_b_N_. Null, empty or a
     * blank first element gives an empty prefix, and later elements are not checked.
     */
    public static String getMultiDirName(String... dirNames) {
        if(dirNames == null || dirNames.length == 0 || TextUtils.isEmptyOrOnlyWhiteSpace(dirNames[0])){
            return "";
        }
        String multiDirName;
        if(dirNames.length == 1){
            multiDirName = dirNames[0];
        }else {
            StringBuilder sb = new StringBuilder();
            for (String item : dirNames) {
                if(sb.length() > 0){
                    sb.append("_N_");//多目录下的命名规则
                }
                sb.append(item);
            }
            multiDirName = sb.toString();
        }
        return "_D_"+multiDirName+"_N_";//多目录规则的命名规则
    }

    /**
     * Strips the group prefix and every .xml from each name, so _D_a_N_b_N_y.xml under {"a"}
     * becomes b_N_y; returns null when nothing matches.
     */
    public static String[] listStateDirFileNames(Context context, String... dirName){
        File[] fileList = listStateDirFiles(context, dirName);
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        String multiDirANME = getMultiDirName(dirName);
        ArrayList<String> fileNameList = new ArrayList<>(fileList.length);
        for (File state : fileList) {
            String fileName = state.getName().replace(multiDirANME, "").replace(".xml","");
            fileNameList.add(fileName);
        }
        return fileNameList.toArray(new String[fileList.length]);
    }

    /**
     * Returns every file in shared_prefs when no directory is given; listFiles returns null if the
     * folder does not exist.
     */
    private static File[] listStateDirFiles(Context context, String... dirName) {
        File dataDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        if(dirName == null || dirName.length == 0 || TextUtils.isEmptyOrOnlyWhiteSpace(dirName[0])){
            return dataDir.listFiles();
        }

        return dataDir.listFiles(new FileFilter() {
            final String newDirName = getMultiDirName(dirName);

            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.getName().startsWith(newDirName);
            }
        });
    }

    /**
     * Editor.clear is applied before the other staged edits, so puts already pending on the shared
     * editor survive and are committed with the clear.
     */
    public boolean clear() {
        mEditor.clear();
        return commit();
    }

    /**
     * Writes synchronously and returns false if the write failed.
     */
    public final boolean commit() {
        return mEditor.commit();
    }

    protected final boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Parses the stored array as plain BaseEntity objects, then copies each one's values into a
     * new clazz instance made with its no-argument constructor. A blank value, an empty array or
     * any exception, including a failed instantiation, yields null.
     */
    protected final <BaseEntityChild extends BaseEntity> List<BaseEntityChild> getEntityListFromJson(String key, Class<BaseEntityChild> clazz) {
        try {
            String json = mPreferences.getString(key, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                return null;
            }
            List<BaseEntity> entityList = JsonUtils.fromJson(json, new TypeToken<ArrayList<BaseEntity>>() { }.getType());
            if (entityList == null || entityList.size() == 0) {
                return null;
            }
            List<BaseEntityChild> result = new ArrayList<>(entityList.size());
            for (BaseEntity entity : entityList) {
                BaseEntityChild newEntity = clazz.newInstance();
                newEntity.setValues(entity.getValues());
                result.add(newEntity);
            }
            return result;
        } catch (Exception e) {
            LogEx.e("getEntityFromJson", e);
            return null;
        }
    }

    protected final LocationEx getLocation(String key) {

        String json = mPreferences.getString(key, null);
        return LocationUtils.createFromJson(json);
    }

    /**
     * Null for a missing or blank value; parse errors are logged and also yield null, so callers
     * cannot tell the two apart.
     */
    protected final <T> T getObjectFromJson(String key, Class<T> clazz) {

        try {
            String json = mPreferences.getString(key, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                return null;
            }
            return JsonUtils.fromJson(json, clazz);
        } catch (Exception e) {
            LogEx.e("getEntityFromJson", e);
            return null;
        }
    }

    protected final <T> T getObjectFromJson(String key, Type type) {

        try {
            String json = mPreferences.getString(key, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                return null;
            }
            return JsonUtils.fromJson(json, type);
        } catch (Exception e) {
            LogEx.e("getEntityFromJson", e);
            return null;
        }
    }

    protected final String getString(String key, String defaultValue) {

        return mPreferences.getString(key, defaultValue);
    }

    protected final List<String> getStringList(String key) {

        try {
            String json = mPreferences.getString(key, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                return null;
            }
            return JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
        } catch (Exception e) {
            LogEx.e("getStringList", e);
            return null;
        }
    }

    /**
     * Falls back to defaultValue for a missing or blank value and when parsing throws.
     */
    protected final List<String> getStringList(String key, List<String> defaultValue) {

        try {
            String json = mPreferences.getString(key, null);
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                return defaultValue;
            }
            return JsonUtils.fromJson(json, new TypeToken<ArrayList<String>>() { }.getType(), defaultValue);
        } catch (Exception e) {
            LogEx.e("getStringList", e);
            return defaultValue;
        }
    }

    protected final SharedPreferences.Editor putBoolean(String key, boolean value) {
        return mEditor.putBoolean(key, value);
    }

    /**
     * An empty list removes the key instead of storing an empty array, so reading it back through
     * getEntityListFromJson gives null.
     */
    protected final <BaseEntityChild extends BaseEntity> Editor putEntityListAsJson(String key, List<BaseEntityChild> entityList) {
        if (entityList == null || entityList.size() == 0) {
            return remove(key);
        } else {
            return putObjectAsJson(key, entityList);
        }
    }

    protected final Editor putInt(String key, int value) {
        return mEditor.putInt(key, value);
    }

    /**
     * Stored as JSON from LocationUtils so that getLocation can read it back; null removes the
     * key.
     */
    protected final Editor putLocation(String key, LocationEx value) {
        if (value == null) {
            return remove(key);
        } else {
            String json = LocationUtils.getLocationJson(value);
            return mEditor.putString(key, json);
        }
    }

    /**
     * Boxed so that null can mean removal, which a primitive cannot express.
     */
    protected final Editor putLong(String key, Long value) {
        if (value == null) {
            return remove(key);
        } else {
            return mEditor.putLong(key, value);
        }
    }

    protected final Editor putObjectAsJson(String key, Object value) {
        if (value == null) {
            return remove(key);
        } else {
            return mEditor.putString(key, JsonUtils.toJson(value));
        }
    }

    protected final Editor putString(String key, String value) {
        return mEditor.putString(key, value);
    }

    /**
     * Follows the same empty-means-removed rule, so getStringList then returns null or its
     * default.
     */
    protected final Editor putStringList(String key, List<String> list)
    {
        if(list == null || list.size() == 0){
            return remove(key);
        }else {
            return mEditor.putString(key, JsonUtils.toJson(list));
        }
    }

    protected final Editor remove(String key) {
        return mEditor.remove(key);
    }

    /**
     * Counts only committed entries; edits still staged on the editor are not included.
     */
    public final int size(){
        return mPreferences.getAll() == null ? 0 : mPreferences.getAll().size();
    }
}
