package com.iqiyi.vr.assistant.custom.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.iqiyi.vr.assistant.R;

/**
 * Asks before installing the app at position onto the headset. With "don't ask again" ticked,
 * confirming also calls onDismiss, so the caller stops asking.
 */
public class DownloadDialog extends PromptDialog {

    private int position;
    private OnDownloadDialogListener listener;
    private CheckBox cb_no_prompt;

    public DownloadDialog(Context context, int position, OnDownloadDialogListener listener) {
        super(context, R.string.dialog_download_title, R.string.dialog_download_prompt);
        this.position = position;
        this.listener = listener;
        cb_no_prompt = (CheckBox) findViewById(R.id.cb_no_prompt);
        cb_no_prompt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onConfirm() {
        listener.onDownload(position);
        if (cb_no_prompt.isChecked()) {
            listener.onDismiss();
        }
    }

    public interface OnDownloadDialogListener {
        void onDownload(int position);

        void onDismiss();
    }
}
