/*
 * Turns each passport API call into a request URL: it gathers the call's parameters plus device
 * identity read from PrefUtils, appends them to a PPApis endpoint through HttpUtils.appendParams,
 * and hands the URL to PPRequest with a tag naming the action. PrefUtils should be filled first,
 * as PassportApi.setDeviceInfo does. The Map-based builders add a qd_sc signature from
 * EncoderUtils.newSign over every entry put before it; the Bundle-based builders and
 * getSupportedAreaCode send no qd_sc. Results reach the caller only through the
 * OnResponseListener.
 */
package com.iqiyi.passportsdk.http;

import static com.iqiyi.passportsdk.constants.PPApis.GET_CELLPHONE_AUTHCODE_LOGIN;
import static com.iqiyi.passportsdk.constants.PPApis.GET_CHECK_ACCOUNT;
import static com.iqiyi.passportsdk.constants.PPApis.GET_LOGOUT;
import static com.iqiyi.passportsdk.constants.PPApis.GET_PASSPORT_AUTHCODE_SECURE;
import static com.iqiyi.passportsdk.constants.PPApis.GET_PASSPORT_VCODE;
import static com.iqiyi.passportsdk.constants.PPApis.GET_SUPPORTED_AREA_CODE;
import static com.iqiyi.passportsdk.constants.PPApis.GET_USER_INFO;
import static com.iqiyi.passportsdk.constants.PPApis.POST_GENERATE_OPT;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.iqiyi.passportsdk.http.volley.PPRequest;
import com.iqiyi.passportsdk.http.volley.PPRequest.OnResponseListener;
import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.utils.EncoderUtils;
import com.iqiyi.passportsdk.utils.HttpUtils;
import com.iqiyi.passportsdk.utils.L;

import java.util.HashMap;
import java.util.Map;

public class PPHttpAction {
	
	public static final String TAG = "PPHttpAction";
	
	/**
	 * 查看手机号、邮箱是否被注册或二级账号userId是否被占用
	 * @param context
	 * @param account 需要验证的账号,支持userId、邮箱、手机号
	 * @param areacode 区号，如86
	 * @param onResponseListener
	 */
	public static void checkAccount(
			Context context, 
			String  	account, 
			@Nullable String 	areacode,
			OnResponseListener onResponseListener
			) {
		
		// The map is combined with the endpoint by HttpUtils.appendParams to form the request URL.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("account", account);
		// area_code is omitted for null or empty input, so the signature then covers only the keys
		// actually present.
		if(!TextUtils.isEmpty(areacode)){
			headers.put("area_code", areacode);
		}
		headers.put("agenttype", PrefUtils.getAgentType(context));
		headers.put("ptid", PrefUtils.getPtid(context));
		headers.put("device_id", PrefUtils.getDeviceId(context));
		// The sign must be computed after every other entry is in and before qd_sc is added, so it
		// covers exactly the request parameters and not itself; an entry added after this line
		// would go out unsigned.
		String sign = EncoderUtils.newSign(headers);
		headers.put("qd_sc", sign);

		String retUrl = HttpUtils.appendParams(GET_CHECK_ACCOUNT, headers);
		L.i(TAG, "[Passport][HTTP][Group] checkAccount, URL: " + retUrl);
		PPRequest.start(context, retUrl, "checkAccount", onResponseListener);
	}

	/**
	 * 给手机号发送验证码
	 * @param context
	 * @param authcookie
	 * @param requestType 发送一级短信的类型；1:注册  4：找回密码 5：二级账号合并 6：换绑手机号
	 * @param phoneNum
	 * @param serviceId
	 * @param areaCode
	 * @param vcode
	 * @param textKey
	 * @param onResponseListener
	 */
	public static void requestAuthcodeSecure(
			Context 		context, 
			@Nullable 	String  	authcookie,
			long 		requestType, //1:注册, 4：找回密码, 5：二级账号合并, 6：换绑手机号
			String 		phoneNum, 
			long  		serviceId, 
			String      areaCode, 
			@Nullable 	String  	vcode, 
			@Nullable	String		textKey,
			OnResponseListener onResponseListener
			) {
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("requestType", String.valueOf(requestType));
		// Only this builder passes the phone number through EncoderUtils.encryptPassword;
		// cellphoneAuthcodeLogin sends it as given.
		headers.put("cellphoneNumber", EncoderUtils.encryptPassword(phoneNum));
		if(!TextUtils.isEmpty(vcode)){
			headers.put("vcode", vcode);
		}
		if(!TextUtils.isEmpty(authcookie)){
			headers.put("authcookie", authcookie);
		}
		headers.put("serviceId", String.valueOf(serviceId));
		headers.put("agenttype", PrefUtils.getAgentType(context));
		// Here the device id goes out only under QC005, with no device_id entry.
		headers.put("QC005", PrefUtils.getDeviceId(context));
		headers.put("area_code", areaCode);
		if(!TextUtils.isEmpty(textKey)){
			headers.put("textKey", textKey);
		}
		
		// Signing comes after the optional textKey, so the signature covers it when present.
		String sign = EncoderUtils.newSign(headers);
		headers.put("qd_sc", sign);

		String retUrl = HttpUtils.appendParams(GET_PASSPORT_AUTHCODE_SECURE, headers);
		// Only the bare endpoint is logged, not the parameter-bearing URL that checkAccount and
		// requestVcode log.
		L.i(TAG, "[Passport][HTTP][Group] requestAuthcodeSecure, URL: " + GET_PASSPORT_AUTHCODE_SECURE);
		PPRequest.start(context, retUrl, "requestAuthcodeSecure", onResponseListener);
	}
	
