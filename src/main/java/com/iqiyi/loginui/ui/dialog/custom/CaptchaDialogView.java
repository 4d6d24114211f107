/*
 * Shows a four-cell captcha entry in which typing goes into a hidden EditText and every text
 * change is spread across four display TextViews. Tapping any cell opens the keyboard on the
 * hidden field. The refresh button notifies a listener and then clears both the input and the
 * alert. Listeners hear every change to the text and are told when exactly four characters have
 * been entered.
 */
package com.iqiyi.loginui.ui.dialog.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.loginui.R;
import com.iqiyi.loginui.listener.OnInputFinishListener;
import com.iqiyi.loginui.utils.KeyboardUtils;

public class CaptchaDialogView extends FrameLayout implements
		View.OnClickListener, TextWatcher {

	private OnRefreshListener mOnRefreshListener;
	private TextView mEditMessage;
	private ImageView mImageCaptcha;
	private ImageButton mButtonRefresh;
	private TextView mTvAlert;
	/**
	 * Receives the actual typing; its text decides what the four cells show.
	 */
	private EditText mEditHide;
	/**
	 * Cell i shows character i of the hidden field's text.
	 */
	private TextView[] mTextInputs = new TextView[4];
	private OnInputChangedListener mOnInputChangedListener;
	private OnInputFinishListener mOnInputFinishListener;

	public CaptchaDialogView(Context context) {
		super(context);
		init(context);
	}

	public CaptchaDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CaptchaDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_view_captcha, this, true);
		mEditMessage = (TextView) rootView
				.findViewById(R.id.dialog_captcha_tv_message);
		mImageCaptcha = (ImageView) rootView
				.findViewById(R.id.dialog_captcha_iv_code);
		mButtonRefresh = (ImageButton) rootView
				.findViewById(R.id.dialog_captcha_ib_refresh);
		mTvAlert = (TextView) rootView
				.findViewById(R.id.dialog_captcha_tv_alert);
		// Starts hidden until setAlert receives a non-empty message.
		mTvAlert.setVisibility(View.INVISIBLE);
		mEditHide = (EditText) rootView.findViewById(R.id.dialog_captcha_et_hide);
		mTextInputs[0] = (TextView) rootView.findViewById(R.id.dialog_captcha_tv_input_1);
		mTextInputs[1] = (TextView) rootView.findViewById(R.id.dialog_captcha_tv_input_2);
		mTextInputs[2] = (TextView) rootView.findViewById(R.id.dialog_captcha_tv_input_3);
		mTextInputs[3] = (TextView) rootView.findViewById(R.id.dialog_captcha_tv_input_4);

		// Cell clicks and refresh clicks share onClick, which tells them apart by view id.
		bindListener();
	}

	private void bindListener() {
		mEditHide.addTextChangedListener(this);
		mButtonRefresh.setOnClickListener(this);
		for (TextView input : mTextInputs) {
			input.setOnClickListener(this);
		}
	}


	public void setMessage(String message) {
		mEditMessage.setText(message);
	}

	public void setMessage(int message) {
		mEditMessage.setText(message);
	}

	public void setImageView(Drawable drawable) {
		mImageCaptcha.setImageDrawable(drawable);
	}

	public ImageView getImageCaptcha() {
		return mImageCaptcha;
	}

	public EditText getEditHide() {
		return mEditHide;
	}

	/**
	 * Setting the text triggers onTextChanged, which blanks every cell and reports an empty string
	 * to the change listener.
	 */
	public void clearEdit() {
		mEditHide.setText("");
	}

	public CaptchaDialogView setOnInputChangedListener(OnInputChangedListener onInputChangedListener) {
		this.mOnInputChangedListener = onInputChangedListener;
		return this;
	}

	public CaptchaDialogView setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
		mOnInputFinishListener = onInputFinishListener;
		return this;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	public void setAlert(String msg) {
		// An empty message is ignored, so any alert already shown stays visible.
		if (!TextUtils.isEmpty(msg)) {
			mTvAlert.setText(msg);
			mTvAlert.setVisibility(View.VISIBLE);
		}
	}

	public void clearAlert() {
		mTvAlert.setText("");
		// INVISIBLE rather than GONE keeps the alert's space, so the layout does not shift when
		// alerts come and go.
		mTvAlert.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_captcha_ib_refresh) {
			onClickRefreshButton();
		} else if (v.getId() == R.id.dialog_captcha_tv_input_1
				|| v.getId() == R.id.dialog_captcha_tv_input_2
				|| v.getId() == R.id.dialog_captcha_tv_input_3
				|| v.getId() == R.id.dialog_captcha_tv_input_4) {
			onClickInputLayout();
		}
	}

	/**
	 * The listener is called first and the input is cleared afterwards, so the clearing shows up
	 * as an empty-string change after onRefresh returns.
	 */
	private void onClickRefreshButton() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
		clearEdit();
		clearAlert();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private void onClickInputLayout() {
		KeyboardUtils.openSoftKeyboard(mEditHide);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Redraws all cells from the full text; for example, "ab3" fills cells 0 to 2 with a, b and 3,
	 * leaves cell 3 blank and reports "ab3" without finishing.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Blanking first removes leftovers, so going from "abc" to "ab" empties the third cell.
		clear();
		String inputContent = s.toString();
		for (int i=0; i < inputContent.length(); i++) {
			mTextInputs[i].setText(String.valueOf(inputContent.charAt(i)));
		}
		if (mOnInputChangedListener != null) {
			mOnInputChangedListener.onChanged(inputContent);
		}
		// Finishes only at exactly four characters, so "ab3x" calls the finish listener with this
		// view and "ab3x".
		if (inputContent.length() == 4 && mOnInputFinishListener != null) {
			mOnInputFinishListener.onInputFinish(this, inputContent);
		}
	}

	private void clear() {
		for (TextView view : mTextInputs) {
			view.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public interface OnInputChangedListener {
		void onChanged(String message);
	}

	private void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
