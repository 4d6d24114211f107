/*
 * Builds a confirmation dialog through a fluent Builder: the setters only record text, listeners
 * and flags, and create() turns them into views. create() inflates a root layout and fills its
 * custom frame with either a caller-supplied view or a default title/message view. It then wires
 * the exit and action buttons, fixes the dialog width and arranges for the keyboard to open once
 * the dialog is shown. A non-empty single-button text takes precedence over the positive/negative
 * pair. Positive, negative and exit clicks cancel the dialog, while a single-button click only
 * reports to its listener.
 */
package com.iqiyi.loginui.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iqiyi.loginui.R;
import com.iqiyi.loginui.utils.KeyboardUtils;

/**
 * Adds only constants to BaseDialog; every dialog of this type is assembled by the nested Builder.
 */
public class BaseConfirmDialog extends BaseDialog {
    /**
     * Values accepted by setSingleButtonStyle; bindSingleButtonStyle styles any value other than
     * BUTTON_STYLE_LIGHT the same way as the default.
     */
    public static final int BUTTON_STYLE_DEFAULT = 0;
    public static final int BUTTON_STYLE_LIGHT = 1;
    /**
     * The which-argument passed to the single button's listener; the platform's positive and
     * negative button constants are negative numbers, so 1 never collides with them.
     */
    public static final int BUTTON_SINGLE = 1;

    public BaseConfirmDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor with R.style.BaseDialog as the theme.
     */
    public BaseConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Keeps the settings until create(); each create() call inflates fresh views and returns a new
     * dialog, but a content view set here can be attached to only one parent, so it can serve only
     * one created dialog.
     */
    public static class Builder {
        private Context mContext;
        private LayoutInflater mInflater;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private String mSingleButtonText;
        private int mSingleButtonStyle;
        /**
         * Defaults to true, so the back key can close the dialog unless setCancelable(false) is
         * called.
         */
        private boolean mCancelable = true;
        private View mContentView;
        private boolean mShowExitButton;
        /**
         * Set to true only by setFocusedEditText and never cleared on this builder.
         */
        private boolean mFocusOn;
        private OnClickListener mPositiveButtonClickListener;
        private OnClickListener mNegativeButtonClickListener;
        private OnClickListener mSingleButtonClickListener;
        private EditText mFocusedEditText;

        /**
         * The inflater taken from this context inflates every layout that create() uses.
         */
        public Builder(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mSingleButtonStyle = BUTTON_STYLE_DEFAULT;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            // getText may return styled text; toString keeps only the characters, so any styling
            // in the resource is dropped.
            mMessage = mContext.getText(message).toString();
            return this;
        }

