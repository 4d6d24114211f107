/*
 * Receives the one-key login outcome: the parsed OptKeyInfo on success, nothing on failure.
 */
package com.iqiyi.loginui.listener;

import com.iqiyi.loginui.bean.OptKeyInfo;

public interface IOptLoginListener {

    /**
     * 登录成功回调
     */
    void onOptLoginSuccess(OptKeyInfo optKeyInfo);


    /**
     * 登录失败回调
     */
    void onOptLoginFailure();
}
