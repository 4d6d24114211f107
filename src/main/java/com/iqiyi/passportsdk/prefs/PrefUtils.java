/*
 * Wraps PrefHelper with one getter and setter per fixed preference key for the login session and
 * the device identity. Uid, token and authcookie go through RSAUtils.encryptData on write and
 * decryptData on read, so the stored values are ciphertext; every other key is stored as given.
 * Each setter appends its key to the static listKeys before writing. clean later removes every
 * recorded key and empties the list, so it only clears keys written through these setters since
 * the class was loaded or since the previous clean.
 */
package com.iqiyi.passportsdk.prefs;

import android.content.Context;
import android.os.Build;

import com.iqiyi.passportsdk.utils.DeviceTools;
import com.iqiyi.passportsdk.utils.RSAUtils;

import java.util.ArrayList;
import java.util.List;

public class PrefUtils {
    public static final String TAG = "PrefUtils";

    private static final String UID = "uid";
    private static final String AUTHCOOKIE = "authcookie";
    private static final String TOKEN = "token";
    private static final String COOKIE = "cookie";
    private static final String VERSION_UPDATE_TIME = "versionUpdateTime";
    private static final String DEVICE_ID = "deviceId";
    private static final String AGENT_TYPE = "agentType";
    private static final String PTID = "ptid";
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String TO_DEVICE_ID = "toDeviceId";
    private static final String CURRENT_DB_NAME = "currentDbName";
    private static final String UUID = "uuid";

    /**
     * Shared by every setter and by clean. A key is appended on each set call with no duplicate
     * check, so it can appear several times, and clean then calls remove once per entry.
     */
    private static List<String> listKeys = new ArrayList<>();

    /**
     * 清除本次运行中写入过的所有键
     */
    public static void clean(Context context) {
        for (String key: listKeys) {
            PrefHelper.remove(context, key);
        }
        // Emptying the list after the loop means a later clean only touches keys set since this
        // one. Clearing inside the for-each loop would modify the list while iterating it, which
        // throws ConcurrentModificationException.
        listKeys.clear();
    }

    public static void setUid(Context context, String data) {
        listKeys.add(UID);
        // The stored value is ciphertext, so it must be read back through getUid. A raw PrefHelper
        // read would return the encrypted string.
        PrefHelper.putString(context, UID, RSAUtils.encryptData(data));
    }

    public static String getUid(Context context) {
        return RSAUtils.decryptData(PrefHelper.getString(context, UID, ""));
    }

    public static String getUUID(Context context) {
        // Holds the hash created by DeviceTools.getUniqDeviceId, stored without the "passport"
        // prefix that getUniqDeviceId adds on return. It stays empty until that method first runs.
        return PrefHelper.getString(context, UUID, "");
    }

    public static void setUUID(Context context, String data) {
        listKeys.add(UUID);
        PrefHelper.putString(context, UUID, data);
    }

    public static void setToken(Context context, String data) {
        listKeys.add(TOKEN);
        PrefHelper.putString(context, TOKEN, RSAUtils.encryptData(data));
    }

    public static String getToken(Context context) {
        return RSAUtils.decryptData(PrefHelper.getString(context, TOKEN, ""));
    }

    public static void setAuthcookie(Context context, String data) {
        listKeys.add(AUTHCOOKIE);
        PrefHelper.putString(context, AUTHCOOKIE, RSAUtils.encryptData(data));
    }

    public static String getAuthcookie(Context context) {
        return RSAUtils.decryptData(PrefHelper.getString(context, AUTHCOOKIE, ""));
    }

    public static String getCurrentDbName(Context context) {
        return PrefHelper.getString(context, CURRENT_DB_NAME, "");
    }

    public static void setCurrentDbName(Context context, String data) {
        listKeys.add(CURRENT_DB_NAME);
        PrefHelper.putString(context, CURRENT_DB_NAME, data);
    }

    public static void setLocalCookie(Context context, String data) {
        listKeys.add(COOKIE);
        PrefHelper.putString(context, COOKIE, data);
    }

    public static String getLocalCookie(Context context) {
        return PrefHelper.getString(context, COOKIE, "");
    }

    public static void setVersionUpdateTime(Context context, Long data) {
        listKeys.add(VERSION_UPDATE_TIME);
        PrefHelper.putLong(context, VERSION_UPDATE_TIME, data);
    }

    public static Long getVersionUpdateTime(Context context) {
        // Returns 0 when no time has been stored, so callers can treat 0 as meaning no recorded
        // update.
        return PrefHelper.getLong(context, VERSION_UPDATE_TIME, 0L);
    }

    public static void setDeviceId(Context context, String data) {
        listKeys.add(DEVICE_ID);
        PrefHelper.putString(context, DEVICE_ID, data);
    }

    public static String getDeviceId(Context context) {
        // Java evaluates the default argument before the lookup. getUniqDeviceId therefore runs on
        // every call, even when a device id is already stored, and on its first run it creates and
        // stores the UUID.
        return PrefHelper.getString(context, DEVICE_ID, DeviceTools.getUniqDeviceId(context));
    }

    public static void setAgentType(Context context, String data) {
        listKeys.add(AGENT_TYPE);
        PrefHelper.putString(context, AGENT_TYPE, data);
    }

    public static String getAgentType(Context context) {
        return PrefHelper.getString(context, AGENT_TYPE, "");
    }

    public static void setPtid(Context context, String data) {
        listKeys.add(PTID);
        PrefHelper.putString(context, PTID, data);
    }

    public static String getPtid(Context context) {
        return PrefHelper.getString(context, PTID, "");
    }

    public static void setDeviceName(Context context, String data) {
        listKeys.add(DEVICE_NAME);
        PrefHelper.putString(context, DEVICE_NAME, data);
    }

    public static String getDeviceName(Context context) {
        // Falls back to Build.DEVICE, the hardware device name, when no name has been stored.
        return PrefHelper.getString(context, DEVICE_NAME, Build.DEVICE);
    }

    public static void setDeviceType(Context context, String data) {
        listKeys.add(DEVICE_TYPE);
        PrefHelper.putString(context, DEVICE_TYPE, data);
    }

    public static String getDeviceType(Context context) {
        return PrefHelper.getString(context, DEVICE_TYPE, "");
    }

    public static void setToDeviceId(Context context, String data) {
        listKeys.add(TO_DEVICE_ID);
        PrefHelper.putString(context, TO_DEVICE_ID, data);
    }

    public static String getToDeviceId(Context context) {
        return PrefHelper.getString(context, TO_DEVICE_ID, "");
    }
}
