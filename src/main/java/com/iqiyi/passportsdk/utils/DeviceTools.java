/*
 * Builds and caches a per-install device identifier and exposes two Build fields. getUniqDeviceId
 * reads the stored UUID through PrefUtils and does more work only when that value is empty. It
 * then gathers three inputs into static fields: a telephony device id or hashed Wi-Fi MAC
 * (DEVICE_ID), the SIM serial (SERIAL_NUMBER) and the Android ID (OPEN_UDID), replacing any
 * missing input with random hex. Their hashes are packed into a UUID, joined with a fresh random
 * UUID and MD5-hashed. The result is stored, and the method returns it with the "passport" prefix.
 * Because random data is mixed in, losing the stored value produces a different identifier.
 */
package com.iqiyi.passportsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.passportsdk.prefs.PrefUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

public class DeviceTools {
    public static final String TAG = "DeviceTools";

    /**
     * Returns a random non-negative value below 2^64 as lowercase hex without leading zeros. The
     * result is at most 16 characters and can be shorter.
     */
    private static String generateSecureRandomString() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(64, random).toString(16);
    }

    /**
     * Per-process caches shared by the helpers below. generateOPenUDID and getSimSerialNumber
     * query the system only while their field is empty, and otherwise reuse it.
     */
    private static String OPEN_UDID = "";
    private static String DEVICE_ID = "";
    private static String SERIAL_NUMBER = "";
    /**
     * Starts as null, unlike the other caches. isEmptySameAsBaseLine treats null, "" and "null"
     * alike as not yet found.
     */
    private static String IMEI = null;

    /**************************************************************************************************************
     * 返回设备唯一标识。首次调用时由 IMEI、SIM 序列号和 Android ID（缺失时用随机数代替）
     * 与一个随机 UUID 混合后做 MD5 生成，并保存到偏好设置中。
     **************************************************************************************************************/
    public static String getUniqDeviceId(Context context) {
        String uid = PrefUtils.getUUID(context);
        if (TextUtils.isEmpty(uid)) {
            // The result is assigned here, while the next two calls fill SERIAL_NUMBER and
            // OPEN_UDID as side effects; their return values are ignored.
            DEVICE_ID = getIMEISameAsBaseLine(context);
            getSimSerialNumber(context);
            generateOPenUDID(context);
            if (DEVICE_ID == null || DEVICE_ID.isEmpty()) {
                DEVICE_ID = generateSecureRandomString();
                Log.e(TAG, "[Passport][Tools] 获取当前设备DEVICE_ID: ");
            }
            if (OPEN_UDID == null || OPEN_UDID.isEmpty()) {
                OPEN_UDID = generateSecureRandomString();
                Log.e(TAG, "[Passport][Tools] 获取当前设备OPEN_UDID: ");
            }
            // getSimSerialNumber can store null from the telephony service. This null check runs
            // before hashCode is called below.
            if (SERIAL_NUMBER == null || SERIAL_NUMBER.isEmpty()) {
                SERIAL_NUMBER = generateSecureRandomString();
                Log.e(TAG, "[Passport][Tools] 获取当前设备SERIAL_NUMBER: ");
            }
            // The most significant half is the Android ID hash, sign-extended from int. The least
            // significant half puts the device id hash in the upper 32 bits and the serial hash in
            // the lower 32. Masking matters: a serial hash of -1 widened without the mask is
            // 0xFFFFFFFFFFFFFFFF and would overwrite the device id bits; masked, it is
            // 0x00000000FFFFFFFF.
            UUID deviceUuid = new UUID(OPEN_UDID.hashCode(), ((long) DEVICE_ID.hashCode() << 32) | (SERIAL_NUMBER.hashCode() & 0xffffffffL));
            // 混入随机 UUID
            String uuid = UUID.randomUUID().toString().replace("-", "");
            // The 32 hex digits of the UUID plus 32 random hex digits are hashed by encodeMD5 into
            // 32 hex characters.
            uid = EncoderUtils.encodeMD5(deviceUuid.toString().replace("-", "") + uuid);
            // Persisting the hash makes later calls skip generation, including calls from
            // PrefUtils.getDeviceId.
            PrefUtils.setUUID(context, uid);
            Log.e(TAG, "[Passport][Tools] 获取当前设备UUID: " + uid);
        }
        // A 32-character hash yields a 40-character result that starts with "passport".
        return preFix + uid;
    }

    private static final String preFix = "passport";

    private static String generateOPenUDID(Context context) {
        // ANDROID_ID is read once per process. A value that is null, shorter than 15 characters or
        // equal to the shared value noted below is replaced by random hex.
        if (OPEN_UDID == null || OPEN_UDID.isEmpty()) {
            OPEN_UDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 9774d56d682e549c 是许多设备共用的无效 Android ID
            if (OPEN_UDID == null ||
                    OPEN_UDID.equals("9774d56d682e549c") ||
                    OPEN_UDID.length() < 15) {
                OPEN_UDID = DeviceTools.generateSecureRandomString();
            }
        }
        return OPEN_UDID == null ? DeviceTools.generateSecureRandomString() : OPEN_UDID;
    }

    /**
     * Tries, in order, the cached IMEI, the telephony device id (ignoring "0"), then the MD5 of
     * the Wi-Fi MAC address. A found value is cached in IMEI; otherwise IMEI and the result both
     * become "".
     */
    private static String getIMEISameAsBaseLine(Context context) {
        if (!isEmptySameAsBaseLine(DeviceTools.IMEI)) {
            return DeviceTools.IMEI;
        }
        String devId = "";

        if (context != null) {
            devId = getDeviceIdSameAsBaseLine(context);

            if (!isEmptySameAsBaseLine(devId) && !"0".equals(devId)) {
                DeviceTools.IMEI = devId;
                return devId;
            }
        }

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();

        if (wifiInfo != null) {
            String macAddress = wifiInfo.getMacAddress();
            if (!isEmptySameAsBaseLine(macAddress)) {
                // The MAC is hashed rather than used raw. If hashing throws, md5SameAsBaseLine
                // returns the MAC unchanged.
                devId = md5SameAsBaseLine(macAddress);
            }
        }

        if (!isEmptySameAsBaseLine(devId)) {
            DeviceTools.IMEI = devId;
        }

        // Normalises "null"-like results to "", so callers see a single empty form. Because ""
        // counts as empty in the cache check above, the next call queries the system again.
        if (isEmptySameAsBaseLine(devId)) {
            devId = "";
            DeviceTools.IMEI = devId;
        }
        return devId;
    }

    private static String getDeviceIdSameAsBaseLine(Context context) {
        String devId = "";
        if (context != null) {
            // Without READ_PHONE_STATE the result stays "", which the caller treats as missing.
            boolean permGranted = (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            if (permGranted) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                devId = tm.getDeviceId();
            }
        }
        return devId;
    }

    /**
     * Treats null, "" and "null" in any letter case as empty. Strings longer than 4 characters
     * cannot equal "null", so they return false before the case-insensitive test. For example,
     * "NULL" is empty and "nulls" is not.
     */
    private static boolean isEmptySameAsBaseLine(String value) {
        if (value == null || "".equals(value) || "null".equals(value)) {
            return true;
        } else if (value.length() > 4) {
            return false;
        } else if (value.equalsIgnoreCase("null")) {
            return true;
        } else {
            return false;
        }
    }

    private static String md5SameAsBaseLine(String str) {
        // MD5加密，32位
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Bytes below 0x10 get a leading zero so every byte yields two characters and the
                // 16-byte digest becomes 32 characters. For example, 0x0a becomes "0a", not "a".
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
        }

        // Reached only when hashing throws, and returns the input unhashed.
        return str;
    }

    /**************************************************************************************************************
     * 有 READ_PHONE_STATE 权限时取 SIM 序列号，否则用随机数代替
     **************************************************************************************************************/
    private static void getSimSerialNumber(Context context) {
        if (SERIAL_NUMBER.isEmpty()) {
            boolean permGranted = (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            if (permGranted == true) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // This value can be null; getUniqDeviceId replaces a null or empty serial with a
                // random string afterwards.
                SERIAL_NUMBER = tm.getSimSerialNumber();
            } else {
                SERIAL_NUMBER = generateSecureRandomString();
            }
        }
    }

    /**************************************************************************************************************
     * 获取设备制造商名称，无需权限
     **************************************************************************************************************/
    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    /**************************************************************************************************************
     * 获取当前系统版本号
     **************************************************************************************************************/
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

}