	public static void getSupportedAreaCode(
			Context 	context,
			OnResponseListener onResponseListener
		){
		// No parameters or device identity are added; the bare endpoint is requested as is.
		String url = GET_SUPPORTED_AREA_CODE;
		L.i(TAG, "[Passport][HTTP][Group] getSupportedAreaCode, URL: " + url);
		PPRequest.start(context, url, "getSupportedAreaCode", onResponseListener);
	}
	
	/**
	 * 请求图片验证码
	 * @param context
	 * @param width 宽度
	 * @param isStatic 1：静态
	 * @param timestamp 
	 * @param sign 
	 * @param onResponseListener
	 */
	public static void requestVcode(
			Context 		context, 
			@Nullable     Integer 	width, 
			@Nullable 	  Long 		isStatic, 
			@Nullable 	  Long 		timestamp, 
			@Nullable 	  String  	sign, 
			OnResponseListener onResponseListener
			) {

		// A Bundle is used and no qd_sc is computed; the caller's own timestamp and sign are
		// forwarded instead when given.
		Bundle headers = new Bundle();
		// width is sent only within 60 to 240 inclusive; for example 300 or 50 is dropped without
		// any error.
		if(width != null && width <= 240 && width >= 60){
			headers.putString("width", String.valueOf(width));
		}
		if(isStatic != null){
			// Any nonzero value maps to 1, so 2 sends static=1 and only 0 sends static=0.
			headers.putString("static", isStatic == 0 ? "0": "1");
		}
		if(timestamp != null){
			headers.putString("timestamp", String.valueOf(timestamp));
		}
		if(!TextUtils.isEmpty(sign)){
			headers.putString("sign", sign);
		}
		headers.putString("agenttype", PrefUtils.getAgentType(context));
		headers.putString("ptid", PrefUtils.getPtid(context));
		// QC005 and device_id both carry the same stored device id.
		headers.putString("QC005", PrefUtils.getDeviceId(context));
		headers.putString("device_id", PrefUtils.getDeviceId(context));
		headers.putString("device_name", PrefUtils.getDeviceName(context));
		
		String retUrl = HttpUtils.appendParams(GET_PASSPORT_VCODE, headers);
		L.i(TAG, "[Passport][HTTP][Group] requestVcode, URL: " + retUrl);

		// A separate PPRequest entry point from start; PassportApi's example reads the picture
		// from HttpResult.getBitmapByte.
		PPRequest.requestVcode(context, retUrl, "requestVcode", onResponseListener);
	}

	/** 
	 * 手机号验证码登录/注册
	 * @param context
	 * @param phoneNum 手机号
	 * @param areaCode 
	 * @param requestType 
	 * @param serviceId 
	 * @param authCode  手机验证码 
	 * @param onResponseListener
	 */
	public static void cellphoneAuthcodeLogin(
			Context 		context, 
			String 		phoneNum, 
			String 		areaCode, 
			long  		requestType,
			long 		serviceId, 
			String 		authCode, 
			OnResponseListener onResponseListener
			) {

		Map<String, String> headers = new HashMap<String, String>();
		// Unlike requestAuthcodeSecure, the phone number is sent here without encryptPassword.
		headers.put("cellphoneNumber", phoneNum);
		headers.put("area_code", areaCode);
		headers.put("requestType", String.valueOf(requestType));
		headers.put("serviceId", String.valueOf(serviceId));
		headers.put("authCode", authCode);
		headers.put("ptid", PrefUtils.getPtid(context));
		headers.put("agenttype", PrefUtils.getAgentType(context));
		headers.put("device_id", PrefUtils.getDeviceId(context));
		headers.put("QC005", PrefUtils.getDeviceId(context));
		// The signature spans all nine entries above, so all of them must be in before this call.
		String sign = EncoderUtils.newSign(headers);
		headers.put("qd_sc", sign);

		String retUrl = HttpUtils.appendParams(GET_CELLPHONE_AUTHCODE_LOGIN, headers);
		L.i(TAG, "[Passport][HTTP][Group] cellphoneAuthcodeLogin, URL: " + GET_CELLPHONE_AUTHCODE_LOGIN);
		PPRequest.start(context, retUrl, "cellphoneAuthcodeLogin", onResponseListener);
	}
	

