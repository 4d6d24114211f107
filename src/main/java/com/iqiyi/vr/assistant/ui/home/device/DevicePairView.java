/*
 * Compound view for a paired device. It inflates view_pair, shows the device and Wi-Fi names, and
 * forwards the controller button to an OnDevicePairViewListener, which DeviceFragment uses to open
 * ControllerActivity.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;

public class DevicePairView extends RelativeLayout {

    private TextView tv_device_name;
    private TextView tv_device_wifi_name;
    private TextView btn_controller;

    public DevicePairView(Context context) {
        super(context);
        initView(context);
    }

    public DevicePairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DevicePairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors share this, so inflated and coded instances bind the same children.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_pair, this);

        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_wifi_name = (TextView) findViewById(R.id.tv_device_wifi_name);
        btn_controller = (TextView) findViewById(R.id.btn_controller);
        // The click is forwarded without a null check, so the listener must be set before the
        // button can be tapped.
        btn_controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onController();
            }
        });
    }

    /**
     * DeviceFragment calls both setters only with non-empty stored values, so an empty value never
     * blanks a label.
     */
    public void setDeviceName(String deviceName) {
        tv_device_name.setText(deviceName);
    }

    public void setWifiName(String wifiName) {
        tv_device_wifi_name.setText(wifiName);
    }

    public interface OnDevicePairViewListener {
        void onController();
    }

    private OnDevicePairViewListener listener;

    public void setOnDevicePairViewListener(OnDevicePairViewListener listener) {
        this.listener = listener;
    }

}
