/*
 * Shown while Wi-Fi is off. It inflates view_wifi_close and passes the open-Wi-Fi button click to
 * an OnWifiCloseViewListener, which DeviceFragment answers by calling WifiUtils.openWifi.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;

public class WifiCloseView extends RelativeLayout {

    private TextView btn_open_wifi;

    public WifiCloseView(Context context) {
        super(context);
        initView(context);
    }

    public WifiCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WifiCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_wifi_close, this);

        btn_open_wifi = (TextView) findViewById(R.id.btn_open_wifi);
        // There is no null check on listener, so setOnWifiCloseViewListener must run before the
        // button can be clicked.
        btn_open_wifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenWifi();
            }
        });
    }

    /**
     * The view only reports the click and never changes its own visibility. DeviceFragment
     * switches views when onWifiEnable is called.
     */
    public interface OnWifiCloseViewListener {
        void onOpenWifi();
    }

    private OnWifiCloseViewListener listener;

    public void setOnWifiCloseViewListener(OnWifiCloseViewListener listener) {
        this.listener = listener;
    }
}