	/**
	 * 扫码，生成一码通动态码
	 * @param context
	 * @param authcookie 通过扫码登录接口获得的用户身份信息 
	 * @param dfp  取词表动态反作弊
	 * @param to_device_id  vr生成二维码时使用的唯一标识
	 * @param onResponseListener
	 */
	public static void generateOptKey(
			Context 		context, 
			String 		authcookie, 
			@Nullable 	String 		dfp, 
			String      to_device_id, 
			OnResponseListener onResponseListener
			) {
		
		// No signature; authcookie and to_device_id are put unconditionally, even when null or
		// empty, while dfp is skipped when empty.
		Bundle headers = new Bundle();
		headers.putString("authcookie", authcookie);
		headers.putString("agenttype", PrefUtils.getAgentType(context));
		headers.putString("ptid", PrefUtils.getPtid(context));
		headers.putString("device_id", PrefUtils.getDeviceId(context));
		if(!TextUtils.isEmpty(dfp)) {
			headers.putString("dfp", dfp);
		}
		headers.putString("to_device_id", to_device_id);

		String retUrl = HttpUtils.appendParams(POST_GENERATE_OPT, headers);
		L.i(TAG, "[Passport][HTTP][Group] generateOptKey, URL: " + POST_GENERATE_OPT);
		// The only builder that sends through PPRequest.post.
		PPRequest.post(context, retUrl, "generateOptKey", onResponseListener);
	}
	
	/**
	 * 登出
	 * @param context
	 * @param authcookie 登录时返回的用户身份信息
	 * @param dfp  
	 * @param lat 
	 * @param lon
	 * @param onResponseListener
	 */
	public static void logout(
			Context 		context, 
			String 		authcookie,  
			@Nullable 	String  		dfp, 
			@Nullable   Long   lat, 
			@Nullable   Long   lon, 
			OnResponseListener onResponseListener
			) {
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("authcookie", authcookie);
		headers.put("agenttype", PrefUtils.getAgentType(context));
		headers.put("device_id", PrefUtils.getDeviceId(context));
		headers.put("device_name", PrefUtils.getDeviceName(context));
		// device_type is included only when setDeviceInfo stored a non-empty value; PrefUtils is
		// read twice for it.
		if(!TextUtils.isEmpty(PrefUtils.getDeviceType(context))){
			headers.put("device_type", PrefUtils.getDeviceType(context));
		}
		if(!TextUtils.isEmpty(dfp)) {
			headers.put("dfp", dfp);
		}
		// lat and lon are optional independently; a null one is simply left out of both the URL
		// and the signature.
		if(lat != null){
			headers.put("lat", String.valueOf(lat));
		}
		if(lon != null){
			headers.put("lon", String.valueOf(lon));
		}
		headers.put("ptid", PrefUtils.getPtid(context));
		// Signed after ptid, so every entry, including dfp, lat and lon when present, is covered.
		String sign = EncoderUtils.newSign(headers);
		headers.put("qd_sc", sign);

		String retUrl = HttpUtils.appendParams(GET_LOGOUT, headers);
		L.i(TAG, "[Passport][HTTP][Group] logout, URL: " + GET_LOGOUT);
		PPRequest.start(context, retUrl, "logout", onResponseListener);
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @param authcookie
	 * @param business 1:获取自己 2：获取别人 3：通过mobileOrEmail 4:通过手机号获取passportID, 5:通过socialID
	 * @param fields
	 * @param dfp
	 * @param envinfo 业务自定义字段信息
	 * @param onResponseListener
	 */
	public static void getUserInfo(
			Context 		context, 
			String 		authcookie,  
			@Nullable Integer business,
			@Nullable String fields,
			@Nullable String dfp,   
			@Nullable String envinfo, 
			OnResponseListener onResponseListener
			) {
		// Unsigned Bundle request; business is not range-checked, so any integer goes out as its
		// decimal string.
		Bundle headers = new Bundle();
		headers.putString("authcookie", authcookie);
		headers.putString("agenttype", PrefUtils.getAgentType(context));
		if(business != null){
			headers.putString("business", String.valueOf(business));
		}
		headers.putString("device_id", PrefUtils.getDeviceId(context));
		headers.putString("device_name", PrefUtils.getDeviceName(context));
		// fields, dfp and envinfo are each left out when null or empty.
		if(!TextUtils.isEmpty(fields)){
			headers.putString("fields", fields);
		}
		headers.putString("ptid", PrefUtils.getPtid(context));
		if(!TextUtils.isEmpty(dfp)) {
			headers.putString("dfp", dfp);
		}
		if(!TextUtils.isEmpty(envinfo)) {
			headers.putString("envinfo", envinfo);
		}

		String retUrl = HttpUtils.appendParams(GET_USER_INFO, headers);
		L.i(TAG, "[Passport][HTTP][Group] getUserInfo, URL: " + GET_USER_INFO);
		// Sent through PPRequest.start like the signed GET builders, although no qd_sc is
		// attached.
		PPRequest.start(context, retUrl, "getUserInfo", onResponseListener);
	}
}
