/*
 * Persists the temporary object storage credentials and their expiry time in a BaseState store
 * named "OSSServerRequestHeadParams". Each setter commits at once, so a fresh instance created
 * later, such as the one isOverAvaliableTime builds, reads the new value.
 */
package com.sylatia.datasync2.network.oss;

import android.content.Context;

import net.fentalio.framework.BaseState;

public class OSSServerRequestHeadParams extends BaseState {
    /**
     * Sent as Content-Type and also included in the signed string, so every upload is labelled as
     * JPEG.
     */
    public static final String ContentType = "image/jpeg";

    public OSSServerRequestHeadParams(Context context) {
        super(context, "OSSServerRequestHeadParams");
    }

    public String getAccessKeyId() {
        return getString("accessKeyId", "");
    }

    public void setAccessKeyId(String accessKeyId) {
        putString("accessKeyId", accessKeyId).commit();
    }

    public String getAccessKeySecret() {
        return getString("accessKeySecret", "");
    }

    public void setAccessKeySecret(String accessKeySecret) {
        putString("accessKeySecret", accessKeySecret).commit();

    }

    /**
     * Defaults to null rather than "", which isOverAvaliableTime reads as expired. The other
     * getters default to an empty string.
     */
    public String getLastTime() {
        return getString("OSSServer_lastTime", null);
    }

    public void setLastTime(String lastTime) {
        putString("OSSServer_lastTime", lastTime).commit();
    }

    public String getSecurityToken() {
        return getString("securityToken", "");
    }

    public void setSecurityToken(String securityToken) {
        putString("securityToken", securityToken).commit();
    }
}
