// Stand-in for the device manager's result check: a negative code throws the error stored for it.
package com.pelnenor.lang;

public final class NResult {
	private NResult() {
	}

	public static void check(int result) {
		if (result >= 0) {
			return;
		}
		Throwable error = NError.takeLast();
		if (error == null) {
			error = new ExternalException(result, 0, "Failed with code " + result, null);
		}
		NResult.<RuntimeException>rethrow(error);
	}

	/**
	 * Throws the stored error as it is, checked exceptions included.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable error) throws T {
		throw (T) error;
	}
}
