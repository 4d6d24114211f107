/*
 * Checks that the HoverHeatmapVisualizer view draws one rectangle for each heatmap cell, laid out
 * row by row over the real screen size, and fills each rectangle with a colour chosen from the
 * cell's value. A recording Canvas captures every drawRect call of one draw pass. The expected
 * grid is then rebuilt from a HoverHeatmapProvider created separately, and positions and colours
 * are compared. Colours are checked only for the values 0, 0.5 and 1; other values are skipped.
 */
package com.google.vr.inputcompanion.fogale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoverHeatmapVisualizerTest {

    @Test
    public void eachCellIsFilledWithTheColourOfItsValue() {
        Activity activity = Robolectric.setupActivity(HoverHeatmapVisualizer.class);
        View renderView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final List<float[]> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        // Overriding drawRect records the rectangle and the paint colour in call order, so index i
        // in both lists belongs to the i-th drawn cell.
        renderView.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add(new float[] {left, top, right, bottom});
                colors.add(paint.getColor());
            }
        });

        // The clock stands still, so a second provider gives the frame the screen drew.
        HoverHeatmapProvider provider = HoverHeatmapProvider.create();
        float[] heatmap = provider.getLatestHeatmap();
        int width = provider.getWidth();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Integer division: a 1080-pixel-wide screen split into 32 columns gives 33-pixel cells,
        // so the expected rectangles end at 1056 and the last 24 pixels are left over.
        int cellWidth = size.x / width;
        int cellHeight = size.y / provider.getHeight();

        assertEquals(heatmap.length, rects.size());
        int[] seen = new int[3];
        for (int i = 0; i < heatmap.length; i++) {
            // Row-major order: with a width of 4, index 9 is column 1 of row 2.
            int x = i % width;
            int y = i / width;
            float[] expected = {x * cellWidth, y * cellHeight, (x + 1) * cellWidth, (y + 1) * cellHeight};
            // Only the left and bottom edges are compared.
            assertEquals(expected[0], rects.get(i)[0], 0f);
            assertEquals(expected[3], rects.get(i)[3], 0f);
            int color = colors.get(i);
            if (heatmap[i] == 0f) {
                assertEquals(Color.rgb(127, 0, 0), color);
                seen[0]++;
            } else if (heatmap[i] == 0.5f) {
                assertEquals(Color.rgb(127, 255, 127), color);
                seen[1]++;
            } else if (heatmap[i] == 1f) {
                assertEquals(Color.rgb(0, 0, 127), color);
                seen[2]++;
            }
        }
        // The frame must contain at least one cell at 0, at least one at 0.5, and exactly one cell
        // at 1.
        assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] == 1);
    }
}
