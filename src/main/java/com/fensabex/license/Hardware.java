package com.fensabex.license;

import com.fensabex.core.lib.SystemUtils;
import com.fensabex.license.impl.Hardware4All;
import com.fensabex.license.impl.Hardware4Mac;
import com.fensabex.license.impl.Hardware4Win;

import java.net.SocketException;

/**
 * The machine id the licence is bound to, from the probe for the running system: the Mac and
 * Windows serial numbers, and the MAC address of the first network interface elsewhere.
 */
final public class Hardware
{
	public static String getSerialNumber()
	{
		// Mac is checked before Windows; every other system falls back to the MAC address.
		if (SystemUtils.isMac())
			return Hardware4Mac.getSerialNumber();
		if (SystemUtils.isWindows())
			return Hardware4Win.getSerialNumber();
		try {
			return Hardware4All.getMAC();
		} catch (SocketException e) {
			// The checked SocketException is wrapped, so callers get an unchecked exception that
			// keeps it as its cause.
			throw new RuntimeException("Cannot find computer SN", e);
		}
	}
}
