// Stand-in for the device manager's pixel formats.
package com.pelnenor.images;

public enum NPixelFormat {
	GRAYSCALE_8U
}
