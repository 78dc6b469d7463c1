/*
 * Converts dp to pixels by screen density, rounding half up: at density 1.5, 3 dp gives 4.5 + 0.5
 * = 5 px.
 */
package com.galmedex.child.childvoice.util;

import android.content.Context;

/**
 * dp 与像素的换算。
 */
public class DipPixUtil {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
