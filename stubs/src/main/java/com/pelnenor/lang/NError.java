// Stand-in for the device manager's error store: a plug-in records the error it raises and hands
// back a failure code, which NResult.check turns into that error again.
package com.pelnenor.lang;

public final class NError {
	public static final int FAILED = -1;

	private static final ThreadLocal<Throwable> LAST = new ThreadLocal<Throwable>();

	private NError() {
	}

	public static int setLast(Throwable error) {
		LAST.set(error);
		return FAILED;
	}

	static Throwable takeLast() {
		Throwable error = LAST.get();
		LAST.remove();
		return error;
	}
}
