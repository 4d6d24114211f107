/*
 * Gathers device identifiers and the app version: a hashed wifi MAC, the telephony device id, and
 * the package's versionName. Each value is fetched fresh from system services on every call.
 */
package com.iqiyi.vr.assistant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Utility {
	/**
	 * 获取mac地址的md5值（小写），失败时返回空串
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// The MAC is upper-cased before hashing, so the same address gives the same hash
			// whatever case the platform reports. A null address throws here and leaves the empty
			// string.
			mac = wm.getConnectionInfo().getMacAddress().toUpperCase();
			mac = CommonUtils.md5(mac).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;

		//暂时不知道怎么去获取IMSI号
		if (imsi == null) {
			imsi = getIMEI(context);
		}
		return imsi;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		// A null context and a failed package lookup both yield the empty string instead of an
		// exception.
		if (context == null) {
			return versionName;
		}
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
