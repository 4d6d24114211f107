/*
 * Drives the phone-number login screen. The user picks mainland or Taiwan from a popup, types a
 * number, and taps the SMS button. The number is checked locally and then with the server to see
 * whether it is registered. An unregistered number first gets a confirm dialog before an auth code
 * is requested; a registered one gets the request at once. If the server wants a picture captcha,
 * a dialog collects a 4-character code and retries the request. Success opens AuthCodeActivity
 * with the area code, number and new-user flag. Alongside this, a controller icon animation starts
 * a wave-and-circle animation that repeats through a Handler until the activity is destroyed.
 */
package com.iqiyi.loginui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.loginui.R;
import com.iqiyi.loginui.constants.Consts;
import com.iqiyi.loginui.handler.HttpActionHandler;
import com.iqiyi.loginui.listener.OnInputFinishListener;
import com.iqiyi.loginui.ui.base.BaseActivity;
import com.iqiyi.loginui.ui.dialog.BaseConfirmDialog;
import com.iqiyi.loginui.ui.dialog.custom.CaptchaDialogView;
import com.iqiyi.loginui.ui.view.DiffuseCircleView;
import com.iqiyi.loginui.ui.widget.VRPopupWindow;
import com.iqiyi.loginui.utils.BitmapUtils;
import com.iqiyi.loginui.utils.StringUtils;
import com.iqiyi.loginui.utils.UIUtils;
import com.iqiyi.passportsdk.http.HttpResult;
import com.iqiyi.passportsdk.http.volley.PPRequest;
import com.iqiyi.passportsdk.utils.L;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;

