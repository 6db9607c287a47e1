/*
 * Converts dp to pixels for a context and reads the screen width from the system display metrics.
 */
package com.welnoto.gate.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 is 8.25,
        // which gives 8.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
