/*
 * Builds the full endpoint URLs of the passport service by joining the secure scheme, one shared
 * host path and a per-action path, each computed once at class load. PPHttpAction appends query
 * parameters to these and sends them.
 */
package com.iqiyi.passportsdk.constants;

public class PPApis {

	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	public static final String HOST_URL = "passport.iqiyi.com/apis/";
	public static final String GET_CHECK_ACCOUNT 	= HTTPS + HOST_URL + "user/check_account.action";
	public static final String GET_PASSPORT_VCODE = HTTPS + HOST_URL + "register/vcode.action";
	public static final String GET_PASSPORT_AUTHCODE_SECURE = HTTPS + HOST_URL + "phone/secure_send_cellphone_authcode.action";
	public static final String GET_CELLPHONE_AUTHCODE_LOGIN = HTTPS + HOST_URL + "reglogin/cellphone_authcode_login.action";
	public static final String GET_LOGOUT 			= HTTPS + HOST_URL + "user/logout.action";
	public static final String GET_USER_INFO 		= HTTPS + HOST_URL + "user/info.action";
	public static final String GET_SUPPORTED_AREA_CODE = HTTPS + HOST_URL + "phone/get_support_areacode.action";
	/**
	 * The POST_ prefix matches generateOptKey, the only builder that sends through PPRequest.post;
	 * the GET_ endpoints go through PPRequest.start or PPRequest.requestVcode.
	 */
	public static final String POST_GENERATE_OPT 	= HTTPS + HOST_URL + "user/generate_opt.action";

}
