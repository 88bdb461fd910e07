/*
 * Paints a checkerboard over its whole bounds, starting with a white square at the top left and
 * alternating with grey along each row and column. Alpha and colour filters are ignored, and the
 * drawable reports itself opaque.
 */
package com.melrovo.light.TableLamp.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The grey and white checkerboard drawn under a swatch, so that a translucent colour shows as
 * such. rectangleSize is the side of one square in pixels.
 */
class AlphaPatternDrawable extends Drawable {

    private final int rectangleSize;
    private final Paint paintWhite = new Paint();
    private final Paint paintGray = new Paint();

    AlphaPatternDrawable(int rectangleSize) {
        // Clamped to 1 so both loops always advance; a size of 0 would never move past the first
        // square.
        this.rectangleSize = Math.max(1, rectangleSize);
        paintWhite.setColor(0xFFFFFFFF);
        paintGray.setColor(0xFFCBCBCB);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        for (int top = bounds.top, row = 0; top < bounds.bottom; top += rectangleSize, row++) {
            for (int left = bounds.left, column = 0; left < bounds.right; left += rectangleSize, column++) {
                // With 16 px squares and bounds 50 px wide, columns start at 0, 16, 32 and 48, and
                // the last is cut off at 50; even row plus column gives white.
                canvas.drawRect(left, top, Math.min(left + rectangleSize, bounds.right), Math.min(top + rectangleSize, bounds.bottom),
                        (row + column) % 2 == 0 ? paintWhite : paintGray);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Opaque because every pixel in the bounds gets one of two fully opaque colours.
        return PixelFormat.OPAQUE;
    }
}
