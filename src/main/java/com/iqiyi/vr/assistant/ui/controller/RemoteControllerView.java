package com.iqiyi.vr.assistant.ui.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.vr.inputcompanion.TouchpadView;
import com.iqiyi.vr.assistant.R;

/**
 * The remote shown once the headset is connected: the touchpad with the home and back buttons
 * under it. ControllerActivity attaches the listeners.
 */
public class RemoteControllerView extends RelativeLayout {
    public Button btn_home;
    public Button btn_back;
    public TouchpadView view_toochpad;

    public RemoteControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_remote_controller, this);
        btn_home = (Button) findViewById(R.id.btn_home);
        btn_back = (Button) findViewById(R.id.btn_back);
        view_toochpad = (TouchpadView) findViewById(R.id.view_toochpad);
    }
}
