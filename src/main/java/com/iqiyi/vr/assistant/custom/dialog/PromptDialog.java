/*
 * Builds the dialog_prompt layout with no window title, fills the title and prompt from string
 * resources, and routes both buttons to one onClick. Subclasses pass their strings to the
 * constructor and supply onConfirm. onClick dismisses first and calls onConfirm only for the
 * confirm button's id.
 */
package com.iqiyi.vr.assistant.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;

/**
 * Base of the app's dialogs: a title, a prompt, a confirm and a cancel button. Either button
 * closes the dialog; confirm then calls onConfirm.
 */
abstract class PromptDialog extends Dialog implements View.OnClickListener {

    protected TextView tv_title;
    protected TextView tv_prompt;
    protected TextView btn_confirm;
    protected TextView btn_cancel;

    PromptDialog(Context context, int titleId, int promptId) {
        super(context);
        // Must come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        tv_title.setText(titleId);
        tv_prompt.setText(promptId);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    protected abstract void onConfirm();

    @Override
    public void onClick(View v) {
        // Because dismissal comes first, a subclass that opens another dialog from onConfirm does
        // so after this one has closed.
        dismiss();
        if (v.getId() == R.id.btn_confirm) {
            onConfirm();
        }
    }
}
