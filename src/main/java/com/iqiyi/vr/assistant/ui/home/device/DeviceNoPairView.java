/*
 * Compound view for a device that is known but not paired. It inflates view_on_pair, shows the
 * device name and passes Retry clicks to an OnDeviceNoPairViewListener.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;

public class DeviceNoPairView extends RelativeLayout {

    private TextView tv_device_name;
    private TextView btn_retry_connect;

    public DeviceNoPairView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceNoPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceNoPairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors route here, so views created from XML and from code bind the same
     * children.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_on_pair, this);

        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        btn_retry_connect = (TextView) findViewById(R.id.btn_retry_connect);
        // The click is forwarded with no null check, so the listener must be set before the user
        // can tap Retry. DeviceFragment sets it in initView.
        btn_retry_connect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRetryConnect();
            }
        });
    }

    public void setDeviceName(String deviceName) {
        tv_device_name.setText(deviceName);
    }

    /**
     * DeviceFragment implements this by clearing its found list and restarting discovery with a
     * retry pending.
     */
    public interface OnDeviceNoPairViewListener {
        void onRetryConnect();
    }

    private OnDeviceNoPairViewListener listener;

    public void setOnDeviceNoPairViewListener(OnDeviceNoPairViewListener listener) {
        this.listener = listener;
    }

}
