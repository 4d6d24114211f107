/*
 * Asks before logging out using the logout strings; confirm closes the dialog and then calls the
 * listener's onExit, while cancel just closes it.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;

public class LogoutDialog extends PromptDialog {

    private OnLogoutDialogListener listener;

    public LogoutDialog(Context context, OnLogoutDialogListener listener) {
        super(context, R.string.dialog_logout_title, R.string.dialog_logout_prompt);
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        listener.onExit();
    }

    public interface OnLogoutDialogListener {
        void onExit();
    }
}
