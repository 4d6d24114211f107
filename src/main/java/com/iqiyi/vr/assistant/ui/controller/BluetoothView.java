/*
 * A RelativeLayout that shows a Bluetooth controller as closed, connecting or failed, and
 * `updateView` switches the icon, prompt text, action button and progress bar for each state. In
 * the closed and failed states, a handler loop repeats a diffuse-circle animation while
 * `isAnimator` stays true. Each loop waits 1 s for a delayed message, plays the circle for 3.1 s,
 * then schedules the next message. The connecting state hides the circle, clears the flag and
 * animates the progress bar toward 50 over 100 s. Its button forwards clicks to the listener set
 * through `setOnBluetoothViewListener`.
 */
package com.iqiyi.vr.assistant.ui.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.loginui.ui.view.DiffuseCircleView;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.ConnectingProgressBar;

public class BluetoothView extends RelativeLayout {
    public static final int STATE_BT_CLOSE = 0;
    public static final int STATE_BT_CONNECT = 1;
    public static final int STATE_BT_FAIL = 2;

    private DiffuseCircleView dcv_circle;
    private ImageView iv_bluetooth_state;
    private TextView tv_close_prompt;
    private Button btn_open_bluetooth;
    private ConnectingProgressBar connectingProgressBar;
    private ObjectAnimator mProgressBarAnimator;

    private OnBluetoothViewListener listener;
    /**
     * Gates the circle loop: the handler checks it before starting a cycle, so clearing it ends
     * the loop at the next message.
     */
    private boolean isAnimator;

    public BluetoothView(Context context) {
        super(context);
        initView(context);
    }

    public BluetoothView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BluetoothView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout's children are added under this view, so the lookups must follow the inflate;
     * `updateView` dereferences every one of these fields.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_bt_close, this);
        dcv_circle = (DiffuseCircleView) findViewById(R.id.dcv_circle);
        iv_bluetooth_state = (ImageView) findViewById(R.id.iv_bluetooth_state);
        tv_close_prompt = (TextView) findViewById(R.id.tv_close_prompt);
        btn_open_bluetooth = (Button) findViewById(R.id.btn_open_bluetooth);
        connectingProgressBar = (ConnectingProgressBar) findViewById(R.id.connectingProgressBar);
    }

    public void updateView(int state) {
        switch (state) {
            case STATE_BT_CLOSE:
                // The message arrives at least 1 s later, so the flag set just below is already
                // true when it is handled.
                sendAnimMessage();
                isAnimator = true;

                iv_bluetooth_state.setImageResource(R.mipmap.controller_close);
                tv_close_prompt.setText(getResources().getString(R.string.controller_close_prompt));
                btn_open_bluetooth.setVisibility(View.VISIBLE);
                btn_open_bluetooth.setText(getResources().getString(R.string
                                .controller_open_bluetooth));
                // Each call installs a fresh click listener that replaces the previous one;
                // `listener` must be set before a click or `onClick` throws a
                // NullPointerException.
                btn_open_bluetooth.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOpen();
                    }
                });
                // Stops any connecting animation still running so it no longer drives the hidden
                // bar.
                if (mProgressBarAnimator != null) {
                    mProgressBarAnimator.cancel();
                }
                connectingProgressBar.setVisibility(View.GONE);
                // Resets the marker to 1.0, whereas `animate` moves it to the target value when
                // connecting starts.
                connectingProgressBar.setMarkerProgress(1.0f);

                break;
            case STATE_BT_CONNECT:
                stopAnimation();
                isAnimator = false;

                iv_bluetooth_state.setImageResource(R.mipmap.controller_open);
                tv_close_prompt.setText(getResources().getString(R.string.controller_connect));
                btn_open_bluetooth.setVisibility(View.GONE);
                connectingProgressBar.setVisibility(View.VISIBLE);
                if (mProgressBarAnimator != null) {
                    mProgressBarAnimator.cancel();
                }
                // Target 50 with duration 100000 ms, so the bar creeps toward halfway over 100 s;
                // no extra animator listener is attached.
                animate(connectingProgressBar, null, 50, 100000);

                break;
            case STATE_BT_FAIL:
                sendAnimMessage();
                isAnimator = true;

                iv_bluetooth_state.setImageResource(R.mipmap.controller_break_off);
                tv_close_prompt.setText(getResources().getString(R.string.controller_connect_fail));
                btn_open_bluetooth.setVisibility(View.VISIBLE);
                btn_open_bluetooth.setText(getResources().getString(R.string
                                .controller_retry_bluetooth));
                btn_open_bluetooth.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRetry();
                    }
                });
                if (mProgressBarAnimator != null) {
                    mProgressBarAnimator.cancel();
                }
                connectingProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    private void animate(final ConnectingProgressBar progressBar, final Animator.AnimatorListener listener,
                         final float progress, final int duration) {

        // With a single value, the animator takes the bar's current `progress` as its start and
        // `progress` as its end.
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);


        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the bar exactly on the target once the animator ends, so it does not stop
                // at a frame value short of it.
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimator.addListener(listener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame copies the interpolated float into the bar, which is what visibly
                // moves it.
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimator.start();
    }

    /**
     * Message 0x01 is the only one sent. It starts a circle cycle only while `isAnimator` is true,
     * so a message still queued after switching to connecting does nothing.
     */
    private Handler mAnimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    if (isAnimator) {
                        startAnimation();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void sendAnimMessage() {
        // Dropping any pending 0x01 first keeps at most one scheduled, so repeated `updateView`
        // calls do not stack parallel loops.
        mAnimHandler.removeMessages(0x01);
        mAnimHandler.sendEmptyMessageDelayed(0x01, 1000);
    }

    private void startAnimation() {
        dcv_circle.setVisibility(VISIBLE);
        dcv_circle.start();
        // After 3100 ms the circle is hidden and the next message is queued, giving cycles of
        // about 4.1 s. This runnable is not removed on stop, but its message is ignored once the
        // flag is false.
        dcv_circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                dcv_circle.stop();
                dcv_circle.setVisibility(GONE);
                sendAnimMessage();
            }
        }, 3100);
    }

    /**
     * Only hides the circle; queued messages and runnables stay pending and are neutralised by the
     * flag.
     */
    private void stopAnimation() {
        dcv_circle.stop();
        dcv_circle.setVisibility(GONE);
    }

    public void setOnBluetoothViewListener(OnBluetoothViewListener listener) {
        this.listener = listener;
    }

    /**
     * `onOpen` fires from the button in the closed state, and `onRetry` from the button in the
     * failed state.
     */
    public interface OnBluetoothViewListener {
        void onOpen();

        void onRetry();

    }

}
