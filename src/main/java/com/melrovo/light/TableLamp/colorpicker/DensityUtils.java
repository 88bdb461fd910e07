package com.melrovo.light.TableLamp.colorpicker;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels for the colour swatches.
 */
final class DensityUtils {

    private DensityUtils() {
    }

    static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
