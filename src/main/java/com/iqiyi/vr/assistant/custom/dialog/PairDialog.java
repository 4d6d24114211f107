package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class PairDialog extends PromptDialog {

    private OnPairDialogListener listener;

    public PairDialog(Context context, OnPairDialogListener listener) {
        super(context, R.string.dialog_pair_title, R.string.dialog_pair_prompt);
        this.listener = listener;
    }

    /** Confirming asks the caller to lead the user to the device page. */
    @Override
    protected void onConfirm() {
        listener.onPair();
    }

    public interface OnPairDialogListener {
        void onPair();
    }
}
