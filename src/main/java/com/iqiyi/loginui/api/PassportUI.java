/*
 * Static entry points for device setup, the login screen, opt-key generation and logout. The
 * device setters pass straight through to PassportApi, while login stores its listener and starts
 * LoginActivity. opt_login and logout store their listener in ListenerManager, then call
 * HttpActionHandler. Their UI callbacks read the listener back from ListenerManager to report
 * success or failure, so each method registers the listener before starting the request.
 */
package com.iqiyi.loginui.api;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.iqiyi.loginui.bean.OptKeyInfo;
import com.iqiyi.loginui.constants.Consts;
import com.iqiyi.loginui.handler.HttpActionHandler;
import com.iqiyi.loginui.listener.ILoginListener;
import com.iqiyi.loginui.listener.ILogoutListener;
import com.iqiyi.loginui.listener.IOptLoginListener;
import com.iqiyi.loginui.listener.ListenerManager;
import com.iqiyi.loginui.ui.LoginActivity;
import com.iqiyi.loginui.utils.UIUtils;
import com.iqiyi.passportsdk.api.PassportApi;
import com.iqiyi.passportsdk.prefs.PrefUtils;

public class PassportUI {

    /**
     * Fills agent type and ptid with the defaults Consts.AGENT_TYPE and Consts.PTID; use the
     * six-argument overload to supply other values.
     */
    public static void setDeviceInfo(Context context, String deviceId, @Nullable String deviceName, @Nullable String deviceType){

        PassportApi.setDeviceInfo(context, deviceId, Consts.AGENT_TYPE, Consts.PTID, deviceName, deviceType);
    }

    public static void setDeviceInfo(Context context, String deviceId, String agentType, String ptid, @Nullable String deviceName, @Nullable String deviceType){

        PassportApi.setDeviceInfo(context, deviceId, agentType, ptid, deviceName, deviceType);
    }

    public static void setVRDeviceInfo(Context context, String vr_deviceId){

        PassportApi.setVRDeviceInfo(context, vr_deviceId);
    }

    /**
     * The listener does not travel in the Intent, which carries no extras; it is kept in
     * ListenerManager instead.
     */
    public static void login(Context context, ILoginListener iLoginListener){
        ListenerManager.setLoginListener(iLoginListener);
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void opt_login(Context context, String authcookie, final IOptLoginListener iOptLoginListener){
        ListenerManager.setOptLoginListener(iOptLoginListener);

        // The device id sent with the request comes from PrefUtils.getToDeviceId, not from a
        // parameter.
        HttpActionHandler.generageOptKey(context, authcookie, PrefUtils.getToDeviceId(context), new UIUtils.UIResponseCallback2<OptKeyInfo>() {
            @Override
            public void uiCallback(Context context, OptKeyInfo optKeyInfo) {
                // Reads the listener from ListenerManager when the response arrives rather than
                // using the iOptLoginListener argument, so if opt_login is called again before
                // this response, the newer listener receives it.
                ListenerManager.getOptLoginListener().onOptLoginSuccess(optKeyInfo);
            }

            @Override
            public void uiCallbackError(Context context, String code, String msg) {
                // The error code and message are dropped; the listener only learns that the
                // request failed.
                ListenerManager.getOptLoginListener().onOptLoginFailure();
            }
        });
    }

    public static void logout(Context context, String authcookie, final ILogoutListener iLogoutListener){
        ListenerManager.setLogoutListener(iLogoutListener);

        HttpActionHandler.logout(context, authcookie, new UIUtils.UIResponseCallback2<Boolean>() {
            @Override
            public void uiCallback(Context context, Boolean aBoolean) {
                // The Boolean result is ignored, so any successful callback reports
                // onLogoutSuccess whatever its value.
                ListenerManager.getLogoutListener().onLogoutSuccess();
            }

            @Override
            public void uiCallbackError(Context context, String code, String msg) {
                ListenerManager.getLogoutListener().onLogoutFailure();
            }
        });
    }


}
