/*
 * Failure notice built on PromptDialog with the pair-fail strings; onConfirm is empty because
 * PromptDialog's onClick has already dismissed the dialog.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;
import android.view.View;

import com.iqiyi.vr.assistant.R;

public class PairFailDialog extends PromptDialog {

    /** Only tells: its one button closes it. */
    public PairFailDialog(Context context) {
        super(context, R.string.dialog_pair_fail_title, R.string.dialog_pair_fail_prompt);
        btn_cancel.setVisibility(View.GONE);
    }

    @Override
    protected void onConfirm() {
    }
}
