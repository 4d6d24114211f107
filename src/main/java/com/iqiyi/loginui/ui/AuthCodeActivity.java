/*
 * Screen where the user enters the SMS code sent to a phone number and is logged in with it. On
 * create it reads the phone, area code and new-user flag from the intent, starts a 60-second
 * resend countdown and focuses the code field. A finished code goes to loginWithMobileAuthCode,
 * and the returned auth cookie then fetches the user profile. New users see a registration panel;
 * others go straight to jumpToHome, which reports success and closes this screen and
 * LoginActivity. Resending may require a graphic captcha, handled by a dialog that fetches images
 * and retries with the typed code.
 */
package com.iqiyi.loginui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.loginui.R;
import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.bean.UserInfo;
import com.iqiyi.loginui.constants.Consts;
import com.iqiyi.loginui.handler.HttpActionHandler;
import com.iqiyi.loginui.listener.ILoginListener;
import com.iqiyi.loginui.listener.ListenerManager;
import com.iqiyi.loginui.listener.OnInputFinishListener;
import com.iqiyi.loginui.ui.base.BaseActivity;
import com.iqiyi.loginui.ui.dialog.BaseConfirmDialog;
import com.iqiyi.loginui.ui.dialog.custom.CaptchaDialogView;
import com.iqiyi.loginui.ui.widget.PasswordInputEdit;
import com.iqiyi.loginui.utils.BitmapUtils;
import com.iqiyi.loginui.utils.UIUtils;
import com.iqiyi.passportsdk.http.HttpResult;
import com.iqiyi.passportsdk.http.volley.PPRequest;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;

/**
 * 短信校验码 Activity
 */
public class AuthCodeActivity extends BaseActivity implements View.OnClickListener, OnInputFinishListener {
    private static final String TAG = "AuthCodeActivity";

    private View mLayoutAuthcode;
    private View mLyoutAuthSuccess;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvPhone;
    private TextView mTvResendWait;
    private TextView mTvMoreQuestion;
    private PasswordInputEdit mEtAuthcode;
    private Button mBtnResend;
    private Button mBtnBackHome;

    private String mPhoneNum;
    private String mAreaCode;
    private boolean mIsNewUser; //是否是新用户，新用户登录后显示注册成功页面
    private TimeCount mTimer;   //倒计时

    private boolean mLoginSuccess;  //是否登录成功，用以判断页面回退
    private LoginInfo mLoginInfo;   //登录信息
    private UserInfo mUserInfo;

    /**
     * Updated on every keystroke in the captcha dialog and read when that input finishes; null
     * until the user types.
     */
    private String mVcode;  //图形验证码输入
    private ILoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews displays mPhoneNum, so the extras must be read first. initData
        // starts a timer whose ticks write into views that initViews looks up.
        getExtras();
        initViews();
        initData();

        loginListener = ListenerManager.getLoginListener();

        UIUtils.showSoftInput(this, mEtAuthcode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_auth_code;
    }

    private void getExtras() {
        Intent intent = getIntent();
        mPhoneNum = intent.getStringExtra(Consts.EXTRA_PHONE_NUM);
        mAreaCode = intent.getStringExtra(Consts.EXTRA_AREA_CODE);
        // Defaults to false, so a missing extra counts as an existing user and skips the
        // registration panel.
        mIsNewUser = intent.getBooleanExtra(Consts.EXTRA_NEW_USER, false);
    }

    private void initViews() {
        mLayoutAuthcode = findViewById(R.id.rl_authcode);
        mLyoutAuthSuccess = findViewById(R.id.rl_auth_success);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvPhone = findViewById(R.id.tv_send_phone);
        mTvResendWait = findViewById(R.id.tv_resend_wait);
        mTvMoreQuestion = findViewById(R.id.tv_more_question);
        mEtAuthcode = findViewById(R.id.et_authcode);
        mBtnResend = findViewById(R.id.btn_resend_authcode);
        mBtnBackHome = findViewById(R.id.btn_back_home);

        mTvTitle.setText(getResources().getString(R.string.authcode_title));
        mTvPhone.setText(mPhoneNum);

        mIvBack.setOnClickListener(this);
        mTvMoreQuestion.setOnClickListener(this);
        mBtnResend.setOnClickListener(this);
        mBtnBackHome.setOnClickListener(this);

        mEtAuthcode.setOnInputFinishListener(this);
    }

