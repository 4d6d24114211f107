/*
 * Asks before exiting: confirm closes the dialog through PromptDialog and then calls onExit, while
 * cancel only closes it.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class ExitDialog extends PromptDialog {

    private OnExitDialogListener listener;

    public ExitDialog(Context context, OnExitDialogListener listener) {
        super(context, R.string.dialog_exit_title, R.string.dialog_exit_prompt);
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        listener.onExit();
    }

    public interface OnExitDialogListener {
        void onExit();
    }
}
