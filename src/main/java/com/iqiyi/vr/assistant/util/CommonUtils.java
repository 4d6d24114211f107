package com.iqiyi.vr.assistant.util;

import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.model.DeviceInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Apps are the same when their store ids (qipu_id) are.
     */
    public static boolean checkAppExist(AppInfo app, List<AppInfo> list) {
        for (AppInfo info : list) {
            if (info.getQipu_id() == app.getQipu_id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Devices are the same when their device ids are.
     */
    public static boolean checkDeviceInfoExist(DeviceInfo device, List<DeviceInfo> list) {
        for (DeviceInfo info : list) {
            if (info.getDeviceId().equals(device.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 512 gives "512B", 1536 gives "1.50KB", then MB and GB likewise.
     */
    public static String FormatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Keeps the first three and last four digits: "13812345678" shows as "138****5678". Shorter
     * numbers are returned unchanged.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }

    /**
     * A mainland mobile number: eleven digits starting 13 to 19.
     */
    public static boolean isPhone(String text) {
        return PHONE.matcher(text).matches();
    }
}
