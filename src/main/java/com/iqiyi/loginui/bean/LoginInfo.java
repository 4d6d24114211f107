package com.iqiyi.loginui.bean;

/**
 * What a successful SMS-code login returns; AuthCodeActivity hands it to the login listener.
 */
public class LoginInfo {
    private String authcookie;
    private String token;
    private long loginTime;
    private boolean newUser;

    public String getAuthcookie() {
        return authcookie;
    }

    public void setAuthcookie(String authcookie) {
        this.authcookie = authcookie;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
