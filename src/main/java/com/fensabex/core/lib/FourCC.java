package com.fensabex.core.lib;

/**
 * helper class to generate four character codes
 */
public final class FourCC {

	/**
	 * Returns the four characters of the string as a long to be used as a FourCC.<br>
	 * Throws a {@link RuntimeException}, if the string is null or not four characters long.
	 * @param _str the string to convert
	 * @return the four characters as a long
	 */
	public static long stringToFourCC(String _str) {
		if (_str == null || _str.length() != 4) {
			throw new RuntimeException("bad fourCC: " + _str);
		}
		// Each char fills 8 bits, for example "abcd" gives 0x61626364. The result is an int
		// widened to long, so a first char of 0x80 or more gives a negative value, and chars above
		// 0xFF spill into the neighbouring bytes.
		return 	(_str.charAt(0) << 24) |
				(_str.charAt(1) << 16) |
				(_str.charAt(2) << 8) |
				(_str.charAt(3));
	}
	
	/**
	 * Returns the four lowest bytes of the long as a string.
	 * @param _fourCC the four character code
	 * @return the code as a four character string
	 */
	public static String fourCCToString(long _fourCC) {
		String fourCC = "";
		// Reverses stringToFourCC for chars up to 0xFF; higher bits of _fourCC are ignored.
		fourCC += (char)((_fourCC >> 24) & 0xFF);
		fourCC += (char)((_fourCC >> 16) & 0xFF);
		fourCC += (char)((_fourCC >> 8) & 0xFF);
		fourCC += (char)(_fourCC & 0xFF);
		return fourCC;
	}
}
