// Stand-in for the device manager's eye positions.
package com.pelnenor.biometrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum NEPosition {
	UNKNOWN, LEFT, RIGHT, BOTH;

	/**
	 * BOTH gives its two eyes less the missing ones; any other position gives itself.
	 */
	public NEPosition[] getAvailableParts(NEPosition[] missing) {
		if (this != BOTH) {
			return new NEPosition[] { this };
		}
		List<NEPosition> parts = new ArrayList<NEPosition>(Arrays.asList(LEFT, RIGHT));
		if (missing != null) {
			parts.removeAll(Arrays.asList(missing));
		}
		return parts.toArray(new NEPosition[0]);
	}
}
