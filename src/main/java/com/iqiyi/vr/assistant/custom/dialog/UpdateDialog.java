/*
 * A PromptDialog with the update title and prompt that holds the apps to update and, when the user
 * confirms, passes that same array to the OnUpdateDialogListener.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;

public class UpdateDialog extends PromptDialog {

    private DownloadInfo[] downloadInfo;
    private OnUpdateDialogListener listener;

    public UpdateDialog(Context context, DownloadInfo[] downloadInfo, OnUpdateDialogListener listener) {
        super(context, R.string.dialog_update_title, R.string.dialog_update_prompt);
        this.downloadInfo = downloadInfo;
        this.listener = listener;
    }

    /** Confirming hands the same entries back for download. */
    @Override
    protected void onConfirm() {
        // A null listener would throw here, so callers must pass one.
        listener.onUpdate(downloadInfo);
    }

    public interface OnUpdateDialogListener {
        void onUpdate(DownloadInfo[] downloadInfo);
    }
}
