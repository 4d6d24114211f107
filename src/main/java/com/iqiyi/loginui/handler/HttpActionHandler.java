/*
 * Wraps passport SDK requests for the SMS-login flow. Each static method passes its arguments to a
 * PassportApi call, adding a fixed request type and service id where needed. Its anonymous
 * listener then turns the HttpResult into uiCallback, with a parsed or coded value, or into
 * uiCallbackError, with the server's code and message. JSON payloads go through JsonParseUtils
 * before delivery. A null callback still sends the request but drops its outcome. No state is kept
 * between calls; AuthCodeActivity chains login into user info and uses the SMS and captcha methods
 * for resending.
 */
package com.iqiyi.loginui.handler;

import android.content.Context;
import android.util.SparseArray;

import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.bean.OptKeyInfo;
import com.iqiyi.loginui.bean.UserInfo;
import com.iqiyi.loginui.constants.Consts;
import com.iqiyi.loginui.utils.JsonParseUtils;
import com.iqiyi.loginui.utils.UIUtils;
import com.iqiyi.passportsdk.api.PassportApi;
import com.iqiyi.passportsdk.http.HttpResult;
import com.iqiyi.passportsdk.http.volley.PPRequest;

public class HttpActionHandler {

    /**
     * 检查该手机号是否已注册
     */
    public static void checkMobileRegistered(final Context context, String phoneNum, String areaCode,
                                             final UIUtils.UIResponseCallback2<Integer> callback) {
        PassportApi.checkMobileRegistered(context, phoneNum, areaCode, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                // A successful response still has its data text inspected. A failure skips that
                // and forwards the raw code and message unchanged.
                if (result.isSuccess()) {
                    String data = result.getData();
                    if (callback != null) {
                        // The server answers with the text true or false; the comparison ignores
                        // case, so TRUE maps to RESULT_OLD_NUM as well.
                        if ("true".equalsIgnoreCase(data)) {
                            callback.uiCallback(context, Consts.RESULT_OLD_NUM);
                        } else if ("false".equalsIgnoreCase(data)) {
                            callback.uiCallback(context, Consts.RESULT_NEW_NUM);
                        } else {
                            // Any other data, including null or empty text, is reported through
                            // the normal callback as RESULT_TOO_FREQUENT rather than as an error.
                            callback.uiCallback(context, Consts.RESULT_TOO_FREQUENT);//异常
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 获取短信校验码
     */
    public static void getMobileAuthCode(final Context context, String phoneNum, String areaCode,
                                         final UIUtils.UIResponseCallback2<Integer> callback) {
        // The seventh argument, null here, is the graphic-code slot that
        // getMobileAuthCodeWithVcode fills with the typed captcha.
        PassportApi.getMobileAuthCode(context, null, Consts.REQUEST_TYPE_SMS_LOGIN, phoneNum,
                Consts.SERVICE_ID_MOBILE, areaCode, null, null, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.uiCallback(context, Consts.RESULT_SUCCESS);
                    }
                } else if (result.getCode().equals(PPRequest.Passport_REQUEST_VCODE_CODE)) {  //需要验证码
                    if (callback != null) {
                        callback.uiCallback(context, Consts.RESULT_NEED_VCODE);
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 获取短信校验码（校验 验证码）
     */
    public static void getMobileAuthCodeWithVcode(final Context context, String phoneNum, String areaCode, String vcode,
                                                  final UIUtils.UIResponseCallback2<Integer> callback) {
        // Same request as getMobileAuthCode but with vcode filled in. No code is singled out here,
        // so a wrong graphic code reaches uiCallbackError with the server code for the caller to
        // inspect.
        PassportApi.getMobileAuthCode(context, null, Consts.REQUEST_TYPE_SMS_LOGIN, phoneNum,
                Consts.SERVICE_ID_MOBILE, areaCode, vcode, null, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        // RESULT_SUCCESS is the only value this method ever passes to uiCallback.
                        callback.uiCallback(context, Consts.RESULT_SUCCESS);
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }


    /**
     * 获取支持的国际区号
     */
    public static void getSupportedAreaCode(final Context context, final UIUtils.UIResponseCallback2<SparseArray<String>> callback) {
        PassportApi.getSupportedAreaCode(context, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        // Parsing runs only when a callback exists. The SparseArray of strings is
                        // built by JsonParseUtils.parseAreaCode from the data text.
                        SparseArray<String> areaCodes = JsonParseUtils.parseAreaCode(result.getData());
                        callback.uiCallback(context, areaCodes);
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 获取图形验证码
     */
    public static void getVcode(final Context context, final UIUtils.UIResponseCallback<HttpResult> callback) {
        // Unlike the other methods, the raw HttpResult is handed over with no success check. The
        // caller must tell an image, a short text or a failure apart itself, and only uiCallback
        // is ever invoked.
        PassportApi.getVcode(context, null, Consts.VCODE_DYNAMIC, null, null, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {  //有可能是文字，也可能是图片
                if (callback != null) {
                    callback.uiCallback(context, result);
                }
            }
        });
    }


    /**
     * 手机号短信登录
     */
    public static void loginWithMobileAuthCode(final Context context, String phoneNum, String areaCode, String authCode,
                                               final UIUtils.UIResponseCallback2<LoginInfo> callback) {
        PassportApi.loginWithMobileAuthCode(context, phoneNum, areaCode,
                Consts.REQUEST_TYPE_SMS_LOGIN, Consts.SERVICE_ID_MOBILE,
                authCode, new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                if (result.isSuccess()) {
                    // Parsing happens before the callback null check, so it runs even when no one
                    // will receive the LoginInfo.
                    LoginInfo loginInfo = JsonParseUtils.parseLoginInfo(result.getData());
                    if (callback != null) {
                        callback.uiCallback(context, loginInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }


    /**
     * 一键登录，生成optKey
     */
    public static void generageOptKey(final Context context, String auth, String toDeviceId,
                                      final UIUtils.UIResponseCallback2<OptKeyInfo> callback) {
        // Requests an opt key for the given auth and target device id, with the third argument
        // null. The data is parsed into OptKeyInfo before the callback check.
        PassportApi.generateOptKey(context, auth, null, toDeviceId,
                new PPRequest.OnResponseListener() {
            @Override
            public void onResponse(HttpResult result) {
                if (result.isSuccess()) {
                    OptKeyInfo optKeyInfo = JsonParseUtils.parseOptKeyInfo(result.getData());
                    if (callback != null) {
                        callback.uiCallback(context, optKeyInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.uiCallbackError(context, result.getCode(), result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout(final Context context, String auth,
                              final UIUtils.UIResponseCallback2<Boolean> callback) {
        PassportApi.logout(context, auth, null,
                null, null,
                new PPRequest.OnResponseListener() {
                    @Override
                    public void onResponse(HttpResult result) {
                        // A successful logout carries no payload; the callback simply receives
                        // true.
                        if (result.isSuccess()) {
                            if (callback != null) {
                                callback.uiCallback(context, true);
                            }
                        } else {
                            if (callback != null) {
                                callback.uiCallbackError(context, result.getCode(), result.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 登录获取用户信息
     */
    public static void getUserInfo(final Context context, String auth,
                                   final UIUtils.UIResponseCallback2<UserInfo> callback) {

        // Fetches the profile for the auth value from login, with the four optional arguments
        // null. The data is parsed into UserInfo before the callback check.
        PassportApi.getUserInfo(context, auth, null, null, null,
                null, new PPRequest.OnResponseListener() {
                    @Override
                    public void onResponse(HttpResult result) {
                        if (result.isSuccess()) {
                            UserInfo userInfo = JsonParseUtils.parseUserInfo(result.getData());
                            if (callback != null) {
                                callback.uiCallback(context, userInfo);
                            }
                        } else {
                            if (callback != null) {
                                callback.uiCallbackError(context, result.getCode(), result.getMsg());
                            }
                        }
                    }
                });
    }

}
