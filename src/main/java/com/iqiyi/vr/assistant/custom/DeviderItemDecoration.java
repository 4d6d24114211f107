/*
 * Reserves space after each child in getItemOffsets and paints that same space in onDraw, so both
 * methods must agree on orientation and size. A vertical list gets a band below each child that
 * spans the padded width; any other orientation gets a band to the right of each child that spans
 * the padded height.
 */
package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line after every item of a list: under each row for a vertical list, right of each
 * column for a horizontal one. The thickness is given in dp.
 */
public class DeviderItemDecoration extends RecyclerView.ItemDecoration {
    private static final int COLOR = 0xffe5e5e5;
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DeviderItemDecoration(Context context, int orientation, int dividerDp) {
        this.orientation = orientation;
        // Converted to pixels and kept at least 1: 0.3 dp at density 2 gives 0.6, which truncates
        // to 0 and is raised to 1.
        this.size = Math.max(1, (int) (dividerDp * context.getResources().getDisplayMetrics().density));
        paint.setColor(COLOR);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn just for laid-out rows, and the
        // last one gets a line too.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the line with its child during item animations.
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
