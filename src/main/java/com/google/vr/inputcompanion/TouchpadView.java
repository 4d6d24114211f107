package com.google.vr.inputcompanion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The phone's touchpad: every touch is passed on, and a tap (a short touch that does not move)
 * is a press of the touchpad's click button, held for CLICK_MILLIS.
 */
public class TouchpadView extends View {
  private static final long CLICK_MILLIS = 100;

  /**
   * Listener for touchpad input.
   */
  public interface TouchpadListener {
    /** The click button was pressed or released. */
    void onClickButtonStateChanged(boolean isPressed);

    /** A touch event on the touchpad, in the view's coordinates. */
    void onTouchEvent(MotionEvent event);
  }

  private final int touchSlop;
  private TouchpadListener touchpadListener;
  private float downX;
  private float downY;
  private boolean isTap;

  private final Runnable releaseClick = new Runnable() {
    @Override
    public void run() {
      if (touchpadListener != null) {
        touchpadListener.onClickButtonStateChanged(false);
      }
    }
  };

  public TouchpadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /** Null stops passing input on. */
  public void setTouchpadListener(TouchpadListener touchpadListener) {
    this.touchpadListener = touchpadListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (touchpadListener == null) {
      return false;
    }
    touchpadListener.onTouchEvent(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        isTap = true;
        break;
      case MotionEvent.ACTION_MOVE:
        if (Math.abs(event.getX() - downX) > touchSlop
            || Math.abs(event.getY() - downY) > touchSlop) {
          isTap = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (isTap
            && event.getEventTime() - event.getDownTime()
                < ViewConfiguration.getLongPressTimeout()) {
          removeCallbacks(releaseClick);
          touchpadListener.onClickButtonStateChanged(true);
          postDelayed(releaseClick, CLICK_MILLIS);
        }
        break;
      default:
        // A second finger or a cancel makes the touch no tap.
        isTap = false;
        break;
    }
    return true;
  }
}
