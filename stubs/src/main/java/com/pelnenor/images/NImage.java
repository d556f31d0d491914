// Stand-in for the device manager's image: 8-bit grayscale pixels, either over a buffer or
// copied from caller's data.
package com.pelnenor.images;

import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NObject;

import java.nio.ByteBuffer;

public final class NImage extends NObject {
	private final int width;
	private final int height;
	private final int stride;
	private final byte[] pixels;

	private NImage(NPixelFormat format, int width, int height, int stride, byte[] pixels) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		if (width < 0 || height < 0 || stride < width || pixels.length < (long) stride * height) {
			throw new IllegalArgumentException("Image size does not fit its data");
		}
		this.width = width;
		this.height = height;
		this.stride = stride;
		this.pixels = pixels;
	}

	/**
	 * An image over the buffer's bytes, which are not copied.
	 */
	public static NImage getWrapper(NPixelFormat format, int width, int height, int stride, NBuffer buffer) {
		return new NImage(format, width, height, stride, buffer.getArray());
	}

	/**
	 * An image of its own, copied row by row from data, whose rows are srcStride bytes apart.
	 */
	public static NImage fromData(NPixelFormat format, int width, int height, int stride, int srcStride, ByteBuffer data) {
		byte[] pixels = new byte[stride * height];
		for (int y = 0; y < height; y++) {
			ByteBuffer row = data.duplicate();
			row.position(data.position() + y * srcStride);
			row.get(pixels, y * stride, width);
		}
		return new NImage(format, width, height, stride, pixels);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The pixels row by row, width bytes a row.
	 */
	public byte[] getPixels() {
		byte[] result = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(pixels, y * stride, result, y * width, width);
		}
		return result;
	}
}
