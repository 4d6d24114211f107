package com.iqiyi.loginui.listener;

import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.bean.UserInfo;

/**
 * AuthCodeActivity reports final success and each failed login step through this.
 */
public interface ILoginListener {

    /**
     * 登录成功回调
     *
     * @param loginInfo login 关键性信息
     * @param userInfo  user 信息
     */
    void onLoginSuccess(LoginInfo loginInfo, UserInfo userInfo);


    /**
     * 登录失败回调
     */
    void onLoginFailure(String errorCode, String errorMsg);
}
