/*
 * Static registry holding one login, one opt-login and one logout listener for the whole process.
 * Each setter replaces the previous listener, and each getter returns null until something is set.
 * AuthCodeActivity reads the login listener whenever it reports a result, so a host should
 * register before starting the flow.
 */
package com.iqiyi.loginui.listener;

public class ListenerManager {

    private static ILoginListener loginListener;

    private static IOptLoginListener optLoginListener;

    private static ILogoutListener logoutListener;


    public static void setLoginListener(ILoginListener listener) {
        loginListener = listener;
    }

    public static void setOptLoginListener(IOptLoginListener listener) {
        optLoginListener = listener;
    }

    public static void setLogoutListener(ILogoutListener listener) {
        logoutListener = listener;
    }


    public static ILoginListener getLoginListener() {
        return loginListener;
    }

    public static IOptLoginListener getOptLoginListener() {
        return optLoginListener;
    }

    public static ILogoutListener getLogoutListener() {
        return logoutListener;
    }

}
