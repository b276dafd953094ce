/*
 * Masking with 0xff drops sign extension, so byte -1 gives 255.
 */
package com.starvedia.utility;

public class Utility {

	/** The byte read as 0 to 255. */
	public static int toUnsigned(byte data) {
		return data & 0xff;
	}
}
