/*
 * Asks before uninstalling the item at a position given at construction; confirm closes the dialog
 * and passes that same position to onUninstall.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class UninstallDialog extends PromptDialog {

    /**
     * Fixed at construction, so if the list changes while the dialog is open it still names the
     * old index.
     */
    private int position;
    private OnUninstallDialogListener listener;

    public UninstallDialog(Context context, int position, OnUninstallDialogListener listener) {
        super(context, R.string.dialog_uninstall_title, R.string.dialog_uninstall_prompt);
        this.position = position;
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        listener.onUninstall(position);
    }

    public interface OnUninstallDialogListener {
        void onUninstall(int position);
    }
}
