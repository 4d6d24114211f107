package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager scroller whose page changes always take the same time, however far they go.
 */
public class FixSpeedScroller extends Scroller {
    private static final int DURATION = 300;

    public FixSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
