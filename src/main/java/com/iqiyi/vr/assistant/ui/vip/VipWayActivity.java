package com.iqiyi.vr.assistant.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.ui.BaseActivity;

/**
 * Explains the ways to become a VIP. Leaving it returns 90, on which home reloads the store and
 * the VIP level, since the level may have changed meanwhile. No purchase is made here.
 */
public class VipWayActivity extends BaseActivity {

    private static final int RESULT_VIP = 90;
    private TextView btn_back;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_way);
        btn_back = (TextView) getView(R.id.btn_back);
    }

    @Override
    protected void initData() {
        setResult(RESULT_VIP);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
