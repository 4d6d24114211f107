/*
 * Draws concentric circle outlines centred in the view that grow outward while diffusion is on.
 * Each onDraw pass draws the rings for the current frame counter, bumps the counter and
 * invalidates again, so the animation drives itself until stop clears the flag. start resets the
 * counter and triggers the first frame, and the overridden invalidate only redraws while the
 * window has focus.
 */
package com.iqiyi.loginui.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.loginui.R;

public class DiffuseCircleView extends View {

    private Paint mPaint;
    private int mColor = getResources().getColor(R.color.login_circle_white);
    // 核心外圈半径
    private int mCoreRadius;
    // 每次扩撒的半径间隔
    private int mDiffuseRadius;
    // 周期
    private static int PERIOD_COUNT = 50;
    // 最大次数
    private static int MAX_COUNT = 10;
    // 计数器
    private long mIdx = 0;
    // 是否扩撒
    private boolean mIsDiffuse = false;

    public DiffuseCircleView(Context context) {
        this(context, null);
    }

    public DiffuseCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiffuseCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        float density = getResources().getDisplayMetrics().density;
        mCoreRadius = (int)(80 * density);
        mDiffuseRadius = (int)(0.8 * density);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mIdx = 0;
    }

    @Override
    public void invalidate() {
        // Without window focus no redraw is queued, so the self-driven loop in onDraw pauses until
        // something else invalidates the view.
        if (this.hasWindowFocus()) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsDiffuse) {
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2f);

            // Example: mIdx 123 gives num 2 and step 23, so rings are drawn at mCoreRadius plus
            // 23, 73 and 123 times mDiffuseRadius; num caps at MAX_COUNT, so at most 11 rings
            // appear.
            long num = mIdx / PERIOD_COUNT; // 周期i
            long step = mIdx - PERIOD_COUNT * num;

            if (num >= MAX_COUNT) {
                num = MAX_COUNT;
            }

            for (int i = 0; i <= num; i++) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (mCoreRadius + (PERIOD_COUNT * i + step)
                        * mDiffuseRadius), mPaint);
            }

            mIdx++;
            invalidate();
        }
    }

    public void start() {
        mIsDiffuse = true;
        mIdx = 0;
        invalidate();
    }

    public void stop() {
        // The next onDraw draws nothing and queues no further frame, which ends the loop.
        mIsDiffuse = false;
    }

}
