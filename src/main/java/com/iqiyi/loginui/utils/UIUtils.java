package com.iqiyi.loginui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UIUtils {

    /** A result delivered to the screen. */
    public interface UIResponseCallback<T> {
        void uiCallback(Context context, T result);
    }

    /** A result, or the server's error code and message. */
    public interface UIResponseCallback2<T> extends UIResponseCallback<T> {
        void uiCallbackError(Context context, String code, String msg);
    }

    /** The image captcha came back as a picture or as text. */
    public interface VcodeCallback {
        void onImageReturn(Drawable drawable);

        void onTextReturn(String text);
    }

    /** The SMS code request with a captcha was accepted or refused. */
    public interface VcodeValidCallback {
        void onSuccess();

        void onError(String code, String msg);
    }

    /**
     * Opens the keyboard on the field once its window has been laid out, so it works right after
     * onCreate or dialog.show().
     */
    public static void showSoftInput(Context context, final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.openSoftKeyboard(editText);
            }
        }, 200);
    }

    /**
     * Hides the keyboard of the activity's focused view, unless the user forced it open.
     */
    public static void closeSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                hide(context, focus, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Hides the keyboard of the activity's window however it was opened, also when none of its
     * views holds the focus.
     */
    public static void forceCloseSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        hide(activity, focus != null ? focus : activity.getWindow().getDecorView(), 0);
    }

    private static void hide(Context context, View view, int flags) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
    }
}
