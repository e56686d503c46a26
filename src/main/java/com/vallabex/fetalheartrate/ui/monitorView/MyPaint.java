/*
 * Builds the Paint objects the monitor chart draws with: strokes for the grid lines, baseline,
 * start mark and trace, a fill for the band of safe values, and paints for the labels. Each getter
 * returns a new Paint, so a caller can change its copy without affecting other callers.
 */
package com.vallabex.fetalheartrate.ui.monitorView;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A new paint for each role on the chart.
 */
public class MyPaint {

    public static Paint getThinLine() {
        return line(Color.rgb(0xf2, 0xb8, 0xc6), 1);
    }

    public static Paint getThickLine() {
        return line(Color.rgb(0xe0, 0x6c, 0x8c), 2);
    }

    public static Paint getBaseLine() {
        return line(Color.BLUE, 3);
    }

    public static Paint getStartPaint() {
        return line(Color.rgb(0x00, 0x80, 0x00), 2);
    }

    public static Paint getFHRLine() {
        return line(Color.BLACK, 3);
    }

    public static Paint getSafeFHRPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xd8, 0xf0, 0xd8));
        return paint;
    }

    /**
     * The bpm labels end at the x they are drawn at, left of the axis.
     */
    public static Paint getFHRText() {
        Paint paint = text();
        paint.setTextAlign(Paint.Align.RIGHT);
        return paint;
    }

    public static Paint getMinuteText() {
        return text();
    }

    /**
     * Anti-aliased strokes of the given colour and width in pixels.
     */
    private static Paint line(int color, float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * The text size is left at Paint's default.
     */
    private static Paint text() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        return paint;
    }
}
