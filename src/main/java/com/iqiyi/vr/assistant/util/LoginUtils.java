/*
 * Wraps the PassportUI login library in one shared instance. Construction registers the phone's
 * device id. doLogin opens the login screen, and on success it stores the account fields through
 * PrefUtils and starts HomeActivity. doLogout sends the stored auth cookie, and on success it
 * wipes the stored login data and reopens login. All state written here goes to the "login"
 * preferences file that PrefUtils reads back.
 */
package com.iqiyi.vr.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.iqiyi.loginui.api.PassportUI;
import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.bean.UserInfo;
import com.iqiyi.loginui.listener.ILoginListener;
import com.iqiyi.loginui.listener.ILogoutListener;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;

public class LoginUtils {

    private static LoginUtils instance;

    private Context context;

    private static final String TAG = LoginUtils.class.getSimpleName();

    private LoginUtils(Context context) {
        this.context = context;
        // This runs after context is assigned because getDeviceId reads the telephony service
        // through that field.
        PassportUI.setDeviceInfo(context, getDeviceId(), null, null);
    }

    /**
     * Double-checked creation keeps only the context from the first call; contexts passed to later
     * calls are ignored.
     */
    public static LoginUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginUtils.class) {
                if ( instance == null ) {
                    instance = new LoginUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 唤起登录页
     */
    public void doLogin() {
        PassportUI.login(context, new ILoginListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo, UserInfo userInfo) {
                LogUtils.logD(TAG, "login success");
                save(loginInfo, userInfo);
                goHome();
            }

            @Override
            public void onLoginFailure(String errorCode, String msg) {
                LogUtils.logD(TAG, "login fail =" + errorCode + msg);
            }
        });
    }


    /**
     * 注销
     */
    public void doLogout() {
        String authcookie = PrefUtils.getAuthCookie(context);
        PassportUI.logout(context, authcookie, new ILogoutListener() {
            @Override
            public void onLogoutSuccess() {
                LogUtils.logD(TAG, "logout success");
                // Stored login data is cleared before the login screen reopens, so isLogin and the
                // auth cookie are already gone while the user signs in again.
                clear();
                doLogin();
            }

            @Override
            public void onLogoutFailure() {
                LogUtils.logD(TAG, "logout fail");
            }
        });
    }


    private void save(LoginInfo loginInfo, UserInfo userInfo) {
        String authcookie = loginInfo.getAuthcookie();

        PrefUtils.saveIsLogin(context, true);
        PrefUtils.saveAuthCookie(context, authcookie);

        // Each field is cast to String, so a value of any other type throws ClassCastException
        // here and the fields after it are not saved.
        String nickname = (String) userInfo.getFieldInUserInfo("nickname");
        String icon = (String) userInfo.getFieldInUserInfo("icon");
        Object object = userInfo.getFieldInQiyiVipInfo("level");
        String level = "";
        // Only a String level is kept. Any other value, null included, stores an empty string and
        // so replaces a level from an earlier login.
        if (object instanceof String) {
            level = (String) object;
            PrefUtils.saveLevel(context, level);
            LogUtils.logD(TAG, "level = " + level);
        } else {
            PrefUtils.saveLevel(context, "");
        }
        String uid = (String) userInfo.getFieldInUserInfo("uid");
        String phone = (String) userInfo.getFieldInUserInfo("phone");

        PrefUtils.saveNickName(context, nickname);
        PrefUtils.saveIcon(context, icon);
        PrefUtils.saveUid(context, uid);
        PrefUtils.savePhone(context, phone);

    }

    private void clear() {
        PrefUtils.clearLoginInfo(context);
    }

    // 跳转主页面
    public void goHome() {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }


    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        LogUtils.logD(TAG, "device id ==" + tm.getDeviceId());
        return tm.getDeviceId();
    }

}
