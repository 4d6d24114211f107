/*
 * Shows a full-screen grid of colored cells, one per entry of a hover heatmap. The provider gives
 * the grid size and the latest float array. The view scales the cells to the real display size,
 * colors each value on a red-green-blue scale, and calls invalidate from onDraw so that frames
 * keep being redrawn.
 */
package com.google.vr.inputcompanion.fogale;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class HoverHeatmapVisualizer extends Activity {

  private static final String TAG = HoverHeatmapVisualizer.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullscreenMode();

    setContentView(new RenderView(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reapplied on every resume so the immersive flags are back in place when the activity returns
    // to the foreground.
    setFullscreenMode();
  }

  private void setFullscreenMode() {
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  private static class RenderView extends View {

    private final Paint paint = new Paint();
    private final HoverHeatmapProvider heatmapProvider;
    private final int cellWidth;
    private final int cellHeight;

    public RenderView(Activity activity) {
      super(activity);

      heatmapProvider = HoverHeatmapProvider.create();
      // A null provider leaves both cell sizes at zero, and onDraw then draws nothing.
      if (heatmapProvider == null) {
        Toast.makeText(activity, "Hover heatmap not supported.", Toast.LENGTH_SHORT).show();
        cellWidth = 0;
        cellHeight = 0;

      } else {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Integer division: for example, 1000 px over 3 columns gives 333 px cells, leaving 1 px
        // unpainted at the right edge.
        cellWidth = size.x / heatmapProvider.getWidth();
        cellHeight = size.y / heatmapProvider.getHeight();
      }
    }

    @Override
    public void onDraw(Canvas canvas) {
      if (heatmapProvider != null) {
        float[] heatmap = heatmapProvider.getLatestHeatmap();
        if (heatmap == null) {
          // No heatmap yet, so fill dark blue and request another frame to poll again.
          canvas.drawARGB(255, 0, 0, 50);

          invalidate();
          return;
        }

        for (int y = 0; y < heatmapProvider.getHeight(); y++) {
          for (int x = 0; x < heatmapProvider.getWidth(); x++) {
            // Row-major indexing, so the array must hold at least width times height values.
            int color = heatmapToRGB(heatmap[x + y * heatmapProvider.getWidth()]);
            paint.setColor(color);

            canvas.drawRect(
                x * cellWidth,
                y * cellHeight,
                (x + 1) * cellWidth,
                (y + 1) * cellHeight,
                paint);
          }
        }

        // Invalidating from inside onDraw schedules the next frame.
        invalidate();
      }
    }
  }

  /**
   * Low values map to red and high values to blue: 0 gives (127, 0, 0), 0.5 gives (127, 255, 127),
   * and 1 gives (0, 0, 127).
   */
  private static int heatmapToRGB(float heatmapValue) {
    // Transform the heatmap value which is within 0 and 1 into a value between -1 and 1.
    double heatmapMapped = 1.0f - 2.0f * heatmapValue;

    return Color.argb(
        255,
        (int) (red(heatmapMapped) * 255.0),
        (int) (green(heatmapMapped) * 255.0),
        (int) (blue(heatmapMapped) * 255.0));
  }

  // The following linear color mapping functions implement a color mapping from a heat map
  // with a range between 0.0 and 1.0.

  private static double mapToUnitInterval(double x) {
    // Inputs above 0.75 match no branch and keep 0. The result is a trapezoid: 0 up to -0.75,
    // rising to 1 at -0.25, flat to 0.25, then falling to 0 at 0.75.
    double y = 0.0;

    if (x <= -0.75) {
      y = 0.0;
    } else if (x <= -0.25) {
      y = interpolate(x, 0.0, -0.75, 1.0, -0.25);
    } else if (x <= 0.25) {
      y = 1.0;
    } else if (x <= 0.75) {
      y = interpolate(x, 1.0, 0.25, 0.0, 0.75);
    }

    return y;
  }

  private static double interpolate(
      double val, double yMin, double xMin, double yMax, double xMax) {
    // Straight line through (xMin, yMin) and (xMax, yMax). For example, val -0.5 on the rising
    // edge gives 0.5.
    return (val - xMin) * (yMax - yMin) / (xMax - xMin) + yMin;
  }

  private static double red(double x) {
    // Red and blue use the same trapezoid shifted by 0.5 in opposite directions. Red is full for
    // heatmap values 0.125 to 0.375, and blue for 0.625 to 0.875.
    return mapToUnitInterval(x - 0.5);
  }

  private static double green(double x) {
    return mapToUnitInterval(x);
  }

  private static double blue(double x) {
    return mapToUnitInterval(x + 0.5);
  }
}
