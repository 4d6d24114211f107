/*
 * Asks whether to cancel a transfer; confirm dismisses the dialog and then calls onCancel, so the
 * dialog's own cancel button closes it without cancelling anything.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class TransferCancelDialog extends PromptDialog {

    private OnTransferCancelListener listener;

    public TransferCancelDialog(Context context, OnTransferCancelListener listener) {
        super(context, R.string.dialog_transfer_cancel_title, R.string.dialog_transfer_cancel_prompt);
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        listener.onCancel();
    }

    public interface OnTransferCancelListener {
        void onCancel();
    }
}
