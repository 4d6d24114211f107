/*
 * Shows the FAQ page: it sets the title from a string resource and closes through finish(88) when
 * the back icon is tapped.
 */
package com.iqiyi.vr.assistant.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.ui.BaseActivity;

public class FaqActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_back;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_faq);
        tv_title = (TextView) getView(R.id.tv_title);
        iv_back = (ImageView) getView(R.id.iv_back);
    }

    /**
     * The views are found in initContentView, so this method relies on that having run first.
     */
    @Override
    protected void initData() {
        tv_title.setText(getResources().getString(R.string.title_activity_faq));
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish(88);
                break;
        }
    }
}
