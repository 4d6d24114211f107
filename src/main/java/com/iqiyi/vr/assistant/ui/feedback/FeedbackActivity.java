/*
 * Collects a free-text feedback message and an optional contact, then submits them in two network
 * steps. initContentView binds the views. initData wires the clicks and a text watcher that keeps
 * a character counter in step with the message field. Tapping commit with a non-empty message
 * first fetches a ticket by GET, then posts the form with that ticket. Success clears the form and
 * shows a success dialog; a failure at either step shows a failure dialog and leaves the text in
 * place.
 */
package com.iqiyi.vr.assistant.ui.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.dialog.CommitDialog;
import com.iqiyi.vr.assistant.http.OkHttpHelper;
import com.iqiyi.vr.assistant.http.callback.Callback;
import com.iqiyi.vr.assistant.http.callback.TicketCallback;
import com.iqiyi.vr.assistant.ui.BaseActivity;
import com.iqiyi.vr.assistant.util.CommonUtils;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private static final String FEEDBACK_URL = "http://feedback.example/f/b/s.html";
    private static final String TICKET_URL = "http://feedback.example/f/b/p.html";
    /**
     * Fixed form values sent with every submission under the entry_class, fb_class and qypid keys.
     */
    private static final String ENTRY_CLASS = "vrassistantandroid";
    private static final String FB_CLASS = "问题反馈";
    private static final String QY_PID = "YOUR_QY_PID";
    private ImageView btn_back;
    private EditText et_message;
    private EditText et_connection;
    private TextView tv_text_num;
    private TextView btn_commit;

    private CommitDialog.OnCommitDialogListener commitDialogListener = new CommitDialog.OnCommitDialogListener() {
        @Override
        public void onConfirm() {

        }
    };

    /**
     * Looks up each widget once; initData dereferences these fields, so they must be set before it
     * runs.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        btn_back = (ImageView) getView(R.id.btn_back);
        et_message = (EditText) getView(R.id.et_message);
        et_connection = (EditText) getView(R.id.et_connection);
        tv_text_num = (TextView) getView(R.id.tv_text_num);
        btn_commit = (TextView) getView(R.id.btn_commit);
    }

    @Override
    protected void initData() {
        btn_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // Sets the counter for any text the field already holds, because the watcher added below
        // only fires on later edits.
        setTextNumberAndBackground(et_message.getText().length());

        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.logD(TAG, "before---text size =" + et_message.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logD(TAG, "change---text size =" + et_message.getText().length());
            }

            // Only this callback refreshes the counter, using the length after the edit is
            // complete; the other two callbacks just log.
            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.logD(TAG, "after---text size =" + et_message.getText().length());
                setTextNumberAndBackground(editable.length());
            }
        });
    }

    /**
     * Shows the count and turns it red once it passes 500; despite the name, only the text colour
     * changes. For example, 500 characters stays grey (0xff666666) and 501 turns red (0xffeb3d40).
     * Editable lengths are never negative, so the else branch means the text is over 500.
     */
    private void setTextNumberAndBackground(int number) {
        if (number >= 0 && number <= 500) {
            tv_text_num.setText(String.valueOf(number));
            tv_text_num.setTextColor(0xff666666);
        } else {
            tv_text_num.setText(String.valueOf(number));
            tv_text_num.setTextColor(0xffeb3d40);
        }
    }

    /**
     * Called only after a successful post, so the next message starts from an empty form and a
     * counter of 0.
     */
    private void clearData() {
        et_message.setText("");
        et_connection.setText("");

        setTextNumberAndBackground(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish(88);
                break;
            case R.id.btn_commit:
                // A tap on commit is ignored while the message is empty.
                if (!TextUtils.isEmpty(et_message.getText().toString()))
                    commit();
                break;
            default:
                break;
        }
    }

    // Fetch a ticket first, then submit the feedback with it
    private void commit() {
        // The GET response string becomes the ticket field of the post, so the post can only be
        // built inside this callback.
        OkHttpHelper.get().url(TICKET_URL).build().execute(new TicketCallback() {
            @Override
            public void onResponse(final String response) {
                HashMap<String, String> data = new HashMap<>();
                data.put("ticket", response);
                data.put("entry_class", ENTRY_CLASS);
                data.put("fb_class", FB_CLASS);
                data.put("qypid", QY_PID);
                data.put("content", et_message.getText().toString());

                // The contact text is sent as email if it passes isEmail, otherwise as phone if it
                // passes isPhone. Text that matches neither, including an empty field, is left
                // out, and the feedback is still posted.
                if (CommonUtils.isEmail(et_connection.getText().toString())) {
                    data.put("email", et_connection.getText().toString());
                } else if (CommonUtils.isPhone(et_connection.getText().toString())) {
                    data.put("phone", et_connection.getText().toString());
                }
                commit(data);
            }

            @Override
            public void onError(Call call, Exception e) {
                initCommitFail();
            }
        });
    }

    private void commit(HashMap<String, String> data) {
        // Sends the map as form parameters.
        OkHttpHelper.post().url(FEEDBACK_URL).params(data).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                // The body is read as a string, but onResponse ignores it, so success depends only
                // on the request completing without error.
                return response.body().string();
            }

            @Override
            public void onResponse(Object response) {
                // Clearing first means the success dialog appears over an empty form.
                clearData();
                initCommitSuccess();
            }

            // A failed post (network, or a status other than 2xx) shows the failure dialog and
            // keeps the form.
            @Override
            public void onError(Call call, Exception e) {
                initCommitFail();
            }
        });
	
    }

    /**
     * The success and failure dialogs share one listener; they differ only in the title and prompt
     * strings they load.
     */
    private void initCommitSuccess() {
        CommitDialog dialog = new CommitDialog(this, commitDialogListener);
        dialog.setTitleText(getResources().getString(R.string.feedback_commit_success_title));
        dialog.setPromptText(getResources().getString(R.string.feedback_commit_success_prompt));
        dialog.show();
    }

    private void initCommitFail() {
        CommitDialog dialog = new CommitDialog(this, commitDialogListener);
        dialog.setTitleText(getResources().getString(R.string.feedback_commit_fail_title));
        dialog.setPromptText(getResources().getString(R.string.feedback_commit_fail_prompt));
        dialog.show();
    }
}
