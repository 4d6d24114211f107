/*
 * Digits-only code field: the constructor fixes the input type and a length filter, and
 * onTextChanged reports the full code to the listener set by setOnInputFinishListener.
 */
package com.iqiyi.loginui.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iqiyi.loginui.listener.OnInputFinishListener;

/**
 * Field for the SMS code: digits only, at most CODE_LENGTH of them; reaching that length reports
 * the code to the listener.
 */
public class PasswordInputEdit extends EditText {
    public static final int CODE_LENGTH = 6;

    private OnInputFinishListener mOnInputFinishListener;

    public PasswordInputEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts typed or pasted text beyond six characters, so onTextChanged never sees
        // more.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        mOnInputFinishListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires on every change that leaves exactly six characters, so deleting a digit and
        // retyping it reports again; with no listener nothing is reported.
        if (text.length() == CODE_LENGTH && mOnInputFinishListener != null) {
            mOnInputFinishListener.onInputFinish(this, text.toString());
        }
    }
}
