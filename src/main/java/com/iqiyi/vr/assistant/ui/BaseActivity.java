package com.iqiyi.vr.assistant.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: the subclass lays out its views in initContentView, then fills them
 * in initData.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(savedInstanceState);
        initData();
    }

    protected abstract void initContentView(Bundle savedInstanceState);

    protected abstract void initData();

    /** Screens whose views report clicks here override this. */
    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    /** Closes the screen with the given result code. */
    public void finish(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
