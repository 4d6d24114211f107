/*
 * Delivers a view together with its entered text when that view reports its input as finished.
 */
package com.iqiyi.loginui.listener;

import android.view.View;

/**
 * 输入事件CallBack
 */
public interface OnInputFinishListener {

    void onInputFinish(View v, String text);
}
