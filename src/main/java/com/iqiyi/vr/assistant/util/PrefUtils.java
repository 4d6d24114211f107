/*
 * Reads and writes single values in two private SharedPreferences files. "login" holds the account
 * state saved by LoginUtils: isLogin, authcookie, nickname, icon, level, uid and phone. "device"
 * holds name, pair, wifi, device_id, ip and mac. Each save method opens the file, puts one key and
 * commits synchronously. Each getter starts from a default and returns it when the key is absent.
 * Any exception is printed and swallowed, so callers never see a failure, and a failed read looks
 * the same as a missing value.
 */
package com.iqiyi.vr.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    /**
     * These are the fallbacks the getters return when a key is missing or the read throws.
     */
    private static final int DEFAULT_INTEGER = 0;
    private static final boolean DEFAULT_BOOLEAN = false;
    private static final String DEFAULT_STRING = "";

    public static void saveIsLogin(Context context, boolean value) {
        try {
            // Each call reopens the file by name. The platform returns the same instance for a
            // given name, so the setters and getters here see each other's writes.
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isLogin", value);
            // commit writes to disk before returning, and its success flag is ignored, so a failed
            // write is silent.
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getIsLogin(Context context) {
        // This stays false unless the file has isLogin set, so a fresh install or a cleared login
        // reads as logged out.
        boolean result = DEFAULT_BOOLEAN;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            // getBoolean throws ClassCastException if isLogin holds a non-boolean, and the catch
            // turns that into the false default.
            result = sp.getBoolean("isLogin", DEFAULT_BOOLEAN);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The value is written at login and read back by LoginUtils.doLogout, which passes it to
     * PassportUI.logout.
     */
    public static void saveAuthCookie(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("authcookie", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAuthCookie(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            // An empty string is returned when no cookie was ever saved, or after clearLoginInfo.
            result = sp.getString("authcookie", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null value makes putString remove the key, so getNickName then falls back to the empty
     * default.
     */
    public static void saveNickName(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("nickname", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file and pattern as saveNickName; a null icon removes the key.
     */
    public static void saveIcon(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("icon", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LoginUtils passes an empty string when the level is not a String, which overwrites any
     * earlier level rather than removing it.
     */
    public static void saveLevel(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("level", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uid and phone come from casts in LoginUtils.save and may be null, which removes the key.
     */
    public static void saveUid(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uid", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePhone(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("phone", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each profile getter returns the empty default when the key was never written, was removed by
     * a null put, or was cleared.
     */
    public static String getNickName(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            result = sp.getString("nickname", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getIcon(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            result = sp.getString("icon", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The empty string comes back both when no level was known at login and when none was stored,
     * so callers cannot tell those cases apart.
     */
    public static String getLevel(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            result = sp.getString("level", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getUid(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            result = sp.getString("uid", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getPhone(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            result = sp.getString("phone", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Device settings use the separate "device" file, so clearLoginInfo leaves them in place
     * across logout.
     */
    public static void saveDeviceName(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("name", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is empty until saveDeviceName has written a name, and an exception while reading also
     * yields the empty string.
     */
    public static String getDeviceName(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getString("name", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Pairing flag; like isLogin, it reads false until it is explicitly saved.
     */
    public static void saveDevicePair(Context context, boolean value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("pair", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads false for an unpaired or never-saved state, and also when the read fails.
     */
    public static boolean getDevicePair(Context context) {
        boolean result = DEFAULT_BOOLEAN;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getBoolean("pair", DEFAULT_BOOLEAN);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores whatever wifi string the caller passes; nothing here checks or normalises it.
     */
    public static void saveDeviceWifi(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("wifi", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceWifi(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getString("wifi", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This device_id lives in the "device" file and is separate from the telephony id that
     * LoginUtils.getDeviceId reads live.
     */
    public static void saveDeviceId(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("device_id", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved id or the empty default and never queries the telephony service.
     */
    public static String getDeviceId(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getString("device_id", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The address is stored and returned as plain text; no format is checked.
     */
    public static void saveDeviceIp(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ip", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceIp(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getString("ip", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every key in the "login" file, including isLogin and authcookie, in one commit.
     * LoginUtils calls this after a successful logout.
     */
    public static void clearLoginInfo(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveMac(Context context, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("mac", value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty default until saveMac has run.
     */
    public static String getMac(Context context) {
        String result = DEFAULT_STRING;
        try {
            SharedPreferences sp = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
            result = sp.getString("mac", DEFAULT_STRING);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
