/*
 * Stand-in for an outside SDK whose code is not available. Written only from this app's call
 * (InitActivity: Um.a(this) on start); it does nothing.
 */
package com.galmedex.dhq.mkzn;

import android.content.Context;

public class Um {

	public static void a(Context context) {
	}
}
