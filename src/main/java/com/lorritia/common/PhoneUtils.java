/*
 * Small Android helpers that show short toasts from a string resource or plain text, and convert
 * density-independent pixels to whole screen pixels.
 */
package com.lorritia.common;

import android.content.Context;
import android.widget.Toast;

public class PhoneUtils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The pixels that dp density-independent pixels take on this screen. */
	public static int changePixelToDp(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
