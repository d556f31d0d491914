// Stand-in for the device manager's core class (not served by any registry): holds the Android
// context that the host gives its plug-ins.
package com.pelnenor.lang;

import android.content.Context;

public final class NCore {
	private static volatile Context context;

	private NCore() {
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context value) {
		context = value;
	}
}
