// Stand-in for the device manager's iris attributes: the position the host asks for and the index
// of the image that the plug-in returns for it.
package com.pelnenor.biometrics;

public class NEAttributes {
	private final NEPosition position;
	private int imageIndex = -1;

	public NEAttributes(NEPosition position) {
		this.position = position;
	}

	public NEPosition getPosition() {
		return position;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int value) {
		imageIndex = value;
	}
}
