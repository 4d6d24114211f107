package com.iqiyi.passportsdk.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.iqiyi.passportsdk.http.PPHttpAction;
import com.iqiyi.passportsdk.http.volley.PPRequest.OnResponseListener;
import com.iqiyi.passportsdk.prefs.PrefUtils;

public class PassportApi {
	
	/**
	 * Call this first before invoke other APIs, or define them in your own Application 
	 * 
	 */
	public static void setDeviceInfo(
			Context context,
			String deviceId, 
			String agenttype,
			String ptid, 
			@Nullable String deviceName, 
			@Nullable String deviceType
			){
		PrefUtils.clean(context);
		PrefUtils.setDeviceId(context, deviceId);
		PrefUtils.setAgentType(context, agenttype);
		PrefUtils.setPtid(context, ptid);
		if(!TextUtils.isEmpty(deviceName)){
			PrefUtils.setDeviceName(context, deviceName);
		}
		if(!TextUtils.isEmpty(deviceType)){
			PrefUtils.setDeviceType(context, deviceType);
		}
	}
	
	/** 
	 * Call this in VR platform before invoke other APIs, 
     */
	public static void setVRDeviceInfo(
			Context context,
			String toDeviceId
			){
		PrefUtils.setToDeviceId(context, toDeviceId);
	}
	
	/**
	 * Check if the phone number or email or username is already 
	 * registered, also applicable to the secondary account userId(which is also a username). 
	 * e.g: checkMobileRegistered(mContext, "18600000000", "86", new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 */
	public static void checkMobileRegistered(
			Context context, 
			String account, 
			@Nullable 	String areacode,
			OnResponseListener onResponseListener
			){
		PPHttpAction.checkAccount(context, account, areacode, onResponseListener);
	}

	/**
	 * Send authorization code by phone number. 
	 * e.g: getMobileAuthCode(mContext, null, 1L, "18600000000", 1L, "86", null, null, new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
		 });
	 * @param context
	 * @param authcookie
	 * @param requestType send one-time message, 1: registration 4: find password 5: merge 6: update mobile
	 * @param phoneNum
	 * @param serviceId
	 * @param areaCode
	 * @param vcode
	 * @param textKey
	 * @param onResponseListener
	 */
	public static void getMobileAuthCode(
			Context context, 
			@Nullable 	String authcookie,
			long 		requestType,
			String 		phoneNum, 
			long  		serviceId, 
			String 		areaCode,
			@Nullable 	String vcode, 
			@Nullable	String textKey,
			OnResponseListener onResponseListener
			){
		PPHttpAction.requestAuthcodeSecure(context, authcookie, requestType, phoneNum, serviceId, areaCode, vcode, textKey, onResponseListener);
	}
	
	/**
	 * Get the supported area code. 
	 * e.g: getSupportedAreaCode(mContext, new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 * @param context
	 * @param onResponseListener
	 */
	public static void getSupportedAreaCode(
			Context context, 
			OnResponseListener onResponseListener
			){
		PPHttpAction.getSupportedAreaCode(context, onResponseListener);
	}
	

	/**
	 * Request a verification code picture. 
	 * e.g: getVcode(mContext, null, null, null, null, new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getBitmapByte(); //picture bytes 
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * @param context
	 * @param width  Width
	 * @param isStatic 1: static
	 * @param timestamp 
	 * @param sign 
	 * @param onResponseListener
	 */
	public static void getVcode(
			Context context, 
			@Nullable     Integer width, 
			@Nullable 	  Long isStatic, 
			@Nullable 	  Long timestamp, 
			@Nullable 	  String sign, 
			OnResponseListener onResponseListener
			){
		PPHttpAction.requestVcode(context, width, isStatic, timestamp, sign, onResponseListener);
	}

	/**
	 * Given the telephone number and received authorization code, 
	 * it will call this API to register or login this phone.
	 * e.g: loginWithMobileAuthCode(mContext, "18600000000", "86", 1L, 0L, "0106",  new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 */
	public static void loginWithMobileAuthCode(
			Context context, 
			String 		phoneNum, 
			String 		areaCode,
			long 		requestType,
			long 		serviceId,  
			String 		authCode,
			OnResponseListener onResponseListener
			){
		PPHttpAction.cellphoneAuthcodeLogin(context, phoneNum, areaCode, requestType, serviceId, authCode, onResponseListener);
	}
	
	/**
	 * Generate opt code. 
	 * e.g: generateOptKey(mContext, "111@1ABCD", null, "1234567890", new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 * @param context
	 * @param authcookie
	 * @param dfp
	 * @param toDeviceId
	 * @param onResponseListener
	 */
	public static void generateOptKey(
			Context context, 
			String  	authcookie,	
			@Nullable   String dfp, 
			String      toDeviceId, 
			OnResponseListener onResponseListener
			){
		PPHttpAction.generateOptKey(context, authcookie, dfp, toDeviceId, onResponseListener);
	}
	
	/**
	 * Logout, and return results. 
	 * e.g:logout(mContext, "111@1ABCD", null, null, null, new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 */
	public static void logout(
			Context context, 
			String  	authcookie, 
			@Nullable String  dfp,  
			@Nullable Long  lat, 
			@Nullable Long  lon, 
			OnResponseListener onResponseListener
			){
		PPHttpAction.logout(context, authcookie, dfp, lat, lon, onResponseListener);
	}
	
	/**
	 * Get user info. 
	 * e.g: getUserInfo(mContext, "111@1ABCD", null, null, null, null, new PPRequest.OnResponseListener() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				//httpResult.getCode();
			}
			@Override
			public void onFailed(HttpResult httpResult) {
			}
	   });
	 * 
	 */
	public static void getUserInfo(
			Context context, 
			String  authcookie, 
			@Nullable Integer business,
			@Nullable String  fields,
			@Nullable String  dfp,   
			@Nullable String  envinfo, 
			OnResponseListener onResponseListener
			){
		PPHttpAction.getUserInfo(context, authcookie, business, fields, dfp, envinfo, onResponseListener);
	}

}
