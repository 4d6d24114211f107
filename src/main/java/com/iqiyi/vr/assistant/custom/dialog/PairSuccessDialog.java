/*
 * Success notice whose prompt starts as device_pair_success and can be replaced on each showing;
 * onConfirm is empty because PromptDialog dismisses the dialog first.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;
import android.view.View;

import com.iqiyi.vr.assistant.R;

public class PairSuccessDialog extends PromptDialog {

    /** Only tells: its one button closes it. */
    public PairSuccessDialog(Context context) {
        super(context, R.string.dialog_pair_success_title, R.string.device_pair_success);
        btn_cancel.setVisibility(View.GONE);
    }

    public void show(String prompt) {
        // The text is set before show so it appears together with the dialog.
        tv_prompt.setText(prompt);
        show();
    }

    @Override
    protected void onConfirm() {
    }
}
