/*
 * Java front end to a native license checker. Loading the class loads the native library.
 * Construction then hands native code today's date and a machine serial number before any license
 * is queried. Callers pass a register code to initLicense and ask isRegisteredProduct about
 * products named by four-character codes, reading the answers against the int status constants
 * below.
 */
package com.fensabex.license;

import com.badlogic.gdx.jnigen.JniGenSharedLibraryLoader;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.util.Calendar;

final public class TOALicenseKit 
{
	
	/*! @ignore */
	static
	{
		// Runs once when the class is initialised, so the native methods below are bound before
		// first use; if loading throws, the class fails to initialise.
		new JniGenSharedLibraryLoader().load("TOALicenseKit");
	}
	
	public native int			init(String _verifierDigest);
	public native int			initLicense(String _registerCode);
	public native void			setDate(int _year, int _month, int _day);
	public native int 			isRegisteredProduct(int productID, int version, int features);
	public native int			isRegisteredProduct(int productID, int features);
	public native String		getVerifierDigest();
	public native int			getExpireYear();
	public native int			getExpireMonth();
	public native int			getExpireDay();
	public native int			getFeature(int index);
	
	
	
	/*! @ignore */
	public static int stringToFourCC(String _str) {
        if (_str != null && _str.length() == 4) {
            // Packs the four chars big-endian into one int, with the first char in the top byte:
            // "abcd" gives 0x61626364.
            return (_str.charAt(0) << 24) | (_str.charAt(1) << 16) | (_str.charAt(2) << 8) | (_str.charAt(3));
        } else 
        	throw new RuntimeException("bad fourCC: " + _str);
    }
	
	/**
	 * Computed during class initialisation; a code of any length other than four would throw
	 * there.
	 */
	public static final int TOAProduct_LiveCut					= TOALicenseKit.stringToFourCC("licu");
	public static final int TOAProduct_JustIn					= TOALicenseKit.stringToFourCC("juin");
	public static final int TOAProduct_JustInLinux				= TOALicenseKit.stringToFourCC("jilx");
	public static final int TOAProduct_JustConnect				= TOALicenseKit.stringToFourCC("juco");
	public static final int TOAProduct_JustNext					= TOALicenseKit.stringToFourCC("jnxt");
	public static final int	TOAProduct_OnCoreDesigner			= TOALicenseKit.stringToFourCC("onde");
	public static final int	TOAProduct_OnCoreDaemon				= TOALicenseKit.stringToFourCC("onda");
	public static final int	TOAProduct_NDRAutorenSonderformatIngestClient = TOALicenseKit.stringToFourCC("ndr1");
	
	public static final int TOALicenseParamErr					= -100; // invalid parameters
	public static final int TOALicenseNoErr						= 0;	// no error occurred
	public static final int TOALicenseTrue						= 1;	// true by eg isRegisteredProduct
	public static final int TOALicenseFalse						= 2;	// false by eg isRegisteredProduct
	
	public byte[] sha1(String source)
	{
		// Encodes the string as UTF-8 and returns the 20-byte SHA-1 digest.
		return Hashing.sha1().hashString(source,Charsets.UTF_8).asBytes();
	}
	
	
	public TOALicenseKit()
	{
		String serialNumber = Hardware.getSerialNumber();
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added: January reads 0 and is passed as 1.
		int month = Calendar.getInstance().get(Calendar.MONTH)+1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		// The date goes to native code first, then init is called with the serial number; both
		// return codes are discarded.
		setDate(year,month,day);
		init(serialNumber);
	}
}
