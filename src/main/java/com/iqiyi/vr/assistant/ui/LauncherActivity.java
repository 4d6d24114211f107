package com.iqiyi.vr.assistant.ui;

import android.app.Activity;
import android.os.Bundle;

import com.iqiyi.vr.assistant.util.LoginUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

/**
 * Start of the app: a signed-in user goes home, anyone else to the login screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefUtils.getIsLogin(this)) {
            LoginUtils.getInstance(this).goHome();
        } else {
            LoginUtils.getInstance(this).doLogin();
        }
        finish();
    }
}
