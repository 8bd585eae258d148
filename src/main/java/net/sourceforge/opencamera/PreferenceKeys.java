package net.sourceforge.opencamera;

/**
 * OpenCamera的设置项KEY(存放在默认SharedPreferences中)
 */
public class PreferenceKeys {

    /**
     * 是否使用Camera2 API,缺省为true(SettingActivity读取时的缺省值)
     */
    public static String getUseCamera2PreferenceKey() {
        return "preference_use_camera_2";
    }
}