/**
 * The activity is its own click listener; onClick tells the region label, phone field, SMS button
 * and help link apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private TextView mTvRegion;
    private TextView mTvAreaCode;
    private EditText mEtPhoneNum;
    private Button mBtnObtainSms;
    private TextView mTvInTrouble;
    private TextView mTvLoginTip;
    /**
     * These image views and the DiffuseCircleView are the parts of the repeating login animation;
     * startAnimation shows them and its delayed stop step hides them again.
     */
    private ImageView mIvLoginControl;
    private ImageView mIvLoginSmallWave;
    private ImageView mIvLoginBigWave;
    private DiffuseCircleView mDcvCircle;

    /**
     * Loaded once in initView and reused on every animation cycle, so a settings change made
     * there, such as fill-after or repeat mode, holds for every later cycle.
     */
    private Animation loginTipAnimation;
    private Animation loginControlAnimation;
    private Animation loginSmallWaveAnimation;
    private Animation loginBigWaveAnimation;

    /**
     * Replaced by a new instance each time the region label is tapped.
     */
    private VRPopupWindow mPopupWindow;
    /**
     * Sent with every server request. It starts at "86" to match the mainland default, and the
     * region popup resets it together with the visible area-code label.
     */
    private String mAreaCode = "86";

    /**
     * Set only in verifyPhoneNum, before any server call, so the dialogs and AuthCodeActivity use
     * the number that was submitted even if the field is edited later.
     */
    private String mPhoneNum;
    /**
     * Holds the captcha text as it is typed, updated by the captcha dialog's input listener and
     * read when input is finished.
     */
    private String mVcode;
    /**
     * Set by the registration check before either branch runs, so it is ready by the time
     * jumpToAuthCode passes it on.
     */
    private boolean mIsNewUser;

    /**
     * Set in onDestroy. The delayed runnables and the Handler check it so that animation work
     * queued earlier does nothing once the activity is gone.
     */
    private boolean mDestroy = false;
    /**
     * Assigned to the current instance in onCreate.
     */
    protected static LoginActivity loginActivity = null;
    /**
     * 动画开关
     */
    private final static int ANIM_MESSAGE = 1;

    /**
     * Restarts the wave animation cycle when ANIM_MESSAGE arrives. Messages are posted only by
     * sendAnimMessage, at the end of each cycle.
     */
    private Handler mAnimHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIM_MESSAGE:
                    // A message can still be queued after onDestroy, so this check stops a new
                    // cycle from starting on a dead activity.
                    if (mDestroy) {
                        return;
                    }
                    startAnimation();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here and set only in onDestroy, so the animation guards stay open for as long as
        // this instance lives.
        mDestroy = false;
        // initView runs after super.onCreate because its findViewById lookups need the content
        // view in place.
        initView();
        loginActivity = this;
    }

    /**
     * Removing any pending message before posting keeps a single restart queued. The next cycle
     * starts 1000 ms after the previous one ends.
     */
    private void sendAnimMessage() {
        mAnimHandler.removeMessages(ANIM_MESSAGE);
        mAnimHandler.sendEmptyMessageDelayed(ANIM_MESSAGE, 1000);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    /**
     * Binds views and click listeners. It then installs a layout listener that resizes the top
     * area when the keyboard opens or closes, loads the four animations and starts the tip and
     * controller animations.
     */
    private void initView() {
        mBtnObtainSms = (Button) findViewById(R.id.btn_obtain_sms);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mTvAreaCode = (TextView) findViewById(R.id.tv_area_code);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mTvInTrouble = (TextView) findViewById(R.id.tv_in_trouble);
        mTvLoginTip = (TextView) findViewById(R.id.tv_login_tip);
        mIvLoginControl = (ImageView) findViewById(R.id.iv_login_controller_icon);
        mIvLoginSmallWave = (ImageView) findViewById(R.id.iv_login_wave_small);
        mIvLoginBigWave = (ImageView) findViewById(R.id.iv_login_wave_big);
        mDcvCircle = (DiffuseCircleView) findViewById(R.id.dcv_circle);

        mBtnObtainSms.setOnClickListener(this);
        mTvRegion.setOnClickListener(this);
        mEtPhoneNum.setOnClickListener(this);
        mTvInTrouble.setOnClickListener(this);

        // The watcher caps the raw text length. The InputFilter set by the region popup limits it
        // further per region.
        mEtPhoneNum.addTextChangedListener(mTextWatcher);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once, so the top-area heights below are fractions of the screen height at creation
        // time, not of the current window.
        final int screenHeight = dm.heightPixels;

        final RelativeLayout rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        final View rlBase = findViewById(R.id.activity_login);
        final View rlDevAnim = findViewById(R.id.rl_dev_anim);

        final float dp = getResources().getDisplayMetrics().density;

        // Runs on every global layout pass, so the top height is recalculated whenever the
        // keyboard changes the visible frame.
        rlBase.getViewTreeObserver().addOnGlobalLayoutListener (
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        //认为输入法弹窗高度已80dp为限度
                        Rect r = new Rect();
                        rlBase.getWindowVisibleDisplayFrame(r);
                        // The part of the root view below the visible frame's bottom edge, which
                        // is the space covered by the keyboard or system bars.
                        int rootInvisibleHeight = rlBase.getRootView().getHeight() - r.bottom;
                        // A hidden height above 80 dp is taken to mean the soft keyboard is open:
                        // a density of 2.75 gives a threshold of 220 px.
                        if (rootInvisibleHeight > 80 * dp) {
                            rlDevAnim.setVisibility(View.GONE);
                            // With the keyboard open, the device animation is hidden and the top
                            // area shrinks to 200/1334 of the screen. For a 1920 px screen, 1920 *
                            // 200 / 1334 gives 287 px in integer arithmetic.
                            int topHeight = screenHeight * 200 / 1334;
                            rlTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topHeight));
                        } else {
                            rlDevAnim.setVisibility(View.VISIBLE);
                            // With the keyboard closed, the animation returns and the top area
                            // grows to 520/1334 of the screen. For a 1920 px screen this is 748
                            // px.
                            int topHeight = screenHeight * 520 / 1334;
                            rlTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topHeight));
                        }
                    }
                });

        loginTipAnimation = AnimationUtils.loadAnimation(this, R.anim.login_text_alpha_anim);
        loginControlAnimation = AnimationUtils.loadAnimation(this, R.anim.login_controller_icon_anim);
        // Fill-after keeps each view in its end state when the animation finishes. Reverse mode
        // makes each repeat defined in the XML play backward, so the waves pulse in and out.
        loginControlAnimation.setFillAfter(true);
        loginSmallWaveAnimation = AnimationUtils.loadAnimation(this, R.anim.login_small_wave_anim);
        loginSmallWaveAnimation.setFillAfter(true);
        loginSmallWaveAnimation.setRepeatMode(Animation.REVERSE);
        loginBigWaveAnimation = AnimationUtils.loadAnimation(this, R.anim.login_big_wave_anim);
        loginBigWaveAnimation.setFillAfter(true);
        loginBigWaveAnimation.setRepeatMode(Animation.REVERSE);

        // The tip animation starts once here and is not restarted by the wave cycle.
        mTvLoginTip.startAnimation(loginTipAnimation);

        // When the controller animation ends it starts the first wave cycle. After that,
        // sendAnimMessage and the Handler keep the cycle going.
        loginControlAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mIvLoginControl.startAnimation(loginControlAnimation);
    }

    /**
     * Runs one cycle. The small wave and the circle start at once, the big wave joins 500 ms
     * later, and at 3100 ms everything is stopped, hidden and the next cycle is scheduled. Each
     * cycle therefore takes about 4100 ms from start to start.
     */
    private void startAnimation() {
        if (!mDestroy) {
            mIvLoginSmallWave.setVisibility(View.VISIBLE);
            mIvLoginSmallWave.startAnimation(loginSmallWaveAnimation);
            // The big wave is delayed by 500 ms so it trails the small one. The runnable checks
            // mDestroy again because the activity may be destroyed while it waits.
            mIvLoginBigWave.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroy) {
                        mIvLoginBigWave.setVisibility(View.VISIBLE);
                        mIvLoginBigWave.startAnimation(loginBigWaveAnimation);
                    }
                }
            }, 500);
            mDcvCircle.setVisibility(View.VISIBLE);
            mDcvCircle.start();
            // Clearing the animations before hiding the views matters because fill-after would
            // otherwise keep their transformed end state for the next cycle.
            mDcvCircle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroy) {
                        mDcvCircle.stop();
                        mDcvCircle.setVisibility(View.GONE);
                        mIvLoginSmallWave.clearAnimation();
                        mIvLoginSmallWave.setVisibility(View.GONE);
                        mIvLoginBigWave.clearAnimation();
                        mIvLoginBigWave.setVisibility(View.GONE);
                        // Chains the next cycle through the Handler instead of calling
                        // startAnimation directly, which adds the 1000 ms pause.
                        sendAnimMessage();
                    }
                }
            }, 3100);
        }
    }
    /**
     * The keyboard is closed before the region popup opens so it does not cover the popup. Tapping
     * the phone field opens the keyboard explicitly.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_obtain_sms) {
            verifyPhoneNum();
        } else if (view.getId() == R.id.tv_region) {
            UIUtils.closeSoftKeyboard(this);
            showPopupWindow();
        } else if (view.getId() == R.id.tv_in_trouble) {
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.et_phone_num) {
            UIUtils.showSoftInput(this, mEtPhoneNum);
        }
    }

    /**
     * Shows a two-item list from the bottom of the screen. The item index picks the region: 0 is
     * mainland, 1 is Taiwan, and any other index changes nothing.
     */
    private void showPopupWindow() {
        mPopupWindow = new VRPopupWindow(getApplicationContext(),
                null,
                new String[]{getResources().getString(R.string.hint_mainland_86),
                        getResources().getString(R.string.hint_taiwan_886)},
                new VRPopupWindow.OnClickListener() {
                    @Override
                    public void onClick(Context context, int which) {
                        switch (which) {
                            case 0:
                                mTvRegion.setText(getResources().getString(R.string.hint_mainland));
                                mTvAreaCode.setText(getResources().getString(R.string.area_code_mainland));
                                mAreaCode = "86";
                                // A new LengthFilter replaces any existing filters, so the field
                                // accepts at most 11 characters for mainland and 10 for Taiwan.
                                mEtPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                break;
                            case 1:
                                mTvRegion.setText(getResources().getString(R.string.hint_taiwan));
                                mTvAreaCode.setText(getResources().getString(R.string.area_code_taiwan));
                                mAreaCode = "886";
                                mEtPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                break;
                            default:
                                break;
                        }
                    }
                });
        mPopupWindow.showAtLocation((View) findViewById(R.id.activity_login),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Validates the typed number and starts the registration check. An empty field gives a toast
     * and stops.
     */
    private void verifyPhoneNum() {
        mPhoneNum = mEtPhoneNum.getText().toString();
        if (TextUtils.isEmpty(mPhoneNum)) {
            Toast.makeText(LoginActivity.this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The branch depends on the visible area-code label, not on mAreaCode. If the label reads
        // neither "+86" nor "+886", nothing happens and no message is shown.
        String region = mTvAreaCode.getText().toString();
        switch (region) {
            case "+86":
                // The number must match the format StringUtils reports for the chosen region. A
                // number of the other region's format is rejected with the invalid-format toast.
                if (StringUtils.phoneNumType(mPhoneNum) == Consts.PHONE_NUM_TYPE_MAINLAND) {
                    checkIsRegistered(mAreaCode, mPhoneNum);
                } else {
                    invalidPhoneNum();
                }
                break;
            case "+886":
                if (StringUtils.phoneNumType(mPhoneNum) == Consts.PHONE_NUM_TYPE_TAIWAN) {
                    checkIsRegistered(mAreaCode, mPhoneNum);
                } else {
                    invalidPhoneNum();
                }
                break;
            default:
                break;
        }
    }

    private void invalidPhoneNum() {
        Toast.makeText(LoginActivity.this,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
    }

    /**
     * Caps the field at 20 characters. At 21 characters the last character is dropped. setText
     * then fires this watcher again with 20 characters, which passes the check.
     */
    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 20) {
                mEtPhoneNum.setText(s.toString().substring(0, s.length() - 1));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 检查手机是否注册过
     */
    private void checkIsRegistered(final String areaCode, final String mobile) {
        // Asks the server whether the number is registered. The callback branches on the result
        // code: new number shows the register dialog, known number requests an auth code at once,
        // too frequent shows a toast. Any other code is ignored.
        HttpActionHandler.checkMobileRegistered(this, mobile, areaCode, new UIUtils.UIResponseCallback2<Integer>() {
            @Override
            public void uiCallback(Context context, Integer result) {
                switch (result.intValue()) {
                    case Consts.RESULT_NEW_NUM:
                        L.i(TAG, "号码未注册");
                        mIsNewUser = true;
                        showNewRegisterDialog();
                        break;
                    case Consts.RESULT_OLD_NUM:
                        L.i(TAG, "号码已注册");
                        mIsNewUser = false;
                        requestAuthcode(areaCode, mobile);
                        break;
                    case Consts.RESULT_TOO_FREQUENT:
                        L.i(TAG, "访问接口太频繁");
                        Toast.makeText(LoginActivity.this, "您点击太快了，请歇一歇，稍后再试~", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void uiCallbackError(Context context, String code, String msg) {
                L.i(TAG, "checkAccount错误 " + code + " " + msg);
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(code)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.network_err), Toast.LENGTH_LONG).show();
                } else {
                    showErrorDialog(msg);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestAuthcode(final String areaCode, final String mobile) {
        // Requests an SMS auth code. Success opens the auth-code screen. A captcha-required result
        // opens the captcha dialog. Any other result does nothing.
        HttpActionHandler.getMobileAuthCode(this, mobile, areaCode, new UIUtils.UIResponseCallback2<Integer>() {
            @Override
            public void uiCallback(Context context, Integer result) {
                if (result.intValue() == Consts.RESULT_SUCCESS) {
                    jumpToAuthCode();
                } else if (result.intValue() == Consts.RESULT_NEED_VCODE) {
                    showVcodeDialog();
                }
            }

            @Override
            public void uiCallbackError(Context context, String code, String msg) {
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(code)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.network_err), Toast.LENGTH_LONG).show();
                } else {
                    showErrorDialog(msg);
                }
            }
        });
    }

    private void requestAuthcodeWithVcode(final String areaCode,final String mobile, final String vcode, final UIUtils.VcodeValidCallback callback) {
        // The captcha retry path. Only a success result reaches the callback. Network errors end
        // with a toast and leave the dialog open, and any other error goes to callback.onError.
        HttpActionHandler.getMobileAuthCodeWithVcode(this, mobile, areaCode, vcode, new UIUtils.UIResponseCallback2<Integer>() {
            @Override
            public void uiCallback(Context context, Integer result) {
                if (result.intValue() == Consts.RESULT_SUCCESS) {
                    callback.onSuccess();
                }
            }

            @Override
            public void uiCallbackError(Context context, String code, String msg) {
                if (PPRequest.Passport_NETWORK_ERROR_CODE.equals(code)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.network_err), Toast.LENGTH_LONG).show();
                } else {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 验证码请求
     */
    private void requestVcode(final int imageWidth, final int imageHeight, final UIUtils.VcodeCallback callback) {
        // Fetches a captcha from the server. An image result is decoded and passed back as a
        // drawable. A text result goes to onTextReturn. Anything else gives a network-error toast.
        HttpActionHandler.getVcode(this, new UIUtils.UIResponseCallback<HttpResult>() {
            @Override
            public void uiCallback(Context context, HttpResult result) {
                Bitmap bitmap = null;
                if (result.isVcodeImg()) {
                    // Decoded with sampling to the captcha image view's current width and height,
                    // passed in by the caller, so a large image is not loaded at full size.
                    bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(result.getBitmapByte(), imageWidth, imageHeight);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    callback.onImageReturn(drawable);
                } else if(result.isVcodeText()) {
                    callback.onTextReturn(result.getMsg());
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 弹出认证框
     */
    private void showVcodeDialog() {
        // Builds the captcha dialog and connects it to the request methods. Typing updates mVcode.
        // Refresh loads a new image and clears the alert. Finishing input submits the code once it
        // has 4 characters.
        final CaptchaDialogView captchaDialogView = new CaptchaDialogView(this);
        captchaDialogView.setMessage(getString(R.string.need_vcode_err));

        captchaDialogView.setOnInputChangedListener(new CaptchaDialogView.OnInputChangedListener() {
            @Override
            public void onChanged(String text) {
                mVcode = text;
            }
        });
        captchaDialogView.setOnRefreshListener(new CaptchaDialogView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestVcode(captchaDialogView.getImageCaptcha().getWidth(), captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
                    @Override
                    public void onImageReturn(Drawable drawable) {
                        captchaDialogView.setImageView(drawable);
                        captchaDialogView.clearAlert();
                    }

                    @Override
                    public void onTextReturn(String text) {
                    }
                });
            }
        });
        // Loads the first captcha image as the dialog is built. The alert is cleared when the
        // image arrives.
        requestVcode(captchaDialogView.getImageCaptcha().getWidth(), captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
            @Override
            public void onImageReturn(Drawable drawable) {
                captchaDialogView.setImageView(drawable);
                captchaDialogView.clearAlert();
            }

            @Override
            public void onTextReturn(String text) {
            }
        });
        // Not cancelable, so the dialog closes only through its exit button or the cancel calls in
        // the submit callbacks.
        final BaseConfirmDialog dialog = new BaseConfirmDialog.Builder(this)
                .setContentView(captchaDialogView)
                .setShowExitButton(true)
                .setCancelable(false)
                .create();
        dialog.show();

        // Focuses the hidden edit field and opens the keyboard so the user can type right away.
        UIUtils.showSoftInput(this, captchaDialogView.getEditHide());
        captchaDialogView.setOnInputFinishListener(new OnInputFinishListener() {

            @Override
            public void onInputFinish(View view, String text) {
                UIUtils.forceCloseSoftKeyboard(LoginActivity.this);
                // Input shorter or longer than 4 characters is not sent, and the dialog stays
                // open.
                if (mVcode.length() == 4) {
                    requestAuthcodeWithVcode(mAreaCode, mPhoneNum, mVcode, new UIUtils.VcodeValidCallback() {
                        @Override
                        public void onSuccess() {
                            dialog.cancel();
                            jumpToAuthCode();
                        }

                        @Override
                        public void onError(String code, String msg) {
                            // For "P00174" the captcha dialog is closed and the server message is
                            // shown in an error dialog.
                            if ("P00174".equalsIgnoreCase(code)) {
                                dialog.cancel();
                                showErrorDialog(msg);
                            } else {
                                if ("P00410".equalsIgnoreCase(code)) {
                                    requestVcode(captchaDialogView.getImageCaptcha().getWidth(), captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
                                        @Override
                                        public void onImageReturn(Drawable drawable) {
                                            captchaDialogView.setImageView(drawable);
                                        }

                                        @Override
                                        public void onTextReturn(String text) {
                                        }
                                    });
                                }
                                // For every other error code the dialog stays open with a new
                                // captcha image, the server message as alert text and an empty
                                // input, and the keyboard reopens for another try.
                                requestVcode(captchaDialogView.getImageCaptcha().getWidth(), captchaDialogView.getImageCaptcha().getHeight(), new UIUtils.VcodeCallback() {
                                    @Override
                                    public void onImageReturn(Drawable drawable) {
                                        captchaDialogView.setImageView(drawable);
                                    }

                                    @Override
                                    public void onTextReturn(String text) {
                                    }
                                });
                                captchaDialogView.setAlert(msg);
                                captchaDialogView.clearEdit();
                                UIUtils.showSoftInput(LoginActivity.this, captchaDialogView.getEditHide());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 弹出新用户界面
     */
    private void showNewRegisterDialog() {
        // Reached only for an unregistered number, after mIsNewUser has been set to true.
        LayoutInflater inflate = LayoutInflater.from(this);
        View customView = inflate.inflate(R.layout.layout_new_user, null);
        TextView newPhone = (TextView) customView.findViewById(R.id.tv_new_phone);
        // Shows the area-code label, a space, then the submitted number.
        newPhone.setText(mTvAreaCode.getText().toString() + " " + mPhoneNum);
        new BaseConfirmDialog.Builder(this)
                .setContentView(customView)
                .setShowExitButton(false)
                .setNegativeButton("输错手机号了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("去注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests the auth code with the stored area code and number. mIsNewUser
                        // is still true, so AuthCodeActivity is told this is a new user.
                        requestAuthcode(mAreaCode, mPhoneNum);
                    }
                })
                .create()
                .show();
    }

    /**
     * Dialog 统一跳拦截错误提示展示
     *
     * @param msg 错误提示
     */
    private void showErrorDialog(String msg) {
        // Single-button dialog; its button cancels the dialog.
        new BaseConfirmDialog.Builder(this)
                .setMessage(msg)
                .setSingleButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setSingleButtonStyle(BaseConfirmDialog.BUTTON_STYLE_LIGHT)
                .create()
                .show();
    }

    /**
     * 跳转至验证码页面
     */
    private void jumpToAuthCode() {
        // Passes the region, number and new-user flag to AuthCodeActivity under the Consts extra
        // keys. This activity stays on the back stack.
        Intent intent = new Intent(this, AuthCodeActivity.class);
        intent.putExtra(Consts.EXTRA_AREA_CODE, mAreaCode);
        intent.putExtra(Consts.EXTRA_PHONE_NUM, mPhoneNum);
        intent.putExtra(Consts.EXTRA_NEW_USER, mIsNewUser);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag after super.onDestroy still blocks any queued Handler message or posted
        // runnable, since those run later on the same thread.
        mDestroy = true;
    }
}
