/*
 * Stand-in for the watch maker's SDK (not served by any registry), written from this app's calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class ExtensionUtils {
    /** Draws text with its top left at x, y, wrapped to stay within width. */
    public static void drawText(Canvas canvas, String text, float x, float y, TextPaint textPaint,
            int width) {
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
