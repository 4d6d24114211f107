/*
 * Callback pair for the outcome of logout; failure carries no code or message.
 */
package com.iqiyi.loginui.listener;

public interface ILogoutListener {

    /**
     * 退出成功
     */
    void onLogoutSuccess();

    /**
     * 退出失败
     */
    void onLogoutFailure();
}
