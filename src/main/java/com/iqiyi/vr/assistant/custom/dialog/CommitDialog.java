/*
 * Confirmation dialog that opens with the commit strings, which the caller can replace; confirming
 * closes it through PromptDialog and then calls the listener's onConfirm.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class CommitDialog extends PromptDialog {

    private OnCommitDialogListener listener;

    /** The caller sets the title and prompt before showing. */
    public CommitDialog(Context context, OnCommitDialogListener listener) {
        super(context, R.string.dialog_commit_title, R.string.dialog_commit_prompt);
        this.listener = listener;
    }

    public void setTitleText(String title) {
        tv_title.setText(title);
    }

    public void setPromptText(String prompt) {
        tv_prompt.setText(prompt);
    }

    @Override
    protected void onConfirm() {
        // The listener must be non-null, or confirming throws a NullPointerException.
        listener.onConfirm();
    }

    public interface OnCommitDialogListener {
        void onConfirm();
    }
}
