/*
 * Holds one process-wide ContextListener in a static field; setListener replaces any earlier
 * listener, and getListener returns null until one is set.
 */
package com.ss.android.framework.config;

import android.content.Context;

public class ContextListenerHolder {
	private static ContextListener listener;

	public interface ContextListener {
		public void onContextAvailable(Context context);
	}

	public static void setListener(ContextListener onContextListener) {
		listener = onContextListener;
	}

	public static ContextListener getListener() {
		return listener;
	}
}
