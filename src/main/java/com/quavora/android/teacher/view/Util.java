/*
 * Converts dp to pixels using display metrics and truncates the result: at density 1.5, 3 dp gives
 * 4.5, which is returned as 4.
 */
package com.quavora.android.teacher.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	
	/**
	 * 把dp值转换为实际像素值
	 */
	public static int dpToPx(Resources res, int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

}
