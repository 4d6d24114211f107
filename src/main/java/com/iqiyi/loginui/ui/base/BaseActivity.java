package com.iqiyi.loginui.ui.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the sign-in screens: the content view is the layout the subclass names.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    protected abstract int getLayoutResId();
}
