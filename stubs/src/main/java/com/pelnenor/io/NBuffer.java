// Stand-in for the device manager's memory buffer, over a Java array.
package com.pelnenor.io;

public final class NBuffer {
	private final byte[] array;

	private NBuffer(byte[] array) {
		this.array = array;
	}

	/**
	 * Wraps the array without copying it.
	 */
	public static NBuffer fromArray(byte[] array) {
		if (array == null) {
			throw new NullPointerException("array");
		}
		return new NBuffer(array);
	}

	public byte[] getArray() {
		return array;
	}
}