        public Builder setTitle(int title) {
            mTitle = mContext.getText(title).toString();
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public boolean isShowExitButton() {
            return mShowExitButton;
        }

        public Builder setShowExitButton(boolean showExitButton) {
            mShowExitButton = showExitButton;
            return this;
        }

        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        /**
         * The text must be non-empty for the button to be wired, so an empty string behaves as if
         * no positive button were set; on click the listener runs first and the dialog is
         * cancelled afterwards.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = mContext.getText(positiveButtonText).toString();
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            mPositiveButtonClickListener = listener;
            return this;
        }

        /**
         * Follows the same rules as the positive button, except that the listener receives
         * DialogInterface.BUTTON_NEGATIVE.
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            mNegativeButtonText = mContext.getText(negativeButtonText).toString();
            mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            mNegativeButtonText = negativeButtonText;
            mNegativeButtonClickListener = listener;
            return this;
        }

        /**
         * A non-empty text here hides the positive/negative pair even when those are set, and the
         * dialog stays open after the click unless the listener closes it.
         */
        public Builder setSingleButton(int singleButtonText,
                                       OnClickListener listener) {
            mSingleButtonText = mContext.getText(singleButtonText).toString();
            mSingleButtonClickListener = listener;
            return this;
        }

        public Builder setSingleButton(String singleButtonText,
                                       OnClickListener listener) {
            mSingleButtonText = singleButtonText;
            mSingleButtonClickListener = listener;
            return this;
        }

        public int getSingleButtonStyle() {
            return mSingleButtonStyle;
        }

        public Builder setSingleButtonStyle(int singleButtonStyle) {
            mSingleButtonStyle = singleButtonStyle;
            return this;
        }

        /**
         * Opening the keyboard is deferred to the dialog's show callback in create().
         */
        public Builder setFocusedEditText(EditText focusEditText) {
            mFocusOn = true;
            mFocusedEditText = focusEditText;
            return this;
        }

        public BaseConfirmDialog create() {
            // The width below is 300 dp: density 1.5 gives 450 px and 2.75 gives 825 px.
            final float scale = mContext.getResources().getDisplayMetrics().density;
            final BaseConfirmDialog dialog = new BaseConfirmDialog(mContext,
                    R.style.BaseDialog);

            // root container
            View rootView = mInflater.inflate(R.layout.dialog_confirm_root, null);
            // The root is inflated without a parent, so its size comes only from the layout params
            // passed to setContentView below.
            FrameLayout customFrame = (FrameLayout) rootView
                    .findViewById(R.id.dialog_confirm_fl_custom);
            // A supplied content view replaces the default view, so title and message settings
            // have no effect in that case.
            if (mContentView != null) {
                customFrame.addView(mContentView);
            } else {
                defaultView(customFrame);
            }

            // Both binders look up views inside rootView, and the dialog is passed so that the
            // click handlers can cancel it later.
            bindExitButton(dialog, rootView);
            bindButtonClickListener(dialog, rootView);

            // Width is fixed in pixels from the density read above, and height wraps the content.
            dialog.setContentView(rootView, new ViewGroup.LayoutParams((int) (300 * scale),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Runs on each show, so a dialog that is shown again reopens the keyboard for
                    // the same field.
                    if (mFocusOn) {
                        KeyboardUtils.openSoftKeyboard(mFocusedEditText);
                    }
                }
            });

            // This governs only the back key and touches outside the dialog; the exit, positive
            // and negative buttons call cancel() themselves regardless of this flag.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * The exit button is touched only when requested; otherwise it keeps whatever visibility
         * the layout gives it.
         */
        private void bindExitButton(final DialogInterface dialog, View rootView) {
            if (mShowExitButton) {
                ImageButton buttonExit = (ImageButton) rootView.findViewById(R.id.dialog_confirm_ib_exit);
                buttonExit.setVisibility(View.VISIBLE);
                buttonExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        }

        /**
         * Chooses between the single-button and two-button modes based on whether the single text
         * is empty, and hides the single button whenever a positive or negative button is wired.
         */
        private void bindButtonClickListener(final DialogInterface dialog, View rootView) {
            View buttonsLayout = rootView.findViewById(R.id.dialog_confirm_fl_buttons);
            final Button sinButton = (Button) rootView.findViewById(R.id.dialog_confirm_btn_single);

            if (!TextUtils.isEmpty(mSingleButtonText)) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bindSingleButtonStyle(sinButton);
                sinButton.setText(mSingleButtonText);
                sinButton.setVisibility(View.VISIBLE);
                sinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSingleButtonClickListener != null) {
                            mSingleButtonClickListener
                                    .onClick(dialog, BUTTON_SINGLE);
                        }
                    }
                });
            } else {
                // With no single text, the two-button row is made visible even when both texts are
                // empty, while the outer button area stays at its layout visibility until a button
                // is wired.
                View doubleLayout = rootView.findViewById(R.id.dialog_confirm_ll_double_buttons);
                doubleLayout.setVisibility(View.VISIBLE);
                // double buttons.
                if (!TextUtils.isEmpty(mPositiveButtonText)) {
                    final Button posButton = (Button) rootView.findViewById(R.id.dialog_confirm_btn_positive);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    // Hides the single button so that only the pair occupies the button area.
                    sinButton.setVisibility(View.GONE);
                    posButton.setText(mPositiveButtonText);
                    posButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mPositiveButtonClickListener != null) {
                                mPositiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                            // Cancels after the listener, so the listener still sees the dialog
                            // open.
                            dialog.cancel();
                        }
                    });
                }
                if (!TextUtils.isEmpty(mNegativeButtonText)) {
                    final Button negButton = (Button) rootView.findViewById(R.id.dialog_confirm_btn_negative);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    sinButton.setVisibility(View.GONE);
                    negButton.setText(mNegativeButtonText);
                    negButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mNegativeButtonClickListener != null) {
                                mNegativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                            dialog.cancel();
                        }
                    });
                }
                // This branch runs only when the single text is empty, so the divider is hidden
                // exactly when neither positive nor negative text was set.
                if (TextUtils.isEmpty(mNegativeButtonText) && TextUtils.isEmpty(mPositiveButtonText) && TextUtils.isEmpty(mSingleButtonText)) {
                    View dividerLine = rootView.findViewById(R.id.dialog_confirm_divider_line);
                    dividerLine.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Chooses the text colour selector and background drawable for the single button; an
         * unrecognised style value falls through to the default pair.
         */
        private void bindSingleButtonStyle(Button button) {
            switch (mSingleButtonStyle) {
                case BUTTON_STYLE_LIGHT:
                    ColorStateList csl = button.getResources().getColorStateList(
                            R.color.dialog_button_text_selector_light);
                    button.setTextColor(csl);
                    button.setBackgroundResource(R.drawable.dialog_button_background_selector_single_light);
                    break;
                case BUTTON_STYLE_DEFAULT:
                default:
                    ColorStateList csld = button.getResources().getColorStateList(R.color.dialog_button_text_selector);
                    button.setTextColor(csld);
                    button.setBackgroundResource(R.drawable.dialog_button_background_selector_single);
                    break;
            }
        }

        /**
         * Fills the frame with the default layout; the title is made visible only when one was
         * given, and the message text is replaced only when it is non-empty.
         */
        private View defaultView(FrameLayout parent) {
            // With attachToRoot set to true, inflate returns the parent frame itself, so the
            // lookups below search the frame that now holds the default views.
            View defaultView = mInflater.inflate(R.layout.dialog_confirm_view_default, parent, true);
            // title
            if (!TextUtils.isEmpty(mTitle)) {
                TextView textTitle = (TextView) defaultView.findViewById(R.id.dialog_confirm_tv_title);
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(mTitle);
            }
            // message
            if (!TextUtils.isEmpty(mMessage)) {
                ((TextView) defaultView.findViewById(R.id.dialog_confirm_tv_message))
                        .setText(mMessage);
            }
            return defaultView;
        }
    }
}
