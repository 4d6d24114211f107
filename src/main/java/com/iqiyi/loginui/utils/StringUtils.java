/*
 * Classifies phone numbers as mainland or Taiwan with full-string regular expressions, rewrites a
 * classified number into one canonical form, and reads app and device details from the Android
 * context. phoneNumType must run first, since regularizePhoneNumber relies on its type to pick
 * which prefixes to strip.
 */
package com.iqiyi.loginui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.iqiyi.loginui.constants.Consts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String MAINLAND_PHONE_NUMBER_REGEX = "^([+]|(00))?(86)?[-\\s]?((1[-\\s]?[3578]{1}\\d{2}[-\\s]?\\d{3})|(1[3578]{1}\\d{1}[-\\s]?\\d{4}))[-\\s]?\\d{4}$";
    private static final String TAIWAN_PHONE_NUMBER_REGEX = "^((([+]|(00))?(886)?[-\\s]?)|0)9\\d{8}$";

    // 10086: mainland number, 100886: Taiwan number, -1: other
    public static int phoneNumType(String num) {
        int phoneType;

        // Mainland is tested first; the two patterns cannot both match, since a mainland national
        // part starts with 1 and a Taiwan one with 9 or 09.
        if (checkValidation(MAINLAND_PHONE_NUMBER_REGEX, num)) {
            phoneType = Consts.PHONE_NUM_TYPE_MAINLAND;
        } else if (checkValidation(TAIWAN_PHONE_NUMBER_REGEX, num)) {
            phoneType = Consts.PHONE_NUM_TYPE_TAIWAN;
        } else {
            phoneType = Consts.PHONE_NUM_TYPE_INVALID;
        }

        return phoneType;
    }

    /**
     * phoneType should come from phoneNumType; any other value returns null. Mainland: "+86
     * 138-1234-5678" or "0086 13812345678" gives "13812345678". Taiwan: "+886 912345678",
     * "00886912345678" or "0912345678" gives "886-912345678".
     */
    public static String regularizePhoneNumber(String phoneNum, int phoneType) {
        String regularizedPhoneNum = null;

        switch (phoneType) {
            case Consts.PHONE_NUM_TYPE_MAINLAND:
                // Separators are removed first so the prefix checks below see "+86" or "0086" at
                // the very start.
                regularizedPhoneNum = phoneNum.replaceAll("[-\\s]", "");
                if (regularizedPhoneNum.startsWith("+")) {
                    regularizedPhoneNum = regularizedPhoneNum.substring(1);
                }
                if (regularizedPhoneNum.startsWith("00")) {
                    regularizedPhoneNum = regularizedPhoneNum.substring(2);
                }
                // Stripping 86 cannot cut into the national number, which the mainland pattern
                // requires to begin with 1.
                if (regularizedPhoneNum.startsWith("86")) {
                    regularizedPhoneNum = regularizedPhoneNum.substring(2);
                }
                break;
            case Consts.PHONE_NUM_TYPE_TAIWAN:
                regularizedPhoneNum = phoneNum.replaceAll("[-\\s]", "");
                if (regularizedPhoneNum.startsWith("+")) {
                    regularizedPhoneNum = regularizedPhoneNum.substring(1);
                }
                if (regularizedPhoneNum.startsWith("00")) {
                    regularizedPhoneNum = regularizedPhoneNum.substring(2);
                }
                // "912345678", which the pattern also accepts with no prefix, has nothing stripped
                // here and becomes "886-912345678".
                regularizedPhoneNum = "886-" + regularizedPhoneNum.replaceFirst("^(886|0)", "");
                break;
            default:
                break;
        }

        return regularizedPhoneNum;
    }

    /**
     * matches requires the whole string to fit the pattern; the regex is compiled anew on each
     * call.
     */
    private static boolean checkValidation(String reg, String source) {
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    /**
     * Returns the app's versionName, or an empty string if the package lookup throws.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;

            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Any exception from getLine1Number, such as a SecurityException when the phone-state
     * permission is missing, is swallowed and the method returns null.
     */
    public static String getnativePhoneNum(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String nativePhoneNNumber = null;
        if (null != telephonyManager) {
            try {
                nativePhoneNNumber = telephonyManager.getLine1Number();
            } catch (Exception e) {

            }
        }
        return nativePhoneNNumber;
    }

    public static String notNullString(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}
