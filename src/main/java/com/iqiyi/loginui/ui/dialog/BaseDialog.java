/*
 * A thin Dialog subclass that only forwards the three platform constructors; BaseConfirmDialog
 * extends it through the theme constructor.
 */
package com.iqiyi.loginui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

}