    private void initData() {
        // Runs 60000 ms in 1000 ms steps. Each tick shows the whole seconds left, and onFinish
        // swaps the wait text back for the resend button.
        mTimer = new TimeCount(60000, 1000);
        mTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {  // 返回按钮
            //登陆成功后不能回退
            if (mLoginSuccess) {
                // Once logged in, the back arrow also finishes the flow, so the host is notified
                // rather than the user returning to code entry.
                jumpToHome();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_resend_authcode) { // 重新发送按钮
            resendAuthcode();

        } else if (v.getId() == R.id.tv_more_question) {// 更多问题按钮
            jumpToQA();
        } else if (v.getId() == R.id.btn_back_home) { // 返回首页按钮
            jumpToHome();
        }
    }

    @Override
    public void onInputFinish(View v, String text) {
        if (v.getId() == R.id.et_authcode) {
            // Each finished input sends a new login request with the entered code.
            validateAuthcode(text);
        }
    }

    /**
     * request 短信验证码
     */
    private void requestAuthcode(String areaCode, String phoneNum) {
        // A plain success restarts the countdown and confirms the resend. RESULT_NEED_VCODE opens
        // the captcha dialog instead, and other result values are ignored.
        HttpActionHandler.getMobileAuthCode(this, phoneNum, areaCode, new UIUtils.UIResponseCallback2<Integer>() {
            @Override
            public void uiCallback(Context context, Integer result) {
                //短信验证码请求成功
                if (result == Consts.RESULT_SUCCESS) {
                    showResendSuccessView();
                    Toast.makeText(AuthCodeActivity.this, "已重新发送短信验证码", Toast.LENGTH_SHORT).show();
                } else if (result == Consts.RESULT_NEED_VCODE) {    //验证码 show
                    showVcodeDialog();
                }
            }

            @Override
            public void uiCallbackError(Context context, String code, String error) {
                //短信验证码请求失败，无网络
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(code)) {
                    Toast.makeText(AuthCodeActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                } else {
                    // Non-network failures show the server message in a modal dialog; dismissing
                    // it clears and refocuses the code field.
                    showErrorDialog(error);
                }
            }
        });
    }

    /**
     * request 短信验证码（校验vcode）
     */
    private void requestAuthcodeWithVcode(String areaCode, String phoneNum, String vcode, final UIUtils.VcodeValidCallback callback) {
        // Outcomes go to the supplied VcodeValidCallback so the captcha dialog decides what
        // happens next. A network error is only toasted, and the callback is not told.
        HttpActionHandler.getMobileAuthCodeWithVcode(this, phoneNum, areaCode, vcode, new UIUtils.UIResponseCallback2<Integer>() {
            @Override
            public void uiCallback(Context context, Integer result) {
                if (result == Consts.RESULT_SUCCESS) {
                    callback.onSuccess();
                }
            }

            @Override
            public void uiCallbackError(Context context, String code, String error) {
                //无网络
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(code)) {
                    Toast.makeText(AuthCodeActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                } else {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * request 图形验证码
     */
    private void requestVcode(final int imageWidth, final int imageHeght, final UIUtils.VcodeCallback callback) {
        HttpActionHandler.getVcode(this, new UIUtils.UIResponseCallback<HttpResult>() {
            @Override
            public void uiCallback(Context context, HttpResult result) {
                // The result is unchecked raw data. An image is decoded from its bytes at the
                // captcha view's size, a text result passes its message on, and anything else is
                // treated as a network failure.
                if (result.isVcodeImg()) {  //是图片
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(result.getBitmapByte(),
                            imageWidth, imageHeght);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    callback.onImageReturn(drawable);
                } else if (result.isVcodeText()) {   //短文字
                    callback.onTextReturn(result.getMsg());
                } else {    //无网络
                    Toast.makeText(AuthCodeActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示 获取vcode弹框
     */
    private void showVcodeDialog() {
        // Every listener below captures this view and the dialog, so refreshes and validation
        // results all act on this single dialog instance.
        final CaptchaDialogView captchaDialogView = new CaptchaDialogView(this);
        //初始化captchaDialogView的内容
        captchaDialogView.setMessage(getString(R.string.need_vcode_err));
        captchaDialogView.setOnInputChangedListener(new CaptchaDialogView.OnInputChangedListener() {
            @Override
            public void onChanged(String text) {
                mVcode = text;
            }
        });

        //获取图形验证码
        captchaDialogView.setOnRefreshListener(new CaptchaDialogView.OnRefreshListener() {
            // A manual refresh replaces the image and clears any earlier alert.
            @Override
            public void onRefresh() {
                //获取图形验证码
                requestVcode(captchaDialogView.getImageCaptcha().getWidth(), captchaDialogView.getImageCaptcha().getHeight(),
                        new UIUtils.VcodeCallback() {
                    @Override
                    public void onImageReturn(Drawable drawable) {
                        captchaDialogView.setImageView(drawable);
                        captchaDialogView.clearAlert();
                    }

                    @Override
                    public void onTextReturn(String text) { //服务器正常返回，无需提示文字

                    }
                });
            }
        });

        //初始化获取图形验证码
        requestVcode(captchaDialogView.getImageCaptcha().getWidth(),
                captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
            @Override
            public void onImageReturn(Drawable drawable) {
                captchaDialogView.setImageView(drawable);
                captchaDialogView.clearAlert();   //清除警示
            }

            @Override
            public void onTextReturn(String text) { //服务器正常返回，无需提示文字

            }
        });


        // Built non-cancelable with an exit button. A successful validation closes it through
        // dialog.cancel().
        final BaseConfirmDialog dialog = new BaseConfirmDialog.Builder(this)
                .setContentView(captchaDialogView)
                .setShowExitButton(true)
                .setCancelable(false)
                .create();

        dialog.show();// push dialog to the screen
        UIUtils.showSoftInput(this, captchaDialogView.getEditHide());   //默认定位在EditText上

        captchaDialogView.setOnInputFinishListener(new OnInputFinishListener() {
            @Override
            public void onInputFinish(View v, String text) {
                // Validation starts only at exactly four characters; shorter input waits for more
                // typing.
                if (mVcode.length() == 4) { //输入完毕开始校验
                    UIUtils.forceCloseSoftKeyboard(AuthCodeActivity.this);

                    requestAuthcodeWithVcode(mAreaCode, mPhoneNum, mVcode, new UIUtils.VcodeValidCallback() {
                        @Override
                        public void onSuccess() {
                            dialog.cancel();
                            //重新发送短信验证码
                            showResendSuccessView();
                            Toast.makeText(AuthCodeActivity.this, "已重新发送短信验证码", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String code, String error) {
                            // Code P00174 ends the captcha step: the dialog closes and the server
                            // message moves to the error dialog.
                            if ("P00174".equalsIgnoreCase(code)) {
                                dialog.cancel();
                                showErrorDialog(error);
                            } else {    //图形验证码校验失败，刷新图片并提示
                                // Any other code keeps the dialog open. A fresh image is
                                // requested, the message is shown as an alert, and the input is
                                // cleared with the keyboard reopened for another try.
                                if ("P00410".equalsIgnoreCase(code)) {
                                    //重新显示验证码
                                    requestVcode(captchaDialogView.getImageCaptcha().getWidth(),
                                            captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
                                        @Override
                                        public void onImageReturn(Drawable drawable) {
                                            captchaDialogView.setImageView(drawable);
                                        }

                                        @Override
                                        public void onTextReturn(String text) { //服务器正常返回，无需提示文字

                                        }
                                    });
                                }
                                //重新显示验证码
                                requestVcode(captchaDialogView.getImageCaptcha().getWidth(),
                                        captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
                                    @Override
                                    public void onImageReturn(Drawable drawable) {
                                        captchaDialogView.setImageView(drawable);
                                    }

                                    @Override
                                    public void onTextReturn(String text) { //服务器正常返回，无需提示文字

                                    }
                                });
                                //提示用户
                                captchaDialogView.setAlert(error);
                                captchaDialogView.clearEdit();
                                UIUtils.showSoftInput(AuthCodeActivity.this, captchaDialogView.getEditHide());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 点击重新发送验证码按钮
     */
    private void resendAuthcode() {
        // Uses the phone and area code from the intent. The countdown restarts only after the
        // server confirms the send.
        requestAuthcode(mAreaCode, mPhoneNum);
    }

    /**
     * 短信验证码登录
     */
    private void validateAuthcode(String authcode) {
        HttpActionHandler.loginWithMobileAuthCode(this, mPhoneNum, mAreaCode, authcode,
                new UIUtils.UIResponseCallback2<LoginInfo>() {
            @Override
            public void uiCallback(Context context, LoginInfo loginInfo) {
                // The intent's new-user flag is copied onto LoginInfo before the profile request.
                // mLoginSuccess stays false until the profile arrives.
                mLoginInfo = loginInfo;
                mLoginInfo.setNewUser(mIsNewUser);

                //短信验证码校验成功，请求用户信息
                requestUserInfo(loginInfo.getAuthcookie());
                //collapse 键盘
                UIUtils.closeSoftKeyboard(context);
            }

            @Override
            public void uiCallbackError(Context context, String errorCode, String error) {
                //无网络
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(errorCode)) {
                    Toast.makeText(AuthCodeActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                } else {
                    showErrorDialog(error);
                }
                //通知业务usercallback
                if (ListenerManager.getLoginListener() != null) {
                    // Failures at both the login and the profile step reach the host listener with
                    // the server code and message, after the local toast or dialog.
                    ListenerManager.getLoginListener().onLoginFailure(errorCode, error);
                }
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo(String authcookie) {
        HttpActionHandler.getUserInfo(this, authcookie, new UIUtils.UIResponseCallback2<UserInfo>() {
            @Override
            public void uiCallback(Context context, UserInfo userinfo) {
                mUserInfo = userinfo;
                // From here on, the back arrow routes through jumpToHome instead of simply
                // finishing.
                mLoginSuccess = true;

                // New users stay on this screen to see the registration panel and leave through
                // its home button. Existing users are reported and closed at once.
                if (mIsNewUser) {
                    showRegisterSuccessView();
                } else {
                    jumpToHome();
                }
            }

            @Override
            public void uiCallbackError(Context context, String errorCode, String error) {
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(errorCode)) {
                    Toast.makeText(AuthCodeActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                } else {
                    showErrorDialog(error);
                }
                //通知业务usercallback
                if (ListenerManager.getLoginListener() != null) {
                    ListenerManager.getLoginListener().onLoginFailure(errorCode, error);
                }
            }
        });
    }

    /**
     * 显示错误信息弹框
     */
    private void showErrorDialog(String err) {
        new BaseConfirmDialog.Builder(AuthCodeActivity.this)
                .setMessage(err)
                .setCancelable(false)
                .setSingleButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button clears the SMS code field and reopens the keyboard
                        // on it, so the next code can be typed.
                        mEtAuthcode.setText("");
                        UIUtils.showSoftInput(AuthCodeActivity.this, mEtAuthcode);
                        dialog.cancel();
                    }
                })
                .setSingleButtonStyle(BaseConfirmDialog.BUTTON_STYLE_LIGHT)
                .create().show();
    }

    /**
     * 显示重新发送验证码成功页面
     */
    private void showResendSuccessView() {
        // Swaps the resend button for the wait text and clears the field, so the resent code is
        // entered fresh. It then starts the countdown again from its full duration.
        mBtnResend.setVisibility(View.GONE);
        mTvResendWait.setVisibility(View.VISIBLE);
        mEtAuthcode.setText("");
        mTimer.start();
    }

    /**
     * 注册成功，显示欢迎注册页面
     */
    private void showRegisterSuccessView() {
        mTvMoreQuestion.setVisibility(View.GONE);
        mLayoutAuthcode.setVisibility(View.GONE);
        // Resending no longer applies once registration succeeds, so the countdown stops.
        mTimer.cancel();

        mTvTitle.setText(getResources().getString(R.string.reg_success));
        mLyoutAuthSuccess.setVisibility(View.VISIBLE);
    }

    /**
     * 跳转到QA页面
     */
    private void jumpToQA() {
        Intent intent = new Intent(this, FaqActivity.class);
        startActivity(intent);
    }

    /**
     * 通知登录成功并关闭登录页面
     */
    private void jumpToHome() {
        //登录成功后，通知业务方
        if (ListenerManager.getLoginListener() != null) {
            // The host receives the mLoginInfo and mUserInfo stored by the login and profile
            // requests.
            ListenerManager.getLoginListener().onLoginSuccess(mLoginInfo, mUserInfo);
        }
        finish();
        // Also closes the login screen through its static reference, so the whole flow ends, not
        // only this step.
        LoginActivity.loginActivity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep ticking into this closed screen's views.
        mTimer.cancel();
    }

    /**
     * 内部定时器类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the wait text gives way to the resend button.
            mTvResendWait.setVisibility(View.GONE);
            mBtnResend.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 45800 ms remaining shows 45.
            String seconds = String.valueOf(millisUntilFinished / 1000);

            mTvResendWait.setText(String.format(getResources().getString(R.string.resend_sms_wait), seconds));

            SpannableStringBuilder builder = new SpannableStringBuilder(mTvResendWait.getText().toString());
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.textGreen));

            // Finds the first occurrence of the seconds digits in the rendered text and colors
            // that many characters green.
            int startIndex = mTvResendWait.getText().toString().indexOf(seconds);
            int endIndex = startIndex + seconds.length();

            builder.setSpan(greenSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvResendWait.setText(builder);
        }
    }

}
