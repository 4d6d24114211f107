// Stand-in: the hover sensor behind this provider is a device that can't be had here; frames
// show one blob, as a hovering finger would, circling over the sensor every 4 seconds.
package com.google.vr.inputcompanion.fogale;

import android.os.SystemClock;

/**
 * Supplies the hover sensor's frames: width * height values, row-major, each from 0 (nothing
 * near) to 1 (finger at the cell).
 */
public class HoverHeatmapProvider {
  private static final int WIDTH = 12;
  private static final int HEIGHT = 20;
  private static final float RADIUS = 4.0f;
  private static final long PERIOD_MILLIS = 4000;

  /** Returns null where there is no hover sensor; the stand-in always has one. */
  public static HoverHeatmapProvider create() {
    return new HoverHeatmapProvider();
  }

  public int getWidth() {
    return WIDTH;
  }

  public int getHeight() {
    return HEIGHT;
  }

  /** The frame at this moment. */
  public float[] getLatestHeatmap() {
    double angle = 2 * Math.PI * (SystemClock.uptimeMillis() % PERIOD_MILLIS) / PERIOD_MILLIS;
    long centerX = Math.round(WIDTH / 2 + WIDTH / 4 * Math.cos(angle));
    long centerY = Math.round(HEIGHT / 2 + HEIGHT / 4 * Math.sin(angle));
    float[] heatmap = new float[WIDTH * HEIGHT];
    for (int y = 0; y < HEIGHT; y++) {
      for (int x = 0; x < WIDTH; x++) {
        double distance = Math.hypot(x - centerX, y - centerY);
        heatmap[x + y * WIDTH] = (float) Math.max(0, 1 - distance / RADIUS);
      }
    }
    return heatmap;
  }
}
